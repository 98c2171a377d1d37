package com.zenvinex.receiver;

import android.net.Uri;

/**
 * 系统短信库的地址
 */
public class SMS {

	public static final Uri CONTENT_URI = Uri.parse("content://sms");
}
