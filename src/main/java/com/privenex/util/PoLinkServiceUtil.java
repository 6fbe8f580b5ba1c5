package com.privenex.util;

public class PoLinkServiceUtil {

    /** The setting "polink.production.server" (a system property, true unless set otherwise). */
    public static boolean isProductionServer() {
        return Boolean.parseBoolean(System.getProperty("polink.production.server", "true"));
    }
}
