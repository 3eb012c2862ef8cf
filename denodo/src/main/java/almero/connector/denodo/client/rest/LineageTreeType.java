package almero.connector.denodo.client.rest;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * enum from denodo lineage doc
 * <pre>
 *   Base: Base view
 *   DF (Data Flow): Depth first algorithm operation.
 *   Custom: Custom query.
 *   Essbase: Essbase partition.
 *   Excel: Excel file partition.
 *   Flatten: Flatten operation.
 *   Forbidden: Forbidden view.
 *   GroupBy: GroupBy operation.
 *   Interface: Basic Interface element.
 *   Intersect: Intersect operation.
 *   JDBC: JDBC partition.
 *   JOIN: Join operation.
 *   JSON: JSON file partition.
 *   LDAP: LDAP partition.
 *   Minus: Minus operation.
 *   ODBC: ODBC partition.
 *   Projection: Projection operation.
 *   SapBwBapi: SAP Bw Bapi partition.
 *   SapERP: SAP ERP partition.
 *   Selection: Selection operation.
 *   StoredProcedure: Store procedure call.
 *   Summary: Useless operation.
 *   Union: Union operation.
 *   WS: WebService partition.
 *   XML: XML file partition.
 * </pre>
 */

public enum LineageTreeType {
  /**
   * Constant names are the accepted input spellings: parse matches them after upper-casing, so
   * renaming a constant changes what parses.
   */
  BASE(LineageTreeNature.VIEW),
  DF(LineageTreeNature.DATASOURCE),
  CUSTOM(LineageTreeNature.UNKNOWN),
  ESSBASE(LineageTreeNature.DATASOURCE),
  EXCEL(LineageTreeNature.DATASOURCE),
  FLATTEN(LineageTreeNature.VIEW),
  FORBIDDEN(LineageTreeNature.UNKNOWN),
  GROUPBY(LineageTreeNature.VIEW),
  INTERFACE(LineageTreeNature.VIEW),
  INTERSECT(LineageTreeNature.VIEW),
  JDBC(LineageTreeNature.DATASOURCE),
  JOIN(LineageTreeNature.VIEW),
  JSON(LineageTreeNature.DATASOURCE),
  LDAP(LineageTreeNature.DATASOURCE),
  MINUS(LineageTreeNature.VIEW),
  ODBC(LineageTreeNature.DATASOURCE),
  PROJECTION(LineageTreeNature.VIEW),
  SAPBWBAPI(LineageTreeNature.DATASOURCE),
  SAPERP(LineageTreeNature.DATASOURCE),
  SELECTION(LineageTreeNature.VIEW),
  STOREDPROCEDURE(LineageTreeNature.UNKNOWN),
  SUMMARY(LineageTreeNature.UNKNOWN),
  UNION(LineageTreeNature.VIEW),
  WS(LineageTreeNature.DATASOURCE),
  XML(LineageTreeNature.DATASOURCE),
  /**
   * Target of parse for any unmatched value, e.g. "Data Flow" or "Store Procedure", which contain
   * characters no constant name has.
   */
  UNKNOWN(LineageTreeNature.UNKNOWN);

  private final LineageTreeNature nature;

  LineageTreeType(LineageTreeNature nature) {
    this.nature = nature;
  }

  public LineageTreeNature nature() {
    return nature;
  }

  /**
   * Creates instances of {@link LineageTreeType} overlooking case and using
   * {@link LineageTreeType#UNKNOWN} for unmatched values.
   *
   * @param type the object to be created from this method
   * @return the enum representation of {@code type}
   * @throws NullPointerException, if type is null
   */
  @JsonCreator
  public static LineageTreeType parse(String type) {
    try {
      // toUpperCase uses the default locale, and valueOf needs an exact match, so "GroupBy" gives
      // GROUPBY. A null type throws NullPointerException here, which the catch does not handle.
      return LineageTreeType.valueOf(type.toUpperCase());
    } catch (IllegalArgumentException e) {
      return LineageTreeType.UNKNOWN;
    }
  }
}
