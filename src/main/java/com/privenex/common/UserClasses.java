/*
 * Option values passed to the document engine: where cells shift on an insert, and how far a
 * replace request goes.
 */
package com.privenex.common;

/** Values the document engine takes. */
public class UserClasses {

    /** Where the cells at the cursor go when a cell is inserted. */
    public enum INSERT_MODE {
        MOVE_HORIZONTAL, MOVE_VERTICAL
    }

    /** What a replace request does: find the next match, replace the current one, or replace all. */
    public enum REPLACE_MODE {
        FIND_ONLY, REPLACE_CURRENT_ONLY, REPLACE_ALL
    }
}
