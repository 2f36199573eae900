/*
 * Pairs the two parents' rows by position. Both parents are initialised and closed together, and
 * each computeNext call takes one row from each. With parents of 3 and 5 rows, three records are
 * returned, the fourth call ends the collection, and the longer parent's extra rows are never
 * read.
 */
package raw.runtime.truffle.runtime.generator.collection.compute_next.operations;

import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.UnknownIdentifierException;
import com.oracle.truffle.api.interop.UnsupportedMessageException;
import com.oracle.truffle.api.interop.UnsupportedTypeException;
import com.oracle.truffle.api.library.CachedLibrary;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import raw.runtime.truffle.runtime.exceptions.BreakException;
import raw.runtime.truffle.runtime.exceptions.RawTruffleRuntimeException;
import raw.runtime.truffle.runtime.generator.GeneratorLibrary;
import raw.runtime.truffle.runtime.generator.collection.compute_next.ComputeNextLibrary;
import raw.runtime.truffle.runtime.record.RecordObject;

/** Takes one row of each parent and returns them as a record {_1, _2}; ends with the shorter. */
@ExportLibrary(ComputeNextLibrary.class)
public class ZipComputeNext {
    final Object parent1;
    final Object parent2;

    public ZipComputeNext(Object parent1, Object parent2) {
        this.parent1 = parent1;
        this.parent2 = parent2;
    }

    @ExportMessage
    void init(
            @CachedLibrary("this.parent1") GeneratorLibrary generators1,
            @CachedLibrary("this.parent2") GeneratorLibrary generators2) {
        generators1.init(parent1);
        generators2.init(parent2);
    }

    @ExportMessage
    void close(
            @CachedLibrary("this.parent1") GeneratorLibrary generators1,
            @CachedLibrary("this.parent2") GeneratorLibrary generators2) {
        generators1.close(parent1);
        generators2.close(parent2);
    }

    @ExportMessage
    public boolean isComputeNext() {
        return true;
    }

    @ExportMessage
    Object computeNext(
            @CachedLibrary("this.parent1") GeneratorLibrary generators1,
            @CachedLibrary("this.parent2") GeneratorLibrary generators2,
            @CachedLibrary(limit = "5") InteropLibrary records) {
        // Both hasNext checks run before either next, so no row of one parent is consumed once the
        // other has ended. Because && short-circuits, parent2 is not asked once parent1 is empty.
        if (generators1.hasNext(parent1) && generators2.hasNext(parent2)) {
            // The record's fields are set through the interop writeMember message under the names
            // _1 and _2. Any interop error is rethrown as a runtime exception with its message.
            RecordObject record = new RecordObject();
            try {
                records.writeMember(record, "_1", generators1.next(parent1));
                records.writeMember(record, "_2", generators2.next(parent2));
            } catch (UnsupportedMessageException | UnknownIdentifierException | UnsupportedTypeException e) {
                throw new RawTruffleRuntimeException(e.getMessage());
            }
            return record;
        }
        throw new BreakException();
    }
}
