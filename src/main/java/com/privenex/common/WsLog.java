package com.privenex.common;

import com.privenex.common.util.CMLog;

/** The storages' name for the app's log. */
public class WsLog extends CMLog {
}
