// Stand-in for the Kotlin standard library's empty-collection factory (obfuscated name).
package Q3;

import java.util.Collections;
import java.util.List;

public final class E_2 {
    private E_2() {}

    public static <T> List<T> e() {
        return Collections.emptyList();
    }
}
