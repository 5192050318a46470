/*
 * Text view that shows the caption for the current playback time. Once it is attached, it polls
 * the MediaPlayer given through setPlayer, looks up the caption active at that position in a map
 * keyed by start time, and renders it as HTML. Polling starts 300 ms after attach, repeats every
 * 50 ms and stops on detach. Nothing is drawn until both the player and the caption map are set.
 */
package mix.player.video.iwasp.player.subtitle;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.Html;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Map;
import java.util.TreeMap;

public class CaptionsView extends AppCompatTextView implements Runnable {

    /**
     * Keyed by caption start in milliseconds; the TreeMap's ascending order is what lets
     * getCaptionAt stop at the first later key.
     */
    private TreeMap<Long, Caption> captions;
    private MediaPlayer mediaPlayer;

    private CaptionsLoadListener loadListener;

    public CaptionsView(Context context) {
        super(context);
    }

    public CaptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CaptionsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Walks the captions in ascending key order and stops at the first key past millis. An entry
     * matches when millis is at or after its key and before its endMillis, and the last match
     * wins. Returns an empty string when none match.
     */
    private String getCaptionAt(long millis) {
        String text = "";
        for (Map.Entry<Long, Caption> map : captions.entrySet()) {
            if (millis >= map.getKey()) {
                if (millis < map.getValue().endMillis)
                    text = map.getValue().text;
            } else {
                break;
            }
        }
        return text;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        postDelayed(this, 300);
        setShadowLayer(6.0f, 6.0f, 6.0f, Color.BLACK);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(this);
    }

    @Override
    public void run() {
        if (mediaPlayer != null && captions != null) {
            // When no caption matches, the empty result clears the text shown.
            setText(Html.fromHtml("" + getCaptionAt(mediaPlayer.getCurrentPosition())));
        }
        // Reposts even while the player or captions are null, so the loop keeps running until
        // onDetachedFromWindow removes it.
        postDelayed(this, 50);
    }

    public void setCaptionsViewLoadListener(CaptionsLoadListener listener) {
        loadListener = listener;
    }

    public void setPlayer(MediaPlayer player) {
        mediaPlayer = player;
    }

    static class Caption {
        long endMillis;
        String text;
    }

    public interface CaptionsLoadListener {
    }
}
