package module.common.bean;

import java.io.Serializable;

/**
 * Base of the reply beans: the server's "info" message and release().
 */
public class ResponseData implements Serializable {
	private static final long serialVersionUID = 1L;
	public String info;

	public void release() {
		info = null;
	}

	protected void callGC() {
		System.gc();
	}
}
