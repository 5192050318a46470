/*
 * TextView that, when inflated with attributes, sets a fixed asset font and underlines its whole
 * current text. Created from code only, it keeps plain styling.
 */
package mix.player.video.iwasp.MitUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import app.font.StyleIds;

public class UnderlineTextView extends TextView {
	public UnderlineTextView(Context context) {
		super(context);
		applyFont(null);
	}

	public UnderlineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyFont(attrs);
	}

	public UnderlineTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyFont(attrs);
	}

	/**
	 * Wraps the text present at call time, so text set later through setText is not underlined.
	 */
	private void underlineText() {
		SpannableString content = new SpannableString(getText());
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		setText(content);
	}

	private void applyFont(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray arr = getContext().obtainStyledAttributes(attrs,
					StyleIds.MyMainTextView);

			String fontName = "Typo Quik Bold_Demo.otf";

			setTypeface(Typeface.createFromAsset(getContext().getAssets(),
					fontName));
			// Runs after the superclass constructor has applied the XML text, so that text is what
			// gets underlined.
			underlineText();
			arr.recycle();
		}
	}
}
