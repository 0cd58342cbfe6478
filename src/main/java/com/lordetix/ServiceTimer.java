package com.lordetix;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The old reading tab's study timer. Nothing in the build starts it; Activity_login stops it in
 * case it runs, so it holds no work of its own.
 */
public class ServiceTimer extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
