/*
 * Registers a new account on the server from outside-account profile data, shows the generated
 * username and password, and logs in with them when the user confirms. onCreate reads the same ten
 * extras, strips emoji-range characters from the nickname, shows the progress layout and starts
 * UserregistrationTasks, which posts the non-empty values and fills new_username and new_password
 * from the JSON reply. Tapping complete does nothing until both are set; it then stores server
 * URLs for that username through DBHelper and runs LoginTask, whose postData posts the
 * credentials, saves the session cookie to the SESSION preferences and hands off to LoadUser. A
 * false success flag, a missing cookie or a request error hides the progress layout and shows the
 * network-error toast.
 */
package com.lordetix;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import module.common.constants.AppConstants;
import module.common.http.Http;
import module.common.http.HttpRequester;
import module.common.task.AsyncTask;
import module.db.DBHelper;
import module.user.LoadUser;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_ThreeParties_new extends SystemAtivity
{

    TextView   tv_new_username;
    TextView   tv_new_password;
    TextView tv_welcome;
    /**
     * Set only by UserregistrationTasks from the registration reply; they stay null until then,
     * and the complete handler checks for that.
     */
    String new_username;
    String new_password;
    LinearLayout progressBar_login;
    String URL;
    TextView  text_complete;
    /**
     * These "" defaults are replaced by getStringExtra in onCreate and become null for any extra
     * the intent lacks.
     */
    String openID="";//第三方用户唯一标识
    String headImgurl="";//头像
    String nickName="";//用户的昵称
    String province="";///省
    String city="";//用户所在城市
    String country="";//用户所在国家
    String type="";//手机类型
    String userSource="";
    String userFrom="";// 渠道号
    String unionid="";
    ImageView imageViewback;
    
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_three_parties_new);
        Intent intent=getIntent();
        openID=intent.getStringExtra("openId");
        headImgurl=intent.getStringExtra("headImgurl");
        nickName=intent.getStringExtra("nickName");
        province=intent.getStringExtra("province");
        city=intent.getStringExtra("city");
        country=intent.getStringExtra("country");
        type=intent.getStringExtra("type");
        userSource=intent.getStringExtra("userSource");
        userFrom=intent.getStringExtra("userFrom");
        unionid=intent.getStringExtra("unionid");
        // Re-decodes the nickname from its own UTF-8 bytes; an encoding exception is only logged,
        // leaving the value as it was.
        try
        {
            nickName = new String(nickName.getBytes("UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e1)
        {
            e1.printStackTrace();
        }
        // The filtered name is both shown in the greeting and sent at registration.
        nickName = filterEmoji(nickName);
        text_complete=(TextView)findViewById(R.id.text_complete);
        tv_new_username=(TextView)findViewById(R.id.tv_new_username);// 系统新分配的用户名
        tv_new_password=(TextView)findViewById(R.id.tv_new_password);// 系统新分配的默认的密码
        imageViewback=(ImageView)findViewById(R.id.imageViewback);
        progressBar_login=(LinearLayout)findViewById(R.id.progressBar_login);
        // The progress layout stays visible until UserregistrationTasks reaches onPostExecute.
        progressBar_login.setVisibility(View.VISIBLE);
        tv_welcome=(TextView)findViewById(R.id.tv_welcome);
        String content = String.format("<font color=\"#000000\">%s</font>", "恭喜");
        // htmlEncode escapes markup characters in the name so Html.fromHtml shows them as text.
        content += String.format("<font color=\"#01A14B\">%s</font>",TextUtils.htmlEncode(nickName));
        content += String.format("<font color=\"#000000\">%s</font>","注册成功");
        tv_welcome.setText(Html.fromHtml(content));
        imageViewback.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
                
            }
        });
        text_complete.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Both values come from the registration reply; until it arrives, or if it lacked
                // either key, taps are ignored.
                if (new_username == null || new_password == null)
                {
                    return;
                }
                progressBar_login.setVisibility(View.VISIBLE);
                // Server URLs from AppConstants are stored under the new username before the login
                // request; open and close bracket this single write.
                DBHelper db=DBHelper.getInstance(Activity_ThreeParties_new.this);
                db.open();
                db.addSERVER_URL(new_username, AppConstants.MAIN_URL
                        ,AppConstants.MEMO_URL,AppConstants.LOGIN_FROM,
                        AppConstants.RESOURCE_URL,AppConstants.VBCP_URL,AppConstants.UPDATE_APP,
                        AppConstants.ServerCode,AppConstants.WEIYUPIAN_DATA,
                        AppConstants.CUSTOMER_SERVICE_NUMBER);
                db.close();
                new LoginTask(new_username,new_password).execute();
                
                
            }
        });
            
           
        // Registration starts once per onCreate, and the complete handler depends on the values it
        // sets.
        new UserregistrationTasks().execute();
        
    }
    /**
     * Runs postData with the generated credentials. onPreExecute and onPostExecute add nothing
     * beyond the superclass, so all result handling, UI updates included, happens inside postData.
     */
    class LoginTask extends AsyncTask<Void,Void,Void>
    {
        String last_names;
        String first_passwords;
        public LoginTask(String last_name,String first_password)
        {
            super();
            last_names=last_name;
            first_passwords=first_password;
        }
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
           
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            postData(last_names,first_passwords);
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);

        }
    }
    /**
     * Builds a fresh client that shares the scheme registry of Http.getInstance(), posts
     * j_username and j_password to the login path, and on a reply whose success field is "true"
     * keeps the session cookie. Results reach the UI only through runOnUiThread or LoadUser.
     */
    public void postData(String last_name, String first_password) 
    {
        AppConstants.httpclient= Http.getInstance();
        ClientConnectionManager mgr =AppConstants.httpclient.getConnectionManager(); 
        HttpParams params = AppConstants.httpclient.getParams().copy(); 
        // From here on AppConstants.httpclient holds this new client, so later readers of that
        // field get it rather than the shared instance.
        AppConstants.httpclient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry()), params);
        // 30000 ms = 30 s. params is a copy of the params held by Http.getInstance(),
        // so these timeouts apply only to the new client.
        HttpConnectionParams.setConnectionTimeout(params, 30000);
        HttpConnectionParams.setSoTimeout(params, 30000);
        ConnManagerParams.setTimeout(params, 30000);
        HttpContext mHttpContext=null; 	
        mHttpContext=new BasicHttpContext();	
        BasicCookieStore cookieStore = new BasicCookieStore(); 
        mHttpContext.setAttribute(ClientContext.COOKIE_STORE,cookieStore); 	
        String URL=AppConstants.MAIN_URL+HttpRequester.LOGIN.getFileName();
        HttpPost httppost = new HttpPost(URL);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);    
        nameValuePairs.add(new BasicNameValuePair("j_username",last_name)); 
        nameValuePairs.add(new BasicNameValuePair("j_password",first_password)); 
             
        	try 
	         {	    
        		 httppost.setHeader("X-Requested-With", "XMLHttpRequest");
        		 // The form is sent as UTF-8, like the other login forms.
        		 httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
	         }
        catch (final UnsupportedEncodingException e) 
        {
        	   // An encoding failure shows the toast but does not stop the request below from
        	   // being sent.
        	   runOnUiThread(new Runnable()
        	   {
					 @Override
					 public void run() 
					 {
						 Toast.makeText(Activity_ThreeParties_new.this, getResources().getString(R.string.Network_anomalies), Toast.LENGTH_SHORT).show();
					 }					
	           });
        	e.printStackTrace();
        }
        try 
        {
        	 HttpResponse response = AppConstants.httpclient.execute(httppost);
        	 // The body is trimmed before the empty check; an empty body skips all handling, so
        	 // neither LoadUser nor the failure toast runs.
        	 String responseStr = EntityUtils.toString(response.getEntity()).trim();
        	 if(responseStr != null && responseStr.length() > 0)
        	 {
        	   JSONObject  json = new JSONObject(responseStr);
        	   // getString throws JSONException when success is absent, which ends in
        	   // showLoginFailed through the catch below.
        	   String result = json.getString("success");
        	   if(!result.equalsIgnoreCase("true"))
        	   {
        		  showLoginFailed();
        	   }
        	   if(result.equalsIgnoreCase("true"))
        	   {
        		  // Only the first Set-Cookie header is read; a success reply without one is
        		  // treated as a failed login.
        		  String server = response.containsHeader("Set-Cookie") ? response.getFirstHeader("Set-Cookie").getValue() : null;
        	      if (server != null && server.length() > 0) 
        	      {
                    // For "JSESSIONID=abc123; Path=/", '=' is at 10 and the next ';' is at 17, so
                    // jid is "JSESSIONID=abc123". With no ';' after '=', the whole header is kept.
                    int to = server.indexOf(';',server.indexOf('=')+1);
                    if (to < 0)
                    {
                        to = server.length();
                    }
                    String jid = server.substring(0, to);                  
                    // commit writes synchronously, so jid and username are stored before LoadUser
                    // starts.
                    SharedPreferences.Editor editor =getSharedPreferences("SESSION", 0).edit();
                    editor.putString("jid", jid);
                    editor.putString("username", last_name);
                    editor.commit();
                    // The progress layout is not hidden on this path; LoadUser receives it
                    // together with the session id and credentials.
                    new LoadUser(Activity_ThreeParties_new.this,jid,progressBar_login,last_name,first_password).execute();   
                  }
        	      else
        	      {
        	          showLoginFailed();
        	      }
			  }             	  
			}          	
           }catch (ParseException e)
           	 {
		        e.printStackTrace();
		        showLoginFailed();
		     } catch (IOException e) 
		     {
		        e.printStackTrace();
		        showLoginFailed();
		     } catch (JSONException e) 
		     {
		          e.printStackTrace();
		          showLoginFailed();
		     } 
		     finally
		     {
			    // System.gc runs after each attempt, whether it succeeded or failed.
			    System.gc();
		     }
	   }
    
    /**
     * Callable from any thread: the view and toast work is posted with runOnUiThread.
     */
    private void showLoginFailed()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                progressBar_login.setVisibility(View.GONE);
                Toast.makeText(Activity_ThreeParties_new.this, getResources().getString(R.string.Network_anomalies), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns null for null. Otherwise removes every character in U+1F000–U+1F7FF (the two
     * surrogate-pair ranges) and U+2600–U+27FF; for example, "Ann" followed by U+2764 becomes
     * "Ann". When nothing matches, the input is returned unchanged.
     */
    public static String filterEmoji(String source) {
        if (source != null) {
            Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                        Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
            Matcher emojiMatcher = emoji.matcher(source);
            if (emojiMatcher.find()) {
                source = emojiMatcher.replaceAll("");
                return source;
                }
                return source;
            }
        return source;
    }
    /**
     * Posts the profile to signup/otherFreeRegister and records success, info, new_username and
     * new_password from the reply; onPostExecute then shows either the new account or the message.
     * It extends android.os.AsyncTask, unlike LoginTask.
     */
    public class UserregistrationTasks extends android.os.AsyncTask<Void, Void,Void>
    {
        String success="";
        String info="";
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... params)
        {
            // Sent with AppConstants.httpclient as it stands at this moment, which may be a client
            // replaced by an earlier postData call.
            String getUrl = AppConstants.MAIN_URL + "signup/otherFreeRegister";
            HttpPost getMethod = new HttpPost(getUrl);
            List<NameValuePair> formparams =  new ArrayList<NameValuePair>();
            // Each value is sent only when it is non-null and non-empty, so missing extras are
            // left out rather than sent blank; unionid goes out under the key unionId.
            if(openID!=null&&openID.length()>0)
            {
                formparams.add(new BasicNameValuePair("openId",openID));
            }
            if(headImgurl!=null&&headImgurl.length()>0)
            {
                formparams.add(new BasicNameValuePair("headImgurl",headImgurl));
            }
            if(nickName!=null&&nickName.length()>0)
            {
                formparams.add(new BasicNameValuePair("nickName",nickName));
            }
            if(province!=null&&province.length()>0)
            {
                formparams.add(new BasicNameValuePair("province",province));
            }
            if(city!=null&&city.length()>0)
            {
                formparams.add(new BasicNameValuePair("city",city));
            }
            if(country!=null&&country.length()>0)
            {
                formparams.add(new BasicNameValuePair("country",country));
            }
            if(type!=null&&type.length()>0)
            {
                formparams.add(new BasicNameValuePair("type",type));
            }
            if(userSource!=null&&userSource.length()>0)
            {
                formparams.add(new BasicNameValuePair("userSource",userSource));
            }
            if(userFrom!=null&&userFrom.length()>0)
            {
                formparams.add(new BasicNameValuePair("userFrom",userFrom));
            }
            if(unionid!=null&&unionid.length()>0)
            {
                formparams.add(new BasicNameValuePair("unionId",unionid));
            }

            try
            {
                getMethod.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                getMethod.setHeader("X-Requested-With", "XMLHttpRequest");
				getMethod.setEntity(new UrlEncodedFormEntity(formparams,"UTF-8"));
				HttpResponse response = AppConstants.httpclient.execute(getMethod);
                final String result=EntityUtils.toString(response.getEntity());
                JSONObject jo = new JSONObject(result);
                // Each key is read only if present, so a reply that lacks userName or password
                // leaves those fields null, and complete then does nothing.
                if(jo.has("success"))
                {
                    success=jo.getString("success");
                }
                if(jo.has("info"))
                {
                    info=jo.getString("info");
                }
                if(jo.has("userName"))
                {
                    new_username=jo.getString("userName");
                }
                if(jo.has("password"))
                {
                    new_password=jo.getString("password");
                }

            }
            catch (Exception e)
            {
                // Any failure, including a body that is not JSON, leaves success as "" and sets
                // info to the network-error text, so onPostExecute takes the failure branch.
                e.printStackTrace();
                info=getResources().getString(R.string.Network_anomalies);
            }



            return null;
        }
        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            // Hidden in both branches, ending the spinner shown in onCreate.
            progressBar_login.setVisibility(View.GONE);
            // Only the exact lowercase "true" counts as success here, unlike postData, which
            // ignores case.
            if(success.equals("true"))
            {

                String content = String.format("<font color=\"#000000\">%s</font>", "系统为您生成了账号: ");
                content += String.format("<font color=\"#01A14B\">%s</font>", new_username);
                tv_new_username.setText(Html.fromHtml(content));
                String content1 = String.format("<font color=\"#000000\">%s</font>", "初始默认密码: ");
                content1 += String.format("<font color=\"#01A14B\">%s</font>", new_password);
                tv_new_password.setText(Html.fromHtml(content1));
                // The screen stays open on success so the user can read the credentials and tap
                // complete.
                Toast.makeText(Activity_ThreeParties_new.this,"已注册成功新账号",Toast.LENGTH_SHORT).show();
            }else
            {
                // info may be "" if the server sent none; a failed request shows the network error.
                // The activity then closes in either case.
                Toast.makeText(Activity_ThreeParties_new.this,info,Toast.LENGTH_SHORT).show();
                Activity_ThreeParties_new.this.finish();
            }

        }

    }
            
     
}
