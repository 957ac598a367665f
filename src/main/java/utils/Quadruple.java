/*
 * Holds four values of possibly different types, each set once in the constructor and read through
 * its own getter. The fields are final, but the constructor stores the references it is given and
 * does not copy the objects.
 */
package utils;

/**
 * Four values of any types, read back by position.
 */
public class Quadruple<A, B, C, D> {
    private final A first;
    private final B second;
    private final C third;
    private final D fourth;

    public Quadruple(A first, B second, C third, D fourth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }

    public C getThird() {
        return third;
    }

    public D getFourth() {
        return fourth;
    }
}
