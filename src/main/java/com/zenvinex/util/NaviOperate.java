/*
 * Opens one of three navigation screens (target search, saved places or history) by starting an
 * explicit activity intent from the context given at construction.
 */
package com.zenvinex.util;

import android.content.Context;
import android.content.Intent;

import talvevan.android.ui.NaviHistoryUI;
import talvevan.android.ui.NaviStorageUI;
import talvevan.android.ui.NaviTargetUI;

public class NaviOperate {

    /**
     * The intents set no FLAG_ACTIVITY_NEW_TASK, so this context has to be one that can start
     * activities directly, such as an activity.
     */
    private Context context;

    public NaviOperate(Context context) {
        this.context = context;
    }

    public void search() {
        Intent intent_navi = new Intent();
        intent_navi.setClass(context, NaviTargetUI.class);
        context.startActivity(intent_navi);
    }

    public void storage() {
        Intent intent_navi = new Intent();
        intent_navi.setClass(context, NaviStorageUI.class);
        context.startActivity(intent_navi);
    }

    public void history() {
        Intent intent_navi = new Intent();
        intent_navi.setClass(context, NaviHistoryUI.class);
        context.startActivity(intent_navi);
    }

}
