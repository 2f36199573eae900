/*
 * Stores a record as a list of field names and a dynamic object holding each value under its
 * integer position. It exposes fields to other languages through the interop messages, translating
 * member names to positions through the name list. Writes and removals must keep the two in step
 * so that position i in the names always matches value key i.
 */
package raw.runtime.truffle.runtime.record;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.TruffleLanguage;
import com.oracle.truffle.api.dsl.Cached;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.interop.UnknownIdentifierException;
import com.oracle.truffle.api.library.CachedLibrary;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;
import com.oracle.truffle.api.object.DynamicObjectLibrary;
import com.oracle.truffle.api.object.Shape;

import java.util.ArrayList;

import raw.runtime.truffle.RawLanguage;
import raw.runtime.truffle.runtime.array.ArrayObject;

/**
 * A record: its field names in order, and its values stored under their index in a DynamicObject,
 * so field names may repeat and order is kept.
 */
@ExportLibrary(InteropLibrary.class)
public final class RecordObject implements TruffleObject {
    /**
     * Every record starts from this one empty shape, so records filled in the same order share
     * shape transitions and the cached libraries can reuse them.
     */
    private static final Shape SHAPE = Shape.newBuilder().build();

    /**
     * Values are keyed by Integer position; package-private so RecordNodes can reach them through
     * the library.
     */
    final RecordStorageObject values;
    /**
     * The order here defines the field order and the positions used as value keys; duplicates are
     * allowed.
     */
    private final ArrayList<String> keys = new ArrayList<>();

    public RecordObject() {
        this.values = new RecordStorageObject(SHAPE);
    }

    @CompilerDirectives.TruffleBoundary
    int indexOf(String key) {
        return keys.indexOf(key);
    }

    @CompilerDirectives.TruffleBoundary
    int addKey(String key) {
        keys.add(key);
        return keys.size() - 1;
    }

    @CompilerDirectives.TruffleBoundary
    void setKey(int index, String key) {
        // An index equal to the size appends; a smaller one renames in place; a larger one throws
        // IndexOutOfBoundsException.
        if (index == keys.size()) {
            keys.add(key);
        } else {
            keys.set(index, key);
        }
    }

    @ExportMessage
    boolean hasLanguage() {
        return true;
    }

    @ExportMessage
    Class<? extends TruffleLanguage<?>> getLanguage() {
        return RawLanguage.class;
    }

    @ExportMessage
    @CompilerDirectives.TruffleBoundary
    Object toDisplayString(@SuppressWarnings("unused") boolean allowSideEffects) {
        DynamicObjectLibrary valuesLibrary = DynamicObjectLibrary.getUncached();
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < keys.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            // A position with no value prints as null, since getOrDefault returns null and append
            // writes it as text.
            sb.append(keys.get(i)).append(": ").append(valuesLibrary.getOrDefault(values, i, null));
        }
        return sb.append("}").toString();
    }

    @ExportMessage
    boolean hasMembers() {
        return true;
    }

    @ExportMessage
    @CompilerDirectives.TruffleBoundary
    Object getMembers(@SuppressWarnings("unused") boolean includeInternal) {
        // Names are returned in field order, duplicates included.
        return new ArrayObject(keys.toArray());
    }

    @ExportMessage(name = "isMemberReadable")
    @ExportMessage(name = "isMemberModifiable")
    boolean existsMember(String member) {
        // One check serves both messages, so any existing field is both readable and writable.
        return indexOf(member) >= 0;
    }

    @ExportMessage
    boolean isMemberInsertable(String member, @CachedLibrary("this") InteropLibrary receivers) {
        // New members can be inserted only under names not yet present.
        return !receivers.isMemberExisting(this, member);
    }

    @ExportMessage
    Object readMember(String member, @CachedLibrary("this.values") DynamicObjectLibrary valuesLibrary)
            throws UnknownIdentifierException {
        int index = indexOf(member);
        if (index < 0) {
            // Unlike ReadByKey, which returns null, interop reads of an unknown name raise
            // UnknownIdentifierException.
            throw UnknownIdentifierException.create(member);
        }
        return valuesLibrary.getOrDefault(values, index, null);
    }

    @ExportMessage
    boolean isMemberRemovable(String member, @CachedLibrary("this") InteropLibrary receivers) {
        // Any readable member can be removed.
        return receivers.isMemberReadable(this, member);
    }

    @ExportMessage
    void writeMember(String member, Object value, @Cached RecordNodes.AddByKeyNode addByKey) {
        // For an existing name only its first occurrence is overwritten; otherwise the field is
        // appended at the end.
        int index = indexOf(member);
        if (index >= 0) {
            RecordNodesFactory.WriteIndexNodeGen.getUncached().execute(this, index, member, value);
            return;
        }
        addByKey.execute(this, member, value);
    }

    @ExportMessage
    void removeMember(String member, @CachedLibrary("this.values") DynamicObjectLibrary valuesLibrary) {
        int index = indexOf(member);
        if (index < 0) {
            return;
        }
        // values are stored under their index: the ones after the removed field move down by one
        int last = size() - 1;
        for (int i = index; i < last; i++) {
            valuesLibrary.put(values, i, valuesLibrary.getOrDefault(values, i + 1, null));
        }
        // The last slot now duplicates the value moved down, so it is deleted to keep value keys
        // matching the name count.
        valuesLibrary.removeKey(values, last);
        // The name goes last because size() reads the name list and must still count the removed
        // field when the loop bound is computed.
        removeKey(index);
    }

    @CompilerDirectives.TruffleBoundary
    private int size() {
        return keys.size();
    }

    @CompilerDirectives.TruffleBoundary
    private void removeKey(int index) {
        keys.remove(index);
    }
}
