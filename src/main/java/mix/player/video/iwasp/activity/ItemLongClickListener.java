/*
 * Handles a long press on one grid cell. The first long press vibrates for 100 ms and starts the
 * contextual action mode; each long press redraws the grid, shows or hides the delete action by
 * the item's path, and toggles that item's selection.
 */
package mix.player.video.iwasp.activity;

import android.content.Context;
import android.os.Build;
import android.os.Vibrator;
import android.view.View;

class ItemLongClickListener
    implements View.OnLongClickListener
{
    final VideosGridView.VideoAdapter adapter;

    final int position;

    @Override
    public boolean onLongClick(View view)
    {
        if (!adapter.grid.selectionMode)
        {
            Vibrator vibrator = (Vibrator)adapter.grid.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null)
            {
                vibrator.vibrate(100L);
            }
            adapter.grid.selectionMode = true;
            // The guard keeps a second action mode from starting if one is already active.
            if (adapter.grid.actionMode == null)
            {
                adapter.grid.actionMode = adapter.grid.startActionMode(adapter.grid.actionCallback);
            }
        }
        adapter.grid.adapter.notifyDataSetChanged();
        // On KitKat or later, an item whose path lacks /storage/emulated/ hides delete; on older
        // versions delete is always shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !adapter.grid.displayedItems.get(position).get("path").contains("/storage/emulated/"))
        {
            adapter.grid.hideDeleteAction();
        } else
        {
            adapter.grid.showDeleteAction();
        }
        // In selection mode a long press still reaches this line, so it toggles the item just as a
        // tap would.
        adapter.grid.toggleSelection(position);
        return true;
    }

    ItemLongClickListener(VideosGridView.VideoAdapter adapter, int position)
    {
        super();
        this.adapter = adapter;
        this.position = position;
    }
}
