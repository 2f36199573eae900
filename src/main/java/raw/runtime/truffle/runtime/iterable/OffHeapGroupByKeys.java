package raw.runtime.truffle.runtime.iterable;

import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import raw.compiler.rql2.source.Rql2TypeWithProperties;
import raw.runtime.truffle.runtime.exceptions.BreakException;
import raw.runtime.truffle.runtime.exceptions.RawTruffleRuntimeException;
import raw.runtime.truffle.runtime.generator.GeneratorLibrary;
import raw.runtime.truffle.runtime.kryo.KryoReader;
import raw.runtime.truffle.runtime.kryo.KryoReaderLibrary;
import raw.runtime.truffle.runtime.kryo.KryoWriter;
import raw.runtime.truffle.runtime.kryo.KryoWriterLibrary;
import raw.sources.api.SourceContext;

/**
 * Rows put under an array of keys, kept sorted by the keys in memory and spilled to Kryo files
 * beyond the memory block size (the keys, number of rows, rows, for each key in order). The
 * generator yields the rows themselves in key order; rows of equal keys keep their input order.
 */
public class OffHeapGroupByKeys {
    private final TreeMap<Object[], ArrayList<Object>> memMap;
    private final ArrayList<File> spilledFiles = new ArrayList<>();
    // the number of keys written to each spilled file
    private final ArrayList<Integer> spilledKeys = new ArrayList<>();
    private final Comparator<Object[]> keyCompare;
    private final Rql2TypeWithProperties[] keyTypes;
    private final Rql2TypeWithProperties rowType;
    private final long maxSize;
    private final long keySize;
    private final long rowSize;
    private final int kryoBufferSize;
    private final File spillFolder;
    private final KryoWriter writer = new KryoWriter();
    private final KryoWriterLibrary writers = KryoWriterLibrary.getUncached();
    private final KryoReader reader = new KryoReader();
    private final KryoReaderLibrary readers = KryoReaderLibrary.getUncached();
    private long size = 0;

    public OffHeapGroupByKeys(
            Comparator<Object[]> keyCompare,
            Rql2TypeWithProperties[] kTypes,
            Rql2TypeWithProperties rowType,
            SourceContext context) {
        this.keyCompare = keyCompare;
        this.memMap = new TreeMap<>(keyCompare);
        this.keyTypes = kTypes;
        this.rowType = rowType;
        this.maxSize = context.getMaxMemoryBlockSize();
        long keySize = 0;
        for (Rql2TypeWithProperties kType : kTypes) {
            keySize += OffHeapGroupByKey.estimatedSize(kType);
        }
        this.keySize = keySize;
        this.rowSize = OffHeapGroupByKey.estimatedSize(rowType);
        this.kryoBufferSize = context.getKryoBufferSize();
        this.spillFolder = new File(context.getSpillFolder());
    }

    /** Adds the row after the rows already put under the same keys. */
    @CompilerDirectives.TruffleBoundary
    public void put(Object[] keys, Object row) {
        ArrayList<Object> group = memMap.get(keys);
        if (group == null) {
            group = new ArrayList<>();
            memMap.put(keys, group);
            size += keySize;
        }
        group.add(row);
        size += rowSize;
        if (size >= maxSize) {
            flush();
        }
    }

    @CompilerDirectives.TruffleBoundary
    private void flush() {
        File file = OffHeapGroupByKey.newSpillFile(spillFolder);
        try (Output output = new Output(new FileOutputStream(file), kryoBufferSize)) {
            for (Map.Entry<Object[], ArrayList<Object>> entry : memMap.entrySet()) {
                Object[] keys = entry.getKey();
                for (int i = 0; i < keyTypes.length; i++) {
                    writers.write(writer, output, keyTypes[i], keys[i]);
                }
                ArrayList<Object> rows = entry.getValue();
                output.writeInt(rows.size());
                for (Object row : rows) {
                    writers.write(writer, output, rowType, row);
                }
            }
        } catch (IOException e) {
            throw new RawTruffleRuntimeException(e.getMessage());
        }
        spilledFiles.add(file);
        spilledKeys.add(memMap.size());
        memMap.clear();
        size = 0;
    }

    /**
     * The generator of the rows: from memory when nothing was spilled, else a merge of the spilled
     * files (what is still in memory is spilled first).
     */
    @CompilerDirectives.TruffleBoundary
    public Object generator() {
        if (spilledFiles.isEmpty()) {
            return new OrderByMemoryGenerator(this);
        }
        if (!memMap.isEmpty()) {
            flush();
        }
        return new OrderBySpilledFilesGenerator(this);
    }

    /** Deletes the spilled files, when the input fails before the generator is made. */
    @CompilerDirectives.TruffleBoundary
    public void deleteSpilledFiles() {
        for (File file : spilledFiles) {
            file.delete();
        }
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
        @CompilerDirectives.TruffleBoundary
        void init() {
            for (int i = 0; i < inputs.length; i++) {
                try {
                    inputs[i] = new Input(new FileInputStream(offHeapGroupByKeys.spilledFiles.get(i)), offHeapGroupByKeys.kryoBufferSize);
                } catch (IOException e) {
                    throw new RawTruffleRuntimeException(e.getMessage());
                }
                remainingKeys[i] = offHeapGroupByKeys.spilledKeys.get(i);
                readHeadKeys(i);
            }
        }

        private void readHeadKeys(int i) {
            if (remainingKeys[i] > 0) {
                Rql2TypeWithProperties[] keyTypes = offHeapGroupByKeys.keyTypes;
                Object[] keys = new Object[keyTypes.length];
                for (int k = 0; k < keyTypes.length; k++) {
                    keys[k] = offHeapGroupByKeys.readers.read(offHeapGroupByKeys.reader, inputs[i], keyTypes[k]);
                }
                headKeys[i] = keys;
                remainingRows[i] = inputs[i].readInt();
                remainingKeys[i]--;
            } else {
                headKeys[i] = null;
            }
        }

        @ExportMessage
        @CompilerDirectives.TruffleBoundary
        void close() {
            for (Input input : inputs) {
                if (input != null) {
                    input.close();
                }
            }
            for (File file : offHeapGroupByKeys.spilledFiles) {
                file.delete();
            }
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
            Object row = offHeapGroupByKeys.readers.read(offHeapGroupByKeys.reader, inputs[next], offHeapGroupByKeys.rowType);
            remainingRows[next]--;
            if (remainingRows[next] == 0) {
                readHeadKeys(next);
            }
            return row;
        }
    }
}
