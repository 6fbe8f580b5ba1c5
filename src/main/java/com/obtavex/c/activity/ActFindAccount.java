/*
 * Runs an account lookup flow inside one fragment container, switching between a search fragment,
 * an email list and a no-account fragment. The search fragment passes found emails to
 * onDeviceEmailList, and the presenter turns them into either onFindAccount or onFindNoAccount.
 * Choosing an account requests its login info; the login button returns RESULT_ACCOUNT_LOGIN and
 * closes.
 */
package com.obtavex.c.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.privenex.httpmodule.httpapi.PoLinkHttpInterface;
import com.obtavex.c.fragment.FmtFindAccount;
import com.obtavex.c.fragment.FmtFindAccountList;
import com.obtavex.c.fragment.FmtFindAccountNoAccount;
import com.obtavex.c.login.activity.ActNLoginUIBase;
import com.obtavex.c.login.impl.PoHttpLoginEmailInfoListenerImpl;

import java.util.ArrayList;

public class ActFindAccount extends ActNLoginUIBase
    implements ActFindAccountPresenter.ActFindAccountPresenterView,
        FmtFindAccount.FmtFindAccountListener,
        FmtFindAccountList.FmtFindAccountListListener,
        FmtFindAccountNoAccount.FmtFindAccountNoAccountListener {
    private static final String TAG = "ActFindAccount";
    private ActFindAccountPresenter mPresenter;

    /**
     * Result codes returned to the caller through setResult; this class sets only
     * RESULT_ACCOUNT_LOGIN.
     */
    public static int RESULT_ACCOUNT_REGIST_ONLY_SNS = 1;
    public static int RESULT_ACCOUNT_LOGIN = 2;
    public static int RESULT_ACCOUNT_NOT_EXIST = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.privenex.office.link.R.layout.activity_find_account);

        // The presenter calls back into this activity, so it must exist before initUI and
        // initFragment are called.
        mPresenter = new ActFindAccountPresenterImpl(this);
        mPresenter.initUI();

        mPresenter.initFragment();
    }

    @Override
    public void onInitFragment() {
        getSupportFragmentManager().beginTransaction().replace(com.privenex.office.link.R.id.fragment, new FmtFindAccount(), FmtFindAccount.TAG).commit();
    }

    @Override
    public void onDeviceEmailList(ArrayList<String> emaillist) {
        mPresenter.onDeviceEmailList(emaillist);
    }

    @Override
    public void onFindAccount(ArrayList<String> emaillist) {
        Fragment fragment = new FmtFindAccountList();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("KEY_EMAIL_LIST", emaillist);
        fragment.setArguments(bundle);

        // Every fragment is placed under FmtFindAccount.TAG, so a lookup by that tag returns
        // whichever of the three is showing.
        getSupportFragmentManager().beginTransaction().replace(com.privenex.office.link.R.id.fragment, fragment, FmtFindAccount.TAG).commit();
    }

    @Override
    public void onFindNoAccount() {
        getSupportFragmentManager().beginTransaction().replace(com.privenex.office.link.R.id.fragment, new FmtFindAccountNoAccount(), FmtFindAccount.TAG).commit();
    }

    @Override
    public void onInitUI() {
    }

    @Override
    public void onAccountList(int accountListCount) {
    }

    @Override
    public void onClickLogin() {
        setResult(RESULT_ACCOUNT_LOGIN);
        finish();
    }

    @Override
    public void onClickAccount(String email) {
        showLoading();
        // The reply goes to a listener object built around this activity, replacing whatever
        // listener the shared HTTP interface held; the loading view is shown first.
        PoLinkHttpInterface.getInstance().setOnAccountResultListener(new PoHttpLoginEmailInfoListenerImpl(this));
        PoLinkHttpInterface.getInstance().IHttpAccountEmailLoginInfo(email);
    }
}
