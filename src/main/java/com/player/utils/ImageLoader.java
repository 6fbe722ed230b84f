package com.player.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.player.model.Item;
import com.player.model.MediaFile;

import output1.mv.player.video.audio.R;

/**
 * Puts a file's thumbnail (a video's frame, an mp3's embedded art) in a list row. Thumbnails are
 * loaded off the UI thread and kept in a memory cache by path; a row keeps its placeholder where
 * the file has none.
 */
public class ImageLoader {

    private static final LruCache<String, Bitmap> memoryCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount() / 1024;
                }
            };

    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
    }

    public void DisplayImage(String path, ImageView imageView, MediaFile mediaFile) {
        display(path, imageView, mediaFile, R.drawable.ic_video);
    }

    public void DisplayImage(String path, ImageView imageView, Item item) {
        display(path, imageView, null, R.drawable.ic_audio);
    }

    /**
     * The view's tag holds the path it was last bound to, so a recycled row ignores the thumbnail
     * of the file it showed before.
     */
    private void display(final String path, final ImageView imageView, final MediaFile mediaFile,
                         int placeholder) {
        imageView.setTag(path);
        Bitmap cached = memoryCache.get(path);
        if (cached != null) {
            show(cached, imageView, mediaFile);
            return;
        }
        imageView.setImageResource(placeholder);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadThumbnail(path);
                if (bitmap == null) {
                    return;
                }
                memoryCache.put(path, bitmap);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (path.equals(imageView.getTag())) {
                            show(bitmap, imageView, mediaFile);
                        }
                    }
                });
            }
        });
    }

    private static void show(Bitmap bitmap, ImageView imageView, MediaFile mediaFile) {
        imageView.setImageBitmap(bitmap);
        if (mediaFile != null) {
            mediaFile.setThumbnail(bitmap);
        }
    }

    private static Bitmap loadThumbnail(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            byte[] art = retriever.getEmbeddedPicture();
            if (art != null) {
                return BitmapFactory.decodeByteArray(art, 0, art.length);
            }
            return retriever.getFrameAtTime();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
