/*
 * Pairs a question string with its answer string in public, mutable fields that the constructor
 * sets.
 */
package faq;

public class FaqEntry {
    public String question;
    public String answer;

    public FaqEntry(String question, String answer) {
        this.question = question;
        this.answer = answer;
    }
}
