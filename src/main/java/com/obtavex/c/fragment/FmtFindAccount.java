/*
 * Requests the e-mails used on this device from the shared HTTP interface and passes the list to
 * the host activity; an HTTP failure goes to the common error handler. The result listener is
 * registered in onActivityCreated just before the request is sent.
 */
package com.obtavex.c.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privenex.common.polink.error.PoLinkResponseErrorHandler;
import com.privenex.httpmodule.http.requestdata.PoHttpRequestData;
import com.privenex.httpmodule.httpapi.PoLinkHttpInterface;
import com.privenex.httpmodule.resultdata.account.PoAccountResultDeviceEmailList;
import com.privenex.office.link.R;

import java.util.ArrayList;

/** Asks the account server for the e-mails used on this device and hands them to the activity. */
public class FmtFindAccount extends Fragment {

    public static final String TAG = "FmtFindAccount";

    public interface FmtFindAccountListener {
        void onDeviceEmailList(ArrayList<String> emaillist);
    }

    private FmtFindAccountListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement FmtFindAccountListener; otherwise attaching throws
        // ClassCastException.
        mListener = (FmtFindAccountListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_find_account, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        PoLinkHttpInterface.getInstance().setOnAccountResultListener(new PoLinkHttpInterface.OnHttpAccountResultAdapter() {
            @Override
            public void OnAccountResultDeviceEmailList(PoAccountResultDeviceEmailList result) {
                // The answer can arrive after the fragment was removed; isAdded drops it then, so
                // mListener is not called for a detached screen and getActivity is not null in the
                // failure path.
                if (isAdded()) {
                    mListener.onDeviceEmailList(result.emailList);
                }
            }

            @Override
            public void OnHttpFail(PoHttpRequestData requestData, int nErrorCode, String strErrorMessage) {
                if (isAdded()) {
                    PoLinkResponseErrorHandler.getInstance().handleHttpError(getActivity(), nErrorCode);
                }
            }
        });
        // Sent after the listener is set, so the result callback is in place when the answer
        // comes.
        PoLinkHttpInterface.getInstance().IHttpAccountDeviceEmailList();
    }
}
