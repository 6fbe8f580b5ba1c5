package com.privenex.office.evengine;

/** Stand-in for the document engine's constants (the engine is not rebuilt). */
public class E {

    /** The document extensions the engine opens. */
    public interface EV_DOCEXTENSION_TYPE {
        int EV_DOCEXTENSION_TXT = 0;
        int EV_DOCEXTENSION_DOC = 1;
    }
}
