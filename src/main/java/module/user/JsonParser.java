/*
 * Wraps the server's JSON endpoints as static calls that each build a URL, send the session string
 * as the Cookie header through the shared AppConstants.httpclient, read the whole body and copy
 * whichever keys are present into bean fields as strings. Failures are caught and printed, so
 * callers get null, an empty list or a list holding the items parsed before the error. Several
 * calls first read the current unit id from the local DBHelper, and some replace
 * AppConstants.httpclient with Http.getInstance() before sending. Study-time rows from the local
 * database are posted and then deleted once the server confirms them or once they fail validation.
 */
package module.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import module.achievement.AchievmentBean;
import module.achievement.UnitProcessBean;
import module.classpkg.ClassBean;
import module.common.bean.ListQgrade;
import module.common.bean.LoginBean;
import module.common.bean.VersionBean;
import module.common.bean.Wrongword;
import module.common.constants.AppConstants;
import module.common.http.Http;
import module.common.http.HttpRequester;
import module.db.DBHelper;
import module.flashcard.FlashCardBean;
import module.messages.MessageBean;
import module.review.ReviewBean;
import module.spell.spellBean;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; every member is static, and the state they share lives in AppConstants
 * and the local database.
 */
public class JsonParser {

	/**
	 * Loads the logged-in user's profile and returns a LoginBean carrying the passed session
	 * string; returns null when the request or JSON parse fails before any bean is created.
	 */
	public static LoginBean getuser(String session) {
		
		String getUrl = AppConstants.MAIN_URL + "user/loadUser";
		LoginBean bean = null;
		HttpPost getMethod = new HttpPost(getUrl);
		
		try {
			
			// Every request in this class sends X-Requested-With: XMLHttpRequest and uses the
			// caller's session string, unchanged, as the whole Cookie header value.
			getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
			getMethod.setHeader("Cookie", session);
			HttpResponse response = AppConstants.httpclient.execute(getMethod);
			// EntityUtils.toString reads the whole body into memory; the JSONObject constructor
			// then throws for a reply that is not a JSON object, and the catch below turns that
			// into a null result.
			String result = EntityUtils.toString(response.getEntity());
			
			JSONObject json = new JSONObject(result);
			// With a 'data' object present the profile path runs; otherwise only the success flag
			// is kept, and if 'success' is also missing getString throws after the bean was
			// created, so the caller gets a bean whose success field is unset.
			if (json.has("data")){
				JSONObject item;
				// The loop runs once per top-level key of the response, and each pass builds a
				// fresh bean from the same 'data' object, so the bean left after the last pass
				// holds the same values as any other pass would.
				for (int i = 0, n = json.length(); i < n; i++) {
					bean = new LoginBean();
	
					if(json.has("success")) { 
						bean.success = json.getString("success"); 
					}
					
					if(json.has("data"))
					{ 
						item = json.getJSONObject("data");

						 if(item.has("id")) { 
							 bean.id = item.getString("id"); 
						 }
						 if(item.has("classId")) { 
							 bean.classId = item.getString("classId"); 
						 }
						 if(item.has("birthday")) { 
							 bean.birthday = item.getString("birthday"); 
						 } 
						 if(item.has("phone")) {
							 bean.phone = item.getString("phone"); 
						 } 
						 if(item.has("sex")) { 
							 bean.sex = item.getString("sex"); 
						 } 
						 if(item.has("username")) { 
							 bean.username = item.getString("username"); 
						 }
						 if(item.has("imagepath")) { 
							 bean.imagepath = item.getString("imagepath"); 
						 } 
						 if(item.has("email")) { 
							 bean.email = item.getString("email"); 
						 } 
						 if(item.has("description")) { 
							 bean.description = item.getString("description"); 
						 } 
						 if(item.has("role")){ 
							 bean.role = item.getString("role"); 
						 } 
						 if(item.has("realName")) { 
							 bean.realName = item.getString("realName"); 
						 } 
						 if(item.has("licenseKey")) { 
							 bean.licenseKey = item.getString("licenseKey"); 
						 } 
						 if(item.has("validityDays")) { 
							 bean.validityDays = item.getString("validityDays"); 
						 } 
						 if(item.has("phone")) { 
							 bean.phone = item.getString("phone"); 
						 }
						 
						 if(item.has("countStudyTime")) { 
							 bean.countStudyTime = item.getString("countStudyTime"); 
						 }
						 
						 if(item.has("userId")) { 
							 bean.userId = item.getString("userId"); 
						 }
						 
							 // Sets the shared AppConstants.homeWorkUid and ZYZS_URL as a side
							 // effect. Both are filled only when homeWorkUid is non-empty and
							 // access_key, timestamp, nonce and signature are all present; every
							 // other case clears both to empty strings, so values from an earlier
							 // login do not remain in the static fields.
							 if(item.has("homeWorkUid")) {
								 if(item.getString("homeWorkUid")!=null&&item.getString("homeWorkUid").length()>0){
									 
									  if(item.has("access_key")&&item.has("timestamp")&&item.has("nonce")&&item.has("signature")){
										   AppConstants.homeWorkUid = item.getString("homeWorkUid"); 
										   // The link is ZYZS followed by user_uid, access_key,
										   // timestamp, nonce and signature as query values in
										   // that order; each value is inserted as received, with
										   // no URL encoding.
										   AppConstants.ZYZS_URL=AppConstants.ZYZS+ "?user_uid=" + item.getString("homeWorkUid")+ "&access_key="+ item.getString("access_key") + "&timestamp="+ item.getString("timestamp") + "&nonce="+ item.getString("nonce")+"&signature="+ item.getString("signature") ;
									  }else{
										  AppConstants.ZYZS_URL="";
										  AppConstants.homeWorkUid = "";
									  }
									  
								 }else{
									 AppConstants.ZYZS_URL="";
									  AppConstants.homeWorkUid = "";
								 }
							 }else{
								 AppConstants.ZYZS_URL="";
								  AppConstants.homeWorkUid = "";
							 }
						 
						 	bean.session = session;
						
					}
					
				 }

			}
			else{

				bean = new LoginBean();
				bean.success = json.getString("success"); 
				bean.session = session;
				
			 }

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			System.gc();
		}
		return bean;
	}
	/**
	 * Returns up to three strings in the fixed order ifClassUser, reTermId, gradeId. A missing key
	 * is skipped rather than padded, so later values shift down: a response without reTermId
	 * yields [ifClassUser, gradeId] and position 1 then holds the grade id.
	 */
	public static List<String> getclass(String session) {
		String getUrl = AppConstants.MAIN_URL + "user/loadUserGradeRecommend";
		List<String>dataList=new ArrayList<String>();
		
		HttpPost getMethod = new HttpPost(getUrl);
		
		try {
			
			getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
			getMethod.setHeader("Cookie", session);
			HttpResponse response = AppConstants.httpclient.execute(getMethod);
			String result = EntityUtils.toString(response.getEntity());
			
			JSONObject json = new JSONObject(result);

			
			 if(json.has("ifClassUser")) { 
				 dataList.add(json.getString("ifClassUser")); 
			 }
			 if(json.has("reTermId")) {
				 dataList.add(json.getString("reTermId"));
			 }
			 if(json.has("gradeId")) { 
				 dataList.add(json.getString("gradeId")); 
			 } 
				
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			System.gc();
		}
		return dataList;
	}
	/**
	 * Reads the 'results' array into VersionBeans with id, name, description and isFree. There is
	 * no has check on 'results', so a reply without it throws JSONException, which is caught and
	 * leaves the list empty.
	 */
	public static List<VersionBean> getlistVersion(String session) {
		String url=AppConstants.MAIN_URL;
		String getUrl = url + "english/listVersion";
		List<VersionBean>dataList=new ArrayList<VersionBean>();
		
		HttpPost getMethod = new HttpPost(getUrl);
		
		try {
			
			getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
			getMethod.setHeader("Cookie", session);
			HttpResponse response = AppConstants.httpclient.execute(getMethod);
			String result = EntityUtils.toString(response.getEntity());
			
			JSONObject json = new JSONObject(result);

			
				JSONArray jArray = json.getJSONArray("results");
				VersionBean bean;
				JSONObject item;
				for (int i = 0, n = jArray.length(); i < n; i++) {
					bean = new VersionBean();
					item = jArray.getJSONObject(i);

					 if(item.has("id")) { 
						 bean.id = item.getString("id"); 
					 } 
					 if(item.has("name")) { 
						 bean.name = item.getString("name"); 
					 } 
					 if(item.has("description")) { 
						 bean.description = item.getString("description"); 
					 } 
					 if(item.has("isFree")) { 
						 bean.isFree = item.getString("isFree"); 
					 } 
					 dataList.add(bean); 
					 }
				 
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			System.gc();
		}
		return dataList;
	}

	/**
	 * Same shape as the version list but for grade rows (id, gradeCode, gradeName, category); a
	 * malformed element stops the loop and keeps the rows already added.
	 */
	public static  List<ListQgrade> getlistQgrade(String session) {
		String url=AppConstants.MAIN_URL;
		String getUrl = url + "qclass/listQgrade";
		List<ListQgrade>dataList=new ArrayList<ListQgrade>();
		
		HttpPost getMethod = new HttpPost(getUrl);
		
		try {
			
			getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
			getMethod.setHeader("Cookie", session);
			HttpResponse response = AppConstants.httpclient.execute(getMethod);
			String result = EntityUtils.toString(response.getEntity());
			
			JSONObject json = new JSONObject(result);

			
				JSONArray jArray = json.getJSONArray("results");
				ListQgrade bean;
				JSONObject item;
				for (int i = 0, n = jArray.length(); i < n; i++) {
					bean = new ListQgrade();
					item = jArray.getJSONObject(i);

					 if(item.has("id")) { 
						 bean.id = item.getString("id"); 
					 } 
					 if(item.has("gradeCode")) { 
						 bean.gradeCode = item.getString("gradeCode");  
					 } 
					 if(item.has("gradeName")) { 
						 bean.gradeName = item.getString("gradeName"); 
					 } 
					 if(item.has("category")) { 
						 bean.category = item.getString("category"); 
					 } 
					 dataList.add(bean); 
					 }
				 
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			System.gc();
		}
		return dataList;
	}

	/**
	 * Fetches one unit's progress from the caller-supplied url with unitId as the query. There are
	 * three outcomes: a filled bean when 'obj' is present, a bean holding only the success flag
	 * when just 'success' is present, and null when neither key exists or the request fails.
	 */
	public static  UnitProcessBean getUnitProcess(String phpsessid,String url, String unit_id) {
		
		String getUrl=url+ "?unitId="+unit_id;
		UnitProcessBean  bean=null;
		
		HttpPost getMethod = new HttpPost(getUrl);
		try {
			
			getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
			getMethod.setHeader("Cookie", phpsessid);
			HttpResponse response = AppConstants.httpclient.execute(getMethod);
			String result = EntityUtils.toString(response.getEntity());
			
			JSONObject json = new JSONObject(result);

			if(json.has("obj")){
				
				JSONObject item = json.getJSONObject("obj");
				bean=new UnitProcessBean();
				 // The success flag comes from the top-level object, not from 'obj'.
				 if(json.has("success")) { 
					 bean.success = json.getString("success"); 
				 } 
				 if(item.has("id")) { 
					 bean.id = item.getString("id"); 
				 }  
				 if(item.has("unitId")) { 
					 bean.unitId =  item.getString("unitId"); 
				 } 
				 if(item.has("unitName")) { 
					 bean.unitName =  item.getString("unitName"); 
				 } 
				 if(item.has("term")) { 
					 bean.term = item.getString("term"); 
				 } 
				 if(item.has("unitNo")) { 
					 bean.unitNo =  item.getString("unitNo"); 
				 } 
				 if(item.has("userId")) { 
					 bean.userId =  item.getString("userId"); 
				 } 
				 if(item.has("listenPos")) { 
					 bean.listenPos =  item.getString("listenPos"); 
				 } 
				 if(item.has("cardPos")) { 
					 bean.cardPos =  item.getString("cardPos"); 
				 } 
				 if(item.has("cardTestPos")) { 
					 bean.cardTestPos =  item.getString("cardTestPos"); 
				 } 
				 if(item.has("testPos")) { 
					 bean.testPos =  item.getString("testPos"); 
				 } 
				 if(item.has("spellPos")) { 
					 bean.spellPos =  item.getString("spellPos"); 
				 } 
				 if(item.has("spellTotal")) { 
					 bean.spellTotal =  item.getString("spellTotal"); 
				 } 
				 if(item.has("totalWord")) { 
					 bean.totalWord =  item.getString("totalWord"); 
				 } 
				 if(item.has("totalTest")) { 
					 bean.totalTest =  item.getString("totalTest"); 
				 } 
				 if(item.has("bestMatchTime")) { 
					 bean.bestMatchTime =  item.getString("bestMatchTime"); 
				 } 
				 if(item.has("totalError")) { 
					 bean.totalError =  item.getString("totalError"); 
				 } 
				 if(item.has("maxPos")) { 
					 bean.maxPos =  item.getString("maxPos"); 
				 } 
				 if(item.has("wordImgPos")) { 
					 bean.wordImgPos =  item.getString("wordImgPos"); 
				 } 
				 if(item.has("listenNum")) { 
					 bean.listenNum =  item.getString("listenNum"); 
				 } 
				 if(item.has("cardNum")) { 
					 bean.cardNum =  item.getString("cardNum"); 
				 } 
				 if(item.has("cardTestNum")) { 
					 bean.cardTestNum =  item.getString("cardTestNum"); 
				 } 
				 if(item.has("wordImgNum")) { 
					 bean.wordImgNum =  item.getString("wordImgNum"); 
				 } 
				 if(item.has("spellNum")) { 
					 bean.spellNum =  item.getString("spellNum"); 
				 } 
				 // Each score becomes a whole-number string by adding 0.55 and flooring, which
				 // rounds up from a fractional part of 0.45: 79.45 gives 80.0 and then 80, while
				 // 79.44 gives 79.99 and then 79. getDouble throws on a non-numeric value; the
				 // catch below then returns the bean with only the fields set before it.
				 if(item.has("listenScore")) { 
					 double listenScore = item.getDouble("listenScore"); 
					 listenScore+=0.55;
					 int listenScore_Integer = (int)(Math.floor(listenScore));
					 bean.listenScore =  listenScore_Integer+""; 
				 } 
				 if(item.has("cardScore")) { 
					 double cardScore = item.getDouble("cardScore"); 
					 cardScore+=0.55;
					 int cardScore_Integer = (int)(Math.floor(cardScore));
					 bean.cardScore =  cardScore_Integer+""; 
				 }
				 
				 if(item.has("cardTestScore")) { 
					 double cardTestScore = item.getDouble("cardTestScore"); 
					 cardTestScore+=0.55;
					 int cardTestScore_Integer = (int)(Math.floor(cardTestScore));
					 bean.cardTestScore =  cardTestScore_Integer+""; 
				 } 
				 if(item.has("wordImgScore")) {
					 double wordImgScore = item.getDouble("wordImgScore"); 
					 wordImgScore+=0.55;
					 int wordImgScore_Integer = (int)(Math.floor(wordImgScore));
					 bean.wordImgScore =  wordImgScore_Integer+""; 
				 } 
				 if(item.has("spellScore")) { 
					 double spellScore = item.getDouble("spellScore"); 
					 spellScore+=0.55;
					 int spellScore_Integer = (int)(Math.floor(spellScore));
					 bean.spellScore =  spellScore_Integer+""; 
				 } 
			}
			
			else if(json.has("success")){
				
				bean=new UnitProcessBean();
				 if(json.has("success")) { 
					 bean.success = json.getString("success"); 
				 } 

			}
				

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			System.gc();
		}
		return bean;
	}

	/**
	 * Lists the terms of one version by GET with versionId in the query; parsing matches
	 * getlistVersion without isFree, and a reply without 'results' leaves the list empty.
	 */
	public static List<VersionBean> getlistTerm(String session, String vid) {
		String url=AppConstants.MAIN_URL;
		String getUrl = url + "english/listTerm?versionId=" + vid;
		List<VersionBean>dataList=new ArrayList<VersionBean>();
		
		HttpGet getMethod = new HttpGet(getUrl);
		
		try {
			
			getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
			getMethod.setHeader("Cookie", session);
			HttpResponse response = AppConstants.httpclient.execute(getMethod);
			String result = EntityUtils.toString(response.getEntity());
			
			JSONObject json = new JSONObject(result);

			
				JSONArray jArray = json.getJSONArray("results");
				VersionBean bean;
				JSONObject item;
				for (int i = 0, n = jArray.length(); i < n; i++) {
					bean = new VersionBean();
					item = jArray.getJSONObject(i);

					 if(item.has("id")) { 
						 bean.id = item.getString("id"); 
					 } 
					 if(item.has("name")) { 
						 bean.name = item.getString("name"); 
					 } 
					 if(item.has("description")) { 
						 bean.description = item.getString("description");  
					 } 
					 
					 dataList.add(bean); 
					 }
				 
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			System.gc();
		}
		return dataList;
	}

	/**
	 * Replaces the shared AppConstants.httpclient with Http.getInstance() before sending, so this
	 * request and every later call in the class that uses AppConstants.httpclient go through that
	 * client.
	 */
	public static List<VersionBean> getlistUnit(String session, String vid) {
		 AppConstants.httpclient = Http.getInstance();
		String url=AppConstants.MAIN_URL+"english/";
		String getUrl = url + "listUnit?termId=" + vid;
		List<VersionBean>dataList=new ArrayList<VersionBean>();
		
		HttpGet getMethod = new HttpGet(getUrl);
		
		try {
			
			getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
			getMethod.setHeader("Cookie", session);
			HttpResponse response = AppConstants.httpclient.execute(getMethod);
			String result = EntityUtils.toString(response.getEntity());
			
			JSONObject json = new JSONObject(result);

			
				JSONArray jArray = json.getJSONArray("results");
				VersionBean bean;
				JSONObject item;
				for (int i = 0, n = jArray.length(); i < n; i++) {
					bean = new VersionBean();
					item = jArray.getJSONObject(i);

					 if(item.has("id")) { 
						 bean.id = item.getString("id"); 
					 } 
					 // displayname must be read before name, because the name branch below builds
					 // its label from it.
					 if(item.has("displayname")) { 
						 bean.displayname = item.getString("displayname"); 
					 } 
					 if(item.has("unitno")) { 
						 bean.unitno = item.getString("unitno"); 
					 } 
					 if(item.has("name")) { 
						 // Names containing both UNIT and TOPIC, in any letter case, are kept as
						 // they are; any other name gets displayname and ' :' in front, so
						 // displayname 'Unit 1' and name 'Hello' give 'Unit 1 :Hello'. If
						 // displayname was absent, string concatenation makes the prefix 'null :'.
						 if(item.getString("name").toUpperCase().indexOf("UNIT")>=0&&item.getString("name").toUpperCase().indexOf("TOPIC")>=0){
							 bean.name = item.getString("name"); 
						 }
						 else{
							 bean.name = bean.displayname+" :"+item.getString("name"); 
						 }
					 } 
					 if(item.has("remarks")) { 
						 bean.remarks = item.getString("remarks");  
					 }
					 dataList.add(bean); 
					 }
				 
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			System.gc();
		}
		return dataList;
	}

	/**
	 * Returns a list whose first element is a summary bean (totalCount, myTotalCoins, success),
	 * followed by one bean per level.
	 */
	public static List<AchievmentBean> getachievement(String session) {
		String url=AppConstants.MAIN_URL;
		String getUrl = url + "pointLevel/listLevel" ;
		List<AchievmentBean>dataList=new ArrayList<AchievmentBean>();
		
		HttpGet getMethod = new HttpGet(getUrl);
		
		try {
			
			getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
			getMethod.setHeader("Cookie", session);
			HttpResponse response = AppConstants.httpclient.execute(getMethod);
			String result = EntityUtils.toString(response.getEntity());
			
			JSONObject json = new JSONObject(result);

				AchievmentBean temp =new AchievmentBean();
				
				if(json.has("totalCount")) { 
					 temp.totalCount = json.getString("totalCount"); 
				 } 
				 if(json.has("myTotalCoins")) { 
					 temp.myTotalCoins = json.getString("myTotalCoins"); 
				 } 
				 if(json.has("success")) { 
					 temp.success = json.getString("success"); 
				 } 
				 // The summary is inserted at index 0 before any level is parsed, so it stays
				 // first even when 'results' is missing or parsing fails partway.
				 dataList.add(0,temp); 
				
				if (json.has("results"))
				{
					JSONArray jArray = json.getJSONArray("results");
					JSONObject item;
					for (int i = 0, n = jArray.length(); i < n; i++) {
						AchievmentBean bean=new AchievmentBean();
						
						item =jArray.getJSONObject(i);
						
						 if(item.has("id")) { 
							 bean.id = item.getString("id"); 
						 } 
						 if(item.has("level")) {
							 bean.level = item.getString("level"); 
						 } 
						 if(item.has("name")) {
							 bean.name = item.getString("name"); 
						 } 
						 if(item.has("nameEn")) {
							 bean.nameEn = item.getString("nameEn"); 
						 } 
						 if(item.has("points")) { 
							 bean.points = item.getString("points"); 
						 }
						 
						 // Each level is inserted at index 1, pushing earlier levels back, so
						 // levels end up in reverse response order: results [A, B, C] give
						 // [summary, C, B, A].
						 dataList.add(1,bean);
					}
				}
				 

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			System.gc();
		}
		return dataList;
	}

	/**
	 * Reads the 'weekcoins' array into beans; a reply without that key gives an empty list.
	 */
	public static List<AchievmentBean> getachievementcoin(String session) {
		String url=AppConstants.MAIN_URL;
		String getUrl = url + "achievement/weekCoins" ;
		List<AchievmentBean>dataList=new ArrayList<AchievmentBean>();
		
		HttpGet getMethod = new HttpGet(getUrl);
		
		try {
			
			getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
			getMethod.setHeader("Cookie", session);
			HttpResponse response = AppConstants.httpclient.execute(getMethod);
			String result = EntityUtils.toString(response.getEntity());
			
			JSONObject json = new JSONObject(result);

			if (json.has("weekcoins"))
			{
				JSONArray jArray = json.getJSONArray("weekcoins");
				AchievmentBean bean;
				JSONObject item;
				for (int i = 0, n = jArray.length(); i < n; i++) {
					bean = new AchievmentBean();
					item = jArray.getJSONObject(i);

					 if(item.has("userId")) { 
						 // userId, points and recordDate are read as ints and then turned into
						 // strings, so a non-integer value throws JSONException and the catch
						 // below returns the beans added before that element.
						 bean.userId = item.getInt("userId")+""; 
					 } 
					 if(item.has("points")) { 
						 bean.points = item.getInt("points")+""; 
					 } 
					 if(item.has("recordDate")) { 
						 bean.recordDate = item.getInt("recordDate")+""; 
					 } 
					 if(item.has("dateStr")) { 
						 bean.dateStr = item.getString("dateStr"); 
					 } 
					 if(item.has("increaseCoin")) { 
						 bean.increaseCoin = item.getString("increaseCoin"); 
					 } 
					 dataList.add(bean); 
					 }
			}
			 

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			System.gc();
		}
		return dataList;
	}

		/**
		 * Fetches one spelling item for the unit stored with the default user in the local
		 * database, with seqNo in the query. Returns null only when the request or parse fails; a
		 * reply without 'data' yields a bean holding isChecked and success alone.
		 */
		public static spellBean  getSpell(String session,String url,int seqNo,Context cnx)
	{
		DBHelper db = DBHelper.getInstance(cnx);
		// The database is opened, read and closed before the network call, so the unit id is fixed
		// at call time and no database connection is held during the request; data.release() runs
		// only after unitId has been copied out.
		db.open();
		LoginBean data = db.getUser_default();
		String unit_id=data.unitId;
		db.close();
		data.release();
		
		String getUrl=url+"?unitId=" + unit_id+"&seqNo="+seqNo;
		spellBean bean=null;
		
		HttpPost getMethod = new HttpPost(getUrl);
		
		try {
			getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
			getMethod.setHeader("Cookie", session);
			HttpResponse response = AppConstants.httpclient.execute(getMethod);
			String result = EntityUtils.toString(response.getEntity());
			
			JSONObject json = new JSONObject(result);

			
			if(json.has("data")){
				JSONObject item;
				// The loop repeats once per top-level key, each pass building a new bean from the
				// same 'data' object, so the bean left after the loop carries the same item
				// fields.
				for (int i = 0, n = json.length(); i < n; i++) {
					bean=new spellBean();
						if(json.has("data")) { 
							
							 item = json.getJSONObject("data");

							 if(item.has("id")) { 
								 bean.id = item.getString("id"); 
							 } 
							 if(item.has("name")) { 
								 bean.name = item.getString("name"); 
							 } 
							 if(item.has("meaning")) { 
								 bean.meaning = item.getString("meaning"); 
							 } 
							 if(item.has("example")) { 
								 bean.example = item.getString("example"); 
							 } 
							 if(item.has("exampleExplain")) { 
								 bean.exampleExplain = item.getString("exampleExplain"); 
							 }
							 if(item.has("imagepath")) { 
								 bean.imagepath = item.getString("imagepath"); 
							 } 
							 if(item.has("imageSmall")) { 
								 bean.imageSmall = item.getString("imageSmall"); 
							 } 
							 if(item.has("audio")) { 
								 bean.audio = item.getString("audio"); 
							 } 
							 if(item.has("total")) { 
								 bean.total = item.getString("total"); 
							 } 
							 if(item.has("wrong")) { 
								 bean.wrong = item.getString("wrong"); 
							 } 
							 if(item.has("correct")) { 
								 bean.correct = item.getString("correct"); 
							 } 
							 if(item.has("seqNo")) {
								 bean.seqNo = item.getString("seqNo"); 
							 } 
							 if(item.has("status")) { 
								 bean.status = item.getString("status"); 
							 } 
							 if(item.has("favorite")) { 
								 bean.favorite = item.getString("favorite"); 
							 }
						} 

				}
				// Top-level fields are applied after the item fields, so a top-level seqNo
				// overwrites the seqNo read from 'data'.
				bean.session=session;
				if(json.has("totalCount")){
					bean.totalCount=json.getString("totalCount");
				}
				if(json.has("seqNo")){
					bean.seqNo=json.getString("seqNo");
				}
				if(json.has("isChecked")) { 
					 bean.isChecked = json.getString("isChecked"); 
				 }
				if(json.has("success")){
					bean.success=json.getString("success");
				}
				}
			else{
				bean=new spellBean();
				if(json.has("isChecked")) { 
					 bean.isChecked = json.getString("isChecked"); 
				 } 
				if(json.has("success")){
					bean.success=json.getString("success");
				}
				
				}
			 
				

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			System.gc();
		}
		return bean;
		
	}
			/**
			 * Reports one spelling answer for the stored unit; correct2 goes into the query as an
			 * int and showTip2 as the text 'true' or 'false'. The bean is created only after a
			 * successful parse, so any failure returns null.
			 */
			public static spellBean Spell_submit(String phpsessid,String URL2, int seqNo,int correct2,boolean showTip2,Context cnx) {
		DBHelper db = DBHelper.getInstance(cnx);
		db.open();
		LoginBean data = db.getUser_default();
		String unit_id=data.unitId;
		db.close();
		data.release();

		String getUrl=URL2+ "?unitId="+unit_id+"&seqNo="+seqNo+"&correct="+correct2+"&showTip="+showTip2;
		spellBean bean =null;
		HttpPost getMethod = new HttpPost(getUrl);
		
		try {
			
			getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
			getMethod.setHeader("Cookie", phpsessid);
			HttpResponse response = AppConstants.httpclient.execute(getMethod);
			String result = EntityUtils.toString(response.getEntity());
			
			JSONObject json = new JSONObject(result);

				bean=new spellBean();
				 if(json.has("seqNo")) { 
					 bean.seqNo = json.getString("seqNo"); 
				 }
				 
				 if(json.has("coins")) { 
					 bean.coins = json.getString("coins"); 
				 }
				 
				 if(json.has("success")) { 
					 bean.success = json.getString("success"); 
				 }
				 
				 if(json.has("wrongCount")) { 
					 bean.wrongCount = json.getString("wrongCount"); 
				 }
				 
				 if(json.has("totalCount")) { 
					 bean.totalCount = json.getString("totalCount"); 
				 }
				 
				 
				 

			
				

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			System.gc();
		}
		return bean;
	}
			
	/**
	 * Lists every word of a unit; the request URL is written to the error log before sending.
	 */
	public static List<FlashCardBean> getlistword(String session, String unit_id) {
		String url=AppConstants.MAIN_URL;
		String getUrl = url + "english/listWord?unitId=" + unit_id+"";
		
		Log.e("manman", getUrl);
		
		List<FlashCardBean>dataList=new ArrayList<FlashCardBean>();
		
		HttpGet getMethod = new HttpGet(getUrl);
		
		try {
			
			getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
			getMethod.setHeader("Cookie", session);
			HttpResponse response = AppConstants.httpclient.execute(getMethod);
			String result = EntityUtils.toString(response.getEntity());
			
			JSONObject json = new JSONObject(result);

		
			if(json.has("results"))
			{
				JSONArray jArray = json.getJSONArray("results");
				FlashCardBean bean;
				JSONObject item;
				for (int i = 0, n = jArray.length(); i < n; i++) {
					
					bean = new FlashCardBean();
					item = jArray.getJSONObject(i);

					 if(item.has("id")) { 
						 bean.id = item.getString("id"); 
					 } 
					 if(item.has("name")) { 
						 bean.name = item.getString("name"); 
					 } 
					 if(item.has("meaning")) { 
						 bean.meaning = item.getString("meaning"); 
					 } 
					 if(item.has("example")) { 
						 bean.example = item.getString("example"); 
					 } 
					 if(item.has("exampleExplain")) { 
						 bean.exampleExplain = item.getString("exampleExplain"); 
					 }
					 
					 if(item.has("llxWordId")) { 
						 bean.llxWordId = item.getString("llxWordId"); 
					 }
					 
					 // A JSON null for llxWordTypes reads back as the text 'null' through
					 // getString and is skipped, leaving bean.llxWordTypes unset. An array is
					 // filtered to the values 2, 3, 5, 6, 7 and 8 in their original order, so [1,
					 // 2, 4, 5, 8] becomes [2, 5, 8]; any other value type makes getJSONArray
					 // throw and ends the list there.
					 if(item.has("llxWordTypes")) {
						 if (!item.getString("llxWordTypes").equals("null")) {
							 JSONArray numberList=item.getJSONArray("llxWordTypes");
							 List<Integer> llxWordTypes2 = new ArrayList<Integer>(); 
							 for(int x=0;x<numberList.length();x++){
								 int llxWordType=numberList.getInt(x);
								 if(llxWordType==2||llxWordType==3||llxWordType==5||
										 llxWordType==6||llxWordType==7||llxWordType==8){
									 llxWordTypes2.add(numberList.getInt(x));
								 }
								
							 }
							 bean.llxWordTypes=llxWordTypes2;
						}
				           
					 }
					 
					
					 
					 if(item.has("imagepath")) { 
						 bean.imagepath = item.getString("imagepath"); 
					 } 
					 if(item.has("imageSmall")) { 
						 bean.imageSmall = item.getString("imageSmall"); 
					 } 
					 if(item.has("audio")) { 
						 bean.audio = item.getString("audio"); 
					 } 
					 if(item.has("total")) { 
						 bean.total = item.getString("total"); 
					 } 
					 if(item.has("wrong")) { 
						 bean.wrong = item.getString("wrong"); 
					 } 
					 if(item.has("correct")) { 
						 bean.correct = item.getString("correct"); 
					 } 
					 if(item.has("seqNo")) { 
						 bean.seqNo = item.getString("seqNo"); 
					 } 
					 if(item.has("favorite")) { 
						 bean.favorite = item.getString("favorite"); 
					 } 
					 if(item.has("paragraph")) { 
						 bean.paragraph = item.getString("paragraph"); 
					 } 
					 if(item.has("paragraphExplain")) { 
						 bean.paragraphExplain = item.getString("paragraphExplain"); 
					 } 
					 if(item.has("paragraphResource")) { 
						 bean.paragraphResource = item.getString("paragraphResource"); 
					 } 
					 if(item.has("category")) { 
						 bean.category = item.getString("category"); 
					 } 
					 dataList.add(bean); 
					 }
				  
			}
				

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			System.gc();
		}
		return dataList;
	}

	/**
	 * Posts the new real name as a form field together with the session id, which is sent both as
	 * the jsessionid field and as the Cookie header. The returned bean carries success, info and
	 * the session, and is null when the request or parse fails.
	 */
	public static LoginBean change_Name(String realName,String session) {
	String getUrl = AppConstants.MAIN_URL + HttpRequester.EDIT_PROFILE.getFileName();
		
		LoginBean bean = null;
		HttpPost httppost = new HttpPost(getUrl);

		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair("realName", realName));
		formparams.add(new BasicNameValuePair("jsessionid", session));
		try {
			
			httppost.setHeader("X-Requested-With", "XMLHttpRequest");
			// The form body is encoded as UTF-8 and the Content-Type header names the same
			// charset, so the server decodes non-ASCII names with the encoding actually used.
			httppost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			httppost.setHeader("Cookie", session);
			httppost.setEntity(new UrlEncodedFormEntity(formparams, "UTF-8"));
			
			HttpResponse response = AppConstants.httpclient.execute(httppost);
			String result = EntityUtils.toString(response.getEntity());
			
			JSONObject json = new JSONObject(result);

			bean = new LoginBean();

			if(json.has("success")) { 
				bean.success = json.getString("success"); 
			} 
			if(json.has("info")) { 
				bean.info = json.getString("info"); 
			} 
			bean.session=session;

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			System.gc();
		}
		return bean;
	}

	/**
	 * Fetches one page of messages, with start and limit passed unchanged as query values.
	 */
	public static List<MessageBean> getMessages(String sessionid,int start, int limit) {
		
		
		String getUrl = AppConstants.MAIN_URL + HttpRequester.MESSAGES.getFileName()+"?start="+ start+"&limit="+limit;
		List<MessageBean>dataList=new ArrayList<MessageBean>();
		
		HttpGet getMethod = new HttpGet(getUrl);
		
		try {
			
			getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
			getMethod.setHeader("Cookie", sessionid);
			HttpResponse response = AppConstants.httpclient.execute(getMethod);
			String result = EntityUtils.toString(response.getEntity());
			
			JSONObject json = new JSONObject(result);

		
			if(json.has("results"))
			{
				JSONArray jArray = json.getJSONArray("results");
				MessageBean bean;
				JSONObject item;
				for (int i = 0, n = jArray.length(); i < n; i++) {
					
					bean = new MessageBean();
					item = jArray.getJSONObject(i);

					 if(item.has("id")) { 
						 bean.id = item.getString("id"); 
					 } 
					 if(item.has("type")) { 
						 bean.type = item.getString("type"); 
					 } 
					 if(item.has("target")) { 
						 bean.target = item.getString("target"); 
					 } 
					 if(item.has("imagepath")) { 
						 bean.imagepath = item.getString("imagepath"); 
					 } 
					 if(item.has("senderInfo")) { 
						 bean.senderInfo = item.getString("senderInfo"); 
					 } 
					 if(item.has("created")) { 
						 bean.created = item.getString("created"); 
					 }
					 // A message is added to the list only inside this branch, so an item without
					 // a 'content' object is left out; point and event come from that nested
					 // object.
					 if(item.has("content")){
						 JSONObject content=item.getJSONObject("content");
						 if(content.has("point")){
							 bean.point=content.getString("point");
						 }
						 if(content.has("event")){
							 bean.event=content.getString("event");
						 }
					
					 dataList.add(bean);
					 }
					}
				  
			}
				

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			System.gc();
		}
		return dataList;
	}

	/**
	 * Requests match-game words for a unit with total fixed at 6, after replacing the shared HTTP
	 * client with Http.getInstance(); results parse like the word list but without word types or
	 * paragraphs.
	 */
	public static List<FlashCardBean> getMatchList(String session, String uid) {
		 AppConstants.httpclient = Http.getInstance();
		String getUrl = AppConstants.MAIN_URL + "englishWord/listMatch?unitId="+uid+ "&total=6";
		List<FlashCardBean>dataList=new ArrayList<FlashCardBean>();
		
		HttpGet getMethod = new HttpGet(getUrl);
		
		try {
			
			getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
			getMethod.setHeader("Cookie", session);
			HttpResponse response = AppConstants.httpclient.execute(getMethod);
			String result = EntityUtils.toString(response.getEntity());
			
			JSONObject json = new JSONObject(result);

		
			if(json.has("results"))
			{
				JSONArray jArray = json.getJSONArray("results");
				FlashCardBean bean;
				JSONObject item;
				for (int i = 0, n = jArray.length(); i < n; i++) {
					
					bean = new FlashCardBean();
					item = jArray.getJSONObject(i);

					 if(item.has("id")) { 
						 bean.id = item.getString("id"); 
					 } 
					 if(item.has("name")) { 
						 bean.name = item.getString("name"); 
					 } 
					 if(item.has("meaning")) { 
						 bean.meaning = item.getString("meaning"); 
					 } 
					 if(item.has("example")) { 
						 bean.example = item.getString("example"); 
					 } 
					 if(item.has("exampleExplain")) { 
						 bean.exampleExplain = item.getString("exampleExplain"); 
					 }
					 
					 if(item.has("llxWordId")) { 
						 bean.llxWordId = item.getString("llxWordId"); 
					 }
					 
					 if(item.has("imagepath")) { 
						 bean.imagepath = item.getString("imagepath"); 
					 } 
					 if(item.has("imageSmall")) { 
						 bean.imageSmall = item.getString("imageSmall"); 
					 } 
					 if(item.has("audio")) { 
						 bean.audio = item.getString("audio"); 
					 } 
					 if(item.has("total")) { 
						 bean.total = item.getString("total"); 
					 } 
					 if(item.has("wrong")) { 
						 bean.wrong = item.getString("wrong"); 
					 } 
					 if(item.has("correct")) { 
						 bean.correct = item.getString("correct"); 
					 } 
					 if(item.has("seqNo")) { 
						 bean.seqNo = item.getString("seqNo"); 
					 } 
					 if(item.has("favorite")) { 
						 bean.favorite = item.getString("favorite"); 
					 } 
					 dataList.add(bean); 
					 }
				  
			}
				

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			System.gc();
		}
		return dataList;
	}

	/**
	 * Submits a finished match for the stored unit, sending totalTime and wrongNo as given to the
	 * SUBMIT_MATCH path. The bean exists before the request, so a failure returns an empty bean
	 * rather than null.
	 */
	public static FlashCardBean  Match_submit(String phpsessid,String url2, String totalTime, String wrongNo,Context cnx) {
		DBHelper db = DBHelper.getInstance(cnx);
		db.open();
		LoginBean data = db.getUser_default();
		String unit_id=data.unitId;
		db.close();
		data.release();

		String getUrl = AppConstants.MAIN_URL + HttpRequester.SUBMIT_MATCH.getFileName()+"?unitId="+unit_id+"&totalTime="+totalTime+"&wrongNo="+wrongNo;
		FlashCardBean bean =null;
		HttpPost getMethod = new HttpPost(getUrl);
		
		try {
			bean = new FlashCardBean();
			getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
			getMethod.setHeader("Cookie", phpsessid);
			HttpResponse response = AppConstants.httpclient.execute(getMethod);
			String result = EntityUtils.toString(response.getEntity());
			
			JSONObject json = new JSONObject(result);
			 if(json.has("success")) { 
				 bean.success = json.getString("success"); 
			 } 
			 if(json.has("coins")) { 
				 bean.coins = json.getString("coins"); 
			 } 
			 if(json.has("bestMatchTime")) { 
				 bean.bestMatchTime = json.getString("bestMatchTime"); 
			 } 
				

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			System.gc();
		}
		return bean;
	}

	/**
	 * Fetches the word at position seq of the stored unit through listOneWord; the result is a
	 * list even though it targets one sequence number.
	 */
	public static List<FlashCardBean> getSpell(String session, String vid, String seq,Context cnx) {
		DBHelper db = DBHelper.getInstance(cnx);
		db.open();
		LoginBean data = db.getUser_default();
		String unit_id=data.unitId;
		db.close();
		data.release();

		String url=AppConstants.MAIN_URL;
		String getUrl = url + "english/listOneWord?unitId=" + unit_id+"&seqNo=" + seq;
		List<FlashCardBean>dataList=new ArrayList<FlashCardBean>();
		
		HttpGet getMethod = new HttpGet(getUrl);
		
		try {
			
			getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
			getMethod.setHeader("Cookie", session);
			HttpResponse response = AppConstants.httpclient.execute(getMethod);
			String result = EntityUtils.toString(response.getEntity());
			
			JSONObject json = new JSONObject(result);

		
			if(json.has("results"))
			{
				JSONArray jArray = json.getJSONArray("results");
				FlashCardBean bean;
				JSONObject item;
				for (int i = 0, n = jArray.length(); i < n; i++) {
					
					bean = new FlashCardBean();
					item = jArray.getJSONObject(i);

					 if(item.has("id")) { 
						 bean.id = item.getString("id"); 
					 } 
					 if(item.has("name")) { 
						 bean.name = item.getString("name"); 
					 } 
					 if(item.has("meaning")) { 
						 bean.meaning = item.getString("meaning"); 
					 } 
					 if(item.has("example")) { 
						 bean.example = item.getString("example"); 
					 } 
					 if(item.has("exampleExplain")) { 
						 bean.exampleExplain = item.getString("exampleExplain"); 
					 }
					 
					 if(item.has("llxWordId")) { 
						 bean.llxWordId = item.getString("llxWordId"); 
					 }
					 
					 if(item.has("imagepath")) { 
						 bean.imagepath = item.getString("imagepath"); 
					 } 
					 if(item.has("imageSmall")) { 
						 bean.imageSmall = item.getString("imageSmall"); 
					 } 
					 if(item.has("audio")) { 
						 bean.audio = item.getString("audio"); 
					 } 
					 if(item.has("total")) { 
						 bean.total = item.getString("total"); 
					 } 
					 if(item.has("wrong")) { 
						 bean.wrong = item.getString("wrong"); 
					 } 
					 if(item.has("correct")) { 
						 bean.correct = item.getString("correct"); 
					 } 
					 if(item.has("seqNo")) { 
						 bean.seqNo = item.getString("seqNo"); 
					 } 
					 if(item.has("favorite")) { 
						 bean.favorite = item.getString("favorite"); 
					 } 
					 if(item.has("wrongFlag")) { 

					 } 
					 dataList.add(bean); 
					 }
				  
			}
				

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			System.gc();
		}
		return dataList;
	}
	/**
	 * Uploads a new avatar as a multipart request and returns a UserBean that is never null; on
	 * failure its fields simply stay unset. A null bitmap fails at compress, before any request is
	 * made.
	 */
	public static UserBean EditProfile(final String sessionid,Bitmap thePic) {

		String getUrl = AppConstants.MAIN_URL + HttpRequester.EDIT_IMAGE.getFileName();

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The bitmap is encoded as JPEG at quality 75 into memory so the bytes can be sent as a
		// ByteArrayBody; closing a ByteArrayOutputStream has no effect on the array already copied
		// out.
		thePic.compress(Bitmap.CompressFormat.JPEG, 75, bos);
		byte[] data = bos.toByteArray();
		
		try {
			bos.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		HttpPost postRequest = new HttpPost(getUrl);

		UserBean bean = new UserBean();
		try {
			postRequest.setHeader("X-Requested-With", "XMLHttpRequest");
			postRequest.setHeader("Cookie", sessionid);

			try {
				ByteArrayBody bab = new ByteArrayBody(data, "userimage.jpg");

				MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

				// The image goes in the part named imagepath, with the fixed file name
				// userimage.jpg for every upload.
				reqEntity.addPart("imagepath", bab);
				postRequest.setEntity(reqEntity);
				HttpResponse response = AppConstants.httpclient.execute(postRequest);
				
				
				
				InputStreamReader readers = new InputStreamReader(response.getEntity().getContent(), "UTF-8");
				BufferedReader reader = new BufferedReader(readers);
				
				StringBuilder builder = new StringBuilder();
				
				// Lines are appended without their line breaks, which the JSON parse does not
				// need.
				for (String line = null; (line = reader.readLine()) != null;) 
			    {
			        builder.append(line);
			    }
				
				System.out.println("Response: " + builder);
				
				JSONObject json = new JSONObject(builder.toString());

				if(json.has("success")) {
					bean.success = json.getString("success");
				}	
				if(json.has("info")) {
					bean.info = json.getString("info");
				}
				 if (json.has("imagepath")) {
					 bean.imagepath = json.getString("imagepath");
				 }
				 
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			System.gc();
		}
		return bean;
	}

	/**
	 * Lists classes; each bean takes id, name, code, classType, schoolId, phone, email, url and
	 * logoPath when present, and a reply without 'results' gives an empty list.
	 */
	public static List<ClassBean> getlistclass(String session) {
		String url=AppConstants.MAIN_URL;
		String getUrl = url + HttpRequester.LIST_CLASS.getFileName() ;
		List<ClassBean>dataList=new ArrayList<ClassBean>();
		
		HttpPost getMethod = new HttpPost(getUrl);
		
		try {
			
			getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
			getMethod.setHeader("Cookie", session);
			HttpResponse response = AppConstants.httpclient.execute(getMethod);
			String result = EntityUtils.toString(response.getEntity());
			
			JSONObject json = new JSONObject(result);

		
			if(json.has("results"))
			{
				JSONArray jArray = json.getJSONArray("results");
				ClassBean bean;
				JSONObject item;
				for (int i = 0, n = jArray.length(); i < n; i++) {
					
					bean = new ClassBean();
					item = jArray.getJSONObject(i);

					 if(item.has("id")) { 
						 bean.id = item.getString("id"); 
					 } 
					 if(item.has("name")) { 
						 bean.name = item.getString("name"); 
					 } 
					 if(item.has("code")) { 
						 bean.code = item.getString("code"); 
					 } 
					 if(item.has("classType")) { 
						 bean.classType = item.getString("classType"); 
					 } 
					 if(item.has("schoolId")) { 
						 bean.schoolId = item.getString("schoolId"); 
					 }
					 if(item.has("phone")) { 
						 bean.phone = item.getString("phone"); 
					 } 
					 if(item.has("email")) { 
						 bean.email = item.getString("email"); 
					 }
					 if(item.has("url")) { 
						 bean.url = item.getString("url"); 
					 }
					 if(item.has("logoPath")) { 
						 bean.logoPath = item.getString("logoPath"); 
					 }
					 if(item.has("email")) { 
						 bean.email = item.getString("email"); 
					 }
					 dataList.add(bean); 
					 }
				  
			}
				

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			System.gc();
		}
		return dataList;
	}

	/**
	 * Unlike the other list calls, review words come from a 'data' array rather than 'results'.
	 */
	public static List<ReviewBean> getReviewList(String session) {
		String url=AppConstants.MAIN_URL;
		String getUrl = url + HttpRequester.REVIEW_LIST.getFileName() ;
		List<ReviewBean>dataList=new ArrayList<ReviewBean>();
		
		HttpPost getMethod = new HttpPost(getUrl);
		
		try {
			
			getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
			getMethod.setHeader("Cookie", session);
			HttpResponse response = AppConstants.httpclient.execute(getMethod);
			String result = EntityUtils.toString(response.getEntity());
			
			JSONObject json = new JSONObject(result);

		
			if(json.has("data"))
			{
				JSONArray jArray = json.getJSONArray("data");
				ReviewBean bean;
				JSONObject item;
				for (int i = 0, n = jArray.length(); i < n; i++) {
					
					bean = new ReviewBean();
					item = jArray.getJSONObject(i);

					 if(item.has("id")) { 
						 bean.id = item.getString("id"); 
					 } 
					 if(item.has("name")) { 
						 bean.name = item.getString("name"); 
					 } 
					 if(item.has("meaning")) { 
						 bean.meaning = item.getString("meaning"); 
					 } 
					 if(item.has("imageSmall")) { 
						 bean.imageSmall = item.getString("imageSmall"); 
					 } 
					 if(item.has("unitname")) { 
						 bean.unitname = item.getString("unitname"); 
					 }
					 
					 dataList.add(bean); 
					 }
				  
			}
				

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			System.gc();
		}
		return dataList;
	}

	/**
	 * Lists wrongly answered words of the given type; each bean also carries termName, skilled and
	 * status.
	 */
	public static List<Wrongword> getWrong_WordList(String session, String type) {
		String url=AppConstants.MAIN_URL;
		String getUrl = url + "english/listWrongWord?type=" + type;
		List<Wrongword>dataList=new ArrayList<Wrongword>();
		
		HttpPost getMethod = new HttpPost(getUrl);
		
		try {
			
			getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
			getMethod.setHeader("Cookie", session);
			HttpResponse response = AppConstants.httpclient.execute(getMethod);
			String result = EntityUtils.toString(response.getEntity());
			
			JSONObject json = new JSONObject(result);

		
			if(json.has("results"))
			{
				JSONArray jArray = json.getJSONArray("results");
				Wrongword bean;
				JSONObject item;
				for (int i = 0, n = jArray.length(); i < n; i++) {
					
					bean = new Wrongword();
					item = jArray.getJSONObject(i);

					 if(item.has("id")) { 
						 bean.id = item.getString("id"); 
					 } 
					 if(item.has("name")) { 
						 bean.name = item.getString("name"); 
					 } 
					 if(item.has("meaning")) { 
						 // Pairs of single quotes are removed from the meaning: a''b becomes ab,
						 // while a lone quote is kept.
						 bean.meaning = item.getString("meaning").replace("''", ""); 
					 } 
					 if(item.has("imageSmall")) { 
						 bean.imageSmall = item.getString("imageSmall"); 
					 } 
					 
					 if(item.has("termName")) { 
						 bean.termName = item.getString("termName"); 
					 } 
					 if(item.has("skilled")) { 
						 bean.skilled = item.getString("skilled"); 
					 } 
					 if(item.has("status")) { 
						 bean.status = item.getString("status"); 
					 } 
					 
					 dataList.add(bean); 
					 }
				  
			}
				

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			System.gc();
		}
		return dataList;
	}

	/**
	 * Issues a GET to english/listWord with both unitId and wordId and parses the reply as a word
	 * list, including wrongFlag.
	 */
	public static List<FlashCardBean> addTofav(String session, String unitid, String wordId) {
		String url=AppConstants.MAIN_URL+"english/";
		String getUrl = url + "listWord" + "?unitId="+unitid +"&wordId="+wordId;
		List<FlashCardBean>dataList=new ArrayList<FlashCardBean>();
		
		HttpGet getMethod = new HttpGet(getUrl);
		
		try {
			
			getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
			getMethod.setHeader("Cookie", session);
			HttpResponse response = AppConstants.httpclient.execute(getMethod);
			String result = EntityUtils.toString(response.getEntity());
			
			JSONObject json = new JSONObject(result);

		
			if(json.has("results"))
			{
				JSONArray jArray = json.getJSONArray("results");
				FlashCardBean bean;
				JSONObject item;
				for (int i = 0, n = jArray.length(); i < n; i++) {
					
					bean = new FlashCardBean();
					item = jArray.getJSONObject(i);

					 if(item.has("id")) { 
						 bean.id = item.getString("id"); 
					 } 
					 if(item.has("name")) { 
						 bean.name = item.getString("name"); 
					 } 
					 if(item.has("meaning")) { 
						 bean.meaning = item.getString("meaning"); 
					 } 
					 if(item.has("example")) { 
						 bean.example = item.getString("example"); 
					 } 
					 if(item.has("exampleExplain")) { 
						 bean.exampleExplain = item.getString("exampleExplain"); 
					 }
					 
					 if(item.has("llxWordId")) { 
						 bean.llxWordId = item.getString("llxWordId"); 
					 }
					 
					 if(item.has("imagepath")) { 
						 bean.imagepath = item.getString("imagepath"); 
					 } 
					 if(item.has("imageSmall")) { 
						 bean.imageSmall = item.getString("imageSmall"); 
					 } 
					 if(item.has("audio")) {
						 
						 bean.audio = item.getString("audio"); 
					 } 
					 if(item.has("total")) { 
						 bean.total = item.getString("total"); 
					 } 
					 if(item.has("wrong")) { 
						 
						 bean.wrong = item.getString("wrong"); 
					 } 
					 if(item.has("correct")) { 
						 
						 bean.correct = item.getString("correct"); 
					 } 
					 if(item.has("seqNo")) {
						 
						 bean.seqNo = item.getString("seqNo"); 
					 } 
					 if(item.has("wrongFlag")) { 
						 
						 bean.wrongFlag = item.getString("wrongFlag"); 
					 } 
					 if(item.has("favorite")) { 
						 
						 bean.favorite = item.getString("favorite"); 
					 } 
					 dataList.add(bean); 
					 }
				  
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			System.gc();
		}
		return dataList;
	}

	/**
	 * Reads the user's default version, term and unit from the caller-supplied url after swapping
	 * in Http.getInstance() as the shared client. versionTerm is stored as versionName,
	 * gradeCategory falls back to '1' when absent, and a failure returns null.
	 */
	public static LoginBean get_default_VTU(String jsessionid, String url) {
		 AppConstants.httpclient = Http.getInstance();
		String getUrl=url;
		LoginBean bean=null;
		
		HttpPost getMethod = new HttpPost(getUrl);
		try {
			
			getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
			getMethod.setHeader("Cookie", jsessionid);
			HttpResponse response = AppConstants.httpclient.execute(getMethod);
			String result = EntityUtils.toString(response.getEntity());
			
			JSONObject json = new JSONObject(result);

				bean=new LoginBean();
				 if(json.has("termId")) { 
					 bean.termId = json.getString("termId"); 
				 } 
				 if(json.has("versionId")) { 
					 bean.versionId = json.getString("versionId");  
				 } 
				 if(json.has("unitId")) { 
					 bean.unitId =  json.getString("unitId"); 
				 } 
				 if(json.has("success")) { 
					 bean.success =  json.getString("success"); 
				 } 
				 if(json.has("versionTerm")) { 
					 bean.versionName =  json.getString("versionTerm"); 
				 } 
				 if(json.has("termName")) { 
					 bean.termName =  json.getString("termName"); 
				 } 
				 
				 if(json.has("termCode")) { 
					 bean.termCode =  json.getString("termCode"); 
				 } 
				 String gradeCategory="1";
				 if(json.has("gradeCategory")) { 
					 gradeCategory =  json.getString("gradeCategory"); 
				 } 
				 bean.gradeCategory=gradeCategory;
				 
			

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			System.gc();
		}
		return bean;
	}

	/**
	 * Posts versionId as a form field and returns the reply's success value.
	 */
	public static String postVersion(String URL, final String jsessionid,String versionId) {
		
		HttpPost httppost = new HttpPost(URL);
		
		List<org.apache.http.NameValuePair> nameValuePairs = new ArrayList<org.apache.http.NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("jsessionid", jsessionid));
		nameValuePairs.add(new BasicNameValuePair("versionId", versionId));
		
		try {
			httppost.setHeader("X-Requested-With", "XMLHttpRequest");
			httppost.setHeader("Cookie", jsessionid);
			// If building the form entity fails, the error is only printed and the request below
			// is still sent without a body.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		}
		// success starts as the empty string, so a missing key and every caught JSON, parse or I/O
		// error return '' rather than null.
		String success ="";
		try {
			HttpResponse response = AppConstants.httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			
			String responseStr = EntityUtils.toString(resEntity).trim();
			
			JSONObject json =new JSONObject(responseStr);

			if(json.has("success")) {
				success =json.getString("success");
			}
			
		} catch (JSONException ex) {
			ex.printStackTrace();
			
		} catch (ParseException ex) {
			ex.printStackTrace();
			
		} catch (IOException ex) {
			ex.printStackTrace();
			
		} finally {
			System.gc();
		}
		return success;
		
		
	}

	/**
	 * Posts the chosen term and grade as form fields; every path returns null, and the reply is
	 * only written to the error log.
	 */
	public static String postTerm(String URL, final String jsessionid,String tId,String grade) {

		HttpPost httppost = new HttpPost(URL);

		List<org.apache.http.NameValuePair> nameValuePairs = new ArrayList<org.apache.http.NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("jsessionid", jsessionid));
		nameValuePairs.add(new BasicNameValuePair("termId", tId));
		
		// A null grade and the text 'null' both become '0', so the grade field is always sent:
		// grade '3' stays '3', while null gives '0'.
		if(grade!=null){
			if(!grade.equals("null")){
				nameValuePairs.add(new BasicNameValuePair("grade", grade));
			}
			else{
				nameValuePairs.add(new BasicNameValuePair("grade", "0"));
			}
		}
		else{
			nameValuePairs.add(new BasicNameValuePair("grade", "0"));
		}
		
		

		try {
			httppost.setHeader("X-Requested-With", "XMLHttpRequest");
			httppost.setHeader("Cookie", jsessionid);
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		}
 
		try {
			HttpResponse response = AppConstants.httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			
			String responseStr = EntityUtils.toString(resEntity).trim();
			
			Log.e("Response: ", "" + responseStr);
			return null;
		} catch (ParseException ex) {
			ex.printStackTrace();
			return null;
		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		} finally {
			System.gc();
		}

	}
	
	/**
	 * Ends the server session after swapping in Http.getInstance() as the shared client; the body
	 * is read and discarded, and every path returns null.
	 */
	public static String logOut(String URL, final String jsessionid) {
		
		AppConstants.httpclient = Http.getInstance();
		HttpPost httppost = new HttpPost(URL);

		List<org.apache.http.NameValuePair> nameValuePairs = new ArrayList<org.apache.http.NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("jsessionid", jsessionid));

		try {
			httppost.setHeader("X-Requested-With", "XMLHttpRequest");
			httppost.setHeader("Cookie", jsessionid);
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		}

		try {
			HttpResponse response = AppConstants.httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			
			EntityUtils.toString(resEntity).trim();
		

			return null;
		} catch (ParseException ex) {
			ex.printStackTrace();
			return null;
		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		} finally {
			System.gc();
		}

	}
	
	/**
	 * Sends the language under the form key Lang, with a capital L, together with the session id;
	 * like logOut it reads and discards the body and returns null on every path.
	 */
	public static String changeLanguage(String URL, final String jsessionid,String lang) {
		
		AppConstants.httpclient = Http.getInstance();
		HttpPost httppost = new HttpPost(URL);

		List<org.apache.http.NameValuePair> nameValuePairs = new ArrayList<org.apache.http.NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("jsessionid", jsessionid));
		nameValuePairs.add(new BasicNameValuePair("Lang", lang));

		try {
			httppost.setHeader("X-Requested-With", "XMLHttpRequest");
			httppost.setHeader("Cookie", jsessionid);
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		}

		try {
			HttpResponse response = AppConstants.httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			
			EntityUtils.toString(resEntity).trim();
		

			return null;
		} catch (ParseException ex) {
			ex.printStackTrace();
			return null;
		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		} finally {
			System.gc();
		}

	}
	/**
	 * Sends the old and new password as UTF-8 form fields with the session cookie; returns a bean
	 * with success and info, or null when the request or parse fails.
	 */
	public static LoginBean change_password(String oldPassword,String passwd,String session) {
		String getUrl = AppConstants.MAIN_URL + "user/editMyPassword";
		LoginBean bean = null;
		HttpPost getMethod = new HttpPost(getUrl);
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		formparams.add(new BasicNameValuePair("passwd", passwd));
		formparams.add(new BasicNameValuePair("oldPassword", oldPassword));


		try {
			getMethod.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
			getMethod.setHeader("Cookie", session);
			getMethod.setEntity(new UrlEncodedFormEntity(formparams, "UTF-8"));
			HttpResponse response = AppConstants.httpclient.execute(getMethod);
			String result = EntityUtils.toString(response.getEntity());

			 JSONObject json = new JSONObject(result);
			 bean = new LoginBean();

			 if(json.has("success")) { 
				 bean.success = json.getString("success"); 
			 } 
			 if(json.has("info")) { 
				 bean.info = json.getString("info"); 
			 } 
			 bean.session=session;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			System.gc();
		}
		return bean;
	}

		/**
		 * Posts the chosen unit id as unitId after swapping in Http.getInstance(); the reply is
		 * discarded and null is returned on every path.
		 */
		public static String postunit(String uRL2, String jsessionid,String vId) {

			AppConstants.httpclient = Http.getInstance();
		HttpPost httppost = new HttpPost(uRL2);

		List<org.apache.http.NameValuePair> nameValuePairs = new ArrayList<org.apache.http.NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("jsessionid", jsessionid));
		nameValuePairs.add(new BasicNameValuePair("unitId", vId));

		try {
			httppost.setHeader("X-Requested-With", "XMLHttpRequest");
			httppost.setHeader("Cookie", jsessionid);
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		}

		try {
			HttpResponse response = AppConstants.httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			
			EntityUtils.toString(resEntity).trim();
			
			return null;
		} catch (ParseException ex) {
			ex.printStackTrace();
			return null;
		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		} finally {
			System.gc();
		}
	}

	/**
	 * Posts the current flash-card position as form fields, with addCardPos fixed at '1'; the
	 * reply is discarded and null is returned on every path.
	 */
	public static String postCurCardPos(String uRL2, String jsessionid,
			String uid, String seqNo) {
		HttpPost httppost = new HttpPost(uRL2);

		List<org.apache.http.NameValuePair> nameValuePairs = new ArrayList<org.apache.http.NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("jsessionid", jsessionid));
		nameValuePairs.add(new BasicNameValuePair("unitId", uid));
		nameValuePairs.add(new BasicNameValuePair("seqNo", seqNo));
		nameValuePairs.add(new BasicNameValuePair("addCardPos", "1"));

		try {
			httppost.setHeader("X-Requested-With", "XMLHttpRequest");
			httppost.setHeader("Cookie", jsessionid);
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		}

		try {
			HttpResponse response = AppConstants.httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			
			EntityUtils.toString(resEntity).trim();
			
			return null;
		} catch (ParseException ex) {
			ex.printStackTrace();
			return null;
		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		} finally {
			System.gc();
		}
	}

	/**
	 * Queries the card position by posting seqNo -1 and addCardPos 1 in the query string. The list
	 * holds the returned seqNo as its only element, or is empty when the key is missing or the
	 * call fails.
	 */
	public static List<String> getCurCardPos(String url, String jsessionid,
			String uid) {

		String seqNo="-1";
		String cardpos = "1";
		String getUrl = url + "?unitId=" + uid + "&seqNo=" + seqNo
				+ "&addCardPos=" + cardpos;
		HttpPost getMethod = new HttpPost(getUrl);

		List<String> resultList = new ArrayList<String>();
		
		try {
			getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
			getMethod.setHeader("Cookie", jsessionid);
			HttpResponse response = AppConstants.httpclient.execute(getMethod);
			String postResult = EntityUtils.toString(response.getEntity());
	
			JSONObject json = new JSONObject(postResult);
			
			if (json.has("seqNo")) {
				String str1 = json.getString("seqNo");
				resultList.add(str1);
			}
				
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			System.gc();
		}
		return resultList;
	}

	/**
	 * Removes a word from the review list; the result bean carries success, or is null when the
	 * request or parse fails.
	 */
	public static ReviewBean  Remove_reviewword(String phpsessid,String vid) {
		String URL=AppConstants.MAIN_URL+HttpRequester.REMOVE_WORD.getFileName();
		// wordId= is appended straight after the REMOVE_WORD path, with no separator added here.
		String getUrl = URL+"wordId="+ vid;
		ReviewBean bean=null;
		
		HttpPost getMethod = new HttpPost(getUrl);
		
		try {
			getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
			getMethod.setHeader("Cookie", phpsessid);
			HttpResponse response = AppConstants.httpclient.execute(getMethod);
			String result = EntityUtils.toString(response.getEntity());
			
			JSONObject json = new JSONObject(result);
			bean=new ReviewBean();
			if(json.has("success")){
				bean.success=json.getString("success");
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			System.gc();
		}
		return bean;
	}

	/**
	 * Loads one word's full details from the given url; both the URL and the raw reply are written
	 * to the error log. The bean is created after parsing, so a failure returns null and a reply
	 * without 'data' returns an empty bean.
	 */
	public static FlashCardBean  wordDetail(String phpsessid,String url,String id) {
		String getUrl=url+ "?wordId="+id;
		Log.e("manman", getUrl);
		
		FlashCardBean  bean=null;
		HttpPost getMethod = new HttpPost(getUrl);
		try {
			
			getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
			getMethod.setHeader("Cookie", phpsessid);
			HttpResponse response = AppConstants.httpclient.execute(getMethod);
			String result = EntityUtils.toString(response.getEntity());
			Log.e("manman", result);
			
			JSONObject json = new JSONObject(result);
			bean=new FlashCardBean();
			
			if(json.has("data")){
				JSONObject item = json.getJSONObject("data");
				
				 if(item.has("id")) { 
					 bean.id = item.getString("id"); 
				 } 
				 if(item.has("name")) { 
					 bean.name = item.getString("name"); 
				 } 
				 if(item.has("meaning")) { 
					 bean.meaning = item.getString("meaning"); 
				 } 
				 if(item.has("example")) { 
					 bean.example = item.getString("example"); 
				 } 
				 if(item.has("exampleExplain")) { 
					 bean.exampleExplain = item.getString("exampleExplain"); 
				 }
				 
				 if(item.has("llxWordId")) { 
					 bean.llxWordId = item.getString("llxWordId"); 
				 }
				 
				 if(item.has("imagepath")) { 
					 bean.imagepath = item.getString("imagepath"); 
				 } 
				 if(item.has("imageSmall")) { 
					 bean.imageSmall = item.getString("imageSmall"); 
				 } 
				 if(item.has("audio")) { 
					 bean.audio = item.getString("audio"); 
				 } 
				 if(item.has("total")) { 
					 bean.total = item.getString("total"); 
				 } 
				 if(item.has("wrong")) { 
					 bean.wrong = item.getString("wrong"); 
				 } 
				 if(item.has("correct")) { 
					 bean.correct = item.getString("correct"); 
				 } 
				 if(item.has("seqNo")) { 
					 bean.seqNo = item.getString("seqNo"); 
				 } 
				 if(item.has("favorite")) { 
					 bean.favorite = item.getString("favorite"); 
				 } 
				 if(item.has("paragraph")) { 
					 bean.paragraph = item.getString("paragraph"); 
				 } 
				 if(item.has("paragraphExplain")) { 
					 bean.paragraphExplain = item.getString("paragraphExplain"); 
				 } 
				 if(item.has("paragraphResource")) { 
					 bean.paragraphResource = item.getString("paragraphResource"); 
				 } 
				 if(item.has("category")) { 
					 bean.category = item.getString("category"); 
				 }
			}
			
			
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			System.gc();
		}
		return bean;
	}

	/**
	 * Reads study statistics from the MEMO_URL service for a user id and program name, sending no
	 * session cookie. The map holds only the keys present in the reply, each as a string, and is
	 * empty on failure.
	 */
	public static HashMap<String, String> getUserRecord(String key, String pn) {
		String URL=AppConstants.MEMO_URL+"Mintel/servlet/getUserRecord";
		String getUrl = URL+"?userId="+ key+"&programName="+pn;
		HashMap<String, String>map=new HashMap<String, String>();
		HttpPost getMethod = new HttpPost(getUrl);
		
		try {
			
			getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
			HttpResponse response = AppConstants.httpclient.execute(getMethod);
			String result = EntityUtils.toString(response.getEntity());
			
			JSONObject json = new JSONObject(result);
				if(json.has("totalNum")){
					map.put("totalNum", json.getString("totalNum"));
				}
				if(json.has("lastQuiz")){
					map.put("lastQuiz", json.getString("lastQuiz"));
				}
				if(json.has("viewedPer")){
					map.put("viewedPer", json.getString("viewedPer"));
				}
				
				if(json.has("viewedNum")){
					map.put("viewedNum", json.getString("viewedNum"));
				}
				
				if(json.has("spent")){
					map.put("spent", json.getString("spent"));
				}
				if(json.has("speed")){
					map.put("speed", json.getString("speed"));
				}
				if(json.has("newNum")){
					map.put("newNum", json.getString("newNum"));
				}
		
			
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			System.gc();
		}
		return map;
	}

	/**
	 * Downloads the resource list from RESOURCE_URL using its own DefaultHttpClient rather than
	 * the shared one, and shuts that client down in the finally block on every path.
	 */
	public static List<DownloadBean> uploadResource_http() {

		String getUrl = AppConstants.RESOURCE_URL;
		DefaultHttpClient client = new DefaultHttpClient();
		HttpGet getMethod = new HttpGet(getUrl);

		StringBuilder urlStringBuilder = new StringBuilder(getUrl);
		StringBuilder entityStringBuilder = new StringBuilder();

		HttpGet httpGet = new HttpGet(urlStringBuilder.toString());

		
		List<DownloadBean>dataList=new ArrayList<DownloadBean>();
		try {
			HttpResponse httpResponse = client.execute(httpGet);
			
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			// Only a 200 response is parsed; any other status, or a response without an entity,
			// returns the empty list.
			if (statusCode == 200) {

				HttpEntity httpEntity = httpResponse.getEntity();
				if (httpEntity != null) {
					BufferedReader bufferedReader = null;
					try {
						bufferedReader = new BufferedReader(new InputStreamReader(httpEntity.getContent(), "UTF-8"), 8192);
						String line = null;
						while ((line = bufferedReader.readLine()) != null) {

							entityStringBuilder.append(line);
						}

						String str_result=entityStringBuilder.toString();
						
					
						// The body is a top-level JSON array, not an object; each element becomes
						// a DownloadBean holding whichever of its nine fields are present.
						JSONArray results=new JSONArray(str_result);
						for(int i=0;i<results.length();i++){
							JSONObject object=(JSONObject) results.get(i);
							DownloadBean downloadBean=new DownloadBean();
							if(object.has("unitid")){
								downloadBean.unitid=object.getString("unitid");
							}
							if(object.has("unitNo")){
								downloadBean.unitNo=object.getString("unitNo");
							}
							if(object.has("termId")){
								downloadBean.termId=object.getString("termId");
							}
							if(object.has("termName")){
								downloadBean.termName=object.getString("termName");
							}
							if(object.has("versionId")){
								downloadBean.versionId=object.getString("versionId");
							}
							if(object.has("versionName")){
								downloadBean.versionName=object.getString("versionName");
							}
							if(object.has("version")){
								downloadBean.version=object.getString("version");
							}
							if(object.has("path")){
								downloadBean.path=object.getString("path");
							}
							if(object.has("size")){
								downloadBean.size=object.getString("size");
							}
							dataList.add(downloadBean);
						}
						// Returning here still runs both finally blocks, closing the reader and
						// then shutting down the client. An exception partway through the array
						// skips this return and falls through to the final one with the beans
						// already added.
						return dataList;
					} catch (Exception ex) {
						ex.printStackTrace();
					} finally {
						if (bufferedReader != null) {
							try {
								bufferedReader.close();
							} catch (IOException ex) {
								ex.printStackTrace();
							}
						}
					}

				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return dataList;
	}
	
	/**
	 * Sends one study-time record built from local start and end times in milliseconds; nothing is
	 * sent when either time is 0, and the reply is parsed but not acted on.
	 */
	public static  void Uploaddata_time(String userId,String moduleId,String unitId,long OperationStarttime,long Operationendtime,String sessionid,String serverStarttime_home) {

		
		if(OperationStarttime!=0&&Operationendtime!=0){
			// The difference is divided by 1000, so duration is in whole seconds.
			int duration=(int) ((int) ((Operationendtime - OperationStarttime) / 1000));
			// Integer division by 3600 and then 24 lets through durations under 172800 seconds:
			// 100000 s gives 27 then 1 and is sent, while 172800 s gives 48 then 2 and is dropped.
			// Without braces, the following if is this one's only body.
			if(duration/3600/24<=1)
			// the server start time is in seconds, the local start time in milliseconds
			if(!serverStarttime_home.equals("0")&&serverStarttime_home.length()==((OperationStarttime+"").length()-3))
			{
				// startTime is the server value with '000' appended to match endTime's unit; by
				// the length check above, a 13-digit local start pairs only with a 10-digit server
				// value. client is fixed at 3.
				String URL = AppConstants.MAIN_URL
						+"tjdate/record?"+"userId="+userId+"&moduleId="+moduleId+"&unitId="+unitId+"&startTime="+serverStarttime_home+"000"+"&endTime="+Operationendtime+"&duration="+duration+"&client=3"+"&serverStartTime="+serverStarttime_home+"&appVersion="+AppConstants.appVersion;
	
				HttpGet getMethod = new HttpGet(URL);
	
				try {
					
					getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
					getMethod.setHeader("Cookie", sessionid);	
	
					HttpResponse response = AppConstants.httpclient.execute(getMethod);
					String result = EntityUtils.toString(response.getEntity());
					
					JSONObject json = new JSONObject(result);
					if(json.has("success")){
						if(json.getString("success").equals("true")){
	
						}
					}
					
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Sends one stored ModuleTime row and removes it from the local table once it is either
	 * confirmed by the server or found unsendable; a network error or any reply other than success
	 * 'true' leaves the row in place.
	 */
	public static  void  new_Uploaddata_time(ModuleTime Moduletime,String sessionid,Context context) {

		String userId=Moduletime.userId;
		String moduleId=Moduletime.moduleId;
		String unitId=Moduletime.unitId;
		String duration = Moduletime.duration;
		String endTime=Moduletime.endTime;
		String serverStarttime=Moduletime.serverStartTime;
		String appVersion=Moduletime.appVersion;
		
		
		// Each of the seven fields must be non-null and non-empty before anything is sent.
		boolean result=userId!=null&&userId.length()>0&&moduleId!=null&&moduleId.length()>0
				&&unitId!=null&&unitId.length()>0&&duration!=null&&duration.length()>0&&endTime!=null&&endTime.length()>0
				&&serverStarttime!=null&&serverStarttime.length()>0&&appVersion!=null&&appVersion.length()>0;
		
		
		if(result){
			
			
			// Long.parseLong sits outside the try, so a non-numeric duration throws
			// NumberFormatException to the caller and the row is neither sent nor deleted.
			long L=Long.parseLong(duration);
			// Durations must be over 3 and under 86400 seconds: 3 is rejected, 4 passes, and 86400
			// is rejected; serverStartTime and endTime must not be '0'.
			result= !serverStarttime.equals("0")&&!endTime.equals("0")&&L>3&&L<(60*60*24);
			
			if(result){

				// startTime again turns the server seconds into milliseconds by appending '000',
				// and appVersion comes from the row rather than from AppConstants.
				String URL = AppConstants.MAIN_URL+"tjdate/record?"+"userId="+userId+"&moduleId="+moduleId+"&unitId="+unitId+"&startTime="+serverStarttime+"000"+"&endTime="
						+endTime+"&duration="+duration+"&client=3"+"&serverStartTime="+serverStarttime+"&appVersion="+appVersion;
				Log.e("123123123---", URL);
				HttpGet getMethod = new HttpGet(URL);
	
				try {
					getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
					getMethod.setHeader("Cookie", sessionid);	
	
					HttpResponse response = AppConstants.httpclient.execute(getMethod);
					String result0 = EntityUtils.toString(response.getEntity());
					
					JSONObject json = new JSONObject(result0);
					if(json.has("success")){
						String success=json.getString("success");
						if(success.equals("true")){
							// The local row is removed only after the server answers success
							// 'true'; any other reply or a thrown exception keeps it.
							DELE_TABLE_NEW_GUIDANCE(Moduletime, context);
						}
					}
					
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}else{
				// Rows that fail the time checks are deleted without being sent.
				DELE_TABLE_NEW_GUIDANCE(Moduletime, context);
			}
		}else{
			// Rows with a missing or empty field are deleted without being sent.
			DELE_TABLE_NEW_GUIDANCE(Moduletime, context);
		}
		
				

	}

	/**
	 * 删除服务器已确认接收到数据
	 */
	public static void DELE_TABLE_NEW_GUIDANCE(ModuleTime Moduletime,Context context) {
		// Opens the shared DBHelper for this one delete and closes it again, so callers do not
		// have to hold the database open.
		DBHelper db = DBHelper.getInstance(context);
		db.open();
		db.DELE_TABLE_NEW_GUIDANCE(Moduletime);
		db.close();
	}

	/**
	 * Posts to the given url with the session cookie and returns its success value as a string, or
	 * null when the key is missing or the call fails.
	 */
	public static String Choose_Picture(String url, String jsessionid) {
		String getUrl = url;
		String bean = null;
		HttpPost getMethod = new HttpPost(getUrl);

		try {
			
			getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
			getMethod.setHeader("Cookie", jsessionid);
			HttpResponse response = AppConstants.httpclient.execute(getMethod);
			String result = EntityUtils.toString(response.getEntity());
			JSONObject json = new JSONObject(result);
			if (json.has("success")) {
				bean = json.getString("success");
			}

		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			System.gc();
		}
		
		
		return bean;
	}

	/**
	 * Posts a log entry with saLogInfo fixed at '3', adding content only when it is non-null and
	 * non-empty.
	 */
	public static void LoginLog(String content, String jsessionid) {
		
		String URL = AppConstants.MAIN_URL + "superadmin/superadminLoginLog";
		
		HttpPost getMethod = new HttpPost(URL);

		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
        
		if (null!=content && content.length() > 0 ) 
		formparams.add(new BasicNameValuePair("content", content));

		formparams.add(new BasicNameValuePair("saLogInfo", "3"));
		try {
			
			getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
			getMethod.setHeader("Cookie", jsessionid);
			getMethod.setEntity(new UrlEncodedFormEntity(formparams, "UTF-8"));
			HttpResponse response = AppConstants.httpclient.execute(getMethod);
			String result = EntityUtils.toString(response.getEntity());
			// The reply is parsed only so that malformed JSON raises an exception, which is
			// printed and otherwise ignored.
			new JSONObject(result);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	
	
}
