package almero.connector.denodo.client.rest;

import lombok.Builder;
import lombok.Data;
import lombok.extern.jackson.Jacksonized;

/**
 * Denodo VDP order-by field of a query sent to
 * /public/api/query/execute
 */
@Data
@Builder
@Jacksonized
public class SearchField {

  /*
  "field": "string"
   */

  private String field;
}
