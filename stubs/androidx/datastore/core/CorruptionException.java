// Stand-in for androidx.datastore.core.CorruptionException (datastore-core): thrown for unreadable data.
package androidx.datastore.core;

import java.io.IOException;

public class CorruptionException extends IOException {
}
