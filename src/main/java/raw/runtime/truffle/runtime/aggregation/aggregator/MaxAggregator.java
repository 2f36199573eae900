package raw.runtime.truffle.runtime.aggregation.aggregator;

import com.oracle.truffle.api.dsl.Cached;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import raw.runtime.truffle.runtime.operators.OperatorNodes;

/**
 * The greatest row by CompareNode. It starts with no value (null), so the max of no rows is null.
 */
@ExportLibrary(AggregatorLibrary.class)
public class MaxAggregator {
    @ExportMessage
    public boolean isAggregator() {
        return true;
    }

    @ExportMessage
    public Object merge(Object state, Object record, @Cached OperatorNodes.CompareNode compare) {
        if (state == null || compare.execute(record, state) > 0) {
            return record;
        }
        return state;
    }

    @ExportMessage
    public Object zero() {
        return null;
    }
}
