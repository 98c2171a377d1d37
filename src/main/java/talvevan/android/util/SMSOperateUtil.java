package talvevan.android.util;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

import com.zenvinex.act.SmsPlayAct;
import com.zenvinex.util.SemanticsUtil;
import com.zenvinex.util.SpeechRecogUtil;
import com.zenvinex.receiver.MessageItem;
import com.zenvinex.util.SpeekStateListener;
import com.zenvinex.util.SpeekUtil;

import talvevan.android.act.MainApplication;

/**
 * 收到的短信：存在这里（HAS_NEW, item）直到短信界面播报，连同发信人一起朗读
 */
public class SMSOperateUtil {
	public static boolean HAS_NEW = false;
	public static MessageItem item = null;

	/** 应用在前台：立即为这条短信打开短信界面 */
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

	/** 在短信界面播报短信，再问是否回复，答是则口述回复给发信人（SmsPlayAct.DoSendSMS）；没有短信返回-1 */
	public static int handlerSMS(final MessageItem msg, final Activity act) {
		if (msg == null || msg.getBody() == null) {
			return -1;
		}
		String from = ContactInfoService.getInstance(act).getContactNameFromPhoneBook(msg.getPhone());
		if (from == null || from.length() == 0) {
			from = NumberUtil.numberToWord(msg.getPhone());
		}
		String text = "收到“" + from + "”的短信：" + msg.getBody() + "。是否回复？";
		SpeekUtil.getInstance(MainApplication.getInstance()).play(text, new SpeekStateListener() {
			@Override
			public void stop(boolean isError) {
				if (isError || act.isFinishing()) {
					return;
				}
				SpeechRecogUtil.getInstance(MainApplication.getInstance()).recog(new SpeechRecogUtil.RecogListener() {
					@Override
					public void stop(ArrayList<String> datas) {
						if (act.isFinishing()) {
							return;
						}
						if (!SemanticsUtil.commandCancel(datas) && PinYinUtil.contrastTo4(datas) && act instanceof SmsPlayAct) {
							((SmsPlayAct) act).DoSendSMS(msg.getPhone());
						} else {
							act.finish();
						}
					}
				});
			}

			@Override
			public void start() {
			}
		});
		return 0;
	}
}
