package me.relex.photodraweeview;

import android.view.View;

/**
 * Stand-in for PhotoDraweeView's tap callback (the library is not served): a single tap on the photo.
 */
public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
