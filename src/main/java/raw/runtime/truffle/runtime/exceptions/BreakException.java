package raw.runtime.truffle.runtime.exceptions;

import com.oracle.truffle.api.nodes.ControlFlowException;

/** Ends an iteration: the computation has no next element. */
public final class BreakException extends ControlFlowException {}
