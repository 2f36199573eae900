/*
 * Combines two parent iterables into one iterable without storing any rows. Each getGenerator call
 * obtains a new generator from each parent, through its own cached IterableLibrary, and passes
 * both to a ZipComputeNext wrapped in a CollectionAbstractGenerator.
 */
package raw.runtime.truffle.runtime.iterable.operations;

import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.library.CachedLibrary;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import raw.runtime.truffle.runtime.generator.collection.CollectionAbstractGenerator;
import raw.runtime.truffle.runtime.generator.collection.compute_next.operations.ZipComputeNext;
import raw.runtime.truffle.runtime.iterable.IterableLibrary;

/** Pairs the rows of two collections as records {_1, _2}, up to the end of the shorter one. */
@ExportLibrary(IterableLibrary.class)
public class ZipCollection implements TruffleObject {
    final Object parentIterable1;
    final Object parentIterable2;

    public ZipCollection(Object parentIterable1, Object parentIterable2) {
        this.parentIterable1 = parentIterable1;
        this.parentIterable2 = parentIterable2;
    }

    @ExportMessage
    boolean isIterable() {
        return true;
    }

    /**
     * Two separate cached libraries are used because the parents may be of different classes, and
     * a library specialized on the first parent would not fit the second.
     */
    @ExportMessage
    Object getGenerator(
            @CachedLibrary("this.parentIterable1") IterableLibrary iterables1,
            @CachedLibrary("this.parentIterable2") IterableLibrary iterables2) {
        Object generator1 = iterables1.getGenerator(parentIterable1);
        Object generator2 = iterables2.getGenerator(parentIterable2);
        return new CollectionAbstractGenerator(new ZipComputeNext(generator1, generator2));
    }
}
