/*
 * A compound view that plays one voice clip from a local file or a remote URL. It shows an
 * animated icon while playing, a progress bar while downloading and an error icon on failure. Each
 * clip's status lives in a shared StatusObservable keyed by its encoded path, so views bound to
 * the same clip show the same state, and this view redraws on every change through update. A tap
 * reads that status and then cancels a download, stops playback, or starts a download or playback.
 * Download results come back through onEventMainThread and player events through the listener in
 * play. setVoiceUri must run before any tap or redraw, since mStatusObservable starts out null.
 */
package com.garrenex.erobot.ui.question.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.garrenex.erobot.AppDroid;
import com.garrenex.erobot.R;
import com.garrenex.erobot.framework.logic.InfoResult;
import com.garrenex.erobot.framework.ui.base.annotations.ViewInject;
import com.garrenex.erobot.framework.ui.base.annotations.ViewUtils;
import com.garrenex.erobot.logic.question.ELPlayer;
import com.garrenex.erobot.logic.question.logic.QuestionLogic;
import com.garrenex.erobot.ui.question.StatusObservable;
import com.garrenex.erobot.util.APKUtil;
import com.garrenex.erobot.util.Constants;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

public class VoiceView extends LinearLayout implements Observer {

    /**
     * invalidateView changes the views only for INIT, DOWNLOADING, PLAYING and ERROR, and the
     * other values leave them as they were.
     */
    public enum MediaStatus {
        INIT,
        DOWNLOADING,
        DOWNLOAD_SUCCESS,
        PLAYING,
        ERROR,
        RESET
    }

    /**
     * LOCAL treats mPath as a file on disk, and REMOTE downloads it into the download cache under
     * an md5 name.
     */
    public enum MediaFrom {
        LOCAL,
        REMOTE
    }

    /**
     * Shared status store, keyed by mPath, that other views bound to the same clip also observe.
     */
    StatusObservable mStatusObservable = null;
    /**
     * The animation is shown only in PLAYING, and lastFrameDrawable is the still icon for every
     * other state.
     */
    AnimationDrawable animationDrawable;
    Drawable lastFrameDrawable;
    /**
     * Encoded clip path, used both as the status key and as the URL to download; it is an empty
     * string when null, and then taps do nothing.
     */
    private String mPath;
    private MediaFrom mFrom;
    /**
     * Created on the first download this view starts and reused for later ones.
     */
    private QuestionLogic questionLogic;
    int layoutId;

    /**
     * ViewUtils.inject fills these from the inflated layout, so a custom voiceLayout must contain
     * these ids.
     */
    @ViewInject(R.id.voice_img)
    private ImageView voiceImage;
    @ViewInject(R.id.progress_bar)
    private ProgressBar progressBar;
    @ViewInject(R.id.error_img)
    private ImageView errorImage;

    public VoiceView(Context context) {
        this(context, null);
    }

    public VoiceView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public VoiceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.VoiceView);
        layoutId = attributes.getResourceId(R.styleable.VoiceView_voiceLayout, R.layout.layout_play_voice);
        // Without the attribute, as from code, the view plays the default voice animation.
        animationDrawable = (AnimationDrawable) (attributes.hasValue(R.styleable.VoiceView_voicePlayAnim) ? attributes.getDrawable(R.styleable.VoiceView_voicePlayAnim)
                : getResources().getDrawable(R.drawable.voice_play_anim));
        lastFrameDrawable = getResources().getDrawable(R.drawable.tingli);
        // Recycled before init, which needs only layoutId and the two drawables already read.
        attributes.recycle();
        init();
    }

    private void init() {
        setClickable(true);
        // Passing this as the root attaches the inflated children directly to this LinearLayout.
        LayoutInflater.from(getContext()).inflate(layoutId, this);
        ViewUtils.inject(this, this);
        voiceImage.setImageDrawable(lastFrameDrawable);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(mPath)) {
                    // A second tap during a download cancels it by setting INIT, so
                    // onEventMainThread later drops the result instead of playing it.
                    if (mStatusObservable.getStatus(mPath) == MediaStatus.DOWNLOADING) {
                        mStatusObservable.updateStatus(mPath, MediaStatus.INIT);
                    } else if (mStatusObservable.getStatus(mPath) == MediaStatus.PLAYING) {
                        ELPlayer.getInstance().stop();
                    } else {
                        if (mFrom == MediaFrom.LOCAL) {
                            File file = new File(mPath);
                            if (!file.exists()) {
                                // A missing local file goes straight to ERROR, and the next tap
                                // checks the disk again.
                                mStatusObservable.updateStatus(mPath, MediaStatus.ERROR);
                            } else {
                                play(mPath);
                            }
                        } else {
                            // Naming the cached file by the md5 of the URL maps the same URL to
                            // the same file, so a clip that was already downloaded plays without
                            // fetching it again.
                            String name = APKUtil.md5(mPath);
                            File cacheDir = APKUtil.getDiskCacheDir(AppDroid.getInstance().getApplicationContext(), Constants.CACHE_DIR_DOWNLOAD);
                            File targetFile = new File(cacheDir, name);
                            if (!targetFile.exists()) {
                                // DOWNLOADING is set before the request starts so that a tap
                                // during the download reaches the cancel branch.
                                mStatusObservable.updateStatus(mPath, MediaStatus.DOWNLOADING);
                                if (questionLogic == null) {
                                    questionLogic = new QuestionLogic(VoiceView.this);
                                }
                                questionLogic.downloadFile(mPath);
                            } else {
                                play(targetFile.getAbsolutePath());
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Download results are keyed by info.getDesc(), the clip path. A success plays the file at
     * getExtraObj() only while the status is still DOWNLOADING; otherwise the status goes back to
     * INIT, and a failure sets ERROR.
     */
    public void onEventMainThread(Message msg) {
        if (msg.what == R.id.downloadFile && msg.obj instanceof InfoResult) {
            InfoResult info = (InfoResult) msg.obj;
            if (info.isSuccess()) {
                if (mStatusObservable.getStatus(info.getDesc()) == MediaStatus.DOWNLOADING) {
                    String targetPath = info.getExtraObj().toString();
                    play(targetPath);
                } else {
                    mStatusObservable.updateStatus(info.getDesc(), MediaStatus.INIT);
                }
            } else {
                mStatusObservable.updateStatus(info.getDesc(), MediaStatus.ERROR);
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        invalidateView();
    }

    /**
     * Each case sets all three views, so the screen depends only on the current status and not on
     * the state before it.
     */
    private void invalidateView() {

        switch (mStatusObservable.getStatus(mPath)) {
            case INIT:
                voiceImage.setImageDrawable(lastFrameDrawable);
                animationDrawable.stop();
                progressBar.setVisibility(View.INVISIBLE);
                errorImage.setVisibility(View.GONE);
                break;
            case DOWNLOADING:
                voiceImage.setImageDrawable(lastFrameDrawable);
                animationDrawable.stop();
                progressBar.setVisibility(View.VISIBLE);
                errorImage.setVisibility(View.GONE);
                break;
            case PLAYING:
                voiceImage.setImageDrawable(animationDrawable);
                animationDrawable.start();
                progressBar.setVisibility(View.INVISIBLE);
                errorImage.setVisibility(View.GONE);
                break;
            case ERROR:
                voiceImage.setImageDrawable(lastFrameDrawable);
                animationDrawable.stop();
                progressBar.setVisibility(View.INVISIBLE);
                errorImage.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void play(String targetPath) {

        // The callbacks read mPath when they fire, and completion, stop and pause all return the
        // clip to INIT, so a paused clip looks idle.
        ELPlayer.getInstance().play(targetPath, new ELPlayer.EPlayerListener() {
            @Override
            public void onError() {
                mStatusObservable.updateStatus(mPath, MediaStatus.ERROR);
            }

            @Override
            public void onPlaying() {
                mStatusObservable.updateStatus(mPath, MediaStatus.PLAYING);
            }

            @Override
            public void onCompleted() {
                mStatusObservable.updateStatus(mPath, MediaStatus.INIT);
            }

            @Override
            public void onStop() {
                mStatusObservable.updateStatus(mPath, MediaStatus.INIT);
            }

            @Override
            public void onPause() {
                mStatusObservable.updateStatus(mPath, MediaStatus.INIT);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering stops the shared store from calling back into a view that has left the
        // window.
        super.onDetachedFromWindow();
        if (mStatusObservable != null) {
            mStatusObservable.deleteObserver(this);
        }
    }

    public void setVoiceUri(MediaFrom from, String path, StatusObservable statusObservable) {

        mFrom = from;
        // A status that already exists, for example DOWNLOADING set by another view for the same
        // clip, is kept, and only an unknown path is seeded with INIT.
        mPath = (path == null) ? "" : APKUtil.UrlEncode(path);
        mStatusObservable = statusObservable;
        mStatusObservable.addObserver(this);
        if (mStatusObservable.getStatus(mPath) == null) {
            mStatusObservable.updateStatus(mPath, MediaStatus.INIT);
        }
        invalidateView();
    }

    /**
     * Replaces the injected progress bar and error icon with external views, and a null argument
     * keeps the current one; invalidateView drives these views from then on.
     */
    public void setStatusView(ProgressBar progressBar, ImageView errorImageView) {
        if (progressBar != null) {
            this.progressBar = progressBar;
        }
        if (errorImageView != null) {
            this.errorImage = errorImageView;
        }
    }

}
