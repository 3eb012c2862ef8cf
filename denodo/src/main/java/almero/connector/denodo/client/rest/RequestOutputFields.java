package almero.connector.denodo.client.rest;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Builder;
import lombok.Data;
import lombok.extern.jackson.Jacksonized;

/**
 * Denodo VDP output field of a query sent to
 * /public/api/query/execute
 */
@Data
@Builder
@Jacksonized
public class RequestOutputFields {

  /*
  "expression": "string",
  "field": "string"
   */

  private String expression;
  /**
   * Sent as the JSON "field" key next to "expression"; only type below is left out of the request
   * body.
   */
  private String field;
  /**
   * The Denodo type of the field, kept to type the values read back; not sent.
   */
  @JsonIgnore
  private String type;
}
