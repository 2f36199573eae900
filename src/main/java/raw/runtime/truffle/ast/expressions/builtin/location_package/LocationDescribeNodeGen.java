/*
 * Evaluates a location expression and an integer sample-size expression, then hands both to
 * doDescribe together with a cached, dispatched InteropLibrary. executeGeneric is the fast path:
 * it calls doDescribe directly only once the state bit is set and the library is cached. Otherwise
 * it drops to the interpreter, and executeAndSpecialize checks the operand types, creates and
 * caches the library, and sets the state bit. Any other operand types end in
 * UnsupportedSpecializationException.
 */
package raw.runtime.truffle.ast.expressions.builtin.location_package;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.nodes.UnexpectedResultException;

import java.lang.invoke.VarHandle;
import java.util.Objects;

import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.runtime.primitives.LocationObject;

@GeneratedBy(LocationDescribeNode.class)
public final class LocationDescribeNodeGen extends LocationDescribeNode {

    /**
     * Resolved once per class; executeAndSpecialize uses it to build the node's dispatched
     * library.
     */
    private static final LibraryFactory<InteropLibrary> INTEROP_LIBRARY_ = LibraryFactory.resolve(InteropLibrary.class);

    @Node.Child private ExpressionNode location;
    @Node.Child private ExpressionNode sampleSize;

    /**
     * Bit 0b1 marks doDescribe as active. It is compilation-final, so compiled code treats it as a
     * constant and must be invalidated before the bit changes.
     */
    @CompilerDirectives.CompilationFinal private int state;

    /**
     * Null until the first specialization, and stays set afterwards.
     */
    @Node.Child private InteropLibrary records;

    private LocationDescribeNodeGen(ExpressionNode location, ExpressionNode sampleSize) {
        this.location = location;
        this.sampleSize = sampleSize;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
        int state_ = state;
        Object location__ = this.location.executeGeneric(frameValue);
        int sampleSize__;
        try {
            sampleSize__ = this.sampleSize.executeInt(frameValue);
        } catch (UnexpectedResultException ex) {
            CompilerDirectives.transferToInterpreterAndInvalidate();
            return executeAndSpecialize(location__, ex.getResult());
        }
        // Both the state bit and a non-null cached library are required before the fast call is
        // taken.
        if (state_ != 0 /* is-state_0 doDescribe(LocationObject, int, InteropLibrary) */ && location__ instanceof LocationObject) {
            LocationObject location0__ = (LocationObject) location__;
            InteropLibrary records_ = this.records;
            if (records_ != null) {
                return doDescribe(location0__, sampleSize__, records_);
            }
        }
        // Invalidated because the slow path below is about to change state.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(location__, sampleSize__);
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        executeGeneric(frameValue);
        return;
    }

    private Object executeAndSpecialize(Object location, Object sampleSize) {
        int state_ = state;
        if (location instanceof LocationObject) {
            LocationObject location0__ = (LocationObject) location;
            if (sampleSize instanceof Integer) {
                int sampleSize1__ = (int) sampleSize;
                // Built with a limit of 5: the library caches up to five receiver types before
                // switching to generic dispatch.
                InteropLibrary records_ = this.insert(INTEROP_LIBRARY_.createDispatched(5));
                Objects.requireNonNull(records_, "Specialization 'doDescribe(LocationObject, int, InteropLibrary)' cache 'records' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                // The library field becomes visible only after the adopted node is fully stored,
                // and the state bit only after that field.
                VarHandle.storeStoreFence();
                this.records = records_;
                state = state_ = state_ | 0b1 /* add-state_0 doDescribe(LocationObject, int, InteropLibrary) */;
                return doDescribe(location0__, sampleSize1__, records_);
            }
        }
        throw new UnsupportedSpecializationException(this, new Node[] {this.location, this.sampleSize}, location, sampleSize);
    }

    @Override
    public NodeCost getCost() {
        // Reports UNINITIALIZED until the single specialization has been activated.
        return state == 0 ? NodeCost.UNINITIALIZED : NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static LocationDescribeNode create(ExpressionNode location, ExpressionNode sampleSize) {
        return new LocationDescribeNodeGen(location, sampleSize);
    }

}
