/*
 * Shows the customer-service contacts. Tapping the phone, QQ or WeChat entry puts that value on
 * the system clipboard as plain text and shows a toast confirming the copy, and the back image
 * behaves like the system back key.
 */
package com.lordetix;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

public class Activity_UserExperience extends SystemAtivity implements View.OnClickListener {

    private ClipboardManager myClipboard;
    private ClipData myClip;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userexperience);
        findViewById(R.id.imageViewback).setOnClickListener(this);
        findViewById(R.id.tv_kfphone).setOnClickListener(this);
        findViewById(R.id.tv_kfweixin).setOnClickListener(this);
        findViewById(R.id.tv_kfqq).setOnClickListener(this);
        // The clipboard service is fetched here, before any click can use it in onClick.
        myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewback:
                onBackPressed();
                break;
            case R.id.tv_kfphone:
                // The first argument is only the clip's label; the second is the text that gets
                // pasted.
                myClip = ClipData.newPlainText("phone", "13000000000");
                myClipboard.setPrimaryClip(myClip);
                showToast("客服电话:13000000000");
                break;
            case R.id.tv_kfqq:
                myClip = ClipData.newPlainText("qq", "100000001");
                myClipboard.setPrimaryClip(myClip);
                showToast("客服QQ:100000001");
                break;
            case R.id.tv_kfweixin:
                myClip = ClipData.newPlainText("weixin", "EXAMPLE_KF");
                myClipboard.setPrimaryClip(myClip);
                showToast("微信:EXAMPLE_KF");
                break;
        }
    }

    private void showToast(String content) {
        // Every toast puts the same fixed "copied" prefix in front of the given text and uses the
        // short duration.
        Toast.makeText(this, "已复制" + content, Toast.LENGTH_SHORT).show();
    }
}
