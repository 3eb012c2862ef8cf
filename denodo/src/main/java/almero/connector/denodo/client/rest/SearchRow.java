package almero.connector.denodo.client.rest;

import java.util.List;

import lombok.Builder;
import lombok.Data;
import lombok.extern.jackson.Jacksonized;

/**
 * Denodo VDP row of the result of
 * /public/api/query/execute
 */
@Data
@Builder
@Jacksonized
public class SearchRow {

  /*
  "values": [ ... ]
   */

  @Builder.Default
  private List<SearchValue> values = List.of();
}
