package almero.connector.denodo.client.rest;

import java.util.List;

import lombok.Builder;
import lombok.Data;
import lombok.extern.jackson.Jacksonized;

/**
 * Denodo VDP view details: its fields, tags and categories, returned by
 * /public/api/view-details
 */
@Data
@Builder
@Jacksonized
public class ViewDetail {

  /*
  "schema": [
    {
      "name": "string",
      "type": "string",
      "description": "string"
    }
  ],
  "tags": [
    {
      "name": "string"
    }
  ],
  "categories": [
    {
      "name": "string"
    }
  ]
   */

  @Builder.Default
  private List<Field> schema = List.of();
  /**
   * Each list defaults to empty, so a response that lacks schema, tags or categories still yields
   * empty lists rather than null.
   */
  @Builder.Default
  private List<Tag> tags = List.of();
  @Builder.Default
  private List<Category> categories = List.of();
}
