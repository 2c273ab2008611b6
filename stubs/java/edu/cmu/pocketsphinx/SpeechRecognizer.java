/*
 * Stand-in for edu.cmu.pocketsphinx.SpeechRecognizer (CMU PocketSphinx for Android). There is no
 * microphone: while listening, it hears the phrase that the run sets in the Java system property
 * "fpv.phrase" (once; the setting is cleared when heard), if the search's JSGF grammar has
 * it as an alternative. Events go to the listeners on the main thread; stop() gives the result.
 */
package edu.cmu.pocketsphinx;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SpeechRecognizer {
    public static final String PHRASE_PROPERTY = "fpv.phrase";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<RecognitionListener> listeners = new HashSet<>();
    private final Map<String, List<String>> searches = new HashMap<>();
    private volatile Thread listening = null;
    private volatile Hypothesis heard = null;

    public void addListener(RecognitionListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(RecognitionListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Reads the phrases of a grammar "public <rule> = a | b | c;".
     */
    public void addGrammarSearch(String name, File file) {
        try {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            String rule = text.substring(text.lastIndexOf('=') + 1).replace(";", "");
            searches.put(name, Arrays.asList(rule.trim().split("\\s*\\|\\s*")));
        } catch (Exception e) {
            throw new RuntimeException("grammar not loaded: " + file, e);
        }
    }

    public boolean startListening(final String searchName) {
        if (listening != null) {
            return false;
        }
        final List<String> phrases = searches.get(searchName);
        if (phrases == null) {
            throw new IllegalArgumentException("no search " + searchName);
        }
        heard = null;
        listening = new Thread(new Runnable() {
            @Override
            public void run() {
                while (listening == Thread.currentThread()) {
                    String phrase = System.getProperty(PHRASE_PROPERTY);
                    if (phrase != null && phrases.contains(phrase)) {
                        System.clearProperty(PHRASE_PROPERTY);
                        heard = new Hypothesis(phrase);
                        post(0, null);
                        post(1, heard);
                        post(2, null);
                        return;
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        listening.setDaemon(true);
        listening.start();
        return true;
    }

    /**
     * Ends listening; the listeners get the final result when a phrase was heard.
     */
    public boolean stop() {
        Thread thread = listening;
        if (thread == null) {
            return false;
        }
        listening = null;
        thread.interrupt();
        if (heard != null) {
            post(3, heard);
        }
        return true;
    }

    public void shutdown() {
        stop();
    }

    // 0 beginning of speech, 1 partial result, 2 end of speech, 3 result
    private void post(final int event, final Hypothesis hypothesis) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RecognitionListener[] targets;
                synchronized (listeners) {
                    targets = listeners.toArray(new RecognitionListener[0]);
                }
                for (RecognitionListener listener : targets) {
                    if (event == 0) listener.onBeginningOfSpeech();
                    else if (event == 1) listener.onPartialResult(hypothesis);
                    else if (event == 2) listener.onEndOfSpeech();
                    else listener.onResult(hypothesis);
                }
            }
        });
    }
}
