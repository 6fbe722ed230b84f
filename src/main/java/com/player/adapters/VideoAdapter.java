/*
 * Backs a list of video files, binding each row's name, the text from getTime, a thumbnail from
 * ImageLoader and a favourite icon kept in step with MainActivity.datasource. Tapping a row's
 * options icon copies that row's file into shared selection fields and opens a popup whose delete,
 * rename and share actions read those fields, so the popup must come from a row before any action
 * runs. getFilter rebuilds the shown list from a snapshot taken in the constructor. Delete and
 * rename act on the file system, broadcast media scanner intents, update favourites and refresh
 * the list through the statics FragmentVideos.mediaFiles and FragmentVideos.videoAdapter.
 */
package com.player.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.util.LruCache;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.player.activity.MainActivity;
import com.player.fragments.FragmentVideos;
import com.player.model.MediaFile;
import com.player.utils.ImageLoader;
import com.player.utils.StorageDirectories;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import output1.mv.player.video.audio.R;

public class VideoAdapter extends BaseAdapter {
    /**
     * Used to inflate rows, build the rename alert, send broadcasts and show toasts.
     */
    public Context vContext;
    public static int id;
    private LruCache<String, Bitmap> mMemoryCache;
    public ImageLoader imageLoader;
    /**
     * Replaced in the constructor by the caller's list, so the adapter and its caller share one
     * list and getCount reads its size.
     */
    private List<MediaFile> mediaFiles = new ArrayList<MediaFile>();
    /**
     * Keeps the order of the caller's list at construction; nothing in this class sorts it.
     */
    private List<MediaFile> sortedMediaFiles = new ArrayList<>();

    /**
     * Keeps the caller's list itself as the displayed list, so getFilter later clears and refills
     * that same list. sortedMediaFiles is a separate copy of the entries present now, and it is
     * the source every filter pass rebuilds from, so a removed row leaves it too (see remove).
     */
    public VideoAdapter(Context c, List<MediaFile> mediaFiles) {
        vContext = c;
        this.mediaFiles = mediaFiles;
        // The copy is taken once, so entries the caller adds to its list later never come back
        // after a filter pass.
        sortedMediaFiles.addAll(mediaFiles);
        imageLoader = new ImageLoader(vContext);
        Log.e("Video", "in the Video Adapter" + vContext);
    }

    @Override
    public int getCount() {
        return mediaFiles.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the MediaFile; code needing the file reads
        // mediaFiles by index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a row's id changes whenever filtering or removal shifts it.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        Log.e("Video", "in the Video Adapter Get View");
        final ViewHolder holder;
        try {
            // Child views are looked up only for a newly inflated row; a recycled row gets its
            // cached holder back from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(vContext).inflate(R.layout.list_item, parent, false);
                holder = new ViewHolder();

                holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
                holder.ivFileFavourite = (ImageView) convertView.findViewById(R.id.ivFileFavourite);
                holder.ivFileOptions = (ImageView) convertView.findViewById(R.id.ivFileOptions);
                holder.txtSize = (TextView) convertView.findViewById(R.id.txtSize);
                holder.thumbImage = (ImageView) convertView.findViewById(R.id.imgIcon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Listeners are set on every bind because a recycled row shows a new position, and
            // each closure captures this call's position.
            holder.ivFileOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // These fields are the shared selection that the popup's delete, rename and
                    // share handlers read later, after this click has returned.
                    positionOfDeletingFile = position;
                    selected_mediaFile = mediaFiles.get(position);
                    selectedFilePath = selected_mediaFile.getPath();
                    selectedFileName = selected_mediaFile.getName();
                    // The popup is anchored from the icon's screen rectangle and built in
                    // FragmentVideos.context, which showPopup takes as its Activity.
                    showPopup(FragmentVideos.context, StorageDirectories.locateView(holder.ivFileOptions));
                }
            });
            holder.ivFileFavourite.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MediaFile mediaFile = mediaFiles.get(position);
                    // Reads the stored state at click time rather than the icon, then flips the
                    // icon and the stored favourite together.
                    if (MainActivity.datasource.checkFavouriteOrNot(mediaFile.getPath())) {
                        holder.ivFileFavourite.setImageResource(R.drawable.ic_unfavourite);
                        MainActivity.datasource.removeFavourite(mediaFile.getPath());
                    } else {
                        holder.ivFileFavourite.setImageResource(R.drawable.ic_favourite);
                        MainActivity.datasource.addFavourite(mediaFile);
                    }
                }
            });
            // Writes the instance field, not a local, so it holds the last row bound.
            mediaFile = mediaFiles.get(position);
            holder.txtTitle.setText(mediaFile.getName());
            holder.txtSize.setText(mediaFile.getTime());
            // Skips thumbnail loading when the layout has no imgIcon view.
            if (holder.thumbImage != null) {
                imageLoader.DisplayImage(mediaFile.getPath(), holder.thumbImage, mediaFile);
            }
            // The icon is set on every bind because a recycled row still carries the previous
            // row's icon.
            if (MainActivity.datasource.checkFavouriteOrNot(mediaFile.getPath())) {
                holder.ivFileFavourite.setImageResource(R.drawable.ic_favourite);
            } else {
                holder.ivFileFavourite.setImageResource(R.drawable.ic_unfavourite);
            }
            return convertView;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                return null;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Case-insensitive prefix match on names using the default locale. For example, "ca" keeps
     * "Cat.mp4" and "camera.mp4" but not "my cat.mp4"; an empty string restores the whole
     * snapshot.
     */
    public void getFilter(String charText) {
        try {
            // A null charText throws here, before the clear, so the catch leaves the shown list
            // unchanged.
            charText = charText.toLowerCase(Locale.getDefault());
            // Clears the caller's list too, since it is the same object.
            mediaFiles.clear();
            if (charText.length() == 0) {
                mediaFiles.addAll(sortedMediaFiles);
            } else {
                for (MediaFile mediaFile : sortedMediaFiles) {
                    String name = mediaFile.getName();
                    // A null name throws mid-loop and the catch leaves the list holding only the
                    // matches found so far, with no notify.
                    if (name.toLowerCase(Locale.getDefault()).startsWith(charText)) {
                        mediaFiles.add(mediaFile);
                    }
                }
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the row from the shown list and from the snapshot that getFilter rebuilds it from.
     */
    public void remove(int position) {
        // List.remove(int) returns the removed entry, which is then removed from the snapshot by
        // equals, first match only; a position out of range throws before the snapshot is touched.
        sortedMediaFiles.remove(mediaFiles.remove(position));
    }

    /**
     * Cached child views of one row, stored as that row's tag.
     */
    static class ViewHolder {
        TextView txtTitle;
        ImageView thumbImage;
        ImageView ivFileFavourite;
        ImageView ivFileOptions;
        TextView txtSize;
    }

    /**
     * Selection state written by the options click and read by the delete, rename and share
     * handlers.
     */
    MediaFile selected_mediaFile;
    MediaFile mediaFile;
    /**
     * Index into the shown list at the moment the menu opened; delete and rename both use it to
     * find the entry.
     */
    int positionOfDeletingFile;
    /**
     * Full path of the selected file until a rename runs, then its parent directory.
     */
    String selectedFilePath;
    String selectedFileName;

    /**
     * p is the anchor icon's rectangle in screen coordinates.
     */
    private void showPopup(final Activity context, Rect p) {
        // Used only to compute the popup's x position below.
        int popupWidth = MainActivity.Screenwidth / 2;
        LinearLayout viewGroup = (LinearLayout) context.findViewById(R.id.parent);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // viewGroup only lends its layout parameters: the menu layout is not attached to it, so the
        // menu layout alone becomes the popup's content.
        final View layout = layoutInflater.inflate(R.layout.dialoge_file_options, viewGroup, false);

        // Creating the PopupWindow
        final PopupWindow popup = new PopupWindow(context);
        popup.setContentView(layout);
        popup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Focusable so the popup takes input focus while it is shown.
        popup.setFocusable(true);

        // Clear the default translucent background
        popup.setBackgroundDrawable(new BitmapDrawable());

        // Displaying the popup at the specified location.
        popup.showAtLocation(layout, Gravity.NO_GRAVITY, p.left, p.bottom);
        // The x coordinate: screen width minus half the width minus 20. With a width of 1080 that
        // gives 1080 - 540 - 20 = 520.
        int popupX = MainActivity.Screenwidth - popupWidth - 20;

        Log.e("POPUP", "p.left: " + p.left);
        Log.e("POPUP", "MainActivity.Screenwidth: " + MainActivity.Screenwidth);
        Log.e("POPUP", "MainActivity.Screenwidth-width: " +( MainActivity.Screenwidth- popupX));
        Log.e("POPUP", "width: " + popupX);
        // Moves the popup already shown at p.left to popupX, keeping p.bottom as y, so the icon
        // decides only the vertical position.
        popup.update(popupX, p.bottom, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        TextView tvDelete, tvRename, tvShare;
        tvDelete = (TextView) layout.findViewById(R.id.tvDeleteFileOptions);
        tvRename = (TextView) layout.findViewById(R.id.tvRenameFileOptions);
        tvShare = (TextView) layout.findViewById(R.id.tvShareFileOptions);

        // Opens the confirm dialog first, then dismisses the popup.
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVideoDeleteDialog(context);
                popup.dismiss();
            }
        });
        tvRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVideoRename(context);
                popup.dismiss();
            }
        });
        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File f = new File(selectedFilePath);
                Uri uri = Uri.parse("file://" + f.getAbsolutePath());
                Intent share = new Intent(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_STREAM, uri);
                share.setType("*/*");
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(Intent.createChooser(share, "Share via"));
                popup.dismiss();
            }
        });
    }

    /**
     * AlertDialog form of rename, following the same steps as showVideoRename.
     */
    void showVideoRenameDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(vContext);
        alertBuilder.setTitle("Rename File");
        alertBuilder.setMessage(selectedFileName);
        final EditText input = new EditText(FragmentVideos.context);
        alertBuilder.setView(input);
        input.setText(selectedFileName);
        alertBuilder.setPositiveButton("RENAME", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int whichButton) {
                Environment.getExternalStorageDirectory();
                // Keeps the full old path before the field below is overwritten; it is needed for
                // the old-path scan and the favourite update.
                final String fav_path = selectedFilePath;
                // The file's parent folder. For example, "/sdcard/Movies/clip.mp4" becomes
                // "/sdcard/Movies". After this line selectedFilePath holds a directory, not a file.
                selectedFilePath = new File(selectedFilePath).getParent();
                // Rebuilt from the directory and selectedFileName, so this equals the old file
                // only when that name matches the path's last segment.
                File from = new File(selectedFilePath, selectedFileName);
                String name = input.getText().toString();
                final File to = new File(selectedFilePath, name);
                // renameTo reports failure by returning false rather than throwing.
                boolean result = from.renameTo(to);
                // The old path is scanned whatever the result, so the media store can drop or keep
                // it.
                vContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(fav_path))));
                if (result) {
                    // From KitKat on, only the new file is scanned; earlier versions get a media
                    // mounted broadcast for the whole external storage root.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri contentUri = Uri.fromFile(new File(to.getPath()));
                        mediaScanIntent.setData(contentUri);
                        vContext.sendBroadcast(mediaScanIntent);
                    } else {
                        vContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                    }
                    // Favourites are matched by the old path and moved to the new path and name.
                    MainActivity.datasource.updateFavouriteFileName(name, fav_path, to.getAbsolutePath());
                    selected_mediaFile.setPath(to.getAbsolutePath());
                    // The entry at the saved index gets the new name, while the new path went on
                    // selected_mediaFile above.
                    MediaFile mediaFile = FragmentVideos.mediaFiles.get(positionOfDeletingFile);
                    mediaFile.setName(input.getText().toString());
                    FragmentVideos.videoAdapter.notifyDataSetChanged();
                    Toast.makeText(vContext, "File rename successfully!", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(vContext, "Unfortunately file not rename successfully!", Toast.LENGTH_LONG).show();
                }
            }
        });
        alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int whichButton) {
            }
        });
        alertBuilder.show();
    }

    /**
     * Not cancelable, so only its two buttons close it.
     */
    public void showVideoDeleteDialog(Context context) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialoge_delete_file);
        dialog.setCancelable(false);

        Button btnOpen = (Button) dialog.findViewById(R.id.btnOkDeleteFileDialoge);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancelDeleteFileDialoge);

        btnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(selectedFilePath);
                // delete returns false on failure; the scan below runs either way.
                boolean deleted = file.delete();
                vContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(selectedFilePath))));
                if (deleted) {
                    MainActivity.datasource.removeFavourite(selectedFilePath);
                    // Removes by index from FragmentVideos.mediaFiles, the position captured when
                    // the row's menu was opened, and from the filter's snapshot.
                    FragmentVideos.videoAdapter.remove(positionOfDeletingFile);
                    FragmentVideos.videoAdapter.notifyDataSetChanged();
                    Toast.makeText(vContext, "File deleted successfully!", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(vContext, "Unfortunately file not deleted successfully!", Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Custom-layout form of rename, run from the popup's rename item.
     */
    public void showVideoRename(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialoge_rename_file);
        dialog.setCancelable(false);

        TextView tvFileName = (TextView) dialog.findViewById(R.id.tvFileNameRenameDialoge);
        final EditText etFileName = (EditText) dialog.findViewById(R.id.etFileNameRenameDialoge);
        Button btnAdd = (Button) dialog.findViewById(R.id.btnRenameRenameDialoge);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancelRenameDialoge);

        // Both the label and the editable field start with the current name.
        tvFileName.setText(selectedFileName);
        etFileName.setText(selectedFileName);

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Environment.getExternalStorageDirectory();
                // Old full path, kept before the field is overwritten with the parent directory.
                final String fav_path = selectedFilePath;
                // Same directory derivation as in showVideoRenameDialog: the file's parent folder,
                // which the field keeps from here on.
                selectedFilePath = new File(selectedFilePath).getParent();
                File from = new File(selectedFilePath, selectedFileName);
                String name = etFileName.getText().toString();
                final File to = new File(selectedFilePath, name);
                // Same steps as showVideoRenameDialog: rename, scan old path, scan new file or
                // storage root, then update favourites and the list entry.
                boolean result = from.renameTo(to);
                vContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(fav_path))));
                if (result) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri contentUri = Uri.fromFile(new File(to.getPath()));
                        mediaScanIntent.setData(contentUri);
                        vContext.sendBroadcast(mediaScanIntent);
                    } else {
                        vContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                    }
                    MainActivity.datasource.updateFavouriteFileName(name, fav_path, to.getAbsolutePath());
                    selected_mediaFile.setPath(to.getAbsolutePath());
                    MediaFile mediaFile = FragmentVideos.mediaFiles.get(positionOfDeletingFile);
                    mediaFile.setName(etFileName.getText().toString());
                    FragmentVideos.videoAdapter.notifyDataSetChanged();
                    Toast.makeText(vContext, "File rename successfully!", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(vContext, "Unfortunately file not rename successfully!", Toast.LENGTH_LONG).show();
                }
                // The dialog closes after success or failure; Cancel only closes it.
                dialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
