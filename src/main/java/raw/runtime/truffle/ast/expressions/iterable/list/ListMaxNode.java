/*
 * Finds the largest element of a list by feeding the list's iterable to a single max aggregation.
 * The result comes back as an option: an empty option when the aggregation yields null, otherwise
 * the value boxed by BoxOptionNode.
 */
package raw.runtime.truffle.ast.expressions.iterable.list;

import com.oracle.truffle.api.dsl.Cached;
import com.oracle.truffle.api.dsl.NodeChild;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.library.CachedLibrary;
import com.oracle.truffle.api.nodes.NodeInfo;

import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.ast.tryable_nullable.TryableNullableNodes;
import raw.runtime.truffle.runtime.aggregation.AggregationLibrary;
import raw.runtime.truffle.runtime.aggregation.SingleAggregation;
import raw.runtime.truffle.runtime.aggregation.aggregator.MaxAggregator;
import raw.runtime.truffle.runtime.list.ListLibrary;
import raw.runtime.truffle.runtime.option.EmptyOption;

/**
 * The max of the elements, as an option: null for an empty list.
 */
@NodeInfo(shortName = "List.Max")
@NodeChild("list")
public abstract class ListMaxNode extends ExpressionNode {

    /**
     * The limit lets the DSL keep up to three ListLibrary instances, each specialized to a list
     * receiver this node has seen; the aggregation library is cached once.
     */
    @Specialization(limit = "3")
    protected Object doCollection(
            Object list,
            @Cached TryableNullableNodes.BoxOptionNode boxOption,
            @CachedLibrary("list") ListLibrary lists,
            @CachedLibrary(limit = "1") AggregationLibrary aggregations) {
        // A new aggregation is built on every execution, so nothing carries over from one
        // evaluation of this node to the next.
        Object aggregation = new SingleAggregation(new MaxAggregator());
        Object result = aggregations.aggregate(aggregation, lists.toIterable(list));
        // The aggregator's zero is null (no value); libraries take no null receiver.
        return result == null ? new EmptyOption() : boxOption.execute(result);
    }
}
