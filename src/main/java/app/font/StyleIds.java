package app.font;

import mix.player.video.iwasp.R;

/**
 * Attribute sets of the app's custom views, as declared in res/values/attrs.xml.
 */
public final class StyleIds {
    /** TextFont, AdsTextFont and UnderlineTextView; empty, their fonts are fixed in code. */
    public static final int[] MyMainTextView = R.styleable.MyMainTextView;

    /** VideoPlayer's options, read in VideoPlayer.readAttributes. */
    public static final int[] VideoPlayer = R.styleable.VideoPlayer;

    private StyleIds() {
    }
}
