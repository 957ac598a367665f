package audio;

/**
 * An equalizer preset as the equalizer screen lists it: the custom preset has a negative id, the
 * presets of the device's equalizer keep their own index as id.
 */
public class EqualizerPreset {
    private final int id;
    private final String name;

    public EqualizerPreset(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
