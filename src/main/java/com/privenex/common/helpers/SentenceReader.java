/*
 * Reads a text aloud with TextToSpeech one sentence at a time. read splits the text by a regex
 * into sentence ranges that end after the start position, then calls play. play speaks the
 * sentence at mIndex under a fresh utterance id. When that utterance's onDone arrives, the main
 * handler advances mIndex and plays again, until play runs past the last range and reports the
 * end. Calls made before the engine finishes init are recorded in mWaiting and replayed from
 * onInit.
 */
package com.privenex.common.helpers;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a text aloud sentence by sentence through Android's TextToSpeech, from the sentence that
 * holds a given position; each finished sentence leads to the next. It holds the audio focus while
 * it reads.
 */
public class SentenceReader extends UtteranceProgressListener implements TextToSpeech.OnInitListener, AudioManager.OnAudioFocusChangeListener {

	/** What the reader tells: the sentence it reads (its range in the text), the end, a loss of the audio. */
	public interface Listener {
		void onSentence(int start, int end);
		void onEnd();
		void onFocusLoss();
	}

	/**
	 * A sentence starts at a character that is neither a terminator nor whitespace, runs through
	 * non-terminators, and takes any run of terminators: "Hi there. Ok!" gives "Hi there." and
	 * "Ok!".
	 */
	private static final Pattern SENTENCE = Pattern.compile("[^.!?\\s][^.!?]*[.!?]*");

	/**
	 * onDone comes on an engine thread, so the next step is posted to the main thread, where the
	 * other state is changed.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final AudioManager mAudioManager;
	private final TextToSpeech mTextToSpeech;
	private final Listener mListener;
	/**
	 * Each entry is {start, end}, with end exclusive, into mText.
	 */
	private final List<int[]> mSentences = new ArrayList<>();
	private String mText = "";
	private int mIndex;
	/** The utterance whose end leads to the next sentence: the last one spoken, none once stopped. */
	private String mUtteranceId;
	/**
	 * Makes every id unique, so replaying the same index gets a new id and a late onDone from an
	 * earlier utterance no longer matches.
	 */
	private int mUtteranceCount;
	private boolean mReady;
	/**
	 * Set when play is asked for before init succeeds, so onInit can start it.
	 */
	private boolean mWaiting;

	public SentenceReader(Context context, Listener listener) {
		mListener = listener;
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		mTextToSpeech = new TextToSpeech(context, this);
	}

	@Override
	public void onInit(int status) {
		// On failure mReady stays false and every later play only sets mWaiting.
		mReady = status == TextToSpeech.SUCCESS;
		mTextToSpeech.setOnUtteranceProgressListener(this);
		if (mReady && mWaiting) {
			play();
		}
	}

	/** Starts reading text from the sentence that holds position from. */
	public void read(String text, int from) {
		mText = text;
		mSentences.clear();
		Matcher matcher = SENTENCE.matcher(text);
		while (matcher.find()) {
			// Sentences ending at or before from are skipped: "Hi. Yes." from 5 skips "Hi." (ends
			// at 3) and keeps "Yes." (4 to 8).
			if (matcher.end() > from) {
				mSentences.add(new int[]{matcher.start(), matcher.end()});
			}
		}
		mIndex = 0;
		// Focus is requested on every read and abandoned at the end or on shutdown.
		mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		play();
	}

	/** Reads the current sentence (again), or ends when none is left. */
	public void play() {
		if (!mReady) {
			mWaiting = true;
			return;
		}
		// Past the last sentence, which for a text with no sentences is at once, focus is given
		// back and onEnd fires.
		if (mIndex >= mSentences.size()) {
			mAudioManager.abandonAudioFocus(this);
			mListener.onEnd();
			return;
		}
		int[] sentence = mSentences.get(mIndex);
		mListener.onSentence(sentence[0], sentence[1]);
		// For example "sentence2#7": index 2 spoken as the eighth utterance.
		mUtteranceId = "sentence" + mIndex + "#" + mUtteranceCount++;
		// QUEUE_FLUSH drops whatever was being spoken.
		mTextToSpeech.speak(mText.substring(sentence[0], sentence[1]), TextToSpeech.QUEUE_FLUSH, null, mUtteranceId);
	}

	/** Reads any text at once, outside the sentences. */
	public void speak(String text) {
		// Cleared so the end of this string does not advance the sentences.
		mUtteranceId = null;
		mTextToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "string");
	}

	public void stop() {
		mWaiting = false;
		// Cleared so an onDone from the interrupted sentence does not start the next one.
		mUtteranceId = null;
		mTextToSpeech.stop();
	}

	public void next() {
		// Clamped to the last sentence, so next on the last one replays it; an empty list stays at
		// 0.
		mIndex = Math.min(mIndex + 1, Math.max(mSentences.size() - 1, 0));
		play();
	}

	public void previous() {
		mIndex = Math.max(mIndex - 1, 0);
		play();
	}

	public int getStartPosition() {
		// The start of the first kept sentence, or 0 when none was kept.
		return mSentences.isEmpty() ? 0 : mSentences.get(0)[0];
	}

	public void shutdown() {
		mAudioManager.abandonAudioFocus(this);
		mTextToSpeech.shutdown();
	}

	@Override
	public void onStart(String utteranceId) {
	}

	@Override
	public void onDone(String utteranceId) {
		mMainHandler.post(() -> {
			// Only the utterance play last started advances the reading.
			if (utteranceId.equals(mUtteranceId)) {
				mIndex++;
				play();
			}
		});
	}

	@Override
	public void onError(String utteranceId) {
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		// Only a permanent loss stops reading; transient losses are ignored.
		if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
			stop();
			mListener.onFocusLoss();
		}
	}
}
