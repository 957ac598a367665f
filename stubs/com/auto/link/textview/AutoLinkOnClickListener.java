// Stand-in for the AutoLinkTextView widget library, written from its callers in this app.
package com.auto.link.textview;

/**
 * Told which marked part of an AutoLinkTextView was tapped.
 */
public interface AutoLinkOnClickListener {

    void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String matchedText);
}
