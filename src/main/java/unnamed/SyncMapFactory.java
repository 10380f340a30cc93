package unnamed;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Small thread-safe maps that forget their oldest entry beyond a size.
 */
public final class SyncMapFactory {
    public Map create(final int size) {
        // With access order true, a get counts as a use, so the least recently used entry is
        // evicted first. Iterating over the map needs a lock on the map.
        return Collections.synchronizedMap(new LinkedHashMap(size, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry eldest) {
                // Runs after each insertion, so the map keeps at most size entries.
                return size() > size;
            }
        });
    }
}
