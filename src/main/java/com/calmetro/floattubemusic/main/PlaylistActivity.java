/*
 * Shows one playlist by passing the intent's playlist id extra to a TopListFragment that fills the
 * whole content area.
 */
package com.calmetro.floattubemusic.main;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.calmetro.floattubemusic.fragment.TopListFragment;

/**
 * Lists the playlist given by the extra "playlistId".
 */
public class PlaylistActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped on recreation, where the restored fragment keeps its argument. A missing extra
        // hands null to newInstance.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                    TopListFragment.newInstance(getIntent().getStringExtra(TopListFragment.ARG_PLAYLIST_ID)))
                    .commit();
        }
    }
}
