/*
 * Shows the about screen: it locks the host activity to portrait, then inflates the fragment_about
 * layout; if either step throws, the trace is printed and null is returned as the view.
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

public class FragmentAbout extends Fragment
{
	Activity context;
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = null;
		try {
			context = getActivity();
			context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			rootView = inflater.inflate(R.layout.fragment_about, container, false);
		}

		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return rootView;

	}


}
