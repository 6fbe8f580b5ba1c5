/*
 * Reads the document aloud through an EvTextToSpeechHelper and drives a contextual action mode
 * with backward, play, pause and forward buttons. The helper reports back through onCommand. Its
 * stop-button command opens the action mode once; completion or audio-focus loss finishes it.
 * While the mode exists, the callback holds a screen-dim wake lock and keeps the TTS-mode flag
 * set. mPlaying decides whether play or pause is visible each time the mode is invalidated.
 */
package com.privenex.office.uxcontrol.uicontrol.word;

import android.content.Context;
import android.os.PowerManager;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.privenex.akaribbon.util.RibbonUtils;
import com.privenex.common.helpers.EvTextToSpeechHelper;
import com.privenex.office.common.UxDocViewerBase;
import com.privenex.office.evengine.E;
import com.privenex.office.link.R;
import com.privenex.office.uxcontrol.uiunit.UiEnum;
import com.privenex.office.uxcontrol.uiunit.UiUnitView;

public class UiTextToSpeechPanel implements E.EV_DOCEXTENSION_TYPE, UiUnitView.OnCommandListener{
		final int eTTSStatus_Play_Auto		= 0;
		final int eTTSStatus_Pause 			= 1;
		final int eTTSStatus_Play_UserPrev 	= 2;
		final int eTTSStatus_Play_UserNext 	= 3;
		final int eTTSStatus_Play_AutoCur 	= 4;

		EvTextToSpeechHelper mTTSHelper = null;
		boolean m_bEnablePrevNext = false;

		UxDocViewerBase mActivity = null;

		boolean m_bShow = false;
		/**
		 * Selects the "here" or "full" title for the action mode and is passed to the helper's
		 * initialize.
		 */
		boolean m_bFromCursor = false;

		protected Menu m_oMenu;
		private boolean mPlaying = false;	//mode running..
		private PowerManager.WakeLock mWakeLock;
		/**
		 * Set when onPause stopped playback, so onResume knows to restart it; cleared once used.
		 */
		boolean m_bTTSStop = false;
		private boolean m_bTTSMode = false;
		/**
		 * Set by the stop-button command and cleared on completion or focus loss. While set, a
		 * further stop-button command does not start a second action mode.
		 */
		private TTSActionModeCallback m_oTTSActionModeCallback;

		public UiTextToSpeechPanel(UxDocViewerBase activity, boolean bFromCursor){
			mActivity = activity;
			m_bFromCursor = bFromCursor;

			// The listener is registered in the constructor, so helper commands can arrive before
			// initialize is called.
			mTTSHelper = new EvTextToSpeechHelper(mActivity);

			setEventHandler();
		}

		public void setTTSMode( boolean flag ) {
			m_bTTSMode = flag;
		}
		
		public boolean isTTSMode() {
			return m_bTTSMode;
		}
		
		public void show(boolean bFlag){
			if(bFlag){
				m_bShow = true;
			}else{
				m_bShow = false;
				mTTSHelper.DoTTSStop();
			}
		}

		private void setEventHandler(){

			mTTSHelper.registerCommandListener(this);
		}

		/**
		 * Reports false when no action mode has been started.
		 */
		public boolean isVisible() {
			return m_oTTSActionModeCallback != null ? m_oTTSActionModeCallback.isVisible() : false;
		}

		public void initialize() {
			mTTSHelper.initialize(m_bFromCursor);
		}

		public void finalize() {
			mTTSHelper.finalize();
		}

		public void onPause() {
			// If the screen is still on at pause, playback is stopped and the buttons reset, and a
			// restart is flagged for resume. If the screen is off, playback is left running and no
			// restart is flagged.
			PowerManager manager = (PowerManager)mActivity.getSystemService(Context.POWER_SERVICE);
			if( manager.isScreenOn() ){
				m_bTTSStop = true;
				if(mTTSHelper != null){
					mTTSHelper.DoTTSStop();
				}
				if( m_oTTSActionModeCallback != null ) {
					m_oTTSActionModeCallback.stopButtonUpdate();
				}
			}else{
				m_bTTSStop = false;
			}
		}

		public void onResume() {
			if( m_bTTSStop ) {
				m_bTTSStop = false;
				if(mTTSHelper != null){
					mTTSHelper.DoTTSPlay();
				}
			}
		}

		public void speechString(String str) {
			mTTSHelper.speechString(str);
		}

		private class TTSActionModeCallback implements ActionMode.Callback {

			private ActionMode m_oMode;
			private boolean m_bVisible;

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				m_oMode = mode;
				MenuInflater inflater = mode.getMenuInflater();
				inflater.inflate(R.menu.menu_tts, menu);
				if( !m_bFromCursor) {
					mode.setTitle(R.string.string_contextmenu_object_tts_full);
				} else {
					mode.setTitle(R.string.string_contextmenu_object_tts_here);
				}
				//WakeLock생성.
				PowerManager powerManager = (PowerManager)mActivity.getSystemService(Context.POWER_SERVICE);
				// The wake lock acquired here is released in onDestroyActionMode, so the screen
				// stays dimly on for as long as the mode is open.
				mWakeLock = powerManager.newWakeLock( PowerManager.SCREEN_DIM_WAKE_LOCK,"TTS");
				//WakeLock획득.
				mWakeLock.acquire();

				setTTSMode( true );
				m_oMenu = menu;
				initMenuItemIcon();
				
				return true;
			}

			private void initMenuItemIcon() {
				m_oMenu.findItem(R.id.tts_play).setIcon(RibbonUtils.getDrawableStateList(mActivity, R.drawable.p7_ab_ico_ttsplay));
				m_oMenu.findItem(R.id.tts_pause).setIcon(RibbonUtils.getDrawableStateList(mActivity, R.drawable.p7_ab_ico_ttspause));
				m_oMenu.findItem(R.id.tts_backward).setIcon(RibbonUtils.getDrawableStateList(mActivity, R.drawable.p7_ab_ico_ttsprev));
				m_oMenu.findItem(R.id.tts_forward).setIcon(RibbonUtils.getDrawableStateList(mActivity, R.drawable.p7_ab_ico_ttsnext));
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				// Exactly one of play and pause is shown, chosen by mPlaying.
				if( mPlaying) {
					menu.findItem(R.id.tts_play).setVisible(false);
					menu.findItem(R.id.tts_pause).setVisible(true);
				} else {
					menu.findItem(R.id.tts_pause).setVisible(false);
					menu.findItem(R.id.tts_play).setVisible(true);
				}
				m_bVisible = true;
				return true;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

				// Clicks are ignored until onPrepareActionMode has run at least once.
				if( m_bVisible == false)
					return false;

				if (item.getItemId() == R.id.tts_backward) {
				    mTTSHelper.DoTTSPrev();
				    mPlaying = true;

					// invalidate makes Android call onPrepareActionMode again, which swaps play
					// and pause to match the new mPlaying.
					if( m_oTTSActionModeCallback != null)
						mode.invalidate();

				} else if (item.getItemId() == R.id.tts_play) {
 				    mTTSHelper.DoTTSPlay();
				    mPlaying = true;

					if( m_oTTSActionModeCallback != null)
						mode.invalidate();

				    return true;
				} else if (item.getItemId() == R.id.tts_pause) {
				    mTTSHelper.DoTTSStop();
				    mPlaying = false;

					if( m_oTTSActionModeCallback != null)
						mode.invalidate();

				    return true;
				} else if (item.getItemId() == R.id.tts_forward) {
				    mTTSHelper.DoTTSNext();
					mPlaying = true;

					if( m_oTTSActionModeCallback != null)
						mode.invalidate();
				}
				return false;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
				// Resets the playing state, finalizes the helper and clears TTS mode; the outer
				// callback reference is cleared only in onCommand.
				mPlaying = false;
				m_bVisible = false;

				 mTTSHelper.finalize();
				 setTTSMode( false );

				//WakeLock해제.
				mWakeLock.release();
			}

			public boolean isVisible() {
				return m_bVisible;
			}

			public void onLocale() {

				// Re-applies localized titles. m_oMode is assigned in onCreateActionMode, so this
				// relies on the mode having been created.
				if( !m_bFromCursor)
					m_oMode.setTitle(R.string.string_contextmenu_object_tts_full);
				else
					m_oMode.setTitle(R.string.string_contextmenu_object_tts_here);

				if( m_oMenu != null ) {
					m_oMenu.findItem(R.id.tts_backward).setTitle(mActivity.getResources().getString(R.string.string_tts_backward));
					m_oMenu.findItem(R.id.tts_play).setTitle(mActivity.getResources().getString(R.string.string_tts_start));
					m_oMenu.findItem(R.id.tts_pause).setTitle(mActivity.getResources().getString(R.string.string_tts_pause));
					m_oMenu.findItem(R.id.tts_forward).setTitle(mActivity.getResources().getString(R.string.string_tts_forward));
				}
			}

			/**
			 * Shows play and hides pause without changing mPlaying; onPause calls it after
			 * stopping speech.
			 */
			public void stopButtonUpdate() {
				m_oMenu.findItem(R.id.tts_play).setVisible(true);
				m_oMenu.findItem(R.id.tts_pause).setVisible(false);
			}

		}

		@Override
		public void onCommand(UiUnitView uiView, UiEnum.EUnitCommand eCommand, Object... param) {
			switch(eCommand){
			case eUC_TTS_Show_Play_Button:
				mPlaying = false;
				break;

			case eUC_TTS_Show_Stop_Button:
				// Any text mark is cancelled before the mode opens. mPlaying is set first so the
				// first prepare shows pause.
				if( m_oTTSActionModeCallback == null ) {
					mActivity.cancelTextMark();

					mPlaying = true;
					m_oTTSActionModeCallback = new TTSActionModeCallback();
					mActivity.getSurfaceView().startActionMode(m_oTTSActionModeCallback);
				}
				break;
			case eUC_TTS_Select_Play_Complete:	//Destroy TTS object
			case eUC_TTS_Audis_Focus_Loss:		//Destroy TTS object
				if(m_oTTSActionModeCallback != null){
					// finish makes Android call onDestroyActionMode, which finalizes the helper
					// and releases the wake lock. Clearing the reference lets a later stop-button
					// command open a new mode.
					m_oTTSActionModeCallback.m_oMode.finish();
					m_oTTSActionModeCallback = null;
				}
				break;
			case eUC_TTS_Next_End:
				//nothing.
				break;
			}
		}

		public void changeOrientation() {
		}

		/**
		 * Forwards only while an action mode callback exists; otherwise there are no titles to
		 * update.
		 */
		public void onLocale() {
			if( m_oTTSActionModeCallback != null )
				m_oTTSActionModeCallback.onLocale();
		}
	}
