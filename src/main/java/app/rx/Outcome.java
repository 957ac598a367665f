/*
 * Abstract generic class with no members of its own, usable only through subclasses.
 */
package app.rx;

public abstract class Outcome<T> {

}
