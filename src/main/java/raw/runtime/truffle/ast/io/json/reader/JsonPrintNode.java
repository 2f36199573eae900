/*
 * Turns a value into JSON text in memory. Each run makes a fresh byte stream and gets a generator
 * for it from the cached init node. It then calls the child root node directly with the value and
 * the generator, and closes the generator before decoding the stream as UTF-8. Nothing is kept
 * between runs.
 */
package raw.runtime.truffle.ast.io.json.reader;

import com.fasterxml.jackson.core.JsonGenerator;
import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.Cached;
import com.oracle.truffle.api.dsl.NodeChild;
import com.oracle.truffle.api.dsl.NodeField;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.nodes.DirectCallNode;
import com.oracle.truffle.api.nodes.NodeInfo;
import com.oracle.truffle.api.nodes.RootNode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.ast.io.json.writer.JsonWriteNodes;
import raw.runtime.truffle.runtime.exceptions.RawTruffleRuntimeException;

/**
 * Prints a value as JSON text. The child root node writes the value (its argument 0) to the
 * generator (its argument 1).
 */
@NodeInfo(shortName = "Json.Print")
@NodeChild("result")
@NodeField(name = "childNode", type = RootNode.class)
public abstract class JsonPrintNode extends ExpressionNode {

    /**
     * The child's call target is bound into the cached DirectCallNode when the cache is first
     * created.
     */
    protected abstract RootNode getChildNode();

    @Specialization
    protected String doParse(Object result,
                             @Cached JsonWriteNodes.InitGeneratorJsonWriterNode initGenerator,
                             @Cached("create(getChildNode().getCallTarget())") DirectCallNode childDirectCall) {
        // A new stream per run keeps the output of separate calls apart.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        JsonGenerator generator = initGenerator.execute(stream);
        // The child's return value is ignored; only what it writes to the generator ends up in the
        // result.
        childDirectCall.call(result, generator);
        return close(generator, stream);
    }

    /** Jackson buffers its output: the generator is closed before the stream is read. */
    @TruffleBoundary
    private String close(JsonGenerator generator, ByteArrayOutputStream stream) {
        try {
            generator.close();
        } catch (IOException e) {
            // An IOException from closing is rethrown as a runtime error tied to this node,
            // keeping only its message.
            throw new RawTruffleRuntimeException(e.getMessage(), this);
        }
        return stream.toString(StandardCharsets.UTF_8);
    }
}
