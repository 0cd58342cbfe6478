/*
 * Bean pairing a text segment with an integer start time. release() resets both fields, then runs
 * the parent release and callGC.
 */
package module.flashcard;

import module.common.bean.ResponseData;

public class audio_time extends ResponseData {
	private static final long serialVersionUID = 1L;
	
	public String text;
	
	public int starttime;
	
	@Override
	public void release() {
		text = null;
		starttime = 0;
		
		
		super.release();
		callGC();
	}
}
