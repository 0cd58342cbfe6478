package com.lordetix;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.obrora.MyBaseFragmentAdapter;

import java.util.List;

/**
 * The word-chain pages' adapter (Activity_Chain_Practice_Learn): MyBaseFragmentAdapter under the
 * name that screen uses. It keeps the list itself, so pages added after construction show.
 */
public class FragAdapter extends MyBaseFragmentAdapter {

	public FragAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm, fragments);
	}
}
