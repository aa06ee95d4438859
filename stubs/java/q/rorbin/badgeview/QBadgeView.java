// Stand-in for QBadgeView (q.rorbin badgeview, not served), written from the app's calls: a badge
// with a number, drawn over the top-right corner of the view it is bound to. bindTarget puts a
// FrameLayout in the target's place (same index and layout params) holding the target and the
// badge above it. A number of 0 or less hides the badge; above 99 it shows "99+".
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class QBadgeView extends View {
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF badgeRect = new RectF();
    private int badgeNumber;
    private float gravityOffset;

    public QBadgeView(Context context) {
        super(context);
        backgroundPaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(toPx(11, true));
        gravityOffset = toPx(1, true);
    }

    private float toPx(float value, boolean isDpValue) {
        return isDpValue ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()) : value;
    }

    public QBadgeView bindTarget(View targetView) {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        ViewGroup parent = (ViewGroup) targetView.getParent();
        int index = parent.indexOfChild(targetView);
        ViewGroup.LayoutParams params = targetView.getLayoutParams();
        parent.removeView(targetView);
        FrameLayout container = new FrameLayout(getContext());
        container.addView(targetView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        parent.addView(container, index, params);
        return this;
    }

    /**
     * Setters return QBadgeView here; the library's setters return its Badge interface.
     */
    public QBadgeView setBadgeNumber(int badgeNumber) {
        this.badgeNumber = badgeNumber;
        invalidate();
        return this;
    }

    public int getBadgeNumber() {
        return badgeNumber;
    }

    public QBadgeView setBadgeBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        invalidate();
        return this;
    }

    public QBadgeView setBadgeTextSize(float size, boolean isDpValue) {
        textPaint.setTextSize(toPx(size, isDpValue));
        invalidate();
        return this;
    }

    /** Distance of the badge from the target's top and right edges. */
    public QBadgeView setGravityOffset(float offset, boolean isDpValue) {
        gravityOffset = toPx(offset, isDpValue);
        invalidate();
        return this;
    }

    /** The text the badge shows, or null while it is hidden. */
    private String getBadgeText() {
        // Negative numbers hide the badge here as well; in QBadgeView a negative number shows a
        // plain dot, and only 0 hides it.
        if (badgeNumber <= 0) {
            return null;
        }
        return badgeNumber > 99 ? "99+" : String.valueOf(badgeNumber);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = getBadgeText();
        if (text == null) {
            return;
        }
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float textHeight = metrics.descent - metrics.ascent;
        float height = textHeight * 1.2f;
        float width = Math.max(height, textPaint.measureText(text) + textHeight * 0.6f);
        float right = getWidth() - gravityOffset;
        badgeRect.set(right - width, gravityOffset, right, gravityOffset + height);
        canvas.drawRoundRect(badgeRect, height / 2, height / 2, backgroundPaint);
        canvas.drawText(text, badgeRect.centerX(), badgeRect.centerY() - (metrics.ascent + metrics.descent) / 2,
                textPaint);
    }
}
