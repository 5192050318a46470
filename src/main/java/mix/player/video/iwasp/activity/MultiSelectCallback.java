/*
 * Drives the contextual action bar used while videos are selected in the grid. Delete asks for
 * confirmation in a dialog whose buttons hand off to separate listeners. Share sends every
 * selected file in one multi-item send intent and then closes the mode. When the mode is
 * destroyed, it clears the selection if a share set refreshPending; otherwise it starts the grid's
 * delete progress.
 */
package mix.player.video.iwasp.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

import mix.player.video.iwasp.R;

class MultiSelectCallback implements ActionMode.Callback
{
    final VideosGridView grid;

    MultiSelectCallback(VideosGridView grid)
    {
        super();
        this.grid = grid;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item)
    {
        switch (item.getItemId())
        {
        default:
            return false;

        case R.id.action_delete:
            AlertDialog.Builder builder = new AlertDialog.Builder(grid);
            String message;
            // A single selected item gets a singular message; for example, 3 items read "delete
            // these 3 items?".
            if (grid.selectedItems.size() == 1)
            {
                message = "Do you want to delete this item?";
            } else
            {
                message = "Do you want to delete these " + grid.selectedItems.size() + " items?";
            }
            builder.setMessage(message);
            builder.setCancelable(true);
            // NO and YES are handled by separate listener classes, each given this callback.
            builder.setNegativeButton("NO", new ExitDialogListener(this));
            builder.setPositiveButton("YES", new ScanDialogListener(this));
            Dialog dialog = builder.create();
            if (dialog.getWindow() != null)
            {
                // Dimming is applied only when the dialog has a window.
                dialog.getWindow().setDimAmount(0.8F);
            }
            dialog.show();
            // Returning here leaves the action mode open while the dialog waits for an answer.
            return true;

        case R.id.action_share:
            break;
        }
        // Only the share item falls through to this point.
        ArrayList uris = new ArrayList();
        // Below Lollipop, plain file URIs are used. From Lollipop on, URIs come from a
        // FileProvider whose authority is the package name plus ".provider", and that authority
        // must match the provider declared in the manifest.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            for (int i = 0; i < grid.selectedItems.size(); i++)
            {
                uris.add(Uri.fromFile(new File(String.valueOf(grid.selectedItems.get(i).get("path")))));
            }

        } else
        {
            for (int i = 0; i < grid.selectedItems.size(); i++)
            {
                uris.add(FileProvider.getUriForFile(grid, grid.getApplicationContext().getPackageName() + ".provider", new File(String.valueOf(grid.selectedItems.get(i).get("path")))));
            }

        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("video/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        grid.startActivity(Intent.createChooser(intent, "Share via"));
        // This is set before finish so onDestroyActionMode clears the selection instead of showing
        // delete progress.
        grid.refreshPending = true;
        grid.actionMode.finish();
        return true;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu)
    {
        mode.getMenuInflater().inflate(R.menu.menu_multi_select, menu);
        // The menu is kept on the grid so it can be reached after the action mode is created.
        grid.menu = menu;
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode)
    {
        grid.actionMode = null;
        if (grid.refreshPending)
        {
            grid.selectionMode = false;
            grid.selectedItems = new ArrayList();
            grid.adapter.notifyDataSetChanged();
            return;
        } else
        {
            grid.showDeleteProgress();
            return;
        }
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu)
    {
        // Returning false reports that the menu was not changed.
        return false;
    }
}
