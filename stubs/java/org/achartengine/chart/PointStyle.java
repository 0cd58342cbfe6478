/*
 * Stands in for achartengine's PointStyle, which no registry serves: the one style the app uses.
 */
package org.achartengine.chart;

public enum PointStyle {
	CIRCLE
}
