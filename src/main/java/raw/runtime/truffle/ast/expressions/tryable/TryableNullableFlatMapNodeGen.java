/*
 * Evaluates a tryable child and a function child, requires the function to be a Closure, and
 * passes both to doTryable together with a TryableLibrary and an OptionLibrary. The int state_0_
 * records which of two modes is active. Bit 0b1 uses a TryableLibrary cached for one receiver
 * inside Tryable0Data. Bit 0b10 looks the TryableLibrary up uncached on every call and keeps only
 * a dispatched OptionLibrary. executeGeneric tries the active modes and otherwise drops to the
 * interpreter and calls executeAndSpecialize, which picks or installs a mode and then runs
 * doTryable; once the cached library rejects a receiver, the node moves to uncached mode for good.
 */
package raw.runtime.truffle.ast.expressions.tryable;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.DSLSupport;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.EncapsulatingNodeReference;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.Objects;

import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.runtime.function.Closure;
import raw.runtime.truffle.runtime.option.OptionLibrary;
import raw.runtime.truffle.runtime.tryable.TryableLibrary;

@GeneratedBy(TryableNullableFlatMapNode.class)
public final class TryableNullableFlatMapNodeGen extends TryableNullableFlatMapNode {

    /**
     * Field handle that lets executeAndSpecialize read tryable0_cache with volatile semantics and
     * replace it by compareAndSet, so two threads specializing at once cannot both install a cache
     * without one of them retrying.
     */
    static final InlineSupport.ReferenceField<Tryable0Data> TRYABLE0_CACHE_UPDATER = InlineSupport.ReferenceField.create(MethodHandles.lookup(), "tryable0_cache", Tryable0Data.class);

    @Node.Child
    private ExpressionNode tryable_;
    @Node.Child
    private ExpressionNode function_;

    /**
     * Bit 0b1 marks cached mode, bit 0b10 uncached mode, and 0 means nothing has specialized yet.
     * Compiled code treats this as a constant, which is why paths that change it first call
     * transferToInterpreterAndInvalidate.
     */
    @CompilerDirectives.CompilationFinal
    private int state_0_;

    @Node.Child
    @InlineSupport.UnsafeAccessedField
    private Tryable0Data tryable0_cache;
    @Node.Child
    private OptionLibrary tryable1_nullables_;

    private static final LibraryFactory<TryableLibrary> TRYABLE_LIBRARY_ = LibraryFactory.resolve(TryableLibrary.class);
    private static final LibraryFactory<OptionLibrary> OPTION_LIBRARY_ = LibraryFactory.resolve(OptionLibrary.class);

    private TryableNullableFlatMapNodeGen(ExpressionNode tryable, ExpressionNode function) {
        this.tryable_ = tryable;
        this.function_ = function;
    }

    @Override
    public Object executeGeneric(VirtualFrame frameValue) {
        int state = state_0_;
        // Both children are evaluated, tryable first, before any type check, so their side effects
        // happen even when the call ends in UnsupportedSpecializationException.
        Object tryableValue_ = this.tryable_.executeGeneric(frameValue);
        Object functionValue_ = this.function_.executeGeneric(frameValue);
        if (state != 0 /* is-active doTryable(Object, Closure, TryableLibrary, OptionLibrary) */ && functionValue_ instanceof Closure) {
            Closure closureValue = (Closure) functionValue_;
            if ((state & 0b1) != 0 /* is-state_0 doTryable(Object, Closure, TryableLibrary, OptionLibrary) */) {
                Tryable0Data s0_ = tryable0_cache;
                if (s0_ != null) {
                    // A cached library accepts only receivers it was created for; any other value
                    // falls through to the uncached check or to respecialization.
                    if ((s0_.tryables_.accepts(tryableValue_))) {
                        return doTryable(tryableValue_, closureValue, s0_.tryables_, s0_.nullables_);
                    }
                }
            }
            if ((state & 0b10) != 0 /* is-state_0 doTryable(Object, Closure, TryableLibrary, OptionLibrary) */) {
                OptionLibrary nullablesValue__ = this.tryable1_nullables_;
                if (nullablesValue__ != null) {
                    // Uncached lookups run behind a TruffleBoundary so they stay out of compiled
                    // code.
                    return tryable1Boundary(state, tryableValue_, closureValue, nullablesValue__);
                }
            }
        }
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(tryableValue_, functionValue_);
    }

    @CompilerDirectives.TruffleBoundary
    private Object tryable1Boundary(int state, Object tryableValue_, Closure closureValue, OptionLibrary nullablesValue_) {
        // Marks this node as the current encapsulating node so uncached library calls can
        // attribute themselves to it; the finally restores the previous node even if doTryable
        // throws.
        Node prev_ = EncapsulatingNodeReference.getCurrent().set(this);
        try {
            return doTryable(tryableValue_, closureValue, TRYABLE_LIBRARY_.getUncached(tryableValue_), nullablesValue_);
        } finally {
            EncapsulatingNodeReference.getCurrent().set(prev_);
        }
    }

    @Override
    public void executeVoid(VirtualFrame frameValue) {
        executeGeneric(frameValue);
        return;
    }

    private Object executeAndSpecialize(Object tryableValue, Object functionValue) {
        int state = state_0_;
        if (functionValue instanceof Closure) {
            Closure closureValue = (Closure) functionValue;
            // Cached mode is considered only while the uncached bit is clear, so an uncached node
            // never goes back to it.
            if ((state & 0b10) == 0 /* only-active doTryable(Object, Closure, TryableLibrary, OptionLibrary) */) {
                while (true) {
                    int count0_ = 0;
                    Tryable0Data s0_ = TRYABLE0_CACHE_UPDATER.getVolatile(this);
                    Tryable0Data s0_original = s0_;
                    // With a limit of one cache, a rejecting cache sets count0_ to 1 and blocks
                    // creating another. Example: the first call with receiver A installs a cache;
                    // a later receiver B that it rejects gives count0_ 1 and s0_ null, the loop
                    // breaks, and the node switches to uncached mode.
                    if (s0_ != null && !s0_.tryables_.accepts(tryableValue)) {
                        count0_++;
                        s0_ = null;
                    }
                    if (s0_ == null && count0_ < (1)) {
                        s0_ = this.insert(new Tryable0Data());
                        s0_.tryables_ = s0_.insert((TRYABLE_LIBRARY_.create(tryableValue)));
                        Objects.requireNonNull(s0_.tryables_, "Specialization 'doTryable(Object, Closure, TryableLibrary, OptionLibrary)' cache 'tryables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        s0_.nullables_ = s0_.insert((OPTION_LIBRARY_.createDispatched(1)));
                        Objects.requireNonNull(s0_.nullables_, "Specialization 'doTryable(Object, Closure, TryableLibrary, OptionLibrary)' cache 'nullables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                        // Fails if another thread changed the cache since getVolatile; the loop
                        // then reruns the acceptance check against the new value.
                        if (!TRYABLE0_CACHE_UPDATER.compareAndSet(this, s0_original, s0_)) {
                            continue;
                        }
                        state |= 0b1 /* add-active doTryable(Object, Closure, TryableLibrary, OptionLibrary) */;
                        state_0_ = state;
                    }
                    if (s0_ != null) {
                        return doTryable(tryableValue, closureValue, s0_.tryables_, s0_.nullables_);
                    }
                    break;
                }
            }
            {
                TryableLibrary tryables1_ = null;
                OptionLibrary nullables1_ = null;
                Node prev_ = EncapsulatingNodeReference.getCurrent().set(this);
                try {
                    tryables1_ = TRYABLE_LIBRARY_.getUncached(tryableValue);
                    nullables1_ = this.insert((OPTION_LIBRARY_.createDispatched(1)));
                    Objects.requireNonNull(nullables1_, "Specialization 'doTryable(Object, Closure, TryableLibrary, OptionLibrary)' cache 'nullables' returned a 'null' default value. The cache initializer must never return a default value for this cache. Use @Cached(neverDefault=false) to allow default values for this cached value or make sure the cache initializer never returns 'null'.");
                    VarHandle.storeStoreFence();
                    this.tryable1_nullables_ = nullables1_;
                    if (tryable0_cache != null) {
                        tryable0_cache = null;
                    }
                    // Clears the cached bit and sets the uncached one, so 0b01 becomes 0b10; the
                    // cache field was nulled just above so the old libraries are no longer
                    // referenced.
                    state = (state & 0xfffffffe /* remove-active doTryable(Object, Closure, TryableLibrary, OptionLibrary) */) | 0b10 /* add-active doTryable(Object, Closure, TryableLibrary, OptionLibrary) */;
                    state_0_ = state;
                    return doTryable(tryableValue, closureValue, tryables1_, nullables1_);
                } finally {
                    EncapsulatingNodeReference.getCurrent().set(prev_);
                }
            }
        }
        // Reached only when the function value is not a Closure.
        throw new UnsupportedSpecializationException(this, new Node[]{this.tryable_, this.function_}, tryableValue, functionValue);
    }

    @Override
    public NodeCost getCost() {
        int state = state_0_;
        if (state == 0 /* is-never-active */) {
            return NodeCost.UNINITIALIZED;
        } else if ((state & (state - 1)) == 0) {
            return NodeCost.MONOMORPHIC;
        } else {
            return NodeCost.POLYMORPHIC;
        }
    }

    @NeverDefault
    public static TryableNullableFlatMapNode create(ExpressionNode tryable, ExpressionNode function) {
        return new TryableNullableFlatMapNodeGen(tryable, function);
    }


    @GeneratedBy(TryableNullableFlatMapNode.class)
    @DenyReplace
    private static final class Tryable0Data extends Node implements DSLSupport.SpecializationDataNode {

        @Node.Child TryableLibrary tryables_;
        @Node.Child OptionLibrary nullables_;

        Tryable0Data() {
        }

        @Override
        public NodeCost getCost() {
            return NodeCost.NONE;
        }

    }

}
