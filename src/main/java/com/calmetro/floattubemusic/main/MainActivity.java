/*
 * Hosts a chart built with an empty playlist id and sends the whole task to the back when that
 * chart asks to play, leaving the overlay player on screen.
 */
package com.calmetro.floattubemusic.main;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.calmetro.floattubemusic.fragment.TopListFragment;

/**
 * The launcher: the regional chart.
 */
public class MainActivity extends AppCompatActivity implements TopListFragment.OnPlayRequestListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With saved state, the fragment manager restores the chart itself, so adding it again
        // would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, TopListFragment.newInstance("")).commit();
        }
    }

    /** The floating player shows over what is below, so the app steps back. */
    @Override
    public void onPlayRequested() {
        moveTaskToBack(true);
    }
}
