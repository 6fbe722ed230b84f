/*
 * Lists favourite MediaFile entries, each with a name, a time, a thumbnail, a favourite toggle and
 * an options button. Tapping options stores the row's position, item, path and name in fields and
 * opens a popup. The Delete, Rename and Share actions in that popup read those fields, so the
 * fields must be set before the popup appears. Favourite state is read from and written to
 * MainActivity.datasource. Removals and renames also go through the static
 * FragmentFavouritesVideos.videoAdapterFavourite and mediaFilesFavourite. The popup and the rename
 * field use FragmentFavouritesVideos.context, while the dialogs and toasts use vContext.
 */
package com.player.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.util.LruCache;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.player.activity.MainActivity;
import com.player.fragments.FragmentFavouritesVideos;
import com.player.model.MediaFile;
import com.player.utils.ImageLoader;
import com.player.utils.StorageDirectories;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import output1.mv.player.video.audio.R;

public class FavourtitVideosAdapter extends BaseAdapter {

    /**
     * The context of this adapter's dialogs and toasts.
     */
    public Context vContext;
    /**
     * The caller's own list; getFilter and remove change it in place.
     */
    private List<MediaFile> mediaFiles = new ArrayList<>();
    public ImageLoader imageLoader;
    private List<MediaFile> sortedMediaFiles = new ArrayList<>();
    private LruCache<String, Bitmap> mMemoryCache;
    /**
     * Holds the item of the row getView last bound and is only meaningful during that call.
     */
    MediaFile mediaFile;
    /**
     * Set by an options tap and read later by the popup and the dialogs. A rename replaces
     * selectedFilePath with the file's parent directory.
     */
    String selectedFilePath, selectedFileName;
    /**
     * Index in the shown list, set by either button. Delete, rename and unfavourite use it to
     * index the fragment's adapter and mediaFilesFavourite.
     */
    int positionOfDeletingFile;
    MediaFile selected_mediaFile;
    public static int id;

    public FavourtitVideosAdapter(Context c, List<MediaFile> list) {
        vContext = c;
        mediaFiles = list;
        sortedMediaFiles.addAll(mediaFiles);
        imageLoader = new ImageLoader(vContext);
        Log.e("Video", "in the Video Adapter" + c);
    }

    @Override
    public int getCount() {
        return mediaFiles.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        Log.e("Video", "in the Video Adapter Get View");

        try {
            // Same holder pattern: a new view stores its holder as the tag, and a recycled view
            // reads it back.
            if (view == null) {

                view = LayoutInflater.from(vContext).
                        inflate(R.layout.list_item, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.txtTitle = (TextView) view.findViewById(R.id.txtTitle);
                viewHolder.ivFileFavourite = (ImageView) view.findViewById(R.id.ivFileFavourite);
                viewHolder.ivFileOptions = (ImageView) view.findViewById(R.id.ivFileOptions);
                viewHolder.txtSize = (TextView) view.findViewById(R.id.txtSize);
                viewHolder.thumbImage = (ImageView) view.findViewById(R.id.imgIcon);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();

            }
            final ViewHolder finalHolder = viewHolder;
            // Listeners are set again on every bind, so a recycled view's closures capture the
            // position it now shows, not the one it was built for.
            viewHolder.ivFileOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    positionOfDeletingFile = position;
                    selected_mediaFile = mediaFiles.get(position);
                    selectedFilePath = selected_mediaFile.getPath();
                    selectedFileName = selected_mediaFile.getName();

                    // The popup is placed from the on-screen rect that locateView returns for this
                    // row's options button.
                    showPopup(FragmentFavouritesVideos.context, StorageDirectories.locateView(finalHolder.ivFileOptions));

                }
            });
            final ViewHolder favHolder = viewHolder;
            viewHolder.ivFileFavourite.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    // The item is looked up at tap time through the captured position, so it comes
                    // from the list as it is at that moment.
                    MediaFile vidObject = mediaFiles.get(position);
                    positionOfDeletingFile = position;
                    // Unfavouriting removes the entry from the fragment's static list at this
                    // position and from the filter's snapshot, and refreshes the fragment's adapter.
                    // Favouriting only updates the data source.
                    if (MainActivity.datasource.checkFavouriteOrNot(vidObject.getPath())) {
                        favHolder.ivFileFavourite.setImageResource(R.drawable.ic_unfavourite);
                        MainActivity.datasource.removeFavourite(vidObject.getPath());
                        FragmentFavouritesVideos.videoAdapterFavourite.remove(positionOfDeletingFile);
                        FragmentFavouritesVideos.videoAdapterFavourite.notifyDataSetChanged();

                    } else {
                        favHolder.ivFileFavourite.setImageResource(R.drawable.ic_favourite);
                        MainActivity.datasource.addFavourite(vidObject);
                    }
                }
            });
            mediaFile = mediaFiles.get(position);
            viewHolder.txtTitle.setText(mediaFile.getName());


            viewHolder.txtSize.setText(mediaFile.getTime());

            if (viewHolder.thumbImage != null) {


                imageLoader.DisplayImage(mediaFile.getPath(), viewHolder.thumbImage, mediaFile);
            }

            // The icon is recomputed from the data source on each bind, so a recycled view does
            // not keep the previous row's state.
            if (MainActivity.datasource.checkFavouriteOrNot(mediaFile.getPath())) {

                viewHolder.ivFileFavourite.setImageResource(R.drawable.ic_favourite);
            } else {
                viewHolder.ivFileFavourite.setImageResource(R.drawable.ic_unfavourite);
            }
            return view;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception while binding is printed and null is returned as the row.
        return null;
    }

    static class ViewHolder {

        TextView txtTitle;
        ImageView thumbImage;
        TextView txtSize;
        ImageView ivFileOptions;
        ImageView ivFileFavourite;
    }

    /**
     * Case-insensitive prefix match on getName. Empty text restores the snapshot: the entries of
     * construction time less those removed since (see remove).
     */
    public void getFilter(String charText) {
        try {

            charText = charText.toLowerCase(Locale.getDefault());
            mediaFiles.clear();
            if (charText.length() == 0) {
                mediaFiles.addAll(sortedMediaFiles);
            } else {
                for (MediaFile mediaFile : sortedMediaFiles) {
                    String name = mediaFile.getName();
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
        // mediaFiles.remove(int) returns the removed element, and the snapshot's remove(Object)
        // drops the first entry equal to it. For example, with shown [A, C] after a filter and
        // snapshot [A, B, C], remove(1) leaves [A] and [A, B].
        sortedMediaFiles.remove(mediaFiles.remove(position));
    }

    private void showPopup(final Activity context, Rect p) {
        // Half the screen width, for example 540 on a 1080-wide screen. The height is a fixed
        // value passed straight to the popup.
        int popupWidth = MainActivity.Screenwidth / 2;
        int popupHeight = 280;
        // Inflate the file options layout
        LinearLayout viewGroup = (LinearLayout) context.findViewById(R.id.parent);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The activity's R.id.parent only lends its layout parameters: the options layout is not
        // attached to it, so the options layout alone becomes the popup's content.
        final View layout = layoutInflater.inflate(R.layout.dialoge_file_options, viewGroup, false);

        // Creating the PopupWindow
        final PopupWindow popup = new PopupWindow(context);
        popup.setContentView(layout);
        popup.setWidth(popupWidth);
        popup.setHeight(popupHeight);
        popup.setFocusable(true);

        // Some offset to place the popup a bit below the button's position.
        int OFFSET_Y = 30;

        // Clear the default translucent background
        popup.setBackgroundDrawable(new BitmapDrawable());

        // Displaying the popup at the specified location, + offsets.
        popup.showAtLocation(layout, Gravity.NO_GRAVITY, p.left, p.bottom + OFFSET_Y);


        // The popup is moved so its right edge sits 20 from the screen's right edge. For a
        // 1080-wide screen and width 540, x = 1080 - 540 - 20 = 520, so the right edge is at 1060.
        // The update keeps y at the button's bottom plus 30.
        int popupX = MainActivity.Screenwidth - popupWidth - 20;

        Log.e("POPUP", "p.left: " + p.left);
        Log.e("POPUP", "MainActivity.Screenwidth: " + MainActivity.Screenwidth);
        Log.e("POPUP", "MainActivity.Screenwidth-width: " + (MainActivity.Screenwidth - popupX));
        Log.e("POPUP", "width: " + popupX);
        popup.update(popupX, p.bottom + OFFSET_Y, popupWidth, popupHeight);

        TextView tvDelete = (TextView) layout.findViewById(R.id.tvDeleteFileOptions);
        TextView tvRename = (TextView) layout.findViewById(R.id.tvRenameFileOptions);
        TextView tvShare = (TextView) layout.findViewById(R.id.tvShareFileOptions);

        // Each action opens its dialog and then dismisses the popup. The dialogs read the
        // selection fields, not the popup.
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showVideoDeleteDialog();
                popup.dismiss();
            }
        });
        tvRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showVideoRenameDialog();
                popup.dismiss();
            }
        });

        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
     * Asks for confirmation, and on OK deletes the file at selectedFilePath.
     */
    void showVideoDeleteDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(vContext);

        // Setting Dialog Title
        alertBuilder.setTitle("Delete");

        // Setting Dialog Message
        alertBuilder.setMessage("Are you sure you want to delete?");

        // On pressing OK button


        alertBuilder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dlg, int which) {

                        File file = new File(selectedFilePath);
                        boolean isDeleted = file.delete();

                        // The scan broadcast is sent whether or not the delete worked, so the
                        // media store rechecks that path either way.
                        vContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(selectedFilePath))));

                        // Only after a successful delete are the favourite record and the row at
                        // positionOfDeletingFile removed. The row is removed through the fragment
                        // adapter, which also drops it from its snapshot.
                        if (isDeleted) {
                            MainActivity.datasource.removeFavourite(selectedFilePath);
                            FragmentFavouritesVideos.videoAdapterFavourite.remove(positionOfDeletingFile);
                            FragmentFavouritesVideos.videoAdapterFavourite.notifyDataSetChanged();
                            Toast.makeText(vContext, "File deleted successfully!", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(vContext, "Unfortunately file not deleted successfully!", Toast.LENGTH_LONG).show();
                        }
                    }
                });

        // on pressing cancel button
        alertBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dlg, int which) {
                    }
                });

        alertBuilder.show();


    }

    /**
     * Shows the current name as the message and prefills the input with it. RENAME moves the file
     * to the typed name in the same folder.
     */
    void showVideoRenameDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(vContext);

        // Setting Dialog Title
        alertBuilder.setTitle("Rename File");

        // Setting Dialog Message
        alertBuilder.setMessage(selectedFileName);
        final EditText input = new EditText(FragmentFavouritesVideos.context);
        alertBuilder.setView(input);
        input.setText(selectedFileName);
        // On pressing Rename Button


        alertBuilder.setPositiveButton("RENAME",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dlg, int which) {
                        Environment.getExternalStorageDirectory();

                        String fav_path = selectedFilePath;
                        // The file's parent folder. For example, "/s/a.mp4" becomes "/s". From
                        // here on, selectedFilePath holds the directory even if the rename fails.
                        selectedFilePath = new File(selectedFilePath).getParent();

                        // The source is the directory plus selectedFileName, so the rename only
                        // finds the file when the stored name matches the name on disk. The typed
                        // name is used as is, with no extension added. For example, folder "/s",
                        // name "a.mp4" and typed "b" give "/s/b".
                        File from = new File(selectedFilePath, selectedFileName);
                        String filename = input.getText().toString();
                        File to = new File(selectedFilePath, filename);

                        boolean isRename = from.renameTo(to);
                        // The old file is scanned whether or not the rename worked, the new one
                        // when it did, so the media store follows the file.
                        vContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(fav_path))));
                        if (isRename) {
                            vContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(to)));

                            // On success the data source gets the new name, the old path and the
                            // new absolute path. The selected item's path is updated, and the
                            // entry at the same position in mediaFilesFavourite gets the typed
                            // name.
                            MainActivity.datasource.updateFavouriteFileName(filename, fav_path, to.getAbsolutePath());
                            selected_mediaFile.setPath(to.getAbsolutePath());
                            MediaFile mf = FragmentFavouritesVideos.mediaFilesFavourite.get(positionOfDeletingFile);
                            mf.setName(input.getText().toString());
                            FragmentFavouritesVideos.videoAdapterFavourite.notifyDataSetChanged();

                            Toast.makeText(vContext, "File rename successfully!", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(vContext, "Unfortunately file not rename successfully!", Toast.LENGTH_LONG).show();

                        }

                    }
                });

        // on pressing cancel button
        alertBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dlg, int which) {
                    }
                });

        alertBuilder.show();


    }


    /**
     * Copies src to dst 1024 bytes at a time; FileOutputStream creates or truncates dst. The loop
     * stops when read returns -1 at the end of the stream, and also if it returns 0.
     */
    void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

}
