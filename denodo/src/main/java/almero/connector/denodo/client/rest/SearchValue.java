package almero.connector.denodo.client.rest;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Builder;
import lombok.Data;
import lombok.extern.jackson.Jacksonized;

/**
 * Denodo VDP value of a row of the result of
 * /public/api/query/execute
 */
@Data
@Builder
@Jacksonized
public class SearchValue {

  /*
  "origin": {
    "column": "string",
    "database": "string",
    "view": "string"
  },
  "value": "string"
   */

  private Origin origin;
  private String value;

  /**
   * The column the value belongs to, which the response gives under origin.
   */
  @JsonIgnore
  public String getColumn() {
    // A value without an origin has no column, so callers get null here instead of an exception.
    return origin != null ? origin.getColumn() : null;
  }

  /**
   * Only the column is read from the origin object.
   */
  @Data
  @Builder
  @Jacksonized
  public static class Origin {
    private String column;
  }
}
