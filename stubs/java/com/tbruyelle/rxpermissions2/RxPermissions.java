/*
 * Stands in for RxPermissions (com.tbruyelle.rxpermissions2), which no registry serves: only
 * new RxPermissions(Activity) and request(String...) as the app calls them, over RxJava 2.
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class RxPermissions {

	private static final String TAG = "RxPermissions";

	private final Activity mActivity;

	public RxPermissions(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Emits once whether every permission is granted, asking the user for those that are not.
	 */
	public Observable<Boolean> request(final String... permissions) {
		return Observable.create(new ObservableOnSubscribe<Boolean>() {
			@Override
			public void subscribe(ObservableEmitter<Boolean> emitter) {
				if (allGranted(mActivity, permissions)) {
					emitter.onNext(true);
					emitter.onComplete();
					return;
				}
				RequestFragment fragment = new RequestFragment();
				fragment.permissions = permissions;
				fragment.emitter = emitter;
				mActivity.getFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
			}
		});
	}

	private static boolean allGranted(Activity activity, String[] permissions) {
		if (Build.VERSION.SDK_INT < 23) {
			return true;
		}
		for (String permission : permissions) {
			if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/** Headless fragment that asks and receives the answer. */
	public static class RequestFragment extends Fragment {
		String[] permissions;
		ObservableEmitter<Boolean> emitter;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (permissions == null) {
				// Recreated by the system without a caller: nothing to ask.
				getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
				return;
			}
			requestPermissions(permissions, 42);
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
			boolean granted = grantResults.length > 0;
			for (int result : grantResults) {
				granted &= result == PackageManager.PERMISSION_GRANTED;
			}
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			emitter.onNext(granted);
			emitter.onComplete();
		}
	}
}
