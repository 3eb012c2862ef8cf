package almero.connector.denodo.client.rest;

import lombok.Builder;
import lombok.Data;
import lombok.extern.jackson.Jacksonized;

/**
 * Denodo VDP category of a view, an element of the category list returned by
 * /public/api/view-details
 */
@Data
@Builder
@Jacksonized
public class Category {

  /*
  "name": "string"
   */

  private String name;
}
