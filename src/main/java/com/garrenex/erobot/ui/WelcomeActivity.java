/*
 * Shows a splash image fading in, then decides where the app goes next. init loads the phone,
 * password, name and logout flag that the login screen saved, and starts push registration if
 * there is no ID yet. When the fade starts, loginType is set from those values; when it ends, a
 * first run of a newer version goes to the guide pages, and otherwise saved credentials either
 * trigger automatic login or lead to AuthActivity. The userlogin response then opens the
 * learning-progress screen or, on failure, the login screen.
 */
package com.garrenex.erobot.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.garrenex.erobot.AppDroid;
import com.garrenex.erobot.R;
import com.garrenex.erobot.ViewPagerActivity;
import com.garrenex.erobot.framework.ui.BasicActivity;
import com.garrenex.erobot.framework.ui.base.annotations.ViewInject;
import com.garrenex.erobot.logic.jpush.logic.JPushLogic;
import com.garrenex.erobot.logic.myprofile.logic.UserLogic;
import com.garrenex.erobot.ui.learning.LearningProgressActivity;
import com.garrenex.erobot.util.APKUtil;
import com.garrenex.erobot.util.SPDBHelper;

/**
 * 欢迎界面
 * 实现图片的一个渐入的显示
 */
public class WelcomeActivity extends BasicActivity {
    @ViewInject(R.id.img_welcome)
    private ImageView iv;
    /**
     * Stays at -1 until onAnimationStart sets it to 0 (some credential missing), 1 (user logged
     * out) or 2 (log in automatically).
     */
    private int loginType = -1;
    private UserLogic loginLogic;
    private SPDBHelper spdbHelper;
    private boolean logout;
    private String tel;
    private String passWord;
    private String userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏
        setContentView(R.layout.activity_welcome);
        AnimationEndJump();
    }

    @Override
    protected void init() {
        super.init();
        spdbHelper = new SPDBHelper();
        loginLogic = new UserLogic(this);
        tel = spdbHelper.getString("tel", "");
        passWord = spdbHelper.getString("password", "");
        userName = spdbHelper.getString("username", "");
        // Set to false by a successful manual login.
        logout = spdbHelper.getBoolean("logout", false);
        String registrationId = JPushLogic.getRegistrationID();
        // Push is initialised only when no registration ID exists yet.
        if(TextUtils.isEmpty(registrationId)) {
            JPushLogic.init(true);
        }
    }

    private void AnimationEndJump() {
        // 闪屏页动画效果
        AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
        // The image fades from 10% to full opacity over 3 seconds, and the next screen is chosen
        // only when the fade ends.
        aa.setDuration(3000);
        iv.startAnimation(aa);

        aa.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Any empty saved value means manual login, even if the logout flag is set.
                if (TextUtils.isEmpty(tel) || TextUtils.isEmpty(passWord) || TextUtils.isEmpty(userName)) {
                    loginType = 0;
                } else if (logout) {
                    loginType = 1;
                } else if (!TextUtils.isEmpty(tel) && !TextUtils.isEmpty(passWord) &&
                        !TextUtils.isEmpty(userName) && !logout) {
                    loginType = 2;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(android.view.animation.Animation animation) {
                // A stored version code lower than the installed one (0 when never saved) sends
                // the user to the guide pages first, ahead of any login choice.
                if (spdbHelper.getInteger("VerCode", 0) < APKUtil.getVerCode(WelcomeActivity.this)) {
                    // 首次运行此版本，先显示引导页，引导页结束后再按登录状态跳转
                    startActivity(new Intent(WelcomeActivity.this, ViewPagerActivity.class));
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    finish();
                } else if (loginType == 0) {
                    Intent intent = new Intent(WelcomeActivity.this, AuthActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    finish();
                } else if (loginType == 1) {
                    Intent intent = new Intent(WelcomeActivity.this, AuthActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    finish();
                } else if(loginType == 2) {
                    // This screen stays open until the userlogin response arrives in onResponse.
                    loginLogic.userLogin(userName, passWord, tel.replaceAll(" ", ""));
                }
            }
        });
    }

    @Override
    public void onResponse(Message msg) {
        super.onResponse(msg);
        switch (msg.what) {
            case R.id.userlogin:
                if (checkResponse(msg)) {
                    // Binds push messages to the logged-in user's ID before leaving the splash
                    // screen.
                    JPushLogic.setAlias(AppDroid.getInstance().getUserInfo().getuId());
                    Intent intent = new Intent(this, LearningProgressActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    finish();
                } else {
                    // A rejected automatic login falls back to the manual login screen, which is
                    // filled in with the saved values.
                    Intent intent = new Intent(this, AuthActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    finish();
                }
                break;
            default:

        }
    }

}
