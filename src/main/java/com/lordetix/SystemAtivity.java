package com.lordetix;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the screens that lay out their own content (support FragmentActivity).
 */
public abstract class SystemAtivity extends FragmentActivity {
}
