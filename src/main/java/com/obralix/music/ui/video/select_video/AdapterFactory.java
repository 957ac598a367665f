/*
 * Supplies a brand-new SearchCategory each time it is invoked, and the one shared INSTANCE is
 * handed to a lazy holder so that the adapter is only built on first use.
 */
package com.obralix.music.ui.video.select_video;

import adapter.SearchCategory;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class AdapterFactory extends Lambda<SearchCategory> implements Function0<SearchCategory> {
    public static final AdapterFactory INSTANCE = new AdapterFactory();

    AdapterFactory() {
        super(0);
    }

    @Override
    public final SearchCategory invoke() {
        return new SearchCategory();
    }
}
