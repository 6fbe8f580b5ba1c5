/*
 * Drives the viewer's find and replace bar under Robolectric against a one-line text document, and
 * checks the results through fields of the shared engine object (foundStart, cursorPosition, text,
 * textMarked) rather than through the screen. Each test opens a fresh document in openDocument and
 * starts the bar with startFind. It then types into the bar's fields, found by id in the action
 * mode's custom view, and presses menu items by id. The tests cover stepping through matches and
 * the search options, replace and replace all, placed in the menu on large landscape screens or in
 * a separate fragment on portrait handsets, and how both survive configuration changes.
 */
package com.privenex.office.uxcontrol.uicontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.privenex.office.common.UxDocViewerBase;
import com.privenex.office.evengine.CoCoreFunctionInterface;
import com.privenex.office.link.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class FindReplaceTest {

    /**
     * The engine comes from getInstance, so the test reads the same object the viewer drives;
     * every assertion below looks at its fields after an action.
     */
    private final CoCoreFunctionInterface engine = CoCoreFunctionInterface.getInstance();
    private ActivityController<UxDocViewerBase> controller;
    private UxDocViewerBase viewer;

    @Before
    public void openDocument() throws Exception {
        // The words start at offsets 0, 4, 8 and 12; "one" matches at 0 and, when case is ignored,
        // "One" matches at 8, which the numbers below rely on.
        File document = File.createTempFile("words", ".txt");
        Files.write(document.toPath(), "one two One two".getBytes());
        // setup runs create, start and resume, so each test can start the bar at once.
        controller = Robolectric.buildActivity(UxDocViewerBase.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(document))).setup();
        viewer = controller.get();
    }

    private static EditText field(ActionMode mode, int id) {
        // Both the find field and the replace field live in the action mode's custom view.
        return mode.getCustomView().findViewById(id);
    }

    @Test
    public void findStepsThroughMatchesWithTheOptions() {
        ActionMode mode = viewer.startFind(false);
        Menu menu = mode.getMenu();
        // Next stays disabled until there is text to search for.
        assertFalse(menu.findItem(R.id.find_next).isEnabled());
        field(mode, R.id.find).setText("one");
        assertTrue(menu.findItem(R.id.find_next).isEnabled());
        // Enter in the field runs the first search, which lands on the match at 0.
        field(mode, R.id.find).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(0, engine.foundStart);
        menu.performIdentifierAction(R.id.find_next, 0);
        // Stepping forward reaches "One" at 8, so by default the search ignores case.
        assertEquals(8, engine.cursorPosition);
        menu.performIdentifierAction(R.id.find_previous, 0);
        assertEquals(0, engine.foundStart);

        menu.performIdentifierAction(R.id.option_button, 0);
        // The options appear in a fragment; idling the main looper lets the pending transaction
        // run, so its view exists before it is read.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // The first child of the scroll area's container is the options view, whose first two
        // children are check boxes.
        ViewGroup options = (ViewGroup) ((ViewGroup) viewer.findViewById(R.id.fragmentAreaInScrollView)).getChildAt(0);
        ((CheckBox) options.getChildAt(1)).setChecked(true);
        menu.performIdentifierAction(R.id.find_previous, 0);
        // After an option changes, the next step starts a new search: going back gives 8, the last
        // match, and the step after that goes on normally to 0.
        assertEquals("a changed option starts over", 8, engine.foundStart);
        menu.performIdentifierAction(R.id.find_previous, 0);
        assertEquals("and only once", 0, engine.foundStart);
        ((CheckBox) options.getChildAt(0)).setChecked(true);
        menu.performIdentifierAction(R.id.find_next, 0);
        menu.performIdentifierAction(R.id.find_next, 0);
        assertEquals(0, engine.foundStart);
        Configuration language = new Configuration(viewer.getResources().getConfiguration());
        language.setLocale(Locale.KOREAN);
        // Robolectric recreates an activity on configurationChange unless the activity declares
        // that it handles the change itself, so getting the same viewer and the same options view
        // back shows that the locale change is handled in place.
        controller.configurationChange(language);
        assertSame("a language change keeps the viewer", viewer, controller.get());
        assertSame("and its options", options, ((ViewGroup) viewer.findViewById(R.id.fragmentAreaInScrollView)).getChildAt(0));
        // A back key press, followed by idling the looper, removes the options, so their container
        // leaves the view tree.
        viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull("a key closes the options", viewer.findViewById(R.id.fragmentAreaInScrollView));

        // The text has 41 characters; the field keeps only 40.
        field(mode, R.id.find).setText("12345678901234567890123456789012345678901");
        assertEquals(40, field(mode, R.id.find).length());
    }

    @Test
    @Config(qualifiers = "large-land")
    public void replaceAllFromTheMenu() {
        ActionMode mode = viewer.startFind(true);
        Menu menu = mode.getMenu();
        field(mode, R.id.find).setText("one");
        // Replace all stays disabled until the replace field also has text.
        assertFalse(menu.findItem(R.id.replace_all).isEnabled());
        field(mode, R.id.replace).setText("three");
        assertTrue(menu.findItem(R.id.replace_all).isVisible());
        assertTrue(menu.findItem(R.id.replace_all).isEnabled());
        // Find marks "one" at 0; changing the find text to "two" afterwards does not move that
        // mark, and the replace that follows leaves the document unchanged.
        menu.performIdentifierAction(R.id.find, 0);
        field(mode, R.id.find).setText("two");
        menu.performIdentifierAction(R.id.replace, 0);
        assertEquals("a mark of other text stays", "one two One two", engine.text);
        field(mode, R.id.find).setText("one");
        // Replace all ignores case as searches do by default, so "one two One two" becomes "three
        // two three two".
        menu.performIdentifierAction(R.id.replace_all, 0);
        assertEquals("three two three two", engine.text);
    }

    /**
     * Runs on Robolectric's default normal-size portrait screen, where replace_all is hidden and
     * the replace buttons sit in UiReplaceOptionFragment.
     */
    @Test
    public void portraitHandsetReplacesFromTheOptionFragment() {
        ActionMode mode = viewer.startFind(true);
        assertFalse(mode.getMenu().findItem(R.id.replace_all).isVisible());
        ViewGroup buttons = (ViewGroup) viewer.getFragmentManager().findFragmentByTag(UiReplaceOptionFragment.TAG).getView();
        // The fragment's first child is its replace button, which needs text in both fields.
        Button replace = (Button) buttons.getChildAt(0);
        field(mode, R.id.find).setText("two");
        assertFalse(replace.isEnabled());
        field(mode, R.id.replace).setText("2");
        assertTrue(replace.isEnabled());
        // Find marks the first "two", at 4, so only that one is replaced.
        mode.getMenu().performIdentifierAction(R.id.find, 0);
        replace.performClick();
        assertEquals("one 2 One two", engine.text);
        Configuration land = new Configuration(viewer.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Rotating to landscape is handled in place: replace_all comes back into the menu and the
        // fragment is removed.
        controller.configurationChange(land);
        assertSame("rotated in place", viewer, controller.get());
        assertTrue(mode.getMenu().findItem(R.id.replace_all).isVisible());
        assertNull("no fragment beside the bar's buttons", viewer.getFragmentManager().findFragmentByTag(UiReplaceOptionFragment.TAG));
        Configuration portrait = new Configuration(land);
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        // Back in portrait the fragment is added again, and its replace button is enabled because
        // both fields still hold text.
        controller.configurationChange(portrait);
        assertFalse(mode.getMenu().findItem(R.id.replace_all).isVisible());
        buttons = (ViewGroup) viewer.getFragmentManager().findFragmentByTag(UiReplaceOptionFragment.TAG).getView();
        assertTrue("back in portrait, with its state", buttons.getChildAt(0).isEnabled());
        // Finishing the mode removes the fragment.
        mode.finish();
        assertNull(viewer.getFragmentManager().findFragmentByTag(UiReplaceOptionFragment.TAG));
        // A second viewer opened on the same document uses the same engine, which must drop the
        // mark left by the earlier replace.
        Robolectric.buildActivity(UxDocViewerBase.class, viewer.getIntent()).setup();
        assertFalse("a new document has no mark", engine.textMarked);
    }
}
