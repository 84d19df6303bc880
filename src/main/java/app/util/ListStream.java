/*
 * Each of filter, map and distinctBy copies the kept or mapped items into a new ArrayList and
 * wraps it in a new ListStream, so the wrapped list is never changed. from keeps the caller's list
 * without copying, and of wraps Arrays.asList, which is backed by the array. toList always returns
 * a fresh copy.
 */
package app.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * A small list pipeline: each step makes a new list.
 */
public class ListStream<T> {
    private final List<T> items;

    private ListStream(List<T> items) {
        this.items = items;
    }

    public static <T> ListStream<T> from(List<T> items) {
        return new ListStream<>(items);
    }

    public static <T> ListStream<T> of(T[] items) {
        return new ListStream<>(Arrays.asList(items));
    }

    public ListStream<T> filter(Predicate<T> predicate) {
        ArrayList<T> result = new ArrayList<>();
        for (T item : items) {
            if (predicate.test(item)) {
                result.add(item);
            }
        }
        return new ListStream<>(result);
    }

    public <R> ListStream<R> map(Function<T, R> mapper) {
        ArrayList<R> result = new ArrayList<>();
        for (T item : items) {
            result.add(mapper.apply(item));
        }
        return new ListStream<>(result);
    }

    /**
     * Keeps the first item for each key.
     */
    public ListStream<T> distinctBy(Function<T, ?> key) {
        Set<Object> seen = new HashSet<>();
        // seen is new on each call; HashSet.add returns false for a key seen before, so for keys
        // a, b, a only the first two items stay.
        return filter(item -> seen.add(key.apply(item)));
    }

    public boolean any(Predicate<T> predicate) {
        return !filter(predicate).items.isEmpty();
    }

    public boolean allMatch(Predicate<T> predicate) {
        // An empty list gives true, since 0 equals 0.
        return filter(predicate).items.size() == items.size();
    }

    public T first() {
        // Null here can also mean that the first item itself is null.
        return items.isEmpty() ? null : items.get(0);
    }

    public ArrayList<T> toList() {
        return new ArrayList<>(items);
    }
}
