/*
 * Supplies a ViewPager with one fragment per question and picks the fragment class from the
 * question's runtime type. Each fragment receives only its list index under the "index" argument,
 * not the question object itself. Because getItemPosition returns POSITION_NONE, every page is
 * rebuilt whenever the adapter is refreshed.
 */
package com.garrenex.erobot.ui.question.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.garrenex.erobot.framework.ui.BasicFragment;
import com.garrenex.erobot.logic.question.model.BaseQuestion;
import com.garrenex.erobot.logic.question.model.ChoiceQuestion;
import com.garrenex.erobot.logic.question.model.FillQuestion;
import com.garrenex.erobot.logic.question.model.ListenQuestion;
import com.garrenex.erobot.logic.question.model.ReadQuestion;
import com.garrenex.erobot.ui.question.fragment.ChoiceQuestionFragment;
import com.garrenex.erobot.ui.question.fragment.FillQuestionFragment;
import com.garrenex.erobot.ui.question.fragment.ListenQuestionFragment;
import com.garrenex.erobot.ui.question.fragment.ReadQuestionFragment;

import java.util.List;

public class QuestionFragmentAdapter extends FragmentStatePagerAdapter {

    /**
     * The list is read on every getItem and getCount call, so changes to it appear after
     * notifyDataSetChanged.
     */
    private List<BaseQuestion> questionInfos;

    public QuestionFragmentAdapter(FragmentManager fm, List<BaseQuestion> questionInfos) {
        super(fm);
        this.questionInfos = questionInfos;
    }

    @Override
    public Fragment getItem(int position) {
        BasicFragment fragment = null;
        BaseQuestion questionInfo = questionInfos.get(position);
        // The instanceof chain maps each of the four question model types to its own fragment
        // class.
        if (questionInfo instanceof ChoiceQuestion) {
            fragment = new ChoiceQuestionFragment();
        } else if (questionInfo instanceof FillQuestion) {
            fragment = new FillQuestionFragment();
        } else if (questionInfo instanceof ReadQuestion) {
            fragment = new ReadQuestionFragment();
        } else if (questionInfo instanceof ListenQuestion) {
            fragment = new ListenQuestionFragment();
        }
        // The index goes into the Bundle arguments because FragmentStatePagerAdapter may recreate
        // the fragment from saved state, and arguments survive that recreation.
        Bundle args = new Bundle();
        args.putInt("index", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {// 使FragmentStatePagerAdapter可以在适配器notifyDataSetChanged后刷新
        // Reporting every existing page as gone makes the pager destroy and recreate all
        // fragments, instead of reusing ones built from old data.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return questionInfos != null ? questionInfos.size() : 0;
    }

}
