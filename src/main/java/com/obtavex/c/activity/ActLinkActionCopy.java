/*
 * Copies text received as the intent's EXTRA_TEXT to the system clipboard, shows a short
 * confirmation and closes at once without setting a layout.
 */
package com.obtavex.c.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.privenex.office.link.R;
import com.privenex.util.EditorUtil;

public class ActLinkActionCopy extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String strPasteData;
		Bundle extras = getIntent().getExtras();
		if(extras == null) {
			strPasteData = null;
		} else {
			strPasteData = extras.getString(Intent.EXTRA_TEXT);
		}
		
		// Null or empty text, including an intent with no extras, is skipped without a toast.
		if( !TextUtils.isEmpty(strPasteData) ) {
			copyToClipboard(strPasteData);
		}
		// finish runs either way, so the activity never stays open.
		finish();
	}
	
	private void copyToClipboard(String strPasteData) {	
		EditorUtil.copyToSystemClipboard(ActLinkActionCopy.this, strPasteData);

		Toast.makeText(ActLinkActionCopy.this, getString(R.string.paste_has_done), Toast.LENGTH_SHORT ).show();
	}
}
