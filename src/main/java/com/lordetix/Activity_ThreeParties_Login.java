/*
 * Shows a welcome for a user who signed in with an outside account, and lets them choose between
 * two follow-on screens. onCreate reads ten string extras from the launching intent into fields,
 * builds the greeting and wires three click handlers. The new and old buttons each forward the
 * same ten values under the same keys to their screen and then finish this one; the back image
 * only finishes.
 */
package com.lordetix;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class Activity_ThreeParties_Login extends SystemAtivity
{
    TextView  three_parties_name;
    TextView  image_new;
    TextView  image_old;
    /**
     * These "" defaults are replaced in onCreate by getStringExtra, which gives null for any extra
     * the intent lacks, so every field below may be null.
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
        setContentView(R.layout.activity_threeparties_login);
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
        three_parties_name=(TextView)findViewById(R.id.three_parties_name);
        image_new=(TextView)findViewById(R.id.tv_new);
        image_old=(TextView)findViewById(R.id.tv_old);
        imageViewback=(ImageView)findViewById(R.id.imageViewback);
        // The greeting is HTML rendered by Html.fromHtml: a black word followed by the nickname in
        // green.
        String content = String.format("<font color=\"#000000\">%s</font>", "欢迎");
        // A null nickName is formatted as the text "null". Markup characters in the name are
        // escaped so Html.fromHtml shows them as plain text.
        content += String.format("<font color=\"#01A14B\">%s</font>",TextUtils.htmlEncode(String.valueOf(nickName)) );
        three_parties_name.setText(Html.fromHtml(content));
        image_new.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Activity_ThreeParties_new reads these same ten keys, so renaming a key here
                // means renaming it there as well.
                Intent intent =new Intent(Activity_ThreeParties_Login.this,Activity_ThreeParties_new.class);
                intent.putExtra("openId", openID);
                intent.putExtra("headImgurl", headImgurl);
                intent.putExtra("nickName", nickName);
                intent.putExtra("province", province);
                intent.putExtra("city", city);
                intent.putExtra("country", country);
                intent.putExtra("type", type);
                intent.putExtra("userSource", userSource);
                intent.putExtra("userFrom", userFrom);
                intent.putExtra("unionid", unionid);
                startActivity(intent);
                // Finishing removes this chooser from the back stack, so pressing back on the next
                // screen does not return here.
                finish();
                
            }
        });
        image_old.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Same extras as the new-account path, sent to Activity_ThreeParties_old instead.
                Intent intent=new Intent(Activity_ThreeParties_Login.this,Activity_ThreeParties_old.class);
                intent.putExtra("openId", openID);
                intent.putExtra("headImgurl", headImgurl);
                intent.putExtra("nickName", nickName);
                intent.putExtra("province", province);
                intent.putExtra("city", city);
                intent.putExtra("country", country);
                intent.putExtra("type", type);
                intent.putExtra("userSource", userSource);
                intent.putExtra("userFrom", userFrom);
                intent.putExtra("unionid", unionid);
                startActivity(intent);
                finish();
                
            }
        });
        
        imageViewback.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        
        
    }

}
