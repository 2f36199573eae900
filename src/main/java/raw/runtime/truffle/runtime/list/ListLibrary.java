package raw.runtime.truffle.runtime.list;

import com.oracle.truffle.api.library.GenerateLibrary;
import com.oracle.truffle.api.library.Library;

/**
 * The messages of a list value. Indexes are 0-based; isList defaults to false, the other messages
 * must be exported.
 */
@GenerateLibrary
public abstract class ListLibrary extends Library {

    public boolean isList(Object receiver) {
        return false;
    }

    /** The backing array itself, not a copy. */
    public abstract Object getInnerList(Object receiver);

    public abstract Object get(Object receiver, long index);

    public abstract boolean isElementReadable(Object receiver, int index);

    public abstract long size(Object receiver);

    /** An iterable that yields the elements in order. */
    public abstract Object toIterable(Object receiver);

    /** A new sorted list; the receiver is unchanged. */
    public abstract Object sort(Object receiver);

}
