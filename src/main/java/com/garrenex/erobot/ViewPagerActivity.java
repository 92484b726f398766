/*
 * Shows four guide images in a ViewPager with a CircleIndicator, and the begin button is handed to
 * that indicator. Tapping the button saves the current version code, reads the stored tel,
 * password, username and logout flag, and then opens AuthActivity or starts an automatic login.
 * The automatic login is answered through onResponse under R.id.userlogin. On success it sets the
 * push alias and opens LearningProgressActivity, and otherwise it opens AuthActivity. Every path
 * finishes this activity.
 */
package com.garrenex.erobot;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.garrenex.erobot.framework.ui.BasicActivity;
import com.garrenex.erobot.framework.ui.base.annotations.ViewInject;
import com.garrenex.erobot.logic.jpush.logic.JPushLogic;
import com.garrenex.erobot.logic.myprofile.logic.UserLogic;
import com.garrenex.erobot.ui.AuthActivity;
import com.garrenex.erobot.ui.learning.LearningProgressActivity;
import com.garrenex.erobot.util.APKUtil;
import com.garrenex.erobot.util.CircleIndicator;
import com.garrenex.erobot.util.SPDBHelper;

public class ViewPagerActivity extends BasicActivity {

    @ViewInject(R.id.viewpager)
    private ViewPager viewPager;
    @ViewInject(R.id.indicator)
    private CircleIndicator indicator;
    @ViewInject(R.id.begin_user)
    private Button beginBtn;
    private int[] guideImageIds;
    private UserLogic loginLogic;
    private SPDBHelper spdbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_view_page);
        // UserLogic is given this activity, and its login result is handled in onResponse.
        loginLogic = new UserLogic(this);
    }

    @Override
    protected void init() {
        super.init();
        spdbHelper = new SPDBHelper();
        // One drawable per page, in display order, given to ViewPagerAdapter.
        guideImageIds = new int[]{
                R.drawable.guide_01,
                R.drawable.guide_02,
                R.drawable.guide_03,
                R.drawable.guide_04
        };
        ViewPagerAdapter welcomeAdapter=new ViewPagerAdapter(guideImageIds);
        viewPager.setAdapter(welcomeAdapter);
        // The indicator is given both the pager and the button, and the button is then hidden so
        // it does not show from the start.
        indicator.setViewPager(viewPager,beginBtn);
        beginBtn.setVisibility(View.GONE);
        viewPager.setCurrentItem(0);
        beginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved under "VerCode" before any login decision, so it is written whichever path
                // is taken.
                spdbHelper.putInteger("VerCode", APKUtil.getVerCode(ViewPagerActivity.this));
                // Any empty credential gives 0. With all three set, a true logout flag gives 1,
                // and otherwise 2, so -1 never remains. Example: tel "12 34", password "p",
                // username "u", logout false gives 2.
                int loginType = -1;
                /*0 账号密码登录 1 注销 2 密码自动登录（正常登录）*/
                String tel=spdbHelper.getString("tel","");
                String passWord=spdbHelper.getString("password","");
                String userName=spdbHelper.getString("username","");
                boolean logout=spdbHelper.getBoolean("logout",false);
                if (TextUtils.isEmpty(tel)
                        || TextUtils.isEmpty(passWord)
                        || TextUtils.isEmpty(userName)) {
                    loginType = 0;
                } else if (logout == true) {
                    loginType = 1;
                } else if (!TextUtils.isEmpty(tel)
                        && !TextUtils.isEmpty(passWord)
                        && !TextUtils.isEmpty(userName)
                        && logout == false) {
                    loginType = 2;
                }
                // Types 0 and 1 do the same thing: they open AuthActivity with a fade and finish
                // this activity, so Back does not return to the guide.
                if(loginType==0){
                    Intent intent=new Intent(ViewPagerActivity.this,AuthActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
                    ViewPagerActivity.this.finish();
                } else if (loginType == 1) {//是否注销
                    Intent intent=new Intent(ViewPagerActivity.this,AuthActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
                    ViewPagerActivity.this.finish();
                } else if (loginType == 2) {//自动登录
                    // Spaces are stripped from tel ("12 34" becomes "1234"). Nothing navigates
                    // here, and the next screen is chosen once the result reaches onResponse.
                    loginLogic.userLogin(userName,passWord,tel.replaceAll(" ",""));
                }
            }
        });
    }

    @Override
    public void onResponse(Message msg) {
        super.onResponse(msg);
        switch (msg.what) {
            case R.id.userlogin://用户登录请求
                // On success, the user id is read from AppDroid's stored user info, so getUserInfo
                // must not be null at this point or this line throws.
                if (checkResponse(msg)) {
                    JPushLogic.setAlias(AppDroid.getInstance().getUserInfo().getuId());
                    Intent intent=new Intent(this, LearningProgressActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
                    ViewPagerActivity.this.finish();
                }else{
                    // Any failed login falls back to the manual login screen.
                    Intent intent=new Intent(this,AuthActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
                    ViewPagerActivity.this.finish();
                }
                break;
            default:
                break;
        }
    }
}
