/*
 * Saves a view's parent state together with a map of named Bundles, and restores both through a
 * Parcel. After the parent state, writeToParcel writes the entry count, then all keys as a string
 * array, then all Bundles as a typed array, in the same index order. The private Parcel
 * constructor reads exactly that sequence and pairs keys with Bundles again. A change to either
 * side must be mirrored in the other.
 */
package app.savedstate;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.customview.view.AbsSavedState;

import androidx.collection.SimpleArrayMap;

/**
 * Сохранённое состояние, которое помимо состояния родителя хранит набор
 * именованных состояний в виде {@link Bundle}.
 */
public class ExtendableSavedState extends AbsSavedState {
    /**
     * Public and mutable: callers put entries under their own keys before saving and read them
     * back after restoring.
     */
    public final SimpleArrayMap<String, Bundle> savedStates;

    /**
     * Constructor used to make instances of {@link ExtendableSavedState}, or its subclasses.
     *
     * @param superState {@link Parcelable} с состоянием родительского класса.
     */
    public ExtendableSavedState(Parcelable superState) {
        super(superState);
        savedStates = new SimpleArrayMap<>();
    }

    /**
     * Constructor used to re-create an {@link ExtendableSavedState} from a {@link Parcel}.
     */
    private ExtendableSavedState(Parcel source, ClassLoader loader) {
        super(source, loader);
        // Read right after the parent state, matching the count that writeToParcel writes first.
        int size = source.readInt();

        // Both arrays are sized from the count, so the array reads take exactly the written
        // entries.
        String[] savedStateIds = new String[size];
        source.readStringArray(savedStateIds);
        Bundle[] savedStatesList = new Bundle[size];
        source.readTypedArray(savedStatesList, Bundle.CREATOR);

        savedStates = new SimpleArrayMap<>(size);
        // Key i pairs with Bundle i because both arrays were written in the map's index order.
        for (int i = 0; i < size; i++) {
            savedStates.put(savedStateIds[i], savedStatesList[i]);
        }
    }

    @Override
    public String toString() {
        // The identity hash, in hex, tells instances apart; the map contents follow.
        return "ExtendableSavedState{" +
                Integer.toHexString(System.identityHashCode(this)) +
                " states=" + savedStates +
                "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        int size = savedStates.size();
        dest.writeInt(size);

        String[] ids = new String[size];
        Bundle[] savedStatesList = new Bundle[size];

        for (int i = 0; i < size; i++) {
            ids[i] = savedStates.keyAt(i);
            savedStatesList[i] = savedStates.valueAt(i);
        }

        dest.writeStringArray(ids);
        dest.writeTypedArray(savedStatesList, 0);
    }

    /**
     * The loader-aware method passes the given class loader to the parent state, and the plain one
     * passes null.
     */
    public static final Parcelable.Creator<ExtendableSavedState> CREATOR = new ClassLoaderCreator<ExtendableSavedState>() {
        @Override
        public ExtendableSavedState createFromParcel(Parcel source, ClassLoader loader) {
            return new ExtendableSavedState(source, loader);
        }

        @Override
        public ExtendableSavedState createFromParcel(Parcel in) {
            return new ExtendableSavedState(in, null);
        }

        @Override
        public ExtendableSavedState[] newArray(int size) {
            return new ExtendableSavedState[size];
        }
    };
}
