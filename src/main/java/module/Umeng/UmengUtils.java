/*
 * Reports user actions to Umeng analytics. Each static method sends one fixed event id through
 * MobclickAgent.onEvent with the caller's Context. The methods keep no state and can be called in
 * any order. Only the login report attaches extra data: a map holding the user id under the key
 * "userid".
 */
package module.Umeng;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class UmengUtils {

	/**
	 * Attribute key for the user id on the login event; renaming it changes the attribute name the
	 * login events are reported under.
	 */
	private static final String USERID = "userid";
	
	/**
	 * 登录量
	 */
	public static void toLoginClick(Context context,String userid) {
		// A new map is built on every call, so attribute values are never shared between calls; a
		// null userid is stored as-is, since HashMap accepts null values.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(USERID, userid);
		
		// The three-argument onEvent sends the map as event attributes alongside the "login" event
		// id; the other methods use the two-argument form, which sends only the id.
		MobclickAgent.onEvent(context, "login", map);
	}

	//单词首页onbtnWordCard
	public static void to_word_card(Context context){
		// One-argument form: every call simply counts one more "word_card" event, with no
		// attributes attached.
		MobclickAgent.onEvent(context, "word_card");
	}
	//生词本
	public static void to_word_card_collection(Context context){
		MobclickAgent.onEvent(context, "word_card_collection");
	}
	//单词首页onbtnWordLink
	public static void to_word_link(Context context){
		MobclickAgent.onEvent(context, "word_link");
	}
	//单词首页btnWordPractice测验
	public static void to_word_test(Context context){
		MobclickAgent.onEvent(context, "word_test");
	}
	
	//初中:连连看
	public static void to_word_matching(Context context){
		MobclickAgent.onEvent(context, "word_matching");
	}
	
	//初中:听写
	public static void to_word_spelling(Context context){
		MobclickAgent.onEvent(context, "word_spelling");
	}
	//初中:听音选词
	public static void to_word_listening(Context context){
		MobclickAgent.onEvent(context, "word_listening");
	}
	//初中:看图填词
	public static void to_picture_selection(Context context){
		MobclickAgent.onEvent(context, "picture_selection");
	}
	//初中:句式连接
	public static void to_contextual_practice(Context context){
		MobclickAgent.onEvent(context, "contextual_practice");
	}
	
	//初中:单词详情
	public static void to_word_details(Context context){
		MobclickAgent.onEvent(context, "word_details");
	}
	
	//单词详情:错题详情
	public static void to_wrong_word_details(Context context){
		MobclickAgent.onEvent(context, "wrong_word_details");
	}
	//单词详情:错题复习
	public static void to_wrong_word_review(Context context){
		MobclickAgent.onEvent(context, "wrong_word_review");
	}
	
	/**
	 * 单词PK
	 */
	public static void to_word_competition(Context context){
		// The event ids are bare string literals and are not checked anywhere, so a misspelled id
		// is reported as a separate event rather than failing.
		MobclickAgent.onEvent(context, "word_competition");
	}
	/**
	 * 记忆PK
	 */
	public static void to_word_memory(Context context){
		MobclickAgent.onEvent(context, "word_memory");
	}
	
	/**
	 * 跟读开口说
	 */
	public static void to_sound_reading(Context context){
		MobclickAgent.onEvent(context, "sound_reading");
	}
	
	/**
	 * 我的推送练习单
	 */
	public static void to_practice_push(Context context){
		MobclickAgent.onEvent(context, "practice_push");
	}
	
	/**
	 * 更换教材
	 */
	public static void to_change_textbook(Context context){
		MobclickAgent.onEvent(context, "change_textbook");
	}
	/**
	 * 更换头像
	 */
	public static void to_change_avatar(Context context){
		MobclickAgent.onEvent(context, "change_avatar");
	}
	/**
	 * 更换昵称
	 */
	public static void to_change_name(Context context){
		MobclickAgent.onEvent(context, "change_name");
	}
	/**
	 * 更改密码
	 */
	public static void to_change_password(Context context){
		MobclickAgent.onEvent(context, "change_password");
	}
	/**
	 * 绑定手机号
	 */
	public static void to_binding_phonenumber(Context context){
		MobclickAgent.onEvent(context, "binding_phonenumber");
	}
	/**
	 * 缓存资料
	 */
	public static void to_cache_resource(Context context){
		// Records only that the cache action was triggered, not whether the caching that follows
		// succeeds.
		MobclickAgent.onEvent(context, "cache_resource");
	}
}
