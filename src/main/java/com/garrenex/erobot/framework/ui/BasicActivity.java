/*
 * Common base of the app's screens, holding the shared title bar, progress dialog, toast
 * filtering, sound effects and background music. Each instance is listed in AppDroid from onCreate
 * to onDestroy. Replies from logics come back on the main thread to onEventMainThread, which
 * closes the progress dialog, starts toast filtering and passes the Message to onResponse. The
 * same onResponse also receives the onLoading message once the layout is set.
 */
package com.garrenex.erobot.framework.ui;

import android.app.ProgressDialog;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garrenex.erobot.AppDroid;
import com.garrenex.erobot.R;
import com.garrenex.erobot.framework.logic.BaseLogic;
import com.garrenex.erobot.framework.logic.InfoResult;
import com.garrenex.erobot.framework.ui.base.annotations.ViewUtils;
import com.garrenex.erobot.logic.media.MediaService;
import com.garrenex.erobot.util.SPDBHelper;

/**
 * Base activity. setContentView(int) injects the @ViewInject fields and @OnClick methods, finds
 * the shared title bar, calls init() and then onLoading(). Responses of the logics arrive in
 * onEventMainThread and go to onResponse.
 */
public class BasicActivity extends FragmentActivity {

    /** Raw sound of each sound number (index); 0 means none. */
    private static final int[] SOUNDS = {0, 0, R.raw.sound_2, R.raw.sound_3, R.raw.sound_4,
            R.raw.sound_5, R.raw.sound_6, R.raw.sound_7, R.raw.sound_8, R.raw.sound_9, R.raw.sound_10};
    /** One pool for the whole app, so a sound played right before finish() is not cut off. */
    private static SoundPool soundPool;
    /** Sound number to the pool's sample id. */
    private static final SparseIntArray soundIds = new SparseIntArray();

    /** The shared title bar's buttons; null when the layout has no title bar. */
    protected Button leftBtn;
    protected Button rightBtn;
    /**
     * Found together with the buttons by findTitleBar; null when the layout has no view with that
     * id or it is not a TextView.
     */
    private TextView titleView;
    /**
     * Created on the first showProgress and reused afterwards, with its message and cancelable
     * reset on each call.
     */
    private ProgressDialog progressDialog;
    /** While a response is handled, the last text toasted for it; null otherwise. */
    private CharSequence responseToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listed from here until onDestroy, so the app's activity list includes this screen while
        // its layout is being built.
        AppDroid.getInstance().addActivity(this);
        // Tap and back are played everywhere without being prepared.
        SoundPoolPrepare(2);
        // Each number loads only once for the whole app because soundIds is static, so later
        // activities return early.
        SoundPoolPrepare(3);
    }

    /**
     * Every screen keeps the background music on; MediaService goes on with the tracks when the
     * same set is already playing. After a logout the music stays stopped until the next login.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The flag defaults to false, so the music starts when it was never set.
        if (!new SPDBHelper().getBoolean("logout", false)) {
            startMusic();
        }
    }

    /**
     * The waiting tracks; QuestionActivity plays the question tracks instead.
     */
    protected void startMusic() {
        MediaService.actionStart4Wait(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Injection searches the decor view, so ids anywhere in the window, title bar included,
        // are found; only this overload injects.
        ViewUtils.inject(this, getWindow().getDecorView());
        findTitleBar();
        // init runs before onLoading, so the fields it prepares are ready when onResponse sees the
        // onLoading message.
        init();
        onLoading();
    }

    /**
     * Runs after the views are injected and before the onLoading message.
     */
    protected void init() {
    }

    /**
     * Hands Message what=R.id.onLoading (obj null) to onResponse; screens start their first
     * request from it.
     */
    protected void onLoading() {
        Message msg = Message.obtain();
        msg.what = R.id.onLoading;
        // Called directly rather than through onEventMainThread, so the progress dialog is left
        // alone and toasts are not filtered here.
        onResponse(msg);
    }

    /**
     * Delivery entry point of the logics (main thread). An open progress dialog is closed first,
     * so onResponse may open a new one for a follow-up request.
     */
    public void onEventMainThread(Message msg) {
        // Closing first means a dialog opened for a request goes away on its reply, whether it
        // succeeded or failed.
        hideProgress();
        // An empty string marks that a response is being handled; showToast never records empty
        // text, so the first real toast always differs from it.
        responseToast = "";
        try {
            onResponse(msg);
        } finally {
            // Reset in finally so a throwing onResponse does not leave filtering switched on for
            // later toasts.
            responseToast = null;
        }
    }

    /**
     * Handles a response (what = request id, obj = InfoResult) or the onLoading message.
     */
    public void onResponse(Message msg) {
    }

    /**
     * True when the response succeeded. A failure shows the result's desc.
     */
    protected boolean checkResponse(Message msg) {
        // The onLoading message has a null obj, so it counts as a failure without any toast.
        if (!(msg.obj instanceof InfoResult)) {
            return false;
        }
        InfoResult result = (InfoResult) msg.obj;
        if (!result.isSuccess()) {
            showToast(result.getDesc());
        }
        return result.isSuccess();
    }

    /**
     * The loaded state: closes any progress. Screens that never call it are not blocked.
     */
    protected void onSuccess() {
        hideProgress();
    }

    /**
     * The failed state: closes any progress; the reason was shown by checkResponse.
     */
    protected void onFailure() {
        hideProgress();
    }

    /**
     * Shows text as a short toast; empty text is ignored. While one response is handled the same
     * text is not shown twice in a row, so a screen that toasts the desc next to checkResponse
     * shows it once.
     */
    protected void showToast(CharSequence text) {
        // Trace: during a response responseToast is "", so checkResponse toasting "timeout" shows
        // and records it, a second showToast("timeout") is skipped, and showToast("retry") is
        // shown and recorded. Outside a response responseToast is null, so every non-empty text is
        // shown.
        if (TextUtils.isEmpty(text) || TextUtils.equals(text, responseToast)) {
            return;
        }
        if (responseToast != null) {
            responseToast = text;
        }
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    protected void showProgress(String message) {
        showProgress(message, true);
    }

    protected void showProgress(String message, boolean cancelable) {
        // No dialog is shown on an activity that is already finishing, since its window is about
        // to go.
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    protected void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Shows or hides the title bar's buttons and sets its title. No click listeners are set.
     */
    protected void setTitleBar(boolean showLeft, String title, boolean showRight) {
        // Looked up again so the fields follow the current content view even if setTitleBar runs
        // after a layout change.
        findTitleBar();
        if (leftBtn != null) {
            // INVISIBLE, not GONE, so the title keeps its place when a button is hidden.
            leftBtn.setVisibility(showLeft ? View.VISIBLE : View.INVISIBLE);
        }
        if (rightBtn != null) {
            rightBtn.setVisibility(showRight ? View.VISIBLE : View.INVISIBLE);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    protected void setTitleBar(boolean showLeft, int titleRes, boolean showRight) {
        setTitleBar(showLeft, getString(titleRes), showRight);
    }

    private void findTitleBar() {
        View left = findViewById(R.id.title_left_btn);
        View right = findViewById(R.id.title_right_btn);
        View title = findViewById(R.id.title_txt);
        // A view with the id but of another type is treated as missing, which keeps the casts from
        // throwing.
        leftBtn = left instanceof Button ? (Button) left : null;
        rightBtn = right instanceof Button ? (Button) right : null;
        titleView = title instanceof TextView ? (TextView) title : null;
    }

    /**
     * Stops a logic's deliveries; null-safe and usable after onDestroy.
     */
    protected void unregister(BaseLogic logic) {
        if (logic != null) {
            logic.unregister();
        }
    }

    /**
     * Hides the soft keyboard of the focused view, if any.
     */
    protected void hideSoftInput() {
        View focus = getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Loads sound number n (2 to 10) into the app's pool once; other numbers are ignored.
     */
    @SuppressWarnings("deprecation")
    protected void SoundPoolPrepare(int n) {
        // Indexes 0 and 1 of SOUNDS hold 0, so numbers below 2 or from 11 up return here.
        // soundIds.get returns 0 for a number never loaded, which is how a repeat load is skipped.
        if (n < 0 || n >= SOUNDS.length || SOUNDS[n] == 0 || soundIds.get(n) != 0) {
            return;
        }
        if (soundPool == null) {
            // The builder needs API 21; the app runs from API 15.
            soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        }
        // The id returned by load is stored at once, although the sample finishes loading in the
        // background.
        soundIds.put(n, soundPool.load(getApplicationContext(), SOUNDS[n], 1));
    }

    /**
     * Plays sound number n. A number never prepared, or still loading, is silent.
     */
    public void SoundPoolPlay(int n) {
        int soundId = soundIds.get(n);
        if (soundPool != null && soundId != 0) {
            // Full volume on both channels, priority 1, loop 0 so it plays once, and normal rate
            // 1.
            soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed whether or not it is showing, before super.onDestroy tears the window down.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
        AppDroid.getInstance().removeActivity(this);
    }
}
