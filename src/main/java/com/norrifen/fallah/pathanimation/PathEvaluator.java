package com.norrifen.fallah.pathanimation;

import com.nineoldandroids.animation.TypeEvaluator;

/**
 * Gives the point between two path points: a line is followed straight, a move jumps to its end.
 */
public class PathEvaluator implements TypeEvaluator<PathPoint> {

	@Override
	public PathPoint evaluate(float t, PathPoint startValue, PathPoint endValue) {
		if (endValue.mOperation == PathPoint.MOVE) {
			return PathPoint.moveTo(endValue.mX, endValue.mY);
		}
		// Straight line: t = 0.5 from (0,0) to (10,4) gives (5,2).
		float x = startValue.mX + t * (endValue.mX - startValue.mX);
		float y = startValue.mY + t * (endValue.mY - startValue.mY);
		return PathPoint.moveTo(x, y);
	}
}
