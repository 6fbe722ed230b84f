/*
 * Shows File entries as folder_item rows with a name, a second line and an icon picked from the
 * path's extension. Without a title, row 0 is labelled as the link to the parent folder and the
 * others show their paths. When built with sdCardTitle, every row shows that title as its name and
 * its path as the second line. A snapshot copied at construction backs getFilter, which rewrites
 * the passed list in place by name prefix and notifies the view.
 */
package com.player.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import output1.mv.player.video.audio.R;

public class DirectoryAdapter extends BaseAdapter {

    Context context;
    String[] result;
    List<String> myList;
    private LayoutInflater inflater = null;
    int countSdCardVideos;
    /**
     * When not null, this title replaces every row's file name and turns off the parent-folder
     * label on row 0.
     */
    String sdCard = null;

    private ArrayList<File> fileList = new ArrayList<>();

    private ArrayList<File> sortedMediaFiles = new ArrayList<>();

    public DirectoryAdapter(Context ctx, ArrayList<File> myFileList) {

        context = ctx;
        this.fileList = myFileList;
        sortedMediaFiles.addAll(fileList);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public DirectoryAdapter(Context ctx, ArrayList<File> sdcardData ,String sdCardTitle) {

        context = ctx;
        this.sdCard = sdCardTitle;
        this.fileList = sdcardData;
        sortedMediaFiles.addAll(fileList);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {

        return fileList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the File.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class Holder {
        TextView txtViewName;
        TextView txtViewCount;
        ImageView img;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            final Holder holder = new Holder();

            View rowView;
            // Each call inflates a new row with no parent and ignores convertView, and the holder
            // is never stored as a tag.
            rowView = inflater.inflate(R.layout.folder_item, null);

            holder.txtViewName = (TextView) rowView.findViewById(R.id.txtTitle);
            holder.txtViewCount = (TextView) rowView.findViewById(R.id.txtSize);
            holder.img = (ImageView) rowView.findViewById(R.id.imgIcon);

            String path = fileList.get(position).getAbsolutePath();

            if(sdCard!=null){
                holder.txtViewName.setText(sdCard);
            }else {
                holder.txtViewName.setText(fileList.get(position).getName());
            }


            // The label goes by position in the current list, so after getFilter it lands on
            // whichever file is first.
            if (position == 0 && sdCard==null) {
                holder.txtViewCount.setText("Up to parent folder");
            } else {
                holder.txtViewCount.setText(path);
            }

            // This is a substring test on the lowercased full path, so "/s/Clip.MKV" gets the
            // video icon, and so does any path containing ".mp4". Everything else, folders
            // included, gets ic_directories.
            if (path.toLowerCase().contains(".mp4")
                    || path.toLowerCase().contains(".mkv")) {
                holder.img.setImageResource(R.drawable.ic_video);

            } else if (path.toLowerCase().contains(".mp3")) {
                // The audio icon is set as the view's background, while the other two branches set
                // its image.
                holder.img.setBackgroundResource(R.drawable.ic_audio);

            } else {
                holder.img.setImageResource(R.drawable.ic_directories);

            }

            return rowView;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception while building the row is printed and null is returned as the row.
        return null;
    }

    public void getFilter(String charText) {
        try {

            charText = charText.toLowerCase(Locale.getDefault());
            fileList.clear();
            if (charText.length() == 0) {
                fileList.addAll(sortedMediaFiles);
            } else {
                for (File file : sortedMediaFiles) {
                    String name = file.getName();
                    if (name.toLowerCase(Locale.getDefault()).startsWith(charText)) {
                        fileList.add(file);
                    }
                }
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
