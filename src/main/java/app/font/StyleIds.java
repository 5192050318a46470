package app.font;

import mix.player.video.iwasp.R;

/**
 * Attribute sets of the app's custom views, as declared in res/values/attrs.xml. VideoPlayer reads
 * its set by index, so the order there matters.
 */
public final class StyleIds {
    /** TextFont, AdsTextFont and UnderlineTextView; empty, their fonts are fixed in code. */
    public static final int[] MyMainTextView = R.styleable.MyMainTextView;

    /** VideoPlayer's options, read by index in VideoPlayer.readAttributes. */
    public static final int[] VideoPlayer = R.styleable.VideoPlayer;

    private StyleIds() {
    }
}
