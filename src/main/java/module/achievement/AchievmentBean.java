/*
 * Holds one achievement record as strings, such as level, points and coin totals. release clears
 * the fields and then runs ResponseData.release and callGC, so most fields read null afterwards.
 */
package module.achievement;

import module.common.bean.ResponseData;

public class AchievmentBean extends ResponseData {

	private static final long serialVersionUID = 1L;
	public String id;
	public String success;
	public String level;
	public String name;
	public String nameEn;
	public String points;
	public String totalCount;
	public String myTotalCoins;
	public String recordDate;
	public String dateStr;
	public String increaseCoin; //increaseCoin 新增成就币
	public String userId;

	@Override
	public void release() {
		id = null;
		success = null;
		level = null;
		name = null;
		nameEn = null;
		points = null;
		totalCount = null;
		myTotalCoins = null;
		recordDate = null;
		dateStr = null;
		increaseCoin = null;
		super.release();
		callGC();
	}

}
