/*
 * Holds the two inputs, the predicate and remap closures, the right row type and the
 * SourceContext. It does no work until getGenerator, which wraps a new JoinComputeNext over them
 * in a CollectionAbstractGenerator.
 */
package raw.runtime.truffle.runtime.iterable.operations;

import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import raw.compiler.rql2.source.Rql2TypeWithProperties;
import raw.runtime.truffle.runtime.function.Closure;
import raw.runtime.truffle.runtime.generator.collection.CollectionAbstractGenerator;
import raw.runtime.truffle.runtime.generator.collection.compute_next.operations.JoinComputeNext;
import raw.runtime.truffle.runtime.iterable.IterableLibrary;
import raw.sources.api.SourceContext;

/** remap(l, r) for every pair of a left row l and a right row r for which predicate(l, r) holds. */
@ExportLibrary(IterableLibrary.class)
public final class JoinCollection implements TruffleObject {
    private final Object leftIterable;
    private final Object rightIterable;
    private final Closure remap;
    private final Closure predicate;
    /**
     * Passed on to JoinComputeNext together with the context; only the right row type is kept
     * here, not the left.
     */
    private final Rql2TypeWithProperties rightRowType;
    private final SourceContext context;

    public JoinCollection(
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
        this.context = context;
    }

    @ExportMessage
    boolean isIterable() {
        return true;
    }

    @ExportMessage
    Object getGenerator() {
        // A new compute-next on every call, so each generator keeps its own join state, and
        // generators made from one collection do not share it.
        return new CollectionAbstractGenerator(
                new JoinComputeNext(leftIterable, rightIterable, remap, predicate, rightRowType, context));
    }
}
