package mix.player.video.iwasp.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import mix.player.video.iwasp.util.ActivityTransitions;

class AlbumItemClickListener implements AdapterView.OnItemClickListener{
    final VideoFolders.FolderLoader folderLoader;

    AlbumItemClickListener(VideoFolders.FolderLoader folderLoader) {
      this.folderLoader = folderLoader;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      folderLoader.outer.folderOpened = true;
      // The tapped position is stored on the activity before it leaves for the grid.
      folderLoader.outer.scrollPosition = position;
      Intent intent = new Intent(folderLoader.outer,VideosGridView.class);
      // Each folder entry is a HashMap. A non-String "album_name" would fail the cast, and
      // position must be within folders.
      intent.putExtra("name",folderLoader.outer.folders.get(position).get("album_name"));
      // Request code 200, so VideoFolders can tell the grid's result apart in onActivityResult.
      folderLoader.outer.startActivityForResult(intent,200);
      ActivityTransitions.enterTransition(folderLoader.outer);
    }
  }
