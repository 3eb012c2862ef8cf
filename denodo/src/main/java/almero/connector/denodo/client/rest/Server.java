package almero.connector.denodo.client.rest;

import lombok.Builder;
import lombok.Data;
import lombok.extern.jackson.Jacksonized;

/**
 * Denodo VDP server, an element of the list returned by
 * /public/api/configuration/servers
 */
@Data
@Builder
@Jacksonized
public class Server {

  /*
  "id": 1,
  "name": "string",
  "url": "//host:9999/admin"
   */

  private Long id;
  /**
   * This URL, such as //host:9999/admin, becomes the first part of every inventoried path.
   */
  private String url;
}
