/*
 * Adds nothing; all behaviour comes from the extended Umeng weixin callback activity.
 */
package com.talnolin.stormtool.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
