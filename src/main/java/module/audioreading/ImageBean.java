/*
 * Keeps an image url, an int what, and two ImageViews, one named horizontal and one vertical,
 * together as a single value. It has no logic beyond its constructor, getters and setters.
 */
package module.audioreading;

import android.widget.ImageView;

public class ImageBean {

	private String url;
	private int what;
	/**
	 * Because the bean holds ImageView references, it keeps those views, and the Context they
	 * hold, alive for as long as the bean is reachable.
	 */
	private ImageView iv_book_horizontal;
	private ImageView iv_book_vertical;

	public ImageBean(String url, int what, ImageView iv_book_horizontal, ImageView iv_book_vertical) {
		super();
		this.url = url;
		this.what = what;
		this.iv_book_horizontal = iv_book_horizontal;
		this.iv_book_vertical = iv_book_vertical;
	}

	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public int getWhat() {
		return what;
	}
	public void setWhat(int what) {
		this.what = what;
	}
	public ImageView getIv_book_horizontal() {
		return iv_book_horizontal;
	}
	public void setIv_book_horizontal(ImageView iv_book_horizontal) {
		this.iv_book_horizontal = iv_book_horizontal;
	}
	public ImageView getIv_book_vertical() {
		return iv_book_vertical;
	}
	public void setIv_book_vertical(ImageView iv_book_vertical) {
		this.iv_book_vertical = iv_book_vertical;
	}
	
	
}
