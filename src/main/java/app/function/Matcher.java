/*
 * Single-method predicate that answers true or false for one value of type T.
 */
package app.function;

public interface Matcher<T> {
  boolean test(T t);
}
