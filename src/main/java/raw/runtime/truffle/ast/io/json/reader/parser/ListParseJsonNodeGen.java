/*
 * Picks, per node instance, one of nine handler methods (doByte, doShort, doInt, doLong, doFloat,
 * doDouble, doBoolean, doString, doObject) from the kind of the stored result type. It calls that
 * handler with the current frame, a DirectCallNode bound to the child root node's call target, and
 * two token parser nodes. On the first executeGeneric the state is zero, so control falls into
 * executeAndSpecialize. That method tests the kind predicates in a fixed order, inserts the child
 * nodes it needs, sets one bit in state and runs the matching handler. Later calls take the fast
 * path in executeGeneric, which tests the recorded bits in the same order. The currentToken and
 * nextToken nodes are shared by all handlers, while each handler kind has its own call-node field.
 */
package raw.runtime.truffle.ast.io.json.reader.parser;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.DSLSupport;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.DirectCallNode;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.nodes.RootNode;

import java.lang.invoke.VarHandle;

import raw.compiler.rql2.source.Rql2Type;
import raw.runtime.truffle.ast.TypeGuards;
import raw.runtime.truffle.ast.io.json.reader.JsonParserNodes;
import raw.runtime.truffle.ast.io.json.reader.JsonParserNodesFactory;

/**
 * Concrete node that ListParseJsonNode instances are built through (see create). It supplies the
 * result type and child root node the abstract parent asks for, and adds the dispatch between the
 * parent's handler methods.
 */
@GeneratedBy(ListParseJsonNode.class)
public final class ListParseJsonNodeGen extends ListParseJsonNode {

    /**
     * Fixed at construction. Its kind decides which handler the slow path picks; the fast path
     * re-checks it only inside assertions.
     */
    private final Rql2Type resultType;
    /**
     * Root node whose call target every per-kind DirectCallNode is created from, so all handler
     * call nodes point at this same target.
     */
    private final RootNode childRootNode;

    /**
     * Bitmask of handlers activated so far: 0b1 byte, 0b10 short, 0b100 int, 0b1000 long, 0b10000
     * float, 0b100000 double, 0b1000000 boolean, 0b10000000 string, 0b100000000 object. Zero means
     * nothing has run yet. CompilationFinal lets compiled code treat the value as a constant, so
     * any change must go through the invalidating slow path.
     */
    @CompilerDirectives.CompilationFinal
    private int state;

    /**
     * Shared by all handlers. The first specialization that finds this field null creates it, and
     * every later one reuses it.
     */
    @Node.Child private JsonParserNodes.CurrentTokenJsonParserNode currentToken;
    /**
     * Shared in the same way as currentToken: created only while null, then passed unchanged to
     * whichever handler runs.
     */
    @Node.Child private JsonParserNodes.NextTokenJsonParserNode nextToken;
    /**
     * One call node per handler kind. Each stays null until its kind is specialized, and a
     * non-null value is one of the conditions the fast path checks before calling that handler.
     */
    @Node.Child private DirectCallNode byteChildCallNode;
    @Node.Child private DirectCallNode shortChildCallNode;
    @Node.Child private DirectCallNode intChildCallNode;
    @Node.Child private DirectCallNode longChildCallNode;
    @Node.Child private DirectCallNode floatChildCallNode;
    @Node.Child private DirectCallNode doubleChildCallNode;
    @Node.Child private DirectCallNode booleanChildCallNode;
    @Node.Child private DirectCallNode stringChildCallNode;
    /**
     * Call node for the fallback handler, used when the result type matches none of the eight kind
     * predicates.
     */
    @Node.Child private DirectCallNode objectChildCallNode;

  /**
   * Private, so instances come only through create. No child nodes or state bits are set here,
   * which leaves the node uninitialized until it first executes.
   */
  private ListParseJsonNodeGen(Rql2Type resultType, RootNode childRootNode) {
        this.resultType = resultType;
        this.childRootNode = childRootNode;
  }

  /**
   * Returns the constructor value. The kind predicates in both dispatch paths read the type
   * through this method.
   */
  @Override
  protected Rql2Type getResultType() {
    return resultType;
  }

  /**
   * Returns the constructor value. Each specialization asks it for the call target that its new
   * DirectCallNode invokes.
   */
  @Override
  protected RootNode getChildRootNode() {
    return childRootNode;
  }

  /**
   * Fast path. It reads state once, then tries the activated handlers in the order byte, short,
   * int, long, float, double, boolean, string, object. It returns the result of the first handler
   * whose bit is set and whose call node and both token nodes are non-null. For example, with
   * state 0b100 only the int block matches, so doInt runs. If no block matches, including when
   * state is zero, control drops to the interpreter and into executeAndSpecialize.
   */
  @Override

  public Object executeGeneric(VirtualFrame frameValue) {
    // A single read keeps every bit test below consistent with one snapshot of the field.
    int state = this.state;
    // Zero skips all the tests and goes straight to specialization.
    if (state != 0) {
        // A set bit alone is not enough. If any of the block's cached fields is still null, the
        // block is skipped and, unless a later block matches, the slow path runs.
        if ((state & 0b1) != 0) {
            DirectCallNode byteChildCallNode__ = this.byteChildCallNode;
            if (byteChildCallNode__ != null) {
                JsonParserNodes.CurrentTokenJsonParserNode currentToken__ = this.currentToken;
                if (currentToken__ != null) {
                    JsonParserNodes.NextTokenJsonParserNode nextToken__ = this.nextToken;
                    if (nextToken__ != null) {
                        // Runs only with Java assertions enabled. It checks that the guard which
                        // chose doByte still holds for the result type, which the fast path
                        // otherwise never re-tests.
                        assert DSLSupport.assertIdempotence(TypeGuards.isByteKind(this.getResultType()));
                        return doByte(frameValue, byteChildCallNode__, currentToken__, nextToken__);
                    }
                }
            }
        }
        // Same pattern as the byte block, for bit 0b10, isShortKind and doShort.
        if ((state & 0b10) != 0) {
            DirectCallNode shortChildCallNode__ = this.shortChildCallNode;
            if (shortChildCallNode__ != null) {
                JsonParserNodes.CurrentTokenJsonParserNode currentToken__ = this.currentToken;
                if (currentToken__ != null) {
                    JsonParserNodes.NextTokenJsonParserNode nextToken__ = this.nextToken;
                    if (nextToken__ != null) {
                        assert DSLSupport.assertIdempotence(TypeGuards.isShortKind(this.getResultType()));
                        return doShort(frameValue, shortChildCallNode__, currentToken__, nextToken__);
                    }
                }
            }
        }
        // Int block: bit 0b100, guarded in assertions by isIntKind.
        if ((state & 0b100) != 0) {
            DirectCallNode intChildCallNode__ = this.intChildCallNode;
            if (intChildCallNode__ != null) {
                JsonParserNodes.CurrentTokenJsonParserNode currentToken__ = this.currentToken;
                if (currentToken__ != null) {
                    JsonParserNodes.NextTokenJsonParserNode nextToken__ = this.nextToken;
                    if (nextToken__ != null) {
                        assert DSLSupport.assertIdempotence(TypeGuards.isIntKind(this.getResultType()));
                        return doInt(frameValue, intChildCallNode__, currentToken__, nextToken__);
                    }
                }
            }
        }
        // Long block: bit 0b1000, guarded in assertions by isLongKind.
        if ((state & 0b1000) != 0) {
            DirectCallNode longChildCallNode__ = this.longChildCallNode;
            if (longChildCallNode__ != null) {
                JsonParserNodes.CurrentTokenJsonParserNode currentToken__ = this.currentToken;
                if (currentToken__ != null) {
                    JsonParserNodes.NextTokenJsonParserNode nextToken__ = this.nextToken;
                    if (nextToken__ != null) {
                        assert DSLSupport.assertIdempotence(TypeGuards.isLongKind(this.getResultType()));
                        return doLong(frameValue, longChildCallNode__, currentToken__, nextToken__);
                    }
                }
            }
        }
        // Float block: bit 0b10000, guarded in assertions by isFloatKind.
        if ((state & 0b10000) != 0) {
            DirectCallNode floatChildCallNode__ = this.floatChildCallNode;
            if (floatChildCallNode__ != null) {
                JsonParserNodes.CurrentTokenJsonParserNode currentToken__ = this.currentToken;
                if (currentToken__ != null) {
                    JsonParserNodes.NextTokenJsonParserNode nextToken__ = this.nextToken;
                    if (nextToken__ != null) {
                        assert DSLSupport.assertIdempotence(TypeGuards.isFloatKind(this.getResultType()));
                        return doFloat(frameValue, floatChildCallNode__, currentToken__, nextToken__);
                    }
                }
            }
        }
        // Double block: bit 0b100000, guarded in assertions by isDoubleKind.
        if ((state & 0b100000) != 0) {
            DirectCallNode doubleChildCallNode__ = this.doubleChildCallNode;
            if (doubleChildCallNode__ != null) {
                JsonParserNodes.CurrentTokenJsonParserNode currentToken__ = this.currentToken;
                if (currentToken__ != null) {
                    JsonParserNodes.NextTokenJsonParserNode nextToken__ = this.nextToken;
                    if (nextToken__ != null) {
                        assert DSLSupport.assertIdempotence(TypeGuards.isDoubleKind(this.getResultType()));
                        return doDouble(frameValue, doubleChildCallNode__, currentToken__, nextToken__);
                    }
                }
            }
        }
        // Boolean block: bit 0b1000000, guarded in assertions by isBooleanKind.
        if ((state & 0b1000000) != 0) {
            DirectCallNode booleanChildCallNode__ = this.booleanChildCallNode;
            if (booleanChildCallNode__ != null) {
                JsonParserNodes.CurrentTokenJsonParserNode currentToken__ = this.currentToken;
                if (currentToken__ != null) {
                    JsonParserNodes.NextTokenJsonParserNode nextToken__ = this.nextToken;
                    if (nextToken__ != null) {
                        assert DSLSupport.assertIdempotence(TypeGuards.isBooleanKind(this.getResultType()));
                        return doBoolean(frameValue, booleanChildCallNode__, currentToken__, nextToken__);
                    }
                }
            }
        }
        // String block: bit 0b10000000, guarded in assertions by isStringKind.
        if ((state & 0b10000000) != 0) {
            DirectCallNode stringChildCallNode__ = this.stringChildCallNode;
            if (stringChildCallNode__ != null) {
                JsonParserNodes.CurrentTokenJsonParserNode currentToken__ = this.currentToken;
                if (currentToken__ != null) {
                    JsonParserNodes.NextTokenJsonParserNode nextToken__ = this.nextToken;
                    if (nextToken__ != null) {
                        assert DSLSupport.assertIdempotence(TypeGuards.isStringKind(this.getResultType()));
                        return doString(frameValue, stringChildCallNode__, currentToken__, nextToken__);
                    }
                }
            }
        }
        // The object block has no kind assertion, because doObject is the catch-all chosen when
        // none of the eight predicates matched.
        if ((state & 0b100000000) != 0) {
            DirectCallNode objectChildCallNode__ = this.objectChildCallNode;
            if (objectChildCallNode__ != null) {
                JsonParserNodes.CurrentTokenJsonParserNode currentToken__ = this.currentToken;
                if (currentToken__ != null) {
                    JsonParserNodes.NextTokenJsonParserNode nextToken__ = this.nextToken;
                    if (nextToken__ != null) {
                        return doObject(frameValue, objectChildCallNode__, currentToken__, nextToken__);
                    }
                }
            }
        }
    }
    // Reached when no activated handler applied. Compiled code is left and invalidated, because
    // the slow path changes CompilationFinal state and inserts child nodes that compiled code
    // treated as fixed.
    CompilerDirectives.transferToInterpreterAndInvalidate();
    // Its result becomes this call's result, so the first execution already returns a handler
    // value.
    return executeAndSpecialize(frameValue);
  }

  /**
   * Runs the full dispatch, specializing if needed, and discards the handler's result.
   */
  @Override
  public void executeVoid(VirtualFrame frameValue) {
    executeGeneric(frameValue);
    return;
  }

  /**
   * Slow path. It tests the kind predicates in the same fixed order as the fast path and
   * specializes the first that matches, falling through to doObject if none does. Each branch
   * inserts a new call node for its kind, creates the shared token nodes if they are still null,
   * ORs its bit into state and calls the handler. Example: an int result type fails isByteKind and
   * isShortKind and passes isIntKind, so state goes from 0 to 0b100 and doInt runs.
   */
  private Object executeAndSpecialize(VirtualFrame frameValue) {
    // Local copy, so the new bit is ORed onto the value seen at entry and existing bits are kept.
    int state = this.state;

    // The order of these tests decides the handler if a type satisfied more than one predicate:
    // the earliest branch wins.
    if (TypeGuards.isByteKind(this.getResultType())) {
        // The fence orders earlier writes before the call node is published into its field.
        VarHandle.storeStoreFence();
        // insert adopts the new call node as a child of this node so it becomes part of the node
        // tree.
        byteChildCallNode = (DirectCallNode) insert(DirectCallNode.create(getChildRootNode().getCallTarget()));
        JsonParserNodes.CurrentTokenJsonParserNode currentTokenNode__ = this.currentToken;
        // Null means the shared node does not exist yet. If another branch already created it, it
        // is reused as is.
        if (currentTokenNode__ == null) {
            currentTokenNode__ = ((JsonParserNodes.CurrentTokenJsonParserNode) (insert(JsonParserNodesFactory.CurrentTokenJsonParserNodeGen.create())));
            if (currentTokenNode__ == null) {
                // Null is reserved as the uninitialized marker for this shared field, so a factory
                // that returned null could not be stored and is reported here.
                throw new IllegalStateException("Specialization 'doByte(VirtualFrame, DirectCallNode, CurrentTokenJsonParserNode, NextTokenJsonParserNode)' contains a shared cache with name 'currentToken' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
            }
            // Fence before publishing, so the node's contents become visible no later than the
            // field reference.
            VarHandle.storeStoreFence();
            this.currentToken = currentTokenNode__;
        }
        // Same create-if-null step for the second shared node, with the same null rule.
        JsonParserNodes.NextTokenJsonParserNode nextTokenNode__ = this.nextToken;
        if (nextTokenNode__ == null) {
            nextTokenNode__ = ((JsonParserNodes.NextTokenJsonParserNode) (insert(JsonParserNodesFactory.NextTokenJsonParserNodeGen.create())));
            if (nextTokenNode__ == null) {
                throw new IllegalStateException("Specialization 'doByte(VirtualFrame, DirectCallNode, CurrentTokenJsonParserNode, NextTokenJsonParserNode)' contains a shared cache with name 'nextToken' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
            }
            VarHandle.storeStoreFence();
            this.nextToken = nextTokenNode__;
        }
        // The bit is set only after all cached fields for this branch are stored, so the fast
        // path's null checks pass once this bit is seen.
        this.state = state = state | 0b1;
        // Uses the fields just written instead of re-entering the fast path.
        return doByte(frameValue, byteChildCallNode, currentTokenNode__, nextTokenNode__);
    }
    // Short kind, bit 0b10. Same steps as the byte branch.
    if (TypeGuards.isShortKind(this.getResultType())) {
        VarHandle.storeStoreFence();
        shortChildCallNode = (DirectCallNode) insert(DirectCallNode.create(getChildRootNode().getCallTarget()));
        JsonParserNodes.CurrentTokenJsonParserNode currentTokenNode__ = this.currentToken;
        if (currentTokenNode__ == null) {
            currentTokenNode__ = ((JsonParserNodes.CurrentTokenJsonParserNode) (insert(JsonParserNodesFactory.CurrentTokenJsonParserNodeGen.create())));
            if (currentTokenNode__ == null) {
                throw new IllegalStateException("Specialization 'doShort(VirtualFrame, DirectCallNode, CurrentTokenJsonParserNode, NextTokenJsonParserNode)' contains a shared cache with name 'currentToken' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
            }
            VarHandle.storeStoreFence();
            this.currentToken = currentTokenNode__;
        }
        JsonParserNodes.NextTokenJsonParserNode nextTokenNode__ = this.nextToken;
        if (nextTokenNode__ == null) {
            nextTokenNode__ = ((JsonParserNodes.NextTokenJsonParserNode) (insert(JsonParserNodesFactory.NextTokenJsonParserNodeGen.create())));
            if (nextTokenNode__ == null) {
                throw new IllegalStateException("Specialization 'doShort(VirtualFrame, DirectCallNode, CurrentTokenJsonParserNode, NextTokenJsonParserNode)' contains a shared cache with name 'nextToken' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
            }
            VarHandle.storeStoreFence();
            this.nextToken = nextTokenNode__;
        }
        this.state = state = state | 0b10;
        return doShort(frameValue, shortChildCallNode, currentTokenNode__, nextTokenNode__);
    }
    // Int kind, bit 0b100. Same steps as the byte branch.
    if (TypeGuards.isIntKind(this.getResultType())) {
        VarHandle.storeStoreFence();
        intChildCallNode = (DirectCallNode) insert(DirectCallNode.create(getChildRootNode().getCallTarget()));
        JsonParserNodes.CurrentTokenJsonParserNode currentTokenNode__ = this.currentToken;
        if (currentTokenNode__ == null) {
            currentTokenNode__ = ((JsonParserNodes.CurrentTokenJsonParserNode) (insert(JsonParserNodesFactory.CurrentTokenJsonParserNodeGen.create())));
            if (currentTokenNode__ == null) {
                throw new IllegalStateException("Specialization 'doInt(VirtualFrame, DirectCallNode, CurrentTokenJsonParserNode, NextTokenJsonParserNode)' contains a shared cache with name 'currentToken' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
            }
            VarHandle.storeStoreFence();
            this.currentToken = currentTokenNode__;
        }
        JsonParserNodes.NextTokenJsonParserNode nextTokenNode__ = this.nextToken;
        if (nextTokenNode__ == null) {
            nextTokenNode__ = ((JsonParserNodes.NextTokenJsonParserNode) (insert(JsonParserNodesFactory.NextTokenJsonParserNodeGen.create())));
            if (nextTokenNode__ == null) {
                throw new IllegalStateException("Specialization 'doInt(VirtualFrame, DirectCallNode, CurrentTokenJsonParserNode, NextTokenJsonParserNode)' contains a shared cache with name 'nextToken' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
            }
            VarHandle.storeStoreFence();
            this.nextToken = nextTokenNode__;
        }
        this.state = state = state | 0b100;
        return doInt(frameValue, intChildCallNode, currentTokenNode__, nextTokenNode__);
    }
    // Long kind, bit 0b1000. Same steps as the byte branch.
    if (TypeGuards.isLongKind(this.getResultType())) {
        VarHandle.storeStoreFence();
        longChildCallNode = (DirectCallNode) insert(DirectCallNode.create(getChildRootNode().getCallTarget()));
        JsonParserNodes.CurrentTokenJsonParserNode currentTokenNode__ = this.currentToken;
        if (currentTokenNode__ == null) {
            currentTokenNode__ = ((JsonParserNodes.CurrentTokenJsonParserNode) (insert(JsonParserNodesFactory.CurrentTokenJsonParserNodeGen.create())));
            if (currentTokenNode__ == null) {
                throw new IllegalStateException("Specialization 'doLong(VirtualFrame, DirectCallNode, CurrentTokenJsonParserNode, NextTokenJsonParserNode)' contains a shared cache with name 'currentToken' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
            }
            VarHandle.storeStoreFence();
            this.currentToken = currentTokenNode__;
        }
        JsonParserNodes.NextTokenJsonParserNode nextTokenNode__ = this.nextToken;
        if (nextTokenNode__ == null) {
            nextTokenNode__ = ((JsonParserNodes.NextTokenJsonParserNode) (insert(JsonParserNodesFactory.NextTokenJsonParserNodeGen.create())));
            if (nextTokenNode__ == null) {
                throw new IllegalStateException("Specialization 'doLong(VirtualFrame, DirectCallNode, CurrentTokenJsonParserNode, NextTokenJsonParserNode)' contains a shared cache with name 'nextToken' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
            }
            VarHandle.storeStoreFence();
            this.nextToken = nextTokenNode__;
        }
        this.state = state = state | 0b1000;
        return doLong(frameValue, longChildCallNode, currentTokenNode__, nextTokenNode__);
    }
    // Float kind, bit 0b10000. Same steps as the byte branch.
    if (TypeGuards.isFloatKind(this.getResultType())) {
        VarHandle.storeStoreFence();
        floatChildCallNode = (DirectCallNode) insert(DirectCallNode.create(getChildRootNode().getCallTarget()));
        JsonParserNodes.CurrentTokenJsonParserNode currentTokenNode__ = this.currentToken;
        if (currentTokenNode__ == null) {
            currentTokenNode__ = ((JsonParserNodes.CurrentTokenJsonParserNode) (insert(JsonParserNodesFactory.CurrentTokenJsonParserNodeGen.create())));
            if (currentTokenNode__ == null) {
                throw new IllegalStateException("Specialization 'doFloat(VirtualFrame, DirectCallNode, CurrentTokenJsonParserNode, NextTokenJsonParserNode)' contains a shared cache with name 'currentToken' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
            }
            VarHandle.storeStoreFence();
            this.currentToken = currentTokenNode__;
        }
        JsonParserNodes.NextTokenJsonParserNode nextTokenNode__ = this.nextToken;
        if (nextTokenNode__ == null) {
            nextTokenNode__ = ((JsonParserNodes.NextTokenJsonParserNode) (insert(JsonParserNodesFactory.NextTokenJsonParserNodeGen.create())));
            if (nextTokenNode__ == null) {
                throw new IllegalStateException("Specialization 'doFloat(VirtualFrame, DirectCallNode, CurrentTokenJsonParserNode, NextTokenJsonParserNode)' contains a shared cache with name 'nextToken' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
            }
            VarHandle.storeStoreFence();
            this.nextToken = nextTokenNode__;
        }
        this.state = state = state | 0b10000;
        return doFloat(frameValue, floatChildCallNode, currentTokenNode__, nextTokenNode__);
    }
    // Double kind, bit 0b100000. Same steps as the byte branch.
    if (TypeGuards.isDoubleKind(this.getResultType())) {
        VarHandle.storeStoreFence();
        doubleChildCallNode = (DirectCallNode) insert(DirectCallNode.create(getChildRootNode().getCallTarget()));
        JsonParserNodes.CurrentTokenJsonParserNode currentTokenNode__ = this.currentToken;
        if (currentTokenNode__ == null) {
            currentTokenNode__ = ((JsonParserNodes.CurrentTokenJsonParserNode) (insert(JsonParserNodesFactory.CurrentTokenJsonParserNodeGen.create())));
            if (currentTokenNode__ == null) {
                throw new IllegalStateException("Specialization 'doDouble(VirtualFrame, DirectCallNode, CurrentTokenJsonParserNode, NextTokenJsonParserNode)' contains a shared cache with name 'currentToken' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
            }
            VarHandle.storeStoreFence();
            this.currentToken = currentTokenNode__;
        }
        JsonParserNodes.NextTokenJsonParserNode nextTokenNode__ = this.nextToken;
        if (nextTokenNode__ == null) {
            nextTokenNode__ = ((JsonParserNodes.NextTokenJsonParserNode) (insert(JsonParserNodesFactory.NextTokenJsonParserNodeGen.create())));
            if (nextTokenNode__ == null) {
                throw new IllegalStateException("Specialization 'doDouble(VirtualFrame, DirectCallNode, CurrentTokenJsonParserNode, NextTokenJsonParserNode)' contains a shared cache with name 'nextToken' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
            }
            VarHandle.storeStoreFence();
            this.nextToken = nextTokenNode__;
        }
        this.state = state = state | 0b100000;
        return doDouble(frameValue, doubleChildCallNode, currentTokenNode__, nextTokenNode__);
    }
    // Boolean kind, bit 0b1000000. Same steps as the byte branch.
    if (TypeGuards.isBooleanKind(this.getResultType())) {
        VarHandle.storeStoreFence();
        booleanChildCallNode = (DirectCallNode) insert(DirectCallNode.create(getChildRootNode().getCallTarget()));
        JsonParserNodes.CurrentTokenJsonParserNode currentTokenNode__ = this.currentToken;
        if (currentTokenNode__ == null) {
            currentTokenNode__ = ((JsonParserNodes.CurrentTokenJsonParserNode) (insert(JsonParserNodesFactory.CurrentTokenJsonParserNodeGen.create())));
            if (currentTokenNode__ == null) {
                throw new IllegalStateException("Specialization 'doBoolean(VirtualFrame, DirectCallNode, CurrentTokenJsonParserNode, NextTokenJsonParserNode)' contains a shared cache with name 'currentToken' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
            }
            VarHandle.storeStoreFence();
            this.currentToken = currentTokenNode__;
        }
        JsonParserNodes.NextTokenJsonParserNode nextTokenNode__ = this.nextToken;
        if (nextTokenNode__ == null) {
            nextTokenNode__ = ((JsonParserNodes.NextTokenJsonParserNode) (insert(JsonParserNodesFactory.NextTokenJsonParserNodeGen.create())));
            if (nextTokenNode__ == null) {
                throw new IllegalStateException("Specialization 'doBoolean(VirtualFrame, DirectCallNode, CurrentTokenJsonParserNode, NextTokenJsonParserNode)' contains a shared cache with name 'nextToken' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
            }
            VarHandle.storeStoreFence();
            this.nextToken = nextTokenNode__;
        }
        this.state = state = state | 0b1000000;
        return doBoolean(frameValue, booleanChildCallNode, currentTokenNode__, nextTokenNode__);
    }
    // String kind, bit 0b10000000. Same steps as the byte branch.
    if (TypeGuards.isStringKind(this.getResultType())) {
        VarHandle.storeStoreFence();
        stringChildCallNode = (DirectCallNode) insert(DirectCallNode.create(getChildRootNode().getCallTarget()));
        JsonParserNodes.CurrentTokenJsonParserNode currentTokenNode__ = this.currentToken;
        if (currentTokenNode__ == null) {
            currentTokenNode__ = ((JsonParserNodes.CurrentTokenJsonParserNode) (insert(JsonParserNodesFactory.CurrentTokenJsonParserNodeGen.create())));
            if (currentTokenNode__ == null) {
                throw new IllegalStateException("Specialization 'doString(VirtualFrame, DirectCallNode, CurrentTokenJsonParserNode, NextTokenJsonParserNode)' contains a shared cache with name 'currentToken' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
            }
            VarHandle.storeStoreFence();
            this.currentToken = currentTokenNode__;
        }
        JsonParserNodes.NextTokenJsonParserNode nextTokenNode__ = this.nextToken;
        if (nextTokenNode__ == null) {
            nextTokenNode__ = ((JsonParserNodes.NextTokenJsonParserNode) (insert(JsonParserNodesFactory.NextTokenJsonParserNodeGen.create())));
            if (nextTokenNode__ == null) {
                throw new IllegalStateException("Specialization 'doString(VirtualFrame, DirectCallNode, CurrentTokenJsonParserNode, NextTokenJsonParserNode)' contains a shared cache with name 'nextToken' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
            }
            VarHandle.storeStoreFence();
            this.nextToken = nextTokenNode__;
        }
        this.state = state = state | 0b10000000;
        return doString(frameValue, stringChildCallNode, currentTokenNode__, nextTokenNode__);
    }
    // No predicate matched. doObject is the fallback for every other result type and needs no
    // guard.
    VarHandle.storeStoreFence();
    objectChildCallNode = (DirectCallNode) insert(DirectCallNode.create(getChildRootNode().getCallTarget()));
    // The shared token nodes are created here only if no earlier specialization made them.
    JsonParserNodes.CurrentTokenJsonParserNode currentTokenNode__ = this.currentToken;
    if (currentTokenNode__ == null) {
        currentTokenNode__ = ((JsonParserNodes.CurrentTokenJsonParserNode) (insert(JsonParserNodesFactory.CurrentTokenJsonParserNodeGen.create())));
        if (currentTokenNode__ == null) {
            throw new IllegalStateException("Specialization 'doObject(VirtualFrame, DirectCallNode, CurrentTokenJsonParserNode, NextTokenJsonParserNode)' contains a shared cache with name 'currentToken' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
        }
        VarHandle.storeStoreFence();
        this.currentToken = currentTokenNode__;
    }
    JsonParserNodes.NextTokenJsonParserNode nextTokenNode__ = this.nextToken;
    if (nextTokenNode__ == null) {
        nextTokenNode__ = ((JsonParserNodes.NextTokenJsonParserNode) (insert(JsonParserNodesFactory.NextTokenJsonParserNodeGen.create())));
        if (nextTokenNode__ == null) {
            throw new IllegalStateException("Specialization 'doObject(VirtualFrame, DirectCallNode, CurrentTokenJsonParserNode, NextTokenJsonParserNode)' contains a shared cache with name 'nextToken' that returned a default value for the cached initializer. Default values are not supported for shared cached initializers because the default value is reserved for the uninitialized state.");
        }
        VarHandle.storeStoreFence();
        this.nextToken = nextTokenNode__;
    }
    // Bit 8 (0b100000000) is ORed in, so bits recorded by earlier runs stay set.
    this.state = state = state | 0b100000000;
    return doObject(frameValue, objectChildCallNode, currentTokenNode__, nextTokenNode__);
  }

  /**
   * Reports cost from how many bits are set in state: none means uninitialized, one means
   * monomorphic, and more than one means polymorphic.
   */
  @Override
  public NodeCost getCost() {
      int state = this.state;
      if (state == 0) {
          return NodeCost.UNINITIALIZED;
      } else {
          // Clearing the lowest set bit leaves zero only when exactly one bit was set. For
          // example, 0b100 & 0b011 = 0 gives MONOMORPHIC, while 0b101 & 0b100 = 0b100 gives
          // POLYMORPHIC.
          if ((state & (state - 1)) == 0  /* is-single-bit */) {
              return NodeCost.MONOMORPHIC;
          } else {
              return NodeCost.POLYMORPHIC;
          }
      }
  }

  /**
   * Factory for the node. It is marked NeverDefault because it always returns a new instance,
   * never null, and that instance starts with state zero.
   */
  @NeverDefault
  public static ListParseJsonNode create(Rql2Type resultType, RootNode childRootNode) {
      return new ListParseJsonNodeGen(resultType, childRootNode);
  }

}
