package raw.runtime.truffle.runtime.aggregation.aggregator;

import com.oracle.truffle.api.library.GenerateLibrary;
import com.oracle.truffle.api.library.Library;

/**
 * One aggregate: zero is the state before any row, merge folds a row into the state.
 */
@GenerateLibrary
public abstract class AggregatorLibrary extends Library {

    public boolean isAggregator(Object receiver) {
        return false;
    }

    public abstract Object merge(Object receiver, Object state, Object record);

    public abstract Object zero(Object receiver);
}
