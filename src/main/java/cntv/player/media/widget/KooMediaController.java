/*
 * Drives an on-screen playback panel for a CntvPlayerControl. It takes or inflates a controller
 * view, adds it to an anchor ViewGroup on show() and removes it once a slide-out animation ends on
 * hide(). One Handler runs the timed work: auto-hide, a once-a-second progress refresh, the volume
 * bar fade, the delayed removal of the panel and a one-second poll that checks whether a seek has
 * landed. When the player is a KooVideoView, listeners registered on it turn buffering events, the
 * first video size and swipe gestures into seeks, gesture-overlay updates and changes to the
 * system music volume. Call setAnchorView before show(), and setMediaPlayer before seeking or
 * updating progress, because those paths dereference mPlayer.
 */
package cntv.player.media.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.ixtato.player.R;
import cn.ixtato.player.util.AnimController;
import cn.ixtato.player.util.LogUtil;
import cn.ixtato.player.util.StringUtil;
import cn.ixtato.player.view.VerticalSeekBar;

import cntv.player.media.player.IMediaPlayer;

/**
 * 功能说明: 媒体控制器
 */
public class KooMediaController extends FrameLayout implements
        CntvController {

    private static final String TAG = "zl";

    /**
     * Message codes for mHandler. show() and hide() post and cancel them to schedule auto-hide,
     * progress ticks, the volume fade and the removal of the panel after its hide animation.
     */
    private static final int FADE_OUT_CONTROLLER = 1;
    private static final int SHOW_PLAY_PROGRESS = 2;
    private static final int SHOW_BUFFER_PROGRESS = 3;
    private static final int FADE_OUT_VOLUME = 4;
    private static final int REMOVE_CONTROLLER = 6;
    private static final int WHAT_SEEK_SUCCEED = 7;

    /**
     * Preview text and buffer percent captured while the user drags the seek bar; they are written
     * only in onProgressChanged.
     */
    protected String newTime;
    protected int newPercent;
    /**
     * Positions in milliseconds. nowPosition is where playback stood before a seek or swipe, and
     * newPosition is the seek target. Both go back to 0 once the seek is confirmed, and
     * isSeekSuccess reads a 0 in either one as no pending seek.
     */
    protected long nowPosition;
    protected long newPosition;

    /**
     * mShowing turns true only when the show animation ends, and false when the panel is removed.
     * The two anim flags stop show and hide from starting again while their animations run.
     */
    public boolean mShowing;
    public boolean mIsAnimShowing;
    public boolean mIsAnimHiding;

    public static final int mDefaultTimeout = 5000;

    private CntvPlayerControl mPlayer;
    private OnShownListener mShownListener;
    private OnHiddenListener mHiddenListener;

    private Context mContext;
    private ViewGroup mAnchor;
    private View mRoot;
    private ProgressBar mScheduleProgress;
    private ImageButton mPauseButton;
    private TextView mFileName;
    private TextView mEndTime, mCurrentTime;
    private View.OnClickListener mPauseListener;
    private SeekBar.OnSeekBarChangeListener mSeekListener;
    private String mTitle = "i am not been set!";
    /**
     * Total length in milliseconds; 0 means unknown. updatePlayProgress refreshes it, and
     * onSliding fills it lazily. onSlideEnd does not seek while it is 0.
     */
    private long mDuration;
    /**
     * Last seek-bar value on the 0..1000 scale, recorded even for programmatic updates; show()
     * treats 1000 as playback having reached the end.
     */
    private int mProgress;
    /**
     * Buffer percentage on a 0..100 scale; updateBufferProgress multiplies it by 10 to match the
     * seek bar's 0..1000 range.
     */
    private int mCurrentBufferPercentage;
    /**
     * Set when a seek targets position 0, so that isSeekSuccess does not read newPosition == 0 as
     * "no seek pending".
     */
    protected boolean isSeekToZero;
    /**
     * While true, show() returns at once and the play/pause button ignores clicks.
     */
    private boolean isAdPlaying;
    private OnVideoPlayListener mOnVideoPlayListener;
    private OnClickPauseListener mOnClickPauseListener;
    /**控制面板上的布局*/
    private RelativeLayout mRlTop;
    private LinearLayout mLlBottom;
    private LinearLayout mLlLeft;
    private LinearLayout mLlRight;
    private LinearLayout mLlPlayMode;
    private LinearLayout mLlTimeShiftAdjust;
    /**直播标识*/
    private boolean isLiveFlag;
    /**手势调节*/
    private View mGestureView;
    private AudioManager mAudioManager;
    private int mMaxVolume;
    private int mCurrentVolume;
    private VerticalSeekBar mVsbVolume;
    private View mVolumeView;
    private LinearLayout mLlVerticalVolume;

    protected long bufferTime;
    private RelativeLayout mRlRootGesture;
    private ImageView ivGestureDirection;
    private TextView tvGestureCur;
    private TextView tvGestureTotal;

    /**
     * False until the first video size or buffering end arrives, and false again from a user seek
     * until it is confirmed. While false, slide gestures are ignored and a buffering start pauses
     * the player.
     */
    protected boolean isVideoPlay;
    private KooVideoView mVideoView;

    private IMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener ;
    private IMediaPlayer.OnInfoListener mOnInfoListener ;
    private IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener ;
    private IMediaPlayer.OnSlideListener mOnSlideListener ;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this view, so every
     * message below runs on that thread and may touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FADE_OUT_CONTROLLER:
                    // Auto-hide fires after the timeout that show() scheduled; each show() call
                    // cancels the earlier one and restarts it.
                    hide();
                    break;

                case SHOW_PLAY_PROGRESS:
                    updatePlayProgress();
                    break;

                case SHOW_BUFFER_PROGRESS:
                    updateBufferProgress();
                    break;

                case FADE_OUT_VOLUME:
                    // Fades the vertical volume bar out over 350 ms.
                    AnimController.getInstance().fadeOut(mLlVerticalVolume,
                            350, 0);
                    break;
                case REMOVE_CONTROLLER:
                    /**隐藏控制面板,移除掉控制面板的View*/
                    if (mAnchor != null){
                        // Second stage of an animated hide: the bottom bar's slide-out listener
                        // posts this message, and only here is the panel detached and the flags
                        // cleared.
                        mAnchor.removeView(mRoot);
                        mIsAnimHiding = false;
                        mShowing = false;
                        LogUtil.i(TAG,"MediaController hide mAnchor.removeView(mRoot)...");
                    }
                    break;
                case WHAT_SEEK_SUCCEED:
                    // Polls the player's position after a seek until isSeekSuccess accepts it.
                    long seekPosition = mPlayer.getCurrentPosition();
                    if (isSeekSuccess(seekPosition)) {
                        // onVideoPlay fires once per loading phase, because isVideoPlay is set and
                        // any further pending polls are dropped before the callback.
                        if (!isVideoPlay && mOnVideoPlayListener != null) {
                            isVideoPlay = true;
                            mHandler.removeMessages(WHAT_SEEK_SUCCEED);
                            LogUtil.i(TAG,"222222MediaController,,,mOnVideoPlayListener.onVideoPlay()");
                            mOnVideoPlayListener.onVideoPlay();
                        }
                        // Clearing both positions puts isSeekSuccess back into its "no seek
                        // pending" branch, so the progress ticks update the UI again.
                        nowPosition = 0;
                        newPosition = 0;
                        isSeekToZero = false;
                        // updatePlayProgress stops rescheduling itself while a seek is pending, so
                        // show() is called to restart the ticks when the panel is visible.
                        if (isShowing()) {
                            show();
                        }
                    } else {
                        // The seek has not landed yet; checks again in one second, with no limit
                        // on the number of retries.
                        mHandler.sendEmptyMessageDelayed(WHAT_SEEK_SUCCEED,
                                1000);
                    }
                    break;
            }
        }
    };

    /**
     * Returns true when no seek is pending, or when playback has left the old spot and come near
     * the target. Example: nowPosition 60000 and newPosition 120000, with the player at 118500.
     * That is 58500 away from the start (more than 5000) and 1500 from the target (less than
     * 15000), so it returns true. At 61000 it is only 1000 from the start, so it returns false and
     * the caller keeps waiting.
     */
    private boolean isSeekSuccess(long seekPosition) {
        return (!isSeekToZero && (nowPosition == 0 || newPosition == 0))
                || (Math.abs(seekPosition - nowPosition) > 5000 && seekPosition != newPosition && Math
                .abs(seekPosition - newPosition) < 15000);
    }

    /**
     * Reads the music stream's maximum and current volume once; initVolumeView later uses these
     * values as the volume bar's range and starting value.
     */
    public KooMediaController(Context context) {
        super(context);
        mContext = context;
        mAudioManager = (AudioManager) mContext
                .getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public KooMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mAudioManager = (AudioManager) mContext
                .getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Binds child views only when a controller view was already supplied through
     * setControllerView; otherwise binding waits for setAnchorView.
     */
    public void onFinishInflate() {
        if (mRoot != null)
            initControllerView(mRoot);
    }

    /**
     * inflate with a non-null root attaches the layout to this FrameLayout and returns that root,
     * so the controller view is this object itself.
     */
    protected View makeControllerView() {
        return ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.player_control_vod_fullscreen, this);
    }

    /**
     * Detaches the current panel and resets the show/hide flags so the next show() adds the new
     * view. The new view's children are bound later, by setAnchorView or onFinishInflate.
     */
    public void setControllerView(View view) {
        if (mAnchor != null) {
            mAnchor.removeView(mRoot);
            mShowing = false;
            mIsAnimShowing = false;
            mIsAnimHiding = false;
        }
        mRoot = view;
    }

    /**
     * The layout passed in must contain the gesture overlay ids; slide handling checks
     * mGestureView before it uses these children.
     */
    public void setGestureView(View view) {
        mGestureView = view;
        initGestureView(mGestureView);
    }

    /**
     * Binds the vertical volume bar and sets its range to the stream's maximum volume; setVolume
     * and the vertical slides do nothing without this view.
     */
    public void setVolumeView(View view) {
        mVolumeView = view;
        initVolumeView(mVolumeView);
    }

    private void initVolumeView(View rootView) {
        mLlVerticalVolume = (LinearLayout) rootView
                .findViewById(R.id.ll_vetical_volume);
        mVsbVolume = (VerticalSeekBar) rootView.findViewById(R.id.vsb_volume);
        mVsbVolume.setMax(mMaxVolume);
        mVsbVolume.setProgress(mCurrentVolume);
    }

    private void initGestureView(View rootView) {
        mRlRootGesture = (RelativeLayout) rootView
                .findViewById(R.id.rl_root_gesture);
        ivGestureDirection = (ImageView) rootView
                .findViewById(R.id.iv_gesture_direction);
        tvGestureCur = (TextView) rootView.findViewById(R.id.tv_current_time);
        tvGestureTotal = (TextView) rootView.findViewById(R.id.tv_total_time);
    }

    /**
     * Reads the current configuration's orientation each time rather than caching it, so the
     * answer follows rotations.
     */
    public boolean isPortraitScreen() {
        int mCurrentOrientation = mContext.getResources().getConfiguration().orientation;
        return mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Order matters here: setViewListeners creates the click and seek listeners before
     * initControllerView hands them to the button and the seek bar; in the other order both would
     * get null.
     */
    @Override
    public void setAnchorView(ViewGroup view) {
        mAnchor = view;
        mRoot = getControllerView();
        setViewListeners();
        initControllerView(mRoot);
    }


    public View getAnchorView() {
        return mAnchor;
    }

    /**
     * Looks up each part of the panel by id. Any of them may be absent from the layout, and later
     * code checks the fields for null before using them.
     */
    private void initControllerView(View rootView) {
        mRlTop = (RelativeLayout) rootView.findViewById(R.id.rl_top);
        mLlBottom = (LinearLayout) rootView.findViewById(R.id.ll_bottom);
        mLlLeft = (LinearLayout) rootView.findViewById(R.id.ll_left);
        mLlRight = (LinearLayout) rootView.findViewById(R.id.ll_right);
        mLlPlayMode = (LinearLayout) rootView.findViewById(R.id.ll_play_mode);
        mLlTimeShiftAdjust  = (LinearLayout) rootView.findViewById(R.id.ll_time_shift_layout);

        mPauseButton = (ImageButton) rootView.findViewById(R.id.ibtn_play_pause);
        if (mPauseButton != null)
            mPauseButton.setOnClickListener(this.mPauseListener);

        mScheduleProgress = (ProgressBar) rootView.findViewById(R.id.sb_player_seekbar);
        if (mScheduleProgress != null) {
            if (mScheduleProgress instanceof SeekBar) {
                SeekBar seeker = (SeekBar) mScheduleProgress;
                seeker.setOnSeekBarChangeListener(mSeekListener);
                seeker.setThumbOffset(1);
            }
            // The seek bar always spans 0..1000, so a position maps as 1000 * position / duration.
            // For example, 30000 ms of 120000 ms gives 250.
            mScheduleProgress.setMax(1000);
        }

        //设置总长度
        mEndTime = (TextView) rootView.findViewById(R.id.tv_total_time);

        //设置当前播放时间
        mCurrentTime = (TextView) rootView.findViewById(R.id.tv_current_time);

        //设置文件名
        mFileName = (TextView) rootView.findViewById(R.id.tv_video_name);
        if (mFileName != null) mFileName.setText(mTitle);


    }

    /**
     * Binds the player, syncs the play/pause icon to it, and then installs the player listeners.
     */
    @Override
    public void setMediaPlayer(CntvPlayerControl player) {
        mPlayer = player;
        updatePausePlay();

        // Only a KooVideoView exposes the listener setters, so for other players no buffering or
        // gesture callbacks are wired.
        if (mPlayer instanceof KooVideoView){
            mVideoView = (KooVideoView) mPlayer;
        }

        // 设置控制器的监听事件
        setPlayerListeners();
    }

    /**
     * Builds the four player callbacks and, when mVideoView is set, registers them on it; each
     * call replaces the earlier registrations.
     */
    private void setPlayerListeners() {
        mOnVideoSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {

            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, int width,
                                           int height, int sar_num, int sar_den) {
                // The first video size is taken as the moment playback starts; any pending seek
                // poll is cancelled because the loading phase is over.
                if (mOnVideoPlayListener != null) {
                    /**当视频准备好播放之后，回调方法*/
                    isVideoPlay = true;
                    /**移除掉检查定位结果的延时消息*/
                    mHandler.removeMessages(WHAT_SEEK_SUCCEED);
                    LogUtil.i(TAG,"111111111MediaController,,,mOnVideoPlayListener.onVideoPlay()");
                    mOnVideoPlayListener.onVideoPlay();
                }

                if (isShowing()){
                    show();
                }
            }
        };

        mOnInfoListener = new IMediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                // 701 and 702 are the buffering start and end info codes, as the log lines name
                // them; other codes are ignored.
                switch (what) {
                    case 701:
                        //缓冲开始,暂停的代码
                        LogUtil.i(TAG,"MEDIA_INFO_BUFFERING_START ");
                        // Pauses only while playback is not confirmed (initial load or a seek).
                        // Buffering during normal play leaves the player running.
                        if (!isVideoPlay && mPlayer != null) {
                            mPlayer.pause();
                        }
                        break;
                    case 702:
                        //缓冲完毕,播放的代码
                        LogUtil.i(TAG,"MEDIA_INFO_BUFFERING_END + percent = " + mVideoView.getBufferPercentage());
                        // 701 paused the player only while isVideoPlay was false (before the first
                        // play, or after a seek).
                        boolean isPausedByBuffering = !isVideoPlay;
                        if (!isVideoPlay && mOnVideoPlayListener != null) {
                            isVideoPlay = true;
                            mHandler.removeMessages(WHAT_SEEK_SUCCEED);
                            LogUtil.i(TAG,"333333MediaController,,,mOnVideoPlayListener.onVideoPlay()");
                            mOnVideoPlayListener.onVideoPlay();
                        }
                        // Restarts only what 701 paused, so a pause of the user's stays.
                        if (isPausedByBuffering) {
                            mPlayer.start();
                        }
                        if (isShowing()){
                            show();
                        }
                        break;
                    default:
                        break;
                }
                // Returning true reports the info event as handled.
                return true;
            }
        };

        mOnBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {

            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {

            }
        };

        // Direction codes follow the comments: 401 right and 402 left seek, 403 and 404 adjust
        // volume, and 400 is logged as no slide. Distances are multiplied by 1000, so a distance
        // counts as whole seconds of video.
        mOnSlideListener = new IMediaPlayer.OnSlideListener() {

            @Override
            public void onSlideStart(int direction) {
                // Gestures are ignored while loading or while a seek is pending.
                if (isVideoPlay) {
                    switch (direction) {
                        case 401:
                            // 向右滑，调整进度
                        case 402:
                            // 向左滑，调整进度
                            if (mGestureView != null && !isLiveFlag) {
                                if (mLlVerticalVolume != null) {
                                    mLlVerticalVolume.setVisibility(View.GONE);
                                    mHandler.removeMessages(FADE_OUT_VOLUME);
                                }
                                // mRlRootGesture is set together with mGestureView in
                                // setGestureView, so the check above covers this dereference.
                                mRlRootGesture.setVisibility(View.VISIBLE);
                                // 获得当前位置
                                nowPosition = mPlayer.getCurrentPosition();

                                // Stops the progress ticks and auto-hide so they neither overwrite
                                // the gesture preview nor hide the panel mid-swipe.
                                if (isShowing()) {
                                    mHandler.removeMessages(SHOW_PLAY_PROGRESS);
                                    mHandler.removeMessages(FADE_OUT_CONTROLLER);
                                }
                            }
                            break;
                        case 403:
                        case 404:
                            // 上下滑动，调节声音
                            if (mLlVerticalVolume != null) {
                                mLlVerticalVolume.setVisibility(View.VISIBLE);
                                // 获取音量
                                mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                                mVsbVolume.setProgress(mCurrentVolume);
                                mHandler.removeMessages(FADE_OUT_VOLUME);

                                if (isShowing()) {
                                    mHandler.removeMessages(SHOW_PLAY_PROGRESS);
                                    mHandler.removeMessages(FADE_OUT_CONTROLLER);
                                }
                            }
                            break;
                    }
                }
            }

            @Override
            public void onSlideEnd(int direction, int distance) {
                if (isVideoPlay) {
                    switch (direction) {
                        // A slide that ends with no direction hides both overlays and shows the
                        // panel again, which restarts its timers.
                        case 400:
                            mHandler.sendEmptyMessage(FADE_OUT_VOLUME);
                            if (mRlRootGesture != null) {
                                mRlRootGesture.setVisibility(View.GONE);
                            }
                            show();
                            break;
                        case 401:
                            // 向右滑，调整进度
                        case 402:
                            // 向左滑，调整进度
                            if (mGestureView != null && !isLiveFlag) {
                                mRlRootGesture.setVisibility(View.GONE);
                                // newPosition is computed from the old base before nowPosition is
                                // overwritten with the current position, and isSeekSuccess later
                                // compares against that fresh value. Example: base 60000 and
                                // distance 30 give a target of 90000.
                                newPosition = nowPosition + distance * 1000;
                                nowPosition = mPlayer.getCurrentPosition();
                                // Without a known duration the target cannot be clamped, so no
                                // seek happens.
                                if (mDuration != 0) {
                                    if (newPosition <= 0) {
                                        newPosition = 0;
                                        isSeekToZero = true;
                                    }

                                    // Targets are clamped to the end and then moved back one
                                    // second. Example: duration 600000 and target 650000 give
                                    // 599000.
                                    if (newPosition >= mDuration) {
                                        newPosition = mDuration;
                                    }
                                    if (newPosition >= mDuration){
                                        // 定位到末尾时退后一秒
                                        newPosition = mDuration - 1000;
                                    }
                                    // Seeks, signals loading and starts the one-second poll;
                                    // gestures stay disabled until WHAT_SEEK_SUCCEED or a player
                                    // callback sets isVideoPlay again.
                                    mPlayer.seekTo(newPosition);
                                    if (mOnVideoPlayListener != null) {
                                        /**发送进度条的信号*/
                                        isVideoPlay = false;
                                        mOnVideoPlayListener.onVideoLoading();
                                    }
                                    mHandler.sendEmptyMessageDelayed(
                                            WHAT_SEEK_SUCCEED, 1000);
                                }
                            }
                            break;
                        case 403:
                        case 404:
                            // 上下滑动，调节声音
                            if (mLlVerticalVolume != null) {
                                // When the panel is hidden, the volume bar fades out on its own
                                // after 2 s; when it is visible, show() restarts the panel timers
                                // instead.
                                if (!isShowing()) {
                                    mHandler.sendEmptyMessageDelayed(FADE_OUT_VOLUME, 2000);
                                } else {
                                    show();// 之前就可见的情况
                                }
                                mCurrentVolume -= distance;
                            }
                            break;
                    }
                }
            }

            @Override
            public void onSliding(int direction, int distance) {
                // Only updates the preview (icon, times, seek bar) while the finger moves; the
                // actual seek happens in onSlideEnd.
                if (isVideoPlay) {
                    switch (direction) {
                        case 400:
                            LogUtil.i(TAG,"SLIDE_STATE_NONE " + "distance = " + distance);
                            break;
                        case 401:
                            // 向右滑，调整进度
                            if (mGestureView != null && !isLiveFlag) {
                                ivGestureDirection
                                        .setBackgroundResource(R.drawable.player_next);
                                // 显示总进度
                                tvGestureTotal.setText(StringUtil
                                        .generateTime(mDuration));

                                // 计算滑动到指定位置
                                long rightToPosition = nowPosition
                                        + (distance * 1000);

                                // The duration is fetched from the player only if it is still
                                // unknown.
                                mDuration = (mDuration == 0) ? mPlayer
                                        .getDuration() : mDuration;
                                // The time labels are capped at the duration, but the seek bar
                                // below is computed from the raw target.
                                if (rightToPosition > mDuration) {
                                    mCurrentTime.setText(StringUtil
                                            .generateTime(mDuration));
                                    tvGestureCur.setText(StringUtil
                                            .generateTime(mDuration));
                                } else {
                                    // 显示当前进度
                                    mCurrentTime.setText(StringUtil
                                            .generateTime(rightToPosition));
                                    tvGestureCur.setText(StringUtil
                                            .generateTime(rightToPosition));
                                }

                                if (mDuration > 0) {
                                    // Example: target 90000 of 600000 gives a bar value of 150.
                                    int pos = (int) (1000 * rightToPosition / mDuration);
                                    mScheduleProgress.setProgress(pos);
                                }
                            }
                            break;
                        case 402:
                            // 向左滑，调整进度
                            if (mGestureView != null && !isLiveFlag) {
                                ivGestureDirection
                                        .setBackgroundResource(R.drawable.player_previous);

                                mDuration = (mDuration == 0) ? mPlayer
                                        .getDuration() : mDuration;
                                // 显示总进度
                                tvGestureTotal.setText(StringUtil
                                        .generateTime(mDuration));

                                // 计算滑动到指定位置
                                long leftToPosition = nowPosition
                                        + ((distance) * 1000);

                                tvGestureCur.setText(StringUtil
                                        .generateTime(leftToPosition));
                                // 显示当前进度
                                mCurrentTime.setText(StringUtil
                                        .generateTime(leftToPosition));
                                // Targets before the start still update the time labels but leave
                                // the bar unchanged.
                                if (mDuration > 0 && leftToPosition >= 0) {
                                    int pos = (int) (1000 * leftToPosition / mDuration);
                                    mScheduleProgress.setProgress(pos);
                                }

                            }
                            break;
                        // New volume = volume read at slide start minus distance, clamped in
                        // setVolume. For example, 8 and a distance of -3 give 11.
                        case 403:
                            // 调整音量
                            setVolume(mCurrentVolume - distance);
                            break;
                        case 404:
                            // 调整音量
                            setVolume(mCurrentVolume - distance);
                            break;
                    }
                }
            }
        };

        // Registering these replaces any listeners set on the video view before.
        if (mVideoView != null) {
            mVideoView.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
            mVideoView.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
            mVideoView.setOnInfoListener(mOnInfoListener);
            mVideoView.setOnSlideListener(mOnSlideListener);

        }
    }

    // 设置监听
    private void setViewListeners() {

        //设置播放按钮的监听
        mPauseListener = new View.OnClickListener() {
            // Only the play/pause button id is handled, and it does nothing while an ad plays.
            @Override
            public void onClick(View v) {

                final int id = v.getId();
                switch (id) {
                    case R.id.ibtn_play_pause:
                        // 广告播放时不响应
                        if (isAdPlaying){
                            return;
                        }
                        // Toggles playback first, then notifies the listener, so the listener sees
                        // the new state.
                        doPauseResume();
                        if (mOnClickPauseListener != null) {
                            mOnClickPauseListener.onClickPause();
                        }
                        break;
                }
            }
        };

        //拖动进度条的监听
        mSeekListener = new SeekBar.OnSeekBarChangeListener() {
            // Keeps the panel open without progress ticks and cancels the pending ticks and
            // auto-hide, so the drag is neither overwritten nor hidden while the user holds the
            // thumb.
            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                show(5000,false);

                mHandler.removeMessages(SHOW_PLAY_PROGRESS);
                mHandler.removeMessages(FADE_OUT_CONTROLLER);
            }

            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
                // Stored before the fromuser check so programmatic updates also feed the
                // end-of-video test in show().
                mProgress = progress;
                if (!fromuser) {
                    return;
                }

                // Maps the 0..1000 bar back to milliseconds. For example, duration 600000 and
                // progress 250 give 150000.
                newPosition = (mDuration * progress) / 1000;
                isSeekToZero = (newPosition <= 0);
                newPercent = mPlayer.getBufferPercentage();
                newTime = StringUtil.generateTime(newPosition);

                if (mCurrentTime != null)
                    mCurrentTime.setText(newTime);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // The position before the seek is saved so isSeekSuccess can tell when playback
                // has left it.
                nowPosition = mPlayer.getCurrentPosition();
                mPlayer.seekTo(newPosition);
                if (mOnVideoPlayListener != null) {
                    // 发送进度条的信号
                    isVideoPlay = false;
                    mOnVideoPlayListener.onVideoLoading();
                }
                // Starts the once-a-second poll that confirms the seek and ends the loading state.
                mHandler.sendEmptyMessageDelayed(WHAT_SEEK_SUCCEED, 1000);
            }
        };

    }

    @Override
    public void setFileName(String name) {
        // The title is kept so initControllerView can apply it to a view bound later.
        mTitle = name;
        if (mFileName != null) {
            mFileName.setText(mTitle);
        }
    }

    @Override
    public boolean isShowing() {
        return mShowing;
    }

    @Override
    public void show() {
        show(5000);
    }

    @Override
    public void show(int timeout) {
        show(timeout, true);
    }

    /**
     * Adds the panel to the anchor when it is not already shown, then always refreshes the icon
     * and restarts the auto-hide timer, so repeated calls extend the visible time.
     * isUpdateProgress false keeps the progress ticks off, as during a drag or a pause.
     */
    public void show(int timeout, boolean isUpdateProgress) {
        if (isAdPlaying) {
            return;
        }
        // Without an anchor, only the timers and icon below are refreshed.
        if (!mShowing && mAnchor != null) {
            if (mIsAnimShowing)
                return; //show 动画正在播放则返回
            //有 rootParent 先移除掉
            ViewParent rootParent = mRoot.getParent();
            // If the panel still has a parent, this call only detaches it and returns; the panel
            // appears on a later show().
            if (rootParent != null && rootParent instanceof  ViewGroup){
                LogUtil.i(TAG,"MediaController show rootParent is not null...");
                ViewGroup rootParentView = (ViewGroup) rootParent;
                rootParentView.removeView(mRoot);
                return;
            }
            // Set before addView so that re-entrant calls during the animation return early.
            mIsAnimShowing = true;
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mAnchor.addView(mRoot, layoutParams);

            if (mFileName != null) mFileName.requestFocus();
            if (mShownListener != null) {
                mShownListener.onShown();
            }
            Animation upInAni = AnimationUtils
                    .loadAnimation(mContext, R.anim.base_push_up_in);
            Animation bottomInAni = AnimationUtils.loadAnimation(mContext,
                    R.anim.base_push_down_in);
            Animation leftInAni = AnimationUtils.loadAnimation(mContext,
                    R.anim.base_push_left_in);
            // mShowing becomes true only when the bottom bar's slide-in ends; until then hide()
            // treats the panel as not shown.
            bottomInAni.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    mIsAnimShowing = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mIsAnimShowing = false;
                    mShowing = true;
                }
            });

            // isShown() requires the view and its ancestors to be visible, so hidden bars skip
            // their animation.
            if (mRlTop != null && mRlTop.isShown()) {
                mRlTop.startAnimation(upInAni);
            }

            if (mLlBottom != null && mLlBottom.isShown()) {
                mLlBottom.startAnimation(bottomInAni);
            }

            if (mLlLeft != null && mLlLeft.isShown()) {
                mLlLeft.startAnimation(leftInAni);
            }

        }
        //更新暂停按钮样式
        updatePausePlay();

        //取消音量条的隐藏
        mHandler.removeMessages(FADE_OUT_VOLUME);

        // Cancel before re-posting so that only one auto-hide is pending.
        mHandler.removeMessages(FADE_OUT_CONTROLLER);
        mHandler.sendEmptyMessageDelayed(FADE_OUT_CONTROLLER, timeout);

        // Live streams get no progress or buffer updates.
        if (isUpdateProgress && !isLiveFlag) {
            //更新播放时间进度
            mHandler.sendEmptyMessage(SHOW_PLAY_PROGRESS);
            //更新缓存时间进度
            mHandler.sendEmptyMessage(SHOW_BUFFER_PROGRESS);

        }

        // Fires each time the panel is shown while the bar sits at 1000.
        if (mProgress == 1000 && mOnVideoPlayListener != null) {
            //播放完毕之后的回调
            mOnVideoPlayListener.onVideoPlayComplete();
        }
    }

    @Override
    public void hide() {
        /** true 使用hide 动画*/
        hide(true);
    }

    /**
     * Does nothing when there is no anchor, when the panel is not fully shown, or when a hide is
     * already running. With animation, the panel is detached later through REMOVE_CONTROLLER;
     * without it, the panel is detached at once.
     */
    public void hide(boolean isAnimation) {
        if (mAnchor == null)
            return;

        if (mShowing && !mIsAnimHiding) {
            // 隐藏消息控制
            mHandler.removeMessages(FADE_OUT_CONTROLLER);
            mHandler.removeMessages(SHOW_PLAY_PROGRESS);
            mHandler.removeMessages(SHOW_BUFFER_PROGRESS);

            // The side panels are animated out in every hide, whether or not the main bars
            // animate.
            AnimController.getInstance().scaleOut(mLlPlayMode, 200, 0);
            // 隐藏调节音量条
            AnimController.getInstance().scaleOut(mLlVerticalVolume, 200, 0);
            // 隐藏时移动
            AnimController.getInstance().slideBottomOut(mLlTimeShiftAdjust, 350, 0);
            AnimController.getInstance().slideRightOut(mLlRight, 350, 0);

            if (mHiddenListener != null)
                mHiddenListener.onHidden();

            if (isAnimation || mAnchor == null) {

                Animation upOutAni = AnimationUtils.loadAnimation(mContext,
                        R.anim.base_push_up_out);
                Animation bottomOutAni = AnimationUtils.loadAnimation(mContext,
                        R.anim.base_push_down_out);
                Animation leftOutAni = AnimationUtils.loadAnimation(mContext, R.anim.base_push_left_out);
                // Removal waits for the bottom bar's slide-out to end and is then posted to the
                // Handler; if that bar is not shown, no removal is queued.
                bottomOutAni.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        mIsAnimHiding = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mHandler.sendEmptyMessage(REMOVE_CONTROLLER);
                    }
                });

                if (mRlTop != null && mRlTop.isShown()) {
                    mRlTop.startAnimation(upOutAni);
                }

                if (mLlBottom != null && mLlBottom.isShown()) {
                    mLlBottom.startAnimation(bottomOutAni);
                }
                if (mLlLeft != null && mLlLeft.isShown()) {
                    mLlLeft.startAnimation(leftOutAni);
                }

            } else {
                // Non-animated path: detaches the panel at once, without going through
                // REMOVE_CONTROLLER.
                mAnchor.removeView(mRoot);
                mShowing = false;
            }
        }
    }

    public void setOnShownListener(OnShownListener listener) {
        mShownListener = listener;
    }

    /**
     * 暂停按钮点击监听
     */
    public interface OnClickPauseListener {
        void onClickPause();
    }

    public void setOnClickPauseListener(OnClickPauseListener mOnClickPauseListener) {
        this.mOnClickPauseListener = mOnClickPauseListener;
    }

    /**
     * 控制面板隐藏监听
     */
    public interface OnHiddenListener {
        void onHidden();
    }

    /**
     * 控制面板显示监听
     */
    public interface OnShownListener {
        void onShown();
    }

    /**
     * 设置视频播放结束监听
     */
    public interface OnVideoPlayListener {
        /**
         * 开始加载，在用户拖动进度后调用
         */
        void onVideoLoading();

        /**
         * 视频开始播放时调用
         */
        void onVideoPlay();

        /**
         * 此接口有在进度条到达尽头的时候调用
         */
        void onVideoPlayComplete();
    }

    public void setOnVideoPlayListener(OnVideoPlayListener mVideoPlayListener) {
        this.mOnVideoPlayListener = mVideoPlayListener;
    }

    public void setOnHiddenListener(OnHiddenListener listener) {
        mHiddenListener = listener;
    }

    /**
     * Converts the 0..100 buffer percent to the bar's 0..1000 scale, for example 45 to 450; it
     * runs once per show() and does not reschedule itself.
     */
    private void updateBufferProgress() {
        if (mPlayer == null)
            return;
        int percent = mCurrentBufferPercentage;
        if (mScheduleProgress != null) {
            mScheduleProgress.setSecondaryProgress(percent * 10);
        }
    }

    /**
     * 设置总长度
     *
     * @param duration 毫秒
     */
    public void setDuration(int duration) {
        // updatePlayProgress overwrites this with the player's own duration on its next tick.
        mDuration = duration;
    }

    /**
     * 退出后清空一些变量
     */
    public void clear() {
        // Resets the seek and progress state so the next video starts unconfirmed (isVideoPlay
        // false) with an empty bar.
        nowPosition = 0;
        newPosition = 0;
        mDuration = 0;
        newPercent = 0;
        mProgress = 0;
        isSeekToZero = false;
        isVideoPlay = false;
        LogUtil.i(TAG,"Mediacontroller clear isVideoPlay = " +  isVideoPlay);
        if (mScheduleProgress != null) {
            mScheduleProgress.setProgress(0);
            mScheduleProgress.setSecondaryProgress(0);
        }
    }

    /**
     * Reads the duration and position from the player, then updates the bar and labels only when
     * isSeekSuccess allows it, so a pending seek does not make the bar jump back.
     */
    private void updatePlayProgress() {
        if (mPlayer == null)
            return;
        /**
         * 获取视频总时间
         */
        long duration = mPlayer.getDuration();
        /**
         * 获取当前已播放时间
         */
        long position = mPlayer.getCurrentPosition();
        mDuration = duration;
        if (isSeekSuccess(position)) {
            if (mScheduleProgress != null && mDuration > 0) {
                int pos = (int) (1000 * position / mDuration);
                mScheduleProgress.setProgress(pos);
            }

            // The label is capped at the duration because the reported position can run past it.
            if (mCurrentTime != null)
                mCurrentTime.setText(StringUtil.generateTime(position > mDuration ? mDuration : position));

            if (mEndTime != null)
                mEndTime.setText(StringUtil.generateTime(mDuration));

            // Reschedules at the next full second of playback. For example, position 12345 gives a
            // delay of 1000 - 345 = 655 ms.
            if (mShowing || mIsAnimShowing) {
                //更新暂停按钮状态
                updatePausePlay();

                mHandler.sendEmptyMessageDelayed(SHOW_PLAY_PROGRESS, 1000 - (position % 1000));
            }
        }//end of if
    }//end of updatePlayProgress

    /**
     * 设置系统音量
     *
     * @param index
     */
    public void setVolume(int index) {
        // Works only once a volume view is set. The index is clamped to 0..mMaxVolume, and flags 0
        // change the stream without the system volume UI.
        if (mLlVerticalVolume != null) {
            if (index < 0) {
                index = 0;
            } else if (index > mMaxVolume) {
                index = mMaxVolume;
            }
            if (mAudioManager != null) {
                mAudioManager
                        .setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
                if (mVsbVolume != null) {
                    mVsbVolume.setProgress(index);
                }
            }
        }
    }

    /**
     * Play/pause keys (headset hook, media play/pause, space) toggle playback, media stop pauses,
     * and back or menu hide the panel; these are consumed. Any other key shows the panel and goes
     * on to the default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Repeat count 0 keeps a held key from toggling play and pause over and over; only the
        // press's down toggles, its up is taken without acting.
        if (event.getRepeatCount() == 0 && (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_SPACE)) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                doPauseResume();
                if (mPauseButton != null)
                    mPauseButton.requestFocus();
            }
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
                updatePausePlay();
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {//后退键
            hide();

        } else {
            show(5000);
            return super.dispatchKeyEvent(event);
        }
        return true;
    }

    /**
     * The icon reflects the player's isPlaying() at the time of the call; nothing is drawn until
     * the view, button and player are all bound.
     */
    public void updatePausePlay() {
        if (mRoot == null || mPauseButton == null || mPlayer == null)
            return;

        if (mPlayer.isPlaying()) {
            mPauseButton.setImageResource(R.drawable.player_pause);

        } else {
            mPauseButton.setImageResource(R.drawable.player_play);
        }
    }

    /**
     * Pausing stops the progress ticks and shows the panel without them; resuming shows the panel
     * with ticks restarted.
     */
    private void doPauseResume() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
                //取消更新进度
                mHandler.removeMessages(SHOW_PLAY_PROGRESS);
                show(5000,false);

            } else {
                mPlayer.start();
                show(5000,true);
            }
            updatePausePlay();
        }
    }

    /**
     * Inflates on first use, so a view given earlier through setControllerView is kept.
     */
    public View getControllerView() {
        if (mRoot == null)
            mRoot = makeControllerView();
        return mRoot;
    }

    /**
     * 设置是否是直播状态
     *
     * @param isLiveFlag
     */
    public void setLiveFlag(boolean isLiveFlag) {
        // Live mode turns off seek gestures and the progress and buffer updates in show().
        this.isLiveFlag = isLiveFlag;
    }

    /**
     * While true, show() returns at once and the play/pause button ignores clicks.
     */
    public void setAdPlaying(boolean isPlaying) {
        this.isAdPlaying = isPlaying;
    }

    public boolean isAdPlaying() {
        return isAdPlaying;
    }

    /**
     * INVISIBLE keeps the bar's layout space, so the other controls do not move.
     */
    public void hideProgressBar() {
        if (mScheduleProgress != null) {
            mScheduleProgress.setVisibility(INVISIBLE);
        }
    }

    public void showProgressBar() {
        if (mScheduleProgress != null) {
            mScheduleProgress.setVisibility(VISIBLE);
        }
    }

}
