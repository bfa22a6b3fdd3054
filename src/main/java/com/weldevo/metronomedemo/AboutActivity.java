/*
 * Shows the about screen: creation only inflates its layout and does nothing further.
 */
package com.weldevo.metronomedemo;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the app's name.
 */
public class AboutActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
    }
}
