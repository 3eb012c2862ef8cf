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
  private String type;
  private String state;
  private List<WorkspaceInfoReport> reports = new ArrayList<>();
  private List<WorkspaceInfoDataset> datasets = new ArrayList<>();

  @SuppressWarnings({"unused"})
  public WorkspaceInfo() {}

  private WorkspaceInfo(Builder builder) {
    this.id = builder.id;
    this.name = builder.name;
    this.type = builder.type;
    this.state = builder.state;
    this.reports = builder.reports;
    this.datasets = builder.datasets;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getType() {
    return type;
  }

  public String getState() {
    return state;
  }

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
    WorkspaceInfo that = (WorkspaceInfo) o;
    return Objects.equals(id, that.id) &&
        Objects.equals(name, that.name) &&
        Objects.equals(type, that.type) &&
        Objects.equals(state, that.state) &&
        Objects.equals(reports, that.reports) &&
        Objects.equals(datasets, that.datasets);
  }

  @Override
  public int hashCode() {
    return Objects.hash(id, name, type, state, reports, datasets);
  }

  @Override
  public String toString() {
    return new StringJoiner(", ", WorkspaceInfo.class.getSimpleName() + "[", "]")
        .add("id='" + id + "'")
        .add("name='" + name + "'")
        .add("type='" + type + "'")
        .add("state='" + state + "'")
        .add("reports=" + reports)
        .add("datasets=" + datasets)
        .toString();
  }

  public static Builder builder() {
    return new Builder();
  }

  public static class Builder {
    private String id;
    private String name;
    private String type;
    private String state;
    private List<WorkspaceInfoReport> reports = new ArrayList<>();
    private List<WorkspaceInfoDataset> datasets = new ArrayList<>();

    public Builder id(String id) {
      this.id = id;
      return this;
    }

    public Builder name(String name) {
      this.name = name;
      return this;
    }

    public Builder type(String type) {
      this.type = type;
      return this;
    }

    public Builder state(String state) {
      this.state = state;
      return this;
    }

    public Builder reports(List<WorkspaceInfoReport> reports) {
      this.reports = reports;
      return this;
    }

    public Builder datasets(List<WorkspaceInfoDataset> datasets) {
      this.datasets = datasets;
      return this;
    }

    public WorkspaceInfo build() {
      return new WorkspaceInfo(this);
    }
  }
}
