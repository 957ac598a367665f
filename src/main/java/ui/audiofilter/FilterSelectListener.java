/*
 * AudioFilterPopup calls this with the tapped type and then dismisses itself.
 */
package ui.audiofilter;

public interface FilterSelectListener {
    void onSelected(AudioFilterType type);
}
