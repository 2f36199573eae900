package raw.runtime.truffle.runtime.generator.collection.compute_next;

import com.oracle.truffle.api.library.GenerateLibrary;
import com.oracle.truffle.api.library.Library;

/**
 * The source of a CollectionAbstractGenerator: computeNext returns the next row, or throws
 * BreakException at the end.
 */
@GenerateLibrary
public abstract class ComputeNextLibrary extends Library {

    public abstract void init(Object receiver);

    public abstract void close(Object receiver);

    public boolean isComputeNext(Object receiver) {
        return false;
    }

    public abstract Object computeNext(Object receiver);
}
