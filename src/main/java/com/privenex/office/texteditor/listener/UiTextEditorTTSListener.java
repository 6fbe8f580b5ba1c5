/*
 * Lets the read-aloud code start its action mode, mark TTS mode, hide the cursor and select the
 * text being read.
 */
package com.privenex.office.texteditor.listener;

import android.view.ActionMode;

/** The text editor, as its read-aloud mode drives it. */
public interface UiTextEditorTTSListener {
	void OnStartTTS(ActionMode.Callback callback);
	void setTTSMode(boolean bTTSMode);
	void setCursorVisible(boolean visible);
	void setTTSSelection(int start, int end);
	boolean isEditorMode();
}
