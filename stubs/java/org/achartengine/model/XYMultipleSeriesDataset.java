/*
 * Stands in for achartengine's XYMultipleSeriesDataset, which no registry serves.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {
	private final List<XYSeries> mSeries = new ArrayList<XYSeries>();

	public void addSeries(XYSeries series) {
		mSeries.add(series);
	}

	public int getSeriesCount() {
		return mSeries.size();
	}

	public XYSeries getSeriesAt(int index) {
		return mSeries.get(index);
	}
}
