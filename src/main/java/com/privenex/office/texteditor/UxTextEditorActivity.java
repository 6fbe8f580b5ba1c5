package com.privenex.office.texteditor;

import com.privenex.akaribbon.RibbonProvider;
import com.privenex.office.common.UxOfficeBaseActivity;

/** The text editor. */
public class UxTextEditorActivity extends UxOfficeBaseActivity {

    private final RibbonProvider mRibbonProvider = new RibbonProvider();

    public RibbonProvider getRibbonProvider() {
        return mRibbonProvider;
    }
}
