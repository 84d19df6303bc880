/*
 * Maps a zero-based target to its one-based entry in a fixed table.
 */
package app.codec;

public abstract class ArrayLookup {

    static int findMatchingValue(int target) {
        int[] values = new int[] { 1, 2, 3 };
        for (int index = 0; index < 3; index++) {
            int value = values[index];
            // values are 1-based; zero is never valid
            if (value == 0) {
                throw null;
            }
            if (value - 1 == target) {
                return value;
            }
        }
        // Targets outside 0 to 2, such as 7, get 1.
        return 1;
    }

}
