/*
 * Moves and turns a view through a Camera: each frame slides it along x in proportion to progress,
 * applies fixed y and z offsets and a z rotation, and shifts its pivot. Callers set the public
 * fields before the animation starts; the getters only return them.
 */
package com.renleria.dev.fitfix.app.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class MoveAnimation extends Animation {
	Camera camera = new Camera();
	public float transX = 0.0F, transY = 0.0F, transZ = 0.0F;
	public float centerX = 0.0F, centerY = 0.0F;
	public float centerX1 = 0.0F, centerY1 = 0.0F;
	public float rotate = 0.0F, rotateZ = 0.0F;
	public int speed = 2000;

	public float cenX() {
		return this.centerX;
	}

	public float cenX1() {
		return this.centerX1;
	}

	public float cenY() {
		return this.centerY;
	}

	public float cenY1() {
		return this.centerY1;
	}

	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// speed is read here, so it must be set before the animation is initialized; it is the
		// duration in milliseconds, 2000 by default, and fillAfter keeps the final frame.
		setDuration(this.speed);
		setFillAfter(true);
		setInterpolator(new LinearInterpolator());
	}

	public float rotate() {
		return this.rotate;
	}

	public float rotateZ() {
		return this.rotateZ;
	}

	public int speed() {
		return this.speed;
	}

	public float transX() {
		return this.transX;
	}

	public float transY() {
		return this.transY;
	}

	public float transZ() {
		return this.transZ;
	}

	@Override
	public void applyTransformation(float time, Transformation tran) {
		Matrix matrix = tran.getMatrix();

		// save and restore bracket the frame so translations and rotations do not pile up on the
		// shared camera across frames.
		camera.save();
		// Only x scales with the interpolated time, e.g. transX 200 at time 0.25 gives 50; the y
		// and z offsets apply in full from the first frame.
		camera.translate(transX * time, transY, transZ);

		// The two rotations add, e.g. rotate 30 and rotateZ 15 turn the view 45 degrees about z.
		camera.rotateZ(rotate);
		camera.rotateZ(rotateZ);

		camera.getMatrix(matrix);

		// Moves (centerX, centerY) to the origin before the camera transform, then places the
		// result at (centerX1, centerY1).
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX1, centerY1);

		camera.restore();

	}

}
