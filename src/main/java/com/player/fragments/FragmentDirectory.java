/*
 * Browses folders from the parent of the external storage directory and opens tapped media. The
 * int direction counts depth and searchFolder holds the folder shown at each depth, so its size
 * stays direction + 1; row 0 is either the single storage entry or the "......" back row. A tapped
 * path containing .mp3 starts AudioPlayer, one with a video extension starts VideoPlayer, and any
 * other opens as a folder; the chosen file is left in static fields. The helpers read content rows
 * and decode bitmaps.
 */
package com.player.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.player.activity.MainActivity;
import com.player.adapters.DirectoryAdapter;
import com.player.audiaPlayer.AudioPlayer;
import com.player.audiaPlayer.MusicRetriever;
import com.player.audiaPlayer.MusicService;
import com.player.mediaplayer.VideoPlayer;
import com.player.model.Item;
import com.player.model.MediaFile;
import com.player.utils.StorageDirectories;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import output1.mv.player.video.audio.R;

public class FragmentDirectory extends Fragment
{
	public static ListView directoryList;
	public static DirectoryAdapter directoryAdapter;
	Activity context;
	public static File root;
	/**
	 * Label the adapter gets only when the list holds just the storage entry; folder listings use
	 * the two-argument constructor.
	 */
	public static String sdCardName = "Storage";
	public static ArrayList<File> fileList = new ArrayList<File>();
	public List<String> searchFolder = new ArrayList<String>();
	public static MediaFile mediaFile;
	public static Item item;
	int direction = 0;

	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		context = getActivity();
		context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		View rootView = inflater.inflate(R.layout.activity_fragment_directory, container, false);
				MainActivity.isFromDirectory = true;
		MainActivity.fragment = 3;
		mediaFile = new MediaFile();
		item = new Item();
		boolean sdcard = Environment.isExternalStorageRemovable();
		Log.e("sdcard", "is : " + sdcard);
		// The parent is the starting point, e.g. a storage directory of /storage/emulated/0 gives
		// /storage/emulated.
		root = new File(Environment.getExternalStorageDirectory().getParent());
		
		
		directoryList = (ListView)rootView.findViewById(R.id.directoryList);
		searchFolder.add(direction, root.toString());
		fileList.clear();
		fileList.add(root);
		 
		directoryAdapter = new DirectoryAdapter(context, fileList, sdCardName);
		 directoryList.setAdapter(directoryAdapter);
		
		 directoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		 {
		 
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Depth 0: row 0 is the storage entry, so its contents are listed and root is
				// stored as depth 1.
				if (position == 0 && direction == 0)
				{
					direction++;
					searchFolder.add(direction, fileList.get(position).getPath());
					File directory = new File(fileList.get(position).getPath());
					fileList.clear();
					// A placeholder File named with dots becomes row 0 of every folder listing,
					// which is why row 0 means back there.
					File row = new File("......");
					// Clearing first empties what the previous adapter held; the field then points
					// at the listing from getfile, with the back row put in front.
					fileList = StorageDirectories.getfile(directory);
					fileList.add(0, row);
				      directoryAdapter = new DirectoryAdapter(context, fileList);
				      directoryList.setAdapter(directoryAdapter);
				}
				else if (position == 0 && direction == 1)
				{
					// From depth 1 the back row returns to the single storage entry, yet depth
					// rises to 2 with root stored again; row 0 there lists root's contents through
					// searchFolder.get(1) and drops back to 1.
					direction++;
					searchFolder.add(direction, root.toString());
					fileList.clear();
					fileList.add(root);
					directoryAdapter = new DirectoryAdapter(context, fileList, sdCardName);
					directoryList.setAdapter(directoryAdapter);
				}
				else if (position == 0 && direction > 1)
				{
					// The folder one level up is read at direction - 1, shown, and the top entry
					// popped, e.g. at depth 3 it lists searchFolder[2] and ends at depth 2.
					File directory = new File(searchFolder.get(direction - 1));
					fileList.clear();
					File row = new File("......");
					fileList = StorageDirectories.getfile(directory);
					fileList.add(0, row);
					directoryAdapter = new DirectoryAdapter(context, fileList);
					directoryList.setAdapter(directoryAdapter);
					searchFolder.remove(direction);
					direction--;
				}
				else
				{
					String path = fileList.get(position).getPath();
					String name = fileList.get(position).getName();

					// A substring test on the lowercased path, so /music/Song.MP3 matches, as does
					// any path with .mp3 inside it.
					if (path.toLowerCase().contains(".mp3"))//Music Files
					{

						Intent audioPlayerIntent= new Intent(context, AudioPlayer.class);
						item.setPath(path);
						item.setTitle(name);
						// The intent carries no extras: the tapped file sits in the static item,
						// and the shared queue is emptied and reset to position 0 before
						// MusicRetriever.prepareDirectory runs.
						MusicRetriever.mItems.clear();
						MusicService.position=0;
						Log.e("CUSTOM_VIDEO", "SIZE IN DIRECTORY"+MusicRetriever.mItems.size());
						Log.e("CUSTOM_VIDEO", "path IN DIRECTORY: "+item.getPath());

					AudioPlayer.isBackPressed=true;
						AudioPlayer.isPlaying=true;
						MusicRetriever.prepareDirectory();
						startActivity(audioPlayerIntent);


					}

					// Anything else that is not a video is opened as a folder.
					else if(!(path.toLowerCase().contains(".mp4") || path.toLowerCase().contains(".mkv") || path.toLowerCase()
							.contains(".flv")))
					{
						direction++;
						searchFolder.add(direction, path);
						File directory = new File(path);
						fileList.clear();
						File rows = new File("......");
						fileList = StorageDirectories.getfile(directory);
						fileList.add(0, rows);
						directoryAdapter = new DirectoryAdapter(context, fileList);
						directoryList.setAdapter(directoryAdapter);
					}

					else
					{
						// The static mediaFile names the tapped video; the player is started at
						// position 0 with the directory marker.
						mediaFile.setName(name);
						mediaFile.setPath(path);
						if (VideoPlayer.mediaFiles.size() > 0)
						{
							// A new list for the player, so it relies on the static mediaFile set
							// above with position 0, and the list of the screen it last played from
							// stays as it is.
							VideoPlayer.mediaFiles = new ArrayList<MediaFile>();
						}
						Intent videoPlayerIntent = new Intent(context, VideoPlayer.class);
						videoPlayerIntent.putExtra("isVideoList", "directory");
						videoPlayerIntent.putExtra("position", 0);
						
						startActivity(videoPlayerIntent);
					}

				}
				
			}
		});
		return rootView;
	}

	/**
	 * Returns nothing; it fills the static item with the id and title of the first row at
	 * contentUri, printing errors and closing the cursor whenever one was opened.
	 */
	public void getRealPathFromURI(Context context, Uri contentUri)
	{
		Log.e("CUSTOM_VIDEO", "getRealPathFromURI uri:"+contentUri);

		Cursor cursor=null;
		try
		{
			String[] proj = {MediaStore.Video.Media.TITLE, MediaStore.Video.Media._ID};
		CursorLoader loader = new CursorLoader(context, contentUri, proj, null, null, null);
			cursor = loader.loadInBackground();
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE);
		cursor.moveToFirst();
			// With no rows this read throws and is caught, so item keeps its earlier id and title.
			cursor.getString(column_index);

			if (cursor.getCount()>0)
			{
				if (cursor.moveToFirst())
				{
					item.setId(cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID)));
					item.setTitle(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE)));
				}
			}

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		 finally
		{
		if (cursor != null)
		{
			cursor.close();
		}
	}
	}
	/**
	 * Finds the image row whose DATA equals path and returns its micro thumbnail; null when no row
	 * matches or a step throws.
	 */
	public static Bitmap getThumbnail(ContentResolver cr, String path) throws Exception
	{
		Cursor ca = null;
		try
		{
			ca = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Images.Media._ID }, MediaStore.Images.ImageColumns.DATA + "=?",
					new String[] {path }, null);
			if (ca != null && ca.moveToFirst())
			{
				int id = ca.getInt(ca.getColumnIndex(MediaStore.Images.Media._ID));
				ca.close();
				return MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (ca != null)
			{
				ca.close();
			}
		}
		return null;
	}
	/**
	 * Decodes the file at uri.getPath() scaled toward 512 px on its longer side, reading only the
	 * bounds first so no pixels are allocated.
	 */
	Bitmap getPreview(Uri uri)
	{
		File image = new File(uri.getPath());
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(image.getPath(), bounds);
		if ((bounds.outWidth == -1) || (bounds.outHeight == -1))
		return null;
		int originalSize = (bounds.outHeight > bounds.outWidth) ? bounds.outHeight
				: bounds.outWidth;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// E.g. 2048×1536 gives 4 and decodes at 512×384; sides under 512 give 0, which the decoder
		// treats as 1, full size.
		opts.inSampleSize = originalSize / 512;
		return BitmapFactory.decodeFile(image.getPath(), opts);
	}

}
