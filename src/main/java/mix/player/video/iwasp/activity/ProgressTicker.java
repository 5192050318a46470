/*
 * Advances a progress dialog by one step every 500 ms on the grid's handler. Once progress reaches
 * the maximum, it stops, dismisses the dialog and deletes the selected items.
 */
package mix.player.video.iwasp.activity;

import android.app.ProgressDialog;

class ProgressTicker
    implements Runnable
{
    final VideosGridView grid;

    final ProgressDialog dialog;

    @Override
    public void run()
    {
        // For example, with max 4 and progress 0, deletion happens on the fifth run, about two
        // seconds after the first.
        if (dialog.getProgress() == dialog.getMax())
        {
            grid.handler.removeCallbacks(this);
            dialog.dismiss();
            grid.deleteSelected();
            return;
        } else
        {
            dialog.incrementProgressBy(1);
            grid.handler.postDelayed(this, 500L);
            return;
        }
    }

    ProgressTicker(VideosGridView grid, ProgressDialog dialog)
    {
        super();
        this.grid = grid;
        this.dialog = dialog;
    }
}
