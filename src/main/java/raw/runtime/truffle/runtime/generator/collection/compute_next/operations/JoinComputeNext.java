/*
 * Runs the nested loop with its state carried across calls. leftGen and leftRow are the current
 * outer position, kryoRight and readRight are the position in the spilled right side, and
 * rightCount bounds each pass. init must come before computeNext: it drains the right side
 * completely before opening the left. close ends the left generator, closes any open reader and
 * deletes the temp file.
 */
package raw.runtime.truffle.runtime.generator.collection.compute_next.operations;

import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.library.CachedLibrary;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import raw.compiler.rql2.source.Rql2TypeWithProperties;
import raw.runtime.truffle.ast.tryable_nullable.TryableNullableNodes;
import raw.runtime.truffle.ast.tryable_nullable.TryableNullableNodesFactory;
import raw.runtime.truffle.runtime.exceptions.BreakException;
import raw.runtime.truffle.runtime.exceptions.RawTruffleRuntimeException;
import raw.runtime.truffle.runtime.function.Closure;
import raw.runtime.truffle.runtime.generator.GeneratorLibrary;
import raw.runtime.truffle.runtime.generator.collection.compute_next.ComputeNextLibrary;
import raw.runtime.truffle.runtime.iterable.IterableLibrary;
import raw.runtime.truffle.runtime.kryo.KryoReader;
import raw.runtime.truffle.runtime.kryo.KryoReaderLibrary;
import raw.runtime.truffle.runtime.kryo.KryoWriter;
import raw.runtime.truffle.runtime.kryo.KryoWriterLibrary;
import raw.sources.api.SourceContext;

/**
 * A nested-loop join. init writes the right rows to a temp file with Kryo; then, for each left
 * row, the file is read again from the start and remap(left, right) is returned for every right
 * row for which predicate(left, right) holds. A predicate that gives null or a failure is false.
 */
@ExportLibrary(ComputeNextLibrary.class)
public class JoinComputeNext {
    private final Object leftIterable;
    private final Object rightIterable;
    private final Closure remap;
    private final Closure predicate;
    private final Rql2TypeWithProperties rightRowType;
    private final int kryoBufferSize;
    private final File spillFolder;
    /**
     * One reader and one uncached reader library are reused for every row read, across all passes.
     */
    private final KryoReader reader = new KryoReader();
    private final KryoReaderLibrary readers = KryoReaderLibrary.getUncached();
    private final TryableNullableNodes.HandleOptionTryablePredicateNode handleOptionTryablePredicate =
            TryableNullableNodesFactory.HandleOptionTryablePredicateNodeGen.getUncached();

    private File diskRight = null;
    /**
     * The number of rows written in init. Each pass reads exactly that many, so the reader stops
     * at the last record written.
     */
    private int rightCount = 0;
    private Object leftGen = null;
    private Object leftRow = null;
    private Input kryoRight = null;
    private int readRight = 0;

    public JoinComputeNext(
            Object leftIterable,
            Object rightIterable,
            Closure remap,
            Closure predicate,
            Rql2TypeWithProperties rightRowType,
            SourceContext context) {
        this.leftIterable = leftIterable;
        this.rightIterable = rightIterable;
        this.remap = remap;
        this.predicate = predicate;
        this.rightRowType = rightRowType;
        this.kryoBufferSize = context.getKryoBufferSize();
        this.spillFolder = new File(context.getSpillFolder());
    }

    @ExportMessage
    void init(
            @CachedLibrary(limit = "5") IterableLibrary iterables,
            @CachedLibrary(limit = "5") GeneratorLibrary generators) {
        // spill the right side
        Object rightGen = iterables.getGenerator(rightIterable);
        // The output is opened before the right generator is initialised so the finally block can
        // close both. The right generator is closed as soon as it has been spilled, while the left
        // one is closed only in close.
        Output output = openOutput();
        try {
            generators.init(rightGen);
            KryoWriter writer = new KryoWriter();
            KryoWriterLibrary writers = KryoWriterLibrary.getUncached();
            while (generators.hasNext(rightGen)) {
                writers.write(writer, output, rightRowType, generators.next(rightGen));
                rightCount++;
            }
        } finally {
            generators.close(rightGen);
            output.close();
        }
        // The left side is opened only after the right side is entirely on disk.
        leftGen = iterables.getGenerator(leftIterable);
        generators.init(leftGen);
    }

    @CompilerDirectives.TruffleBoundary
    private Output openOutput() {
        try {
            // The path is kept in diskRight so openInput can reread the file and close can delete
            // it. An IOException becomes a runtime exception carrying its message.
            diskRight = File.createTempFile("join", ".kryo", spillFolder);
            return new Output(new FileOutputStream(diskRight), kryoBufferSize);
        } catch (IOException e) {
            throw new RawTruffleRuntimeException(e.getMessage());
        }
    }

    @CompilerDirectives.TruffleBoundary
    private Input openInput() {
        try {
            // Each call opens a new stream from the start of the file, which is how every left row
            // sees all right rows again.
            return new Input(new FileInputStream(diskRight), kryoBufferSize);
        } catch (IOException e) {
            throw new RawTruffleRuntimeException(e.getMessage());
        }
    }

    @ExportMessage
    void close(@CachedLibrary(limit = "5") GeneratorLibrary generators) {
        if (leftGen != null) {
            generators.close(leftGen);
            leftGen = null;
        }
        // A reader left open in the middle of a pass, for example when the consumer stops early,
        // is closed here before the file is deleted.
        if (kryoRight != null) {
            kryoRight.close();
            kryoRight = null;
        }
        if (diskRight != null) {
            deleteFile(diskRight);
            diskRight = null;
        }
    }

    @CompilerDirectives.TruffleBoundary
    private static void deleteFile(File file) {
        file.delete();
    }

    @ExportMessage
    public boolean isComputeNext() {
        return true;
    }

    @ExportMessage
    Object computeNext(@CachedLibrary(limit = "3") GeneratorLibrary generators) {
        while (true) {
            // Each new left row starts a fresh pass over the file. With 2 left rows and 3 right
            // rows the file is read twice, for 6 predicate calls in all.
            if (leftRow == null) {
                if (!generators.hasNext(leftGen)) {
                    throw new BreakException();
                }
                leftRow = generators.next(leftGen);
                kryoRight = openInput();
                readRight = 0;
            }
            // With rightCount 0 this branch is taken at once for every left row, so no pair is
            // ever returned.
            if (readRight == rightCount) {
                // all right rows were seen for this left row
                kryoRight.close();
                kryoRight = null;
                leftRow = null;
                continue;
            }
            Object rightRow = readers.read(reader, kryoRight, rightRowType);
            // The position is advanced before the predicate runs, so a returned pair leaves
            // readRight just past that right row and the next call continues the same pass.
            readRight++;
            Boolean pass = handleOptionTryablePredicate.execute(predicate.call(leftRow, rightRow), false);
            if (pass) {
                return remap.call(leftRow, rightRow);
            }
        }
    }
}
