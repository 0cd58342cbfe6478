/*
 * Extends ResponseData with public string fields for the user, the session and the chosen
 * textbook, term and unit. release sets every instance field of both classes to null and then
 * requests garbage collection.
 */
package module.common.bean;

/**
 * The user and session record, plus the chosen textbook, term and unit.
 */
public class LoginBean extends ResponseData {
	private static final long serialVersionUID = 1L;
	public String id, userId, username, password, firstname, lastname, realName, email, birthday,
			phone, sex, description, imagepath, role, session, licenseKey, classId, success,
			countStudyTime, validityDays;
	public String versionId, versionName, termId, termName, termCode, unitId, unitName, gradeCategory;

	@Override
	public void release() {
		id = null;
		userId = null;
		username = null;
		password = null;
		firstname = null;
		lastname = null;
		realName = null;
		email = null;
		birthday = null;
		phone = null;
		sex = null;
		description = null;
		imagepath = null;
		role = null;
		session = null;
		licenseKey = null;
		classId = null;
		success = null;
		countStudyTime = null;
		validityDays = null;
		versionId = null;
		versionName = null;
		termId = null;
		termName = null;
		termCode = null;
		unitId = null;
		unitName = null;
		gradeCategory = null;
		// super.release clears the inherited info. callGC runs last, so the strings are already
		// unreachable from this bean when collection is requested.
		super.release();
		callGC();
	}
}
