/*
 * Shows the user agreement screen and carries four registration values (first name, last name,
 * password and its confirmation) through it. The values arrive as intent extras in onCreate and go
 * back to Activity_new_user under the same keys when the back image is tapped or the back key is
 * pressed; this screen then finishes.
 */
package com.lordetix;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

public class Activity_user_agreement extends SystemAtivity {
    ImageView activity_user_imageViewback;
    String last_name;
    String first_password;
    String confirm_password;
    String first_name;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        activity_user_imageViewback=(ImageView)findViewById(R.id.activity_user_imageViewback);
        initonclick();
        final Intent intent=getIntent();
        last_name=intent.getStringExtra("last_name");
        first_password=intent.getStringExtra("first_password");
        confirm_password=intent.getStringExtra("confirm_password");
        first_name=intent.getStringExtra("first_name");
    }

    /**
     * Tapping the back image starts Activity_new_user with the four stored values and then
     * finishes, the same path onKeyDown takes.
     */
    private void initonclick() {
        activity_user_imageViewback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent6 = new Intent(Activity_user_agreement.this, Activity_new_user.class);
                intent6.putExtra("last_name",last_name);
                intent6.putExtra("first_password",first_password);
                intent6.putExtra("confirm_password",confirm_password);
                intent6.putExtra("first_name",first_name);
                startActivity(intent6);
                finish();
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event, with repeat count 0, is handled; returning true consumes
        // it so the default back handling does not also run.
        if ((keyCode==KeyEvent.KEYCODE_BACK)&& event.getRepeatCount()==0) {
            Intent intent=new Intent(this,Activity_new_user.class);
            intent.putExtra("last_name",last_name);
            intent.putExtra("first_password",first_password);
            intent.putExtra("confirm_password",confirm_password);
            intent.putExtra("first_name",first_name);
            startActivity(intent);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
