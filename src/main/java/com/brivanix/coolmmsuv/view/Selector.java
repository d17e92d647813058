/*
 * Turns three drawable resource ids into one StateListDrawable, loading them through the Context
 * given at construction.
 */
package com.brivanix.coolmmsuv.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Builds button backgrounds that follow the pressed and focused states.
 */
public class Selector {
	private Context m_Context;

	public Selector(Context context) {
		m_Context = context;
	}

	/**
	 * The pressed image while pressed, the focused image while focused, the normal one otherwise.
	 */
	public Drawable setBackground(int normal, int pressed, int focused) {
		// A StateListDrawable picks the first state set that matches, in the order added. Pressed
		// therefore wins over focused. The empty set matches any state, so it must stay last or it
		// would hide the other two.
		StateListDrawable bg = new StateListDrawable();
		bg.addState(new int[] { android.R.attr.state_pressed },
				m_Context.getResources().getDrawable(pressed));
		bg.addState(new int[] { android.R.attr.state_focused },
				m_Context.getResources().getDrawable(focused));
		bg.addState(new int[] {}, m_Context.getResources().getDrawable(normal));
		return bg;
	}
}
