package raw.runtime.truffle.runtime.function;

import com.oracle.truffle.api.CallTarget;
import com.oracle.truffle.api.frame.MaterializedFrame;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

/**
 * A function value: the call target of the function's root plus the frame where the function was
 * created. A call passes that frame as argument 0 and the real arguments after it, so the body
 * reads captured variables through it (ReadClosureVariableNode).
 */
@ExportLibrary(InteropLibrary.class)
public final class Closure implements TruffleObject {
    private final CallTarget callTarget;
    private final MaterializedFrame frame;

    public Closure(CallTarget callTarget, MaterializedFrame frame) {
        this.callTarget = callTarget;
        this.frame = frame;
    }

    public Object call(Object... arguments) {
        Object[] args = new Object[arguments.length + 1];
        args[0] = frame;
        System.arraycopy(arguments, 0, args, 1, arguments.length);
        return callTarget.call(args);
    }

    @ExportMessage
    boolean isExecutable() {
        return true;
    }

    @ExportMessage
    Object execute(Object[] arguments) {
        return call(arguments);
    }
}
