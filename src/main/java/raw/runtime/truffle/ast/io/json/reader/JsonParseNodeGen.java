/*
 * Implements the parse node with a single specialization that becomes active the first time a
 * String arrives. Each execution evaluates the str child and then takes the fast path, which needs
 * the state bit set, a String value and all four cached child nodes present. On any miss it drops
 * to the interpreter to create those nodes and set the bit. The bit is never cleared here, so
 * later Strings go straight to doParse, while any other value type ends in an
 * UnsupportedSpecializationException.
 */
package raw.runtime.truffle.ast.io.json.reader;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.DirectCallNode;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.nodes.RootNode;

import java.lang.invoke.VarHandle;
import java.util.Objects;

import raw.runtime.truffle.ExpressionNode;

@GeneratedBy(JsonParseNode.class)
public final class JsonParseNodeGen extends JsonParseNode {

    /**
     * Root node whose call target is wrapped by childDirectCall; fixed at construction.
     */
    private final RootNode childNode;
    @Child
    private ExpressionNode str;
    /**
     * Bit 0b1 marks doParse as active, and 0 means nothing has been specialized yet. Because it is
     * compilation-final, compiled code treats it as a constant, so it changes only after that code
     * has been invalidated.
     */
    @CompilerDirectives.CompilationFinal
    private int state;
    /**
     * Cached helper nodes stay null until the first String input, which is why the fast path
     * checks each one before use.
     */
    @Child
    private JsonParserNodes.InitJsonParserNode initParserNode;
    @Child
    private JsonParserNodes.CloseJsonParserNode closeParserNode;
    @Child
    private JsonParserNodes.NextTokenJsonParserNode nextTokenNode;
    @Child
    private DirectCallNode childDirectCall;

    private JsonParseNodeGen(ExpressionNode str, RootNode childNode) {
        this.childNode = childNode;
        this.str = str;
    }

    @Override
    protected RootNode getChildNode() {
        return childNode;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
        int state = this.state;
        // The argument is evaluated once per execution, before either path is chosen, and the same
        // value is used by both.
        Object str__ = this.str.executeGeneric(frameValue);
        if (state != 0 /* is-active doParse(String, InitJsonParserNode, CloseJsonParserNode, NextTokenJsonParserNode, DirectCallNode) */ && str__ instanceof String) {
            String str_ = (String) str__;
            JsonParserNodes.InitJsonParserNode initParserNode__ = this.initParserNode;
            if (initParserNode__ != null) {
                JsonParserNodes.CloseJsonParserNode closeParserNode__ = this.closeParserNode;
                if (closeParserNode__ != null) {
                    JsonParserNodes.NextTokenJsonParserNode nextTokenNode__ = this.nextTokenNode;
                    if (nextTokenNode__ != null) {
                        DirectCallNode childDirectCall__ = this.childDirectCall;
                        if (childDirectCall__ != null) {
                            return doParse(str_, initParserNode__, closeParserNode__, nextTokenNode__, childDirectCall__);
                        }
                    }
                }
            }
        }
        // Any miss (no active state, a non-String value or a missing cache) deoptimizes compiled
        // code first, because the compilation-final fields may be about to change.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(str__);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        executeGeneric(frameValue);
        return;
    }

    private Object executeAndSpecialize(Object str) {
        int state = this.state;
        if (str instanceof String) {
            String str_ = (String) str;
            // insert adopts each new node as a child of this node before it is stored, and the
            // fence after each null check makes the node's construction visible before the field
            // that publishes it.
            JsonParserNodes.InitJsonParserNode initParserNode__ = (JsonParserNodes.InitJsonParserNode) insert((JsonParserNodes.InitJsonParserNode) JsonParserNodesFactory.InitJsonParserNodeGen.create());
            Objects.requireNonNull(initParserNode__, "Specialization 'doParse(String, InitJsonParserNode, CloseJsonParserNode, NextTokenJsonParserNode, DirectCallNode)' cache 'initParserNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.initParserNode = initParserNode__;
            JsonParserNodes.CloseJsonParserNode closeParserNode__ = (JsonParserNodes.CloseJsonParserNode) insert((JsonParserNodes.CloseJsonParserNode) JsonParserNodesFactory.CloseJsonParserNodeGen.create());
            Objects.requireNonNull(closeParserNode__, "Specialization 'doParse(String, InitJsonParserNode, CloseJsonParserNode, NextTokenJsonParserNode, DirectCallNode)' cache 'closeParserNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.closeParserNode = closeParserNode__;
            JsonParserNodes.NextTokenJsonParserNode nextTokenNode__ = (JsonParserNodes.NextTokenJsonParserNode) insert((JsonParserNodes.NextTokenJsonParserNode) JsonParserNodesFactory.NextTokenJsonParserNodeGen.create());
            Objects.requireNonNull(nextTokenNode__, "Specialization 'doParse(String, InitJsonParserNode, CloseJsonParserNode, NextTokenJsonParserNode, DirectCallNode)' cache 'nextTokenNode' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
            VarHandle.storeStoreFence();
            this.nextTokenNode = nextTokenNode__;
            // The call node is published the same way, and the state bit is set only after all
            // four caches are stored.
            VarHandle.storeStoreFence();
            this.childDirectCall = (DirectCallNode) insert((DirectCallNode) DirectCallNode.create(getChildNode().getCallTarget()));
            this.state = state = state | 0b1 /* add-active doParse(String, InitJsonParserNode, CloseJsonParserNode, NextTokenJsonParserNode, DirectCallNode) */;
            return doParse(str_, initParserNode__, closeParserNode__, nextTokenNode__, this.childDirectCall);
        }
        // Non-String input, for example an Integer, ends here and is reported together with the
        // str child and the offending value.
        throw new UnsupportedSpecializationException(this, new Node[] { this.str }, str);
    }

    @Override
    public NodeCost getCost() {
        // Reports UNINITIALIZED until the first String is specialized and MONOMORPHIC afterwards,
        // since there is only one specialization.
        if (state == 0) {
            return NodeCost.UNINITIALIZED;
        } else {
            return NodeCost.MONOMORPHIC;
        }
    }

    /**
     * Factory pairing the str expression with the root node that is called after parsing.
     */
    @NeverDefault
    public static JsonParseNode create(ExpressionNode str, RootNode childNode) {
        return new JsonParseNodeGen(str, childNode);
    }
}
