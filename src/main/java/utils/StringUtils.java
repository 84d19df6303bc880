package utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

/**
 * String and map helpers.
 */
public abstract class StringUtils {
    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static void checkNotEmpty(String value) {
        if (isNullOrEmpty(value)) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
    }

    public static HashMap<String, String> mapOf(String key, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    public static MapBuilder mapBuilder() {
        return new MapBuilder();
    }

    public static class MapBuilder {
        private final HashMap<String, String> map = new HashMap<>();

        public MapBuilder put(String key, String value) {
            map.put(key, value);
            return this;
        }

        public HashMap<String, String> build() {
            return map;
        }
    }

    /**
     * The file's lines, each ended by a line break, or null when it cannot be read.
     *
     * @param keepLineEnds false joins the lines with "\n" whatever line ends the file had
     */
    public static StringBuilder readFile(File file, boolean keepLineEnds) {
        if (file == null || !file.exists()) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            if (keepLineEnds) {
                char[] buffer = new char[8192];
                int count;
                while ((count = reader.read(buffer)) > 0) {
                    text.append(buffer, 0, count);
                }
            } else {
                String line;
                while ((line = reader.readLine()) != null) {
                    text.append(line).append('\n');
                }
            }
        } catch (IOException e) {
            return null;
        }
        return text;
    }
}
