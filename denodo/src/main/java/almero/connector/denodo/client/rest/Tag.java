package almero.connector.denodo.client.rest;

import lombok.Builder;
import lombok.Data;
import lombok.extern.jackson.Jacksonized;

/**
 * Denodo VDP tag of a view, an element of the tag list returned by
 * /public/api/view-details
 */
@Data
@Builder
@Jacksonized
public class Tag {

  /*
  "name": "string"
   */

  private String name;
}
