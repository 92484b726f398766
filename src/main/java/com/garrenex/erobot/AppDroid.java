/*
 * Extends Android's Application to set up process-wide services and hold shared app state.
 * onCreate stores the singleton first, then installs the crash handler, LeakCanary, the Fresco
 * image pipeline and push setup. The logged-in UserInfo is cached in memory and also saved as JSON
 * under "USER_INFO" through SPDBHelper, and getUserInfo reloads it from there when the cache is
 * empty. Activity and fragment tracking, top-activity lookup and finishing are passed on to
 * UIStateHelper. exit finishes every tracked activity and then stops MediaService.
 */
package com.garrenex.erobot;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.garrenex.erobot.framework.ui.BasicActivity;
import com.garrenex.erobot.framework.ui.BasicFragment;
import com.garrenex.erobot.framework.ui.util.UIStateHelper;
import com.garrenex.erobot.logic.jpush.logic.JPushLogic;
import com.garrenex.erobot.logic.media.MediaService;
import com.garrenex.erobot.logic.myprofile.model.UserInfo;
import com.garrenex.erobot.util.SPDBHelper;
import com.garrenex.erobot.util.crash2email.GlobalExceptionHandler;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

public class AppDroid extends Application {

    /**
     * Set only in onCreate, so getInstance returns null if called before the Application is
     * created.
     */
    private static AppDroid sInstance;
    private UIStateHelper uiStateHelper;
    /**
     * Memory cache of the stored user; null means it has not been loaded yet or there is no
     * logged-in user.
     */
    private UserInfo userInfo;
    private RefWatcher refWatcher;
    SPDBHelper spdbHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the other setup steps, so code they run can already reach the app
        // through getInstance.
        sInstance = this;
        Thread.setDefaultUncaughtExceptionHandler(new GlobalExceptionHandler());
        uiStateHelper = new UIStateHelper();
        spdbHelper = new SPDBHelper();
        refWatcher = LeakCanary.install(this);
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build());
        JPushLogic.init(true);
    }
    public static AppDroid getInstance() {
        return sInstance;
    }

    public RefWatcher getRefWatcher() {
        return refWatcher;
    }

    public void setUserInfo(UserInfo userInfo) {
        // Passing null saves an empty string rather than deleting the key; getUserInfo treats an
        // empty string as no user.
        if (userInfo == null) {
            spdbHelper.putString("USER_INFO", "");
        } else {
            spdbHelper.putString("USER_INFO", JSON.toJSONString(userInfo));
        }
        this.userInfo = userInfo;
    }

    public UserInfo getUserInfo() {
        // Loads lazily. After setUserInfo(null) the stored value is "", TextUtils.isEmpty is true,
        // and the method keeps returning null.
        if (userInfo == null) {
            String userInfoJson = spdbHelper.getString("USER_INFO", null);
            if (!TextUtils.isEmpty(userInfoJson)) {
                userInfo = JSON.parseObject(userInfoJson, UserInfo.class);
            }
        }
        return userInfo;
    }

    public void addFragment(BasicFragment fragment) {
        uiStateHelper.addFragment(fragment);
    }

    public void addActivity(BasicActivity activity) {
        uiStateHelper.addActivity(activity);
    }

    public void removeFragment(BasicFragment fragment) {
        uiStateHelper.removeFragment(fragment);
    }

    public void removeActivity(BasicActivity activity){
        uiStateHelper.removeActivity(activity);
    }

    public void finishActivity(int offset) {
        uiStateHelper.finishActivity(offset);
    }

    public void finishAll() {
        uiStateHelper.finishAll();
    }

    public BasicActivity getTopActivity() {
        return uiStateHelper.getTopActivity();
    }

    /**
     * The given context is passed to MediaService.actionStop after all tracked activities are
     * finished.
     */
    public void exit(Context context) {
        finishAll();
        MediaService.actionStop(context);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        exit(this);
    }
}
