/*
 * The four styles, in declaration order, that a title bar's right button can take.
 */
package com.privenex.office.uxcontrol.fragment;

/** What the right button of a panel's title bar does. */
public enum NavigationRightButtonStyle {
	NavigationRightButtonStyle_None, NavigationRightButtonStyle_Close, NavigationRightButtonStyle_Commit, NavigationRightButtonStyle_RemoveAll
}
