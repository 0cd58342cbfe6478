/*
 * Response bean holding, all as strings, a word entry's text, example, image and audio paths,
 * answer counts, flags and session status. release nulls each field, then calls the parent release
 * and callGC, so fields read afterwards are null.
 */
package module.user;

import module.common.bean.ResponseData;

public class UserBean extends ResponseData {
	private static final long serialVersionUID = 1L;
	public String id, name, meaning, example, exampleExplain, llxWordId,
			imagepath, imageSmall, audio, total, wrong, correct, seqNo, wrongFlag, favorite, session, status, totalCount;
	public String success;
	public String isChecked;

	@Override
	public void release() {
		id = null;
		id = null;
		name = null;
		meaning = null;
		example = null;
		exampleExplain = null;
		llxWordId = null;
		imagepath = null;
		imageSmall = null;
		audio = null;
		total = null;
		wrong = null;
		correct = null;
		seqNo = null;
		wrongFlag = null;
		favorite = null;
		session = null;
		status = null;
		totalCount = null;
		isChecked = null;
		success = null;
		super.release();
		callGC();
	}

}
