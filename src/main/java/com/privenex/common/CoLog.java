package com.privenex.common;

import com.privenex.common.util.CMLog;

/** The web storage code's name for the app's log. */
public class CoLog extends CMLog {
}
