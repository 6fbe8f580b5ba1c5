/*
 * Names the service variants a build can target; ServiceConstants.type holds one of them.
 */
package com.privenex;

/** The kinds of service the app is built for. */
public class DefaultServiceConstants {

    public enum Type {
        GLOBAL, CHINA, AMAZON
    }
}
