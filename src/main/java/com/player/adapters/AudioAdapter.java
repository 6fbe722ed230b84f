/*
 * Binds a list of Item objects to list_item rows showing each title, its time text and a thumbnail
 * loaded through ImageLoader, with the favourite and options icons hidden. A copy of the list
 * taken at construction is the source that getFilter searches. getFilter clears and refills the
 * shown list in place, then notifies the view, so getCount and getView follow the filter result.
 */
package com.player.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.player.model.Item;
import com.player.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import output1.mv.player.video.audio.R;

public class AudioAdapter extends BaseAdapter {
    private Context vContext;
    /**
     * Once the constructor runs, this is the caller's own list object, so getFilter's clear and
     * refill also change the list the caller holds.
     */
    private List<Item> mediaFiles = new ArrayList<>();
    public ImageLoader imageLoader;
    private List<Item> sortedMediaFiles = new ArrayList<>();
    Item mediaFile;

    public AudioAdapter(Context c, List<Item> list) {
        vContext = c;
        mediaFiles = list;
        // Snapshot taken once; items added to the caller's list later are not searched by
        // getFilter.
        sortedMediaFiles.addAll(mediaFiles);
        imageLoader = new ImageLoader(vContext);
    }

    @Override
    public int getCount() {
        return mediaFiles.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the Item, so callers must index the list
        // themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;

        try {
            // A fresh row stores its holder as the view's tag and a recycled row reads it back, so
            // findViewById runs only once per row view.
            if (view == null) {
                view = LayoutInflater.from(vContext).
                        inflate(R.layout.list_item, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.txtTitle = (TextView) view.findViewById(R.id.txtTitle);
                viewHolder.txtSize = (TextView) view.findViewById(R.id.txtSize);
                viewHolder.thumbImage = (ImageView) view.findViewById(R.id.imgIcon);
                view.setTag(viewHolder);
                viewHolder.ivFileFavourite = (ImageView) view.findViewById(R.id.ivFileFavourite);
                viewHolder.ivFileOptions = (ImageView) view.findViewById(R.id.ivFileOptions);


            } else {
                viewHolder = (ViewHolder) view.getTag();

            }
            mediaFile = mediaFiles.get(i);
            // Both icons are hidden on every bind, so this list never shows them, even on a
            // recycled row.
            viewHolder.ivFileFavourite.setVisibility(View.INVISIBLE);
            viewHolder.ivFileOptions.setVisibility(View.INVISIBLE);
            viewHolder.txtTitle.setText(mediaFile.getTitle());

            viewHolder.txtSize.setText(mediaFile.getTime());

            if (viewHolder.thumbImage != null) {


                imageLoader.DisplayImage(mediaFile.getPath(), viewHolder.thumbImage, mediaFile);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }


    static class ViewHolder {
        TextView txtTitle;
        ImageView thumbImage;
        TextView txtSize;
        ImageView ivFileOptions;
        ImageView ivFileFavourite;
    }

    /**
     * Case-insensitive prefix match on getTitle: "ro" keeps "Rock Song" but not "Hard Rock", and
     * empty text restores the whole snapshot.
     */
    public void getFilter(String charText) {
        try {
            charText = charText.toLowerCase(Locale.getDefault());
            mediaFiles.clear();
            if (charText.length() == 0) {
                mediaFiles.addAll(sortedMediaFiles);
            } else {
                for (Item item : sortedMediaFiles) {
                    String name = item.getTitle();
                    if (name.toLowerCase(Locale.getDefault()).startsWith(charText)) {
                        mediaFiles.add(item);
                    }
                }
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
