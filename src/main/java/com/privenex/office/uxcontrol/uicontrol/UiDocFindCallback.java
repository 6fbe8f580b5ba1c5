/*
 * Turns the viewer's find and replace requests into document-engine calls. Each call passes the
 * match-case and whole-word flags kept by UiFindCallback, plus a flag saying whether either option
 * changed since the last request. That flag is cleared after every call, so only the next request
 * sees it. The options panel opens through UiNavigationController.
 */
package com.privenex.office.uxcontrol.uicontrol;

import com.privenex.common.UserClasses;
import com.privenex.office.common.UxDocViewerBase;
import com.privenex.office.evengine.CoCoreFunctionInterface;
import com.privenex.office.uxcontrol.fragment.UiNavigationController;
import com.privenex.util.DeviceUtil;

/**
 * The viewer's find and replace: each request goes to the document engine with the match-case and
 * whole-word options; a changed option starts the search over.
 */
public class UiDocFindCallback extends UiFindCallback {

	private final UxDocViewerBase mViewer;

	public UiDocFindCallback(UxDocViewerBase viewer) {
		super(viewer);
		mViewer = viewer;
	}

	@Override
	public void find(String text, boolean next) {
		mTextToFind = text;
		CoCoreFunctionInterface.getInstance().find(text, next, mbMatchCase, mbWholeWordOnly, m_bSeekConfigChanged);
		m_bSeekConfigChanged = false;
	}

	@Override
	public void replace(String strFind, String strReplace, UserClasses.REPLACE_MODE nMode) {
		mTextToFind = strFind;
		mTextToReplace = strReplace;
		CoCoreFunctionInterface.getInstance().replace(strFind, strReplace, nMode, mbMatchCase, mbWholeWordOnly, m_bSeekConfigChanged);
		m_bSeekConfigChanged = false;
	}

	@Override
	public void showOptionMenu() {
		// Builds a new options panel each time and keeps it in mOptionFragment. The UI type is 1,
		// a tablet drop-down, on large screens and 0 on phones; the popover type is never used
		// here.
		mOptionFragment = UiFindMenuFragment.newInstance(this);
		UiNavigationController.getInstance().show(mViewer, DeviceUtil.isTablet(mViewer) ? 1 : 0, mOptionFragment);
	}
}
