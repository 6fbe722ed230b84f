/*
 * Plays video and mp3 files full screen from one list, which is chosen by the launching intent and
 * taken from one of the fragments' shared lists. The item is played through a static MediaPlayer
 * drawn on a SurfaceView. Task prepares the item off the UI thread, and onPrepared then starts it,
 * either from the beginning or from a position stored by path in MainActivity.datasource,
 * depending on a dialog or a stored "restore" choice. Touch drags change system brightness on the
 * left half, music volume on the right half and the playback position when horizontal, and a
 * double tap toggles play. Handler runnables hide the controls and refresh the seek bar and time
 * labels, and stopRepeatingTask cancels them. Leaving the screen restores brightness, saves the
 * position through ResumeTask and finishes the activity.
 */
package com.player.mediaplayer;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.MotionEventCompat;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.player.activity.MainActivity;
import com.player.audiaPlayer.AudioPlayer;
import com.player.audiaPlayer.MusicService;
import com.player.fragments.FragmentDirectory;
import com.player.fragments.FragmentFavouritesVideos;
import com.player.fragments.FragmentVideos;
import com.player.model.MediaFile;
import com.player.utils.StorageDirectories;
import com.player.verticalseekbar.VerticalSeekBar;

import java.util.ArrayList;
import java.util.List;

import output1.mv.player.video.audio.R;

/**
 * The activity is its own listener for gestures, player callbacks, button clicks and surface
 * callbacks, so every callback reads and writes the same fields below.
 */
public class VideoPlayer extends Activity implements
        GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, View.OnClickListener, SurfaceHolder.Callback {
    private SurfaceHolder holder;

    /**
     * Static, so it outlives this instance; init takes its holder, which works only after
     * initialized has found the view.
     */
    public static SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;
    /**
     * Created in init and released in onDestroy; Task, ResumeTask, the runnables and all controls
     * reach the player through this one static field.
     */
    public static MediaPlayer mediaPlayer;
    Context context;

    public static final String LOGTAG = "CUSTOM_VIDEO_PLAYER";

    private GestureDetectorCompat mDetector;
    private static final String DEBUG_TAG = "Gestures";

    /**
     * Carries only mUpdateTimeTask; every other runnable is posted on handler, which initialized
     * creates.
     */
    private Handler mHandler = new Handler();
    private AudioManager audioManager = null;

    /**
     * Set by a brightness or volume drag so that ACTION_UP does not treat the touch as a tap and
     * show the controls.
     */
    boolean isAfterMoving;
    /**
     * Gesture lock: on each ACTION_DOWN isMoving and the three mode flags are all false, and a
     * drag branch runs only while isMoving equals its own flag. The first mode to cross the
     * threshold sets both to true, which keeps the other modes out until the next touch.
     */
    boolean isMoving;
    boolean isBrightness = false;

    RelativeLayout relativeLayoutRoot, relativeLayoutBrightness, relativeLayoutVolume,
            relativeLayoutMediaForwardBackward;
    private ImageButton imgButtonPlayPause, imgButtonBackward, imgButtonForward,
            imageButtonResize, imageButtonOrientation, ibLoopOptions;

    RelativeLayout relativeLayout;

    ActionBar actionBar;
    private TextView tvBrightness, tvVolume, tvResize, tvTimeForwardBackward, tvCurrentProgress,
            tvVideoName;
    private ImageView ivBrightness, ivVolume;
    private SeekBar seekBar;
    ProgressBar pbLoadingVideo;
    private TextView tvStartTime, tvEndTime;
    /**
     * Seek bar levels read at ACTION_DOWN; each move computes its new level from these, so a drag
     * never accumulates.
     */
    int progBrightness, progVolume;
    VerticalSeekBar volumeSeekBar, brightnessSeekBar;
    AdView mAdView;

    private Handler myHandler = new Handler();
    /**
     * isVolumeKeyPressed is cleared by onKeyDown and set by showVolumeSeekBar, and it decides when
     * that runnable hides the volume panel.
     */
    private boolean isVolumeKeyPressed = false, isOrientationChanged;
    Handler handler;
    /**
     * Index into mediaFiles of the item being played; -1 until initialized reads the "position"
     * extra.
     */
    public static int videoPositionNo = -1;
    /**
     * Screen-bright lock acquired in onCreate and released in onDestroy, so the screen stays on
     * for the whole session.
     */
    PowerManager.WakeLock mWakeLock;
    public static final String MyPREFERENCES = "MyPrefs";
    SharedPreferences sharedpreferences;
    /**
     * Display size read once in onCreate; only showPopup uses it, while the gesture and resize
     * code use screenWidth and screenHeight below.
     */
    int ScreenHeight, Screenwidth;
    boolean isFavouriteList = false;
    private int duration = 0, current = 0, startTime = 0, keydownCount = 0;
    /**
     * Refreshed by resize; the gesture conversions divide by these, and halfWidth splits the
     * brightness half from the volume half.
     */
    int screenWidth, screenHeight, halfWidth;
    /**
     * Next mode for resize, from 0 to 4; each call applies the current mode and advances it, and
     * mode 4 goes back to 0.
     */
    private int surfaceViewSize=0;
    private float scale = 1f;
    boolean isVolume, isPaused = false, isResumeable = false, isPortrait = false;
    private boolean isVisible;
    /**
     * Raw screen coordinates at ACTION_DOWN, the origin for every move of the same touch.
     */
    public static float downXAxis, downYAxis,xZoom, yZoom;
    /**
     * Distance moved since ACTION_DOWN, truncated to whole pixels; negative means up or left.
     */
    public static float coverXAxisDistance = 0, coverYAxisDistance = 0;
    /**
     * defaultBrightnes is the level onPause gives back to the system; prog is the seek bar
     * progress in milliseconds at ACTION_DOWN.
     */
    int defaultBrightnes, defaultBrightnessMode, prefsBrightnes, prog;
    /**
     * This is shared playlist state. The "video" and "favourite" modes replace it with a
     * fragment's list. The "directory" mode replaces it with a new list of the folder's file.
     */
    public static List<MediaFile> mediaFiles = new ArrayList<MediaFile>();
    boolean isXAxis;
    /**
     * isVideoList holds the list mode from the intent; "video", "directory" and "favourite" each
     * replace mediaFiles, and any other value keeps the list from an earlier session.
     */
    String videoName, filePath, isVideoList=null;
    /**
     * Task fills these from the datasource lookup for the item about to play; resumeTime is a
     * millisecond count kept as a string.
     */
    String resumeFileName = null, resumeTime = null;
    /**
     * A Boolean object that initialized sets to false before any code unboxes it; back key,
     * onPause and the resume dialog set it, and any touch clears it.
     */
    Boolean isBackPressed;
    int videoHeight;
    int videoWidth;

    /**
     * Loop options popup, built anew by every showPopup call and dismissed by hidePopupLoop.
     */
    PopupWindow popup;

    /**
     * Copies the player position into the seek bar every 100 ms. It stops posting itself once the
     * player is not playing, so every start must post it again, as onPrepared, onClick and
     * onDoubleTap do.
     */
    private Runnable UpdateSongTime = new Runnable() {
        @Override
        public void run() {

            if (seekBar != null)
                seekBar.setProgress(mediaPlayer.getCurrentPosition());
            if (mediaPlayer.isPlaying()) {
                handler.postDelayed(this, 100);
            }

        }
    };

    /**
     * Hides the controls after a delay, unless a touch or seek drag has cleared isVisible or the
     * play button has paused the player.
     */
    Runnable showRunnable = new Runnable() {

        @Override
        public void run() {
            if (isVisible==true && isPaused==false) {
                hideData();
            }
        }
    };

    /**
     * Dismisses the loop popup 3 s after a checkbox click; popup is null until showPopup runs, and
     * the catch absorbs that case.
     */
    Runnable hidePopupLoop = new Runnable() {

        @Override
        public void run() {
            try{
                if (popup.isShowing()) {
                    popup.dismiss();
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    };

    /**
     * Hides the resize label that resize shows for 2 s.
     */
    Runnable showResize = new Runnable() {

        @Override
        public void run() {
            tvResize.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Reposts itself every 3 s until stopRepeatingTask removes it. onKeyDown clears
     * isVolumeKeyPressed, so the first run after a key press hides the panel only when
     * keydownCount is 1; it then sets the flag, and the following run hides it. Each key press
     * posts another copy, so several chains can run at once.
     */
    Runnable showVolumeSeekBar = new Runnable() {

        @Override
        public void run() {
            if (isVolumeKeyPressed || keydownCount == 1) {
                relativeLayoutVolume.setVisibility(View.INVISIBLE);
            }
            isVolumeKeyPressed = true;
            handler.postDelayed(VideoPlayer.this.showVolumeSeekBar, 3000);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this precedes
        // setContentView.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mediaplayer);
        // The session starts in landscape; ibScreenOrientation later switches between sensor
        // portrait and sensor landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        Display display = getWindowManager().getDefaultDisplay();
        Screenwidth = display.getWidth();
        ScreenHeight = display.getHeight();

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        //noinspection deprecation
        mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                "My Tag");
        mWakeLock.acquire();
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // When the music service's player is playing, the service is stopped and its player torn
        // down so the two sources don't play at once; exceptions, such as a null player when no
        // music ran, are printed and ignored.
        try {
            if (MusicService.mPlayer.isPlaying()) {
                AudioPlayer.getInstance()
                        .startService(
                                AudioPlayer.createExplicitFromImplicitIntent(
                                        this,
                                        new Intent(MusicService.ACTION_STOP)));
                MusicService.mState = MusicService.State.Stopped;
                MusicService.mPlayer.reset();
                MusicService.mPlayer.release();
                MusicService.mPlayer = null;
                MusicService.getInstance().onDestroy();
                AudioPlayer.getInstance().finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must run before everything below: it finds seekBar and surfaceView, creates handler and
        // reads the intent extras that init and setMediaPlayerPath rely on.
        initialized();

        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Reaching the end of the seek bar pauses the player; it stays prepared, so play
                // starts it again.
                if (seekBar.getProgress() == seekBar.getMax()) {
                    stopRepeatingTask();
                    mediaPlayer.pause();
                }
                // fromUser keeps the setProgress calls from UpdateSongTime and the drag code from
                // issuing a second seek.
                if (mediaPlayer != null && fromUser) {
                    mediaPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Clearing isVisible makes a pending showRunnable leave the controls up while the
                // thumb is held.
                isVisible = false;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isVisible = true;
                // Controls hide 4 s after the thumb is released.
                handler.postDelayed(showRunnable, 4000);
            }
        });

        // Runs after the listener is set, since init starts preparing at once and onPrepared sets
        // the seek bar maximum.
        init();

    }

    /**
     * Binds the surface callbacks to this activity, creates a new player and starts loading; the
     * surface may not exist yet, so surfaceCreated attaches the display when it appears.
     */
    public void init() {

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // Deprecated on newer platforms, which pick the buffer type themselves; older ones need it
        // for video output.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        mediaPlayer = new MediaPlayer();
        // Holds a partial wake lock while playing, which needs the WAKE_LOCK permission.
        mediaPlayer.setWakeMode(getApplicationContext(),
                PowerManager.PARTIAL_WAKE_LOCK);

        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        setMediaPlayerPath();

    }

    /**
     * A path containing ".mp3" anywhere, in any case, has no video frames, so the current item's
     * thumbnail becomes the root background; playVideo then starts loading, and any exception from
     * it is ignored.
     */
    public void setMediaPlayerPath() {
        if (filePath != null) {
            if (filePath.toLowerCase().contains(".mp3")) {
                MediaFile mediaFile = mediaFiles.get(videoPositionNo);
                BitmapDrawable drawable = new BitmapDrawable(mediaFile.getThumbnail());
                // setBackground exists from Jelly Bean on; older platforms only have the
                // deprecated setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    relativeLayoutRoot.setBackground(drawable);
                } else {
                    relativeLayoutRoot.setBackgroundDrawable(drawable);
                }
            }
        }
        try {

            playVideo();
            isVisible = true;
            handler.postDelayed(showRunnable, 4000);

        } catch (Exception e) {
        }

    }

    public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // The player renders nowhere until this attaches the new surface.
        mediaPlayer.setDisplay(holder);
    }

    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
    }

    /**
     * Starts the prepared item. With "restore" off, a resumable item shows the dialog unless back
     * was pressed, and any other item starts at 0. With "restore" on, the stored "resume" choice
     * and the presence of a stored time decide between starting at 0 and resuming, with no dialog.
     */
    @Override
    public void onPrepared(final MediaPlayer mp) {
        pbLoadingVideo.setVisibility(ProgressBar.INVISIBLE);

        videoHeight = mp.getVideoHeight();
        videoWidth = mp.getVideoWidth();
        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        // Setting the same params asks the view for a new layout pass.
        surfaceView.setLayoutParams(lp);

        duration = mediaPlayer.getDuration();
        // Seek bar units are milliseconds, so its progress maps straight to player positions.
        seekBar.setMax(duration);
        tvVideoName.setText(videoName);
        SharedPreferences prefs = getSharedPreferences(MyPREFERENCES,
                Context.MODE_PRIVATE);
        // The editor is shared by the checkbox and both buttons; checkbox changes reach storage
        // only when a button commits, so back on the dialog discards them.
        final SharedPreferences.Editor editor = getSharedPreferences(
                MyPREFERENCES, Context.MODE_PRIVATE).edit();

        boolean restoreIt = prefs.getBoolean("restore", false);
        boolean resumeIt = prefs.getBoolean("resume", false);
        if (!restoreIt) {
            // Unboxes isBackPressed, which initialized has set, so it is never null here.
            if (isResumeable == true && isBackPressed == false) { // ask whether to resume
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.resume_dialoge);
                dialog.setCancelable(false);
                // The dialog can't be cancelled; back resets the player and closes the activity,
                // and returning true swallows every other key.
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            mp.reset();
                            isBackPressed = true;
                            dialog.dismiss();
                            VideoPlayer.this.finish();
                        }
                        return true;
                    }
                });

                TextView resumeVideoTitle = (TextView) dialog.findViewById(R.id.tvSongTitle);
                if (resumeFileName != null) {
                    resumeVideoTitle.setText(resumeFileName);
                }
                Button btnResume = (Button) dialog.findViewById(R.id.btnResume);
                Button btnStartOver = (Button) dialog.findViewById(R.id.btnStartOver);

                CheckBox cb = (CheckBox) dialog.findViewById(R.id.cbResumeDialoge);
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            editor.putBoolean("restore", true);
                        } else {
                            editor.putBoolean("restore", false);
                        }
                    }
                });

                btnResume.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            editor.putBoolean("resume", true);
                            if (resumeTime != null) {
                                // Integer.valueOf throws on a non-numeric string; the catch prints
                                // it and the dialog stays open.
                                int _resumeTime = Integer.valueOf(resumeTime);
                                // Example: for a 600000 ms video a stored 598800 is at least
                                // 598500, so playback starts from 0 instead of seeking; any
                                // position within the last 1.5 s does the same.
                                if (_resumeTime >= mp.getDuration() - 1500) {
                                    mp.start();
                                } else {
                                    mp.seekTo(_resumeTime);
                                    mp.start();
                                }
                                // The seek bar refresh stops whenever playback stops, so starting
                                // here posts it again.
                                VideoPlayer.this.handler.postDelayed(UpdateSongTime, 100);
                                editor.commit();
                                dialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                btnStartOver.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        editor.putBoolean("resume", false);
                        mp.start();
                        VideoPlayer.this.handler.postDelayed(UpdateSongTime, 100);
                        editor.commit();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else {
                mp.start();
                handler.postDelayed(UpdateSongTime, 100);
            }
        } else {
            if (!resumeIt || resumeTime == null) { // if check box is on and user press start over
                // then shared preference will always be false to resume
                // for that video on which user press start over; a video with no stored
                // position starts over too
                mp.start();
                handler.postDelayed(UpdateSongTime, 100);
            } else { // if check is on and user press resume button
                int _resumeTime = Integer.valueOf(resumeTime);
                // The same 1.5 s rule as the dialog: a position near the end restarts the item.
                if (_resumeTime >= mp.getDuration() - 1500) {
                    mp.start();
                } else {
                    mp.seekTo(_resumeTime);
                    mp.start();
                }
                handler.postDelayed(UpdateSongTime, 100);
            }

        }

        // Publishes the playing index to MainActivity.
        MainActivity.fabPlayPosition = videoPositionNo;
    }

    /**
     * One handler for all six buttons. After any click the controls count as visible, and another
     * hide is posted 4 s later.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ibPlayPause) {
            // Pausing puts the ad view in front of the video; resuming hides it, restarts the seek
            // bar refresh and schedules a hide of the controls.
            if (mediaPlayer.isPlaying()) {
                mAdView.setVisibility(View.VISIBLE);
                mAdView.bringToFront();
                mediaPlayer.pause();
                imgButtonPlayPause.setImageResource(R.drawable.ic_play);
                isPaused=true;
            } else {
                mAdView.setVisibility(View.GONE);
                mAdView.removeView(mAdView);
                mediaPlayer.start();
                imgButtonPlayPause.setImageResource(R.drawable.ic_pause);
                isPaused=false;
                handler.postDelayed(UpdateSongTime, 100);
                handler.postDelayed(showRunnable, 3000);
            }

        }
        if (id == R.id.ibResize) {
            handler.removeCallbacks(showRunnable);
            isOrientationChanged = false;
            resize();

            handler.postDelayed(showRunnable, 3000);
        }

        // Next item, or index 0 after the last. Example: with 5 items at index 4, the position is
        // saved and index 0 plays.
        if (id == R.id.ibForward) {
            pbLoadingVideo.setVisibility(View.VISIBLE);
            mAdView.setVisibility(View.GONE);
            mAdView.removeView(mAdView);

            if (videoPositionNo < (mediaFiles.size() - 1)) {
                // ResumeTask stops and resets the player in onPreExecute, so the save reads the
                // old position; both tasks use AsyncTask's default serial executor, so its write
                // runs before Task prepares the new item.
                SaveMediaPositionForResume(videoPositionNo);
                int duration = 500;
                int offset = 0;
                // Scrolls the videos fragment's list to the new index, whichever list mode is
                // active.
                FragmentVideos.videolist.smoothScrollToPositionFromTop(videoPositionNo + 1, offset, duration);
                videoPositionNo = videoPositionNo + 1;
                stopRepeatingTask();
                playVideo();
            } else {
                SaveMediaPositionForResume(videoPositionNo);
                stopRepeatingTask();
                videoPositionNo = 0;
                playVideo();
            }

        }
        // Previous item, or the last index from 0. Example: with 5 items at index 0, index 4
        // plays.
        if (id == R.id.ibaBackward) {
            pbLoadingVideo.setVisibility(View.VISIBLE);
            mAdView.setVisibility(View.GONE);
            mAdView.removeView(mAdView);

            if (videoPositionNo > 0) {
                SaveMediaPositionForResume(videoPositionNo);
                int duration = 500;
                int offset = 0;
                FragmentVideos.videolist.smoothScrollToPositionFromTop(videoPositionNo - 1, offset, duration);
                videoPositionNo = videoPositionNo - 1;
                stopRepeatingTask();
                playVideo();
            } else {
                SaveMediaPositionForResume(videoPositionNo);
                videoPositionNo = mediaFiles.size() - 1;
                stopRepeatingTask();
                playVideo();

            }

        }
        // isPortrait follows the current orientation through onConfigurationChanged, so each click
        // asks for the other one.
        if (id == R.id.ibScreenOrientation) {
            if (isPortrait) {
                setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }

        }
        if (id == R.id.ibLoopOptions) {
            // Anchors the loop options popup under the loop button's on-screen rectangle.
            showPopup(this, StorageDirectories.locateView(ibLoopOptions));
        }
        isVisible = true;
        handler.postDelayed(showRunnable, 4000);
    }

    /**
     * Leaves full screen and shows the bottom bar and title; hideData undoes exactly these steps.
     */
    public void showData() {

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        relativeLayout.setVisibility(RelativeLayout.VISIBLE);
        tvVideoName.setVisibility(TextView.VISIBLE);

    }

    public void hideData() {

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        relativeLayout.setVisibility(RelativeLayout.INVISIBLE);
        tvVideoName.setVisibility(TextView.INVISIBLE);

    }

    /**
     * Saves asynchronously; see ResumeTask for when the player is stopped.
     */
    private void SaveMediaPositionForResume(int videoPosition) {
        ResumeTask resumeTask = new ResumeTask();
        resumeTask.execute(videoPosition);

    }

    /**
     * Maps a vertical drag to a volume level: dy is negated because up is negative, scaled so a
     * full screen height spans the whole stream range, and added to the level at touch down.
     * Example: max 15, screenHeight 1080, a drag up 360 px gives 15*360/1080 = 5, and from 7 that
     * yields 12. Integer division truncates each step.
     */
    private int convertInProgressVolume(int prog, int coverYAxisDistance) {
        coverYAxisDistance = (coverYAxisDistance * -1);
        int audioMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int progress = (((audioMax * coverYAxisDistance) / screenHeight) + prog);
        Log.e(DEBUG_TAG, progress + "");

        // Clamped to the stream maximum.
        if (progress > audioMax) {
            progress = audioMax;
        } else if (progress <= 0) {
            progress = 0;
            ivVolume.setImageResource(R.drawable.ic_mute);
        } else if (progress > 0 && progress < 8) {
            ivVolume.setImageResource(R.drawable.ic_volumehaif);
        } else {
            ivVolume.setImageResource(R.drawable.ic_volumefull);
        }
        tvVolume.setText(progress + "");

        return progress;

    }

    /**
     * Same mapping for brightness on a 0 to 255 scale, the brightnessSeekBar maximum set in
     * initialized. Example: screenHeight 1080, a drag up 540 px gives 255*540/1080 = 127, and from
     * 100 that yields 227 with the full icon.
     */
    private int convertInProgressBrightness(int prog, int coverYAxisDistance) {

        coverYAxisDistance = (coverYAxisDistance * -1);
        int brightnessMax = brightnessSeekBar.getMax();
        int progress = (((brightnessMax * coverYAxisDistance) / screenHeight) + prog);
        Log.e(DEBUG_TAG, progress + "");

        if (progress > 255) {
            progress = 255;
        } else if (progress < 0) {
            progress = 0;
            ivBrightness.setImageResource(R.drawable.ic_brightnesshaif);
        } else if (progress > 0 && progress < 150) {
            ivBrightness.setImageResource(R.drawable.ic_brightnesshaif);
        } else if (progress > 150) {
            ivBrightness.setImageResource(R.drawable.ic_brightnessfull);
        }
        tvBrightness.setText(progress + "");
        return progress;

    }

    /**
     * Maps a horizontal drag to a seek: dx*100/screenWidth whole steps of one second each, added
     * to the position at touch down. Example: screenWidth 1920 and a drag right of 960 px give 50
     * steps, so 50000 ms are added; a drag across the whole width moves 100 s.
     */
    private void convertInProgressTime(int prog, int coverXAxisDistance) {

        showData();
        int progress = ((coverXAxisDistance * 100) / screenWidth);
        Log.e("progress", "on move progress: " + progress);
        int valforwardBackwardProgress = progress * 1000;
        progress = ((progress * 1000) + prog);
        Log.e("progress: ", "tot preMov progress: " + progress);
        if (progress < 0) {
            progress = 100;
        } // before start of video duration at starting zero

        // The player and the seek bar are moved together, and the label shows the new absolute
        // time.
        seekBar.setProgress(progress);
        mediaPlayer.seekTo(progress);
        tvCurrentProgress.setText(StorageDirectories.MillisecondsToHoursMinutesSeconds(progress));
        // The bracket label shows the signed offset, or a zero offset when the target was forced
        // to 100 ms.
        if (valforwardBackwardProgress > 0 && progress > 100) {
            tvTimeForwardBackward.setText("[ +"
                    + StorageDirectories.MillisecondsToHoursMinutesSeconds(valforwardBackwardProgress) + "]");
        } else if (valforwardBackwardProgress < 0 && progress > 100) {
            mediaPlayer.seekTo(progress);
            valforwardBackwardProgress = valforwardBackwardProgress * -1;
            tvTimeForwardBackward
                    .setText("[ -" + StorageDirectories.MillisecondsToHoursMinutesSeconds(valforwardBackwardProgress) + "]");
        } else {
            mediaPlayer.seekTo(progress);
            tvTimeForwardBackward.setText("[ +00:00 ]");
        }

    }

    /**
     * Finds every view, registers the button clicks, reads the intent extras, picks the playlist,
     * applies any stored brightness and loads the current volume. onCreate relies on it running
     * before init.
     */
    public void initialized() {
        tvVideoName = (TextView) findViewById(R.id.tvVideoName);
        isBackPressed = false;
        pbLoadingVideo = (ProgressBar) findViewById(R.id.progressBar2);
        // Instantiate the gesture detector with the
        // application context and an implementation of
        // GestureDetector.OnGestureListener
        mDetector = new GestureDetectorCompat(this, this);
        // Set the gesture detector as the double tap
        // listener.
        mDetector.setOnDoubleTapListener(this);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        // The bar is not clickable, so taps on it don't count as clicks; drags still seek through
        // the listener set in onCreate.
        seekBar.setClickable(false);

        tvStartTime = (TextView) findViewById(R.id.txtStartTime);
        tvEndTime = (TextView) findViewById(R.id.txtEndTime);
        relativeLayout = (RelativeLayout) findViewById(R.id.layout_bottom);
        relativeLayoutRoot = (RelativeLayout) findViewById(R.id.media);
        relativeLayoutBrightness = (RelativeLayout) findViewById(R.id.layoutBrightness);
        relativeLayoutVolume = (RelativeLayout) findViewById(R.id.layoutVolume);
        relativeLayoutMediaForwardBackward = (RelativeLayout) findViewById(R.id.layoutMediaForwardBackWard);
        tvCurrentProgress = (TextView) findViewById(R.id.tvCurrentProgress);
        tvTimeForwardBackward = (TextView) findViewById(R.id.tvTimeForwardBackward);
        tvBrightness = (TextView) findViewById(R.id.tvBrigtness);
        tvVolume = (TextView) findViewById(R.id.tvVolume);
        tvResize = (TextView) findViewById(R.id.tvResize);
        ivBrightness = (ImageView) findViewById(R.id.ivBrightness);
        ivVolume = (ImageView) findViewById(R.id.ivVolume);
        imgButtonPlayPause = (ImageButton) findViewById(R.id.ibPlayPause);
        imgButtonBackward = (ImageButton) findViewById(R.id.ibaBackward);
        imgButtonForward = (ImageButton) findViewById(R.id.ibForward);
        imageButtonResize = (ImageButton) findViewById(R.id.ibResize);
        imageButtonOrientation = (ImageButton) findViewById(R.id.ibScreenOrientation);
        ibLoopOptions = (ImageButton) findViewById(R.id.ibLoopOptions);
        ibLoopOptions.setVisibility(ImageButton.VISIBLE);

        imgButtonPlayPause.setOnClickListener(this);
        imgButtonBackward.setOnClickListener(this);
        imgButtonForward.setOnClickListener(this);
        imageButtonResize.setOnClickListener(this);
        imageButtonOrientation.setOnClickListener(this);
        ibLoopOptions.setOnClickListener(this);
        // handler exists from here on; every runnable posted before this line would fail, so this
        // precedes the first post below.
        handler = new Handler();

        showData();

        handler.postDelayed(showRunnable, 4000);

        Intent i = getIntent();
        Bundle extras = i.getExtras();
        // The "position" extra indexes the list picked below, and "videoFileName" is only used for
        // the mp3 check.
        videoPositionNo = extras.getInt("position");
        isVideoList= extras.getString("isVideoList");
        filePath = extras.getString("videoFileName");
        if (isVideoList.equals("video")) {
            // Shares the fragment's list object, so changes to that list show up here too.
            mediaFiles = FragmentVideos.mediaFiles;
        }
        if (isVideoList.equals("directory")) {
            // A new list of the one file, so no fragment's list changes and the position extra 0
            // indexes it.
            mediaFiles = new ArrayList<MediaFile>();
            mediaFiles.add(FragmentDirectory.mediaFile);
        }

        if (isVideoList.equals("favourite")) {
            // Shares the favourites fragment's list object in the same way.
            mediaFiles = FragmentFavouritesVideos.mediaFilesFavourite;
        }
        // A translucent window format lets the SurfaceView, which sits behind the window, show
        // through.
        getWindow().setFormat(PixelFormat.TRANSPARENT);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        context = this;
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        halfWidth = screenWidth / 2;
        volumeSeekBar = (VerticalSeekBar) findViewById(R.id.seekBarVolume);
        brightnessSeekBar = (VerticalSeekBar) findViewById(R.id.seekBarBrightness);
        // Writing system settings needs the write-settings permission; if it is refused, the
        // exception skips the rest of this block and the brightness bar keeps its layout defaults.
        try {
            ContentResolver cResolver = getContentResolver();
            Window window = getWindow();
            SharedPreferences prefs = getSharedPreferences("brightness", Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE).edit();
            prefsBrightnes = prefs.getInt("brightness", -1);
            // The user's own brightness mode, which onPause gives back.
            defaultBrightnessMode = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            // A stored level above 0 is applied twice: as the manual system brightness and as this
            // window's own brightness. -1 means nothing was stored, and then the current system
            // level is read.
            if (prefsBrightnes > 0) {
                progBrightness = prefsBrightnes;
                Settings.System.putInt(getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                Settings.System.putInt(getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS,
                        progBrightness);
                WindowManager.LayoutParams layoutpars = window.getAttributes();
                // window brightness is a fraction from 0 to 1
                layoutpars.screenBrightness = progBrightness / 255f;
                window.setAttributes(layoutpars);

            } else {
                progBrightness = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS);
            }
            brightnessSeekBar.setMax(255);
            brightnessSeekBar.setProgress(progBrightness);
            // onPause gives this level back, so with a stored level the system ends at that level
            // and not at its level before playback.
            defaultBrightnes = progBrightness;
            tvBrightness.setText(progBrightness + "");

        } catch (Exception e) {
            e.printStackTrace();
        }

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The bar spans the stream's own range, which is what convertInProgressVolume clamps to.
        volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        int progress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumeSeekBar.setProgress(progress);
        tvVolume.setText(progress + "");


    }

    /**
     * Pauses and rewinds a playing item, then lets Task reset and prepare the item at
     * videoPositionNo off the UI thread. The play icon shows until Task's onPostExecute switches
     * it to pause.
     */
    public void playVideo() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mediaPlayer.seekTo(0);
            imgButtonPlayPause.setImageResource(R.drawable.ic_play);
        }
        try {

            Task task = new Task();
            task.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Task calls this from its background thread, so the toast is posted to the UI thread, which
     * then also closes the activity.
     */
    private void showToast(final String string) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(VideoPlayer.this, string, Toast.LENGTH_LONG).show();
                VideoPlayer.this.finish();
            }
        });
    }

    /**
     * Volume keys show the panel with the stream level read before the key is passed on to
     * super.onKeyDown; the back key marks the session as ending. Every key posts another
     * showVolumeSeekBar.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {

            int progress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Counts every volume key press of the activity and is never reset; showVolumeSeekBar
            // checks for exactly 1.
            keydownCount++;
            Log.e(LOGTAG, progress + "");
            isVolumeKeyPressed = false;
            Log.e(LOGTAG, "after key down: " + isVolumeKeyPressed);
            relativeLayoutVolume.setVisibility(View.VISIBLE);
            if (progress > volumeSeekBar.getMax()) {
                progress = volumeSeekBar.getMax();
            } else if (progress <= 0) {
                progress = 0;
                ivVolume.setImageResource(R.drawable.ic_mute);
            } else if (progress > 0 && progress < 8) {
                ivVolume.setImageResource(R.drawable.ic_volumehaif);
            } else {
                ivVolume.setImageResource(R.drawable.ic_volumefull);
            }
            tvVolume.setText(progress + "");
            volumeSeekBar.setProgress(progress);
            volumeSeekBar.updateThumb();

        }
        // onCompletion and the resume dialog read this to stop looping or resuming once the user
        // is leaving.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isBackPressed = true;
        }
        if (keyCode == KeyEvent.KEYCODE_MOVE_HOME) {
            finish();
        }
        Log.e(LOGTAG, "before call showVolumeSeekBar: " + isVolumeKeyPressed);
        handler.postDelayed(showVolumeSeekBar, 3000);
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads the "loops" prefs. With neither set it stops and finishes; with "loop" it replays the
     * same item, and with "loopAll" it moves to the next item, wrapping to 0. Both are skipped
     * when back was pressed, and then the activity finishes.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        try {

            SharedPreferences prefs = getSharedPreferences("loops", Context.MODE_PRIVATE);
            boolean loop = prefs.getBoolean("loop", false);
            boolean loopAll = prefs.getBoolean("loopAll", false);
            if (!loop && !loopAll) {
                stopRepeatingTask();
                mp.stop();
                this.finish();
            } else {
                if (loop && !isBackPressed) {
                    Log.e("showVolumeSeekBar", " KeyEvent.KEYCODE_BACK: " + isBackPressed);
                    mAdView.setVisibility(View.GONE);
                    mAdView.removeView(mAdView);
                    stopRepeatingTask();
                    playVideo();
                } else if (loopAll && !isBackPressed) {
                    pbLoadingVideo.setVisibility(View.VISIBLE);
                    Log.i(LOGTAG, "MediaFile created with id on play next" + mediaPlayer.getCurrentPosition());
                    mAdView.setVisibility(View.GONE);
                    mAdView.removeView(mAdView);
                    // Example: with 3 items at index 1, index 2 plays next; at index 2 the
                    // position is saved and index 0 plays.
                    if (videoPositionNo < (mediaFiles.size() - 1)) {
                        int duration = 500;
                        int offset = 0;
                        FragmentVideos.videolist.smoothScrollToPositionFromTop(videoPositionNo + 1, offset, duration);
                        videoPositionNo = videoPositionNo + 1;
                        stopRepeatingTask();
                        playVideo();
                    } else {
                        SaveMediaPositionForResume(videoPositionNo);
                        stopRepeatingTask();
                        videoPositionNo = 0;
                        playVideo();
                    }
                } else {
                    stopRepeatingTask();
                    mp.stop();
                    this.finish();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the position and playing state, then pauses so nothing plays while the activity is
     * not visible.
     */
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("Position", mediaPlayer.getCurrentPosition());
        savedInstanceState.putBoolean("isplaying", mediaPlayer.isPlaying());
        if (mediaPlayer.isPlaying())
            mediaPlayer.pause();
    }

    /**
     * Seeks to the stored position and resumes only if it was playing when saved.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        int position = savedInstanceState.getInt("Position");
        mediaPlayer.seekTo(position);
        if (savedInstanceState.getBoolean("isplaying"))
            mediaPlayer.start();
    }

    /**
     * Resets and prepares the shared player off the UI thread, because prepare blocks until the
     * file is ready; it also looks up the stored resume time for the item.
     */
    public class Task extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... strings) {
            mediaPlayer.reset();
            // The index is read when the background work runs; callers change videoPositionNo
            // before execute.
            MediaFile mediaFile = mediaFiles.get(videoPositionNo);

            String path = "";
            try {
                path = mediaFile.getPath();
                videoName = mediaFile.getName();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null result means no position is stored for this path.
            String time = MainActivity.datasource.selectData(path);

            isResumeable = time != null;
            resumeFileName = isResumeable ? mediaFile.getName() : null;
            resumeTime = time;
            try {
                // If setting the source or preparing fails, onPrepared never fires: the user is
                // told and the player closes.
                mediaPlayer.setDataSource(path);
                // The surface may still be absent here; surfaceCreated attaches it whenever it
                // appears.
                mediaPlayer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
                showToast("Unfortunately this file can not be played!");
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the UI thread even when prepare failed; it starts the time labels and shows
            // the pause icon.
            updateProgressBar();
            imgButtonPlayPause.setImageResource(R.drawable.ic_pause);
            super.onPostExecute(s);
        }

    }

    /**
     * Applies the current size mode to the surface and advances it. Example for a 640x480 video on
     * a 1920x1080 screen: fit horizontal 1920x1440, fit vertical 1440x1080, fill 1920x1080, best
     * fit 1440x1080 because 1.33 is below 1.78, and center 640x480.
     */
    public void resize() {
        Log.e("MediaPlayer", "call from restore:" + isOrientationChanged);
        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        float videoProportion;
        // Re-read on every call, so the modes follow the current orientation.
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();


            switch (surfaceViewSize) {
                case 0:
                    videoProportion = (float) videoWidth / (float) videoHeight;
                    lp.width = screenWidth;
                    lp.height = (int) ((float) screenWidth / videoProportion);
                    tvResize.setText("Fit horizontal");
                    imageButtonResize.setImageResource(R.drawable.ic_fit_horizontal);
                    surfaceViewSize++;
                    break;
                case 1:
                    videoProportion = (float) videoWidth / (float) videoHeight;
                    lp.width = (int) ((float) screenHeight * videoProportion);
                    lp.height = screenHeight;
                    tvResize.setText("Fit Vertical");
                    imageButtonResize.setImageResource(R.drawable.ic_fit_vertical);
                    surfaceViewSize++;
                    break;
                case 2:
                    lp.width = screenWidth;
                    lp.height = screenHeight;
                    tvResize.setText("Fill");
                    imageButtonResize.setImageResource(R.drawable.ic_resize);
                    surfaceViewSize++;
                    break;
                case 3:
                    videoProportion =(float)videoWidth/(float)videoHeight;
                    float screenProportion = (float) screenWidth / (float) screenHeight;

                    // Best fit chooses the side that keeps the whole frame on screen: a wider
                    // video than the screen fills the width, otherwise the height.
                    if(videoProportion>screenProportion){
                        lp.width = screenWidth;
                        lp.height = (int) ((float) screenWidth / videoProportion);
                    }
                    else
                    {

                        lp.width = (int) ((float) screenHeight * videoProportion);
                        lp.height = screenHeight;
                    }
                    tvResize.setText("Best Fit");
                    imageButtonResize.setImageResource(R.drawable.ic_fit_best);
                    surfaceViewSize++;
                    break;
                case 4:
                    lp.width = videoWidth;
                    lp.height = videoHeight;
                    tvResize.setText("Center");
                    imageButtonResize.setImageResource(R.drawable.ic_crop);
                    surfaceViewSize = 0;
                    break;
            }

        // The mode name shows for 2 s.
        tvResize.setVisibility(View.VISIBLE);
        handler.postDelayed(showResize, 2000);
        surfaceView.setLayoutParams(lp);

    }

    /**
     * Feeds the detector first so double taps are recognised, then handles the drag gestures
     * itself; any touch clears isBackPressed, so loops and resume work again.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        isBackPressed = false;
        this.mDetector.onTouchEvent(event);
        int action = MotionEventCompat.getActionMasked(event);
        switch (action) {
            case (MotionEvent.ACTION_DOWN):
                // A new touch cancels the pending hide and records every value the moves are
                // measured from.
                handler.removeCallbacks(showRunnable);
                downXAxis = event.getRawX();
                downYAxis = event.getRawY();
                prog = seekBar.getProgress();
                Log.e("progress", "on down progress: " + prog);
                isMoving = false;
                isBrightness = false;
                isVolume = false;
                isXAxis = false;
                progBrightness = brightnessSeekBar.getProgress();
                progVolume = volumeSeekBar.getProgress();
                isVisible = false;
                return true;

            case (MotionEvent.ACTION_MOVE):
                float moveXAxis = event.getRawX();
                float moveYAxis = event.getRawY();
                float dx = moveXAxis - downXAxis;
                float dy = moveYAxis - downYAxis;

                coverXAxisDistance = (int) dx;
                coverYAxisDistance = (int) dy;
                // A drag over 50 px vertically in either direction picks brightness or volume;
                // otherwise a horizontal drag over 50 px seeks. The vertical test comes first, so
                // a diagonal with more than 50 px of dy goes to brightness or volume.
                int threshold = 50;
                if (downXAxis < halfWidth) { // for screen brightness change
                    Log.e("axis", downXAxis + "");
                    if ((dy > threshold || dy < (-1 * threshold))) {
                        if (isMoving == isBrightness) {
                            isAfterMoving = true;
                            relativeLayoutBrightness.setVisibility(View.VISIBLE);
                            relativeLayoutVolume.setVisibility(View.INVISIBLE);
                            int progress = convertInProgressBrightness(progBrightness, (int) coverYAxisDistance);
                            // The level goes to the system setting in manual mode and to this
                            // window; example: 204 gives a window brightness of 204/255 = 0.8.
                            Settings.System.putInt(getContentResolver(),
                                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                            Settings.System.putInt(getContentResolver(),
                                    Settings.System.SCREEN_BRIGHTNESS,
                                    progress);
                            WindowManager.LayoutParams layoutpars = getWindow().getAttributes();
                            layoutpars.screenBrightness = progress / 255f;
                            getWindow().setAttributes(layoutpars);

                            brightnessSeekBar.setProgress(progress);
                            brightnessSeekBar.updateThumb();
                            isMoving = true;
                            isBrightness = true;
                        }
                    } else {
                        if (isMoving == isXAxis) {// for media move forward
                            // backward
                            if ((moveXAxis - downXAxis) > threshold) {
                                relativeLayoutBrightness.setVisibility(View.INVISIBLE);
                                relativeLayoutVolume.setVisibility(View.INVISIBLE);
                                relativeLayoutMediaForwardBackward.setVisibility(View.VISIBLE);
                                // Passes prog from touch down, so every move sets an absolute
                                // target instead of adding to the last one.
                                convertInProgressTime(prog, (int) coverXAxisDistance);
                                isMoving = true;
                                isXAxis = true;
                            } else if ((downXAxis - moveXAxis) > threshold) {
                                relativeLayoutBrightness.setVisibility(View.INVISIBLE);
                                relativeLayoutVolume.setVisibility(View.INVISIBLE);
                                relativeLayoutMediaForwardBackward.setVisibility(View.VISIBLE);
                                convertInProgressTime(prog, (int) coverXAxisDistance);
                                isMoving = true;
                                isXAxis = true;
                            }

                        }
                    }
                } else { // for audio change
                    Log.e("axis", downXAxis + "");
                    if ((dy > threshold || dy < (-1 * threshold))) {
                        if (isMoving == isVolume) {
                            isAfterMoving = true;
                            relativeLayoutBrightness.setVisibility(View.INVISIBLE);
                            relativeLayoutVolume.setVisibility(View.VISIBLE);
                            int progress = convertInProgressVolume(progVolume, (int) coverYAxisDistance);
                            volumeSeekBar.setProgress(progress);
                            volumeSeekBar.updateThumb();
                            // Flags 0 set the volume without showing the system volume UI.
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                            isMoving = true;
                            isVolume = true;
                        }
                    } else {
                        if (isMoving == isXAxis) {// / for media move forward
                            // backward
                            if ((moveXAxis - downXAxis) > threshold) {
                                relativeLayoutBrightness.setVisibility(View.INVISIBLE);
                                relativeLayoutVolume.setVisibility(View.INVISIBLE);
                                relativeLayoutMediaForwardBackward.setVisibility(View.VISIBLE);
                                convertInProgressTime(prog, (int) coverXAxisDistance);
                                isMoving = true;
                                isXAxis = true;
                            } else if ((downXAxis - moveXAxis) > threshold) {
                                relativeLayoutBrightness.setVisibility(View.INVISIBLE);
                                relativeLayoutVolume.setVisibility(View.INVISIBLE);
                                relativeLayoutMediaForwardBackward.setVisibility(View.VISIBLE);
                                convertInProgressTime(prog, (int) coverXAxisDistance);
                                isMoving = true;
                                isXAxis = true;
                            }
                        }
                    }
                }

                return true;

            // Hides the panels and schedules a hide of the controls; a touch without a brightness
            // or volume drag shows the controls, and a seek drag has already shown them.
            case (MotionEvent.ACTION_UP):

                relativeLayoutVolume.setVisibility(View.INVISIBLE);
                relativeLayoutBrightness.setVisibility(View.INVISIBLE);
                relativeLayoutMediaForwardBackward.setVisibility(View.INVISIBLE);
                handler.postDelayed(showRunnable, 4000);
                isVisible = true;
                if (!isAfterMoving) {
                    showData();
                }
                isAfterMoving = false;

                return true;

        }

        // Every other action is consumed as well, so the activity keeps receiving the touch
        // stream.
        return true;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2,
                           float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
    }

    @Override
    public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
        return false;

    }

    @Override
    public void onShowPress(MotionEvent event) {


    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {


        return false;
    }

    /**
     * Same toggle as the play button, but it leaves isPaused alone and doesn't schedule a hide of
     * the controls.
     */
    @Override
    public boolean onDoubleTap(MotionEvent event) {
        if (mediaPlayer.isPlaying()) {
            mAdView.setVisibility(View.VISIBLE);
            mAdView.bringToFront();
            mediaPlayer.pause();
            imgButtonPlayPause.setImageResource(R.drawable.ic_play);
        } else {
            mAdView.setVisibility(View.GONE);
            mAdView.removeView(mAdView);
            mediaPlayer.start();
            imgButtonPlayPause.setImageResource(R.drawable.ic_pause);
            handler.postDelayed(UpdateSongTime, 100);
        }

        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {

        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {


        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        // Cancels every posted runnable first, so none of them touches the player after it is
        // released.
        stopRepeatingTask();
        // The save in onPause has paused the player, or stopped and reset it, and stop() is not
        // valid on a reset one: it runs only on a player that still plays, and reset() ends both.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.reset();
        // Pairs with the acquire in onCreate.
        mWakeLock.release();
        Log.i(LOGTAG, "MediaFile created with id on destroy" + mediaPlayer.getCurrentPosition());
        // The static field still refers to this released player until another init creates a new
        // one.
        mediaPlayer.release();
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Leaving the screen ends the session. The brightness chosen here is stored for next time, the
     * system goes back to the user's brightness mode at the starting level, the position is saved,
     * and the activity finishes.
     */
    @Override
    protected void onPause() {
        // Pausing first lets ResumeTask read a fixed position.
        mediaPlayer.pause();
        imgButtonPlayPause.setImageResource(R.drawable.ic_play);

        Log.i("brightnessaaaaaaaaaaaa", "MediaFile created with id on pause");

        SharedPreferences.Editor editor = getSharedPreferences("brightness", Context.MODE_PRIVATE).edit();
        // progBrightness holds the brightness bar level read at the last touch down, or the level
        // set in initialized.
        editor.putInt("brightness", progBrightness);
        editor.commit();
        Settings.System.putInt(getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                defaultBrightnessMode);
        Settings.System.putInt(getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS,
                defaultBrightnes);
        WindowManager.LayoutParams layoutpars = getWindow().getAttributes();
        layoutpars.screenBrightness = defaultBrightnes / 255f;
        getWindow().setAttributes(layoutpars);

        Log.i(LOGTAG, "MediaFile created with id on pause" + mediaPlayer.getCurrentPosition());
        // ResumeTask's onPreExecute runs inside execute, so the player is stopped before finish
        // leads to onDestroy.
        SaveMediaPositionForResume(videoPositionNo);
        this.finish();
        isBackPressed = true;
        super.onPause();
    }

    /**
     * Starts the time labels, which keep refreshing every 100 ms, even when paused, until
     * stopRepeatingTask.
     */
    public void updateProgressBar() {
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            // Durations are in milliseconds, which is what the formatter receives.
            long totalDuration = mediaPlayer.getDuration();
            long currentDuration = mediaPlayer.getCurrentPosition();
            tvEndTime.setText(StorageDirectories.MillisecondsToHoursMinutesSeconds(totalDuration));
            tvStartTime.setText(StorageDirectories.MillisecondsToHoursMinutesSeconds(currentDuration));

            mHandler.postDelayed(this, 100);
        }
    };

    /**
     * Removes every repeating or delayed runnable this activity posts, except hidePopupLoop.
     */
    void stopRepeatingTask() {

        mHandler.removeCallbacks(mUpdateTimeTask);
        handler.removeCallbacks(showResize);
        handler.removeCallbacks(showRunnable);
        handler.removeCallbacks(showVolumeSeekBar);
        handler.removeCallbacks(UpdateSongTime);

    }

    /**
     * Keeps isPortrait in step with the orientation so the orientation button asks for the other
     * one; undefined orientations leave it unchanged.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPortrait = false;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
        }

    }

    /**
     * Shows the loop options: it opens under the anchor, then moves so its right edge sits near
     * the screen edge. Example: Screenwidth 1920 gives popupWidth 760 and x = 1920 - 760 - 20 =
     * 1140. The checkboxes write the "loops" prefs at once.
     */
    private void showPopup(final Activity context, Rect p) {
        int popupWidth = Screenwidth / 2 - 200;
        LinearLayout viewGroup = (LinearLayout) context.findViewById(R.id.parent);
        LayoutInflater layoutInflater = (LayoutInflater)
                context.getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.dialoge_loop_options, viewGroup, false);
        popup = new PopupWindow(context);
        popup.setContentView(layout);
        popup.setWidth(ActionBar.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ActionBar.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        int OFFSET_X = 0;
        int OFFSET_Y = 30;
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.showAtLocation(layout, Gravity.NO_GRAVITY, p.left + OFFSET_X, p.bottom + OFFSET_Y);
        OFFSET_X = Screenwidth - popupWidth - 20;
        popup.update(OFFSET_X, p.bottom + OFFSET_Y, ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);

        final CheckBox cbLoop = (CheckBox) layout.findViewById(R.id.cbLoop);
        final CheckBox cbLoopAll = (CheckBox) layout.findViewById(R.id.cbLoopAll);

        SharedPreferences prefs = getSharedPreferences("loops", Context.MODE_PRIVATE);
        boolean loop = prefs.getBoolean("loop", false);
        boolean loopAll = prefs.getBoolean("loopAll", false);
        // The boxes start from the stored prefs, which onCompletion also reads.
        cbLoop.setChecked(loop);
        cbLoopAll.setChecked(loopAll);
        cbLoop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cbLoop.isChecked()) {
                    // Checking one box clears the other, so at most one of "loop" and "loopAll" is
                    // true.
                    cbLoopAll.setChecked(false);
                    SharedPreferences.Editor editor = getSharedPreferences("loops", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("loop", true);
                    editor.putBoolean("loopAll", false);
                    editor.commit();
                } else {
                    SharedPreferences.Editor editor = getSharedPreferences("loops", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("loop", false);
                    editor.commit();
                }
                // Each click schedules a dismissal 3 s later.
                handler.postDelayed(hidePopupLoop, 3000);
            }
        });
        cbLoopAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cbLoopAll.isChecked()) {
                    cbLoop.setChecked(false);
                    SharedPreferences.Editor editor = getSharedPreferences("loops", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("loop", false);
                    editor.putBoolean("loopAll", true);
                    editor.commit();
                } else {
                    SharedPreferences.Editor editor = getSharedPreferences("loops", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("loopAll", false);
                    editor.commit();
                }
                handler.postDelayed(hidePopupLoop, 3000);
            }
        });
    }

    /**
     * Stores the current position for the item at the given index. The position is inserted or
     * updated by path. Positions under one second are not saved. Saving stops and resets the
     * shared player, so a new prepare must follow. The player is only used on the UI thread, before
     * onDestroy can reach it; the background writes the data source.
     */
    private class ResumeTask extends AsyncTask<Integer, String, String> {
        /**
         * Read on the UI thread in onPreExecute and used in the background; AsyncTask makes the
         * value visible to the background thread.
         */
        int position;

        @Override
        protected void onPreExecute() {

            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            position = mediaPlayer.getCurrentPosition();
            // Positions under 1000 ms leave the player running and store nothing.
            if (position >= 1000) {
                mediaPlayer.stop();
                mediaPlayer.reset();
            }

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Integer... integers) {
            if (position >= 1000) {
                resumeTime = "" + position;
                // The index passed to execute, not videoPositionNo, so a later change of the
                // current item doesn't redirect the save.
                MediaFile mF = mediaFiles.get(integers[0]);

                MediaFile mediaFile = new MediaFile();
                String path = "";
                try {
                    path = mF.getPath();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Looks up the stored time by path, then updates the existing entry or creates a
                // new one, so each path keeps one stored position.
                String time = MainActivity.datasource.selectData(path);

                if (time != null) {
                    MainActivity.datasource.updateData(path, resumeTime);
                } else {
                    mediaFile.setPath(path);
                    mediaFile.setTime(resumeTime);
                    MainActivity.datasource.create(mediaFile);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }
}
