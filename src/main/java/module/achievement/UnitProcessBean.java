package module.achievement;

import module.common.bean.ResponseData;

/**
 * Progress of one user in one unit. Completion figures, counts and scores are all kept as strings.
 */
public class UnitProcessBean extends ResponseData {

	/**
	 * 单元进度实体
	 */
	private static final long serialVersionUID = 1L;
	public String success;
	public String id;
	public String unitId;
	public String unitName;
	public String term;
	public String unitNo;
	public String userId;
	public String listenPos; // 听音辨词完成度
	public String cardPos; // 词卡完成度
	public String cardTestPos; // 词卡测试完成度
	public String testPos; // 单词测验完成度
	public String spellPos; // 听写完成度
	public String spellTotal; // 听写总完成度
	public String totalWord; // 总词汇量
	public String totalTest; // 总测试题数
	public String bestMatchTime; // 最高配对次数
	public String totalError; // 累计错误词数
	public String maxPos; // 最大完成度 （你是par榜排第n名）
	public String wordImgPos; // 看图填词完成度

	public String listenNum; // 听音辨词完成
	public String cardNum; // 词卡完成
	public String cardTestNum; // 词卡测试完成
	public String wordImgNum; // 看图填词完成
	public String spellNum; // 听写完成

	public String listenScore ;// 听音辨词得分
	public String cardScore ;// 词卡得分
	public String cardTestScore ;// 词卡测试得分
	public String wordImgScore ;// 看图填词得分
	public String spellScore ;// 听写得分
	
	@Override
	public void release() {

		success = null;
		id = null;
		unitId = null;
		unitName = null;
		term = null;
		unitNo = null;
		userId = null;
		listenPos = null; // 听音辨词完成度
		cardPos = null; // 词卡完成度
		cardTestPos = null; // 词卡测试完成度
		testPos = null; // 单词测验完成度
		spellPos = null; // 听写完成度
		spellTotal = null; // 听写总完成度
		totalWord = null; // 总词汇量
		totalTest = null; // 总测试题数
		bestMatchTime = null; // 最高配对次数
		totalError = null; // 累计错误词数
		maxPos = null; // 最大完成度 （你是par榜排第n名）
		wordImgPos = null; // 看图填词完成度

		// The completion counts go back to "0" instead of null, so code that reads them after
		// release still gets a number string. All other fields become null.
		listenNum = "0"; // 听音辨词完成
		cardNum = "0"; // 词卡完成
		cardTestNum = "0"; // 词卡测试完成
		wordImgNum = "0"; // 看图填词完成
		spellNum = "0"; // 听写完成
		
		listenScore = null;// 听音辨词得分
		cardScore = null;// 词卡得分
		cardTestScore = null;// 词卡测试得分
		wordImgScore = null;// 看图填词得分
		spellScore = null;// 听写得分

		// Subclass fields are cleared before the base class releases its own.
		super.release();
		callGC();
	}

}
