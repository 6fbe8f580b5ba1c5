package com.privenex.office.common;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.privenex.office.evengine.CoCoreFunctionInterface;

/**
 * The document viewer: opened with the document's file as its data, which the engine loads and
 * draws on the surface.
 */
public class UxDocViewerBase extends UxOfficeBaseActivity {

    private UxSurfaceView mSurfaceView;
    protected LinearLayout mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContent = new LinearLayout(this);
        mContent.setOrientation(LinearLayout.VERTICAL);
        mSurfaceView = new UxSurfaceView(this);
        mContent.addView(mSurfaceView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(mContent);
        if (getIntent().getData() != null) {
            CoCoreFunctionInterface.getInstance().openDocument(getIntent().getData().getPath());
        }
    }

    public UxSurfaceView getSurfaceView() {
        return mSurfaceView;
    }

    /** Clears the text marked in the document. */
    public void cancelTextMark() {
        CoCoreFunctionInterface.getInstance().cancelTextMark();
    }
}
