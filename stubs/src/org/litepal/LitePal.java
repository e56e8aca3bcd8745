package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Replacement for LitePal, which no registry serves: initialised from the Application, it opens
 * the database that DataSupport stores into.
 */
public class LitePal {
    public static SQLiteDatabase database;

    public static void initialize(Context context) {
        // The name is fixed here, whereas real LitePal reads it from litepal.xml.
        database = context.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
    }
}
