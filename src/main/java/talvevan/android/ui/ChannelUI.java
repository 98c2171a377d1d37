/*
 * Channel hub screen. It offers a search box, shortcuts to the user's own, history, recommended
 * and create-channel screens, three built-in channels, and a button that returns to the map. It
 * also owns the static UIList that channel sub-screens join in onCreate. Pressing back here calls
 * clearUI, which finishes every registered screen before the hub itself closes. onResume refreshes
 * the unread-message badge and the current-channel label each time the screen comes back to the
 * front.
 */
package talvevan.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import talvevan.android.bean.ChannelBean;
import talvevan.android.sqlite.DBManager;
import talvevan.android.ui.base.SwipeBackBaseUI;
import talvevan.android.util.PersistenceDataUtil;

import ydx.android.R;

public class ChannelUI extends SwipeBackBaseUI {
    /**
     * Shared by every channel screen. Sub-screens add themselves in onCreate and remove themselves
     * in onDestroy, and clearUI empties the whole list at once.
     */
    public static List<BaseUI> UIList = new ArrayList<BaseUI>();

    private EditText etSearch;
    TextView tv_go;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_channel);
        initView();
        initHotChannel();
    }

    private void initView() {
        etSearch = (EditText) findViewById(R.id.etSearch);
        findViewById(R.id.img_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Blank or whitespace-only input shows a toast. Otherwise the trimmed text goes to
                // openSearch, which opens ChannelSearchUI.
                String tx = etSearch.getText().toString().trim();
                if (tx.length() == 0) {
                    Toast.makeText(ChannelUI.this, "请输入车友会名", Toast.LENGTH_SHORT).show();
                } else {
                    openSearch(tx);
                }
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean b = false;
                // Only the keyboard's search action is consumed. For any other action the method
                // returns false, so default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // 隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) etSearch
                            .getContext().getSystemService(
                                    INPUT_METHOD_SERVICE);
                    // The soft keyboard is hidden before the search screen opens, so it does not
                    // stay over the next screen.
                    imm.hideSoftInputFromWindow(
                            getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    b = true;
                    // 搜索功能代码
                    String tx = etSearch.getText().toString().trim();
                    if (tx.length() == 0) {
                        Toast.makeText(ChannelUI.this, "请输入车友会名", Toast.LENGTH_SHORT).show();
                    } else {
                        openSearch(tx);
                    }
                }
                return b;
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        findViewById(R.id.rl_mine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), ChannelMineUI.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.rl_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), ChannelHistoryUI.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.tx_hot_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), ChannelRecommendUI.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), ChannelCreateUI.class);
                startActivity(intent);
            }
        });

        tv_go = (TextView)findViewById(R.id.tv_go);
        findViewById(R.id.ll_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing HomeMapUI in the task to the front
                // and finishes the activities above it, instead of stacking a new map screen.
                Intent intent = new Intent(baseAct, HomeMapUI.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    /**
     * The three built-in channels are opened from ChannelBean objects built locally, not from
     * server data. Each has an empty creator and join question and differs only in name and
     * description.
     */
    private void initHotChannel() {
        findViewById(R.id.ll_public).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ChannelBean cBean = new ChannelBean();
                cBean.setGroup_creator("");
                cBean.setGroup_desc("公共车友会");
                cBean.setGroup_name("公共车友会");
                cBean.setGroup_join_question("");
                openChannelDetail(cBean);
            }
        });
        findViewById(R.id.ll_travel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ChannelBean cBean = new ChannelBean();
                cBean.setGroup_creator("");
                cBean.setGroup_desc("道伴侣自驾出行服务");
                cBean.setGroup_name("e道自驾");
                cBean.setGroup_join_question("");
                openChannelDetail(cBean);
            }
        });
        findViewById(R.id.ll_sos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ChannelBean cBean = new ChannelBean();
                cBean.setGroup_creator("");
                cBean.setGroup_desc("道伴侣紧急救援服务");
                cBean.setGroup_name("e道救援");
                cBean.setGroup_join_question("");
                openChannelDetail(cBean);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The showTips override below also shows or hides the bottom badge according to unread
        // messages.
        showTips();
        // Read again on every resume, so the label follows a channel change made on another
        // screen.
        tv_go.setText("进入当前车友会 "+PersistenceDataUtil.getCurChannel());
    }

    /**
     * Puts the text under the "word" key, which ChannelSearchUI.getIntentData reads into
     * groupname.
     */
    private void openSearch(String tx) {
        if (tx == null || tx.trim().length() == 0) {
            Toast.makeText(this, "请输入车友会名", Toast.LENGTH_SHORT).show();
        }
        Intent intent = new Intent();
        intent.putExtra("word", tx);
        intent.setClass(this, ChannelSearchUI.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Registered sub-screens are finished first, so leaving the hub with back closes the whole
        // channel flow in one step.
        clearUI();
        super.onBackPressed();
    }

    /**
     * Static, so it can run without a hub instance. finish() only schedules teardown, so the
     * sub-screens' onDestroy removals from UIList happen after this loop and the clear, and the
     * loop is not changed while it iterates.
     */
    public static void clearUI(){
        if(UIList.size() > 0){
            for(BaseUI ui : UIList){
                if(ui!=null) {
                    Log.e("channel", "clear UI:" + ui.getClass().getSimpleName());
                    ui.finish();
                }
            }
            UIList.clear();
        }
    }

    @Override
    public void showTips() {
        super.showTips();
        // The badge is visible while DBManager reports new messages and hidden otherwise, so it
        // clears once those messages are no longer new.
        if(DBManager.hasNewMsg()) {
            findViewById(R.id.img_bottomtips).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.img_bottomtips).setVisibility(View.GONE);
        }
    }
}
