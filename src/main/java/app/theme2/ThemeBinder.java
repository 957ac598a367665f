package app.theme2;

/**
 * The host of the theme list: it knows the selected theme, takes a new selection and opens the
 * picker for a custom image slot (add) or the effect editor for a custom image (edit).
 */
public interface ThemeBinder {

    void bindItem(ImageTheme item, int position);

    void unbindItem(ImageTheme item, int position);

    Theme getSelectedTheme();

    void onThemeSelected(Theme theme);
}
