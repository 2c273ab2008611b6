/*
 * Stand-in for edu.cmu.pocketsphinx.SpeechRecognizerSetup (CMU PocketSphinx for Android): collects
 * the model files and builds a SpeechRecognizer.
 */
package edu.cmu.pocketsphinx;

import java.io.File;
import java.io.IOException;

public class SpeechRecognizerSetup {
    private File acousticModel;
    private File dictionary;

    public static SpeechRecognizerSetup defaultSetup() {
        return new SpeechRecognizerSetup();
    }

    public SpeechRecognizerSetup setAcousticModel(File model) {
        acousticModel = model;
        return this;
    }

    public SpeechRecognizerSetup setDictionary(File dictionary) {
        this.dictionary = dictionary;
        return this;
    }

    public SpeechRecognizerSetup setRawLogDir(File dir) {
        return this;
    }

    /**
     * Fails when the acoustic model (its "mdef") or the dictionary is missing.
     */
    public SpeechRecognizer getRecognizer() throws IOException {
        if (acousticModel == null || !new File(acousticModel, "mdef").isFile()) {
            throw new IOException("acoustic model not found: " + acousticModel);
        }
        if (dictionary == null || !dictionary.isFile()) {
            throw new IOException("dictionary not found: " + dictionary);
        }
        return new SpeechRecognizer();
    }
}
