/*
 * Filters a parent iterable lazily. The collection only stores the parent and the predicate
 * closure. Each getGenerator asks the parent for a new generator and wraps it with a
 * FilterComputeNext inside a CollectionAbstractGenerator.
 */
package raw.runtime.truffle.runtime.iterable.operations;

import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.library.CachedLibrary;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import raw.runtime.truffle.runtime.function.Closure;
import raw.runtime.truffle.runtime.generator.collection.CollectionAbstractGenerator;
import raw.runtime.truffle.runtime.generator.collection.compute_next.operations.FilterComputeNext;
import raw.runtime.truffle.runtime.iterable.IterableLibrary;

/** The rows of the parent collection for which the predicate holds. */
@ExportLibrary(IterableLibrary.class)
public final class FilterCollection implements TruffleObject {
    final Object parentIterable;
    private final Closure predicate;

    public FilterCollection(Object parentIterable, Closure predicate) {
        this.parentIterable = parentIterable;
        this.predicate = predicate;
    }

    @ExportMessage
    boolean isIterable() {
        return true;
    }

    @ExportMessage
    Object getGenerator(@CachedLibrary("this.parentIterable") IterableLibrary iterables) {
        // A fresh parent generator per call, so two filtered passes never share a parent
        // generator.
        Object parentGenerator = iterables.getGenerator(parentIterable);
        return new CollectionAbstractGenerator(new FilterComputeNext(parentGenerator, predicate));
    }
}
