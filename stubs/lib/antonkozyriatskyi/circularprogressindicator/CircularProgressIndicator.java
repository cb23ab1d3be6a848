package antonkozyriatskyi.circularprogressindicator;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for Anton Kozyriatskyi's CircularProgressIndicator (not served): a ring filled clockwise from the top to the
 * progress, 0 to 100, moving there animated when animation is on.
 */
public class CircularProgressIndicator extends View {

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF bounds = new RectF();
    public double progress;
    public boolean animationEnabled = true;
    public ValueAnimator animator;

    public CircularProgressIndicator(Context context) {
        this(context, null);
    }

    /**
     * Custom XML attributes in attrs are not read in this stub, while the library's own view is
     * styled by its XML attributes.
     */
    public CircularProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.GRAY);
    }

    public double getProgress() {
        return progress;
    }

    public void setAnimationEnabled(boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
    }

    public void setCurrentProgress(double currentProgress) {
        if (animator != null) {
            animator.cancel();
        }
        if (!animationEnabled) {
            progress = currentProgress;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat((float) progress, (float) currentProgress);
        animator.addUpdateListener(animation -> {
            progress = (Float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void setProgressColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, -90, (float) (progress * 3.6), false, paint);
    }
}
