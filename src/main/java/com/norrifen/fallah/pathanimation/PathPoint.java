package com.norrifen.fallah.pathanimation;

/**
 * One point of an animation path, with whether the path jumps or draws a line to it.
 */
public class PathPoint {

	public static final int MOVE = 0;
	public static final int LINE = 1;

	/**
	 * Public for PathEvaluator; the points it returns are always moves.
	 */
	public float mX, mY;
	public int mOperation;

	private PathPoint(int operation, float x, float y) {
		mOperation = operation;
		mX = x;
		mY = y;
	}

	public static PathPoint moveTo(float x, float y) {
		return new PathPoint(MOVE, x, y);
	}

	public static PathPoint lineTo(float x, float y) {
		return new PathPoint(LINE, x, y);
	}
}
