/*
 * Holds a scanned workspace's id and name with its report and dataset lists. All four fields take
 * part in equality, hashing and the text form.
 */
package almero.connector.powerbi.v2.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.StringJoiner;

/**
 * A workspace as a scan result describes it, with its reports and semantic models. Both lists are
 * empty when the scan gives none.
 */
public class WorkspaceInfo {

  private String id;
  private String name;
  /**
   * Both lists start empty, so the getters return an empty list rather than null unless the field
   * is overwritten with null.
   */
  private List<WorkspaceInfoReport> reports = new ArrayList<>();
  private List<WorkspaceInfoDataset> datasets = new ArrayList<>();

  @SuppressWarnings({"unused"})
  public WorkspaceInfo() {}

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  /**
   * Returns the field itself, so changes to the list change this object.
   */
  public List<WorkspaceInfoReport> getReports() {
    return reports;
  }

  public List<WorkspaceInfoDataset> getDatasets() {
    return datasets;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    // Lists compare element by element in order, so the same reports in another order make two
    // instances unequal.
    WorkspaceInfo that = (WorkspaceInfo) o;
    return Objects.equals(id, that.id) &&
        Objects.equals(name, that.name) &&
        Objects.equals(reports, that.reports) &&
        Objects.equals(datasets, that.datasets);
  }

  @Override
  public int hashCode() {
    return Objects.hash(id, name, reports, datasets);
  }

  @Override
  public String toString() {
    return new StringJoiner(", ", WorkspaceInfo.class.getSimpleName() + "[", "]")
        .add("id='" + id + "'")
        .add("name='" + name + "'")
        .add("reports=" + reports)
        .add("datasets=" + datasets)
        .toString();
  }
}
