package com.privenex.common;

/** Values the document engine takes. */
public class UserClasses {

    /** Where the cells at the cursor go when a cell is inserted. */
    public enum INSERT_MODE {
        MOVE_HORIZONTAL, MOVE_VERTICAL
    }
}
