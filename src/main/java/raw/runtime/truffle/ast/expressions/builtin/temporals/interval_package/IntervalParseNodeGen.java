/*
 * Evaluates the format child, requires a String, and passes it with a cached ParseIntNode to the
 * inherited parse method, returning whatever parse yields. On the first String value
 * executeAndSpecialize creates the ParseIntNode, adopts it with insert, publishes it after a
 * store-store fence, and only then sets bit 0 of state_. The fast path needs that bit, a String,
 * and a non-null cached node; any miss invalidates compiled code and re-enters
 * executeAndSpecialize, which throws for non-String input.
 */
package raw.runtime.truffle.ast.expressions.builtin.temporals.interval_package;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

import java.lang.invoke.VarHandle;

import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.boundary.BoundaryNodes;
import raw.runtime.truffle.boundary.BoundaryNodesFactory;

@GeneratedBy(IntervalParseNode.class)
@SuppressWarnings("unused")
public final class IntervalParseNodeGen extends IntervalParseNode {

    @Child private ExpressionNode format;
    /**
     * Bit 0 marks the parse case active; it is set only after parseIntNode has been stored.
     */
    @CompilerDirectives.CompilationFinal private int state_;
    /**
     * Null until the first String arrives; once stored it is reused by every later fast-path call.
     */
    @Child private BoundaryNodes.ParseIntNode parseIntNode;

    private IntervalParseNodeGen(ExpressionNode format) {
        this.format = format;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
        int state = state_;
        Object format__ = this.format.executeGeneric(frameValue);
        if ((state & 0b1) != 0 /* is-active parse(String, ParseIntNode) */
                && format__ instanceof String) {
            String format__2 = (String) format__;
            {
                BoundaryNodes.ParseIntNode parseIntNode = this.parseIntNode;
                // If the cached node is absent, control falls through to the slow path instead of
                // calling parse with null.
                if (parseIntNode != null) {
                    return parse(format__2, parseIntNode);
                }
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(format__);
    }

    private Object executeAndSpecialize(Object format) {
        int state = state_;
        if (format instanceof String) {
            String format_ = (String) format;
            // insert adopts the new node as a child of this one, so it is part of the tree before
            // being cached.
            BoundaryNodes.ParseIntNode parseIntNode = (BoundaryNodes.ParseIntNode) insert(BoundaryNodesFactory.ParseIntNodeGen.create());
            if (parseIntNode == null) {
                throw new NullPointerException(
                                "Specialization 'parse(String, ParseIntNode)' cache 'parseIntNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            }
            // Orders the writes that built parseIntNode before the field store, so a reader of the
            // field sees a fully built node.
            VarHandle.storeStoreFence();
            this.parseIntNode = parseIntNode;
            // The state bit is written last, after the cache field, matching the fast path's
            // requirement that both be present.
            this.state_ = state = state | 0b1 /* add-active parse(String, ParseIntNode) */;
            return parse(format_, parseIntNode);
        }
        throw new UnsupportedSpecializationException(this, new Node[] {
                        this.format}, format);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        // The parsed value is discarded, but the type check and any exception from parse still
        // propagate.
        executeGeneric(frameValue);
    }

    @Override
    public NodeCost getCost() {
        if ((state_ == 0)) {
            return NodeCost.UNINITIALIZED;
        }
        return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static IntervalParseNode create(ExpressionNode format) {
        return new IntervalParseNodeGen(format);
    }

}
