/*
 * Collects every Dependency registered in the component set and renders them as one
 * space-separated string of name/version pairs. At describe time it appends any entries held by
 * SettingsStore. The set entries are formatted once, in the constructor, while the settings
 * entries are re-read on each describe call.
 */
package app.libinfo;

import java.util.Iterator;
import java.util.Set;

import com.google.firebase.components.Component;

public class DependencyInfo implements LibraryInfo {

    private final String entries;

    private final SettingsStore settings;

    DependencyInfo(Set<Dependency> dependencies, SettingsStore settings) {
        this.entries = formatEntries(dependencies);
        this.settings = settings;
    }

    public static Component<LibraryInfo> component() {
        return Component.builder(LibraryInfo.class)
                .add(com.google.firebase.components.Dependency.setOf(Dependency.class))
                .factory(container -> create(container))
                .build();
    }

    private static LibraryInfo create(com.google.firebase.components.ComponentContainer container) {
        return new DependencyInfo(
            container.setOf(Dependency.class),
            SettingsStore.getInstance()
        );
    }

    /**
     * Example: entries a at 1.0 and b at 2.1 give "a/1.0 b/2.1". The order follows the set's
     * iterator, and a separator is added only when another entry follows, so an empty set yields
     * an empty string.
     */
    private static String formatEntries(Set<Dependency> d) {
        var sb = new StringBuilder();

        Iterator<Dependency> i = d.iterator();

        while (i.hasNext()) {
            var e = i.next();

            sb.append(e.getName());
            sb.append('/');
            sb.append(e.getVersion());

            if (i.hasNext()) {
                sb.append(' ');
            }
        }

        return sb.toString();
    }

    @Override
    public String describe() {
        // Skipping the join when settings has no entries avoids a trailing space after the set
        // entries.
        if (settings.getEntries().isEmpty()) {
            return entries;
        }

        return entries + " " + formatEntries(settings.getEntries());
    }
}
