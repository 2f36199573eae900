package raw.runtime.truffle.runtime.iterable;

import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

import raw.compiler.rql2.source.Rql2TypeWithProperties;
import raw.runtime.truffle.runtime.exceptions.BreakException;
import raw.runtime.truffle.runtime.generator.GeneratorLibrary;
import raw.sources.api.SourceContext;

/**
 * Rows put under an array of keys of keyTypes, kept and spilled as OffHeapGroups (the keys are
 * written one after the other). The generator yields the rows themselves in key order; rows of
 * equal keys keep their input order.
 */
public class OffHeapGroupByKeys extends OffHeapGroups<Object[]> {
    private final Rql2TypeWithProperties[] keyTypes;

    public OffHeapGroupByKeys(
            Comparator<Object[]> keyCompare,
            Rql2TypeWithProperties[] kTypes,
            Rql2TypeWithProperties rowType,
            SourceContext context) {
        super(keyCompare, estimatedSize(kTypes), rowType, context);
        this.keyTypes = kTypes;
    }

    private static long estimatedSize(Rql2TypeWithProperties[] kTypes) {
        long keySize = 0;
        for (Rql2TypeWithProperties kType : kTypes) {
            keySize += estimatedSize(kType);
        }
        return keySize;
    }

    @Override
    void writeKey(Output output, Object[] keys) {
        for (int i = 0; i < keyTypes.length; i++) {
            writers.write(writer, output, keyTypes[i], keys[i]);
        }
    }

    @Override
    Object[] readKey(Input input) {
        Object[] keys = new Object[keyTypes.length];
        for (int k = 0; k < keyTypes.length; k++) {
            keys[k] = readers.read(reader, input, keyTypes[k]);
        }
        return keys;
    }

    @Override
    Object memoryGenerator() {
        return new OrderByMemoryGenerator(this);
    }

    @Override
    Object spilledFilesGenerator() {
        return new OrderBySpilledFilesGenerator(this);
    }

    /** Yields the rows kept in memory, in key order. */
    @ExportLibrary(GeneratorLibrary.class)
    static class OrderByMemoryGenerator {
        private final Iterator<ArrayList<Object>> groups;
        private Iterator<Object> rows = null;

        @CompilerDirectives.TruffleBoundary
        OrderByMemoryGenerator(OffHeapGroupByKeys offHeapGroupByKeys) {
            this.groups = offHeapGroupByKeys.memMap.values().iterator();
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
        boolean hasNext() {
            // every group has at least one row
            return (rows != null && rows.hasNext()) || groups.hasNext();
        }

        @ExportMessage
        @CompilerDirectives.TruffleBoundary
        Object next() {
            if (rows == null || !rows.hasNext()) {
                if (!groups.hasNext()) {
                    throw new BreakException();
                }
                rows = groups.next().iterator();
            }
            return rows.next();
        }
    }

    /**
     * Merges the spilled files, each sorted by keys: the next row comes from the file whose current
     * keys are the smallest, the first such file on a tie, so rows of equal keys keep the order of
     * input.
     */
    @ExportLibrary(GeneratorLibrary.class)
    static class OrderBySpilledFilesGenerator {
        private final OffHeapGroupByKeys offHeapGroupByKeys;
        private final Input[] inputs;
        // the current keys of each file, or null when the file is exhausted
        private final Object[][] headKeys;
        // the number of rows under the current keys of each file that are not read yet
        private final int[] remainingRows;
        // the number of keys of each file that are not read yet
        private final int[] remainingKeys;

        OrderBySpilledFilesGenerator(OffHeapGroupByKeys offHeapGroupByKeys) {
            this.offHeapGroupByKeys = offHeapGroupByKeys;
            int nFiles = offHeapGroupByKeys.spilledFiles.size();
            this.inputs = new Input[nFiles];
            this.headKeys = new Object[nFiles][];
            this.remainingRows = new int[nFiles];
            this.remainingKeys = new int[nFiles];
        }

        @ExportMessage
        boolean isGenerator() {
            return true;
        }

        @ExportMessage
        @CompilerDirectives.TruffleBoundary
        void init() {
            for (int i = 0; i < inputs.length; i++) {
                inputs[i] = offHeapGroupByKeys.openSpilledFile(i);
                remainingKeys[i] = offHeapGroupByKeys.spilledKeys.get(i);
                readHeadKeys(i);
            }
        }

        private void readHeadKeys(int i) {
            if (remainingKeys[i] > 0) {
                headKeys[i] = offHeapGroupByKeys.readKey(inputs[i]);
                remainingRows[i] = inputs[i].readInt();
                remainingKeys[i]--;
            } else {
                headKeys[i] = null;
            }
        }

        @ExportMessage
        @CompilerDirectives.TruffleBoundary
        void close() {
            offHeapGroupByKeys.closeSpilledFiles(inputs);
        }

        @ExportMessage
        @CompilerDirectives.TruffleBoundary
        boolean hasNext() {
            for (Object[] keys : headKeys) {
                if (keys != null) {
                    return true;
                }
            }
            return false;
        }

        @ExportMessage
        @CompilerDirectives.TruffleBoundary
        Object next() {
            int next = -1;
            for (int i = 0; i < inputs.length; i++) {
                if (headKeys[i] != null
                        && (next < 0 || offHeapGroupByKeys.keyCompare.compare(headKeys[i], headKeys[next]) < 0)) {
                    next = i;
                }
            }
            if (next < 0) {
                throw new BreakException();
            }
            Object row = offHeapGroupByKeys.readRow(inputs[next]);
            remainingRows[next]--;
            if (remainingRows[next] == 0) {
                readHeadKeys(next);
            }
            return row;
        }
    }
}
