/*
 * Keeps one process-wide controller that owns a holder fragment added over the activity's content
 * and stacks drop-downs inside the holder's child fragment manager. show() creates the holder when
 * the activity changes or the old holder is gone. It adds the first drop-down without a back-stack
 * entry and replaces the top with each later one, adding an entry each time. popBackStack()
 * therefore steps back one panel, and from the first panel it calls dismiss(), which removes the
 * holder and forgets it. The getters return the activity and UI type set by the latest show().
 */
package com.privenex.office.uxcontrol.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.privenex.office.common.UxOfficeBaseActivity;
import com.privenex.office.link.R;

/**
 * Shows a screen's ribbon panels, each in a drop-down, one over another with back between them.
 * The fragment UI type is the drop-downs' form: 0 on phones, 1 a tablet drop-down, 2 a popover.
 */
public class UiNavigationController {

	private static final String TAG_HOLDER = "UiDummyRibbonDropdownFragment";
	private static UiNavigationController sInstance;

	private UxOfficeBaseActivity mActivity;
	private int mFragmentUiType;
	private UiDummyRibbonDropdownFragment mHolder;

	/**
	 * Synchronized so that two threads cannot each create a controller; the single instance keeps
	 * its holder across screens.
	 */
	public static synchronized UiNavigationController getInstance() {
		if (sInstance == null) {
			sInstance = new UiNavigationController();
		}
		return sInstance;
	}

	/** Shows panel in a drop-down of the type, over the ones the screen already shows. */
	public void show(UxOfficeBaseActivity activity, int fragmentUiType, UiCommonBaseFragment panel) {
		// A holder is rebuilt when another activity asks, after dismiss() has cleared it, or when
		// the old one is no longer added; mActivity is replaced only here.
		if (mActivity != activity || mHolder == null || !mHolder.isAdded()) {
			mActivity = activity;
			mHolder = new UiDummyRibbonDropdownFragment();
			// Uses commitNow rather than commit so the holder is already added when its child
			// fragment manager is used just below.
			activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mHolder, TAG_HOLDER).commitNow();
		}
		mFragmentUiType = fragmentUiType;
		FragmentManager manager = mHolder.getChildFragmentManager();
		UiBaseRibbonDropdownFragment dropdown = UiBaseRibbonDropdownFragment.newInstance(manager);
		dropdown.setShowingFragment(panel);
		// An empty container means this is the first panel on the stack.
		boolean first = manager.findFragmentById(R.id.ribbon_dropdown_holder) == null;
		if (first) {
			// The first panel goes in without a back-stack entry, so the entry count stays 0 for
			// it and popBackStack() then dismisses everything.
			manager.beginTransaction().add(R.id.ribbon_dropdown_holder, dropdown).commitNow();
		} else {
			// Each later panel replaces the top and adds a back-stack entry; executing pending
			// transactions at once makes the new drop-down the one top() finds. Example: three
			// show() calls leave two entries, so two backs return to the first panel and a third
			// back dismisses.
			manager.beginTransaction().replace(R.id.ribbon_dropdown_holder, dropdown).addToBackStack(null).commit();
			manager.executePendingTransactions();
		}
	}

	public int getFragmentUiType() {
		return mFragmentUiType;
	}

	public UxOfficeBaseActivity getActivity() {
		return mActivity;
	}

	/**
	 * Returns the drop-down currently in the container, or null when no holder is added or the
	 * container holds some other fragment.
	 */
	private UiBaseRibbonDropdownFragment top() {
		if (mHolder == null || !mHolder.isAdded()) {
			return null;
		}
		Fragment top = mHolder.getChildFragmentManager().findFragmentById(R.id.ribbon_dropdown_holder);
		return top instanceof UiBaseRibbonDropdownFragment ? (UiBaseRibbonDropdownFragment) top : null;
	}

	/** The top panel's class name, or null. */
	public String getTopFragmentClassName() {
		UiBaseRibbonDropdownFragment top = top();
		return top == null || top.getShowingFragment() == null ? null : top.getShowingFragment().getClass().getSimpleName();
	}

	/** The drop-down showing panel takes the size it measured. */
	public void requestResizeFragment(UiCommonBaseFragment panel) {
		UiBaseRibbonDropdownFragment top = top();
		// Only the top drop-down is resized, and only while it still shows this panel; a request
		// from a panel lower in the stack is ignored.
		if (top != null && top.getShowingFragment() == panel) {
			top.requestResize(top.getOriginalWidth(), top.getOriginalHeight());
		}
	}

	/** Back: the drop-down below comes back; from the first one, all go. */
	public void popBackStack() {
		if (mHolder == null || !mHolder.isAdded()) {
			return;
		}
		FragmentManager manager = mHolder.getChildFragmentManager();
		if (manager.getBackStackEntryCount() > 0) {
			manager.popBackStack();
		} else {
			dismiss();
		}
	}

	/** Every drop-down goes. */
	public void dismiss() {
		if (mHolder != null && mHolder.isAdded()) {
			// The removal is committed asynchronously through the activity's manager, but mHolder
			// is cleared at once, so a show() straight after builds a new holder instead of
			// reusing this one.
			mHolder.getFragmentManager().beginTransaction().remove(mHolder).commit();
		}
		mHolder = null;
	}
}
