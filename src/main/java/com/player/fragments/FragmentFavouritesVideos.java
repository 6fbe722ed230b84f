/*
 * Lists the user's favourite videos and lets the user play or delete them. onCreateView finds the
 * views and starts Task, which reads the favourites from MainActivity.datasource off the UI
 * thread, sorts them by name, binds them to a FavourtitVideosAdapter and only then attaches the
 * tap and long-press listeners. A tap opens VideoPlayer for that row, and a long press saves the
 * row's index and path for the confirmation dialog. The task, listeners and dialog share state
 * through static fields (activity, list, adapter, ListView), so the list they index must stay the
 * one the adapter shows.
 */
package com.player.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.player.activity.MainActivity;
import com.player.adapters.FavourtitVideosAdapter;
import com.player.mediaplayer.VideoPlayer;
import com.player.model.MediaFile;
import com.player.utils.StorageDirectories;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import output1.mv.player.video.audio.R;

/*
 * Shows the list of favourite videos
 * on the fragment
 */

public class FragmentFavouritesVideos extends Fragment {
    /**
     * Path of the row picked by the last long press; the dialog's OK handler reads it later, so
     * each long press overwrites it before the dialog opens.
     */
    String selectedFilePath;
    /**
     * Static handle to the hosting activity, set in onCreateView and used by the adapter, the
     * intents, the media query and the dialog; nothing in this class clears it.
     */
    public static Activity context;
    /**
     * Shared flag that every lifecycle callback here except onResume sets to false; nothing in
     * this class sets it back to true.
     */
    public static boolean running = true;
    public static FavourtitVideosAdapter videoAdapterFavourite;
    /**
     * Cursor and row count from the last getSdCardVideos query.
     */
    public static Cursor videocursor;
    public static int count;
    public static int video_column_index;
    private ProgressBar progressBarLoading;
    /**
     * Shared list the adapter shows and both listeners index by row position; the task replaces it
     * on each load.
     */
    public static List<MediaFile> mediaFilesFavourite = new ArrayList<>();
    public static ListView videolist;
    TextView tvVideoFileNotFound;
    /**
     * Row index saved at long-press time and used by the dialog's OK handler to drop the row from
     * the adapter.
     */
    int positionOfDeletingFile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Any failure while building the view is printed and null is returned, so the fragment
        // then shows no view.
        try {
            context = getActivity();

            // Lets this list follow the device rotation, unlike the help screen, which locks
            // portrait.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            // Sets both shared MainActivity flags each time this view is created.
            MainActivity.isVideoFromVideosList = true;
            MainActivity.isFromDirectory = false;
            View view = inflater.inflate(R.layout.activity_fragment_videos,
                    container, false);
            progressBarLoading = (ProgressBar) view
                    .findViewById(R.id.progressBar1);
            videolist = (ListView) view.findViewById(R.id.videoList);
            tvVideoFileNotFound = (TextView) view.findViewById(R.id.tvVideoNoFileFound);
            // The task starts only after the progress bar, list and empty-state text are found,
            // because its callbacks write to all three.
            new Task().execute();
            return view;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }


    /**
     * Loads the favourite videos from the database in the background
     * and shows them sorted by name.
     */
    class Task extends AsyncTask<String, Integer, List<MediaFile>> {

        public Task() {
            super();
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background load, so the spinner shows while the
            // datasource is read.
            progressBarLoading.setVisibility(View.VISIBLE);
            super.onPreExecute();

        }

        @Override
        protected List<MediaFile> doInBackground(String... params) {
            // Clears the old list, then swaps the static field for the list the datasource
            // returns; from here on the listeners index into this new list.
            mediaFilesFavourite.clear();
            mediaFilesFavourite = MainActivity.datasource.findAllFavourites();

            if (mediaFilesFavourite.size() > 0) {
                Collections.sort(mediaFilesFavourite, new Comparator<MediaFile>() {
                    @Override
                    public int compare(MediaFile a, MediaFile b) {
                        // Case-sensitive order by display name: "Zoo.mp4" sorts before "apple.mp4"
                        // because 'Z' (code 90) is below 'a' (code 97).
                        return a.getName().compareTo(b.getName());
                    }
                });
            }
            return mediaFilesFavourite;
        }

        /**
         * Runs on the UI thread with the sorted list and builds a new adapter on every load; the
         * listeners are attached here, so rows become clickable only once they exist.
         */
        protected void onPostExecute(List<MediaFile> mediaFilesFavourite) {

            try {
                videoAdapterFavourite = new FavourtitVideosAdapter(context,
                        mediaFilesFavourite);
                videolist.setAdapter(videoAdapterFavourite);

                // An empty result shows the not-found text; INVISIBLE hides it but keeps its
                // layout space.
                if (mediaFilesFavourite.size() > 0) {
                    tvVideoFileNotFound.setVisibility(View.INVISIBLE);
                } else {
                    tvVideoFileNotFound.setVisibility(View.VISIBLE);
                }
                videolist.setOnItemClickListener(videoListListener);
                videolist.setOnItemLongClickListener(videoListLongClickListener);
                progressBarLoading.setVisibility(View.INVISIBLE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            super.onPostExecute(mediaFilesFavourite);
        }
    }

    /**
     * This click listener is used when the user clicks on any item of the listview;
     * it opens the VideoPlayer with the file path and position
     */
    private AdapterView.OnItemClickListener videoListListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView parent, View v, int position,
                                long id) {
            try {
                Log.e("Favourties", "In the on click to video player");
                System.gc();
                // The tapped row position is used directly as the index into the shared list.
                MediaFile mediaFile = mediaFilesFavourite.get(position);
                String filename = mediaFile.getPath();
                Intent intent = new Intent(context, VideoPlayer.class);
                // The player gets the file path, the source tag "favourite" and the row position;
                // tapping the third row, for example, sends position 2.
                intent.putExtra("videoFileName", filename);
                intent.putExtra("isVideoList", "favourite");
                intent.putExtra("position", position);
                // Scrolls the tapped row to the top over 500 ms and selects it before the player
                // starts.
                FragmentFavouritesVideos.videolist.smoothScrollToPositionFromTop(position, 0, 500);
                FragmentFavouritesVideos.videolist.setSelection(position);
                startActivity(intent);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    private AdapterView.OnItemLongClickListener videoListLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {

            // Saves the row index and path in instance fields because the dialog's OK handler runs
            // later, after this method has returned.
            MediaFile mediaFile = mediaFilesFavourite.get(position);
            String filename = mediaFile.getPath();
            positionOfDeletingFile = position;
            selectedFilePath = filename;
            showVideoDeleteDialog();
            // Consumed, so the press does not also open the player.
            return true;
        }
    };

    @Override
    public void onResume() {
        Log.e("lifeCycle", "on resume");
        super.onResume();
    }

    @Override
    public void onPause() {
        // Each callback from pause through detach clears the shared running flag, and onAttach
        // clears it as well.
        running = false;
        Log.e("lifeCycle", "on pause:" + running);
        super.onPause();
    }

    @Override
    public void onStop() {
        running = false;
        Log.e("lifeCycle", "on stop:" + running);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        running = false;
        Log.e("lifeCycle", "on Destroy:" + running);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        running = false;
        Log.e("lifeCycle", "on deAttach:" + running);
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        running = false;
        Log.e("lifeCycle", "on destroyView:" + running);
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        running = false;
        Log.e("lifeCycle", "on Attach:" + running);
        super.onAttach(context);
    }


    /**
     * Fills the favourites list with every video in external storage, not only the favourites. It
     * appends and does not clear, so a second call duplicates entries. It returns null if the query
     * fails.
     */
    public List<MediaFile> getSdCardVideos() {
        // Only a request to the VM to collect garbage before building a possibly long list.
        System.gc();
        // Only the ID, file path, display name and duration columns are read.
        String[] proj = {MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DURATION};

        try {
            // No selection and no sort order, so every external video comes back in the provider's
            // default order; managedQuery ties the cursor to the activity.
            videocursor = context.managedQuery(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null,
                    null, null);

            // Row count kept in the shared field; the size check also skips the loop when the
            // query finds nothing.
            count = videocursor.getCount();
            if (videocursor.getCount() > 0) {
                while (videocursor.moveToNext()) {

                    // One MediaFile per cursor row, filled from the four projected columns.
                    MediaFile mediaFile = new MediaFile();
                    mediaFile.setId(videocursor.getLong(videocursor

                            .getColumnIndex(MediaStore.Video.Media._ID)));

                    mediaFile.setName(videocursor.getString(videocursor

                            .getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME)));
                    mediaFile.setPath(videocursor.getString(videocursor

                            .getColumnIndex(MediaStore.Video.Media.DATA)));

                    String duration = videocursor
                            .getString(videocursor
                                    .getColumnIndex(MediaStore.Video.Media.DURATION));

                    // A null or non-numeric duration leaves the row without a time, and the scan
                    // goes on.
                    try {
                        duration = StorageDirectories.MillisecondsToHoursMinutesSeconds(Long.valueOf(duration));
                    } catch (NumberFormatException e) {
                        duration = null;
                    }

                    mediaFile.setTime(duration);
                    // Appends to the shared favourites list rather than to a new list.
                    mediaFilesFavourite.add(mediaFile);
                }
            }
            return mediaFilesFavourite;
        } catch (Exception ex) {
            ex.printStackTrace();

        }

        return null;
    }


    /**
     * Asks for confirmation before deleting the file saved by the last long press; OK deletes it
     * and Cancel only closes the dialog.
     */
    void showVideoDeleteDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setTitle("Delete");
        alertBuilder.setMessage("Are you sure you want to delete?");
        alertBuilder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dlg, int whichButton) {
                        File file = new File(selectedFilePath);
                        // delete() returns false when the file is not removed, and only that
                        // result decides which branch runs below.
                        boolean deleted = file.delete();
                        // let the media scanner pick up the removed file
                        context.sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(
                                selectedFilePath))));
                        if (deleted) {
                            // Drops the path from the favourites store, so the next load does not
                            // bring the entry back.
                            MainActivity.datasource.removeFavourite(selectedFilePath);

                            // Removes the entry from the shared list the adapter reads and from
                            // its filter's snapshot, so notifyDataSetChanged is enough to refresh
                            // the rows.
                            videoAdapterFavourite.remove(positionOfDeletingFile);
                            videoAdapterFavourite.notifyDataSetChanged();
                            Toast.makeText(context, "File deleted successfully!", Toast.LENGTH_LONG).show();

                        } else {

                            // A failed delete leaves the store, the list and the adapter
                            // unchanged.
                            Toast.makeText(context, "Unfortunately file not deleted successfully!", Toast.LENGTH_LONG).show();


                        }
                    }
                });
        alertBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dlg, int whichButton) {
                    }
                });
        alertBuilder.show();
    }
}
