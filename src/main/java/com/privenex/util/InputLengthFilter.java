/*
 * Wraps Android's LengthFilter so that any input it cuts short also shows a toast naming the
 * limit.
 */
package com.privenex.util;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

import com.privenex.office.link.R;

/** Keeps a field to a number of characters, telling the user when more is typed. */
public class InputLengthFilter {

    private final Context mContext;
    private final int mMaxLength;

    public InputLengthFilter(Context context, int maxLength) {
        mContext = context;
        mMaxLength = maxLength;
    }

    public InputFilter[] getFilters() {
        // Returns a new one-element array on each call, ready to pass to a text field's
        // setFilters().
        return new InputFilter[]{new InputFilter.LengthFilter(mMaxLength) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                CharSequence kept = super.filter(source, start, end, dest, dstart, dend);
                // LengthFilter returns null when the input fits whole; any other result, whether
                // the kept part or an empty string, means the input was cut. Example: with a limit
                // of 10, 8 characters in the field and 5 pasted, 2 are kept and the toast shows.
                if (kept != null) {
                    Toast.makeText(mContext, mContext.getString(R.string.string_input_length_limit, mMaxLength), Toast.LENGTH_SHORT).show();
                }
                return kept;
            }
        }};
    }
}
