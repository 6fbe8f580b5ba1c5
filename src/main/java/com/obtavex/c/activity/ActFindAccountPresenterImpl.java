/*
 * Forwards setup calls straight to its view, and chooses between the account-list and no-account
 * views from an email list.
 */
package com.obtavex.c.activity;

import java.util.ArrayList;

public class ActFindAccountPresenterImpl implements ActFindAccountPresenter {
    private ActFindAccountPresenterView mActFindAccountPresenterView;

    public ActFindAccountPresenterImpl(ActFindAccountPresenterView view) {
        mActFindAccountPresenterView = view;
    }

    @Override
    public void initUI() {
        mActFindAccountPresenterView.onInitUI();
    }

    @Override
    public void initFragment() {
        mActFindAccountPresenterView.onInitFragment();
    }

    @Override
    public void onDeviceEmailList(ArrayList<String> emaillist) {
        // A null list and an empty list are treated alike and lead to onFindNoAccount. A list of
        // one or more addresses goes to onFindAccount unchanged.
        if (emaillist != null && emaillist.size() > 0) {
            mActFindAccountPresenterView.onFindAccount(emaillist);
        } else {
            mActFindAccountPresenterView.onFindNoAccount();
        }
    }
}
