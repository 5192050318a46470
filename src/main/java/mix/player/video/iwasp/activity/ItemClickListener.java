/*
 * Handles a tap on one grid cell: in selection mode it toggles that cell's selection and redraws
 * the grid, otherwise it opens MainActivity for the tapped video.
 */
package mix.player.video.iwasp.activity;

import android.content.Intent;
import android.view.View;

class ItemClickListener
    implements View.OnClickListener
{
    final VideosGridView.VideoAdapter adapter;

    /**
     * Index of this cell, fixed when the adapter builds the listener for it.
     */
    final int position;

    @Override
    public void onClick(View view)
    {
        if (adapter.grid.selectionMode)
        {
            adapter.grid.toggleSelection(position);
            adapter.grid.adapter.notifyDataSetChanged();
            return;
        } else
        {
            Intent intent = new Intent(adapter.grid, MainActivity.class);
            // The path, the index and the whole videos list are all sent, so position must index
            // grid.videos for the receiver to find the same item.
            intent.putExtra("path", adapter.grid.videos.get(position).get("path"));
            intent.putExtra("position", position);
            intent.putExtra("pathList", adapter.grid.videos);
            adapter.grid.startActivity(intent);
            return;
        }
    }

    ItemClickListener(VideosGridView.VideoAdapter adapter, int position)
    {
        super();
        this.adapter = adapter;
        this.position = position;
    }
}
