package raw.runtime.truffle.runtime.iterable.list;

import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import raw.runtime.truffle.runtime.iterable.IterableLibrary;

/**
 * A list seen as an iterable. Each generator is new and starts at the first element, so the list
 * can be iterated several times.
 */
@ExportLibrary(IterableLibrary.class)
public class ListIterable implements TruffleObject {

    /** Any ListLibrary receiver (IntList, ObjectList...). */
    private final Object list;

    public ListIterable(Object list) {
        this.list = list;
    }

    @ExportMessage
    boolean isIterable() {
        return true;
    }

    @ExportMessage
    Object getGenerator() {
        return new ListGenerator(list);
    }
}
