/*
 * Shows a login button that reports taps to the host activity; nothing else happens here.
 */
package com.obtavex.c.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privenex.office.link.R;

/** No account was used on this device: only the way to the login screen. */
public class FmtFindAccountNoAccount extends Fragment {

    public interface FmtFindAccountNoAccountListener {
        void onClickLogin();
    }

    private FmtFindAccountNoAccountListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement FmtFindAccountNoAccountListener; otherwise attaching throws
        // ClassCastException.
        mListener = (FmtFindAccountNoAccountListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_account_no_account, container, false);
        // The click goes through mListener set in onAttach, which always runs before onCreateView.
        view.findViewById(R.id.btnLogin).setOnClickListener(v -> mListener.onClickLogin());
        return view;
    }
}
