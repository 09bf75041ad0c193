/*
 * Approximates where a line segment passes near a point by sampling points along it.
 */
package com.dalnolin.blocks.tangram;

import android.opengl.Matrix;

public class Geometry {
	
	/**
	 * Samples 100 evenly spaced points from p0 toward p1 (p1 itself is never sampled). It returns
	 * i times the step length for the first point i that lies strictly inside the axis-aligned box
	 * of half-size err around q, or -1 if none does. For example, a segment of length 10 first hit
	 * at step 25 gives 2.5.
	 */
	public static float distanceToHit(float[] p0, float[] p1, float[] q, float err) {
		
		int iterationCount = 100;
		float distance = -1f;
		
		float dist = Matrix.length(p1[0]-p0[0], p1[1]-p0[1], p1[2]-p0[2])/iterationCount;
		
		float stepDx = (p1[0]-p0[0])/iterationCount;
		float stepDy = (p1[1]-p0[1])/iterationCount;
		float stepDz = (p1[2]-p0[2])/iterationCount;
		
		int i=0;
		while (i < iterationCount &&
				!(p0[0]+i*stepDx > q[0]-err && p0[0]+i*stepDx < q[0]+err &&
				  p0[1]+i*stepDy > q[1]-err && p0[1]+i*stepDy < q[1]+err &&	
				  p0[2]+i*stepDz > q[2]-err && p0[2]+i*stepDz < q[2]+err)) {
			i++;
		}
		if (i < iterationCount) {
			distance = i*dist;
		}
		return distance;
	}
}
