/*
 * Tests reading aloud under Robolectric, in the document viewer and in the text editor, through
 * the shadow text-to-speech engine, whose last spoken text shows which sentence is being read.
 * Each test writes a small document, opens it and starts reading. It then drives the reader with
 * menu items, lifecycle changes or audio focus callbacks, letting the main looper run so that
 * queued steps happen. The tests check that reading goes one sentence per utterance, and that it
 * holds a wake lock only while it reads. They also check that it gives back audio focus, and that
 * it restarts or stays paused as the activity goes to the background and back.
 */
package com.privenex.office.uxcontrol.uicontrol.word;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.privenex.office.common.UxDocViewerBase;
import com.privenex.office.link.R;
import com.privenex.office.texteditor.UxTextEditorActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ReadAloudTest {

    /**
     * Writes the text to a new temp file and wraps it in a VIEW intent, which is how the
     * activities are opened.
     */
    private static Intent document(String text) throws Exception {
        File file = File.createTempFile("speech", ".txt");
        Files.write(file.toPath(), text.getBytes());
        return new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
    }

    private static ShadowTextToSpeech speech() {
        // Idling first lets the panel create its TextToSpeech. onInit(SUCCESS) is then called by
        // hand, but only while nothing has been spoken, so a reader that has already started is
        // not told twice.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        if (tts.getLastSpokenText() == null) {
            tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
        return tts;
    }

    /** Lets the main looper run, one task at a time, until text is spoken. */
    private static void untilSpoken(ShadowTextToSpeech tts, String text) {
        // The bound of 50 tasks ends the loop if the text never comes, and the assertion then
        // fails, naming the expected sentence.
        for (int task = 0; task < 50 && !text.equals(tts.getLastSpokenText()); task++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(text, tts.getLastSpokenText());
    }

    @Test
    public void viewerReadsTheDocumentWithTheModeButtons() throws Exception {
        ActivityController<UxDocViewerBase> controller = Robolectric.buildActivity(UxDocViewerBase.class,
                document("First one. Second one. Third one.")).setup();
        UiTextToSpeechPanel panel = controller.get().startReadAloud(false);
        ShadowTextToSpeech tts = speech();
        // Reading starts at the first sentence, one sentence per utterance.
        assertEquals("First one.", tts.getLastSpokenText());
        assertTrue(panel.isTTSMode());
        // The wake lock is held for as long as the reading mode lasts.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        panel.m_oMenu.performIdentifierAction(R.id.tts_forward, 0);
        assertEquals("Second one.", tts.getLastSpokenText());
        panel.m_oMenu.performIdentifierAction(R.id.tts_backward, 0);
        assertEquals("First one.", tts.getLastSpokenText());
        // Pause stops the engine and shows Play; Play hides itself again and reading carries on,
        // reaching "Second one." as the queued tasks run.
        panel.m_oMenu.performIdentifierAction(R.id.tts_pause, 0);
        assertTrue(tts.isStopped());
        assertTrue(panel.m_oMenu.findItem(R.id.tts_play).isVisible());
        panel.m_oMenu.performIdentifierAction(R.id.tts_play, 0);
        assertFalse(panel.m_oMenu.findItem(R.id.tts_play).isVisible());
        untilSpoken(tts, "Second one.");

        // Clearing the last text shows what resume speaks: pausing the activity stops the engine,
        // and resuming speaks "Second one." again at once.
        tts.clearLastSpokenText();
        controller.pause();
        assertTrue(tts.isStopped());
        controller.resume();
        assertEquals("Second one.", tts.getLastSpokenText());
        // Once the last sentence has been spoken, reading ends: the mode closes and the wake lock
        // is released.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Third one.", tts.getLastSpokenText());
        assertFalse(panel.isTTSMode());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void lossOfAudioFocusClosesTheMode() throws Exception {
        UxDocViewerBase viewer = Robolectric.buildActivity(UxDocViewerBase.class, document("Only. Two.")).setup().get();
        UiTextToSpeechPanel panel = viewer.startReadAloud(true);
        speech();
        AudioManager audio = (AudioManager) viewer.getSystemService(Context.AUDIO_SERVICE);
        // A permanent focus loss, delivered to the listener of the last focus request, ends the
        // reading mode.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(panel.isTTSMode());
    }

    @Test
    public void nothingToReadGivesTheFocusBack() throws Exception {
        // An empty document gives nothing to read, yet the reader must still abandon the audio
        // focus it asked for.
        UxDocViewerBase viewer = Robolectric.buildActivity(UxDocViewerBase.class, document("")).setup().get();
        viewer.startReadAloud(false);
        speech();
        assertNotNull(shadowOf((AudioManager) viewer.getSystemService(Context.AUDIO_SERVICE)).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void editorReadsFromTheCursorSelectingEachSentence() throws Exception {
        // The sentences span "One." 0 to 4, "Two." 5 to 9 and "Three." 10 to 16, with end offsets
        // exclusive.
        UxTextEditorActivity editor = Robolectric.buildActivity(UxTextEditorActivity.class, document("One. Two. Three.")).setup().get();
        EditText text = editor.getEditor();
        // Offset 6 falls inside "Two.", so reading starts with that sentence and selects 5 to 9.
        text.setSelection(6);
        editor.readAloud(false);
        ShadowTextToSpeech tts = speech();
        assertEquals("Two.", tts.getLastSpokenText());
        assertEquals(5, text.getSelectionStart());
        assertEquals(9, text.getSelectionEnd());
        // The pause item of the editor's reader, reached through the private fields mTTS and
        // mPauseMenuItem.
        MenuItem pause = ReflectionHelpers.getField(ReflectionHelpers.getField(editor, "mTTS"), "mPauseMenuItem");
        assertTrue(pause.isVisible());
        // The cursor is hidden while reading and shown again once reading has ended.
        assertFalse(text.isCursorVisible());
        untilSpoken(tts, "Three.");
        assertEquals(10, text.getSelectionStart());
        assertEquals(16, text.getSelectionEnd());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text.isCursorVisible());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // With true, a second reading starts at "One." rather than at the last selection.
        editor.readAloud(true);
        tts = speech();
        assertEquals("a second reading", "One.", tts.getLastSpokenText());
    }

    @Test
    public void editorPausedStaysPausedAcrossTheBackground() throws Exception {
        ActivityController<UxTextEditorActivity> controller = Robolectric.buildActivity(UxTextEditorActivity.class, document("One. Two.")).setup();
        controller.get().readAloud(true);
        ShadowTextToSpeech tts = speech();
        // The bar's menu, reached through private fields of the reader and of its action mode
        // callback.
        Menu menu = ReflectionHelpers.getField(ReflectionHelpers.getField(ReflectionHelpers.getField(controller.get(), "mTTS"), "m_oTTSActionModeCallback"), "mMenu");
        menu.performIdentifierAction(R.id.tts_pause, 0);
        tts.clearLastSpokenText();
        // After a pause, a trip to the background and back speaks nothing even once the looper
        // idles. Play stays visible, and pressing it speaks "One.", the sentence where reading
        // stopped.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("nothing is read until Play", tts.getLastSpokenText());
        assertTrue(menu.findItem(R.id.tts_play).isVisible());
        menu.performIdentifierAction(R.id.tts_play, 0);
        assertEquals("One.", tts.getLastSpokenText());
    }
}
