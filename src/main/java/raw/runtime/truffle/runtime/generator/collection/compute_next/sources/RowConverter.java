package raw.runtime.truffle.runtime.generator.collection.compute_next.sources;

import com.oracle.truffle.api.CompilerDirectives;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.function.Function;

import raw.compiler.rql2.source.Rql2PrimitiveType;
import raw.compiler.rql2.source.Rql2RecordType;
import raw.compiler.rql2.source.Rql2TypeWithProperties;
import raw.runtime.truffle.ast.TypeGuards;
import raw.runtime.truffle.ast.tryable_nullable.TryableNullableNodesFactory;
import raw.runtime.truffle.runtime.exceptions.RawTruffleRuntimeException;
import raw.runtime.truffle.runtime.option.EmptyOption;
import raw.runtime.truffle.runtime.primitives.DateObject;
import raw.runtime.truffle.runtime.primitives.DecimalObject;
import raw.runtime.truffle.runtime.primitives.TimeObject;
import raw.runtime.truffle.runtime.primitives.TimestampObject;
import raw.runtime.truffle.runtime.record.RecordNodesFactory;
import raw.runtime.truffle.runtime.record.RecordObject;
import raw.runtime.truffle.runtime.tryable.ObjectTryable;

/**
 * Turns what a reader found (a text cell, an SQL column...) into a value of the declared type. A
 * tryable type catches the error of its value as a failure; a nullable type gives an empty option
 * for a missing value; a missing value of another type is an error.
 */
final class RowConverter {

    private RowConverter() {}

    /**
     * The value of the type; read gets the type without its properties and returns null for a
     * missing value.
     */
    @CompilerDirectives.TruffleBoundary
    static Object convert(Rql2TypeWithProperties type, Function<Rql2TypeWithProperties, Object> read) {
        if (type.isTryable()) {
            try {
                Object value = convert(type.withProperties(type.isNullable(), false), read);
                return TryableNullableNodesFactory.BoxTryableNodeGen.getUncached().execute(value);
            } catch (RawTruffleRuntimeException e) {
                return ObjectTryable.BuildFailure(e.getMessage());
            }
        }
        Object value = read.apply(type.withoutProperties());
        if (type.isNullable()) {
            return value == null ? new EmptyOption() : TryableNullableNodesFactory.BoxOptionNodeGen.getUncached().execute(value);
        }
        if (value == null) {
            throw new RawTruffleRuntimeException("missing value for " + type);
        }
        return value;
    }

    /**
     * The value of a text cell; null is a missing cell. An empty cell is missing too, unless it is
     * a string that is not nullable.
     */
    static Object fromText(String text, Rql2TypeWithProperties type) {
        return convert(type, plain -> text == null || text.isEmpty() && (type.isNullable() || !TypeGuards.isStringKind(plain))
                ? null
                : parseText(text, plain));
    }

    /** A record of the cells in field order; missing cells are missing values. */
    @CompilerDirectives.TruffleBoundary
    static RecordObject fromCells(List<String> cells, Rql2RecordType type) {
        RecordObject record = new RecordObject();
        String[] names = type.getFieldNames();
        Rql2TypeWithProperties[] types = type.getFieldTypes();
        for (int i = 0; i < names.length; i++) {
            addField(record, names[i], fromText(i < cells.size() ? cells.get(i) : null, types[i]));
        }
        return record;
    }

    static void addField(RecordObject record, String name, Object value) {
        RecordNodesFactory.AddByKeyNodeGen.getUncached().execute(record, name, value);
    }

    @CompilerDirectives.TruffleBoundary
    static Object parseText(String text, Rql2TypeWithProperties type) {
        if (!(type instanceof Rql2PrimitiveType)) {
            throw new RawTruffleRuntimeException("cannot read a " + type + " from text");
        }
        String trimmed = text.trim();
        try {
            switch (((Rql2PrimitiveType) type).getKind()) {
                case BYTE:
                    return Byte.parseByte(trimmed);
                case SHORT:
                    return Short.parseShort(trimmed);
                case INT:
                    return Integer.parseInt(trimmed);
                case LONG:
                    return Long.parseLong(trimmed);
                case FLOAT:
                    return Float.parseFloat(trimmed);
                case DOUBLE:
                    return Double.parseDouble(trimmed);
                case DECIMAL:
                    return new DecimalObject(new BigDecimal(trimmed));
                case BOOL:
                    if (trimmed.equalsIgnoreCase("true") || trimmed.equalsIgnoreCase("false")) {
                        return Boolean.parseBoolean(trimmed);
                    }
                    break;
                case STRING:
                    return text;
                case DATE:
                    return new DateObject(LocalDate.parse(trimmed));
                case TIME:
                    return new TimeObject(LocalTime.parse(trimmed));
                case TIMESTAMP:
                    return new TimestampObject(LocalDateTime.parse(trimmed.replace(' ', 'T')));
                default:
                    throw new RawTruffleRuntimeException("cannot read a " + type + " from text");
            }
        } catch (NumberFormatException | DateTimeParseException e) {
            // the message follows
        }
        throw new RawTruffleRuntimeException("cannot parse '" + text + "' as " + type);
    }
}
