/*
 * Lists the units of one progress group, received as the serializable "infos" extra, under that
 * group's date description. The "position" extra is kept as the group index and passed on. Tapping
 * a unit plays a sound and opens LearningProgressThreeActivity with the group index, the tapped
 * unit's position and the whole group. The back button plays sound 3 and finishes.
 */
package com.garrenex.erobot.ui.learning;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrenex.erobot.R;
import com.garrenex.erobot.framework.ui.BasicActivity;
import com.garrenex.erobot.framework.ui.base.annotations.ViewInject;
import com.garrenex.erobot.logic.learning.model.LearningProgressInfo;
import com.garrenex.erobot.ui.learning.adapter.LearningProgressChildAdapter;

public class LearningProgressChildActivity extends BasicActivity {


    @ViewInject(R.id.progrss_list_child)
    private ListView listView;

    @ViewInject(R.id.child_title)
    private TextView childTitle;

    /**
     * The default object is replaced in init by the "infos" extra.
     */
    private LearningProgressInfo infos = new LearningProgressInfo();

    private int groupPosition;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning_progress_child);
    }


    @Override
    protected void init() {
        super.init();
        setTitleBar(true, getString(R.string.me_learning_progress), false);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundPoolPlay(3);
                finish();
            }
        });
        infos = (LearningProgressInfo) getIntent().getSerializableExtra("infos");
        // Defaults to 0 when the launching intent carries no position.
        groupPosition = getIntent().getIntExtra("position", 0);

        childTitle.setText(infos.getDateDesc());
        LearningProgressChildAdapter childAdapter = new LearningProgressChildAdapter(this, infos.getUnitList(), R.layout.activity_learning_progress_child_item);
        listView.setAdapter(childAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                SoundPoolPlay(2);
                Intent intent = new Intent(LearningProgressChildActivity.this, LearningProgressThreeActivity.class);
                intent.putExtra("groupPosition", groupPosition);
                intent.putExtra("position", position);
                // The whole group is passed on, together with both indexes, so the next screen can
                // find the tapped unit.
                intent.putExtra("infos", infos);
                startActivity(intent);
            }
        });
    }
}
