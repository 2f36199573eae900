/*
 * Defines the execute protocol for expression nodes. Subclasses must implement only the generic
 * execute. Each typed execute calls it and narrows the result through the RawTypesGen class, which
 * the Truffle DSL generates from RawTypes. Callers that expect an unboxed value use the typed form
 * and handle UnexpectedResultException, which carries the value that did not fit.
 */
package raw.runtime.truffle;

import com.oracle.truffle.api.dsl.TypeSystemReference;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeInfo;
import com.oracle.truffle.api.nodes.UnexpectedResultException;

/**
 * Base of every expression node. The typed executes default to the generic one and fail with
 * UnexpectedResultException when the value is of another type.
 */
@NodeInfo(language = "rql", description = "The abstract base node for all expressions")
@TypeSystemReference(RawTypes.class)
public abstract class ExpressionNode extends Node {

    public abstract Object executeGeneric(VirtualFrame frame);

    /**
     * This runs the expression for its effects and drops the value.
     */
    public void executeVoid(VirtualFrame frame) {
        executeGeneric(frame);
    }

    public boolean executeBoolean(VirtualFrame frame) throws UnexpectedResultException {
        return RawTypesGen.expectBoolean(executeGeneric(frame));
    }

    public byte executeByte(VirtualFrame frame) throws UnexpectedResultException {
        return RawTypesGen.expectByte(executeGeneric(frame));
    }

    public short executeShort(VirtualFrame frame) throws UnexpectedResultException {
        return RawTypesGen.expectShort(executeGeneric(frame));
    }

    public int executeInt(VirtualFrame frame) throws UnexpectedResultException {
        // The DSL names the int conversion expectInteger, after the boxed class.
        return RawTypesGen.expectInteger(executeGeneric(frame));
    }

    public long executeLong(VirtualFrame frame) throws UnexpectedResultException {
        return RawTypesGen.expectLong(executeGeneric(frame));
    }

    public float executeFloat(VirtualFrame frame) throws UnexpectedResultException {
        return RawTypesGen.expectFloat(executeGeneric(frame));
    }

    public double executeDouble(VirtualFrame frame) throws UnexpectedResultException {
        return RawTypesGen.expectDouble(executeGeneric(frame));
    }
}
