/*
 * Serializes a whole result value by walking its static type alongside it: write recurses into
 * lists, iterables and records with their inner and field types, and the leaves go to the uncached
 * nodes of JsonWriteNodes. Tryable and option wrappers are peeled off before the type is
 * consulted, so they leave no trace in the JSON. The walk runs behind a TruffleBoundary and
 * returns null; the generator is neither flushed nor closed here.
 */
package raw.runtime.truffle.ast.io.json.writer;

import com.fasterxml.jackson.core.JsonGenerator;
import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.frame.VirtualFrame;
import com.oracle.truffle.api.interop.InteropException;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.library.LibraryFactory;
import com.oracle.truffle.api.nodes.RootNode;

import raw.compiler.rql2.source.Rql2IterableType;
import raw.compiler.rql2.source.Rql2ListType;
import raw.compiler.rql2.source.Rql2PrimitiveType;
import raw.compiler.rql2.source.Rql2RecordType;
import raw.compiler.rql2.source.Rql2TypeWithProperties;
import raw.runtime.truffle.RawLanguage;
import raw.runtime.truffle.ast.io.json.writer.JsonWriteNodesFactory.*;
import raw.runtime.truffle.runtime.exceptions.RawTruffleRuntimeException;
import raw.runtime.truffle.runtime.generator.GeneratorLibrary;
import raw.runtime.truffle.runtime.iterable.IterableLibrary;
import raw.runtime.truffle.runtime.list.ListLibrary;
import raw.runtime.truffle.runtime.option.OptionLibrary;
import raw.runtime.truffle.runtime.primitives.*;
import raw.runtime.truffle.runtime.tryable.TryableLibrary;

/**
 * The writer root of a result type: writes argument 0, a value of that type, to argument 1, a
 * JsonGenerator. A success is written as its value, a null as JSON null; a failure can't be
 * written and ends the program with its message. Records print as objects in field order,
 * lists and collections as arrays.
 */
public final class JsonWriterRootNode extends RootNode {

    /**
     * This type steers the walk; it is passed down unchanged when a wrapper is peeled.
     */
    private final Rql2TypeWithProperties type;

    public JsonWriterRootNode(RawLanguage language, Rql2TypeWithProperties type) {
        super(language);
        this.type = type;
    }

    @Override
    public Object execute(VirtualFrame frame) {
        Object[] args = frame.getArguments();
        // Argument 1 must be a JsonGenerator, such as one made by InitGeneratorJsonWriterNode.
        write(args[0], type, (JsonGenerator) args[1]);
        return null;
    }

    @TruffleBoundary
    private void write(Object value, Rql2TypeWithProperties t, JsonGenerator gen) {
        TryableLibrary tryables = TryableLibrary.getUncached();
        OptionLibrary options = OptionLibrary.getUncached();
        if (value == null) {
            WriteNullJsonWriterNodeGen.getUncached().execute(gen);
        } else if (tryables.isTryable(value)) {
            if (tryables.isFailure(value)) {
                // The error leaves this root as an exception; output already written, e.g. "[1,2,"
                // of a list, stays in the generator.
                throw new RawTruffleRuntimeException(tryables.failure(value), this);
            }
            write(tryables.success(value), t, gen);
        } else if (options.isOption(value)) {
            // An empty option recurses with null and so ends in the null branch.
            write(options.isDefined(value) ? options.get(value) : null, t, gen);
        } else if (t instanceof Rql2ListType list) {
            ListLibrary lists = LibraryFactory.resolve(ListLibrary.class).getUncached();
            WriteStartArrayJsonWriterNodeGen.getUncached().execute(gen);
            long size = lists.size(value);
            for (long i = 0; i < size; i++) {
                // Elements are fetched by index from 0 to size-1 and written with the list's inner
                // type.
                write(lists.get(value, i), list.getInnerType(), gen);
            }
            WriteEndArrayJsonWriterNodeGen.getUncached().execute(gen);
        } else if (t instanceof Rql2IterableType iterable) {
            GeneratorLibrary generators = GeneratorLibrary.getUncached();
            Object generator = IterableLibrary.getUncached().getGenerator(value);
            try {
                // init must run before hasNext and next; the finally block closes the generator
                // even when writing an element throws, e.g. on a failure.
                generators.init(generator);
                WriteStartArrayJsonWriterNodeGen.getUncached().execute(gen);
                while (generators.hasNext(generator)) {
                    write(generators.next(generator), iterable.getInnerType(), gen);
                }
                WriteEndArrayJsonWriterNodeGen.getUncached().execute(gen);
            } finally {
                generators.close(generator);
            }
        } else if (t instanceof Rql2RecordType record) {
            InteropLibrary interops = InteropLibrary.getUncached();
            WriteStartObjectJsonWriterNodeGen.getUncached().execute(gen);
            String[] names = record.getFieldNames();
            for (int i = 0; i < names.length; i++) {
                WriteFieldNameJsonWriterNodeGen.getUncached().execute(names[i], gen);
                try {
                    // Fields are read by name in the type's order, so the JSON follows the
                    // declared order whatever order the record keeps; an absent member gives an
                    // interop error reported at this root.
                    write(interops.readMember(value, names[i]), record.getFieldTypes()[i], gen);
                } catch (InteropException e) {
                    throw new RawTruffleRuntimeException(e.getMessage(), this);
                }
            }
            WriteEndObjectJsonWriterNodeGen.getUncached().execute(gen);
        } else {
            // Every type that is not a list, iterable or record is taken as a primitive and
            // written according to its kind.
            writePrimitive(value, ((Rql2PrimitiveType) t).getKind(), gen);
        }
    }

    private static void writePrimitive(Object value, Rql2PrimitiveType.Kind kind, JsonGenerator gen) {
        switch (kind) {
            // Each cast unboxes the Object, so the boxed class must match the kind exactly, e.g.
            // an Integer under LONG throws ClassCastException.
            case BYTE -> WriteByteJsonWriterNodeGen.getUncached().execute((byte) value, gen);
            case SHORT -> WriteShortJsonWriterNodeGen.getUncached().execute((short) value, gen);
            case INT -> WriteIntJsonWriterNodeGen.getUncached().execute((int) value, gen);
            case LONG -> WriteLongJsonWriterNodeGen.getUncached().execute((long) value, gen);
            case FLOAT -> WriteFloatJsonWriterNodeGen.getUncached().execute((float) value, gen);
            case DOUBLE -> WriteDoubleJsonWriterNodeGen.getUncached().execute((double) value, gen);
            case DECIMAL -> WriteDecimalJsonWriterNodeGen.getUncached().execute((DecimalObject) value, gen);
            case BOOL -> WriteBooleanJsonWriterNodeGen.getUncached().execute((boolean) value, gen);
            case DATE -> WriteDateJsonWriterNodeGen.getUncached().execute((DateObject) value, gen);
            case TIME -> WriteTimeJsonWriterNodeGen.getUncached().execute((TimeObject) value, gen);
            case TIMESTAMP -> WriteTimestampJsonWriterNodeGen.getUncached().execute((TimestampObject) value, gen);
            case INTERVAL -> WriteIntervalJsonWriterNodeGen.getUncached().execute((IntervalObject) value, gen);
            case BINARY -> WriteBinaryJsonWriterNodeGen.getUncached().execute((BinaryObject) value, gen);
            // Every kind not listed is written as a JSON string holding the value's toString text.
            default -> WriteStringJsonWriterNodeGen.getUncached().execute(value.toString(), gen);
        }
    }
}
