/*
 * Runs an Android action mode that shows a find field and, in replace mode, a replace field, with
 * menu items for next, previous, find, replace, replace all and options. onCreateActionMode
 * inflates the menu and custom view, binds the fields, wires their listeners, lays out the current
 * mode and sets which items are enabled. Every text change goes through notifyTextChange, which
 * enables menu items and passes the find and replace enabled state to a UiReplaceStatusListener:
 * the replace option fragment when it is attached, otherwise this object. Subclasses do the actual
 * searching through the abstract find, replace and showOptionMenu. Most methods read mMenu or the
 * fields, which are only set once onCreateActionMode has run.
 */
package com.privenex.office.uxcontrol.uicontrol;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.privenex.akaribbon.util.RibbonUtils;
import com.privenex.common.UserClasses;
import com.privenex.office.link.R;
import com.privenex.util.DeviceUtil;
import com.privenex.util.EditorUtil;
import com.privenex.util.InputLengthFilter;

/**
 * Also implements UiReplaceStatusListener, so it can be its own status target when no option
 * fragment is attached; its setEnabled then updates its own menu items.
 */
public abstract class UiFindCallback implements ActionMode.Callback, UiFindMenuFragment.OnConfigurationChangeListener, UiReplaceStatusListener {
	//--------------------------------------------------------------------------------------------------------------
	// Field Member Variable
	//--------------------------------------------------------------------------------------------------------------
	public static final int	MODE_NONE		= -1;
	/**
	 * m_nMode holds MODE_FIND or MODE_REPLACE as set by setFindMode; updateLayout treats any value
	 * other than MODE_FIND as replace mode.
	 */
	public static final int	MODE_FIND		= 0;
	public static final int	MODE_REPLACE	= 1;

	protected EditText		mFindEditText;
	protected EditText		mReplaceEditText;

	/**
	 * findNext searches forward for this value; this class never assigns it.
	 */
	protected String		mTextToFind;
	protected String		mTextToReplace;

	private Menu			mMenu;
	protected boolean		m_bActionmodeShow;
	private ActionMode		m_oActionmode;

	private View			mCustomLayout;
	/**
	 * Chosen again on every notifyTextChange and in updateLayout, so it follows whether the option
	 * fragment is currently attached.
	 */
	private UiReplaceStatusListener mListener;	//real-time enable status, default is find mode

	/**
	 * Set when Enter is pressed in the find field in replace mode; the replace field's next Enter
	 * only clears it instead of running a search.
	 */
	private boolean			m_bIsEnteredFindText = false;

	protected int			m_nMode = MODE_FIND;			// Find layout 을 가리키는 Index

	private Context			mContext;

	protected boolean		mbMatchCase = false;			// Option Setting
	/**
	 * Set by both option callbacks and never cleared in this class.
	 */
	protected boolean		m_bSeekConfigChanged = false;	// SeekConfig가 변경되었는지
	protected boolean		mbWholeWordOnly = false;

	/**
	 * The context is cast to Activity to look up the option fragment, so it must be an Activity.
	 */
	public UiFindCallback(Context context)
	{
		mContext = context;
	}

	protected UiFindMenuFragment mOptionFragment;

	protected FrameLayout mFindLayout;
	protected FrameLayout mReplaceLayout;

	//--------------------------------------------------------------------------------------------------------------
	// User Method
	//--------------------------------------------------------------------------------------------------------------
	public abstract void find(String text, boolean next);
	public abstract void replace(String strFind, String strReplace, UserClasses.REPLACE_MODE nMode);
	public abstract void showOptionMenu();

	public boolean shouldMatchCase() {
		return mbMatchCase;
	}

	public boolean shouldMatchWholeWord() {
		return mbWholeWordOnly;
	}

	public void setReplaceStatusListener(UiReplaceStatusListener l)
	{
		mListener = l;

	}

	/**
	 * The custom view is inflated before initUI, which looks up the fields in it, and mMenu is
	 * stored before updateLayout and notifyTextChange, which both use it. Each new action mode
	 * starts in find mode.
	 */
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		mode.getMenuInflater().inflate(R.menu.menu_find, menu);

		mCustomLayout = LayoutInflater.from(mContext).inflate(R.layout.frame_actionmode_common_find, null);
		m_oActionmode = mode;
		m_nMode = MODE_FIND;
		mMenu = menu;

		m_bActionmodeShow = true;
		initUI();
		setListeners();
		updateLayout();
		m_oActionmode.setCustomView(mCustomLayout);
		notifyTextChange();
		initMenuItemIcon();
		return true;
	}


	/**
	 * Next and find share one icon turned 180 degrees; previous uses the same icon unturned.
	 */
	private void initMenuItemIcon()
	{
		mMenu.findItem(R.id.find_next).setIcon(RibbonUtils.getDrawableStateList(mContext, R.drawable.p7_ed_ico_backward, 180.0F));
		mMenu.findItem(R.id.find_previous).setIcon(RibbonUtils.getDrawableStateList(mContext, R.drawable.p7_ed_ico_backward));
		mMenu.findItem(R.id.find).setIcon(RibbonUtils.getDrawableStateList(mContext, R.drawable.p7_ed_ico_backward, 180.0F));
		mMenu.findItem(R.id.replace).setIcon(RibbonUtils.getDrawableStateList(mContext, R.drawable.p7_ed_ico_change));
		mMenu.findItem(R.id.replace_all).setIcon(RibbonUtils.getDrawableStateList(mContext, R.drawable.p7_ed_ico_changeall));

		mMenu.findItem(R.id.option_button).setIcon(RibbonUtils.getDrawableStateList(mContext, R.drawable.p7_ed_ico_setting));
	}

	/**
	 * Only the find field gets the 40-length input filter. Focusing it here lets
	 * onPrepareActionMode raise the keypad for it.
	 */
	private void initUI()
	{
		mFindLayout = mCustomLayout.findViewById(R.id.find_layout);
		mFindEditText = mCustomLayout.findViewById(R.id.find);
		mFindEditText.setFilters(new InputLengthFilter(mContext, 40).getFilters());

		mReplaceLayout = mCustomLayout.findViewById(R.id.replace_layout);
		mReplaceEditText = mCustomLayout.findViewById(R.id.replace);

		mFindEditText.requestFocus();
	}

	private void setListeners()
	{
		// Only a double tap is consumed, so double taps never reach either field while single taps
		// still place the cursor; together with setLongClickable(false) this blocks those two
		// gestures on the fields.
		final GestureDetector doubleTapFilter = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener(){
			public boolean onDoubleTap(MotionEvent e) { return true; }
		});

		//find editText key event
		mFindEditText.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
				notifyTextChange();
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});

		// Only the key-up of Enter is handled; the key-down returns false and passes through.
		mFindEditText.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean bEnable;
				if (keyCode != KeyEvent.KEYCODE_ENTER)
					return false;
				if (event.getAction() != KeyEvent.ACTION_UP)
					return false;
				if ( m_nMode == MODE_FIND )
				{
					// An empty field consumes Enter without searching.
					bEnable = mFindEditText.length() > 0;

					if (bEnable)
						find(mFindEditText.getText().toString(), true);

					return true;
				}
				else if ( m_nMode == MODE_REPLACE )
				{
					// In replace mode Enter in the find field moves focus to the replace field
					// instead of searching.
					m_bIsEnteredFindText = true;
					mReplaceEditText.requestFocus();
					return true;
				}

				return false;
			}
		});

		mFindEditText.setLongClickable(false);
		mFindEditText.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) { return doubleTapFilter.onTouchEvent(event); }
		});

		mReplaceEditText.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
				notifyTextChange();
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});

		mReplaceEditText.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean bEnable;
				if (keyCode != KeyEvent.KEYCODE_ENTER)
					return false;
				if (event.getAction() != KeyEvent.ACTION_UP)
					return false;

				// The flag can be left set from the find field, in which case this Enter only
				// clears it and searches nothing.
				if (m_bIsEnteredFindText)
				{
					mReplaceEditText.requestFocus();
					m_bIsEnteredFindText = false;
				}
				else
				{
					String sToFindText = mFindEditText.getText().toString();

					bEnable = mFindEditText.length() > 0;

					// Searches with FIND_ONLY and a null replacement, the same call the find menu
					// item makes.
					if (bEnable)
						replace(sToFindText, null, UserClasses.REPLACE_MODE.FIND_ONLY);
				}
				return true;
			}

		});

		mReplaceEditText.setLongClickable(false);
		mReplaceEditText.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) { return doubleTapFilter.onTouchEvent(event); }
		});

	}

	/**
	 * Example: find "abc" and an empty replace field enable next, previous and find, disable
	 * replace and replace all, and send (true, false) to the listener.
	 */
	protected void notifyTextChange()
	{
		// The option fragment becomes the status target whenever it is attached, so its own
		// controls follow the same enabled state.
		UiReplaceOptionFragment optionFragment = (UiReplaceOptionFragment) ((Activity) (mContext)).getFragmentManager().findFragmentByTag(UiReplaceOptionFragment.TAG);

		if(optionFragment != null)
			setReplaceStatusListener(optionFragment);
		else
			setReplaceStatusListener(this);
		// replace status interface에다 알려준다.

		boolean bEnableToFind = mFindEditText.length() > 0;			    // user가 찾으려고 하는 text에 글자 수를 본다..
		boolean bEnableToReplace = mReplaceEditText.length() > 0;	// 바꿀 글자의 개수를 본다.

		mMenu.findItem(R.id.find_next).setEnabled(bEnableToFind);
		mMenu.findItem(R.id.find_previous).setEnabled(bEnableToFind);
		mMenu.findItem(R.id.find).setEnabled(bEnableToFind);

		mMenu.findItem(R.id.replace).setEnabled((bEnableToFind)&&(bEnableToReplace));
		mMenu.findItem(R.id.replace_all).setEnabled((bEnableToFind)&&(bEnableToReplace));

		if ( mListener != null )
			mListener.setEnabled(bEnableToFind, (bEnableToFind)&&(bEnableToReplace));

		setButtonEnabled();	// 화면이 portrait mode일 때는 enable이 안들어온다. 그래서 직접 엑션코딩!!
	}

	/**
	 * Changes only the next item and leaves previous and find as they are.
	 */
	public void setFindNextEnable(boolean isEnabled)
	{
		mMenu.findItem(R.id.find_next).setEnabled(isEnabled);
	}

	public void setFindPrevEnable(boolean isEnabled)
	{
		mMenu.findItem(R.id.find_previous).setEnabled(isEnabled);
	}

	// shows the keypad shortly after preparing when the find field has focus
	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		if( mFindEditText != null)
		{
			// Focus is checked again when the delayed task runs, so no keypad is shown if focus
			// left the find field in the meantime.
			mFindEditText.postDelayed(new Runnable() {

				public void run() {
					if( mFindEditText != null )
					{
						if( mFindEditText.isFocused() )
						{
							EditorUtil.showIme(mContext, mFindEditText);
						}
					}
				}
			}, 100);
		}

		return true;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		// Both fields are read before the item is matched; an unmatched item id still returns
		// true.
		String sToFindText = mFindEditText.getText().toString();
		String sToReplaceText = mReplaceEditText.getText().toString();
		if (item.getItemId() == R.id.find_next)
		{
			find(sToFindText, true);
		}
		else if (item.getItemId() == R.id.find_previous)
		{
			find(sToFindText, false);
		}
		else if (item.getItemId() == R.id.option_button)
		{
			// hide keypad before showing the option menu
			EditorUtil.hideIme(mContext, mFindEditText.getWindowToken());
			EditorUtil.hideIme(mContext, mReplaceEditText.getWindowToken());
			showOptionMenu();
		}
		else if (item.getItemId() == R.id.find)
		{
			// The find item, shown in replace mode, searches through replace with FIND_ONLY
			// instead of calling find.
			replace(sToFindText, null, UserClasses.REPLACE_MODE.FIND_ONLY);
		}
		else if (item.getItemId() == R.id.replace)
		{
			replace(sToFindText, sToReplaceText, UserClasses.REPLACE_MODE.REPLACE_CURRENT_ONLY);
		}
		else if (item.getItemId() == R.id.replace_all)
		{
			replace(sToFindText, sToReplaceText, UserClasses.REPLACE_MODE.REPLACE_ALL);
		}

		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Only the find field's window token is used to hide the keypad here.
		EditorUtil.hideIme(mContext, mFindEditText.getWindowToken());
		m_bActionmodeShow = false;
		UiReplaceOptionFragment optionFragment = (UiReplaceOptionFragment) ((Activity) (mContext)).getFragmentManager().findFragmentByTag(UiReplaceOptionFragment.TAG);
		if(optionFragment != null)
		{
			// Pops the back stack at once so the option fragment does not outlive the action mode.
			optionFragment.getFragmentManager().popBackStackImmediate();
		}
	}

	public void updateLayout() {

		if (m_nMode == MODE_FIND) {
			// Going back to find mode clears the replacement text, so it is lost on a mode switch.
			mReplaceEditText.setText("");

			mReplaceLayout.setVisibility(View.GONE);
			mReplaceEditText.setVisibility(View.GONE);

			mMenu.setGroupVisible(R.id.find_group, true);
			mMenu.setGroupVisible(R.id.replace_group, false);
			mMenu.setGroupVisible(R.id.option_group, true);
		}
		else {

			// Zero width with weight 1 lets the find field share the row with the visible replace
			// field.
			mFindLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
			mReplaceLayout.setVisibility(View.VISIBLE);
			mReplaceEditText.setVisibility(View.VISIBLE);

			mMenu.setGroupVisible(R.id.find_group, false);

			// On a portrait handset the replace and option groups are hidden. mListener moves to
			// the option fragment if it is attached and otherwise keeps its previous target.
			if( DeviceUtil.isHandSet(mContext) && mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT )
			{
				UiReplaceOptionFragment optionFragment = (UiReplaceOptionFragment) ((Activity) (mContext)).getFragmentManager().findFragmentByTag(UiReplaceOptionFragment.TAG);

				if(optionFragment != null)
					setReplaceStatusListener(optionFragment);
				mMenu.setGroupVisible(R.id.replace_group, false);
				mMenu.setGroupVisible(R.id.option_group, false);
			}
			else
			{
				setReplaceStatusListener(this);
				mMenu.setGroupVisible(R.id.replace_group, true);
				mMenu.setGroupVisible(R.id.option_group, true);
			}
			setButtonEnabled();
		}
	}

	public boolean isShow()
	{
		return m_bActionmodeShow;
	}

	public EditText getFindEditText()
	{
		return mFindEditText;
	}

	public EditText getReplaceEditText()
	{
		return mReplaceEditText;
	}

	// replace editText와 find editText중 한개라도 focus를 가지고 있으면
	public boolean isEditTextFocused()
	{
		return mFindEditText.isFocused() || mReplaceEditText.isFocused();
	}

	public void setFindText(String aText)
	{
		if( mFindEditText != null )
		{
			mFindEditText.setText(aText);
		}
	}

	/**
	 * Re-runs updateLayout so the handset portrait rule is applied again for the new orientation.
	 */
	public void onOrientationChanged(int orientation)
	{
		updateLayout();

		if(mOptionFragment != null && mOptionFragment.isPopupShowing())
		{
			mOptionFragment.onOrientationChanged();
		}
	}

	public void onLocale()
	{
		if(mOptionFragment != null && mOptionFragment.isPopupShowing())
		{
			mOptionFragment.onLocale();
		}
	}

	public void dispatchKeyEvent()
	{
		if(mOptionFragment != null && mOptionFragment.isPopupShowing())
		{
			mOptionFragment.dispatchKeyEvent();
		}
	}

	public int getCurrentFindMode()
	{
		return m_nMode;
	}

	/**
	 * Only stores the mode; the layout changes once updateLayout runs.
	 */
	public void setFindMode(boolean bFind)
	{
		if(bFind)
			m_nMode = MODE_FIND;
		else
			m_nMode = MODE_REPLACE;
	}

	public void findNext()
	{
		find(mTextToFind, true);
	}

	/**
	 * Both option callbacks only store the setting and set m_bSeekConfigChanged; applying it is
	 * left to subclasses.
	 */
	@Override
	public void onMatchCaseConfigChanged(boolean bCurrent)
	{
		mbMatchCase = bCurrent;
		m_bSeekConfigChanged = true;
	}

	@Override
	public void onWholeWordConfigChanged(boolean bCurrent)
	{
		mbWholeWordOnly = bCurrent;
		m_bSeekConfigChanged = true;
	}

	@Override
	public void onRaiseKeypad()
	{
		// Unlike onPrepareActionMode, this does not check mFindEditText for null, so it needs
		// onCreateActionMode to have run.
		mFindEditText.postDelayed(new Runnable() {

			public void run() {
				if( mFindEditText.isFocused() )
				{
					EditorUtil.showIme(mContext, mFindEditText);
				}
			}
		}, 300);
	}

	/**
	 * Needs m_oActionmode, which onCreateActionMode sets.
	 */
	public void finish()
	{
		m_oActionmode.finish();
	}

	/**
	 * As its own status listener, only find, replace and replace all change; next and previous are
	 * left as they are.
	 */
	@Override
	public void setEnabled(boolean bFind, boolean bReplace)
	{
		mMenu.findItem(R.id.find).setEnabled(bFind);
		mMenu.findItem(R.id.replace).setEnabled(bReplace);
		mMenu.findItem(R.id.replace_all).setEnabled(bReplace);
	}

	/**
	 * Sends the listener the same values that notifyTextChange computes, using the lengths of the
	 * two fields at the time of the call.
	 */
	protected void setButtonEnabled()
	{
		boolean bEnableToFind = mFindEditText.length() > 0;
		boolean bEnableToReplace = mReplaceEditText.length() > 0;

		if ( mListener != null )
			mListener.setEnabled(bEnableToFind, (bEnableToFind)&&(bEnableToReplace));
	}
}
