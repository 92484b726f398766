/*
 * Shows the learner's progress as a swipeable pager of pages, and runs sign-in, Civa adoption, a
 * music switch, a more-options menu and an update check from the same screen. init wires views and
 * listeners, then asks for the server version. Results arrive as Messages in onResponse, keyed by
 * request id, and update userInfo, the pager adapter and the sign button. A "get_learnProgress"
 * broadcast, registered in onCreate and unregistered in onDestroy, calls onLoading, and an
 * onLoading message makes learningLogic fetch progress again. The ViewPager's private edge-effect
 * objects are read by reflection so onPageScrolled can shrink the overscroll glow.
 */
package com.garrenex.erobot.ui.learning;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.EdgeEffectCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrenex.erobot.AppDroid;
import com.garrenex.erobot.R;
import com.garrenex.erobot.framework.logic.InfoResult;
import com.garrenex.erobot.framework.ui.BasicActivity;
import com.garrenex.erobot.framework.ui.base.annotations.ViewInject;
import com.garrenex.erobot.logic.Version.logic.VersionLogic;
import com.garrenex.erobot.logic.Version.model.VersionInfo;
import com.garrenex.erobot.logic.civa.logic.CivaLogic;
import com.garrenex.erobot.logic.learning.logic.LearningLogic;
import com.garrenex.erobot.logic.learning.model.LearningProgressInfo;
import com.garrenex.erobot.logic.media.MediaService;
import com.garrenex.erobot.logic.myprofile.model.UserInfo;
import com.garrenex.erobot.ui.AuthActivity;
import com.garrenex.erobot.ui.civa.MyCivaActivity;
import com.garrenex.erobot.ui.learning.adapter.LearningFragmentAdapter;
import com.garrenex.erobot.ui.learning.adapter.LearningProgressAdapter;
import com.garrenex.erobot.ui.more.ClassSelectActivity;
import com.garrenex.erobot.ui.more.FalliblePointsActivity;
import com.garrenex.erobot.ui.more.LearningStatisticsActivity;
import com.garrenex.erobot.ui.more.WrongQuestionActivity;
import com.garrenex.erobot.ui.question.view.ZoomOutPageTransformer;
import com.garrenex.erobot.util.APKUtil;
import com.garrenex.erobot.util.SPDBHelper;

import java.lang.reflect.Field;
import java.util.List;

public class LearningProgressActivity extends BasicActivity {

    @ViewInject(R.id.btn_mSwitch)
    private Button btnMSwitch;

    @ViewInject(R.id.left_more_btn)
    private Button leftBtn;

    @ViewInject(R.id.qian_dao_btn)
    private Button qianDaoBtn;

    @ViewInject(R.id.id_viewpager)
    private ViewPager viewPager;

    @ViewInject(R.id.home_lay)
    private View homeLay;

    /**
     * Created in init; it sends the progress and sign requests, and onDestroy unregisters it.
     */
    private LearningLogic learningLogic;

    private LearningProgressAdapter progressAdapter;

    /**
     * Null until the first successful progress response, then replaced as a whole by each later
     * one.
     */
    private List<LearningProgressInfo> infos;


    private CivaLogic civaLogic;

    private SPDBHelper spdbHelper;

    private LinearLayout logoutView;

    private LinearLayout civaView;

    private LinearLayout staticView;

    private LinearLayout falliblePointView;

    private LinearLayout wrongQuestiongView;

    private LinearLayout classSelect;

    private int isShowSound;

    /**
     * 首先获取里面的这两个对象
     */
    private EdgeEffectCompat leftEdge;

    /**
     * Filled together with leftEdge by initViewPager and read only in onPageScrolled.
     */
    private EdgeEffectCompat rightEdge;

    private TextView tvUserDesc;
    /**
     * Snapshot taken from AppDroid in init. The adopt handler changes it and stores it back, while
     * the sign and menu code read AppDroid's current user directly.
     */
    UserInfo userInfo;

    /**
     * Set by a successful version response just before createVersionDialog reads it.
     */
    private VersionInfo versionInfo;
    private VersionLogic versionLogic;

    /**
     * Mirrors the "musicOpened" preference; init overwrites this default with the stored value.
     */
    private boolean mOpened = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning_progress);
        // This registration pairs with unregisterReceiver in onDestroy, so both must stay in these
        // two callbacks.
        IntentFilter filter = new IntentFilter("get_learnProgress");
        //注册广播接收者
        registerReceiver(broadcastReceiver, filter);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches learningLogic through the base class, then drops the receiver registered in
        // onCreate.
        unregister(learningLogic);
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void init() {
        super.init();
        spdbHelper = new SPDBHelper();
        // Must run before the page-change listener below can fire, because onPageScrolled calls
        // methods on leftEdge and rightEdge.
        initViewPager();
        learningLogic = new LearningLogic(this);
        civaLogic = new CivaLogic(this);
        versionLogic = new VersionLogic(this);
        // Keeps up to four pages on each side of the current one alive, and the negative margin
        // pulls pages 160 pixels closer so neighbours overlap at the edges.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setPageMargin(-160);

        // Sound ids prepared here are played later: 4 on a page change, 5 when a dialog opens, and
        // 6 when the menu closes.
        SoundPoolPrepare(4);
        SoundPoolPrepare(5);
        SoundPoolPrepare(6);
        userInfo = AppDroid.getInstance().getUserInfo();
        // Button state: without a Civa it offers adoption; with one, isSign 0 shows the daily sign
        // label and 1 hides it. Any other isSign value leaves the button as the layout set it.
        if (userInfo.hasCiva()) {
            if (userInfo.getIsSign() == 0) {
                qianDaoBtn.setText(R.string.sign_daily);

                qianDaoBtn.setVisibility(View.VISIBLE);
            } else if (userInfo.getIsSign() == 1) {
                qianDaoBtn.setVisibility(View.INVISIBLE);
            }
        } else {
            qianDaoBtn.setVisibility(View.VISIBLE);
            qianDaoBtn.setText(R.string.adopt_civa);
        }
        qianDaoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adopting takes priority. With a Civa, the sign dialog opens only while isSign is
                // 0, so clicks after signing do nothing.
                if (!userInfo.hasCiva()) {
                    civaLogic.adoptCiva();
                } else {
                    if (userInfo.getIsSign() == 0) {
                        createPromptDialogPlay(1);
                    }
                }
            }
        });
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createMenuDialog();
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Runs on every scroll callback. finish stops any running glow, and a 0x0 size
                // leaves it nothing to draw at either edge.
                leftEdge.finish();
                rightEdge.finish();
                leftEdge.setSize(0, 0);
                rightEdge.setSize(0, 0);

            }

            @Override
            public void onPageSelected(int position) {
                // Can also fire when onResponse moves the pager with setCurrentItem after a load.
                SoundPoolPlay(4);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        homeLay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Touches on the surrounding layout are forwarded to the pager, so swipes outside
                // its bounds still turn pages; the pager's result tells whether the event was
                // consumed.
                return viewPager.dispatchTouchEvent(motionEvent);
            }
        });
        /**
         * 给ViewPager设置切换动画
         */
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());

        // The default true means music starts out on before the switch has ever been used.
        mOpened = new SPDBHelper().getBoolean("musicOpened",true);
        if(mOpened) {
            btnMSwitch.setBackgroundResource(R.drawable.music_open);
        } else {
            btnMSwitch.setBackgroundResource(R.drawable.close);
        }

        btnMSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Flips the state, saves it so the next launch restores it, then resumes or pauses
                // MediaService to match.
                mOpened = !mOpened;

                new SPDBHelper().putBoolean("musicOpened", mOpened);
                if (mOpened) {
                    btnMSwitch.setBackgroundResource(R.drawable.music_open);
                    MediaService.actionResume(LearningProgressActivity.this);
                } else {
                    btnMSwitch.setBackgroundResource(R.drawable.close);
                    MediaService.actionPause(LearningProgressActivity.this);
                }
            }
        });

        // The reply is handled by the R.id.version case in onResponse.
        versionLogic.getVersion("Android");
    }

    /**
     * from 0 shows the first-login power hint and from 1 shows the sign confirmation; any other
     * value leaves an empty, sized dialog. show() runs first so the dialog's own content is in
     * place before window.setContentView replaces it. At 80% width, a 1080-pixel screen gives an
     * 864-pixel dialog.
     */
    private void createPromptDialogPlay(int from) {
        final AlertDialog alertDialog = new AlertDialog.Builder(
                LearningProgressActivity.this).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        wl.width = (int) (width * 0.8);
        window.setAttributes(wl);

        if (from == 0) {
            window.setContentView(R.layout.dialog_learning_hint);
            TextView hintText = (TextView) window.findViewById(R.id.text_hint);
            hintText.setText(AppDroid.getInstance().getUserInfo().getFirstLoginPower());
            final Button button = (Button) window.findViewById(R.id.submit_btn);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });
        } else if (from == 1) {
            window.setContentView(R.layout.dialog_learning_sign);
            TextView hintText = (TextView) window.findViewById(R.id.text_hint);
            TextView titleText = (TextView) window.findViewById(R.id.text_title);
            final Button signBtn = (Button) window.findViewById(R.id.sign_btn);
            final Button cancelBtn = (Button) window.findViewById(R.id.cancel_btn);
            // Title and hint are assembled from the string resources around the live day count and
            // sign-in power.
            titleText.setText(getString(R.string.qiandao_1) + AppDroid.getInstance().getUserInfo().getDays() + getString(R.string.qiandao_2));
            hintText.setText(getString(R.string.qiandao_3) + AppDroid.getInstance().getUserInfo().getSignInPower() + getString(R.string.qiandao_4));

            signBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog closes before the request starts; the result comes back as the
                    // R.id.sign message.
                    alertDialog.dismiss();
                    showProgress(getString(R.string.now_sign));
                    learningLogic.sign(AppDroid.getInstance().getUserInfo().getShortProvince());
                }
            });
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });
        }

    }

    /**
     * Returns an empty LearningProgressInfo while no progress has loaded or the list is empty.
     * Otherwise index must be a valid index, or get() throws.
     */
    public LearningProgressInfo progressInfo(int index) {
        LearningProgressInfo info = new LearningProgressInfo();
        if (infos != null && infos.size() > 0) {
            info = infos.get(index);
        }
        return info;
    }

    @Override
    public void onResponse(Message msg) {
        super.onResponse(msg);
        // Each case acts only when checkResponse accepts the message; only the progress case has a
        // failure branch.
        switch (msg.what) {
            case R.id.adoptciva:
                if (checkResponse(msg)) {
                    // Marks the local snapshot as owning a Civa and writes it back to AppDroid.
                    // The button then follows the same isSign rules as init, and the Civa dialog
                    // opens.
                    userInfo.setHasCiva(1);
                    AppDroid.getInstance().setUserInfo(userInfo);
                    if (userInfo.getIsSign() == 0) {

                        qianDaoBtn.setText(R.string.sign_daily);

                        qianDaoBtn.setVisibility(View.VISIBLE);
                    } else if (userInfo.getIsSign() == 1) {
                        qianDaoBtn.setVisibility(View.INVISIBLE);
                    }
                    createAdoptCivaDialogs();
                }
                break;
            case R.id.onLoading:
                learningLogic.getLearningProgress();
                break;
            case R.id.sign:
                if (checkResponse(msg)) {
                    // Adds the sign-in reward to the stored power locally instead of reloading the
                    // user; for example 120 plus a reward of 5 gives 125, which the menu's power
                    // text then shows.
                    AppDroid.getInstance().getUserInfo().setPower(AppDroid.getInstance().getUserInfo().getPower() + AppDroid.getInstance().getUserInfo().getSignInPower());
                    qianDaoBtn.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.learningprogress:
                if (checkResponse(msg)) {
                    onSuccess();
                    InfoResult infoResult = (InfoResult) msg.obj;
                    // The result's extra object is cast to the progress list without a check.
                    infos = (List<LearningProgressInfo>) infoResult.getExtraObj();

                    isShowSound = 0;
                    // A new adapter is built on every load, replacing all earlier pages with the
                    // fresh list.
                    LearningFragmentAdapter fragmentAdapter = new LearningFragmentAdapter(getSupportFragmentManager(), infos);
                    viewPager.setAdapter(fragmentAdapter);
                    // The last item whose dateInterval is 2 becomes current; for intervals [1, 2,
                    // 2, 3] the pager lands on index 2. With no match it stays on the new
                    // adapter's first page.
                    for (int i = 0; i < infos.size(); i++) {
                        if (infos.get(i).getDateInterval() == 2) {
                            viewPager.setCurrentItem(i);
                        }
                    }
                    // The first-login hint opens after each successful load for as long as that
                    // text is non-empty.
                    if (!TextUtils.isEmpty(AppDroid.getInstance().getUserInfo().getFirstLoginPower())) {
                        createPromptDialogPlay(0);
                    }
                } else {
                    onFailure();
                }
                break;
            case R.id.version:
                if (checkResponse(msg)) {
                    InfoResult infoResult = (InfoResult) msg.obj;
                    versionInfo = (VersionInfo) infoResult.getExtraObj();
                    // The update dialog opens only when the server's version code is greater than
                    // the installed one, for example 12 against 11.
                    if (versionInfo.getVersionCode() > APKUtil.getVerCode(LearningProgressActivity.this)) {
                        createVersionDialog();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Same show-then-size pattern at 70% width. The intro button opens the web page of type 2 and
     * closes the dialog.
     */
    private void createAdoptCivaDialogs() {
        final AlertDialog alertDialog = new AlertDialog.Builder(
                LearningProgressActivity.this).create();
        alertDialog.show();
        SoundPoolPlay(5);
        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        wl.width = (int) (width * 0.7);
        alertDialog.setCancelable(true);
        window.setAttributes(wl);
        window.setContentView(R.layout.dialog_has_civa);

        Button btn_intoduce = (Button) window.findViewById(R.id.btn_intoduce);
        btn_intoduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LearningProgressActivity.this, WebViewActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
                alertDialog.dismiss();
            }
        });
    }

    /**
     * The dismiss listener plays sound 6 however the menu closes, including when an item dismisses
     * it. Statistics, fallible points, wrong questions and class select each open their screen and
     * close the menu. Help and power open a web page of type 1 or 0 and leave the menu open.
     */
    private void createMenuDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(
                LearningProgressActivity.this).create();
        alertDialog.show();
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                SoundPoolPlay(6);
            }
        });

        SoundPoolPlay(5);
        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        wl.width = (int) (width * 0.9);
        window.setAttributes(wl);
        window.setContentView(R.layout.more_dialog);
        staticView = (LinearLayout) window.findViewById(R.id.static_lay);
        falliblePointView = (LinearLayout) window.findViewById(R.id.fallible_point_lay);
        wrongQuestiongView = (LinearLayout) window.findViewById(R.id.wrong_question_lay);
        classSelect = (LinearLayout) window.findViewById(R.id.class_select);
        logoutView = (LinearLayout) window.findViewById(R.id.logout_select);
        LinearLayout helpLay = (LinearLayout) window.findViewById(R.id.helP_view);
        TextView powerText = (TextView) window.findViewById(R.id.power_text);
        civaView = (LinearLayout) window.findViewById(R.id.civa_view);
        // Read from AppDroid on each opening, so a reward added by a sign response shows the next
        // time the menu opens.
        powerText.setText("" + AppDroid.getInstance().getUserInfo().getPower());

        UserInfo userInfo = AppDroid.getInstance().getUserInfo();

        tvUserDesc = (TextView) window.findViewById(R.id.tv_user_desc);
        // With no user info the label falls back to the unknown string.
        if (userInfo != null) {
            tvUserDesc.setText(userInfo.getuCampus() + " " + userInfo.getuName());
        } else {
            tvUserDesc.setText(getString(R.string.unknown));
        }

        staticView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LearningProgressActivity.this, LearningStatisticsActivity.class));
                alertDialog.dismiss();
            }
        });
        falliblePointView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LearningProgressActivity.this, FalliblePointsActivity.class));
                alertDialog.dismiss();
            }
        });
        wrongQuestiongView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LearningProgressActivity.this, WrongQuestionActivity.class));
                alertDialog.dismiss();
            }
        });
        classSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LearningProgressActivity.this, ClassSelectActivity.class));
                alertDialog.dismiss();
            }
        });
        civaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the Civa screen only for users who own one; otherwise it shows a toast and
                // the menu stays open.
                if (AppDroid.getInstance().getUserInfo().hasCiva()) {
                    startActivity(new Intent(LearningProgressActivity.this, MyCivaActivity.class));
                    alertDialog.dismiss();
                } else {
                    showToast("您还没有领养Civa,请先领养!");
                }
            }
        });
        logoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a second dialog on top of the menu, which stays open behind it.
                createLogoutDialog();
            }
        });
        helpLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LearningProgressActivity.this, WebViewActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });
        powerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LearningProgressActivity.this, WebViewActivity.class);
                intent.putExtra("type", 0);
                startActivity(intent);
            }
        });
    }

    /**
     * On confirm, the logout flag is saved first, then AppDroid's exit runs and the login screen
     * starts. Cancel only closes this dialog.
     */
    private void createLogoutDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(
                LearningProgressActivity.this).create();
        alertDialog.show();
        SoundPoolPlay(5);
        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        wl.width = (int) (width * 0.8);
        window.setAttributes(wl);
        window.setContentView(R.layout.question_dialog);
        TextView dialogTxt = (TextView) window.findViewById(R.id.dialog_text);
        final Button queBtn = (Button) window.findViewById(R.id.que_ding);
        final Button quxiaoBtn = (Button) window.findViewById(R.id.que_xiao);

        dialogTxt.setText(R.string.queding_zhuxiao);
        queBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spdbHelper.putBoolean("logout", true);
                AppDroid.getInstance().exit(LearningProgressActivity.this);
                Intent intent = new Intent(LearningProgressActivity.this, AuthActivity.class);
                startActivity(intent);
                alertDialog.dismiss();
            }
        });
        quxiaoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }


    /**
     * getDeclaredField looks only at fields declared by the runtime class itself, not its
     * superclasses. Any exception is printed and leaves both edges unset.
     */
    private void initViewPager() {
        /**
         * 接着获取ViewPager的mLeftEdge、mRightEdge变量对象
         */
        try {
            Field leftEdgeField = viewPager.getClass()
                    .getDeclaredField("mLeftEdge");
            Field rightEdgeField = viewPager.getClass().getDeclaredField("mRightEdge");
            if (leftEdgeField != null && rightEdgeField != null) {
                leftEdgeField.setAccessible(true);
                rightEdgeField.setAccessible(true);

                leftEdge = (EdgeEffectCompat) leftEdgeField.get(viewPager);
                rightEdge = (EdgeEffectCompat) rightEdgeField.get(viewPager);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every "get_learnProgress" broadcast calls onLoading; the intent's contents are not read.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onLoading();
        }
    };


    /**
     * Uses the versionInfo stored by the version response. The cancel row is shown and wired only
     * when forceUpdate is 0; otherwise it keeps its layout visibility and gets no handler.
     */
    private void createVersionDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(
                this).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        wl.width = (int) (width * 0.8);
        window.setAttributes(wl);
        window.setContentView(R.layout.activity_version_dialog);

        final TextView updatedesc = (TextView) window.findViewById(R.id.verson_updatedesc);
        TextView determine = (TextView) window.findViewById(R.id.verson_update);
        TextView cancle = (TextView) window.findViewById(R.id.verson_cancel);
        LinearLayout ll_verson_cancle = (LinearLayout) window.findViewById(R.id.ll_verson_cancle);

        if (versionInfo.getForceUpdate() == 0) {
            ll_verson_cancle.setVisibility(View.VISIBLE);
            cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        }

        String mes = versionInfo.getUpdateDesc();
        // The server text carries literal backslash-n pairs, which become real line breaks, so
        // "Fix\nNew" as received shows on two lines.
        mes = mes.replace("\\n", "\n");
        updatedesc.setText(mes);


        determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The download URL opens in the explicitly named browser component rather than in
                // a chooser; without that browser, any app that views the link opens it.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(versionInfo.getDownloadUrl()));
                intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    startActivity(intent.setComponent(null));
                }
                alertDialog.dismiss();
            }
        });
    }


}
