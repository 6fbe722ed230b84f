/*
 * Runs the launcher screen. It opens the shared database, wires the six screen buttons and the
 * search box, then shows the Videos screen first. Each screen change records a number in the
 * static fragment field, and the search box uses that number to pick which list adapter gets the
 * typed text. Other classes reach the database and the flags through static fields.
 */
package com.player.activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.player.database.DataSource;
import com.player.fragments.FragmentAbout;
import com.player.fragments.FragmentAudios;
import com.player.fragments.FragmentDirectory;
import com.player.fragments.FragmentFavouritesVideos;
import com.player.fragments.FragmentHelp;
import com.player.fragments.FragmentVideos;

import output1.mv.player.video.audio.R;

/**
 * The launcher: a search box over the shown list, a button for each screen and the container the
 * screens replace each other in. It opens on the Videos screen.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    public static boolean isVideoFromVideosList, isFromDirectory;
    /**
     * The shown list: 1 Videos, 2 Audio, 3 Folders, 4 Favourites, 0 a screen without a list.
     */
    public static int fragment;
    /**
     * Static, so classes without a reference to this activity can reach the database; each
     * onCreate replaces it with a newly opened DataSource.
     */
    public static DataSource datasource;
    public static int Screenwidth;
    public static int fabPlayPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        datasource = new DataSource(this);
        // Display width in pixels, read once when the activity is created.
        Screenwidth = getWindowManager().getDefaultDisplay().getWidth();

        int[] buttons = {R.id.btnVideos, R.id.btnFavourites, R.id.btnAudios, R.id.btnFolders,
                R.id.btnHelp, R.id.btnAbout};
        for (int button : buttons) {
            findViewById(button).setOnClickListener(this);
        }
        ((EditText) findViewById(R.id.etSearch)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke with the whole current text, not just the changed part.
                filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The number 1 must match the Videos branch in filter, or the search box would do nothing
        // on the first screen.
        showFragment(new FragmentVideos(), 1);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnVideos) {
            showFragment(new FragmentVideos(), 1);
        } else if (id == R.id.btnFavourites) {
            showFragment(new FragmentFavouritesVideos(), 4);
        } else if (id == R.id.btnAudios) {
            showFragment(new FragmentAudios(), 2);
        } else if (id == R.id.btnFolders) {
            showFragment(new FragmentDirectory(), 3);
        } else if (id == R.id.btnHelp) {
            showFragment(new FragmentHelp(), 0);
        } else if (id == R.id.btnAbout) {
            showFragment(new FragmentAbout(), 0);
        }
    }

    /**
     * The number is stored before the transaction, so the search box starts targeting the new
     * screen's adapter at once. Screens with number 0 have no list, and filter ignores text while
     * they show.
     */
    private void showFragment(Fragment screen, int number) {
        fragment = number;
        // replace removes the screen shown in the container. commit only schedules the change on
        // the main thread, so the new screen is not attached when this returns.
        getFragmentManager().beginTransaction().replace(R.id.container, screen).commit();
    }

    /**
     * Filters the shown list by name prefix; nothing happens while its adapter is not loaded.
     */
    private void filter(String text) {
        // Switching screens does not call this method again, so the new list is filtered only at
        // the next text change. Help and About set the number to 0, which matches no branch.
        if (fragment == 1 && FragmentVideos.videoAdapter != null) {
            FragmentVideos.videoAdapter.getFilter(text);
        } else if (fragment == 2 && FragmentAudios.audioAdapter != null) {
            FragmentAudios.audioAdapter.getFilter(text);
        } else if (fragment == 3 && FragmentDirectory.directoryAdapter != null) {
            FragmentDirectory.directoryAdapter.getFilter(text);
        } else if (fragment == 4 && FragmentFavouritesVideos.videoAdapterFavourite != null) {
            FragmentFavouritesVideos.videoAdapterFavourite.getFilter(text);
        }
    }
}
