/*
 * Single-method contract: subscribe hands an Emitter to the source for signalling.
 */
package app.rx;

public interface FlowableSource {
    void subscribe(Emitter emitter);
}
