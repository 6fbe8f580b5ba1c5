/*
 * Drives the text editor's read-aloud feature through an Android action mode. onTTS sets the
 * reading mode on the TTSManager and passes a fresh action-mode callback to the listener's
 * OnStartTTS before starting reading. The callback shows play, pause, backward and forward items,
 * holds a dim-screen wake lock while the mode lives, and on destroy ends reading and restores the
 * editor state. Commands from the manager arrive in onCommand: a stop command switches to the Play
 * item, and play-complete or audio-focus loss finishes the mode. The mPlaying flag is shared by
 * the outer class and the callback, and it decides whether Play or Pause is shown.
 */
package com.privenex.office.texteditor.manager;

import android.content.Context;
import android.os.PowerManager;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.privenex.akaribbon.util.RibbonUtils;
import com.privenex.office.link.R;
import com.privenex.office.texteditor.listener.UiTextEditorTTSListener;
import com.privenex.office.uxcontrol.uiunit.UiEnum;
import com.privenex.office.uxcontrol.uiunit.UiUnitView;

public class UiTextEditorTTS implements UiUnitView.OnCommandListener
{
	/**
	 * Registering at construction means manager commands can arrive before onTTS has made a
	 * callback, which is why onCommand checks the callback for null.
	 */
	public UiTextEditorTTS(Context context, TTSManager oTTSManager)
	{
		mContext = context;
		m_TTSmanager = oTTSManager;
		setEventHandler();
	}

	/** 
	 * @return m_bIsDestroyTTS 
	 */
	public boolean IsDestroyTTS() 
	{
		return m_bIsDestroyTTS;
	}

	/** 
	 * @param isDestroyTTS the m_bIsDestroyTTS to set 
	 */
	public void setDestroyTTS(boolean isDestroyTTS) 
	{
		this.m_bIsDestroyTTS = isDestroyTTS;
	}

	/** 
	 * @return m_bIsTTSMode 
	 */
	public boolean isTTSMode() 
	{
		return m_bIsTTSMode;
	}

	public TTSManager getTTSManager()
	{
		return m_TTSmanager;
	}
	
	private Context mContext;
	private TTSManager m_TTSmanager;
	private TTSActionModeCallback m_oTTSActionModeCallback;
	private UiTextEditorTTSListener m_listener;
	/**
	 * Set to true by onDestroyActionMode and cleared only through setDestroyTTS.
	 */
	private boolean m_bIsDestroyTTS = false;
	private boolean m_bIsTTSMode = false;
	private boolean mPlaying = false;
	
	private MenuItem mPlayMenuItem;
	private MenuItem mPauseMenuItem;
	
    /**
     * Acquired in onCreateActionMode and released in onDestroyActionMode, so it is held exactly as
     * long as the action mode lives.
     */
    private PowerManager.WakeLock mWakeLock;

	public void setListener(UiTextEditorTTSListener listener)
	{
		m_listener = listener;
	}
	
	private void setEventHandler()
	{
		m_TTSmanager.registerCommandListener(this);
	}
	
	/**
	 * The mode is set before the callback is handed out, because onCreateActionMode picks its
	 * title from getTTSMode.
	 */
	public void onTTS(boolean bIsWholeTTS)
	{
		m_oTTSActionModeCallback = new TTSActionModeCallback();
		m_bIsTTSMode = true;
		mPlaying = true;
		// 0: whole document, 1: from the cursor position
		if( bIsWholeTTS )
		{
			m_TTSmanager.setTTSMode(0);
		}
		else
		{
			m_TTSmanager.setTTSMode(1);
		}
		
		if(m_listener != null)
			m_listener.OnStartTTS(m_oTTSActionModeCallback);
		
		m_TTSmanager.onTTS();
	}
	
	/**
	 * Finishing the mode runs onDestroyActionMode. This needs a prior onTTS whose action mode was
	 * created, since it goes through the callback's stored mode.
	 */
	public void doneTTS()
	{
		m_oTTSActionModeCallback.finish();
	}
	
	/**
	 * The menu items stay null until the action mode menu is created, hence the checks. Reading
	 * stops, so mPlaying goes false too: a later invalidated menu shows Play as well.
	 */
	public void onPause()
	{
		mPlaying = false;
		if (mPauseMenuItem != null) {
			mPauseMenuItem.setVisible(false);
		}
		
		if (mPlayMenuItem != null) {
			mPlayMenuItem.setVisible(true);
		}
		m_TTSmanager.onPause();
	}
	
	public void onResume()
	{
		m_TTSmanager.onResume();
	}
	
	public int getTTSStartingPosition()
	{
		return m_TTSmanager.getTTSStartingPosition();
	}
	
	@Override
	public void onCommand( UiUnitView oUnit, UiEnum.EUnitCommand eCommand, Object... data ) 
	{
		switch (eCommand) {							
		case eUC_TTS_Show_Stop_Button:
			onPause();
			break;
		case eUC_TTS_Select_Play_Complete:
		case eUC_TTS_Audis_Focus_Loss:
			// Finishing triggers the callback's cleanup. Nulling it afterwards makes a repeated
			// command do nothing.
			if (m_oTTSActionModeCallback != null)
			{
				m_oTTSActionModeCallback.m_oMode.finish();
				m_oTTSActionModeCallback = null;
			}
			break;
		default :
			break;
		}		
	}

	private class TTSActionModeCallback implements ActionMode.Callback
	{
		private ActionMode m_oMode;
		private Menu mMenu;
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) 
		{
			m_oMode = mode;
			
			/* Inflate the menu for editing */
			m_oMode.getMenuInflater().inflate(R.menu.menu_tts,menu);	
			// Mode 1 means reading from the cursor, so it gets the "here" title; any other value
			// gets the full-document title.
			if( m_TTSmanager.getTTSMode() == 1)
			{
				m_oMode.setTitle(R.string.string_contextmenu_object_tts_here);
			}
			else
			{
				m_oMode.setTitle(R.string.string_contextmenu_object_tts_full);
			}
	    	// SCREEN_DIM_WAKE_LOCK keeps the screen on, dimmed, for the whole reading session.
	    	PowerManager pm = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "TTS");
            mWakeLock.acquire();
			
			if ( m_listener != null )
			{
				m_listener.setTTSMode(true);
				m_listener.setCursorVisible(false);
			}
			mMenu = menu;
			initMenuItemIcon();
			return true;
		}
		
		/**
		 * Play and pause are stored in the outer fields so onPause can toggle them from outside
		 * the callback.
		 */
		private void initMenuItemIcon() {
					
			mPlayMenuItem = mMenu.findItem(R.id.tts_play);
			mPauseMenuItem = mMenu.findItem(R.id.tts_pause);
			
			mPlayMenuItem.setIcon(RibbonUtils.getDrawableStateList(mContext, R.drawable.p7_ab_ico_ttsplay));
			mPauseMenuItem.setIcon(RibbonUtils.getDrawableStateList(mContext, R.drawable.p7_ab_ico_ttspause));
			mMenu.findItem(R.id.tts_backward).setIcon(RibbonUtils.getDrawableStateList(mContext, R.drawable.p7_ab_ico_ttsprev));
			mMenu.findItem(R.id.tts_forward).setIcon(RibbonUtils.getDrawableStateList(mContext, R.drawable.p7_ab_ico_ttsnext));
		}

		/**
		 * Runs whenever the menu is invalidated and rebuilds the Play/Pause choice from mPlaying.
		 */
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) 
		{
			if(mPlaying)
			{
				menu.findItem(R.id.tts_play).setVisible(false);
				menu.findItem(R.id.tts_pause).setVisible(true);
			}
			else
			{
				menu.findItem(R.id.tts_pause).setVisible(false);
				menu.findItem(R.id.tts_play).setVisible(true);
			}
			
			return true;
		}

		/**
		 * Clears the selection, leaves TTS mode and ends reading in the manager. The cursor comes
		 * back only in editor mode. Finally the wake lock taken in onCreateActionMode is released.
		 */
		@Override
		public void onDestroyActionMode(ActionMode mode) 
		{
			m_bIsDestroyTTS = true;
			m_listener.setTTSSelection(0, 0);
			m_listener.setTTSMode(false);
			m_TTSmanager.doneTTS();			
			if( m_listener.isEditorMode() )
			{
				m_listener.setCursorVisible(true);
			}
			m_bIsTTSMode = false;
			mWakeLock.release();
		}
		
		public void finish()
		{
			m_oMode.finish();
		}

		/**
		 * Backward and forward show Pause and fall through to return false. Play and pause set
		 * mPlaying, call restart or stop, and return true.
		 */
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) 
		{
			if( item.getItemId() == R.id.tts_backward )
			{
				m_TTSmanager.rewind();
				mMenu.findItem(R.id.tts_play).setVisible(false);
				mMenu.findItem(R.id.tts_pause).setVisible(true);
			}
			else if (item.getItemId() == R.id.tts_play ) 
			{
				mPlaying = true;
				m_TTSmanager.restart();
				mMenu.findItem(R.id.tts_play).setVisible(false);
				mMenu.findItem(R.id.tts_pause).setVisible(true);
				return true;
			}
			else if (item.getItemId() == R.id.tts_pause) 
			{
				mPlaying = false;
				m_TTSmanager.stop();
				mMenu.findItem(R.id.tts_play).setVisible(true);
				mMenu.findItem(R.id.tts_pause).setVisible(false);
				return true;
			}
			else if (item.getItemId() == R.id.tts_forward) 
			{
				m_TTSmanager.forward();
				mMenu.findItem(R.id.tts_play).setVisible(false);
				mMenu.findItem(R.id.tts_pause).setVisible(true);
			}
			
			return false;
		}

	}
}
