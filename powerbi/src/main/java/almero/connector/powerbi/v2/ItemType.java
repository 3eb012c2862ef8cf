package almero.connector.powerbi.v2;

/**
 * Enum to represent the type of a PowerBI item. Each type have a nice label and a label used for the inventory
 */
public enum ItemType {

  REPORT("PowerBiReport", "reports"),
  DATASET("Dataset", "datasets");

  private final String label;
  private final String inventoryLabel;

  ItemType(String label, String inventoryLabel) {
    this.label = label;
    this.inventoryLabel = inventoryLabel;
  }

  public String getLabel() {
    return label;
  }

  public String getInventoryLabel() {
    return inventoryLabel;
  }
}
