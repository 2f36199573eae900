/*
 * Streams rows out of an XML document with a StAX reader. The constructor moves to the root's
 * start tag. Each next moves to the following tag under the root and reads that whole element into
 * an in-memory Element tree. It then maps the tree onto the row type through RowConverter. Only
 * one row's tree is held at a time. done latches when the root's end tag is reached. close closes
 * both the stream reader and the Reader beneath it.
 */
package raw.runtime.truffle.runtime.generator.collection.compute_next.sources;

import com.oracle.truffle.api.CompilerDirectives;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import raw.compiler.rql2.source.Rql2ListType;
import raw.compiler.rql2.source.Rql2RecordType;
import raw.compiler.rql2.source.Rql2TypeWithProperties;
import raw.runtime.truffle.runtime.exceptions.BreakException;
import raw.runtime.truffle.runtime.exceptions.RawTruffleRuntimeException;
import raw.runtime.truffle.runtime.list.ListPacker;
import raw.runtime.truffle.runtime.record.RecordObject;

/**
 * The rows of an XML document: the child elements of its root element, in order, each read as a
 * value of the row type. A record field is the attribute of its name, else the child element of its
 * name; a list field is all the child elements of its name; a scalar is the text of its element.
 */
final class XmlRows {
    /**
     * One factory, shared by every instance, with DTD support and external entities switched off.
     */
    private static final XMLInputFactory FACTORY = newFactory();

    private final Reader in;
    private final XMLStreamReader reader;
    /**
     * Set once the root's end tag is read; later calls break without touching the reader.
     */
    private boolean done;

    /** An element read into memory. */
    private static final class Element {
        final String name;
        final Map<String, String> attributes = new HashMap<>();
        final StringBuilder text = new StringBuilder();
        final List<Element> children = new ArrayList<>();

        Element(String name) {
            this.name = name;
        }
    }

    @CompilerDirectives.TruffleBoundary
    XmlRows(Reader in) {
        this.in = in;
        try {
            reader = FACTORY.createXMLStreamReader(in);
            // nextTag skips whitespace, comments and processing instructions and lands on the
            // root's start tag. Other content before the root, or an empty document, throws
            // XMLStreamException.
            reader.nextTag();
        } catch (XMLStreamException e) {
            // On failure the passed Reader is still closed. reader may be unassigned here, which
            // close checks for.
            close();
            throw new RawTruffleRuntimeException("failed to read XML: " + e.getMessage());
        }
    }

    private static XMLInputFactory newFactory() {
        XMLInputFactory factory = XMLInputFactory.newFactory();
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        return factory;
    }

    /** The next row; a BreakException after the last. */
    @CompilerDirectives.TruffleBoundary
    Object next(Rql2TypeWithProperties rowType) {
        if (done) {
            throw new BreakException();
        }
        try {
            // Starting after the previous row's end tag (or the root's start tag), the next tag is
            // either a row's start tag or the root's end tag. Non-whitespace text between rows
            // throws XMLStreamException.
            if (reader.nextTag() == XMLStreamConstants.END_ELEMENT) {
                done = true;
                throw new BreakException();
            }
            // readElement consumes the row up to its end tag, leaving the reader where the next
            // call starts.
            return value(readElement(), rowType);
        } catch (XMLStreamException e) {
            throw new RawTruffleRuntimeException("failed to read XML: " + e.getMessage());
        }
    }

    @CompilerDirectives.TruffleBoundary
    void close() {
        try {
            if (reader != null) {
                reader.close();
            }
            // XMLStreamReader.close does not close its underlying source, so the Reader is closed
            // separately.
            in.close();
        } catch (XMLStreamException | IOException e) {
            // nothing more is read
        }
    }

    /** Reads the element the reader is on, up to its end. */
    private Element readElement() throws XMLStreamException {
        // Attributes are keyed by local name, so prefixes are dropped; two attributes with the
        // same local name keep the last one.
        Element element = new Element(reader.getLocalName());
        for (int i = 0; i < reader.getAttributeCount(); i++) {
            element.attributes.put(reader.getAttributeLocalName(i), reader.getAttributeValue(i));
        }
        while (true) {
            switch (reader.next()) {
                case XMLStreamConstants.START_ELEMENT:
                    // Nested elements are read recursively, and a child's text is kept apart from
                    // its parent's text. For <a>x<b>y</b>z</a>, a has text "xz" and child b has
                    // text "y".
                    element.children.add(readElement());
                    break;
                case XMLStreamConstants.CHARACTERS:
                case XMLStreamConstants.CDATA:
                case XMLStreamConstants.SPACE:
                    element.text.append(reader.getText());
                    break;
                case XMLStreamConstants.END_ELEMENT:
                    return element;
                // Comments, processing instructions and other events are ignored.
                default:
                    break;
            }
        }
    }

    /** The value of an element (null if there is none). */
    private static Object value(Element element, Rql2TypeWithProperties type) {
        // A record is built from the element's tree. A missing element (null) still goes through
        // convert, so a nullable type gives an empty option.
        if (type.withoutProperties() instanceof Rql2RecordType) {
            return RowConverter.convert(type, plain -> element == null ? null : record(element, (Rql2RecordType) plain));
        }
        // A scalar is the element's full text, whitespace included; RowConverter trims it unless
        // the type is a string.
        return RowConverter.fromText(element == null ? null : element.text.toString(), type);
    }

    private static RecordObject record(Element element, Rql2RecordType type) {
        RecordObject record = new RecordObject();
        String[] names = type.getFieldNames();
        Rql2TypeWithProperties[] types = type.getFieldTypes();
        for (int i = 0; i < names.length; i++) {
            RowConverter.addField(record, names[i], field(element, names[i], types[i]));
        }
        return record;
    }

    private static Object field(Element parent, String name, Rql2TypeWithProperties type) {
        String attribute = parent.attributes.get(name);
        // An attribute wins over a child element of the same name.
        if (attribute != null) {
            return RowConverter.fromText(attribute, type);
        }
        List<Element> matches = new ArrayList<>();
        for (Element child : parent.children) {
            if (child.name.equals(name)) {
                matches.add(child);
            }
        }
        // A list field collects every child with the name, each converted with the inner type. No
        // matching child gives an empty list, not a missing value.
        if (type.withoutProperties() instanceof Rql2ListType) {
            return RowConverter.convert(type, plain -> {
                Rql2ListType listType = (Rql2ListType) plain;
                List<Object> items = new ArrayList<>();
                for (Element match : matches) {
                    items.add(value(match, listType.getInnerType()));
                }
                return ListPacker.pack(listType.getInnerType(), items.toArray());
            });
        }
        // A scalar or record field takes the first matching child only; later children with the
        // same name are ignored.
        return value(matches.isEmpty() ? null : matches.get(0), type);
    }
}
