/*
 * Runs a voice-only flow for choosing a recipient and sending a text message. Each step speaks a
 * prompt through SpeekUtil, and when playback ends it starts SpeechRecogUtil, so the next step is
 * chained inside each recognizer callback. A recipient comes either from a spoken run of digits or
 * from fuzzy name matching against the device contacts on a background thread. That search fills
 * the shared beans list and contactBean field, which the on-screen buttons and the spoken-choice
 * handler later read. Once a number is fixed, DoSendSMS asks for the message body and reads it
 * back, and sendOrEdit then sends it, restarts dictation or listens again.
 */
package com.zenvinex.act;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvinex.util.CustomServiceUtil;
import com.zenvinex.util.SemanticsUtil;
import com.zenvinex.util.Similarity;
import com.zenvinex.util.SpeechRecogUtil;
import com.zenvinex.util.SpeekStateListener;
import com.zenvinex.util.SpeekUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import talvevan.android.act.MainApplication;
import talvevan.android.bean.ContactBean;
import talvevan.android.bus.BusProvider;
import talvevan.android.bus.event.SpeekPlayEvent;
import talvevan.android.util.ContactInfoService;
import talvevan.android.util.PinYinUtil;
import talvevan.android.util.SMSOperateUtil;
import talvevan.android.util.Util;

import ydx.android.R;

/**
 * Screen for the voice SMS flow; title, mSelfAct, max_try and the logo toggles are inherited from
 * LightActivity.
 */
public class SmsPlayAct extends LightActivity {
    private static final String TAG = SmsPlayAct.class.getSimpleName();

    private Button item00;
    private Button item01;
    private Button item02;
    private Button item03;
    private Button item04;
    private Button item05;
    /**
     * Shared click handler for all six buttons; the view tag set in InitView is the candidate
     * index. A tag of 4 or more, or one past the last candidate, means "re-enter". For example,
     * with two candidates, buttons 0 and 1 text those contacts, while button 2 (labelled "2,重新输入")
     * restarts.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View arg0) {
            int tag = (Integer) arg0.getTag();
            if (tag >= 4 || tag >= beans.size()) {
                // The speech singletons are application-wide, so the listeners and any running
                // recognition or playback belong to the flow being abandoned; they are cleared and
                // stopped before Init runs again.
                SpeechRecogUtil.getInstance(MainApplication.getInstance()).clearListener();
                SpeekUtil.getInstance(MainApplication.getInstance()).clearListener();
                SpeechRecogUtil.getInstance(MainApplication.getInstance()).stopAudio();
                SpeekUtil.getInstance(MainApplication.getInstance()).stop();
                Init(null);
            } else if (beans.size() > tag) {
                ContactBean bean = beans.get(tag);
                DoSendSMS(bean.getContactPhone());
            }
        }
    };
    boolean matchingContacts = false;
    /**
     * Up to three near-match contacts from the last search, in contact-list order; a contact's
     * position here equals its button tag and the digit the user speaks to pick it.
     */
    ArrayList<ContactBean> beans = new ArrayList<ContactBean>();
    /**
     * Exact name match from the last search; reset to null before each search and checked before
     * beans in onPostExecute.
     */
    ContactBean contactBean = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate and unregistered in onDestroy; the bus delivers
        // SpeekPlayEvent to onSpeekPlayEvent while the activity exists.
        BusProvider.getInstance().register(this);
        super.onCreate(savedInstanceState);
        InitView();
        Init(getIntent());
    }

    /**
     * Binds the title and six buttons and tags them 0 to 5 to match beans indexes; item00 to
     * item04 start invisible, while item05 keeps its layout visibility.
     */
    private void InitView() {
        title = (TextView) findViewById(R.id.title);
        item00 = (Button) findViewById(R.id.item00);
        item01 = (Button) findViewById(R.id.item01);
        item02 = (Button) findViewById(R.id.item02);
        item03 = (Button) findViewById(R.id.item03);
        item04 = (Button) findViewById(R.id.item04);
        item05 = (Button) findViewById(R.id.item05);
        item00.setTag(0);
        item01.setTag(1);
        item02.setTag(2);
        item03.setTag(3);
        item04.setTag(4);
        item05.setTag(5);
        item00.setOnClickListener(mOnClickListener);
        item01.setOnClickListener(mOnClickListener);
        item02.setOnClickListener(mOnClickListener);
        item03.setOnClickListener(mOnClickListener);
        item04.setOnClickListener(mOnClickListener);
        item05.setOnClickListener(mOnClickListener);
        item00.setVisibility(View.INVISIBLE);
        item01.setVisibility(View.INVISIBLE);
        item02.setVisibility(View.INVISIBLE);
        item03.setVisibility(View.INVISIBLE);
        item04.setVisibility(View.INVISIBLE);
    }

    /**
     * A new intent sent to a running instance re-runs Init; Init does not read the intent, but
     * works from the static SMSOperateUtil.item.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Init(intent);
    }

    @SuppressLint("NewApi")
    private void Init(Intent intent) {
        Util.setVolum();
        MainApplication.getInstance().stopCurrentVoiceOper();

        int ret = SMSOperateUtil.handlerSMS(SMSOperateUtil.item, mSelfAct);

        // A result of -1 finishes the activity, but execution still falls through, so the static
        // state below is cleared in every case.
        if (ret == -1) {
            Log.e(TAG, "ret -1");
            mSelfAct.finish();
        }
        // Clearing the item and the HAS_NEW flag after handling means a later Init(null), for
        // example from the re-enter button, finds no pending item.
        SMSOperateUtil.item = null;
        SMSOperateUtil.HAS_NEW = false;
    }

    /**
     * Speaks "please say the contact name or number", then listens; a reply containing digits is
     * confirmed as a phone number, and any other reply goes to the contact search in
     * resultAnalyse.
     */
    private void recContact() {
        String text = "请说出联系人名称或号码";
        title.setText(text);
        SpeekUtil.getInstance(MainApplication.getInstance()).play(text,
                new SpeekStateListener() {

                    public void stop(boolean isError) {
                        showPlayLogo(false);
                        showRecogLogo(true);
                        SpeechRecogUtil.getInstance(MainApplication.getInstance())
                                .recog(new SpeechRecogUtil.RecogListener() {

                                    public void stop(ArrayList<String> datas) {
                                        showRecogLogo(false);
                                        // Recognition can end after the user has left the screen,
                                        // so late results are ignored once the activity is
                                        // finishing.
                                        if (mSelfAct.isFinishing()) {
                                            return;
                                        }
                                        // An empty result just returns, leaving the screen as it
                                        // is without a new prompt.
                                        if (datas == null || datas.size() == 0
                                                || datas.get(0) == null) {
                                            return;
                                        }
                                        if (SemanticsUtil.commandCancel(datas)) {
                                            mSelfAct.finish();
                                        }

                                        // Finds the first run of 3 to 18 digits; for "send to
                                        // 10086 now", group(1) is "10086". The group sits inside
                                        // "+", so in a run longer than 18 digits it keeps only its
                                        // last repetition; for a 25-digit run, that is the final 7
                                        // digits.
                                        Pattern pat2 = Pattern
                                                .compile("(\\d{3,18})+");
                                        Matcher mat2 = pat2.matcher(datas
                                                .get(0));
                                        if (mat2.find()) {
                                            final String toCall = mat2.group(1);
                                            Log.v("XIM", "To call:" + toCall);

                                            // Asks "do you want to text X?" and listens for the
                                            // answer; cancel, or any reply that
                                            // PinYinUtil.contrastTo4 rejects, ends the activity,
                                            // and only an accepted reply moves on to DoSendSMS.
                                            SpeekUtil.getInstance(MainApplication.getInstance()).play("您是否要发短信给“" + toCall + "”？", new SpeekStateListener() {
                                                @Override
                                                public void stop(boolean isError) {
                                                    showPlayLogo(false);
                                                    showRecogLogo(true);
                                                    SpeechRecogUtil.getInstance(MainApplication.getInstance()).recog(new SpeechRecogUtil.RecogListener() {

                                                        @Override
                                                        public void stop(ArrayList<String> datas) {
                                                            showRecogLogo(false);
                                                            if (!mSelfAct.isFinishing()) {
                                                                if (SemanticsUtil.commandCancel(datas)) {
                                                                    finish();
                                                                } else {
                                                                    if (PinYinUtil.contrastTo4(datas)) {
                                                                        DoSendSMS(toCall);
                                                                    } else {
                                                                        finish();
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    });

                                                    // The inherited max_try counter is lowered each time
                                                    // this confirmation prompt finishes playing; nothing
                                                    // in this class reads it.
                                                    max_try--;
                                                }

                                                @Override
                                                public void start() {
                                                    showPlayLogo(true);
                                                }
                                            });
                                        } else {
                                            resultAnalyse(datas);
                                        }
                                    }

                                });

                    }

                    public void start() {
                        showPlayLogo(true);
                    }
                });
    }

    /**
     * Recognized search text with every space removed; kept as a field so the background search
     * and onPostExecute share it, and reused in the "not found" prompt.
     */
    String data;

    /**
     * Searches the contacts for the spoken name off the UI thread, then on the UI thread either
     * texts an exact match directly, offers up to three near matches, or reports that nothing was
     * found.
     */
    private void resultAnalyse(ArrayList<String> datas) {
        if (datas == null || datas.size() == 0) {
            finish();
            return;
        }

        // Both result holders are reset before the task starts, so results from an earlier search
        // never mix with this one.
        beans.clear();
        // Removing spaces lets a spoken "Zhang San" compare equal to a stored "ZhangSan".
        data = datas.get(0).replace(" ", "");
        contactBean = null;

        new AsyncTask<Object, Object, Object>() {

            @Override
            protected Object doInBackground(Object... params) {
                // With empty text, no scan runs, and onPostExecute reaches the no-result branch,
                // where the length check below also skips the spoken message, so nothing happens.
                if (data.length() != 0) {
                    try {
                        for (ContactBean bean : ContactInfoService
                                .getInstance(MainApplication.getInstance())
                                .getContact()) { // 需要优化
                            // Contacts without a phone number or a name are skipped, so every
                            // entry added to beans has a non-null phone.
                            if (bean.getContactPhone() != null && bean.getContactName() != null) {
                                // Score per contact: 0 for an exact name, 1 for a close one, and
                                // anything else is ignored. The default of 100 survives only if
                                // the pinyin conversion throws, so that contact is dropped.
                                int name_distance = 100;
                                if (data.trim().equalsIgnoreCase(bean.getContactName().trim())) {
                                    name_distance = 0;
                                } else {
                                    try {
                                        String py_data = PinYinUtil.getPingYin(data);
                                        String py_editDistance = PinYinUtil.getPingYin(bean.getContactName());

                                        // A substring match in either direction, on the characters
                                        // or on their pinyin, counts as close; for example, spoken
                                        // "小明" matches the contact "王小明".
                                        if (bean.getContactName().contains(data)
                                                || data.contains(bean.getContactName())
                                                || py_editDistance.contains(py_data)
                                                || py_data.contains(py_editDistance)) {
                                            name_distance = 1;
                                        } else {
                                            // Equal pinyin is already caught by the contains test
                                            // above, so a score of 0 only ever comes from the
                                            // exact text comparison.
                                            name_distance = Similarity
                                                    .EditDistance(py_data,
                                                            py_editDistance);
                                            if (name_distance > 1) {
                                                // A larger edit distance still counts as close if it
                                                // is under 20% of the contact pinyin length plus
                                                // one. A distance of 2 against a 14-letter pinyin
                                                // gives 2/15 ≈ 0.13 and is accepted; against
                                                // "zhangsan" (8 letters), it gives 2/9 ≈ 0.22 and is
                                                // rejected.
                                                if ((float) name_distance / (float) (1 + py_editDistance.length()) < 0.2f) {
                                                    name_distance = 1;
                                                }
                                            }
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                // An exact match stops the scan at once; any near matches gathered
                                // so far stay in beans, but onPostExecute checks contactBean
                                // first, so they are not offered.
                                if (name_distance == 0) {
                                    contactBean = bean;
                                    break;
                                } else if (name_distance == 1) {
                                    // A candidate is skipped if its phone number or its name
                                    // equals, ignoring case, that of any candidate already kept.
                                    boolean isAdd = true;
                                    for (ContactBean cb : beans) {
                                        if (cb.getContactPhone().equalsIgnoreCase(bean.getContactPhone())) {
                                            isAdd = false;
                                        } else {
                                            if (cb.getContactName() != null && bean.getContactName() != null) {
                                                if (cb.getContactName().equalsIgnoreCase(bean.getContactName())) {
                                                    isAdd = false;
                                                }
                                            }
                                        }
                                    }
                                    // Only the first three distinct close matches in contact-list
                                    // order are kept; later ones are dropped even if their
                                    // distance is smaller.
                                    if (isAdd && beans.size() < 3) {
                                        beans.add(bean);
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // Any exception ends the scan early but keeps the candidates collected so
                        // far.
                        ex.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                // Runs on the UI thread after the scan, so it can update the buttons and start
                // speech.
                if (contactBean != null) {
                    DoSendSMS(contactBean.getContactPhone());
                } else {
                    if (!beans.isEmpty()) { // 有结果
                        // Builds the spoken menu: "please say the number of the contact option,"
                        // followed, for each candidate, by its index, name and quoted phone
                        // number.
                        StringBuffer message = new StringBuffer();
                        message.append("请说出您需要发送的联系人选项的数字,");
                        // Slots with a candidate show "index,name,phone" on item00 to item02;
                        // slots without one are hidden with GONE and their text cleared.
                        for (int i = 0; i < 3; i++) {
                            if (beans.size() > i) { // 根据查询联系人结果
                                ContactBean bean = beans.get(i);
                                switch (i) {
                                    case 0:
                                        item00.setVisibility(View.VISIBLE);
                                        item00.setText(i + ","
                                                + bean.getContactName() + ","
                                                + bean.getContactPhone());
                                        break;
                                    case 1:
                                        item01.setVisibility(View.VISIBLE);
                                        item01.setText(i + ","
                                                + bean.getContactName() + ","
                                                + bean.getContactPhone());
                                        break;
                                    case 2:
                                        item02.setVisibility(View.VISIBLE);
                                        item02.setText(i + ","
                                                + bean.getContactName() + ","
                                                + bean.getContactPhone());
                                        break;
                                }
                                message.append(i + ",," + bean.getContactName()
                                        + ",”" + bean.getContactPhone() + "”,");
                            } else {
                                switch (i) {
                                    case 0:
                                        item00.setVisibility(View.GONE);
                                        item00.setText("");
                                        break;
                                    case 1:
                                        item01.setVisibility(View.GONE);
                                        item01.setText("");
                                        break;
                                    case 2:
                                        item02.setVisibility(View.GONE);
                                        item02.setText("");
                                        break;
                                    case 3:
                                        item03.setVisibility(View.GONE);
                                        item03.setText("");
                                        break;
                                }
                            }
                        }
                        // The button just after the last candidate becomes the re-enter entry,
                        // labelled with beans.size(). With two candidates, item02 reads "2,重新输入",
                        // and the click listener treats tag 2 as re-enter because 2 is not below
                        // beans.size().
                        switch (beans.size()) {
                            case 1:
                                item01.setVisibility(View.VISIBLE);
                                item01.setText(beans.size() + ",重新输入");
                                break;
                            case 2:
                                item02.setVisibility(View.VISIBLE);
                                item02.setText(beans.size() + ",重新输入");
                                break;
                            case 3:
                                item03.setVisibility(View.VISIBLE);
                                item03.setText(beans.size() + ",重新输入");
                                break;
                        }
                        // Because beans holds at most three entries, the spoken menu ends with the
                        // same "N,重新输入" re-enter choice shown on the button.
                        message.append((beans.size() > 3 ? 3
                                : (beans.size() + ",重新输入")));
                        SpeekUtil.getInstance(MainApplication.getInstance()).play(
                                message.toString(), new SpeekStateListener() {

                                    public void stop(boolean isError) {
                                        showPlayLogo(false);
                                        showRecogLogo(true);
                                        SpeechRecogUtil.getInstance(
                                                MainApplication.getInstance())
                                                .recog(new SpeechRecogUtil.RecogListener() {

                                                    public void stop(
                                                            ArrayList<String> datas) {
                                                        showRecogLogo(false);
                                                        if (!mSelfAct
                                                                .isFinishing()) {
                                                            // The spoken choice is resolved in resultAnalyse2
                                                            // against the same beans list that the buttons use.
                                                            resultAnalyse2(datas);
                                                        }
                                                    }
                                                });

                                    }

                                    public void start() {
                                        showPlayLogo(true);
                                    }
                                });
                    } else { // 无结果
                        // No match: speaks "sorry, the contact could not be found:" with the
                        // spoken text, then finishes once playback ends.
                        if (data != null && data.trim().length() >= 1) {
                            SpeekUtil.getInstance(MainApplication.getInstance()).play("抱歉!无法查到联系人:" + data, new SpeekStateListener() {

                                @Override
                                public void stop(boolean isError) {
                                    showPlayLogo(false);
                                    if (!mSelfAct.isFinishing()) {
                                        mSelfAct.finish();
                                    }
                                }

                                @Override
                                public void start() {
                                    showPlayLogo(true);
                                }
                            });
                        }
                    }
                }
            }

        }.execute("");
    }

    /**
     * Turns a spoken digit into a beans index and texts that candidate; an index equal to or
     * beyond the candidate count restarts through Init(null), matching the "re-enter" option.
     */
    private void resultAnalyse2(ArrayList<String> datas) {
        Log.v("XIM", "SMSAct resultAnalyse2  1");
        if (datas == null || datas.size() == 0) {
            finish();
            return;
        }
        Log.v("XIM", "SMSAct resultAnalyse2  2");
        try {
            if (SemanticsUtil.commandCancel(datas)) {
                finish();
            } else {
                // Default is beans.size(), the re-enter slot, so a reply matching no digit
                // restarts instead of sending.
                int index = beans.size();
                // Each digit is matched together with near-homophone pinyin (for 0: ling, lin,
                // ning, nin); digits are checked in order from 0 to 4, and the first hit wins.
                if (PinYinUtil.contrastToPinYin(datas, new String[]{"0", "ling", "lin", "ning", "nin"})) {
                    index = 0;
                } else if (PinYinUtil.contrastToPinYin(datas, new String[]{"1", "yi"})) {
                    index = 1;
                } else if (PinYinUtil.contrastToPinYin(datas, new String[]{"2", "er"})) {
                    index = 2;
                } else if (PinYinUtil.contrastToPinYin(datas, new String[]{"3", "san", "shan"})) {
                    index = 3;
                } else if (PinYinUtil.contrastToPinYin(datas, new String[]{"4", "si", "shi"})) {
                    index = 4;
                }
                Log.v("XIM", "SMSAct resultAnalyse2 3 index" + index + " "
                        + beans.size());
                // For example, with two candidates, a reply of "er" gives index 2, which is not
                // below 2, so the flow restarts rather than texting.
                if (index < beans.size()) {
                    if (index >= beans.size() || index < 0) {
                        throw new Exception();
                    }
                    try {
                        DoSendSMS(beans.get(index).getContactPhone());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    Init(null);
                }
            }
        } catch (Exception ex) {
            // Any exception from the cancel or digit matching ends the activity.
            finish();
        }
    }

    /**
     * Takes a chosen recipient number: speaks "please say the message content", listens, reads the
     * text back asking "send or modify?", then hands over to sendOrEdit.
     */
    public void DoSendSMS(final String toNumber) {//tonumber号码
        try {
            Log.v("XIM", "To send sms to:" + toNumber);
            // 接着播放提示——发送内容
            SpeekUtil.getInstance(MainApplication.getInstance()).play("请说出短信内容", new SpeekStateListener() {

                @Override
                public void stop(boolean isError) {
                    showPlayLogo(false);
                    showRecogLogo(true);
                    SpeechRecogUtil.getInstance(MainApplication.getInstance())
                            .recog(new SpeechRecogUtil.RecogListener() {

                                @Override
                                public void stop(ArrayList<String> datas) {
                                    showRecogLogo(false);
                                    if (!mSelfAct.isFinishing()) {
                                        Log.v("XIM", "speak stop say content.");
                                        // A missing or empty message body ends the activity
                                        // instead of asking again.
                                        if (datas == null || datas.size() == 0 || datas.get(0) == null || datas.get(0).length() <= 0) {
                                            finish();
                                            return;
                                        }
                                        final String SMSContent = datas.get(0);
                                        SpeekUtil.getInstance(MainApplication.getInstance()).play("您的短信内容为：“" + SMSContent + "”？【发送】还是【修改】", new SpeekStateListener() {

                                            @Override
                                            public void stop(boolean isError) {
                                                showPlayLogo(false);
                                                showRecogLogo(true);
                                                // The read-back prompt already asked the question,
                                                // so sendOrEdit starts listening at once, without a
                                                // further prompt.
                                                sendOrEdit(SMSContent, toNumber);
                                                max_try--;
                                            }

                                            @Override
                                            public void start() {
                                                showPlayLogo(true);
                                            }
                                        });
                                    }
                                }
                            });
                    // The inherited max_try counter is lowered after each content prompt; nothing
                    // in this class reads it.
                    max_try--;
                }

                @Override
                public void start() {
                    showPlayLogo(true);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            finish();
        }
    }

    /**
     * Listens for the answer to the read-back prompt and checks it as cancel, then send, then
     * modify, in that order; any other reply leads to listening again.
     */
    private void sendOrEdit(final String SMSContent, final String toNumber) {
        SpeechRecogUtil.getInstance(MainApplication.getInstance())
                .recog(new SpeechRecogUtil.RecogListener() {

                    @Override
                    public void stop(ArrayList<String> datas) {
                        showRecogLogo(false);
                        if (mSelfAct.isFinishing()) {
                            return;
                        }
                        // An empty recognition result finishes the activity rather than looping.
                        if (datas == null || datas.size() <= 0 || datas.get(0) == null || datas.get(0).length() <= 0) {
                            finish();
                            return;
                        }

                        // 有取消回退
                        if (SemanticsUtil.commandCancel(datas)) {
                            finish();
                        } else if (SemanticsUtil.commandSend(datas)) {//有发送，发送短信
                            Log.v("XIM", "do send sms .");
                            String name = toNumber;
                            try {
                                String speek = "正在发送";
                                // divideMessage splits the body into parts within the per-message
                                // limit, and each part is sent as a separate sendTextMessage. No
                                // sent or delivery intents are passed, so the outcome is not
                                // reported back here.
                                SmsManager sms = SmsManager.getDefault();
                                ArrayList<String> msgs = sms.divideMessage(SMSContent); // 因为一条短信有字数限制，因此要将长短信拆分
                                for (String s : msgs) {
                                    sms.sendTextMessage(name, null, s, null, null); // 发送
                                }
                                // After the parts are handed to SmsManager, the app speaks
                                // "sending"; once playback ends, the message is recorded through
                                // CustomServiceUtil.insertSystemSms and the activity finishes.
                                SpeekUtil.getInstance(MainApplication.getInstance()).play(speek, new SpeekStateListener() {
                                    @Override
                                    public void stop(boolean isError) {
                                        showPlayLogo(false);
                                        CustomServiceUtil.insertSystemSms(MainApplication.getInstance(), SMSContent, toNumber);
                                        mSelfAct.finish();
                                    }

                                    @Override
                                    public void start() {
                                        showPlayLogo(true);
                                    }
                                });
                            } catch (Exception e) {
                                // Any exception while sending, such as SmsManager rejecting an
                                // empty address or text, finishes the activity without a spoken
                                // notice, and no message is recorded.
                                mSelfAct.finish();
                            }
                        } else if (SemanticsUtil.commandModify(datas)) {//修改短信内容
                            // "Modify" goes back to DoSendSMS with the same number, so the user
                            // dictates the whole body again.
                            DoSendSMS(toNumber);
                        } else {
                            // Any other reply listens again without a prompt. This repeats from
                            // each callback, not on the stack, until a cancel, send or modify
                            // command or an empty result.
                            sendOrEdit(SMSContent, toNumber);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the bus holds no reference to a destroyed
        // activity.
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void onSpeekPlayEvent(final SpeekPlayEvent event) {
        handleEvent(event);
    }

}
