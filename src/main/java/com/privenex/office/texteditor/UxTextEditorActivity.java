/*
 * Shows the intent's text file in an EditText and wires it to read-aloud. onCreate loads the file,
 * then builds UiTextEditorTTS around a TTSManager that reads the editor. The activity is the
 * listener of the TTS side, so setTTSMode, setTTSSelection and the other callbacks act on this
 * editor. onPause and onResume forward to the TTS only while setTTSMode has marked it active.
 */
package com.privenex.office.texteditor;

import android.os.Bundle;
import android.view.ActionMode;
import android.widget.EditText;

import com.privenex.akaribbon.RibbonProvider;
import com.privenex.office.common.UxOfficeBaseActivity;
import com.privenex.office.texteditor.listener.UiTextEditorTTSListener;
import com.privenex.office.texteditor.manager.TTSManager;
import com.privenex.office.texteditor.manager.UiTextEditorTTS;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The text editor: the text file given as data, editable, and read aloud on request. */
public class UxTextEditorActivity extends UxOfficeBaseActivity implements UiTextEditorTTSListener {

    private final RibbonProvider mRibbonProvider = new RibbonProvider();
    private EditText mEditor;
    private UiTextEditorTTS mTTS;
    private boolean mTTSMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEditor = new EditText(this);
        setContentView(mEditor);
        if (getIntent().getData() != null) {
            try {
                // The whole file is read into memory as UTF-8; a failed read leaves the editor
                // empty.
                mEditor.setText(new String(Files.readAllBytes(Paths.get(getIntent().getData().getPath())), StandardCharsets.UTF_8));
            } catch (IOException e) {
                mEditor.setText("");
            }
        }
        // Built after the editor exists, because TTSManager holds the editor and reads its text
        // and cursor.
        mTTS = new UiTextEditorTTS(this, new TTSManager(this, mEditor, this));
        mTTS.setListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mTTSMode changes only through setTTSMode, which the read-aloud side calls.
        if (mTTSMode) {
            mTTS.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mTTSMode) {
            mTTS.onResume();
        }
    }

    public RibbonProvider getRibbonProvider() {
        return mRibbonProvider;
    }

    public EditText getEditor() {
        return mEditor;
    }

    /** Reads the text aloud, the whole of it or from the cursor. */
    public void readAloud(boolean whole) {
        mTTS.onTTS(whole);
    }

    @Override
    public void OnStartTTS(ActionMode.Callback callback) {
        // The callback decides the action mode's items; the returned mode is not kept.
        startActionMode(callback);
    }

    @Override
    public void setTTSMode(boolean bTTSMode) {
        mTTSMode = bTTSMode;
    }

    @Override
    public void setCursorVisible(boolean visible) {
        mEditor.setCursorVisible(visible);
    }

    @Override
    public void setTTSSelection(int start, int end) {
        mEditor.setSelection(start, end);
    }

    @Override
    public boolean isEditorMode() {
        // A disabled editor counts as not being in editor mode.
        return mEditor.isEnabled();
    }
}
