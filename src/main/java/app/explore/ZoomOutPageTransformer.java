package app.explore;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    public static float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();

        if (position < -2) { // [-Infinity,-2)
            // This page is way off-screen to the left.
            view.setAlpha(1);

        } else if (position < -1) { // [-2,-1)
            // This page is way off-screen to the left.
            view.setAlpha(0);

        } else if (position <= 0) { // [-1,0]
            // The page at or left of the current one is reset to full size and opacity.
            view.setAlpha(1);
            view.setTranslationX(0);
            view.setScaleX(1);
            view.setScaleY(1);

        } else if (position <= 1) { // (0,1]
            view.setAlpha(1 - position);
            // Shifting by -position page widths keeps the page in place while it fades and
            // shrinks: at 0.5 alpha is 0.5, scale 0.75 + 0.25 × 0.5 = 0.875, and the shift is half
            // a page width to the left.
            view.setTranslationX(pageWidth * -position);
            float scaleFactor = MIN_SCALE
                    + (1 - MIN_SCALE) * (1 - Math.abs(position));
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);

        } else if (position > 2) { // (2,+Infinity]
            view.setAlpha(1);

        } else { // (1,2]
            // This page is way off-screen to the right.
            view.setAlpha(0);
        }
    }
}
