/*
 * Contract for building a ClassInstance from a given Class object.
 */
package app.reflect;

public interface ClassInstanceFactory {

    ClassInstance create(Class<?> clazz);

}
