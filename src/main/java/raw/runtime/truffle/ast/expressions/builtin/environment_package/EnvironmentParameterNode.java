/*
 * Returns a program parameter as a typed value. The fixed paramType field selects exactly one
 * specialization through the TypeGuards predicates, and the key child supplies the name. Each
 * specialization fetches the text through param, which fails on a missing key, and parses it with
 * the matching JDK parser. Parse failures go through notOfKind, so every bad input gives the same
 * message shape. A paramType with a flag, or of a kind not guarded here, matches no
 * specialization.
 */
package raw.runtime.truffle.ast.expressions.builtin.environment_package;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.ImportStatic;
import com.oracle.truffle.api.dsl.NodeChild;
import com.oracle.truffle.api.dsl.NodeField;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.api.nodes.NodeInfo;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeParseException;

import raw.compiler.rql2.source.Rql2Type;
import raw.runtime.truffle.ExpressionNode;
import raw.runtime.truffle.RawContext;
import raw.runtime.truffle.ast.TypeGuards;
import raw.runtime.truffle.ast.expressions.builtin.temporals.interval_package.IntervalParseNode;
import raw.runtime.truffle.runtime.exceptions.RawTruffleRuntimeException;
import raw.runtime.truffle.runtime.primitives.DateObject;
import raw.runtime.truffle.runtime.primitives.DecimalObject;
import raw.runtime.truffle.runtime.primitives.IntervalObject;
import raw.runtime.truffle.runtime.primitives.TimeObject;
import raw.runtime.truffle.runtime.primitives.TimestampObject;

/**
 * Reads a parameter of the program by its key and converts its text to the value of paramType:
 * a number as Java parses it, a bool as true or false, a date, time or timestamp in ISO form
 * (2020-12-31, 23:59:59, 2020-12-31T23:59:59) and an interval as Interval.Parse reads it. A
 * missing key or a text that is not of the kind raises a runtime error.
 */
@NodeInfo(shortName = "Environment.Parameter")
@NodeChild(value = "key")
@NodeField(name = "paramType", type = Rql2Type.class)
@ImportStatic(TypeGuards.class)
public abstract class EnvironmentParameterNode extends ExpressionNode {

  protected abstract Rql2Type getParamType();

  @Specialization(guards = {"isByteKind(getParamType())"})
  @CompilerDirectives.TruffleBoundary
  protected byte getByte(String key) {
    String text = param(key);
    try {
      // Java's range rules apply: "127" parses, while "128" and "1.0" raise the byte error. A
      // leading "+" or "-" is accepted. The other integer cases behave the same way within their
      // own ranges.
      return Byte.parseByte(text);
    } catch (NumberFormatException e) {
      throw notOfKind(key, text, "byte");
    }
  }

  @Specialization(guards = {"isShortKind(getParamType())"})
  @CompilerDirectives.TruffleBoundary
  protected short getShort(String key) {
    String text = param(key);
    try {
      return Short.parseShort(text);
    } catch (NumberFormatException e) {
      throw notOfKind(key, text, "short");
    }
  }

  @Specialization(guards = {"isIntKind(getParamType())"})
  @CompilerDirectives.TruffleBoundary
  protected int getInt(String key) {
    String text = param(key);
    try {
      return Integer.parseInt(text);
    } catch (NumberFormatException e) {
      throw notOfKind(key, text, "int");
    }
  }

  @Specialization(guards = {"isLongKind(getParamType())"})
  @CompilerDirectives.TruffleBoundary
  protected long getLong(String key) {
    String text = param(key);
    try {
      return Long.parseLong(text);
    } catch (NumberFormatException e) {
      throw notOfKind(key, text, "long");
    }
  }

  @Specialization(guards = {"isFloatKind(getParamType())"})
  @CompilerDirectives.TruffleBoundary
  protected float getFloat(String key) {
    String text = param(key);
    try {
      // Unlike the integer parsers, this one trims surrounding whitespace and accepts forms such
      // as "1e3", "NaN", "Infinity" and a trailing "f". The double parser does the same.
      return Float.parseFloat(text);
    } catch (NumberFormatException e) {
      throw notOfKind(key, text, "float");
    }
  }

  @Specialization(guards = {"isDoubleKind(getParamType())"})
  @CompilerDirectives.TruffleBoundary
  protected double getDouble(String key) {
    String text = param(key);
    try {
      return Double.parseDouble(text);
    } catch (NumberFormatException e) {
      throw notOfKind(key, text, "double");
    }
  }

  @Specialization(guards = {"isDecimalKind(getParamType())"})
  @CompilerDirectives.TruffleBoundary
  protected Object getDecimal(String key) {
    String text = param(key);
    try {
      // The scale is kept from the text: "1.50" keeps two decimal places, and "1e3" is accepted.
      return new DecimalObject(new BigDecimal(text));
    } catch (NumberFormatException e) {
      throw notOfKind(key, text, "decimal");
    }
  }

  @Specialization(guards = {"isBooleanKind(getParamType())"})
  @CompilerDirectives.TruffleBoundary
  protected boolean getBool(String key) {
    String text = param(key);
    // Only the exact lowercase words are accepted, so "True" or " true" raise the bool error.
    if (text.equals("true")) {
      return true;
    } else if (text.equals("false")) {
      return false;
    }
    throw notOfKind(key, text, "bool");
  }

  @Specialization(guards = {"isStringKind(getParamType())"})
  @CompilerDirectives.TruffleBoundary
  protected Object getString(String key) {
    // The text is returned unchanged, including an empty string.
    return param(key);
  }

  @Specialization(guards = {"isDateKind(getParamType())"})
  @CompilerDirectives.TruffleBoundary
  protected Object getDate(String key) {
    String text = param(key);
    try {
      // The date must be in ISO form, as in the class comment: "2020-1-5" fails, since month and
      // day need two digits.
      return new DateObject(LocalDate.parse(text));
    } catch (DateTimeParseException e) {
      throw notOfKind(key, text, "date");
    }
  }

  @Specialization(guards = {"isTimeKind(getParamType())"})
  @CompilerDirectives.TruffleBoundary
  protected Object getTime(String key) {
    String text = param(key);
    try {
      // ISO local time also accepts "23:59" with no seconds, and fractional seconds such as
      // "23:59:59.5".
      return new TimeObject(LocalTime.parse(text));
    } catch (DateTimeParseException e) {
      throw notOfKind(key, text, "time");
    }
  }

  @Specialization(guards = {"isTimestampKind(getParamType())"})
  @CompilerDirectives.TruffleBoundary
  protected Object getTimestamp(String key) {
    String text = param(key);
    try {
      return new TimestampObject(LocalDateTime.parse(text));
    } catch (DateTimeParseException e) {
      throw notOfKind(key, text, "timestamp");
    }
  }

  @Specialization(guards = {"isIntervalKind(getParamType())"})
  @CompilerDirectives.TruffleBoundary
  protected Object getInterval(String key) {
    String text = param(key);
    // A null array is treated as text not of the kind. A null entry becomes 0, so fields the text
    // leaves out default to zero. The first eight values fill the interval in order.
    String[] fields = IntervalParseNode.fields(text);
    if (fields == null) {
      throw notOfKind(key, text, "interval");
    }
    int[] values = new int[fields.length];
    try {
      for (int i = 0; i < fields.length; i++) {
        // A field too large for an int also throws NumberFormatException here and is reported as
        // an invalid interval.
        values[i] = fields[i] == null ? 0 : Integer.parseInt(fields[i]);
      }
    } catch (NumberFormatException e) {
      throw notOfKind(key, text, "interval");
    }
    return new IntervalObject(
        values[0], values[1], values[2], values[3], values[4], values[5], values[6], values[7]);
  }

  private String param(String key) {
    // getParam returns null for an unknown key. That is turned into an error here, so no parser
    // sees null.
    String text = RawContext.get(this).getParam(key);
    if (text == null) {
      throw new RawTruffleRuntimeException("could not find parameter " + key, this);
    }
    return text;
  }

  /**
   * This returns the exception rather than throwing it, so callers write "throw notOfKind(...)"
   * and the compiler sees the branch end. For example, key year, text "20x" and kind int give
   * "parameter year is not a valid int: '20x'".
   */
  private RawTruffleRuntimeException notOfKind(String key, String text, String kind) {
    return new RawTruffleRuntimeException(
        "parameter " + key + " is not a valid " + kind + ": '" + text + "'", this);
  }
}
