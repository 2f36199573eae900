/*
 * Wraps a parent iterable and a closure as a new iterable whose generator is built only when asked
 * for. Each getGenerator call asks the parent for a fresh generator and hands it, with the
 * closure, to an UnnestComputeNext inside a CollectionAbstractGenerator, so every iteration starts
 * again from the parent's first row.
 */
package raw.runtime.truffle.runtime.iterable.operations;

import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.library.CachedLibrary;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import raw.runtime.truffle.runtime.function.Closure;
import raw.runtime.truffle.runtime.generator.collection.CollectionAbstractGenerator;
import raw.runtime.truffle.runtime.generator.collection.compute_next.operations.UnnestComputeNext;
import raw.runtime.truffle.runtime.iterable.IterableLibrary;

/** The rows of the collections that the transform returns for each row of the parent. */
@ExportLibrary(IterableLibrary.class)
public final class UnnestCollection implements TruffleObject {
    /**
     * Read by the cached-library expression in getGenerator, which specializes the IterableLibrary
     * to this object's parent.
     */
    final Object parentIterable;
    private final Closure transform;

    public UnnestCollection(Object parentIterable, Closure transform) {
        this.parentIterable = parentIterable;
        this.transform = transform;
    }

    @ExportMessage
    boolean isIterable() {
        return true;
    }

    @ExportMessage
    Object getGenerator(@CachedLibrary("this.parentIterable") IterableLibrary iterables) {
        Object parentGenerator = iterables.getGenerator(parentIterable);
        return new CollectionAbstractGenerator(new UnnestComputeNext(parentGenerator, transform));
    }
}
