/*
 * Lists the audio rows of the external MediaStore and opens the player on a tap. onCreateView sets
 * shared flags on MainActivity, inflates the layout and starts Task, whose background step fills
 * the static mediaFiles list through getSdCardAudios. onPostExecute builds the adapter on that
 * same list, toggles the no-files label and only then attaches audioListListener, so taps before
 * loading ends do nothing. A tap passes the chosen index through the static MusicService.position
 * rather than intent extras.
 */
package com.player.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.player.activity.MainActivity;
import com.player.adapters.AudioAdapter;
import com.player.audiaPlayer.AudioPlayer;
import com.player.audiaPlayer.MusicRetriever;
import com.player.audiaPlayer.MusicService;
import com.player.model.Item;
import com.player.utils.StorageDirectories;

import java.util.ArrayList;
import java.util.List;

import output1.mv.player.video.audio.R;

public class FragmentAudios extends Fragment
{
    public static AudioAdapter audioAdapter;
    /**
     * Shared static list of the loaded tracks; the adapter shows this same list, so a row's
     * position is also its index here, which the click handler relies on.
     */
    public static List<Item> mediaFiles = new ArrayList<Item>();
    public ListView audiolist;
    /**
     * Cursor and row count of the last query, kept statically; count is taken before any row is
     * read, so it holds the full total even if a later read fails.
     */
    public static Cursor audioCursor;
    public static int count;
    Activity context;
    TextView tvAudioFileNotFound;
    AudioPlayer audioPlayer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        context = getActivity();
        // Unspecified hands orientation back to the system, undoing the portrait lock that the
        // about screen sets.
        context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        MainActivity.isVideoFromVideosList = false;
        MainActivity.isFromDirectory = false;
        audioPlayer = new AudioPlayer();

        // Records the current screen in shared state; this screen writes 2, the directory screen
        // 3.
        MainActivity.fragment = 2;

        View root = inflater.inflate(R.layout.activity_fragment_audios, container, false);
        tvAudioFileNotFound = (TextView) root.findViewById(R.id.tvAudioNoFileFound);
        audiolist = (ListView) root.findViewById(R.id.audioList);
        // The query runs off the main thread, so the list stays empty until onPostExecute shows
        // it.
        new Task().execute();
        MusicRetriever.prepare();
        return root;
    }

    private List<Item> getSdCardAudios()
    {
        System.gc();
        final String[] projects =
                {
                        MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.DISPLAY_NAME,
                        MediaStore.Audio.Media.DURATION,
                };

        try {
            // managedQuery leaves the cursor's lifecycle to the activity; null selection and sort
            // order ask for all external audio rows in the provider's default order.
            audioCursor = context.managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projects, null, null, null);
            count = audioCursor.getCount();
            if (audioCursor.getCount() > 0)
            {
            Item mediaFile = null;


                while (audioCursor.moveToNext() )
                {
                    mediaFile = new Item();
                    mediaFile.setId(audioCursor.getInt(audioCursor.getColumnIndex(MediaStore.Audio.Media._ID)));
                    mediaFile.setTitle(audioCursor.getString(audioCursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
                    mediaFile.setArtist(audioCursor.getString(audioCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
                    mediaFile.setAlbum(audioCursor.getString(audioCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
                    mediaFile.setPath(audioCursor.getString(audioCursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
                    mediaFile.setDuration(audioCursor.getLong(audioCursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
                    // The duration is read again as a string so a null column can be detected
                    // before parsing, e.g. "215000" becomes 215000L for the formatter; tracks with
                    // no duration get no time text.
                    String time=audioCursor.getString(audioCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                    if (time != null)
                    {
                        time=StorageDirectories.MillisecondsToHoursMinutesSeconds(Long.valueOf(time) );
                        mediaFile.setTime(time);
                    }


                    // Rows go straight into the static field, so the returned list is that same
                    // object.
                    mediaFiles.add(mediaFile);
                }
            }
            return mediaFiles;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    class Task extends AsyncTask<String,Integer,List<Item>>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected List<Item> doInBackground(String... params)
        {

            try
            {
                // Clearing first keeps a repeated load from doubling entries; the query fills the
                // field in place, and the rows read before a failure stay.
                mediaFiles.clear();
                // The result is taken from the static field this call fills rather than from its
                // return value.
                getSdCardAudios();
                return mediaFiles;
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<Item> mediaFiles)
        {
            try
            {
                audioAdapter = new AudioAdapter(context, mediaFiles);
                audiolist.setAdapter(audioAdapter);
                if (mediaFiles.size()>0)
                {
                    tvAudioFileNotFound.setVisibility(View.INVISIBLE);
                }
                else
                {
                    tvAudioFileNotFound.setVisibility(View.VISIBLE);
                }

            audiolist.setOnItemClickListener(audioListListener);

            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            super.onPostExecute(mediaFiles);
        }
    }
    private AdapterView.OnItemClickListener audioListListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id)
        {
            try
            {
                System.gc();
                MusicRetriever.prepare();
                // The list view's position indexes the static list directly, as the adapter was
                // built on it.
                Item mediaFile = mediaFiles.get(position);
                mediaFile.getTitle();
                // The intent carries no extras; the chosen index is left in the static
                // MusicService.position set next.
                Intent audioPlayerIntent= new Intent(context, AudioPlayer.class);
                MusicService.position=position;

                Log.e("CUSTOM_VIDEO","play  song position: "+position);
                AudioPlayer.isBackPressed = true;
                audiolist.smoothScrollToPositionFromTop(position, 0, 500);
                audiolist.setSelection(position);
                startActivity(audioPlayerIntent);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
                }
    };
}
