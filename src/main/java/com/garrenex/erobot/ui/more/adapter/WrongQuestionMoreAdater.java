/*
 * Binds wrong questions to rows. Each row shows the question text rendered from HTML and a label
 * for its type. When the question has a picture URL, the row also shows that picture, loaded
 * through a Fresco SimpleDraweeView.
 */
package com.garrenex.erobot.ui.more.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garrenex.erobot.R;
import com.garrenex.erobot.framework.ui.BasicAdapter;
import com.garrenex.erobot.logic.question.model.WrongQuestion;

import java.util.List;

public class WrongQuestionMoreAdater extends BasicAdapter<WrongQuestion> {
	public WrongQuestionMoreAdater(Context context,
			List<WrongQuestion> data, int resourceId) {
		super(context, data, resourceId);
	}

	@Override
	protected void getView(int position, View convertView) {
		TextView question_type = findViewById(convertView,
				R.id.question_type);
		TextView question_name = findViewById(convertView,
				R.id.question_name);
		SimpleDraweeView question_img = findViewById(convertView,
				R.id.question_img);

		// The content is parsed twice. The first pass turns escaped entities into markup text, and
		// the second renders it. For example, "&lt;b&gt;x&lt;/b&gt;" first becomes "<b>x</b>",
		// then a bold x.
		question_name.setText(Html.fromHtml(Html.fromHtml(
				getItem(position).getqContent()).toString()));
		// 题型: 0 选择, 1 填空, 2 阅读, 3 听力
		if (getItem(position).getqType() == 0) {
			// A qType outside 0 to 3 matches no branch and leaves the label unchanged.
			question_type.setText(mContext.getString(R.string.select));
		} else if (getItem(position).getqType() == 1) {
			question_type.setText(mContext.getString(R.string.tian));
		} else if (getItem(position).getqType() == 2) {
			question_type.setText(mContext.getString(R.string.read));
		} else if (getItem(position).getqType() == 3) {
			question_type.setText(mContext.getString(R.string.listener));
		}

		// Visibility is set in both branches, so a recycled row that showed a picture hides it
		// when the new question has none; an empty or null URL counts as no picture.
		if (TextUtils.isEmpty(getItem(position).getqContentPicUrl())) {
			question_img.setVisibility(View.GONE);
		} else {
			question_img.setVisibility(View.VISIBLE);
			// The URL string is parsed as is, and the drawee view fetches and displays the image.
			Uri uri = Uri.parse(getItem(position).getqContentPicUrl());
			question_img.setImageURI(uri);
		}

	}

}
