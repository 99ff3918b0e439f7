/*
 * Holds two values of any type and compares them by value, so a tuple can serve as a map key or
 * set member; because both fields are public and mutable, changing one afterwards also changes its
 * hash.
 */
package kd.fi.gl.common;

import java.io.Serializable;
import java.util.Objects;

/**
 * A pair of values with public, mutable fields.
 */
public class Tuple<A, B> implements Serializable {
    private static final long serialVersionUID = 1L;
    public A item1;
    public B item2;

    public Tuple() {
    }

    public Tuple(A item1, B item2) {
        this.item1 = item1;
        this.item2 = item2;
    }

    public static <A, B> Tuple<A, B> create(A item1, B item2) {
        return new Tuple<>(item1, item2);
    }

    @Override
    public boolean equals(Object o) {
        // The instanceof check rejects null and accepts a Tuple with any type arguments; the two
        // items are then compared with Objects.equals, so two null items count as equal.
        if (!(o instanceof Tuple)) {
            return false;
        }
        Tuple<?, ?> other = (Tuple<?, ?>) o;
        return Objects.equals(item1, other.item1) && Objects.equals(item2, other.item2);
    }

    @Override
    public int hashCode() {
        return Objects.hash(item1, item2);
    }

    @Override
    public String toString() {
        return "(" + item1 + ", " + item2 + ")";
    }
}
