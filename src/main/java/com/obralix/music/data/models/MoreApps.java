package com.obralix.music.data.models;

/**
 * The store path of the developer's other apps, as the app's data manager returns it.
 */
public class MoreApps {

    public String moreApps;
}
