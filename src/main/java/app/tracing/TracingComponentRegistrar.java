/*
 * Gives each Firebase component that has a name a factory that wraps its creation in a Tracer
 * begin/end pair tagged with that name. Components with a null name pass through unchanged, and
 * the returned list keeps the registrar's order.
 */
package app.tracing;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the factories of named Firebase components with tracing.
 */
public class TracingComponentRegistrar implements ComponentRegistrarProcessor {

    /**
     * Wraps component creation with tracing
     */
    private static Object trace(String tag, Component<?> component, ComponentContainer c) {
        // The finally block ends the trace even when the factory throws, so begin and end calls
        // stay paired.
        try {
            Tracer.begin(tag);
            Object inner = component.getFactory().create(c);
            return inner;
        } finally {
            Tracer.end();
        }
    }

    /**
     * Process components and wrap factories with tracing
     */
    @Override
    public List<Component<?>> processRegistrar(ComponentRegistrar registrar) {
        List<Component<?>> wrapped = new ArrayList<>();
        for (Component<?> component : registrar.getComponents()) {
            String componentId = component.getName();
            if (componentId != null) {
                // The loop variable is reassigned just below, so the lambda captures this copy;
                // its factory is the one trace calls.
                Component<?> original = component;
                component = ((Component<Object>) component).withFactory(c -> trace(componentId, original, c));
            }
            wrapped.add(component);
        }
        return wrapped;
    }
}
