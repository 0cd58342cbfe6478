/*
 * Holds one class record as strings, including code, name, school, contact details, status and
 * creation date, and extends ResponseData. release nulls every field, then calls
 * ResponseData.release and callGC, so nothing should be read from the bean afterwards.
 */
package module.classpkg;

import module.common.bean.ResponseData;

/**
 * 我的班级实体
 */
public class ClassBean extends ResponseData {

	private static final long serialVersionUID = 1L;
	public String id;
	public String code;
	public String name;
	public String classType;
	public String schoolId;
	public String phone;
	public String email;
	public String url;
	public String logoPath;
	public String contact;
	public String total;
	public String description;
	public String status;
	public String authorId;
	public String activeYn;
	public String createDate;

	@Override
	public void release() {
		

		id = null;
		code = null;
		name = null;
		classType = null;
		schoolId = null;
		phone = null;
		email = null;
		url = null;
		logoPath = null;
		contact = null;
		total = null;
		description = null;
		status = null;
		authorId = null;
		activeYn = null;
		createDate = null;
		status = null;
		super.release();
		callGC();
	}

}
