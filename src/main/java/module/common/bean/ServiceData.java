/*
 * Holds a pushed exam's record id, exam id, name, push time and teacher name as strings. Accessor
 * names keep the field's lower-case first letter, as in getlisExamRecordId, so callers must use
 * them exactly as spelled.
 */
package module.common.bean;

/**
 * An exam pushed by a teacher.
 */
public class ServiceData {
	private String lisExamRecordId;
	private String lisExamId;
	private String examName;
	private String pushTime;
	private String teachName;

	public String getlisExamRecordId() {
		return lisExamRecordId;
	}

	public void setlisExamRecordId(String lisExamRecordId) {
		this.lisExamRecordId = lisExamRecordId;
	}

	public void setlisExamId(String lisExamId) {
		this.lisExamId = lisExamId;
	}

	public String getexamName() {
		return examName;
	}

	public void setexamName(String examName) {
		this.examName = examName;
	}

	public void setpushTime(String pushTime) {
		this.pushTime = pushTime;
	}

	public String getteachName() {
		return teachName;
	}

	public void setteachName(String teachName) {
		this.teachName = teachName;
	}
}
