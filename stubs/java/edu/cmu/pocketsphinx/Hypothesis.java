/*
 * Stand-in for edu.cmu.pocketsphinx.Hypothesis (CMU PocketSphinx for Android): the words heard.
 */
package edu.cmu.pocketsphinx;

public class Hypothesis {
    private final String hypstr;

    public Hypothesis(String hypstr) {
        this.hypstr = hypstr;
    }

    public String getHypstr() {
        return hypstr;
    }
}
