/*
 * Watch start screen with two buttons, each opening PropertiesActivity with a different value
 * under the "show_mode" extra: SHOW_ALERTS for the alerts button, SHOW_FAVOURITES for the
 * favourites one.
 */
package com.lorsavik.detectorinmuebles;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The watch's start: the user picks the alerts or the favourites, shown by PropertiesActivity.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wear_main);

        findViewById(R.id.btnAlerts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProperties(PropertiesActivity.SHOW_ALERTS);
            }
        });
        findViewById(R.id.btnFavourites).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProperties(PropertiesActivity.SHOW_FAVOURITES);
            }
        });
    }

    /**
     * Each press starts a new PropertiesActivity, and the mode is the only extra it carries,
     * stored under the key "show_mode".
     */
    private void showProperties(int showMode) {
        Intent intent = new Intent(this, PropertiesActivity.class);
        intent.putExtra("show_mode", showMode);
        startActivity(intent);
    }
}
