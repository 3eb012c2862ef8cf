package almero.connector.commons.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Two values, such as a header or a query parameter with its value. Lists of pairs keep their
 * order and may repeat a key.
 */
public final class Pair<A, B> {
    private final A first;
    private final B second;

    /**
     * Either value may be null; Pair.of("a", null) prints as "a=null".
     */
    private Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public static <A, B> Pair<A, B> of(A first, B second) {
        return new Pair<>(first, second);
    }

    /** A list holding the one pair. */
    public static <A, B> List<Pair<A, B>> listOf(A first, B second) {
        // Unmodifiable; List.of takes the pair itself, so null values inside it are allowed.
        return List.of(of(first, second));
    }

    /** A list builder already holding the first pair. */
    public static <A, B> ListBuilder<A, B> listBuilder(A first, B second) {
        return new ListBuilder<A, B>().add(first, second);
    }

    public A first() {
        return first;
    }

    public B second() {
        return second;
    }

    @Override
    public String toString() {
        return first + "=" + second;
    }

    public static class ListBuilder<A, B> {
        private final List<Pair<A, B>> pairs = new ArrayList<>();

        public ListBuilder() {
        }

        public ListBuilder<A, B> add(A first, B second) {
            pairs.add(of(first, second));
            return this;
        }

        public List<Pair<A, B>> build() {
            // An unmodifiable copy, so further add calls do not change lists already built.
            return List.copyOf(pairs);
        }
    }
}
