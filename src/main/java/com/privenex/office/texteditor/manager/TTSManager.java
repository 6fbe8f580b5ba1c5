/*
 * Wraps a SentenceReader around the editor's text. onTTS starts it at 0 or at the cursor; the
 * transport methods map to the reader's play, stop, previous and next. The reader's callbacks
 * select each sentence in the editor, and report the end and any loss of audio focus as commands
 * to the registered command listener.
 */
package com.privenex.office.texteditor.manager;

import android.content.Context;
import android.widget.EditText;

import com.privenex.common.helpers.SentenceReader;
import com.privenex.office.texteditor.listener.UiTextEditorTTSListener;
import com.privenex.office.uxcontrol.uiunit.UiEnum.EUnitCommand;
import com.privenex.office.uxcontrol.uiunit.UiUnitView;

/**
 * The text editor's speech: reads the editor's text sentence by sentence from its start (mode 0)
 * or from the cursor (mode 1), selecting each sentence in the editor while it is read.
 */
public class TTSManager implements SentenceReader.Listener {

	private final EditText mEditor;
	private final UiTextEditorTTSListener mEditorListener;
	private final Context mContext;
	private SentenceReader mReader;
	private UiUnitView.OnCommandListener mCommandListener;
	/**
	 * 1 reads from the cursor; any other value reads from the start.
	 */
	private int mTTSMode;

	public TTSManager(Context context, EditText editor, UiTextEditorTTSListener editorListener) {
		mContext = context;
		mEditor = editor;
		mEditorListener = editorListener;
		mReader = new SentenceReader(context, this);
	}

	public void registerCommandListener(UiUnitView.OnCommandListener listener) {
		mCommandListener = listener;
	}

	public void setTTSMode(int mode) {
		mTTSMode = mode;
	}

	public int getTTSMode() {
		return mTTSMode;
	}

	public void onTTS() {
		// Example: with the cursor at 120 in a 500-character text, mode 1 starts reading at 120
		// and mode 0 starts at 0.
		mReader.read(mEditor.getText().toString(), mTTSMode == 1 ? mEditor.getSelectionStart() : 0);
	}

	public int getTTSStartingPosition() {
		return mReader.getStartPosition();
	}

	public void onPause() {
		mReader.stop();
	}

	/** Reading stays stopped: the bar shows Play, which goes on from the sentence where it stopped. */
	public void onResume() {
	}

	public void doneTTS() {
		// The reader is shut down and replaced, so a later onTTS starts on a fresh reader.
		mReader.shutdown();
		mReader = new SentenceReader(mContext, this);
	}

	public void rewind() {
		mReader.previous();
	}

	public void restart() {
		mReader.play();
	}

	public void stop() {
		mReader.stop();
	}

	public void forward() {
		mReader.next();
	}

	@Override
	public void onSentence(int start, int end) {
		mEditorListener.setTTSSelection(start, end);
	}

	@Override
	public void onEnd() {
		// registerCommandListener must have been called before this point, because the end and
		// focus-loss callbacks send their commands through it.
		mCommandListener.onCommand(null, EUnitCommand.eUC_TTS_Select_Play_Complete);
	}

	@Override
	public void onFocusLoss() {
		mCommandListener.onCommand(null, EUnitCommand.eUC_TTS_Audis_Focus_Loss);
	}
}
