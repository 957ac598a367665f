/*
 * MVP view contract adding calls to show and hide content.
 */
package app.base;

public interface LazyView extends MvpView {
    void showContent();
    void hideContent();
}
