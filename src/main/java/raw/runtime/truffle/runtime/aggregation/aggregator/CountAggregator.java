/*
 * Counting aggregator: zero yields 0L, and each merge adds one to the long state, ignoring the
 * record.
 */
package raw.runtime.truffle.runtime.aggregation.aggregator;

import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

@ExportLibrary(AggregatorLibrary.class)
public class CountAggregator {
    @ExportMessage
    public boolean isAggregator() {
        return true;
    }

    @ExportMessage(limit = "3")
    public Object merge(Object state, Object record) {
        // state must be a Long; null fails.
        return (long)state + 1;
    }

    @ExportMessage(limit = "3")
    public Object zero() {
        return (long) 0;
    }
}
