package com.lorvirix;

/**
 * Animation type used to choose the renderer of a chart value.
 */
public enum AnimationMode {
	/**
	 * Smooth animation in which sectors are drawn in internal ring with
	 * different color.
	 */
	LINEAR,

	/**
	 * Animation in which elements more then 100% sector value are drawn in
	 * internal ring with different color.
	 */
	OVERDRAW
}
