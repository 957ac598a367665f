package app.theme2;

/**
 * A background made of two color resources, top to bottom. Equal colors mean one flat color.
 */
public class ColorTheme extends Theme {

    public final String name;
    public final int topColor;
    public final int bottomColor;

    public ColorTheme(String name, int topColor, int bottomColor) {
        this.name = name;
        this.topColor = topColor;
        this.bottomColor = bottomColor;
    }
}
