/*
 * Holds an array of input iterables and, on each getGenerator call, passes the whole array to a
 * new UnionComputeNext inside a CollectionAbstractGenerator.
 */
package raw.runtime.truffle.runtime.iterable.sources;

import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import raw.runtime.truffle.runtime.generator.collection.CollectionAbstractGenerator;
import raw.runtime.truffle.runtime.generator.collection.compute_next.sources.UnionComputeNext;
import raw.runtime.truffle.runtime.iterable.IterableLibrary;

/** The rows of every input collection in turn, duplicates kept. */
@ExportLibrary(IterableLibrary.class)
public final class UnionCollection implements TruffleObject {
    /**
     * Unlike ZipCollection, which takes exactly two inputs, this accepts any number of inputs,
     * including none; the array is kept as given.
     */
    private final Object[] inputs;

    public UnionCollection(Object[] inputs) {
        this.inputs = inputs;
    }

    @ExportMessage
    boolean isIterable() {
        return true;
    }

    @ExportMessage
    Object getGenerator() {
        return new CollectionAbstractGenerator(new UnionComputeNext(inputs));
    }
}
