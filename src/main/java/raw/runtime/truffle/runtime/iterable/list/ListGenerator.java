/*
 * Walks a list through ListLibrary with a long index that only moves forward. init and close do
 * nothing, so a generator serves a single pass, and a new one must be made to read the list again.
 */
package raw.runtime.truffle.runtime.iterable.list;

import com.oracle.truffle.api.library.CachedLibrary;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import raw.runtime.truffle.runtime.exceptions.BreakException;
import raw.runtime.truffle.runtime.generator.GeneratorLibrary;
import raw.runtime.truffle.runtime.list.ListLibrary;

/**
 * Yields the elements of a list in order, from index 0; past the end, next throws BreakException.
 */
@ExportLibrary(GeneratorLibrary.class)
public class ListGenerator {

    final Object list;
    /**
     * Index of the next element to return.
     */
    private long position = 0;

    public ListGenerator(Object list) {
        this.list = list;
    }

    @ExportMessage
    boolean isGenerator() {
        return true;
    }

    @ExportMessage
    void init() {
    }

    @ExportMessage
    void close() {
    }

    @ExportMessage
    boolean hasNext(@CachedLibrary("this.list") ListLibrary lists) {
        // The size is asked on every call, so this and next both check against the list's current
        // size.
        return position < lists.size(list);
    }

    @ExportMessage
    Object next(@CachedLibrary("this.list") ListLibrary lists) {
        if (position >= lists.size(list)) {
            throw new BreakException();
        }
        // Returns the element at position and then moves past it, so a list of size 3 yields
        // indexes 0, 1 and 2, and the fourth call throws.
        return lists.get(list, position++);
    }
}
