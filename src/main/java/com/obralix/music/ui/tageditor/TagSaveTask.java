/*
 * Runs a tag edit on one or more audio files in the background while a non-cancelable progress
 * dialog counts the files. doInBackground optionally writes the new cover to a PNG file, then
 * rewrites each file's tags and artwork with jaudiotagger and updates the album art store once for
 * the album. A file that fails is logged and skipped, so the rest are still saved. When the task
 * finishes or is cancelled, finishSave pushes the updated song to the MediaStore, the local
 * database and the player. Only after all three does it call the edit callback's onConfirm.
 */
package com.obralix.music.ui.tageditor;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;

import ag.MediaStoreHelper;

import com.obralix.music.data.models.ArtworkInfo;
import com.obralix.music.data.models.Song;
import com.obralix.music.mp3.mp3player.R;
import com.obralix.music.services.music.MusicPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import settings.AlbumArtUtils;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;

import app.util.SongUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import app.ApplicationModule;

public class TagSaveTask extends DialogAsyncTask<TagSaveTask.TagSaveParams, Integer, TagSaveTask.TagSaveParams> {

  Context context;
  BaseTagEditDialog.TagEditCallback listener;

  public TagSaveTask(Context context, BaseTagEditDialog.TagEditCallback listener) {
    super(context);
    this.context = context;
    this.listener = listener;
  }

  @Override protected Dialog createDialog(Context context) {
    return new MaterialDialog.Builder(context).title(R.string.str_saving_changes)
        .cancelable(false)
        .progress(false, 0)
        .build();
  }

  @Override protected TagSaveParams doInBackground(TagSaveParams... params) {
    try {
      TagSaveParams param = params[0];
      boolean isWriteArtwork = false;
      boolean isRemoveArtwork = false;
      // Stays null unless the PNG is written; saveAlbumArt later reads its path, and that only
      // happens once the artwork has been embedded.
      File customeCoverFile = null;
      Artwork artwork = null;
      if (param.artworkInfo != null && param.artworkInfo.artwork != null) {
        // The new cover is written to a PNG file so it can be embedded as artwork
        try {
          customeCoverFile = AlbumArtUtils.createCoverFile().getCanonicalFile();
          FileOutputStream out = new FileOutputStream(customeCoverFile);
          param.artworkInfo.artwork.compress(Bitmap.CompressFormat.PNG, 0, out);
          out.close();
          // If any step here throws, artwork stays null, so the loop below leaves each file's
          // existing cover untouched instead of deleting it.
          artwork = ArtworkFactory.createArtworkFromFile(customeCoverFile);
        } catch (IOException e) {
          e.printStackTrace();
        }
      }

      int index = 0;
      for (String filePath : param.paths) {
        index++;
        // Reports the 1-based position and the total; for three paths the dialog shows 1/3, 2/3
        // and then 3/3, before each file is processed.
        publishProgress(index, param.paths.size());

        try {
          AudioFile audioFile = AudioFileIO.read(new File(filePath));
          Tag tag = audioFile.getTagOrCreateAndSetDefault();
          if (param.tags != null) {
            for (Map.Entry<FieldKey, String> tagEntry : param.tags.entrySet()) {
              try {
                // Each field is set on its own, so one rejected value (for example, a field the
                // format does not support) does not stop the other fields from being written.
                tag.setField(tagEntry.getKey(), tagEntry.getValue());
              } catch (Exception ex) {
                ex.printStackTrace();
              }
            }
          }
          if (param.artworkInfo != null) {
            if (param.artworkInfo.artwork == null) { //if artworkInfo.artwork is null, we need remove cover
              tag.deleteArtworkField();
              // These flags turn true if any one file took the change, and they then drive the
              // single album-level update after the loop.
              isRemoveArtwork = true;
            } else if (artwork != null) {
              tag.deleteArtworkField();
              tag.setField(artwork);
              isWriteArtwork = true;
            }
          }

          // Nothing is written to disk until commit, so a failure earlier in this try leaves the
          // file as it was.
          audioFile.commit();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      Context context = getContext();
      if (context != null) {
        if (isWriteArtwork) {
          // Runs only if the context is still available; otherwise the tags are saved but the
          // album art store is not touched.
          AlbumArtUtils.saveAlbumArt(context, param.artworkInfo.albumId, customeCoverFile.getPath());
        } else if (isRemoveArtwork) {
          AlbumArtUtils.deleteAlbumArt(context, param.artworkInfo.albumId);
        }
      }
      return param;
    } catch (Exception e) {
      e.printStackTrace();
      // Any unexpected failure tells the callback the edit was cancelled and returns null, which
      // makes finishSave do nothing.
      if (listener != null) listener.onCancel();
      return null;
    }
  }

  @Override protected void onCancelled(TagSaveParams tagSaveParams) {
    super.onCancelled(tagSaveParams);
    finishSave(tagSaveParams);
  }

  @Override protected void onPostExecute(TagSaveParams tagSaveParams) {
    super.onPostExecute(tagSaveParams);
    finishSave(tagSaveParams);
  }

  /**
   * Runs on the main thread for both completion and cancellation. The order is fixed: if the
   * MediaStore update reports failure, neither the database, the player nor the callback sees the
   * change.
   */
  private void finishSave(TagSaveParams tagSaveParams) {
    if (tagSaveParams == null || tagSaveParams.paths == null) return;
    if (!MediaStoreHelper.updateSongInMediaStore(getContext(), tagSaveParams.buildSong())) return;

    ApplicationModule.getInstance().getGreenDaoHelper().updateSong(tagSaveParams.buildSong());

    MusicPlayer.updateSongList(Arrays.asList(tagSaveParams.buildSong()));
    if (listener != null) {
      listener.onConfirm();
    }
  }

  @Override protected void onDialogProgress(Dialog dialog, Integer... values) {
    super.onDialogProgress(dialog, values);
    MaterialDialog materialDialog = (MaterialDialog) dialog;
    // The maximum is set before the progress, using the total and index sent by publishProgress in
    // doInBackground.
    materialDialog.setMaxProgress(values[1]);
    materialDialog.setProgress(values[0]);
  }

  /**
   * Carries the input for one save: the target file paths, the field values to write (null means
   * leave fields alone) and the artwork change, where an ArtworkInfo with a null bitmap means
   * remove the cover.
   */
  public static class TagSaveParams {

    public final Collection<String> paths;
    public final Map<FieldKey, String> tags;

    private ArtworkInfo artworkInfo;
    private Song song;

    public TagSaveParams(Song song, Collection<String> paths, Map<FieldKey, String> tags,
        ArtworkInfo artworkInfo) {
      this.paths = paths;
      this.tags = tags;
      this.artworkInfo = artworkInfo;
      this.song = song;
    }

    /**
     * Applies the edited field values to the song through SongUtils; finishSave calls this for
     * each of its three updates.
     */
    public Song buildSong() {
      return SongUtils.updateSongTags(song, tags);
    }
  }
}
