/*
 * Connects the word viewer's speech panel to a SentenceReader. initialize takes the engine's text
 * and cursor and starts reading from the beginning or the cursor. The panel's play, stop, previous
 * and next go straight to the reader. The reader's callbacks come back as panel commands: the stop
 * button once reading starts, play-complete at the end, and a focus-loss command when audio is
 * taken away.
 */
package com.privenex.common.helpers;

import com.privenex.office.common.UxDocViewerBase;
import com.privenex.office.evengine.CoCoreFunctionInterface;
import com.privenex.office.uxcontrol.uiunit.UiEnum.EUnitCommand;
import com.privenex.office.uxcontrol.uiunit.UiUnitView;

/**
 * The word viewer's speech: reads the document's sentences that the engine gives, from its start
 * or from the cursor, and sends the panel its commands.
 */
public class EvTextToSpeechHelper implements SentenceReader.Listener {

	private final SentenceReader mReader;
	private UiUnitView.OnCommandListener mCommandListener;
	/**
	 * Makes the stop button show only for the first sentence after each initialize, not for every
	 * sentence.
	 */
	private boolean mStarted;

	public EvTextToSpeechHelper(UxDocViewerBase activity) {
		// The viewer serves as the Context the reader needs.
		mReader = new SentenceReader(activity, this);
	}

	public void registerCommandListener(UiUnitView.OnCommandListener listener) {
		mCommandListener = listener;
	}

	private void command(EUnitCommand command) {
		if (mCommandListener != null) {
			// Sent with no source view.
			mCommandListener.onCommand(null, command);
		}
	}

	public void initialize(boolean fromCursor) {
		CoCoreFunctionInterface engine = CoCoreFunctionInterface.getInstance();
		mStarted = false;
		// The cursor position is a character index into the same text, so the reader starts with
		// the sentence that holds it.
		mReader.read(engine.text, fromCursor ? engine.cursorPosition : 0);
	}

	public void finalize() {
		// After this the reader's engine is shut down and cannot speak again.
		mReader.shutdown();
	}

	public void DoTTSPlay() {
		mReader.play();
	}

	public void DoTTSStop() {
		mReader.stop();
		// The panel goes back to showing play right away, without waiting for a callback.
		command(EUnitCommand.eUC_TTS_Show_Play_Button);
	}

	public void DoTTSPrev() {
		mReader.previous();
	}

	public void DoTTSNext() {
		mReader.next();
	}

	public void speechString(String text) {
		mReader.speak(text);
	}

	@Override
	public void onSentence(int start, int end) {
		if (!mStarted) {
			mStarted = true;
			command(EUnitCommand.eUC_TTS_Show_Stop_Button);
		}
	}

	@Override
	public void onEnd() {
		command(EUnitCommand.eUC_TTS_Select_Play_Complete);
	}

	@Override
	public void onFocusLoss() {
		command(EUnitCommand.eUC_TTS_Audis_Focus_Loss);
	}
}
