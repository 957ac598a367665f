/*
 * Builds Firebase components that each add one Dependency, a name paired with a version, to the
 * set of Dependency objects. The version is either a fixed string or is derived from the app
 * Context.
 */
package app.libinfo;

import android.content.Context;

import com.google.firebase.components.Component;

public class ComponentFactory {

    public static Component<?> createComponent(String name, String version) {
        return Component.intoSet(Dependency.of(name, version), Dependency.class);
    }

    /**
     * The version is computed in the factory, once the container supplies the Context that this
     * component declares as required.
     */
    public static Component<?> createContextComponent(String name, ContextMapper<Context> mapper) {
        return Component.intoSetBuilder(Dependency.class)
                .add(com.google.firebase.components.Dependency.required(Context.class))
                .factory(c -> createFromContext(name, mapper, c))
                .build();
    }

    private static Dependency createFromContext(String name, ContextMapper mapper, com.google.firebase.components.ComponentContainer c) {
        return Dependency.of(name, mapper.map((Context) c.get(Context.class)));
    }

    public interface ContextMapper<T> {
        String map(T o);
    }
}
