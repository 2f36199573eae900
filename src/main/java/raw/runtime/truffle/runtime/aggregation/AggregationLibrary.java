package raw.runtime.truffle.runtime.aggregation;

import com.oracle.truffle.api.library.GenerateLibrary;
import com.oracle.truffle.api.library.Library;

/**
 * Runs an aggregation over all the rows of an iterable and returns its result.
 */
@GenerateLibrary
public abstract class AggregationLibrary extends Library {

    public boolean isAggregation(Object receiver) {
        return false;
    }

    public abstract Object aggregate(Object receiver, Object iterable);
}
