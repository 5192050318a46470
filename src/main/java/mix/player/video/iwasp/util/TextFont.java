/*
 * Text view that uses the bundled Charter.ttf typeface when inflated from XML; created in code
 * with no attributes, it keeps the default typeface.
 */
package mix.player.video.iwasp.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.font.StyleIds;

public class TextFont extends AppCompatTextView {

    public TextFont(Context context) {
        super(context);
        applyAttributes(null);
    }

    public TextFont(Context context, AttributeSet attrs) {
        super(context,attrs);
        applyAttributes(attrs);
    }

    public TextFont(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
        applyAttributes(attrs);
    }

    private void applyAttributes(AttributeSet attrs) {
        // Only the constructors that receive an AttributeSet, as during layout inflation, reach
        // the font load, and createFromAsset loads the asset again for each view.
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, StyleIds.MyMainTextView);
            Typeface customFont = Typeface.createFromAsset(getContext().getAssets(), "Charter.ttf");
            setTypeface(customFont);
            // A TypedArray must be recycled after use.
            a.recycle();
        }
    }
}
