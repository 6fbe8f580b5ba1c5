/*
 * Action-mode callback for changing a chart's data range. Preparing the mode tells the core engine
 * to start the range change and shows the activity's range bar. Destroying it ends the change and
 * hides the bar.
 */
package com.privenex.office.uxcontrol.uicontrol.sheet.chart;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.privenex.office.common.UxDocEditorBase;
import com.privenex.office.evengine.CoCoreFunctionInterface;
import com.privenex.office.link.R;

public class ChangeChartDataRangeCallback implements ActionMode.Callback
{

	protected UxDocEditorBase m_oActivity;
	protected CoCoreFunctionInterface m_oCoreInterface = CoCoreFunctionInterface.getInstance();
	
	public ChangeChartDataRangeCallback(UxDocEditorBase activity)
	{
		this.m_oActivity = activity;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) 
	{
		MenuInflater inflater = mode.getMenuInflater();
		mode.setTitle(R.string.string_contextmenu_object_chart_change_data_range);
		inflater.inflate(R.menu.menu_chart_data_range, menu);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) 
	{
		// Android calls onPrepareActionMode on creation and again after each invalidate, so the
		// start call and bar display repeat then.
		m_oCoreInterface.changeChartDataRange(false);
		m_oActivity.showChartDataRangeBar(true);
		return true;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) 
	{
		// Returning false for every item leaves menu clicks unhandled by this callback.
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) 
	{
		m_oCoreInterface.changeChartDataRangeEnd();
		m_oActivity.showChartDataRangeBar(false);
	}
}
