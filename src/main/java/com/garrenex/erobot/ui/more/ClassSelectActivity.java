/*
 * Lets the user pick a class and campus from a server-supplied list, then refreshes their session.
 * The list is requested when the R.id.onLoading message arrives and is shown through
 * ClassSelectAdapter. Tapping a row sends that row's class and campus ids and remembers the row.
 * When the server confirms, the row's names are copied into the shared user info and a fresh login
 * is made with the stored credentials. Once that login succeeds, the push alias is reset, a
 * "get_learnProgress" broadcast is sent and the screen closes. Each step starts only from the
 * success branch of the one before.
 */
package com.garrenex.erobot.ui.more;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garrenex.erobot.AppDroid;
import com.garrenex.erobot.R;
import com.garrenex.erobot.framework.logic.InfoResult;
import com.garrenex.erobot.framework.ui.BasicActivity;
import com.garrenex.erobot.framework.ui.base.annotations.ViewInject;
import com.garrenex.erobot.logic.jpush.logic.JPushLogic;
import com.garrenex.erobot.logic.more.logic.StudyStatisticsLogic;
import com.garrenex.erobot.logic.more.model.ClassSelectInfo;
import com.garrenex.erobot.logic.myprofile.logic.UserLogic;
import com.garrenex.erobot.ui.more.adapter.ClassSelectAdapter;
import com.garrenex.erobot.util.SPDBHelper;

import java.util.List;

/**
 * 班级校区选择
 * 
 * @ClassName: ClassSelectActivity
 */
public class ClassSelectActivity extends BasicActivity {

	@ViewInject(R.id.title_txt)
	private TextView titleText;

	@ViewInject(R.id.title_left_btn)
	private Button leftBtn;

	@ViewInject(R.id.class_list)
	private ListView classList;

	private StudyStatisticsLogic studyStatisticsLogic;

	private ClassSelectAdapter adapter;

	private SPDBHelper spdbHelper;

	private UserLogic userLogic;
	
	/**
	 * Row of the last tap. The selectclass response reads it back to copy that row's campus and
	 * class names, so it must index the same adapter data the request used.
	 */
	private int selectPostion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_select);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregister(studyStatisticsLogic);
	}

	@Override
	protected void init() {
		super.init();
		userLogic = new UserLogic(this);
		spdbHelper = new SPDBHelper();
		studyStatisticsLogic = new StudyStatisticsLogic(this);
		leftBtn.setBackgroundResource(R.drawable.back_bg);
		titleText.setText(getString(R.string.class_select_title_text));

		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SoundPoolPlay(3);
				finish();
			}
		});

		classList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SoundPoolPlay(2);
				showProgress(getString(R.string.loading_text));
				selectPostion = position;
				studyStatisticsLogic
						.selectClass(adapter.getItem(position).getcId(),adapter.getItem(position).getsId());
			}
		});

	}

	@Override
	public void onResponse(Message msg) {
		super.onResponse(msg);
		switch (msg.what) {
		case R.id.getclassselect:
			if (checkResponse(msg)) {
				onSuccess();
				InfoResult infoResult = (InfoResult) msg.obj;
				@SuppressWarnings("unchecked")
				List<ClassSelectInfo> infos = (List<ClassSelectInfo>) infoResult
						.getExtraObj();
				// The first response builds the adapter. Later responses swap its data in place,
				// so the list keeps the same adapter.
				if (adapter == null) {
					adapter = new ClassSelectAdapter(this, infos,
							R.layout.activity_class_select_list_item);
					classList.setAdapter(adapter);
				} else {
					adapter.setDataSource(infos);
					adapter.notifyDataSetChanged();
				}
			}else {
				onFailure();
			}
			break;
		case R.id.onLoading:
			studyStatisticsLogic.getClassSelect();
			break;
		case R.id.selectclass:
			if (checkResponse(msg)) {
				hideProgress();
				AppDroid.getInstance().getUserInfo().setuCampus(adapter.getItem(selectPostion).getsName());
				AppDroid.getInstance().getUserInfo().setuClass(adapter.getItem(selectPostion).getcName());
				showToast(getString(R.string.sc_class_select));
				showProgress(getString(R.string.loading_text));
				// Logs in again with the saved username, password and phone. Spaces are stripped
				// from the phone first, so a stored "12 34" is sent as "1234".
				userLogic.userLogin(
						spdbHelper.getString("username", ""),
						spdbHelper.getString("password", ""),
						spdbHelper.getString("tel", "").replaceAll(" ", ""));
			}
			break;
		case R.id.userlogin:
			if(checkResponse(msg)){
				// Runs only after the re-login succeeds, so the alias uses the user id held after
				// that login. The intent then sends the "get_learnProgress" action.
				JPushLogic.setAlias(AppDroid.getInstance().getUserInfo().getuId());
				sendBroadcast(new Intent("get_learnProgress"));
				finish();
			}
			break;
		}
	}

}
