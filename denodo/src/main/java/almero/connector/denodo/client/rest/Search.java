package almero.connector.denodo.client.rest;

import java.util.List;

import lombok.Builder;
import lombok.Data;
import lombok.extern.jackson.Jacksonized;

/**
 * Denodo VDP Search request, the query sent to
 * /public/api/query/execute
 */
@Data
@Builder
@Jacksonized
public class Search {

 /*
  "id": 0,
  "database": "BasicAdmin",
  "name": "VDP Search",
  "orderByFields": [
    {
      "field": "string",
      "order": "custom"
    }
  ],
  "outputFields": [
    {
      "alias": "string",
      "expression": "string",
      "field": "string"
    }
  ],
  "simpleConditions": [
    {
      "expression": "string"
    }
  ],
  "type": "string",
  "view": "string"
   */
  @Builder.Default
  private Integer id = 0;
  private String database;
  private String name;
  /**
   * Lists default to empty, and id to 0, so a request built without them sends empty arrays rather
   * than null fields.
   */
  @Builder.Default
  private List<SearchField> orderByFields = List.of();
  @Builder.Default
  private List<RequestOutputFields> outputFields = List.of();
  @Builder.Default
  private List<SearchCondition> simpleConditions = List.of();
  private String type;
  private String view;
}
