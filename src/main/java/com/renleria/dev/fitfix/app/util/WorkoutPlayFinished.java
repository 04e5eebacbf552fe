/*
 * One-method callback; implementers act when playFinished is invoked.
 */
package com.renleria.dev.fitfix.app.util;

public interface WorkoutPlayFinished {

	public void playFinished();
}
