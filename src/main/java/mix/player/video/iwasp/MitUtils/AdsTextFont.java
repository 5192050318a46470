/*
 * TextView that switches to a fixed font loaded from the app's assets when it is inflated with XML
 * attributes. The code-only constructor keeps the default typeface.
 */
package mix.player.video.iwasp.MitUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.font.StyleIds;

public class AdsTextFont extends AppCompatTextView
{
	public AdsTextFont (Context context)
	{
		super (context);
		applyFont(null);
	}
	
	public AdsTextFont (Context context ,AttributeSet attrs)
	{
		super (context ,attrs);
		applyFont(attrs);
	}
	
	public AdsTextFont (Context context ,AttributeSet attrs ,int defStyle)
	{
		super (context ,attrs ,defStyle);
		applyFont(attrs);
	}
	
	private void applyFont (AttributeSet attrs)
	{
		if(attrs != null)
		{
			TypedArray arr = getContext ().obtainStyledAttributes (attrs ,StyleIds .MyMainTextView);
			String fontName = "Typo Quik Bold_Demo.otf";
			// A new Typeface is built from the asset on each inflation of this view.
			setTypeface (Typeface.createFromAsset (getContext ().getAssets () ,fontName));

			// The TypedArray is recycled once done with, so the framework can reuse it.
			arr .recycle ();
		}
	}
}
