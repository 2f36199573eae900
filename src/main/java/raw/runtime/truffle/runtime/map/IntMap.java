/*
 * Stores records keyed by int in a HashMap, with Put and Get exported as MapLibrary messages that
 * run behind Truffle boundaries.
 */
package raw.runtime.truffle.runtime.map;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import java.util.HashMap;

import raw.runtime.truffle.runtime.record.RecordObject;

/**
 * A map from int keys to records. get of an absent key returns null.
 */
@ExportLibrary(MapLibrary.class)
public final class IntMap {
    /**
     * Owned by this map; a Put with a duplicate key replaces the earlier record.
     */
    private final HashMap<Integer, RecordObject> map = new HashMap<>();

    @ExportMessage
    static class Put {
        @Specialization
        @CompilerDirectives.TruffleBoundary
        static void doPut(IntMap receiver, Integer key, RecordObject value) {
            receiver.map.put(key, value);
        }
    }

    @ExportMessage
    static class Get {
        @Specialization
        @CompilerDirectives.TruffleBoundary
        static Object doGet(IntMap receiver, Integer key) {
            return receiver.map.get(key);
        }
    }
}
