/*
 * Cache-clearing screen on ActivityBase. The yes button recursively deletes the app's cache
 * directory and then shows the catchclear message. The quit text finishes the screen 200 ms after
 * its blink animation starts.
 */
package com.lordetix;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class Activity_cache extends ActivityBase{
	RelativeLayout addv;
	LayoutInflater inflater;
	TextView Text_yes;
	String message;
	TextView text_quite;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 inflater = getLayoutInflater();
		 addv = (RelativeLayout)inflater.inflate(R.layout.activity_cache, null);
		 RelativeLayoutwrapper.addView(addv);
		 textViewheader.setText(getResources().getString(R.string.cleartitle));
		 Text_yes = (TextView)findViewById(R.id.Text_yes);
		 text_quite = (TextView)findViewById(R.id.text_quite);
		 lin_bottom.setVisibility(View.GONE);
		 line_bottom.setVisibility(View.GONE);
		 message = getResources().getString(R.string.catchclear);
		 Text_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Text_yes.startAnimation(ActivityBase.startBlicking1());
				 // The toast is shown whatever the outcome, because deleteCache returns nothing
				 // and swallows any exception.
				 deleteCache(Activity_cache.this);
				 Toast.makeText(Activity_cache.this, message, 0).show();
				
			}
		 });
		 text_quite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				text_quite.startAnimation(ActivityBase.startBlicking1());
				Handler handler = new Handler();
				// The 200 ms delay lets the blink animation show before finish closes the screen.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();	
					}
				}, 200);

			}
		});
	}  
	/**
	 * 清除缓存
	 * @param context
	 */
	public static void deleteCache(Context context) {
	    // getCacheDir is passed to deleteDir, which also tries to remove the cache directory
	    // itself. Any exception is ignored and the boolean result is discarded.
	    try {
	        File dir = context.getCacheDir();
	        deleteDir(dir);
	        
	    } catch (Exception e) { }
	}

	/**
	 * Deletes depth-first, because File.delete cannot remove a non-empty directory. The children
	 * are deleted first and then the directory itself, and a plain file is deleted directly.
	 * Deletion stops at the first child that fails, returning false and leaving the rest in place.
	 * A null path, or one that is neither a directory nor a file, returns false. For example, a
	 * directory holding a.txt and sub/b.txt removes b.txt, then sub, then a.txt (the order follows
	 * list), and finally the directory.
	 */
	public static boolean deleteDir(File dir) {
	    if (dir != null && dir.isDirectory()) {
	        String[] children = dir.list();
	        for (int i = 0; i < children.length; i++) {
	            boolean success = deleteDir(new File(dir, children[i]));
	            if (!success) {
	                return false;
	            }
	        }
	        return dir.delete();
	    } else if(dir!= null && dir.isFile()) {
	        return dir.delete();
	    } else {
	        return false;
	    }
	}

}
