/*
 * Receives two flags: whether finding is possible and whether replacing is possible.
 */
package com.privenex.office.uxcontrol.uicontrol;

/** Told whether finding and replacing are possible (the fields hold text). */
public interface UiReplaceStatusListener {
	void setEnabled(boolean bFind, boolean bReplace);
}
