package com.umeng.socialize.weixin.view;

import android.app.Activity;

/**
 * STAND-IN for Umeng's WeChat callback activity (Umeng's share/sign-in SDK isn't served and its
 * service can't be reached here): a plain activity, so the app's wxapi.WXEntryActivity exists.
 */
public class WXCallbackActivity extends Activity {
}
