/*
 * Wraps a no-argument callback that makes the fragment call loadData with showLoading false, then
 * returns Unit.
 */
package ui.videolocal;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class RecentlyWatchedHider extends Lambda implements Function0 {

    RecentlyWatchedHider(VideoLocalFragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    public final void invokeHide() {
        VideoLocalFragment.setLoadingFor(this.fragment, false);
    }

    @Override
    public Object invoke() {
        this.invokeHide();
        return Unit.INSTANCE;
    }

    final VideoLocalFragment fragment;

}
