/*
 * Shows the static help layout and locks the screen to portrait while it is open.
 */
package com.player.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import output1.mv.player.video.audio.R;

public class FragmentHelp extends Fragment{

    Activity context;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context=getActivity();
        // Portrait is requested here; the video lists reset the orientation to unspecified.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        View rootView= inflater.inflate(R.layout.fragment_help,container,false);

        return rootView;


    }
}
