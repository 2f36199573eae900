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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import raw.compiler.rql2.source.Rql2IterableType;
import raw.compiler.rql2.source.Rql2ListType;
import raw.compiler.rql2.source.Rql2PrimitiveType;
import raw.compiler.rql2.source.Rql2RecordType;
import raw.compiler.rql2.source.Rql2TypeWithProperties;
import raw.runtime.truffle.RawLanguage;
import raw.runtime.truffle.runtime.exceptions.BreakException;
import raw.runtime.truffle.runtime.exceptions.RawTruffleRuntimeException;
import raw.runtime.truffle.runtime.generator.GeneratorLibrary;
import raw.runtime.truffle.runtime.iterable.sources.ExpressionCollection;
import raw.runtime.truffle.runtime.kryo.KryoReader;
import raw.runtime.truffle.runtime.kryo.KryoReaderLibrary;
import raw.runtime.truffle.runtime.kryo.KryoWriter;
import raw.runtime.truffle.runtime.kryo.KryoWriterLibrary;
import raw.runtime.truffle.runtime.record.RecordObject;
import raw.sources.api.SourceContext;

/**
 * Rows put under a key, kept sorted by key in memory. When their estimated size reaches the memory
 * block size of the SourceContext, the map is written to a temp file with Kryo (key, number of
 * rows, rows, for each key in order) and emptied. The generator yields one row per key, in key
 * order, made by the shaper from the key and all its rows in input order.
 */
public class OffHeapGroupByKey {
    private final TreeMap<Object, ArrayList<Object>> memMap;
    private final ArrayList<File> spilledFiles = new ArrayList<>();
    // the number of keys written to each spilled file
    private final ArrayList<Integer> spilledKeys = new ArrayList<>();
    private final Comparator<Object> keyCompare;
    private final Rql2TypeWithProperties keyType;
    private final Rql2TypeWithProperties rowType;
    private final GroupByRecordShaper reshape;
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

    public OffHeapGroupByKey(
            Comparator<Object> keyCompare,
            Rql2TypeWithProperties kType,
            Rql2TypeWithProperties rowType,
            SourceContext context,
            GroupByRecordShaper reshape) {
        this.keyCompare = keyCompare;
        this.memMap = new TreeMap<>(keyCompare);
        this.keyType = kType;
        this.rowType = rowType;
        this.reshape = reshape;
        this.maxSize = context.getMaxMemoryBlockSize();
        this.keySize = estimatedSize(kType);
        this.rowSize = estimatedSize(rowType);
        this.kryoBufferSize = context.getKryoBufferSize();
        this.spillFolder = new File(context.getSpillFolder());
    }

    /** Adds the row to the rows of its key. */
    @CompilerDirectives.TruffleBoundary
    public void put(Object key, Object row) {
        ArrayList<Object> group = memMap.get(key);
        if (group == null) {
            group = new ArrayList<>();
            memMap.put(key, group);
            size += keySize;
        }
        group.add(row);
        size += rowSize;
        if (size >= maxSize) {
            flush();
        }
    }

    /** Registers the key without a row (for distinct values). */
    @CompilerDirectives.TruffleBoundary
    void putKey(Object key) {
        if (!memMap.containsKey(key)) {
            memMap.put(key, new ArrayList<>());
            size += keySize;
            if (size >= maxSize) {
                flush();
            }
        }
    }

    @CompilerDirectives.TruffleBoundary
    private void flush() {
        File file = newSpillFile(spillFolder);
        try (Output output = new Output(new FileOutputStream(file), kryoBufferSize)) {
            for (Map.Entry<Object, ArrayList<Object>> entry : memMap.entrySet()) {
                writers.write(writer, output, keyType, entry.getKey());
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
     * The generator of the groups: from memory when nothing was spilled, else a merge of the
     * spilled files (what is still in memory is spilled first).
     */
    @CompilerDirectives.TruffleBoundary
    public Object generator() {
        if (spilledFiles.isEmpty()) {
            return new GroupByMemoryGenerator(this);
        }
        if (!memMap.isEmpty()) {
            flush();
        }
        return new GroupBySpilledFilesGenerator(this);
    }

    /** Deletes the spilled files, when the input fails before the generator is made. */
    @CompilerDirectives.TruffleBoundary
    public void deleteSpilledFiles() {
        for (File file : spilledFiles) {
            file.delete();
        }
    }

    /** A new, empty temp file in the spill folder. */
    @CompilerDirectives.TruffleBoundary
    static File newSpillFile(File spillFolder) {
        try {
            return File.createTempFile("spill", ".kryo", spillFolder);
        } catch (IOException e) {
            throw new RawTruffleRuntimeException(e.getMessage());
        }
    }

    /** A rough size in bytes that a value of this type takes in memory. */
    static long estimatedSize(Rql2TypeWithProperties t) {
        long size = (t.isNullable() || t.isTryable()) ? 16 : 0;
        if (t instanceof Rql2RecordType recordType) {
            size += 64;
            for (Rql2TypeWithProperties fieldType : recordType.getFieldTypes()) {
                size += 8 + estimatedSize(fieldType);
            }
        } else if (t instanceof Rql2ListType || t instanceof Rql2IterableType) {
            size += 256;
        } else if (t instanceof Rql2PrimitiveType primitiveType
                && (primitiveType.getKind() == Rql2PrimitiveType.Kind.STRING
                || primitiveType.getKind() == Rql2PrimitiveType.Kind.DECIMAL
                || primitiveType.getKind() == Rql2PrimitiveType.Kind.BINARY)) {
            size += 64;
        } else {
            size += 24;
        }
        return size;
    }

    /** Makes the record {key, group} where group is a collection of the rows. */
    public static final class RecordShaper extends GroupByRecordShaper {

        public RecordShaper(RawLanguage l) {
            super(l);
        }

        @Override
        @CompilerDirectives.TruffleBoundary
        public Object makeRow(Object key, Object[] aggregations) {
            InteropLibrary records = InteropLibrary.getUncached();
            RecordObject record = new RecordObject();
            try {
                records.writeMember(record, "key", key);
                records.writeMember(record, "group", new ExpressionCollection(aggregations));
            } catch (UnsupportedMessageException | UnknownIdentifierException | UnsupportedTypeException e) {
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
            for (int i = 0; i < inputs.length; i++) {
                try {
                    inputs[i] = new Input(new FileInputStream(offHeapGroupByKey.spilledFiles.get(i)), offHeapGroupByKey.kryoBufferSize);
                } catch (IOException e) {
                    throw new RawTruffleRuntimeException(e.getMessage());
                }
                remainingKeys[i] = offHeapGroupByKey.spilledKeys.get(i);
                readHeadKey(i);
            }
        }

        private void readHeadKey(int i) {
            if (remainingKeys[i] > 0) {
                headKeys[i] = offHeapGroupByKey.readers.read(offHeapGroupByKey.reader, inputs[i], offHeapGroupByKey.keyType);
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
            for (File file : offHeapGroupByKey.spilledFiles) {
                file.delete();
            }
        }

        @ExportMessage
        @CompilerDirectives.TruffleBoundary
        boolean hasNext() {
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
                if (headKey != null && (key == null || offHeapGroupByKey.keyCompare.compare(headKey, key) < 0)) {
                    key = headKey;
                }
            }
            if (key == null) {
                throw new BreakException();
            }
            ArrayList<Object> rows = new ArrayList<>();
            for (int i = 0; i < inputs.length; i++) {
                if (headKeys[i] != null && offHeapGroupByKey.keyCompare.compare(headKeys[i], key) == 0) {
                    int nRows = inputs[i].readInt();
                    for (int j = 0; j < nRows; j++) {
                        rows.add(offHeapGroupByKey.readers.read(offHeapGroupByKey.reader, inputs[i], offHeapGroupByKey.rowType));
                    }
                    readHeadKey(i);
                }
            }
            return offHeapGroupByKey.reshape.makeRow(key, rows.toArray());
        }
    }
}
