/*
 * Describes the remote-control buttons for each document type. findRemoteFunctionMap maps a
 * numeric doc type to one of three fixed eight-entry arrays. Each entry pairs a
 * RemoteFunctionType, which carries its drawable and whether it repeats, with an enabled flag.
 * Types 1, 5 and 6 share the word layout, 2 uses the sheet layout and 3 the slide layout.
 */
package com.obtavex.e.chromecast.uicontroller;

import com.privenex.office.link.R;

public class RemoteControllerFunction {
    
    /**
     * Any other type returns null, so callers must handle the absence of a layout; for example 6
     * gives wordRemoteFuncBtnArray while 4 gives null.
     */
    public static RemoteFunctionObject[] findRemoteFunctionMap(int docType){
        if ( docType == 5) {
            return wordRemoteFuncBtnArray;
        }
        else if ( docType == 6) {
            return wordRemoteFuncBtnArray;
        }
        else if ( docType == 1) {
            return wordRemoteFuncBtnArray;
        }
        else if ( docType == 2) {
            return sheetRemoteFuncBtnArray;
        }
        else if ( docType == 3) {
            return slideRemoteFuncBtnArray;
        }
        return null;
    }
    
    /**
     * The fields are public and mutable, and the arrays are shared statics, so changing enable on
     * an entry changes it for every caller.
     */
    public static class RemoteFunctionObject {
        public RemoteFunctionType functionType;
        public boolean enable;
        
        public RemoteFunctionObject( RemoteFunctionType type, boolean enable ) {
            this.functionType = type;
            this.enable = enable;
        }
    }
    
    public enum RemoteFunctionType {
        /**
         * NONE has resource id 0, meaning no drawable, and like every one-argument constant it is
         * not continuous.
         */
        NONE        ( 0 ), 
        /**
         * Only the four scroll types pass true for continuous; every other constant goes through
         * the one-argument constructor, which sets false.
         */
        SCROLL_UP   ( R.drawable.key_icon_up, true ), 
        SCROLL_DOWN ( R.drawable.key_icon_down, true ), 
        SCROLL_LEFT ( R.drawable.key_icon_left, true ), 
        SCROLL_RIGHT( R.drawable.key_icon_right, true ), 
        ZOOM_IN     ( R.drawable.zoom_in ), 
        ZOOM_OUT    ( R.drawable.zoom_out ), 
        PREV_SHEET  ( R.drawable.icon_sheet_previous ), 
        NEXT_SHEET  ( R.drawable.icon_sheet_next ), 
        PREV_PAGE   ( R.drawable.icon_previous ), 
        NEXT_PAGE   ( R.drawable.icon_next ), 
        PREV_SLIDE  ( R.drawable.icon_previous ), 
        NEXT_SLIDE  ( R.drawable.icon_next );
        
        private int mResId;
        private boolean mbContinuousFunc;
        
        RemoteFunctionType( int resId, boolean bContinuousFunc ){
            mResId = resId;
            mbContinuousFunc = bContinuousFunc;
        }

        RemoteFunctionType( int resId ){
            mResId = resId;
            mbContinuousFunc = false;
        }
        
        public int getResId() {
            return mResId;
        }

        public boolean isContinuousFunc() {
            return mbContinuousFunc;
        }
        
        /**
         * The byte is the declaration position, so reordering or inserting constants changes the
         * codes; SCROLL_UP is 1 and NEXT_SLIDE is 12.
         */
        public byte toByte(){
            return (byte)ordinal();
        }
    };
    
    /**
     * Slot order is positional and identical in all three arrays; only slots 3 and 6, the previous
     * and next items, differ by document type.
     */
    public static final RemoteFunctionObject[] wordRemoteFuncBtnArray = { 
        new RemoteFunctionObject( RemoteFunctionType.ZOOM_IN     , true), 
        new RemoteFunctionObject( RemoteFunctionType.ZOOM_OUT    , true), 
        new RemoteFunctionObject( RemoteFunctionType.SCROLL_UP   , true), 
        new RemoteFunctionObject( RemoteFunctionType.PREV_PAGE   , true), 
        new RemoteFunctionObject( RemoteFunctionType.SCROLL_LEFT , true), 
        new RemoteFunctionObject( RemoteFunctionType.SCROLL_RIGHT, true), 
        new RemoteFunctionObject( RemoteFunctionType.NEXT_PAGE   , true), 
        new RemoteFunctionObject( RemoteFunctionType.SCROLL_DOWN , true) 
    };
    
    public static final RemoteFunctionObject[] sheetRemoteFuncBtnArray = { 
        new RemoteFunctionObject( RemoteFunctionType.ZOOM_IN     , true), 
        new RemoteFunctionObject( RemoteFunctionType.ZOOM_OUT    , true), 
        new RemoteFunctionObject( RemoteFunctionType.SCROLL_UP   , true), 
        new RemoteFunctionObject( RemoteFunctionType.PREV_SHEET  , true), 
        new RemoteFunctionObject( RemoteFunctionType.SCROLL_LEFT , true), 
        new RemoteFunctionObject( RemoteFunctionType.SCROLL_RIGHT, true), 
        new RemoteFunctionObject( RemoteFunctionType.NEXT_SHEET  , true), 
        new RemoteFunctionObject( RemoteFunctionType.SCROLL_DOWN , true) 
    };
    
    /**
     * In slides only previous and next are enabled; the zoom and scroll slots are kept but
     * disabled so the grid stays the same.
     */
    public static final RemoteFunctionObject[] slideRemoteFuncBtnArray = { 
        new RemoteFunctionObject( RemoteFunctionType.ZOOM_IN     , false), 
        new RemoteFunctionObject( RemoteFunctionType.ZOOM_OUT    , false), 
        new RemoteFunctionObject( RemoteFunctionType.SCROLL_UP   , false), 
        new RemoteFunctionObject( RemoteFunctionType.PREV_SLIDE  , true), 
        new RemoteFunctionObject( RemoteFunctionType.SCROLL_LEFT , false), 
        new RemoteFunctionObject( RemoteFunctionType.SCROLL_RIGHT, false), 
        new RemoteFunctionObject( RemoteFunctionType.NEXT_SLIDE  , true), 
        new RemoteFunctionObject( RemoteFunctionType.SCROLL_DOWN , false) 
    };

}
