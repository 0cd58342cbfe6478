/*
 * Stands in for achartengine's XYSeries, which no registry serves: a list of points.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
	private final List<double[]> mPoints = new ArrayList<double[]>();

	/** The title would show only in a legend, which this stand-in does not draw. */
	public XYSeries(String title) {
	}

	public void add(double x, double y) {
		mPoints.add(new double[] {x, y});
	}

	public int getItemCount() {
		return mPoints.size();
	}

	public double getX(int index) {
		return mPoints.get(index)[0];
	}

	public double getY(int index) {
		return mPoints.get(index)[1];
	}
}
