package raw.runtime.truffle.ast.expressions.builtin.temporals.interval_package;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.Cached;
import com.oracle.truffle.api.dsl.NodeChild;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.nodes.NodeInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.boundary.BoundaryNodes;
import raw.runtime.truffle.runtime.exceptions.RawTruffleRuntimeException;
import raw.runtime.truffle.runtime.primitives.IntervalObject;
import raw.runtime.truffle.runtime.tryable.ObjectTryable;

/**
 * Parses an ISO-8601 duration such as P1Y2M3W4DT5H6M7.008S into a tryable interval. Every field is
 * optional and may be negative; the fraction of the seconds gives the millis (digits past the
 * third are dropped). Any other text, or a number too large for an int, gives a failure.
 */
@NodeInfo(shortName = "Interval.Parse")
@NodeChild(value = "format", type = ExpressionNode.class)
public abstract class IntervalParseNode extends ExpressionNode {

    private static final Pattern INTERVAL = Pattern.compile(
            "P(?:([-+]?\\d+)Y)?(?:([-+]?\\d+)M)?(?:([-+]?\\d+)W)?(?:([-+]?\\d+)D)?"
                    + "(?:T(?:([-+]?\\d+)H)?(?:([-+]?\\d+)M)?(?:([-+]?\\d+)(?:\\.(\\d+))?S)?)?");

    @Specialization
    protected Object parse(String format, @Cached BoundaryNodes.ParseIntNode parseIntNode) {
        String[] fields = fields(format);
        if (fields == null) {
            return ObjectTryable.BuildFailure(failure(format));
        }
        int[] values = new int[fields.length];
        try {
            for (int i = 0; i < fields.length; i++) {
                values[i] = fields[i] == null ? 0 : parseIntNode.execute(fields[i]);
            }
        } catch (RawTruffleRuntimeException e) {
            return ObjectTryable.BuildFailure(failure(format));
        }
        IntervalObject interval = new IntervalObject(values[0], values[1], values[2], values[3],
                values[4], values[5], values[6], values[7]);
        return ObjectTryable.BuildSuccess(interval);
    }

    @CompilerDirectives.TruffleBoundary
    private static String failure(String format) {
        return "cannot cast '" + format + "' to interval";
    }

    /**
     * The texts of the years, months, weeks, days, hours, minutes, seconds and millis of an
     * interval (null for a field that is absent), or null if the text is not an interval. The
     * millis carry the sign of the seconds.
     */
    @CompilerDirectives.TruffleBoundary
    public static String[] fields(String text) {
        Matcher m = INTERVAL.matcher(text);
        if (!m.matches() || text.equals("P") || text.endsWith("T")) {
            return null;
        }
        String[] fields = new String[8];
        for (int i = 0; i < 7; i++) {
            fields[i] = m.group(i + 1);
        }
        String fraction = m.group(8);
        if (fraction != null) {
            String millis = (fraction + "00").substring(0, 3);
            fields[7] = fields[6].startsWith("-") ? "-" + millis : millis;
        }
        return fields;
    }
}
