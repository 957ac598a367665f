package com.obralix.music.data.models;

/**
 * A home-screen widget's look: background opacity and rounded corners. Stored as JSON.
 */
public class WidgetBlur {

    public int id;
    public float opacity;
    public boolean isRound;

    public WidgetBlur(int id, float opacity, boolean isRound) {
        this.id = id;
        this.opacity = opacity;
        this.isRound = isRound;
    }
}
