/*
 * Lists the e-mails from the fragment's arguments as tappable rows and reports their number and
 * the tapped e-mail to the host activity.
 */
package com.obtavex.c.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privenex.office.link.R;

import java.util.ArrayList;

/** The e-mails from the "KEY_EMAIL_LIST" argument, one row each; a tap picks that account. */
public class FmtFindAccountList extends Fragment {

    public interface FmtFindAccountListListener {
        void onAccountList(int accountListCount);
        void onClickAccount(String email);
    }

    private FmtFindAccountListListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement FmtFindAccountListListener, or attaching throws
        // ClassCastException.
        mListener = (FmtFindAccountListListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_account_list, container, false);
        LinearLayout list = view.findViewById(R.id.llAccountList);
        // The arguments and their "KEY_EMAIL_LIST" entry must be set; a missing one throws
        // NullPointerException here or in the loop below.
        ArrayList<String> emails = getArguments().getStringArrayList("KEY_EMAIL_LIST");
        for (final String email : emails) {
            TextView row = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, list, false);
            row.setText(email);
            // Each row's listener captures its own email, so a tap reports that row's address.
            row.setOnClickListener(v -> mListener.onClickAccount(email));
            list.addView(row);
        }
        // Called each time the view is created, including with 0.
        mListener.onAccountList(emails.size());
        return view;
    }
}
