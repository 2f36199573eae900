package raw.runtime.truffle.ast.expressions.iterable.list;

import com.oracle.truffle.api.dsl.Cached;
import com.oracle.truffle.api.dsl.NodeChild;
import com.oracle.truffle.api.dsl.NodeChildren;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.library.CachedLibrary;
import com.oracle.truffle.api.nodes.NodeInfo;

import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.ast.tryable_nullable.TryableNullableNodes;
import raw.runtime.truffle.runtime.list.ListLibrary;
import raw.runtime.truffle.runtime.tryable.ObjectTryable;
import raw.runtime.truffle.runtime.tryable.TryableLibrary;

/**
 * The element at a 0-based int index, as a tryable: an element that is already a tryable is
 * returned as it is, any other becomes a success, and an index out of range gives a failure.
 */
@NodeInfo(shortName = "List.Get")
@NodeChildren({@NodeChild("list"), @NodeChild("index")})
public abstract class ListGetNode extends ExpressionNode {

    @Specialization(
            guards = {"lists.isElementReadable(list, index)", "triables.isTryable(lists.get(list, index))"},
            limit = "3")
    protected Object listGetTryable(
            Object list,
            int index,
            @CachedLibrary("list") ListLibrary lists,
            @CachedLibrary("lists.get(list, index)") TryableLibrary triables) {
        return lists.get(list, index);
    }

    @Specialization(guards = {"lists.isElementReadable(list, index)"}, limit = "3")
    protected Object listGetTryable(
            Object list,
            int index,
            @Cached TryableNullableNodes.BoxTryableNode boxTryable,
            @CachedLibrary("list") ListLibrary lists) {
        return boxTryable.execute(lists.get(list, index));
    }

    @Specialization
    protected Object listGetFailure(Object list, int index) {
        return ObjectTryable.BuildFailure("index out of bounds");
    }
}
