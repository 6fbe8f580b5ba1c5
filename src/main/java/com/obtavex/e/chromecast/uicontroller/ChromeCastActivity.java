/*
 * Phone screen for controlling a cast. It expects its layout to supply a UiChromeCastFragment
 * under the tag "chromecast" and hands it the "castdata" extra from both the launching and any
 * later intents. The media route button is set up through PoChromeCastReflectionAPI: it is
 * initialised in onCreate, registered when the menu is built and unregistered in onDestroy. Back
 * presses go to the fragment. finish returns the current fileId and fileName as RESULT_OK only
 * when the fragment reports it is disconnected.
 */
package com.obtavex.e.chromecast.uicontroller;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;

import com.privenex.ServiceMenuUtil;
import com.privenex.office.link.R;
import com.obtavex.d.chromecast.PoChromeCastReflectionAPI;
import com.obtavex.e.chromecast.PoChromeCastData;

public class ChromeCastActivity extends AppCompatActivity implements DialogInterface.OnDismissListener {
    
    private UiChromeCastFragment m_oChromecastFragment;
    private Toolbar mToolBar;
    private ActionBar mActionBar;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.frame_chrome_cast_activity_layout);
        
        Bundle bundle = getIntent().getExtras();
        
        setTitle(R.string.string_chrome_cast);
        FragmentManager fm = getSupportFragmentManager();
        // The fragment is looked up, not created, and used without a null check, so it must
        // already exist under this tag once setContentView returns.
        m_oChromecastFragment = (UiChromeCastFragment)fm.findFragmentByTag("chromecast");
        // Requires the launching intent to have extras; a null bundle would throw here.
        m_oChromecastFragment.setChromeCastData(bundle.getParcelable("castdata"));
        
        PoChromeCastReflectionAPI.initMediaRouterObject(this);
    }
    
    @Override
    public void onBackPressed() {
        // super is not called, so the fragment decides whether and when the activity finishes.
        m_oChromecastFragment.finishChromeCast();
    }
    
    @Override
    public void finish() {
        // When still connected, no result is set and the caller sees the default result.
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
        finish();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        // A reused instance keeps its fragment, which is simply handed the new cast data.
        m_oChromecastFragment.setChromeCastData(bundle.getParcelable("castdata"));
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        PoChromeCastReflectionAPI.unregistMediaRouteButton();
    }
    
    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        MenuInflater inflater = getMenuInflater( );
        inflater.inflate( R.menu.menu_chrome_cast, menu );
        // The menu item is adjusted first and only then bound to the media route button.
        ServiceMenuUtil.updateMenuItemForMediaRouteByTarget(this, menu, R.id.media_route_menu_item);
        PoChromeCastReflectionAPI.registMediaRouteButton(menu, R.id.media_route_menu_item);
        return true;
    }
}
