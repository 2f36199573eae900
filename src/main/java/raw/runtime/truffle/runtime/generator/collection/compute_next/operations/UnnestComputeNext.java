/*
 * Flattens a collection of collections. currentGenerator holds the inner generator for the parent
 * row being expanded and stays open across computeNext calls until it is exhausted. Parent rows
 * whose inner collection is empty are passed over within the same call, so one call can consume
 * several parent rows.
 */
package raw.runtime.truffle.runtime.generator.collection.compute_next.operations;

import com.oracle.truffle.api.dsl.Cached;
import com.oracle.truffle.api.library.CachedLibrary;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import raw.runtime.truffle.ast.tryable_nullable.TryableNullableNodes;
import raw.runtime.truffle.runtime.exceptions.BreakException;
import raw.runtime.truffle.runtime.function.Closure;
import raw.runtime.truffle.runtime.generator.GeneratorLibrary;
import raw.runtime.truffle.runtime.generator.collection.compute_next.ComputeNextLibrary;
import raw.runtime.truffle.runtime.iterable.IterableLibrary;
import raw.runtime.truffle.runtime.iterable.operations.EmptyCollection;

/**
 * For each row of the parent generator, yields the rows of the collection that the transform
 * returns for it. A null or failed inner collection counts as empty.
 */
@ExportLibrary(ComputeNextLibrary.class)
public class UnnestComputeNext {
    final Object parent;
    private final Closure transform;
    private Object currentGenerator = null;

    /**
     * One shared empty collection is substituted when the transform gives null or a failure, so
     * the loop handles that case like any other empty inner collection.
     */
    private static final EmptyCollection empty = new EmptyCollection();

    public UnnestComputeNext(Object parent, Closure transform) {
        this.parent = parent;
        this.transform = transform;
    }

    @ExportMessage
    void init(@CachedLibrary("this.parent") GeneratorLibrary generators) {
        generators.init(parent);
    }

    @ExportMessage
    void close(@CachedLibrary(limit = "2") GeneratorLibrary generators) {
        // Closes the parent first, then any inner generator still open because the consumer
        // stopped mid-expansion.
        generators.close(parent);
        if (currentGenerator != null) {
            generators.close(currentGenerator);
            currentGenerator = null;
        }
    }

    @ExportMessage
    public boolean isComputeNext() {
        return true;
    }

    @ExportMessage
    Object computeNext(
            @Cached TryableNullableNodes.GetOrElseNode getOrElse,
            @CachedLibrary(limit = "3") GeneratorLibrary generators,
            @CachedLibrary(limit = "5") IterableLibrary iterables) {
        while (true) {
            if (currentGenerator == null) {
                if (!generators.hasNext(parent)) {
                    throw new BreakException();
                }
                Object row = generators.next(parent);
                // getOrElse unwraps the transform's result or falls back to the empty collection.
                // The inner generator initialised here is closed below once exhausted, or in
                // close.
                Object inner = getOrElse.execute(transform.call(row), empty);
                currentGenerator = iterables.getGenerator(inner);
                generators.init(currentGenerator);
            }
            if (generators.hasNext(currentGenerator)) {
                return generators.next(currentGenerator);
            }
            // The inner collection is exhausted: close it and take the next parent row.
            generators.close(currentGenerator);
            currentGenerator = null;
        }
    }
}
