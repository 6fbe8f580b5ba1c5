/*
 * Handles the server's answer about a picked e-mail for the find-account screen: on success it
 * picks a result code and finishes the screen; on any error it hides the spinner, leaves the
 * screen open and passes the code to the common error handler.
 */
package com.obtavex.c.login.impl;

import android.content.Intent;

import com.obtavex.c.activity.ActFindAccount;
import com.privenex.common.polink.error.PoLinkResponseErrorHandler;
import com.privenex.httpmodule.http.requestdata.PoHttpRequestData;
import com.privenex.httpmodule.httpapi.PoLinkHttpInterface;
import com.privenex.httpmodule.resultdata.account.PoAccountResultEmailLoginInfoData;

/**
 * Ends the find-account screen with the result that the picked e-mail's account gives: sign in,
 * register (the account signs in only through a social network) or no such account. The result
 * intent carries the e-mail as KEY_EMAIL.
 */
public class PoHttpLoginEmailInfoListenerImpl extends PoLinkHttpInterface.OnHttpAccountResultAdapter {

    public static final String KEY_EMAIL = "KEY_EMAIL";

    private final ActFindAccount mActivity;

    public PoHttpLoginEmailInfoListenerImpl(ActFindAccount activity) {
        mActivity = activity;
    }

    @Override
    public void OnAccountResultEmailLoginInfo(PoAccountResultEmailLoginInfoData result) {
        // The spinner is hidden first in both callbacks, so it never stays up after an answer or a
        // failure.
        mActivity.hideLoading();
        if (result.resultCode != 0) {
            PoLinkResponseErrorHandler.getInstance().handleHttpError(mActivity, result.resultCode);
            return;
        }
        int resultCode;
        // Checked in this order: a missing account wins over the social-only flag, which wins over
        // plain sign-in.
        if (!result.exist) {
            resultCode = ActFindAccount.RESULT_ACCOUNT_NOT_EXIST;
        } else if (result.snsOnly) {
            resultCode = ActFindAccount.RESULT_ACCOUNT_REGIST_ONLY_SNS;
        } else {
            resultCode = ActFindAccount.RESULT_ACCOUNT_LOGIN;
        }
        // The result must be set before finish for the caller to receive it.
        mActivity.setResult(resultCode, new Intent().putExtra(KEY_EMAIL, result.email));
        mActivity.finish();
    }

    @Override
    public void OnHttpFail(PoHttpRequestData requestData, int nErrorCode, String strErrorMessage) {
        mActivity.hideLoading();
        PoLinkResponseErrorHandler.getInstance().handleHttpError(mActivity, nErrorCode);
    }
}
