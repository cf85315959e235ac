/*
 * Reuses the share library's WXCallbackActivity unchanged under this package's class name.
 */
package com.brimerex.safetyx.share;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
