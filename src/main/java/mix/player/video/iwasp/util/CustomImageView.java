/*
 * Draws an ImageView's content clipped to a rounded rectangle that covers the whole view.
 */
package mix.player.video.iwasp.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CustomImageView extends ImageView {

    /**
     * Static and public, so a change affects every instance the next time it redraws; the value is
     * passed to addRoundRect in pixels.
     */
    public static float cornerRadius = 12.0f;

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path path = new Path();
        RectF rect = new RectF(0, 0, this.getWidth(), this.getHeight());
        path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        // The clip has to be set before super.onDraw, or the image would already be painted with
        // square corners.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
