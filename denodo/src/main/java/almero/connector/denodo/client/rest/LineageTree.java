package almero.connector.denodo.client.rest;

import java.util.List;

import lombok.Builder;
import lombok.Data;
import lombok.extern.jackson.Jacksonized;

/**
 * Denodo VDP lineage tree of a view: the node of the view and, below it, what it is built from,
 * returned by /public/api/views/tree/lineage
 */
@Data
@Builder
@Jacksonized
public class LineageTree {

  /*
  "name": "string",
  "database": "string",
  "type": "Base",
  "privateNode": false,
  "children": [ ... ]
   */

  private String name;
  private String database;
  private LineageTreeType type;
  private boolean privateNode;
  @Builder.Default
  private List<LineageTree> children = List.of();
}
