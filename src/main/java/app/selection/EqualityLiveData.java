/*
 * The equalizer is kept apart from the value and can be replaced at any time with setEqualizer.
 */
package app.selection;

import androidx.lifecycle.MediatorLiveData;

import java.util.Collection;

import kotlin.jvm.functions.Function2;

/**
 * Live data over a collection that carries an equalizer for comparing its elements.
 */
final class EqualityLiveData<T, V extends Collection<? extends T>> extends MediatorLiveData<V> {
    private Function2<? super T, ? super T, Boolean> equalizer;

    public EqualityLiveData(Function2<? super T, ? super T, Boolean> equalizer) {
        this.equalizer = equalizer;
    }

    /**
     * Unchecked cast: a function that accepts supertypes of T can be called with plain T values.
     */
    public final Function2<T, T, Boolean> getEqualizer() {
        return (Function2<T,T,Boolean>) equalizer;
    }

    public final void setEqualizer(Function2<? super T, ? super T, Boolean> function2) {
        this.equalizer = function2;
    }
}
