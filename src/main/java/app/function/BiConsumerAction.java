/*
 * Single-method callback that receives two values and returns nothing.
 */
package app.function;

public interface BiConsumerAction<T1, T2> {
  void accept(T1 t1, T2 t2);
}
