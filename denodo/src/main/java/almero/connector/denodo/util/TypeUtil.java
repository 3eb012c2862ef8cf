/*
 * Maps type names to JDataType and to SampleFieldType, matching case-insensitively under
 * Locale.ROOT. The two mappings mostly agree, but "xml" becomes a String data type yet a STRUCT
 * sample field.
 */
package almero.connector.denodo.util;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

import almero.connector.commons.util.StringUtil;
import almero.connector.jdk.JDataType;
import almero.connector.sample.SampleFieldType;

public class TypeUtil {

  /**
   * Private constructor for utility class
   */
  private TypeUtil() {
  }

  /**
   * The type must be non-null, since it is lowercased without an empty check. Both "float" and
   * "double" widen to Double, and "blob" and any unlisted name give Unknown.
   */
  public static JDataType toJDataType(String type) {
    switch (type.toLowerCase(Locale.ROOT)) {
      case "boolean":
        return JDataType.Boolean;
      case "int":
        return JDataType.Integer;
      case "long":
        return JDataType.Long;
      case "float":
      case "double":
        return JDataType.Double;
      case "decimal":
        return JDataType.BigDecimal;
      case "hashmap":
        return JDataType.Map;
      case "string":
      case "text":
      case "xml":
      case "varchar":
        return JDataType.String;
      case "date":
      case "localdate":
        return JDataType.Date;
      case "blob":
      default:
        return JDataType.Unknown;
    }
  }

  /**
   * Null or empty input returns UNKNOWN before lowercasing. All the numeric names (int, long,
   * float, double, decimal) collapse into NUMBER.
   */
  public static SampleFieldType toSampleFieldType(@Nullable String type) {

    if (StringUtil.isEmpty(type)) {
      return SampleFieldType.UNKNOWN;
    }

    switch (type.toLowerCase(Locale.ROOT)) {
      case "boolean":
        return SampleFieldType.BOOLEAN;
      case "int":
      case "long":
      case "float":
      case "double":
      case "decimal":
        return SampleFieldType.NUMBER;
      case "hashmap":
      case "xml":
        return SampleFieldType.STRUCT;
      case "string":
      case "text":
      case "varchar":
        return SampleFieldType.STRING;
      case "date":
      case "localdate":
        return SampleFieldType.DATE;
      default:
        return SampleFieldType.UNKNOWN;
    }
  }
}
