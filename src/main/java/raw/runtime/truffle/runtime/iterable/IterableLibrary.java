package raw.runtime.truffle.runtime.iterable;

import com.oracle.truffle.api.library.GenerateLibrary;
import com.oracle.truffle.api.library.Library;
import com.oracle.truffle.api.library.LibraryFactory;

/**
 * A collection: a lazy description of rows that can be iterated many times. Each getGenerator call
 * returns a new generator, not yet initialised.
 */
@GenerateLibrary
public abstract class IterableLibrary extends Library {
    static final LibraryFactory<IterableLibrary> FACTORY = LibraryFactory.resolve(IterableLibrary.class);

    public static LibraryFactory<IterableLibrary> getFactory() {
        return FACTORY;
    }

    public static IterableLibrary getUncached() {
        return FACTORY.getUncached();
    }

    /**
     * Defaults to false, so it can be asked of any value.
     */
    public boolean isIterable(Object receiver) {
        return false;
    }

    public abstract Object getGenerator(Object receiver);
}
