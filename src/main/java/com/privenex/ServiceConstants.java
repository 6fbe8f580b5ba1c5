package com.privenex;

/** This build's settings. */
public class ServiceConstants {

    /** The service this build is for. */
    public static DefaultServiceConstants.Type type = DefaultServiceConstants.Type.GLOBAL;
}
