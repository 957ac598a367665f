// Stand-in for the AutoLinkTextView widget library, written from its callers in this app.
package com.auto.link.textview;

/**
 * What an AutoLinkTextView marks in its text. The app marks only the matches of a custom regex.
 */
public enum AutoLinkMode {
    MODE_CUSTOM
}
