/*
 * Shows a small list dialog of cell-insert choices, pinned top-right just below the action bar,
 * and sends the chosen command to the core engine before closing. Menu entries come from a
 * typed-array resource read in groups of three (id, icon, title). They must be loaded before the
 * list adapter is asked for its count. While shown, the dialog listens for surface changes on the
 * activity's surface view and stops on dismiss. A rotation seen there makes it dismiss, reposition
 * and show itself again.
 */
package com.privenex.office.uxcontrol.uicontrol.sheet;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privenex.common.UserClasses;
import com.privenex.office.common.UxDocViewerBase;
import com.privenex.office.common.UxSurfaceView;
import com.privenex.office.evengine.CoCoreFunctionInterface;
import com.privenex.office.link.R;
import com.privenex.office.uxcontrol.customwidget.StyleableDialog;

import java.util.ArrayList;
import java.util.List;

public class UiSheetInsertCellDialog extends StyleableDialog
		implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener, AdapterView.OnItemClickListener, UxSurfaceView.OnSurfaceChangedListener {

	private final CoCoreFunctionInterface m_oCoreInterface = CoCoreFunctionInterface.getInstance();

	private List<MenuItem> m_oItems;
	/**
	 * Orientation seen when the dialog was created; onSurfaceChanged compares against it to detect
	 * a rotation.
	 */
	private int m_nOrientationState = Configuration.ORIENTATION_UNDEFINED;
	UxDocViewerBase m_oActivity;

	public UiSheetInsertCellDialog(UxDocViewerBase activity) {
		super(activity);
		m_oActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before setupListView, because the adapter's getCount reads m_oItems.
		generateMenuItems( R.array.sheet_insertcell_menu_items );
		setupListView();
		setTitle(R.string.string_sheet_subtoolbar_cell_insert_cell);
		// Width comes from a dimension resource; height wraps the list content.
		getWindow().setLayout( (int)m_oActivity.getResources().getDimension(R.dimen.dialog_sheet_insertcell_width), ViewGroup.LayoutParams.WRAP_CONTENT);
		// A zero dim amount keeps the document behind the dialog fully visible.
		getWindow().getAttributes().dimAmount = 0;
		setCanceledOnTouchOutside(true);
		onCalculatePosition();
		setOnShowListener( this );
		setOnDismissListener( this );
		m_nOrientationState = m_oActivity.getResources().getConfiguration().orientation;
		super.onCreate(savedInstanceState);
	}

	public void onLocale () {
		setTitle(R.string.string_sheet_subtoolbar_cell_insert_cell);
	}

	private void setupListView() {
		ListView listView = new ListView(m_oActivity);
		listView.setPadding(1, 1, 1, 1);
		listView.setAdapter( new MenuItemAdapter() );
		listView.setOnItemClickListener(this);
		listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		listView.setSelector(R.drawable.action_nav_selector);
		setView(listView);
	}

	/**
	 * Binds m_oItems to rows. Layout height and background are set only when a row is first
	 * inflated, so recycled rows keep them; icon, title and text colour are set on every bind.
	 */
	private class MenuItemAdapter extends BaseAdapter {

		private final int m_nItemHeight = m_oActivity.getResources().getDimensionPixelSize( R.dimen.popupmenu_item_height );

		@Override
		public int getCount() {
			return m_oItems.size();
		}

		@Override
		public MenuItem getItem(int position) {
			return m_oItems.get( position );
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View covertView, ViewGroup parent) {
			View view = covertView;
			if (view == null) {
				view = LayoutInflater.from( m_oActivity ).inflate( R.layout.popupmenu_list_item, parent, false );
				// Every row gets the same fixed height from popupmenu_item_height, whatever the
				// inflated layout asked for.
				view.getLayoutParams().height = m_nItemHeight;
				view.setBackgroundResource(0);
			}
			MenuItem item = getItem(position);
			ImageView icon = view.findViewById(android.R.id.icon);
			icon.setImageResource(item.m_nIcon);
			TextView text = view.findViewById(android.R.id.text1);
			text.setText(item.m_strTitle);
			text.setTextColor(Color.rgb(28, 28, 28));
			return view;
		}

	}

	/**
	 * The resource must be a flat array of triples. For example, 12 entries give 4 items, while 13
	 * entries throw because 13 % 3 is 1. A missing id or icon reads as 0.
	 */
	private void generateMenuItems(int menuResourceId) {
		TypedArray array = m_oActivity.getResources().obtainTypedArray(menuResourceId);
		if (array == null)
			throw new IllegalArgumentException("menuResourceId is not a valid array resource ID");
		if (array.length() % 3 > 0)
			throw new IllegalArgumentException("Array should be sequences of ID, icon, title");
		int size = array.length() / 3;
		m_oItems = new ArrayList<MenuItem>();
		for (int i = 0; i < size; i++) {
			int pos = i * 3;
			m_oItems.add( new MenuItem( array.getResourceId( pos, 0 ), array.getResourceId( pos + 1, 0 ), array.getString( pos + 2 ) ) );
		}
		array.recycle();
	}

	private static class MenuItem {
		private final int m_nId;
		private final int m_nIcon;
		private final String m_strTitle;

		public MenuItem(int id, int icon, String title) {
			super();
			this.m_nId = id;
			this.m_nIcon = icon;
			this.m_strTitle = title;
		}
	}

	/**
	 * Right/top gravity, with the y offset set to the action bar height, places the dialog
	 * directly under the bar at the right edge.
	 */
	public void onCalculatePosition() {
		getWindow().setGravity(Gravity.RIGHT | Gravity.TOP);
		getWindow().getAttributes().y = m_oActivity.getSupportActionBar().getHeight();
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions follow the order of the array resource: 0 shifts cells horizontally, 1
		// vertically, 2 inserts a row, 3 a column. Any other position only dismisses, and the
		// item's stored id is not consulted.
		switch (position) {
		case 0:
			m_oCoreInterface.insertCell( UserClasses.INSERT_MODE.MOVE_HORIZONTAL );
			break;
		case 1:
			m_oCoreInterface.insertCell( UserClasses.INSERT_MODE.MOVE_VERTICAL );
			break;
		case 2:
			m_oCoreInterface.insertRow( false );
			break;
		case 3:
			m_oCoreInterface.insertColumn( false );
			break;
		}
		dismiss();
	}

	@Override
	public void onSurfaceChanged(boolean isKeyboardShown, int width, int height) {
		// Re-applies the dim flag with a zero amount on every surface change, so nothing is
		// darkened.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lp.dimAmount = 0.0f;
		getWindow().setAttributes(lp);
		// The new orientation is stored first, so later surface changes in the same orientation
		// don't repeat this. Dismiss unregisters the listener through onDismiss, and show
		// re-registers it through onShow.
		if (m_nOrientationState != m_oActivity.getResources().getConfiguration().orientation) {
			m_nOrientationState = m_oActivity.getResources().getConfiguration().orientation;
			dismiss();
			onCalculatePosition();
			show();
		}
	}

	@Override
	public void onShow(DialogInterface dialog) {
		m_oActivity.getSurfaceView().setOnSurfaceChangedListener(this);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		m_oActivity.getSurfaceView().removeOnSurfaceChangedListener( this );
	}

}
