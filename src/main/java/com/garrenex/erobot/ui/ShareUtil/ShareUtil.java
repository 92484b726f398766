/*
 * Shares a title, link, text and an optional screenshot of a view, either through a dialog listing
 * platforms or straight to one given platform. Both paths end in post, which saves the view as a
 * JPEG, builds the social service on first use and posts with mShareListener. The dialog's grid
 * shows the labels from initShareData through ShareGridViewAdapter and maps a tapped label to its
 * platform. After a platform login the host activity must pass its result to authorizeCallBack,
 * which relies on post having created the service.
 */
package com.garrenex.erobot.ui.ShareUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.garrenex.erobot.AppDroid;
import com.garrenex.erobot.R;
import com.garrenex.erobot.framework.ui.BasicActivity;
import com.garrenex.erobot.util.APKUtil;
import com.garrenex.erobot.util.Constants;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ShareUtil {

    private Activity activity;
    private List<String> shareList;


    /**
     * A non-null list is cleared and then kept in place of the default labels set up by
     * this(activity); a null list keeps those defaults.
     */
    public ShareUtil(Activity activity, List<String> shareList) {
        this(activity);
        if (shareList!=null){
            shareList.clear();
            this.shareList = shareList;
        }
    }


    /**
     * initShareData does not use activity, so running it before the assignment is harmless.
     */
    public ShareUtil(Activity activity) {
            initShareData();
        this.activity = activity;
    }


    /**
     * @Description: 弹出分享平台对话框
     */
    public ShareUtil onShareClick(String title,String url,String content,View shareView) {
        createShareDialog(title,url,content,shareView);
        return this;
    }
    /**
     * Fills title, link and text from the um_share string resources.
     */
    public ShareUtil onShareClick(View shareView) {
        createShareDialog(activity.getString(R.string.um_share_title),
                activity.getString(R.string.um_share_website),
                activity.getString(R.string.um_share_content),
                shareView);
        return this;
    }
    /**
     * Skips the dialog and posts to the given platform at once.
     */
    public ShareUtil onItemViewShare(SHARE_MEDIA share_media,String title,String url,String content,View shareView) {
        post(share_media, title, url, content, shareView);
        return this;
    }

    private void post(SHARE_MEDIA share_media, String title, String url, String content, View shareView) {
        String path = null;
        File file = null;
        // With no view, or when the capture fails, path stays null and the share carries no image.
        if (shareView!=null){
            file = captureScreen(shareView);
        }
        if (file != null) {
            path = file.getAbsolutePath();
        }
        // The service is built only on the first post; later posts, even to another platform or
        // with other text, reuse the title, url, content and image path given then.
        if (mController==null){
            mController = APKUtil.getSocialService(activity,path,title,url,content);
        }
        mController.postShare(activity, share_media, mShareListener);
    }

    public ShareUtil onItemViewShare(SHARE_MEDIA share_media,View shareView) {
        onItemViewShare(share_media,
                activity.getString(R.string.um_share_title),
                activity.getString(R.string.um_share_website),
                activity.getString(R.string.um_share_content),
                shareView);
        return this;
    }

    public UMSocialService mController;
    /**
     * Both callbacks are empty, so the outcome of a post is not reported to the user.
     */
    private SocializeListeners.SnsPostListener mShareListener = new SocializeListeners.SnsPostListener() {

        @Override
        public void onStart() {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
        }
    };

    /**
     * Meant to be called from the activity's onActivityResult; mController is assigned only in
     * post, so a post must have run before this is called.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        /**使用SSO授权必须添加如下代码 */
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }


    private void createShareDialog(String title, final String url, final String content, final View shareView) {

        // The dialog is shown before its window is sized and given content, since AlertDialog
        // installs its own layout when first shown and would replace a view set earlier.
        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        WindowManager wm = (WindowManager) activity
                .getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // The dialog takes 90% of the screen width; a 1080 px wide display gives 972 px.
        wl.width = (int) (width * 0.9);
        window.setAttributes(wl);
        //设置对话框的样式
        window.setContentView(R.layout.layout_sharing);
        //获得gv
        GridView shareGridView = (GridView) window.findViewById(R.id.gv_sharing);
        // A new adapter per dialog, whose platformsMap the click handler below reads.
        final ShareGridViewAdapter gridViewAdapter = new ShareGridViewAdapter(activity,shareList,R.layout.layout_sharing_gridview_item);
        shareGridView.setAdapter(gridViewAdapter);
        shareGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (activity instanceof BasicActivity) {
                    ((BasicActivity)activity).SoundPoolPlay(2);
                }
                // The platform is found from the cell's displayed text, so labels must match
                // platformsMap keys exactly; an unmatched label passes a null platform to post.
                TextView tv = (TextView) view.findViewById(R.id.tv_title);
                String itemTitle = tv.getText().toString();
                post(gridViewAdapter.platformsMap.get(itemTitle), title, url, content, shareView);
            }
        });

    }

    /**
     * shareList is still null when the constructor calls this, so a fresh list is built; it holds
     * seven of the eight labels ShareGridViewAdapter maps, leaving out 腾讯微博.
     */
    private void initShareData(){
        if (shareList!=null){
            shareList.clear();
        }
        shareList = new ArrayList<>();
        shareList.add("微信");
        shareList.add("朋友圈");
        shareList.add("新浪微博");
        shareList.add("QQ好友");
        shareList.add("QQ空间");
        shareList.add("短信");
        shareList.add("邮件");
    }

    /**
     * @param
     * @return file, or null when the screenshot could not be written
     * @Description: 截屏方法
     */
    private File captureScreen(View shareView) {
        //允许当前窗口保存缓存信息
        shareView.setDrawingCacheEnabled(true);
        shareView.buildDrawingCache();
        //获取全屏
        Bitmap bmp = shareView.getDrawingCache();
        // Every capture writes to the same file name in the cache temp directory, so a new
        // screenshot replaces the previous one; missing parent directories are created first.
        File file = new File(APKUtil.getDiskCacheDir(AppDroid.getInstance(), Constants.TEMP_DIR), "share_img.jpg");
        if (file.exists()) file.delete();
        file.getParentFile().mkdirs();

        // The stream is closed whatever happens. A file that could not be written is not
        // returned, so the share goes out without an image.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 70; a false result from compress counts as a failed write.
            if (bmp.compress(Bitmap.CompressFormat.JPEG, 70, out)) {
                out.flush();
            } else {
                return null;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }


}
