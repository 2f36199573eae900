/*
 * Pulls parent rows one at a time and returns the first row that passes the predicate, so a single
 * computeNext call may consume several parent rows. init and close pass straight through to the
 * parent generator.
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

/**
 * Returns the next row of the parent generator for which the predicate holds. A predicate that
 * gives null or a failure drops the row.
 */
@ExportLibrary(ComputeNextLibrary.class)
public class FilterComputeNext {
    final Object parent;
    private final Closure predicate;

    public FilterComputeNext(Object parent, Closure predicate) {
        this.parent = parent;
        this.predicate = predicate;
    }

    @ExportMessage
    void init(@CachedLibrary("this.parent") GeneratorLibrary generators) {
        generators.init(parent);
    }

    @ExportMessage
    void close(@CachedLibrary("this.parent") GeneratorLibrary generators) {
        generators.close(parent);
    }

    @ExportMessage
    public boolean isComputeNext() {
        return true;
    }

    @ExportMessage
    Object computeNext(
            @Cached TryableNullableNodes.HandleOptionTryablePredicateNode handleOptionTryablePredicate,
            @CachedLibrary("this.parent") GeneratorLibrary generators) {
        while (generators.hasNext(parent)) {
            Object v = generators.next(parent);
            // The predicate's result may be an option or a tryable. The node turns it into a
            // boolean, using false for null or failure, so such rows are skipped rather than
            // stopping the scan.
            Boolean isPredicateTrue = handleOptionTryablePredicate.execute(predicate.call(v), false);
            if (isPredicateTrue) {
                return v;
            }
        }
        // Reached only once the parent is exhausted, which ends the filtered collection.
        throw new BreakException();
    }
}
