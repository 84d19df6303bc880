package util;

/**
 * Callback shapes that take their values as Object.
 */
public abstract class Functions {
    public interface Action2 {
        void invoke(Object first, Object second);
    }

    public interface Setter {
        void apply(Object value);
    }
}
