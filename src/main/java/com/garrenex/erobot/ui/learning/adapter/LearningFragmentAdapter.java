/*
 * Pager adapter that creates one LearningFragment per LearningProgressInfo in the list. Each
 * fragment receives only its page index under "index", not the record, and the page count follows
 * the list size. As a FragmentStatePagerAdapter it asks getItem for a fresh fragment whenever a
 * page has to be built.
 */
package com.garrenex.erobot.ui.learning.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.garrenex.erobot.logic.learning.model.LearningProgressInfo;
import com.garrenex.erobot.ui.learning.fragment.LearningFragment;

import java.util.List;

public class LearningFragmentAdapter extends FragmentStatePagerAdapter {
	private List<LearningProgressInfo> infos;

	public LearningFragmentAdapter(FragmentManager fm, List<LearningProgressInfo> infos) {
		super(fm);
		this.infos = infos;
	}

	@Override
	public Fragment getItem(int position) {
		// Called by the pager only when a page needs a new fragment, so each call builds a new
		// instance.
		LearningFragment learningFragment = new LearningFragment();
		Bundle args = new Bundle();
		args.putInt("index", position);
		learningFragment.setArguments(args);
		return learningFragment;
	}

	@Override
	public int getCount() {
		// The list must be non-null; its size alone fixes how many pages exist.
		return infos.size();
	}
}
