package almero.connector.denodo.client.rest;

import lombok.Builder;
import lombok.Data;
import lombok.extern.jackson.Jacksonized;

/**
 * Denodo VDP view, an element of the list returned by
 * /public/api/views
 */
@Data
@Builder
@Jacksonized
public class View {

  /*
  "db": "string",
  "name": "string",
  "elementSubtype": "base",
  "lastModificationDate": "2021-03-05T10:15:30.123+0100",
  "path": "/string",
  "description": "string"
   */

  private String db;
  private String name;
  private String elementSubtype;
  /**
   * Kept as the raw string. Its offset has no colon, as in +0100, so parsing it needs a pattern
   * for that form.
   */
  private String lastModificationDate;
  private String path;
  private String description;
}
