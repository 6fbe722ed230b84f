/*
 * Lists every video the MediaStore knows on external storage and lets the user play or delete
 * them. onCreateView finds the views and starts Task, which clears the shared list, has
 * getSdCardVideos append one MediaFile per cursor row, sorts by name, and binds the result to a
 * VideoAdapter before attaching the tap and long-press listeners. A tap opens VideoPlayer for that
 * row, and a long press saves the row index and path for the delete dialog. The static list,
 * adapter, ListView and activity link these steps, so the row positions the listeners get must
 * match the list the adapter was built from.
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
import com.player.adapters.VideoAdapter;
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
 * Shows the list of videos found
 * on the external storage
 */

public class FragmentVideos extends Fragment {
    /**
     * Path from the last long press, read by the dialog's OK handler after the user confirms.
     */
    String selectedFilePath;
    /**
     * Activity handle set in onCreateView; the adapter, intents, media query and dialog all use
     * it.
     */
    public static Activity context;
    /**
     * Cleared by every lifecycle callback here except onResume and never set back to true in this
     * class.
     */
    public static boolean running = true;
    /**
     * Adapter rebuilt on every load; the delete handler removes rows through it.
     */
    public static VideoAdapter videoAdapter;
    /**
     * Cursor and row count from the most recent media query.
     */
    public static Cursor videocursor;
    public static int count;
    public static int video_column_index;
    private ProgressBar progressBarLoading;
    /**
     * Shared list that getSdCardVideos appends to, that the adapter shows and that the listeners
     * index by row position.
     */
    public static List<MediaFile> mediaFiles = new ArrayList<>();
    public static ListView videolist;
    TextView tvVideoFileNotFound;
    /**
     * Row index saved by the long press so the dialog can remove the same row from the adapter.
     */
    int positionOfDeletingFile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // On any failure the error is printed and null is returned instead of a view.
        try {
            context = getActivity();

            // Undoes a portrait lock left by the help screen, so this list may rotate.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            MainActivity.isVideoFromVideosList = true;
            MainActivity.isFromDirectory = false;
            View view = inflater.inflate(R.layout.activity_fragment_videos,
                    container, false);
            progressBarLoading = (ProgressBar) view
                    .findViewById(R.id.progressBar1);
            videolist = (ListView) view.findViewById(R.id.videoList);
            tvVideoFileNotFound = (TextView) view.findViewById(R.id.tvVideoNoFileFound);
            // Started last, because the task's callbacks use the progress bar, list and empty text
            // found above.
            new Task().execute();
            return view;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }


    /**
     * Loads the videos from the media store in the background
     * and shows them sorted by name.
     */
    class Task extends AsyncTask<String, Integer, List<MediaFile>> {

        public Task() {
            super();
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the scan, so the spinner is visible while the query
            // runs.
            progressBarLoading.setVisibility(View.VISIBLE);
            super.onPreExecute();

        }

        @Override
        protected List<MediaFile> doInBackground(String... params) {
            try {

                // Clears first because getSdCardVideos only appends; without it each reload would
                // double every row. Its return value is ignored because it fills this same static
                // list.
                mediaFiles.clear();
                getSdCardVideos();
 Log.e("playerBackgroud", "in doInBackground");
                if (mediaFiles.size() > 0) {
                    // Case-sensitive name order; a missing display name sorts as an empty one.
                    Collections.sort(mediaFiles, new Comparator<MediaFile>() {
                        @Override
                        public int compare(MediaFile a, MediaFile b) {
                            return (a.getName() == null ? "" : a.getName()).compareTo(b.getName() == null ? "" : b.getName());
                        }
                    });
                }
            } catch (Exception ex) {
                // A failure part way keeps the rows added so far, and they are still shown.
                Log.e("playerBackgroud", "in doInBackground catch");
                ex.printStackTrace();
            }
            return mediaFiles;
        }

        /**
         * The parameter is the same static list, so reading mediaFiles directly shows the same
         * rows.
         */
        protected void onPostExecute(List<MediaFile> mediaFile) {

            try {
                videoAdapter = new VideoAdapter(context, mediaFiles);
                videolist.setAdapter(videoAdapter);

                // With no videos the not-found text shows; otherwise it is hidden while keeping
                // its layout space.
                if (mediaFiles.size() > 0) {
                    tvVideoFileNotFound.setVisibility(View.INVISIBLE);
                } else {
                    tvVideoFileNotFound.setVisibility(View.VISIBLE);
                }

                // Listeners are attached only after the adapter is set, so rows respond once they
                // exist.
                videolist.setOnItemClickListener(videoListListener);
                videolist.setOnItemLongClickListener(videoListLongClickListener);
                progressBarLoading.setVisibility(View.INVISIBLE);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            super.onPostExecute(mediaFiles);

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
                System.gc();
                // The row position indexes straight into the shared list.
                MediaFile mediaFile = mediaFiles.get(position);
                String filename = mediaFile.getPath();
                Intent intent = new Intent(context, VideoPlayer.class);
                // The player gets the path, the source tag "video" and the position; a tap on the
                // first row sends position 0.
                intent.putExtra("videoFileName", filename);
                intent.putExtra("isVideoList", "video");
                intent.putExtra("position", position);
                // Brings the tapped row to the top over 500 ms and selects it before the player
                // starts.
                FragmentVideos.videolist.smoothScrollToPositionFromTop(position, 0, 500);
                FragmentVideos.videolist.setSelection(position);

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

            // Saves index and path in fields because the dialog's OK handler runs after this
            // method has returned.
            MediaFile mediaFile = mediaFiles.get(position);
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
        // Every callback from pause through detach, and onAttach too, stores false in the shared
        // flag.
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

    public List<MediaFile> getSdCardVideos() {
        // Only a hint to the VM to collect garbage before the scan.
        System.gc();
        String[] proj = {MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DURATION};

        try {
            // No selection and no sort order: all external videos come back unsorted, and the task
            // sorts them afterwards.
            videocursor = context.managedQuery(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null,
                    null, null);

            Log.e("playerBackgroud", "in doInBackground get sd card videos");

            // Row count kept in the shared field; an empty query skips the loop.
            count = videocursor.getCount();
            if (videocursor.getCount() > 0) {
                while (videocursor.moveToNext()) {

                    // One MediaFile per row, holding its ID, display name, file path and formatted
                    // duration.
                    MediaFile mediaFile = new MediaFile();
                    mediaFile.setId(videocursor.getLong(videocursor

                            .getColumnIndex(MediaStore.Video.Media._ID)));

                    mediaFile.setName(videocursor.getString(videocursor

                            .getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME)));
                    mediaFile.setPath(videocursor.getString(videocursor

                            .getColumnIndex(MediaStore.Video.Media.DATA)));

                    String duration = videocursor.getString(videocursor
                            .getColumnIndex(MediaStore.Video.Media.DURATION));

                    // Duration is read in milliseconds and formatted as hours, minutes and
                    // seconds. A null or non-numeric value leaves the row without a time, and the
                    // scan goes on.
                    try {
                        duration=StorageDirectories.MillisecondsToHoursMinutesSeconds(Long.valueOf(duration));
                    } catch (NumberFormatException e) {
                        duration = null;
                    }

                    mediaFile.setTime(duration);
                    // Appends to the shared list, which is why the task clears it first.
                    mediaFiles.add(mediaFile);
                }
            }
            Log.e("playerBackgroud", "in doInBackground get sd card videos"+mediaFiles.size());
            // Returns the shared list on success and null on failure; the task ignores both and
            // reads the static list.
            return mediaFiles;
        } catch (Exception ex) {
            Log.e("playerBackgroud", "in doInBackground get sd card videos catch"+mediaFiles.size());
            ex.printStackTrace();

        }

        return null;
    }


    /**
     * Confirmation dialog for the file saved by the last long press; OK deletes it and Cancel only
     * closes the dialog.
     */
    void showVideoDeleteDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setTitle("Delete");
        alertBuilder.setMessage("Are you sure you want to delete?");
        alertBuilder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dlg, int whichButton) {
                        File file = new File(selectedFilePath);
                        // delete() reports whether the file was removed, and that result picks the
                        // branch below.
                        boolean deleted = file.delete();
                        // let the media scanner pick up the removed file
                        context.sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(
                                selectedFilePath))));
                        if (deleted) {
                            // Deleting from the full list also drops the path from the favourites
                            // store, so the favourites screen's next load does not list the
                            // removed file.
                            MainActivity.datasource.removeFavourite(selectedFilePath);

                            // The row is removed by the index saved at long-press time, from the
                            // list and from the filter's snapshot. A reload of the list in between
                            // would make this remove a different entry.
                            videoAdapter.remove(positionOfDeletingFile);
                            videoAdapter.notifyDataSetChanged();
                            Toast.makeText(context, "File deleted successfully!", Toast.LENGTH_LONG).show();

                        } else {

                            // A failed delete changes neither the store nor the adapter's rows.
                            Toast.makeText(context, "Unfortunately file not deleted successfully!", Toast.LENGTH_LONG).show();


                        }
                    }
                });
        alertBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    // Cancel does nothing; the dialog closes on its own.
                    public void onClick(DialogInterface dlg, int whichButton) {
                    }
                });
        alertBuilder.show();
    }
}
