package raw.runtime.truffle.runtime.generator;

import com.oracle.truffle.api.library.GenerateLibrary;
import com.oracle.truffle.api.library.Library;
import com.oracle.truffle.api.library.LibraryFactory;

/**
 * Iterates over the rows of a collection: init, then hasNext/next until the end, then close (in a
 * finally). next past the end throws BreakException.
 */
@GenerateLibrary
public abstract class GeneratorLibrary extends Library {
    static final LibraryFactory<GeneratorLibrary> FACTORY = LibraryFactory.resolve(GeneratorLibrary.class);

    public static LibraryFactory<GeneratorLibrary> getFactory() {
        return FACTORY;
    }

    public static GeneratorLibrary getUncached() {
        return FACTORY.getUncached();
    }

    public boolean isGenerator(Object receiver) {
        return false;
    }

    public abstract void init(Object receiver);

    public abstract void close(Object receiver);

    public abstract Object next(Object receiver);

    public abstract boolean hasNext(Object receiver);
}
