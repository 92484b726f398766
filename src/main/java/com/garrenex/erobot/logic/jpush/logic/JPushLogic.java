/*
 * Wraps the JPush SDK for the app: initialisation, reading the registration ID, and registering an
 * alias and tags, each hashed with APKUtil.md5 before sending. Every registration call shares one
 * static callback, which retries on codes 6002 and 6011 and logs the code in all cases.
 */
package com.garrenex.erobot.logic.jpush.logic;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.garrenex.erobot.AppDroid;
import com.garrenex.erobot.framework.log.Logger;
import com.garrenex.erobot.util.APKUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class JPushLogic {
    /** 设置Tags与Alias的结果回调函数 */
    private static TagAliasCallback aliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int responseCode, final String alias, final Set<String> tags) {
            // Retries resend both alias and tags through setAliasAndTags even when the first call
            // was setAlias or setTags alone, and they pass the received values on without hashing
            // them again. There is no retry limit, since each retry registers this same callback.
            if (responseCode == 6002) {
                JPushInterface.setAliasAndTags(AppDroid.getInstance().getApplicationContext(), alias, tags, aliasCallback);
            } else if (responseCode == 6011) {
                // Code 6011 waits 15000 ms on a new Timer before retrying, while 6002 retries at
                // once; any other code only reaches the log line.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        JPushInterface.setAliasAndTags(AppDroid.getInstance().getApplicationContext(), alias, tags, aliasCallback);
                    }
                }, 15000);
            }
            Logger.d("JPushLogic", "setAliasAndTags >>> responseCode:" + responseCode);
        }
    };

    /**
     * 初始化极光推送服务
     *
     * @param debugMode true-开发环境；false-线上环境
     */
    public static void init(boolean debugMode) {
        JPushInterface.setDebugMode(debugMode);
        JPushInterface.init(AppDroid.getInstance().getApplicationContext());
    }

    /**
     * 获取RegistrationID
     */
    public static String getRegistrationID() {
        return JPushInterface.getRegistrationID(AppDroid.getInstance().getApplicationContext());
    }

    /**
     * 设置Alias
     */
    public static void setAlias(String alias) {
        JPushInterface.setAlias(AppDroid.getInstance().getApplicationContext(), APKUtil.md5(alias), aliasCallback);
    }

    /**
     * 设置Tags
     */
    public static void setTags(List<String> tags) {
        // A null list throws on iteration; an empty list sends an empty set, and duplicate tags
        // collapse into one hashed entry.
        Set<String> hashedTags = new HashSet<String>();
        for (String tag : tags) {
            hashedTags.add(APKUtil.md5(tag));
        }
        JPushInterface.setTags(AppDroid.getInstance().getApplicationContext(), hashedTags, aliasCallback);
    }

    /**
     * 设置Alias与Tags
     */
    public static void setAliasAndTags(String alias, List<String> tags) {
        Set<String> hashedTags = new HashSet<String>();
        for (String tag : tags) {
            hashedTags.add(APKUtil.md5(tag));
        }
        JPushInterface.setAliasAndTags(AppDroid.getInstance().getApplicationContext(), APKUtil.md5(alias), hashedTags, aliasCallback);
    }
}
