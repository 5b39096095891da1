package com.norrifen.fallah.pathanimation;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A path of points that an ObjectAnimator walks through with a PathEvaluator.
 */
public class AnimatorPath {

	private ArrayList<PathPoint> mPoints = new ArrayList<PathPoint>();

	public void moveTo(float x, float y) {
		mPoints.add(PathPoint.moveTo(x, y));
	}

	public void lineTo(float x, float y) {
		mPoints.add(PathPoint.lineTo(x, y));
	}

	public Collection<PathPoint> getPoints() {
		// The list itself, in the order the points were added.
		return mPoints;
	}
}
