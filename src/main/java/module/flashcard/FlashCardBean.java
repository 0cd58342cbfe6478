/*
 * Data bean for one flash card: mostly String fields from the server, plus local UI flags and
 * positions. release() resets every field. Strings go to null, flags to false and ints to 0. The
 * two lists are replaced with new empty lists instead of null. It then calls the parent release
 * and callGC.
 */
package module.flashcard;

import java.util.ArrayList;
import java.util.List;

import module.common.bean.ResponseData;

public class FlashCardBean extends ResponseData {
	private static final long serialVersionUID = 1L;

	public String id;

	public String name;

	public String localaudio;

	public String meaning;

	public String exampleExplain;

	public String imagepath;

	public String imageSmall;

	public String audio;

	public String total;

	public String wrong;

	public String correct;

	public String seqNo;

	public String wrongFlag;

	public String favorite;

	public String coins;

	public String success;

	public String bestMatchTime;

	public String status;
	
	public String example;
	
	public String llxWordId;
	
	public String audioid;
	
	public String paragraph;

	public String paragraphExplain;
	
	public String paragraphResource;

	public List<Integer> llxWordTypes;
	
	/**
	 * Each entry pairs a text segment with an integer start time.
	 */
	public List<audio_time> audio_time;
	
	public String category;
	
	/**
	 * Local UI state rather than server data; release() returns these to false and 0.
	 */
	public boolean visibleState = false;

	public boolean soundState = false;

	public boolean favFlag = false;

	public int pose = 0;

	public int fpose = 0;
	
	@Override
	public void release() {
		id = null;
		name = null;
		localaudio = null;
		meaning = null;
		exampleExplain = null;
		imagepath = null;
		imageSmall = null;
		audio = null;
		total = null;
		wrong = null;
		correct = null;
		seqNo = null;
		wrongFlag = null;
		favorite = null;
		coins = null;
		success = null;
		bestMatchTime = null;
		localaudio = null;
		status = null;
		
		visibleState = false;
		soundState = false;
		favFlag = false;
		pose = 0;
		fpose = 0;
		
		paragraph = null;
		paragraphExplain = null;
		paragraphResource = null;
		
		llxWordId = null;
		example = null;
		audioid = null;
		
		category= null;
		
		// The lists are reset to empty rather than null, so code that iterates them after
		// release() gets no NullPointerException.
		llxWordTypes = new ArrayList<Integer>();
		// The fully qualified class name is needed because the field audio_time hides the class of
		// the same name here.
		audio_time = new ArrayList<module.flashcard.audio_time>();
		
		super.release();
		callGC();
	}
}
