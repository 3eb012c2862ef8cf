package almero.connector.powerbi.v2.client;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.StringJoiner;

/**
 * A semantic model of a scanned workspace. Its parameters are the M expressions the scan returns
 * under "expressions".
 */
public class WorkspaceInfoDataset {

  private String id;
  private String name;
  private String description;
  private String configuredBy;
  private String targetStorageMode;
  private List<Table> tables = new ArrayList<>();
  @JsonProperty("expressions")
  private List<Parameter> parameters;
  private List<DatasourceUsage> datasourceUsages;
  private EndorsementDetails endorsementDetails;

  @SuppressWarnings({"unused"})
  public WorkspaceInfoDataset() {}

  private WorkspaceInfoDataset(Builder builder) {
    this.id = builder.id;
    this.name = builder.name;
    this.description = builder.description;
    this.configuredBy = builder.configuredBy;
    this.targetStorageMode = builder.targetStorageMode;
    this.tables = builder.tables;
    this.parameters = builder.parameters;
    this.datasourceUsages = builder.datasourceUsages;
    this.endorsementDetails = builder.endorsementDetails;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
  }

  public String getConfiguredBy() {
    return configuredBy;
  }

  public String getTargetStorageMode() {
    return targetStorageMode;
  }

  public List<Table> getTables() {
    return tables;
  }

  public List<Parameter> getParameters() {
    return parameters;
  }

  public List<DatasourceUsage> getDatasourceUsages() {
    return datasourceUsages;
  }

  public EndorsementDetails getEndorsementDetails() {
    return endorsementDetails;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    WorkspaceInfoDataset that = (WorkspaceInfoDataset) o;
    return Objects.equals(id, that.id) &&
        Objects.equals(name, that.name) &&
        Objects.equals(description, that.description) &&
        Objects.equals(configuredBy, that.configuredBy) &&
        Objects.equals(targetStorageMode, that.targetStorageMode) &&
        Objects.equals(tables, that.tables) &&
        Objects.equals(parameters, that.parameters) &&
        Objects.equals(datasourceUsages, that.datasourceUsages) &&
        Objects.equals(endorsementDetails, that.endorsementDetails);
  }

  @Override
  public int hashCode() {
    return Objects.hash(id, name, description, configuredBy, targetStorageMode, tables, parameters, datasourceUsages, endorsementDetails);
  }

  @Override
  public String toString() {
    return new StringJoiner(", ", WorkspaceInfoDataset.class.getSimpleName() + "[", "]")
        .add("id='" + id + "'")
        .add("name='" + name + "'")
        .add("description='" + description + "'")
        .add("configuredBy='" + configuredBy + "'")
        .add("targetStorageMode='" + targetStorageMode + "'")
        .add("tables=" + tables)
        .add("parameters=" + parameters)
        .add("datasourceUsages=" + datasourceUsages)
        .add("endorsementDetails=" + endorsementDetails)
        .toString();
  }

  public static Builder builder() {
    return new Builder();
  }

  public static class Builder {
    private String id;
    private String name;
    private String description;
    private String configuredBy;
    private String targetStorageMode;
    private List<Table> tables = new ArrayList<>();
    private List<Parameter> parameters;
    private List<DatasourceUsage> datasourceUsages;
    private EndorsementDetails endorsementDetails;

    public Builder id(String id) {
      this.id = id;
      return this;
    }

    public Builder name(String name) {
      this.name = name;
      return this;
    }

    public Builder description(String description) {
      this.description = description;
      return this;
    }

    public Builder configuredBy(String configuredBy) {
      this.configuredBy = configuredBy;
      return this;
    }

    public Builder targetStorageMode(String targetStorageMode) {
      this.targetStorageMode = targetStorageMode;
      return this;
    }

    public Builder tables(List<Table> tables) {
      this.tables = tables;
      return this;
    }

    public Builder parameters(List<Parameter> parameters) {
      this.parameters = parameters;
      return this;
    }

    public Builder datasourceUsages(List<DatasourceUsage> datasourceUsages) {
      this.datasourceUsages = datasourceUsages;
      return this;
    }

    public Builder endorsementDetails(EndorsementDetails endorsementDetails) {
      this.endorsementDetails = endorsementDetails;
      return this;
    }

    public WorkspaceInfoDataset build() {
      return new WorkspaceInfoDataset(this);
    }
  }
}
