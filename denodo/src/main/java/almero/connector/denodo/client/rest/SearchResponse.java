package almero.connector.denodo.client.rest;

import java.util.List;

import lombok.Builder;
import lombok.Data;
import lombok.extern.jackson.Jacksonized;

/**
 * Denodo VDP SearchResponse Returns the rows returned as a result of a query.
 * /public/api/query/execute
 */
@Data
@Builder
@Jacksonized
public class SearchResponse {

  /*
  "rows": [
    {
      "values": [
        {
          "origin": {
            "column": "string",
            "database": "string",
            "view": "string"
          },
          "value": "string"
        }
      ]
    }
  ]
     */

  @Builder.Default
  private List<SearchRow> rows = List.of();
}
