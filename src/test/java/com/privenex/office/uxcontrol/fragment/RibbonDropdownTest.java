/*
 * Checks how UiNavigationController presents ribbon panels in a UxDocViewerBase activity for panel
 * types 0, 1 and 2. The checks cover title, left and right buttons, the close icon, the toolbar
 * area and the layout height. They also check what the right button and the back button do to the
 * panel stack. TestPanel reports a settable right-button style and title flag and counts onDismiss
 * and right-button calls. shown presents a panel, idles the main looper so the view is laid out,
 * and returns the "layout_root" view it ends up in.
 */
package com.privenex.office.uxcontrol.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privenex.office.common.UxDocViewerBase;
import com.privenex.office.link.R;
import com.privenex.office.uxcontrol.uicontrol.UiFindMenuFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class RibbonDropdownTest {

    /** A panel that answers as it is told and writes down what happens to it. */
    public static class TestPanel extends UiCommonBaseFragment {
        /**
         * The style decides what the navigation's right button does; the two counters record
         * dismissals and right-button clicks.
         */
        NavigationRightButtonStyle style = NavigationRightButtonStyle.NavigationRightButtonStyle_None;
        boolean titleAlways;
        int dismissed;
        int committed;

        @Override public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle state) { return new TextView(getActivity()); }
        @Override public String getTitleString(Activity activity) { return "Panel"; }
        @Override public NavigationRightButtonStyle getNavigationRightButtonStyle() { return style; }
        @Override public boolean needShowTitleAlways() { return titleAlways; }
        @Override public void onDismiss() { dismissed++; }
        @Override public void onNavigationRightButtonClick() { committed++; }
    }

    /**
     * The navigation controller is a shared singleton, so every panel and check here goes through
     * the same instance.
     */
    private final UiNavigationController navigation = UiNavigationController.getInstance();
    private UxDocViewerBase viewer;

    @Before
    public void openViewer() {
        viewer = Robolectric.buildActivity(UxDocViewerBase.class, new Intent()).setup().get();
    }

    private View shown(UiCommonBaseFragment panel, int type) {
        navigation.show(viewer, type, panel);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return viewer.findViewById(R.id.layout_root);
    }

    private static int icon(View dropdown) {
        // The drawable's source resource id is compared with the expected icon's id.
        return shadowOf(((ImageView) dropdown.findViewById(R.id.right_button)).getDrawable()).getCreatedFromResId();
    }

    @Test
    @Config(qualifiers = "large")
    public void findOptionsShowAsATabletPanelAndCloseWithTheRightButton() {
        viewer.startFind(false).getMenu().performIdentifierAction(R.id.option_button, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, navigation.getFragmentUiType());
        assertEquals("UiFindMenuFragment", navigation.getTopFragmentClassName());
        View dropdown = viewer.findViewById(R.id.layout_root);
        // The title shown is the find-options string, not the panel's own title.
        assertEquals(viewer.getString(R.string.string_find_option), ((TextView) dropdown.findViewById(R.id.dropdown_title)).getText().toString());
        assertEquals(View.GONE, dropdown.findViewById(R.id.left_button).getVisibility());
        assertEquals(R.drawable.p7_ed_btn_close, icon(dropdown));
        // The right button, showing the close icon, closes the panel, after which no fragment is
        // left on top.
        dropdown.findViewById(R.id.right_button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(navigation.getTopFragmentClassName());
    }

    @Test
    public void tabletRootHidesTheToolbarAndBackPopsToThePanelBelow() {
        TestPanel first = new TestPanel();
        View root = shown(first, 1);
        // The first type 1 panel hides the toolbar area.
        assertEquals(View.GONE, root.findViewById(R.id.toolbarArea).getVisibility());
        TestPanel second = new TestPanel();
        second.style = NavigationRightButtonStyle.NavigationRightButtonStyle_Commit;
        View over = shown(second, 1);
        // A second panel shown over the first gets a visible left button.
        assertEquals(View.VISIBLE, over.findViewById(R.id.left_button).getVisibility());
        over.findViewById(R.id.right_button).performClick();
        // With the commit style, clicking the right button calls onNavigationRightButtonClick
        // once.
        assertEquals(1, second.committed);

        navigation.show(viewer, 1, first = new TestPanel());
        navigation.show(viewer, 1, second = new TestPanel());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The left button pops the top panel; only the second panel's onDismiss runs, and the
        // first, of the same class, is then on top.
        viewer.findViewById(R.id.left_button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, second.dismissed);
        assertEquals("TestPanel", navigation.getTopFragmentClassName());
    }

    @Test
    public void phonePanelShowsTheDividerAndItsCloseHidesTheRibbonContent() {
        TestPanel panel = new TestPanel();
        View dropdown = shown(panel, 0);
        assertEquals(View.VISIBLE, dropdown.findViewById(R.id.tab_line).getVisibility());
        // The expected height adds the navigation bar height and the content height, each
        // truncated to int on its own.
        assertEquals((int) viewer.getResources().getDimension(R.dimen.panel_navigation_bar_height)
                + (int) viewer.getResources().getDimension(R.dimen.panel_content_height), dropdown.getLayoutParams().height);
        assertEquals(R.drawable.p7_pn_ico_close, icon(dropdown));
        assertEquals(View.VISIBLE, dropdown.findViewById(R.id.left_button).getVisibility());
        dropdown.findViewById(R.id.right_button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // With style None, closing the panel hides the ribbon content and empties the stack
        // without any commit call.
        assertFalse(viewer.getRibbonProvider().getRibbonTabGroupManager().isRibbonContentShow());
        assertNull(navigation.getTopFragmentClassName());
        assertEquals(0, panel.committed);

        TestPanel popover = new TestPanel();
        popover.titleAlways = true;
        View pop = shown(popover, 2);
        // A type 2 panel with the title always shown has neither button, and the toolbar area
        // stays visible.
        assertEquals(View.GONE, pop.findViewById(R.id.left_button).getVisibility());
        assertEquals(View.GONE, pop.findViewById(R.id.right_button).getVisibility());
        assertTrue(pop.findViewById(R.id.toolbarArea).getVisibility() == View.VISIBLE);
    }
}
