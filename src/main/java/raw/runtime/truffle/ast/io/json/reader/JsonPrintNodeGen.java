/*
 * Implements the print node with one specialization that accepts a result value of any type, with
 * no type check. The first execution creates a generator-initializing node and a direct call node
 * for the child root's call target, then sets the state bit. Later executions reuse both through
 * doParse.
 */
package raw.runtime.truffle.ast.io.json.reader;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.DirectCallNode;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.nodes.RootNode;

import java.lang.invoke.VarHandle;
import java.util.Objects;

import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.ast.io.json.writer.JsonWriteNodes;
import raw.runtime.truffle.ast.io.json.writer.JsonWriteNodesFactory;

@GeneratedBy(JsonPrintNode.class)
public final class JsonPrintNodeGen extends JsonPrintNode {

    /**
     * Root node supplying the call target for childDirectCall.
     */
    private final RootNode childNode;
    @Node.Child
    private ExpressionNode result;
    /**
     * Stays 0 until the first execution and is then 0b1; being compilation-final, it changes only
     * after compiled code is invalidated.
     */
    @CompilerDirectives.CompilationFinal
    private int state;
    @Node.Child
    private JsonWriteNodes.InitGeneratorJsonWriterNode initGenerator;
    @Node.Child
    private DirectCallNode childDirectCall;

    private JsonPrintNodeGen(ExpressionNode result, RootNode childNode) {
        this.childNode = childNode;
        this.result = result;
    }

    @Override
    protected RootNode getChildNode() {
        return childNode;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
        int state = this.state;
        // The result child is evaluated once, before the state check, and the same value is passed
        // to whichever path runs.
        Object result__ = this.result.executeGeneric(frameValue);
        if (state != 0) {
            JsonWriteNodes.InitGeneratorJsonWriterNode initGenerator__ = this.initGenerator;
            if (initGenerator__ != null) {
                DirectCallNode childDirectCall__ = this.childDirectCall;
                if (childDirectCall__ != null) {
                    return doParse(result__, initGenerator__, childDirectCall__);
                }
            }
        }
        // Reached only before the caches exist; there is no value guard, so a null or any other
        // object takes the fast path afterwards.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(result__);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        executeGeneric(frameValue);
        return;
    }

    private Object executeAndSpecialize(Object result) {
        int state = this.state;
        // Unlike the parse node, nothing here can reject the value, so specializing always ends in
        // doParse unless a cache initializer yields null.
        JsonWriteNodes.InitGeneratorJsonWriterNode initGenerator__ = (JsonWriteNodes.InitGeneratorJsonWriterNode) insert((JsonWriteNodes.InitGeneratorJsonWriterNode) JsonWriteNodesFactory.InitGeneratorJsonWriterNodeGen.create());
        Objects.requireNonNull(initGenerator__, "Specialization 'doParse(Object, InitGeneratorJsonWriterNode, DirectCallNode)' cache 'initGenerator' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
        VarHandle.storeStoreFence();
        this.initGenerator = initGenerator__;
        // The fence before the store makes the inserted call node fully visible before another
        // thread can read it on the fast path, and state is set last.
        DirectCallNode childDirectCall__ = (DirectCallNode) insert((DirectCallNode) DirectCallNode.create(getChildNode().getCallTarget()));
        VarHandle.storeStoreFence();
        this.childDirectCall = childDirectCall__;
        this.state = state = state | 0b1 /* add-active doParse(Object, InitGeneratorJsonWriterNode, DirectCallNode) */;
        return doParse(result, initGenerator__, this.childDirectCall);
    }

    @Override
    public NodeCost getCost() {
        // MONOMORPHIC once specialized, since doParse is the only specialization.
        if (state == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            return NodeCost.MONOMORPHIC;
        }
    }

    @NeverDefault
    public static JsonPrintNode create(ExpressionNode result, RootNode childNode) {
        return new JsonPrintNodeGen(result, childNode);
    }
}
