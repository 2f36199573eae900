/*
 * Picks a BuildSuccess factory from the runtime type of the value. Each primitive kind and String
 * goes to its own typed tryable, and any other object goes to ObjectTryable.
 */
package raw.runtime.truffle.ast.expressions.tryable;

import com.oracle.truffle.api.dsl.NodeChild;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.library.CachedLibrary;
import com.oracle.truffle.api.nodes.NodeInfo;

import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.runtime.option.OptionLibrary;
import raw.runtime.truffle.runtime.tryable.BooleanTryable;
import raw.runtime.truffle.runtime.tryable.ByteTryable;
import raw.runtime.truffle.runtime.tryable.DoubleTryable;
import raw.runtime.truffle.runtime.tryable.FloatTryable;
import raw.runtime.truffle.runtime.tryable.IntTryable;
import raw.runtime.truffle.runtime.tryable.LongTryable;
import raw.runtime.truffle.runtime.tryable.ObjectTryable;
import raw.runtime.truffle.runtime.tryable.ShortTryable;
import raw.runtime.truffle.runtime.tryable.StringTryable;

/**
 * Wraps a value as a successful tryable of its kind. An option (a nullable value) is checked first
 * and goes into an ObjectTryable as it is.
 */
@NodeInfo(shortName = "Tryable.Success")
@NodeChild("value")
public abstract class TryableSuccessNode extends ExpressionNode {

    /**
     * Declared first, so the DSL checks the option guard before trying the typed specializations.
     * The OptionLibrary is cached for one value receiver.
     */
    @Specialization(guards = "options.isOption(value)", limit = "1")
    protected Object createOptionObject(
            Object value, @CachedLibrary("value") OptionLibrary options) {
        // The option itself is stored; it is not unwrapped, so a later read gets back the option,
        // defined or empty.
        return ObjectTryable.BuildSuccess(value);
    }

    /**
     * Primitive specializations keep the value unboxed. For example, true becomes a BooleanTryable
     * and 7L a LongTryable.
     */
    @Specialization
    protected Object createBoolean(boolean value) {
        return BooleanTryable.BuildSuccess(value);
    }

    @Specialization
    protected Object createByte(byte value) {
        return ByteTryable.BuildSuccess(value);
    }

    @Specialization
    protected Object createShort(short value) {
        return ShortTryable.BuildSuccess(value);
    }

    @Specialization
    protected Object createInt(int value) {
        return IntTryable.BuildSuccess(value);
    }

    @Specialization
    protected Object createLong(long value) {
        return LongTryable.BuildSuccess(value);
    }

    @Specialization
    protected Object createFloat(float value) {
        return FloatTryable.BuildSuccess(value);
    }

    @Specialization
    protected Object createDouble(double value) {
        return DoubleTryable.BuildSuccess(value);
    }

    /**
     * Strings get their own tryable class rather than the generic object one.
     */
    @Specialization
    protected Object createString(String value) {
        return StringTryable.BuildSuccess(value);
    }

    /**
     * Declared last, so it only receives values that neither the option guard nor any typed
     * specialization above accepted.
     */
    @Specialization
    protected Object createObject(Object value) {
        return ObjectTryable.BuildSuccess(value);
    }
}
