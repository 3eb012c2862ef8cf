package almero.connector.denodo.client.rest;

import lombok.Builder;
import lombok.Data;
import lombok.extern.jackson.Jacksonized;

/**
 * Denodo VDP SearchCondition, a condition of a query sent to
 * /public/api/query/execute
 */
@Data
@Builder
@Jacksonized
public class SearchCondition {

  /*

      "expression": "string",

    */

  private String expression;
}
