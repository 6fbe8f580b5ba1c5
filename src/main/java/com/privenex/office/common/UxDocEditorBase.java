/*
 * Adds a text bar above the viewer's surface, which showChartDataRangeBar shows and hides.
 */
package com.privenex.office.common;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.privenex.office.link.R;

/** The document editor: the viewer, with the bar that shows while a chart's data range is picked. */
public class UxDocEditorBase extends UxDocViewerBase {

    private TextView mChartDataRangeBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Has to run first, because it creates mContent.
        super.onCreate(savedInstanceState);
        mChartDataRangeBar = new TextView(this);
        mChartDataRangeBar.setText(R.string.string_contextmenu_object_chart_change_data_range);
        mChartDataRangeBar.setVisibility(View.GONE);
        // Index 0 puts the bar above the surface; it starts gone, so the surface fills the screen.
        mContent.addView(mChartDataRangeBar, 0);
    }

    public void showChartDataRangeBar(boolean show) {
        mChartDataRangeBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
