/*
 * Text span that draws with a given Typeface object instead of looking up a font family by name.
 * It applies that typeface both when text is measured and when it is drawn.
 */
package app.font;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class FontSpan extends TypefaceSpan {
    private final Typeface typeface;

    public FontSpan(String family, Typeface type) {
        super(family);
        typeface = type;
    }

    private static void applyTypeface(Paint paint, Typeface tf) {
        int oldStyle;

        Typeface old = paint.getTypeface();

        if (old == null) {
            oldStyle = 0;
        } else {
            oldStyle = old.getStyle();
        }

        // Style bits the old paint asked for but the new typeface lacks: old BOLD|ITALIC (3)
        // against new BOLD (1) leaves ITALIC (2), which is faked by skewing the text.
        int fake = oldStyle & ~tf.getStyle();

        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(tf);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        applyTypeface(tp, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint, typeface);
    }
}
