/*
 * Shows the image viewer fragment over the whole content area of the activity.
 */
package com.appyet.activity;

import android.os.Bundle;

import app.explore.ImageViewerFragment;
import app.ui.base.BaseActivity;

/**
 * The image viewer: hosts ImageViewerFragment, which reads this activity's extras.
 */
public class ImageViewerActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added only on first creation; after recreation the fragment manager restores the
        // existing fragment, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new ImageViewerFragment()).commit();
        }
    }
}
