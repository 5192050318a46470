// Stand-in for SpinKit's SpinKitView (not served here): a plain ProgressBar for the layouts whose indeterminate
// drawable, when it is the stand-in's drawable type Sprite, is painted in the colour given by setColor.
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.github.ybq.android.spinkit.sprite.Sprite;

/** Loading indicator; the colour also applies to drawables set later. */
public class SpinKitView extends ProgressBar {

    private int color = 0xFFFFFFFF;

    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
        setIndeterminateDrawable(new Sprite());
    }

    public void setColor(int color) {
        this.color = color;
        Drawable drawable = getIndeterminateDrawable();
        if (drawable instanceof Sprite)
            ((Sprite) drawable).setColor(color);
    }

    @Override
    public void setIndeterminateDrawable(Drawable drawable) {
        if (drawable instanceof Sprite)
            ((Sprite) drawable).setColor(color);
        super.setIndeterminateDrawable(drawable);
    }
}
