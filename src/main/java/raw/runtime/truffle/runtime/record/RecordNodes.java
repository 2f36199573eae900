package raw.runtime.truffle.runtime.record;

import com.oracle.truffle.api.dsl.Cached;
import com.oracle.truffle.api.dsl.GenerateUncached;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.library.CachedLibrary;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeInfo;
import com.oracle.truffle.api.object.DynamicObjectLibrary;

/**
 * Groups Truffle nodes that read and write record fields, each keeping the ordered name list in
 * RecordObject and the values stored by index in sync. ReadByKey turns a name into an index and
 * hands off to ReadIndex; the write nodes update the name list first and then store the value
 * under the same index. Each node is generated with an uncached form, so it can be called outside
 * an AST.
 */
public class RecordNodes {

    /** Sets the field at index (the next index appends it) to the given name and value. */
    @NodeInfo(shortName = "Record.WriteIndex")
    @GenerateUncached
    public abstract static class WriteIndexNode extends Node {

        /**
         * The index must be an existing position or the current field count; a larger one fails in
         * the name list before any value is stored.
         */
        public abstract void execute(RecordObject record, int index, String field, Object value);

        /**
         * Keeps up to three library instances specialised to the records seen at this node, then
         * falls back to a generic one.
         */
        @Specialization(limit = "3")
        void exec(RecordObject record, int index, String field, Object value,
                  @CachedLibrary("record.values") DynamicObjectLibrary valuesLibrary) {
            // The name is updated before the value, so an append grows the name list and the value
            // is stored at that new index.
            record.setKey(index, field);
            valuesLibrary.put(record.values, index, value);
        }
    }

    /** Appends a field. */
    @NodeInfo(shortName = "Record.AddByKey")
    @GenerateUncached
    public abstract static class AddByKeyNode extends Node {

        public abstract void execute(RecordObject record, String key, Object value);

        @Specialization(limit = "3")
        void exec(RecordObject record, String key, Object value,
                  @CachedLibrary("record.values") DynamicObjectLibrary valuesLibrary) {
            // Appends even when the name already exists, so a duplicate name gets a new index and
            // ReadByKey keeps finding the earlier one.
            int index = record.addKey(key);
            valuesLibrary.put(record.values, index, value);
        }
    }

    /** Reads the first field of that name. */
    @NodeInfo(shortName = "Record.ReadByKey")
    @GenerateUncached
    public abstract static class ReadByKeyNode extends Node {

        public abstract Object execute(RecordObject record, String key);

        @Specialization(limit = "3")
        Object exec(RecordObject record, String key, @Cached ReadIndexNode readIdx) {
            // A missing name gives index -1, where no value is ever stored, so it reads as null
            // instead of raising an error.
            return readIdx.execute(record, record.indexOf(key));
        }
    }

    /** Reads the field at index. */
    @NodeInfo(shortName = "Record.ReadIndex")
    @GenerateUncached
    public abstract static class ReadIndexNode extends Node {

        public abstract Object execute(RecordObject record, int index);

        @Specialization(limit = "3")
        Object exec(RecordObject record, int index,
                    @CachedLibrary("record.values") DynamicObjectLibrary valuesLibrary) {
            // An index holding no value yields null rather than an error.
            return valuesLibrary.getOrDefault(record.values, index, null);
        }
    }
}
