package com.obtavex.e.chromecast.uicontroller;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.privenex.office.link.R;
import com.obtavex.e.chromecast.PoChromeCastData;

/**
 * Tablet host that shows UiChromeCastDialogFragment as a dialog. The activity finishes when that
 * dialog is dismissed.
 */
public class ChromeCastDialogActivity extends FragmentActivity implements DialogInterface.OnDismissListener {
    
    private UiChromeCastDialogFragment m_oChromecastFragment;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.frame_chrome_cast_dialog_activity_layout);
        
        Bundle bundle = getIntent().getExtras();
        FragmentManager fm = getSupportFragmentManager();
        // The fragment is created and shown here under tag "chromecast", not declared in the
        // layout. After a configuration change the fragment manager has restored it: that one
        // takes the data and the dismiss listener again and is not shown a second time.
        m_oChromecastFragment = (UiChromeCastDialogFragment) fm.findFragmentByTag("chromecast");
        if (m_oChromecastFragment == null)
            m_oChromecastFragment = UiChromeCastDialogFragment.newInstance();
        // The data is set before show(), so it is in place when the fragment builds its views.
        m_oChromecastFragment.setChromeCastData(bundle.getParcelable("castdata"));
        if (!m_oChromecastFragment.isAdded())
            m_oChromecastFragment.show(fm, "chromecast");
        
        m_oChromecastFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }
    
    @Override
    public void onBackPressed() {
        m_oChromecastFragment.finishChromeCast();
    }
    
    @Override
    public void finish() {
        // After disconnection, the current document's fileId and fileName replace any result set
        // earlier.
        if(m_oChromecastFragment.isDisConnected()) { // disconnected
            PoChromeCastData castData = m_oChromecastFragment.getCurrentCastData();
            Bundle args = new Bundle();
            args.putString("fileId", castData.fileId);
            args.putString("fileName", castData.fileName);
    
            Intent castRequestIntent = new Intent();
            castRequestIntent.putExtras(args);
        
            setResult(Activity.RESULT_OK, castRequestIntent);
        }
        
        super.finish();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A bare RESULT_OK is set first. finish() overwrites it with the file extras if the cast
        // is disconnected.
        setResult(Activity.RESULT_OK);
        finish();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // kept as the activity's intent, so a recreated activity shows this data
        setIntent(intent);
        Bundle bundle = intent.getExtras();
        m_oChromecastFragment.setChromeCastData(bundle.getParcelable("castdata"));
    }

}
