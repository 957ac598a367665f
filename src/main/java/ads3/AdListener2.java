/*
 * Single-method callback interface for an event that carries no arguments.
 */
package ads3;

public interface AdListener2 {
    void onAdEvent();
}
