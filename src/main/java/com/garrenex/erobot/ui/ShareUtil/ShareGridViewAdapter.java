/*
 * Shows each sharing label from the data list as a grid cell with its text and icon, and keeps a
 * second table from the same labels to share platforms for click handlers. The constructor calls
 * init after the superclass constructor, and both maps already exist then because field
 * initializers run first.
 */
package com.garrenex.erobot.ui.ShareUtil;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrenex.erobot.R;
import com.garrenex.erobot.framework.ui.BasicAdapter;
import com.garrenex.erobot.framework.ui.util.ViewHolderUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareGridViewAdapter extends BasicAdapter<String> {

    public ShareGridViewAdapter(Context context, List<String> data, int layoutResID) {
        super(context, data, layoutResID);
        init();
    }

    public HashMap<String, Integer> titleMap = new HashMap<>();

    /**
     * Keys are the exact label strings shown in the grid, so a cell's text is enough to find both
     * its icon and its platform.
     */
    private void init() {
        titleMap.put("微信", R.drawable.weixin);
        titleMap.put("朋友圈", R.drawable.pyq);
        titleMap.put("新浪微博", R.drawable.xweibo);
        titleMap.put("QQ好友", R.drawable.qq);
        titleMap.put("QQ空间", R.drawable.qqzone);
        titleMap.put("腾讯微博", R.drawable.tweibo);
        titleMap.put("短信", R.drawable.duanxin);
        titleMap.put("邮件", R.drawable.mail);
        platformsMap.put("微信", SHARE_MEDIA.WEIXIN);
        platformsMap.put("朋友圈", SHARE_MEDIA.WEIXIN_CIRCLE);
        platformsMap.put("新浪微博", SHARE_MEDIA.SINA);
        platformsMap.put("QQ好友", SHARE_MEDIA.QQ);
        platformsMap.put("QQ空间", SHARE_MEDIA.QZONE);
        platformsMap.put("腾讯微博", SHARE_MEDIA.TENCENT);
        platformsMap.put("短信", SHARE_MEDIA.SMS);
        platformsMap.put("邮件", SHARE_MEDIA.EMAIL);
    }


    /**
     * 填充视图
     */
    @Override
    protected void getView(int position, View convertView) {
        ImageView iv = ViewHolderUtil.get(convertView, R.id.iv_icon);
        TextView tv = ViewHolderUtil.get(convertView, R.id.tv_title);
        String nameStr = mData.get(position);
        tv.setText(nameStr);
        // A label missing from titleMap gives null, and unboxing it to an int resource id throws a
        // NullPointerException, so every label in the data must be a key here.
        iv.setImageResource(titleMap.get(nameStr));
    }

    /**
     * Read by ShareUtil's item click, which finds the platform from the tapped cell's title text.
     */
    public Map<String, SHARE_MEDIA> platformsMap = new HashMap<>();

}
