/*
 * Lists knowledge points as numbered names. Each row has a button that hands its row position and
 * the adapter's type to an OptListener. The map passed to onOptClick uses the exact keys "postion"
 * and "type".
 */
package com.garrenex.erobot.ui.question.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrenex.erobot.R;
import com.garrenex.erobot.framework.ui.BasicAdapter;
import com.garrenex.erobot.logic.question.model.KnowledgeQuestion;
import com.garrenex.erobot.ui.learning.listener.OptListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KnowledgeQuestionAdapter extends BasicAdapter<KnowledgeQuestion> {
    private OptListener optListener;
    private ArrayList<String> globalQIdList;
    /**
     * The same value for every row. It is sent with each click under the key "type".
     */
    private int type;

    public KnowledgeQuestionAdapter(Context context, List<KnowledgeQuestion> data, int resourceId, OptListener optListener, ArrayList<String> globalQIdList, int type) {
        super(context, data, resourceId);
        this.optListener = optListener;
        this.globalQIdList = globalQIdList;
        this.type = type;
    }

    @Override
    protected void getView(int position, View convertView) {
        KnowledgeQuestion knowledgeQuestion = getItem(position);
        final TextView kNameText = (TextView) findViewById(convertView, R.id.kName_text);
        ImageView videoBtn = (ImageView) findViewById(convertView, R.id.video_more_btn);
        // A fresh map is built on each bind and captured by the click listener, so a recycled row
        // reports the position it was most recently bound to.
        final Map<String, Integer> map = new HashMap<>();
        map.put("postion",position);
        map.put("type",type);
        videoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optListener.onOptClick(v,map);
            }
        });
        // position + 1 is added as integers before string concatenation, so position 4 shows "5."
        // followed by the name.
        kNameText.setText(position + 1+"."+knowledgeQuestion.getkName());
    }
}
