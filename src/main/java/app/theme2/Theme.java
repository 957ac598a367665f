package app.theme2;

/**
 * A background theme of the app: a {@link ColorTheme} or an {@link ImageTheme}.
 */
public abstract class Theme {
}
