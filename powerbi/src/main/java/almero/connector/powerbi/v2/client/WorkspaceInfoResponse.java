/*
 * Wraps a list of workspaces and offers flattened views over them: getReports and getDatasets
 * stream every report or dataset of every workspace in list order, and the two dataset lookups
 * scan that stream for a matching id. The list itself is handed out only as an unmodifiable view.
 */
package almero.connector.powerbi.v2.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.StringJoiner;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import almero.connector.commons.util.StringUtil;

public class WorkspaceInfoResponse {

  /**
   * Starts as an empty list when the no-argument constructor is used.
   */
  private List<WorkspaceInfo> workspaces = new ArrayList<>();

  @SuppressWarnings({"unused", "squid:S1186"})
  public WorkspaceInfoResponse() {}

  /**
   * Constructor used by {@link Builder}.
   *
   * @param builder the builder to copy
   */
  public WorkspaceInfoResponse(Builder builder) {
    this.workspaces = builder.workspaces;
  }

  public List<WorkspaceInfo> getWorkspaces() {
    return Collections.unmodifiableList(workspaces);
  }

  /**
   * Builds a new stream on each call, since a Java stream can be consumed only once.
   */
  public Stream<WorkspaceInfoReport> getReports() {
    return getWorkspaces().stream().flatMap(w -> w.getReports().stream());
  }

  public Stream<WorkspaceInfoDataset> getDatasets() {
    return getWorkspaces().stream().flatMap(w -> w.getDatasets().stream());
  }

  public @Nullable
  WorkspaceInfoDataset getDatasetById(String datasetId) {
    if (StringUtil.isEmpty(datasetId)) {
      return null;
    }

    // With duplicate ids the first match in workspace order wins; no match gives null.
    return getDatasets().filter(f -> datasetId.equals(f.getId())).findFirst().orElse(null);
  }

  /**
   * Without a match the collected list is empty and get(0) throws IndexOutOfBoundsException,
   * unlike getDatasetById, which returns null.
   */
  public String getDatasetNameById(String datasetId) {
    return getDatasets()
        .filter(f -> datasetId.equals(f.getId()))
        .map(WorkspaceInfoDataset::getName)
        .collect(Collectors.toList())
        .get(0);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    WorkspaceInfoResponse that = (WorkspaceInfoResponse) o;
    return Objects.equals(workspaces, that.workspaces);
  }

  @Override
  public int hashCode() {
    return Objects.hash(workspaces);
  }

  @Override
  public String toString() {
    return new StringJoiner(", ", WorkspaceInfoResponse.class.getSimpleName() + "[", "]")
        .add("workspaces=" + workspaces)
        .toString();
  }

  public static Builder builder() {
    return new Builder();
  }

  public static class Builder {

    private List<WorkspaceInfo> workspaces;

    public Builder workspaces(List<WorkspaceInfo> workspaceList) {
      // Stores an unmodifiable view, not a copy, so edits the caller makes to its own list still
      // show through.
      this.workspaces = Collections.unmodifiableList(workspaceList);
      return this;
    }

    public WorkspaceInfoResponse build() {
      return new WorkspaceInfoResponse(this);
    }
  }
}
