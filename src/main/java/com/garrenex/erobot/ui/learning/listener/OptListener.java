/*
 * Callback that carries a tapped view and its data from adapters to their screen.
 */
package com.garrenex.erobot.ui.learning.listener;

import android.view.View;

/**
 * #description 选项监听类
 */
public interface OptListener {
	void onOptClick(View v,Object obj);
}
