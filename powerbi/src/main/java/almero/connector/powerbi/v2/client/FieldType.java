/*
 * Maps a type name string to a connector DataType, grouping several names onto one type.
 */
package almero.connector.powerbi.v2.client;

import java.util.Locale;

import almero.connector.dataset.DataType;

public final class FieldType {
    public static DataType of(final String type) {
        // Lower-casing with Locale.ROOT makes the match case-insensitive whatever the default
        // locale is, so "Int64" and "INT64" both give Long; a null type throws
        // NullPointerException here.
        switch (type.toLowerCase(Locale.ROOT)) {
            case "string":
            case "text":
                return DataType.String;
            case "int64":
                return DataType.Long;
            case "int32":
                return DataType.Integer;
            case "int16":
                return DataType.Short;
            case "int8":
            case "byte":
                return DataType.Byte;
            // Decimal, currency and percentage map to Double, not Float, so their values are not
            // cut to single precision.
            case "decimal":
            case "currency":
            case "percentage":
            case "double":
            case "number":
            case "measure":
                return DataType.Double;
            case "binary":
                return DataType.Binary;
            // Any name not listed falls back to Unknown rather than throwing, so callers must
            // handle that value.
            default:
                return DataType.Unknown;
        }
    }
}
