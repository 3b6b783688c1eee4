package sg.vallavio;

import java.util.Objects;

/**
 * An immutable pair. Equal when both parts are equal, so that distinct operators drop repeated pairs.
 */
public class Tuple2<A, B> {
    private final A a;
    private final B b;

    public Tuple2(A a, B b) {
        this.a = a;
        this.b = b;
    }

    public A getA() {
        return a;
    }

    public B getB() {
        return b;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The class test ignores type parameters, so equal parts make equal pairs whatever their
        // declared types; null parts are allowed.
        if (!(o instanceof Tuple2)) return false;
        Tuple2<?, ?> other = (Tuple2<?, ?>) o;
        return Objects.equals(a, other.a) && Objects.equals(b, other.b);
    }

    @Override
    public int hashCode() {
        // Built from both parts, matching equals.
        return Objects.hash(a, b);
    }

    @Override
    public String toString() {
        return "(" + a + ", " + b + ")";
    }
}
