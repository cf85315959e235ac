// Stand-in for umeng's WeChat sign-in/share callback Activity (com.umeng.socialize.weixin.view.WXCallbackActivity).
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

/** No sign-in/share service here: the callback screen closes at once. */
public class WXCallbackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unlike umeng's, skips handling the WeChat reply.
		finish();
	}
}
