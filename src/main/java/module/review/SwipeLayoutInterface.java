/*
 * Declares three callbacks for a layout's open, close and click events.
 */
package module.review;

public interface SwipeLayoutInterface {
	public void layoutOpen();
	public void layoutClose();
	public void layoutClick();
}
