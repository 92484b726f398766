/*
 * Base fragment that builds its view through inflate and keeps AppDroid's fragment list in step
 * with attach and detach.
 */
package com.garrenex.erobot.framework.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrenex.erobot.AppDroid;
import com.garrenex.erobot.framework.ui.base.annotations.ViewUtils;

/**
 * Base fragment: inflate() injects the @ViewInject fields and calls init(root). The fragment is
 * listed in AppDroid while attached (not when constructed: pagers build throw-away instances).
 */
public class BasicFragment extends Fragment {

    /**
     * Inflates layoutId without attaching it, injects target from it, calls init and returns the
     * root for onCreateView.
     */
    protected View inflate(LayoutInflater inflater, ViewGroup container, int layoutId, Object target) {
        // Not attached here, because the fragment manager adds the returned root to container
        // itself.
        View root = inflater.inflate(layoutId, container, false);
        // target may be another object than this fragment, such as a holder whose fields are
        // filled from the same root.
        ViewUtils.inject(target, root);
        init(root);
        return root;
    }

    /**
     * Runs once the views are injected. Arguments and fields set in onAttach are available.
     */
    protected void init(View rootView) {
    }

    @Override
    public void onAttach(Context context) {
        // Also calls onAttach(Activity), which subclasses override.
        super.onAttach(context);
        // Added after super.onAttach, so a subclass's onAttach(Activity) work runs first.
        AppDroid.getInstance().addFragment(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AppDroid.getInstance().removeFragment(this);
    }
}
