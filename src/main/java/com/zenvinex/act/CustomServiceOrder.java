/*
 * Speaks an incoming customer-service message passed in the intent extras, then listens once for
 * the user's reply. A cancel, an empty reply or an unrecognised reply finishes the activity. A
 * reply accepted by PinYinUtil.contrastTo4 hands the message to CustomServiceUtil.analyze. The
 * activity stays registered on the bus between onCreate and onDestroy.
 */
package com.zenvinex.act;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.zenvinex.util.CustomServiceUtil;
import com.zenvinex.util.SemanticsUtil;
import com.zenvinex.util.SpeechRecogUtil;
import com.zenvinex.util.SpeekStateListener;
import com.zenvinex.util.SpeekUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import talvevan.android.act.MainApplication;
import talvevan.android.bus.BusProvider;
import talvevan.android.bus.event.SpeekPlayEvent;
import talvevan.android.util.PinYinUtil;

import ydx.android.R;

public class CustomServiceOrder extends LightActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		BusProvider.getInstance().register(this);
		super.onCreate(savedInstanceState);
		Init(getIntent());
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Init(intent);
	}
	private void InitView(){
		title = (TextView)findViewById(R.id.title);
		title.setText("\u5ba2\u670d\u8bf7\u6c42");
	}
    /**
     * msg and fromUser keep their values across intents. A new intent without extras reuses the
     * previous message.
     */
    String msg;
    String fromUser = "";
	private void Init(Intent intent){
        if(intent!=null && intent.getExtras()!=null){
            msg = intent.getExtras().getString("MSG");
            fromUser = intent.getExtras().getString("FromUser");
        }

		// With no message there is nothing to speak, so the activity finishes before its view is
		// set up.
		if(msg==null || msg.length()==0){
			finish();
			return;
		}
		InitView();
		SpeekUtil.getInstance(MainApplication.getInstance()).play(CustomServiceUtil.getMsg(msg, fromUser), new SpeekStateListener(){
			@Override
			public void stop(boolean isError) {
				showPlayLogo(false);
				showRecogLogo(true);
				SpeechRecogUtil.getInstance(MainApplication.getInstance()).recog(new SpeechRecogUtil.RecogListener(){
					@Override
					public void stop(ArrayList<String> datas) {
						showRecogLogo(false);
						if(mSelfAct.isFinishing())
							return;
						resultAnalyse(datas);
					}
				});
				// The inherited max_try is decremented after the message has been spoken and
				// listening has started.
				max_try--;
			}

			@Override
			public void start() {
				showPlayLogo(true);
			}
			
		});
	}
	
	/**
	 * Only an affirmative reply leads to analyze, and this method does not finish the activity on
	 * that path.
	 */
	private void resultAnalyse(ArrayList<String> datas){
		if(datas.size()==0){
			finish();
		}else if(SemanticsUtil.commandCancel(datas)){
			finish();
		}else if(PinYinUtil.contrastTo4(datas)){
		    CustomServiceUtil.analyze(this,msg);
		}else{
			finish();
		}
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void onSpeekPlayEvent(SpeekPlayEvent event) {
        handleEvent(event);
    }
}
