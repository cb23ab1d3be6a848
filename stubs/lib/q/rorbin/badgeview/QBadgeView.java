package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the BadgeView library's QBadgeView (q.rorbin:badgeview, not served): draws its text in a round badge
 * at the top right corner of the view it is bound to; no text, or hidden, draws nothing. The text is also the view's
 * content description.
 */
public class QBadgeView extends View implements Badge {

    public String text;
    public final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float padding;
    public float offsetX;
    public float offsetY;
    public boolean showShadow = true;

    public QBadgeView(Context context) {
        super(context);
        backgroundPaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(toPx(11, TypedValue.COMPLEX_UNIT_SP));
        padding = toPx(4, TypedValue.COMPLEX_UNIT_DIP);
    }

    private float toPx(float value, int unit) {
        return TypedValue.applyDimension(unit, value, getResources().getDisplayMetrics());
    }

    /**
     * Puts the target and this badge together in a frame that takes the target's place in its parent.
     */
    public Badge bindTarget(View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeView(target);
            FrameLayout frame = new FrameLayout(getContext());
            frame.addView(target, new FrameLayout.LayoutParams(params.width, params.height));
            frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            parent.addView(frame, index, params);
        }
        return this;
    }

    public Badge setBadgeText(String text) {
        this.text = text;
        setContentDescription(text);
        invalidate();
        return this;
    }

    public Badge setBadgeTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
        return this;
    }

    public Badge setBadgeBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        invalidate();
        return this;
    }

    /**
     * The animate flag is ignored in this stub, unlike the library, which plays an exploding
     * animation when it is true.
     */
    public Badge hide(boolean animate) {
        return setBadgeText(null);
    }

    public Badge setGravityOffset(float x, float y, boolean isDp) {
        offsetX = isDp ? toPx(x, TypedValue.COMPLEX_UNIT_DIP) : x;
        offsetY = isDp ? toPx(y, TypedValue.COMPLEX_UNIT_DIP) : y;
        invalidate();
        return this;
    }

    public Badge setShowShadow(boolean showShadow) {
        this.showShadow = showShadow;
        invalidate();
        return this;
    }

    public Badge setBadgeTextSize(float size, boolean isSp) {
        textPaint.setTextSize(isSp ? toPx(size, TypedValue.COMPLEX_UNIT_SP) : size);
        invalidate();
        return this;
    }

    public Badge setBadgePadding(float padding, boolean isDp) {
        this.padding = isDp ? toPx(padding, TypedValue.COMPLEX_UNIT_DIP) : padding;
        invalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // The badge is always a circle here, unlike the library, which stretches longer text into
        // a rounded rectangle.
        float radius = Math.max(textPaint.measureText(text), metrics.descent - metrics.ascent) / 2 + padding;
        float cx = getWidth() - radius - offsetX;
        float cy = radius + offsetY;
        backgroundPaint.setShadowLayer(showShadow ? radius / 4 : 0, 0, radius / 8, 0x55000000);
        canvas.drawCircle(cx, cy, radius, backgroundPaint);
        canvas.drawText(text, cx, cy - (metrics.ascent + metrics.descent) / 2, textPaint);
    }
}
