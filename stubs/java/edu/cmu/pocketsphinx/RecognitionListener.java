/*
 * Stand-in for edu.cmu.pocketsphinx.RecognitionListener (CMU PocketSphinx for Android, not served
 * on Maven Central): the events a SpeechRecognizer posts on the main thread.
 */
package edu.cmu.pocketsphinx;

public interface RecognitionListener {
    void onBeginningOfSpeech();

    void onEndOfSpeech();

    void onPartialResult(Hypothesis hypothesis);

    void onResult(Hypothesis hypothesis);

    void onError(Exception e);

    void onTimeout();
}
