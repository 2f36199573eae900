/*
 * Exposes a fixed table of functions to interop callers as readable members, with names and
 * functions as parallel arrays so that the function for names[i] is functions[i]. readMember and
 * isMemberReadable scan the same names in the same way, so they agree on which members exist, and
 * getMembers returns the names wrapped as an array object.
 */
package raw.runtime.truffle.runtime.function;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.interop.UnknownIdentifierException;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import raw.runtime.truffle.runtime.array.ArrayObject;

/**
 * The declared functions of a source, by name, as interop members: a host reads a function by its
 * name and executes it.
 */
@ExportLibrary(InteropLibrary.class)
public final class FunctionObject implements TruffleObject {
    /**
     * Indexed in step with functions. A duplicated name resolves to its first occurrence, because
     * both scans return at the first match.
     */
    private final String[] names;
    private final Object[] functions;

    public FunctionObject(String[] names, Object[] functions) {
        this.names = names;
        this.functions = functions;
    }

    @ExportMessage
    boolean hasMembers() {
        return true;
    }

    @ExportMessage
    @CompilerDirectives.TruffleBoundary
    Object readMember(String member) throws UnknownIdentifierException {
        // Linear scan: for names {"f","g"} and member "g", i reaches 1 and functions[1] is
        // returned. An absent name falls through to UnknownIdentifierException.
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(member)) {
                return functions[i];
            }
        }
        throw UnknownIdentifierException.create(member);
    }

    @ExportMessage
    @CompilerDirectives.TruffleBoundary
    boolean isMemberReadable(String member) {
        for (String name : names) {
            if (name.equals(member)) {
                return true;
            }
        }
        return false;
    }

    @ExportMessage
    Object getMembers(boolean includeInternal) {
        return new ArrayObject(names);
    }
}
