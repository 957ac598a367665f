package faq;

/**
 * Plain holder for a question and its answer. Both fields are public and mutable.
 */
public class FaqItem {
    public String question;
    public String answer;

    public FaqItem(String question, String answer) {
        this.question = question;
        this.answer = answer;
    }
}
