package almero.connector.denodo.client.rest;

/**
 * enums of the different type of information of the lineage tree node.
 */
public enum LineageTreeNature {
  DATASOURCE,
  /**
   * Each LineageTreeType maps to one of these through nature().
   */
  VIEW,
  /**
   * questionable decision to map custom query and store procedure lineage irrelevant.
   */
  UNKNOWN
}
