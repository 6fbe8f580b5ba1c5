/*
 * Holds the service type constants shared by the web storage code.
 */
package com.obtavex.g.webstorage.define;

public class WSDefine {

	public static class ServiceType {
		/** Not a web storage: the device's own files. */
		public static final int WS_LOCAL = -1;
	}
}
