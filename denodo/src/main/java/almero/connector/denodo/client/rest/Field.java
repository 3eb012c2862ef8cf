package almero.connector.denodo.client.rest;

import lombok.Builder;
import lombok.Data;
import lombok.extern.jackson.Jacksonized;

/**
 * Denodo VDP view field, an element of the schema returned by
 * /public/api/view-details
 */
@Data
@Builder
@Jacksonized
public class Field {

  /*
  "name": "string",
  "type": "string",
  "description": "string"
   */

  private String name;
  /**
   * Raw type name as sent by the server. TypeUtil.toJDataType maps it to a JDataType.
   */
  private String type;
  private String description;
}
