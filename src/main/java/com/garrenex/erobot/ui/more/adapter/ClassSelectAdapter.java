/*
 * List adapter for picking a class. Each row shows the class name followed by the sName value, and
 * the row whose class name matches the logged-in user's class is drawn as selected and cannot be
 * clicked.
 */
package com.garrenex.erobot.ui.more.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garrenex.erobot.AppDroid;
import com.garrenex.erobot.R;
import com.garrenex.erobot.framework.ui.BasicAdapter;
import com.garrenex.erobot.framework.ui.util.ViewHolderUtil;
import com.garrenex.erobot.logic.more.model.ClassSelectInfo;

import java.util.List;

public class ClassSelectAdapter extends BasicAdapter<ClassSelectInfo> {
    public ClassSelectAdapter(Context context, List<ClassSelectInfo> data,
                              int resourceId) {
        super(context, data, resourceId);
    }

    @Override
    protected void getView(int position, View convertView) {
        // ViewHolderUtil.get简化adapter代码(android adapter 封装)
        TextView classTxt = ViewHolderUtil.get(convertView, R.id.class_name);

        classTxt.setText(getItem(position).getcName()
                + getItem(position).getsName());

        // Both branches set the background and the enabled state, so a recycled row never keeps
        // the previous row's look.
        if (getItem(position).getcName().equals(
                AppDroid.getInstance().getUserInfo().getuClass())) {
            classTxt.setBackgroundResource(R.drawable.cotent_bg_select);
            classTxt.setEnabled(false);
        } else {
            classTxt.setBackgroundResource(R.drawable.cotentbg);
            classTxt.setEnabled(true);
        }
    }

    @Override
    public boolean isEnabled(int position) {
        // Must use the same test as getView, so the row that looks selected is also the one the
        // list refuses to click.
        if (getItem(position).getcName().equals(
                AppDroid.getInstance().getUserInfo().getuClass())) {
            return false;
        }
        return true;
    }

}
