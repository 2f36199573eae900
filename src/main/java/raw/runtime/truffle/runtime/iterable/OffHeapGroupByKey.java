/*
 * Groups rows under keys of keyType on top of OffHeapGroups, which holds them in memMap or in
 * spilled files. This class supplies the key serialisation and two generators. One walks memMap;
 * the other merges the spilled files. Each generator yields one row per key, built by the
 * GroupByRecordShaper from the key and that key's rows. The reading code expects each spilled file
 * to hold spilledKeys.get(i) entries. Each entry is a key, then an int row count, then that many
 * rows.
 */
package raw.runtime.truffle.runtime.iterable;

import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.UnknownIdentifierException;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.interop.UnsupportedTypeException;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

import raw.compiler.rql2.source.Rql2TypeWithProperties;
import raw.runtime.truffle.RawLanguage;
import raw.runtime.truffle.runtime.exceptions.BreakException;
import raw.runtime.truffle.runtime.exceptions.RawTruffleRuntimeException;
import raw.runtime.truffle.runtime.generator.GeneratorLibrary;
import raw.runtime.truffle.runtime.iterable.sources.ExpressionCollection;
import raw.runtime.truffle.runtime.record.RecordObject;
import raw.sources.api.SourceContext;

/**
 * Rows put under a key of keyType, kept and spilled as OffHeapGroups. The generator yields one row
 * per key, in key order, made by the shaper from the key and all its rows in input order.
 */
public class OffHeapGroupByKey extends OffHeapGroups<Object> {
    private final Rql2TypeWithProperties keyType;
    private final GroupByRecordShaper reshape;

    public OffHeapGroupByKey(
            Comparator<Object> keyCompare,
            Rql2TypeWithProperties kType,
            Rql2TypeWithProperties rowType,
            SourceContext context,
            GroupByRecordShaper reshape) {
        super(keyCompare, estimatedSize(kType), rowType, context);
        this.keyType = kType;
        this.reshape = reshape;
    }

    @Override
    void writeKey(Output output, Object key) {
        // writeKey and readKey must mirror each other, both using keyType, because spilled keys
        // are read back with readKey.
        writers.write(writer, output, keyType, key);
    }

    @Override
    Object readKey(Input input) {
        return readers.read(reader, input, keyType);
    }

    @Override
    Object memoryGenerator() {
        // Yields the groups held in memMap.
        return new GroupByMemoryGenerator(this);
    }

    @Override
    Object spilledFilesGenerator() {
        // Yields the groups by merging every spilled file.
        return new GroupBySpilledFilesGenerator(this);
    }

    /** Makes the record {key, group} where group is a collection of the rows. */
    public static final class RecordShaper extends GroupByRecordShaper {

        public RecordShaper(RawLanguage l) {
            super(l);
        }

        @Override
        @CompilerDirectives.TruffleBoundary
        public Object makeRow(Object key, Object[] aggregations) {
            // The record gets two members, "key" and "group"; the group is an ExpressionCollection
            // over the rows array.
            InteropLibrary records = InteropLibrary.getUncached();
            RecordObject record = new RecordObject();
            try {
                records.writeMember(record, "key", key);
                records.writeMember(record, "group", new ExpressionCollection(aggregations));
            } catch (UnsupportedMessageException | UnknownIdentifierException | UnsupportedTypeException e) {
                // Any interop failure becomes a runtime error carrying its message.
                throw new RawTruffleRuntimeException(e.getMessage());
            }
            return record;
        }
    }

    /** Makes the pair Object[]{key, rows}, with rows an Object[] (for equi-joins). */
    public static final class PairShaper extends GroupByRecordShaper {

        public PairShaper(RawLanguage l) {
            super(l);
        }

        @Override
        public Object makeRow(Object key, Object[] aggregations) {
            // The rows array is placed in the pair as passed.
            return new Object[] {key, aggregations};
        }
    }

    /** Yields the groups kept in memory, in key order. */
    @ExportLibrary(GeneratorLibrary.class)
    static class GroupByMemoryGenerator {
        private final OffHeapGroupByKey offHeapGroupByKey;
        private final Iterator<Map.Entry<Object, ArrayList<Object>>> entries;

        @CompilerDirectives.TruffleBoundary
        GroupByMemoryGenerator(OffHeapGroupByKey offHeapGroupByKey) {
            this.offHeapGroupByKey = offHeapGroupByKey;
            // The iterator over memMap's entries is taken when the generator is built.
            this.entries = offHeapGroupByKey.memMap.entrySet().iterator();
        }

        @ExportMessage
        boolean isGenerator() {
            return true;
        }

        @ExportMessage
        void init() {

        }

        @ExportMessage
        void close() {

        }

        @ExportMessage
        @CompilerDirectives.TruffleBoundary
        Object next() {
            if (!entries.hasNext()) {
                throw new BreakException();
            }
            Map.Entry<Object, ArrayList<Object>> entry = entries.next();
            // Each group's row list is copied into a new array for the shaper.
            return offHeapGroupByKey.reshape.makeRow(entry.getKey(), entry.getValue().toArray());
        }

        @ExportMessage
        @CompilerDirectives.TruffleBoundary
        boolean hasNext() {
            return entries.hasNext();
        }
    }

    /**
     * Merges the spilled files, each sorted by key: the smallest key of all files comes next, with
     * its rows from every file that has it, concatenated in file order (the order of input).
     */
    @ExportLibrary(GeneratorLibrary.class)
    static class GroupBySpilledFilesGenerator {
        /**
         * The arrays below are indexed by spilled file, in the order of spilledFiles.
         */
        private final OffHeapGroupByKey offHeapGroupByKey;
        private final Input[] inputs;
        // the next key of each file, not yet consumed
        private final Object[] headKeys;
        // the number of keys of each file that are not read yet
        private final int[] remainingKeys;

        GroupBySpilledFilesGenerator(OffHeapGroupByKey offHeapGroupByKey) {
            this.offHeapGroupByKey = offHeapGroupByKey;
            int nFiles = offHeapGroupByKey.spilledFiles.size();
            this.inputs = new Input[nFiles];
            this.headKeys = new Object[nFiles];
            this.remainingKeys = new int[nFiles];
        }

        @ExportMessage
        boolean isGenerator() {
            return true;
        }

        @ExportMessage
        @CompilerDirectives.TruffleBoundary
        void init() {
            // Opens every file, records how many keys it holds and reads its first key. Afterwards
            // headKeys holds each file's smallest unread key.
            for (int i = 0; i < inputs.length; i++) {
                inputs[i] = offHeapGroupByKey.openSpilledFile(i);
                remainingKeys[i] = offHeapGroupByKey.spilledKeys.get(i);
                readHeadKey(i);
            }
        }

        /**
         * null in headKeys marks a file with no keys left; hasNext and next skip such files.
         */
        private void readHeadKey(int i) {
            if (remainingKeys[i] > 0) {
                headKeys[i] = offHeapGroupByKey.readKey(inputs[i]);
                remainingKeys[i]--;
            } else {
                headKeys[i] = null;
            }
        }

        @ExportMessage
        @CompilerDirectives.TruffleBoundary
        void close() {
            offHeapGroupByKey.closeSpilledFiles(inputs);
        }

        @ExportMessage
        @CompilerDirectives.TruffleBoundary
        boolean hasNext() {
            // True while any file still has an unread key.
            for (Object headKey : headKeys) {
                if (headKey != null) {
                    return true;
                }
            }
            return false;
        }

        @ExportMessage
        @CompilerDirectives.TruffleBoundary
        Object next() {
            Object key = null;
            for (Object headKey : headKeys) {
                // A linear scan for the smallest head key, so each group costs one comparison per
                // file. Among equal keys, the first file's key object is the one returned.
                if (headKey != null && (key == null || offHeapGroupByKey.keyCompare.compare(headKey, key) < 0)) {
                    key = headKey;
                }
            }
            if (key == null) {
                // Every file is exhausted.
                throw new BreakException();
            }
            ArrayList<Object> rows = new ArrayList<>();
            for (int i = 0; i < inputs.length; i++) {
                // Each file whose head equals the key gives its count and rows, then its head
                // advances. Example: file 0 heads k1 with 2 rows, file 1 heads k1 with 1 row, file
                // 2 heads k2. next yields k1 with 3 rows, the 2 then the 1, and file 2 stays on
                // k2.
                if (headKeys[i] != null && offHeapGroupByKey.keyCompare.compare(headKeys[i], key) == 0) {
                    int nRows = inputs[i].readInt();
                    for (int j = 0; j < nRows; j++) {
                        rows.add(offHeapGroupByKey.readRow(inputs[i]));
                    }
                    readHeadKey(i);
                }
            }
            // The rows are handed to the shaper together with the key.
            return offHeapGroupByKey.reshape.makeRow(key, rows.toArray());
        }
    }
}
