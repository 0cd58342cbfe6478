/*
 * Builds the Path that draws a chart value from one point to another.
 */
package com.lorvirix;

import android.graphics.Path;

interface Renderer {

	Path buildPath(float from,float to);
	
}
