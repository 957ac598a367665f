package app.libinfo;

import android.content.Context;

import y7.r_2;

public class ComponentFactory {

    /**
     * Name and version are fixed when the component is created.
     */
    public static y7.c_2<?> createComponent(String name, String version) {
        return y7.c_2.l(Dependency.of(name, version), Dependency.class);
    }

    /**
     * The version comes from the mapper applied to the Context that the container supplies.
     */
    public static y7.c_2<?> createContextComponent(String name, ContextMapper<Context> mapper) {
        return y7.c_2.m(Dependency.class)
                .b(r_2.i(Context.class))
                .e(c -> createFromContext(name, mapper, c))
                .c();
    }

    private static Dependency createFromContext(String name, ContextMapper mapper, y7.e_2 c) {
        return Dependency.of(name, mapper.map((Context) c.a(Context.class)));
    }

    public interface ContextMapper<T> {
        String map(T o);
    }
}
