package raw.runtime.truffle.runtime.iterable;

import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.oracle.truffle.api.CompilerDirectives;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

import raw.compiler.rql2.source.Rql2IterableType;
import raw.compiler.rql2.source.Rql2ListType;
import raw.compiler.rql2.source.Rql2PrimitiveType;
import raw.compiler.rql2.source.Rql2RecordType;
import raw.compiler.rql2.source.Rql2TypeWithProperties;
import raw.runtime.truffle.runtime.exceptions.RawTruffleRuntimeException;
import raw.runtime.truffle.runtime.generator.GeneratorLibrary;
import raw.runtime.truffle.runtime.kryo.KryoReader;
import raw.runtime.truffle.runtime.kryo.KryoReaderLibrary;
import raw.runtime.truffle.runtime.kryo.KryoWriter;
import raw.runtime.truffle.runtime.kryo.KryoWriterLibrary;
import raw.sources.api.SourceContext;

/**
 * Rows put under keys of type K, kept sorted by key in memory. When their estimated size reaches
 * the memory block size of the SourceContext, the map is written to a temp file with Kryo (key,
 * number of rows, rows, for each key in order) and emptied. The subclasses read and write the keys
 * and make the generators.
 */
abstract class OffHeapGroups<K> {
    final TreeMap<K, ArrayList<Object>> memMap;
    final ArrayList<File> spilledFiles = new ArrayList<>();
    // the number of keys written to each spilled file
    final ArrayList<Integer> spilledKeys = new ArrayList<>();
    final Comparator<K> keyCompare;
    final Rql2TypeWithProperties rowType;
    private final long maxSize;
    private final long keySize;
    private final long rowSize;
    private final int kryoBufferSize;
    private final File spillFolder;
    final KryoWriter writer = new KryoWriter();
    final KryoWriterLibrary writers = KryoWriterLibrary.getUncached();
    final KryoReader reader = new KryoReader();
    final KryoReaderLibrary readers = KryoReaderLibrary.getUncached();
    private long size = 0;

    OffHeapGroups(Comparator<K> keyCompare, long keySize, Rql2TypeWithProperties rowType, SourceContext context) {
        this.keyCompare = keyCompare;
        this.memMap = new TreeMap<>(keyCompare);
        this.rowType = rowType;
        this.maxSize = context.getMaxMemoryBlockSize();
        this.keySize = keySize;
        this.rowSize = estimatedSize(rowType);
        this.kryoBufferSize = context.getKryoBufferSize();
        this.spillFolder = new File(context.getSpillFolder());
    }

    abstract void writeKey(Output output, K key);

    abstract K readKey(Input input);

    /** The generator when nothing was spilled. */
    abstract Object memoryGenerator();

    /** The generator that merges the spilled files. */
    abstract Object spilledFilesGenerator();

    /** Adds the row after the rows already put under the same key. */
    @CompilerDirectives.TruffleBoundary
    public void put(K key, Object row) {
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
    void putKey(K key) {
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
        File file;
        try {
            file = File.createTempFile("spill", ".kryo", spillFolder);
        } catch (IOException e) {
            throw new RawTruffleRuntimeException(e.getMessage());
        }
        try (Output output = new Output(new FileOutputStream(file), kryoBufferSize)) {
            for (Map.Entry<K, ArrayList<Object>> entry : memMap.entrySet()) {
                writeKey(output, entry.getKey());
                ArrayList<Object> rows = entry.getValue();
                output.writeInt(rows.size());
                for (Object row : rows) {
                    writers.write(writer, output, rowType, row);
                }
            }
        } catch (IOException e) {
            file.delete();
            throw new RawTruffleRuntimeException(e.getMessage());
        } catch (RuntimeException e) {
            file.delete();
            throw e;
        }
        spilledFiles.add(file);
        spilledKeys.add(memMap.size());
        memMap.clear();
        size = 0;
    }

    /**
     * The generator: from memory when nothing was spilled, else a merge of the spilled files (what
     * is still in memory is spilled first).
     */
    @CompilerDirectives.TruffleBoundary
    public Object generator() {
        if (spilledFiles.isEmpty()) {
            return memoryGenerator();
        }
        if (!memMap.isEmpty()) {
            flush();
        }
        return spilledFilesGenerator();
    }

    /**
     * Puts every row of the iterable under keyOf(row), then returns generator(). When the input
     * fails, the files spilled so far are deleted.
     */
    public Object generator(
            Object iterable, Function<Object, K> keyOf, IterableLibrary iterables, GeneratorLibrary generators) {
        Object generator = iterables.getGenerator(iterable);
        try {
            generators.init(generator);
            while (generators.hasNext(generator)) {
                Object v = generators.next(generator);
                put(keyOf.apply(v), v);
            }
        } catch (RuntimeException e) {
            deleteSpilledFiles();
            throw e;
        } finally {
            generators.close(generator);
        }
        return generator();
    }

    @CompilerDirectives.TruffleBoundary
    private void deleteSpilledFiles() {
        for (File file : spilledFiles) {
            file.delete();
        }
    }

    /** Opens the i-th spilled file for reading. */
    @CompilerDirectives.TruffleBoundary
    Input openSpilledFile(int i) {
        try {
            return new Input(new FileInputStream(spilledFiles.get(i)), kryoBufferSize);
        } catch (IOException e) {
            throw new RawTruffleRuntimeException(e.getMessage());
        }
    }

    /** Reads a row from a spilled file. */
    Object readRow(Input input) {
        return readers.read(reader, input, rowType);
    }

    /** Closes the inputs that were opened and deletes the spilled files. */
    @CompilerDirectives.TruffleBoundary
    void closeSpilledFiles(Input[] inputs) {
        for (Input input : inputs) {
            if (input != null) {
                input.close();
            }
        }
        deleteSpilledFiles();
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
}
