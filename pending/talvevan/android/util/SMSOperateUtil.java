package talvevan.android.util;

import android.app.Activity;
import android.content.Intent;

import com.zenvinex.act.SmsPlayAct;
import com.zenvinex.receiver.MessageItem;
import com.zenvinex.util.SpeekStateListener;
import com.zenvinex.util.SpeekUtil;

import talvevan.android.act.MainApplication;

/**
 * An SMS that arrived: kept here until the SMS screen reads it out (HAS_NEW, item), then read aloud with its sender.
 */
public class SMSOperateUtil {
	public static boolean HAS_NEW = false;
	public static MessageItem item = null;

	/** The app is in front: open the SMS screen for this message now. */
	public static void handlerSMS(MessageItem msg) {
		if (msg == null) {
			return;
		}
		item = msg;
		HAS_NEW = true;
		Intent intent = new Intent(MainApplication.getInstance(), SmsPlayAct.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MainApplication.getInstance().startActivity(intent);
	}

	/** Reads the message out on the SMS screen; -1 when there is none. */
	public static int handlerSMS(MessageItem msg, Activity act) {
		if (msg == null || msg.getBody() == null) {
			return -1;
		}
		String from = ContactInfoService.getInstance(act).getContactNameFromPhoneBook(msg.getPhone());
		if (from == null || from.length() == 0) {
			from = NumberUtil.numberToWord(msg.getPhone());
		}
		String text = "收到“" + from + "”的短信：" + msg.getBody();
		SpeekUtil.getInstance(MainApplication.getInstance()).play(text, new SpeekStateListener() {
			@Override
			public void stop(boolean isError) {
			}

			@Override
			public void start() {
			}
		});
		return 0;
	}
}
