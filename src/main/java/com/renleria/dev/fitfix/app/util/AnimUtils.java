/*
 * Wraps Activity.overridePendingTransition so callers choose a paired enter and exit animation by
 * direction. Each call takes effect only when made right after startActivity or finish on the same
 * activity.
 */
package com.renleria.dev.fitfix.app.util;

import android.app.Activity;

import com.renleria.dev.fitfix.R;

public class AnimUtils {

	public static void leftToRight(Activity act) {
		act.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public static void rightToLeft(Activity act) {
		act.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	public static void topToBottom(Activity act) {
		act.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
	}

	public static void bottomToTop(Activity act) {
		act.overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
	}
}
