package raw.runtime.truffle.runtime.iterable.sources;

import com.oracle.truffle.api.interop.TruffleObject;
import com.oracle.truffle.api.library.ExportLibrary;
import com.oracle.truffle.api.library.ExportMessage;

import raw.compiler.rql2.source.Rql2TypeWithProperties;
import raw.runtime.truffle.runtime.generator.collection.CollectionAbstractGenerator;
import raw.runtime.truffle.runtime.generator.collection.compute_next.sources.XmlParseComputeNext;
import raw.runtime.truffle.runtime.iterable.IterableLibrary;

/**
 * The rows of an XML document given as a string: the child elements of its root, each read as the
 * row type.
 */
@ExportLibrary(IterableLibrary.class)
public class XmlParseCollection implements TruffleObject {
    private final String text;
    private final Rql2TypeWithProperties rowType;

    public XmlParseCollection(String text, Rql2TypeWithProperties rowType) {
        this.text = text;
        this.rowType = rowType;
    }

    @ExportMessage
    boolean isIterable() {
        return true;
    }

    @ExportMessage
    Object getGenerator() {
        return new CollectionAbstractGenerator(new XmlParseComputeNext(text, rowType));
    }
}
