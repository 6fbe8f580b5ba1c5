/*
 * Splits the find-account screen into a view with four display callbacks and a presenter that the
 * screen drives through three calls.
 */
package com.obtavex.c.activity;

import java.util.ArrayList;

public interface ActFindAccountPresenter {

    interface ActFindAccountPresenterView {
        void onInitUI();
        void onInitFragment();
        void onFindAccount(ArrayList<String> emaillist);
        void onFindNoAccount();
    }

    void initUI();
    void initFragment();
    void onDeviceEmailList(ArrayList<String> emaillist);
}
