package raw.runtime.truffle.runtime.aggregation.aggregator;

import com.oracle.truffle.api.dsl.Cached;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import raw.runtime.truffle.runtime.operators.OperatorNodes;

/**
 * The sum of the rows. It starts with no value (null), so the sum of no rows is null.
 */
@ExportLibrary(AggregatorLibrary.class)
public class SumAggregator {
    @ExportMessage
    public boolean isAggregator() {
        return true;
    }

    @ExportMessage(limit = "3")
    public Object merge(Object state, Object record, @Cached OperatorNodes.AddNode add) {
        return add.execute(state, record);
    }

    @ExportMessage
    public Object zero() {
        return null;
    }
}
