/*
 * Tests the sheet editor's insert-cell popup and the chart data range action mode under
 * Robolectric, on a 3 by 3 sheet read from a CSV file and checked through the engine's sheet, a
 * list of rows. The popup is shown as a dialog, and the tests find its list by walking the
 * window's views. They click items by position and read back the engine's rows, which show what
 * each of the four items does to the sheet. Other tests check the popup across a rotation, its
 * check on the menu array it is built from, and that the chart mode turns on an engine flag and a
 * bar only while it lasts.
 */
package com.privenex.office.uxcontrol.uicontrol.sheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.ActionMode;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.privenex.office.common.UxDocEditorBase;
import com.privenex.office.evengine.CoCoreFunctionInterface;
import com.privenex.office.uxcontrol.uicontrol.sheet.chart.ChangeChartDataRangeCallback;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class SheetControlsTest {

    private final CoCoreFunctionInterface engine = CoCoreFunctionInterface.getInstance();
    private UxDocEditorBase editor;

    @Before
    public void openSheet() throws Exception {
        File sheet = File.createTempFile("sheet", ".csv");
        // The sheet has three rows, a,b,c then d,e,f then g,h,i; the row and cell counts below
        // start from this.
        Files.write(sheet.toPath(), "a,b,c\nd,e,f\ng,h,i".getBytes());
        editor = Robolectric.buildActivity(UxDocEditorBase.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(sheet))).setup().get();
    }

    private ListView showPopup(UiSheetInsertCellDialog popup) {
        popup.show();
        return find(popup.getWindow().getDecorView());
    }

    /**
     * Searches the view tree depth first; the first ListView found is the popup's, or the result
     * is null when there is none.
     */
    private static ListView find(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = find(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void pick(int position) {
        UiSheetInsertCellDialog popup = new UiSheetInsertCellDialog(editor);
        ListView list = showPopup(popup);
        // performItemClick needs the row's view, so it is built from the adapter, and the position
        // also serves as the row id. Each click must also close the popup.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        assertFalse(popup.isShowing());
    }

    @Test
    public void popupListsFourActionsAndEachReachesTheEngine() {
        UiSheetInsertCellDialog popup = new UiSheetInsertCellDialog(editor);
        ListView list = showPopup(popup);
        assertEquals(4, list.getAdapter().getCount());
        // Item 3's title is read from the text1 field of the adapter's row view.
        assertEquals("Insert column", ((TextView) list.getAdapter().getView(3, null, list).findViewById(android.R.id.text1)).getText().toString());
        popup.dismiss();

        // Item 2 adds a row of three empty cells on top, giving 4 rows.
        pick(2);
        assertEquals(4, engine.sheet.size());
        assertEquals("[, , ]", engine.sheet.get(0).toString());
        // Item 3 then pushes row 1, the old first row, right by one empty cell.
        pick(3);
        assertEquals("[, a, b, c]", engine.sheet.get(1).toString());
        // Item 0 grows row 0 from four cells to five.
        pick(0);
        assertEquals(5, engine.sheet.get(0).size());
        // Item 1 adds another row on top, of five empty cells, giving 5 rows.
        pick(1);
        assertEquals("[, , , , ]", engine.sheet.get(0).toString());
        assertEquals(5, engine.sheet.size());
    }

    @Test
    public void popupReshowsInPlaceOnRotation() {
        UiSheetInsertCellDialog popup = new UiSheetInsertCellDialog(editor);
        showPopup(popup);
        // setQualifiers applies the landscape configuration at once; onSurfaceChanged with the new
        // size must show the popup again rather than leave it dismissed.
        RuntimeEnvironment.setQualifiers("land");
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, editor.getResources().getConfiguration().orientation);
        popup.onSurfaceChanged(false, 800, 480);
        assertTrue(popup.isShowing());
        popup.dismiss();
    }

    @Test
    public void menuArrayMustBeTriples() {
        UiSheetInsertCellDialog popup = new UiSheetInsertCellDialog(editor);
        try {
            // ReflectionHelpers rethrows a RuntimeException from the called method as it is, so
            // the IllegalArgumentException reaches the catch. The framework's phone type array
            // must be refused; if it is taken, the fail message reports its length.
            ReflectionHelpers.callInstanceMethod(popup, "generateMenuItems", ClassParameter.from(int.class, android.R.array.phoneTypes));
            fail("an array of " + editor.getResources().getStringArray(android.R.array.phoneTypes).length + " entries was taken");
        } catch (IllegalArgumentException e) {
            assertEquals("Array should be sequences of ID, icon, title", e.getMessage());
        }
    }

    @Test
    public void chartModePicksTheRangeWhileItLasts() {
        // Starting the mode sets the engine's chart data range flag and shows the bar that is the
        // first child of the surface view's parent; finishing the mode clears the flag and sets
        // the bar to GONE.
        ActionMode mode = editor.startActionMode(new ChangeChartDataRangeCallback(editor));
        assertTrue(engine.chartDataRangeMode);
        View bar = ((android.view.ViewGroup) editor.getSurfaceView().getParent()).getChildAt(0);
        assertEquals(View.VISIBLE, bar.getVisibility());
        mode.finish();
        assertFalse(engine.chartDataRangeMode);
        assertEquals(View.GONE, bar.getVisibility());
    }
}
