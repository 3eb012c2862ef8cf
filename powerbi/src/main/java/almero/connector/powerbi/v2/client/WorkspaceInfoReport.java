/*
 * Holds one report entry of a workspace info result in fourteen fields, which are set only through
 * the nested Builder or left null by the no-argument constructor. Callers chain Builder setters in
 * any order and finish with build(), whose constructor copies each builder field across; the class
 * itself has no setters. equals, hashCode and toString all walk the same fourteen fields, so a new
 * field has to be added to all three, to the Builder and to the copying constructor.
 */
package almero.connector.powerbi.v2.client;

import java.util.List;
import java.util.Objects;
import java.util.StringJoiner;

import org.jetbrains.annotations.Nullable;

/**
 * Stores workspace report.
 */
public class WorkspaceInfoReport {

  private String id;
  private String name;
  private String description;
  private String datasetId;
  private String datasetWorkspaceId;
  private String reportType;
  /**
   * Timestamps and user fields are kept as plain strings; nothing in this class parses or checks
   * their format.
   */
  private String createdDateTime;
  private String modifiedDateTime;
  private String createdBy;
  private String modifiedBy;
  private String appId;
  private String originalReportObjectId;
  /**
   * Holds the very list passed to Builder.users, not a copy, so later changes to that list show
   * through getUsers, equals and hashCode.
   */
  private List<User> users;
  /**
   * The only field marked nullable, and its getter carries the same annotation; the other fields
   * are also null whenever their builder setter was never called.
   */
  private @Nullable
  EndorsementDetails endorsementDetails;

  /**
   * Leaves every field null, and the class offers no setters to fill them afterwards.
   */
  @SuppressWarnings({"unused"})
  public WorkspaceInfoReport() {}

  /**
   * Constructor used by the {@link Builder}.
   *
   * @param builder the builder to copy
   */
  public WorkspaceInfoReport(Builder builder) {
    // Copies field by field from the builder. The builder keeps its values, so calling build()
    // again yields an equal report that shares the same users list.
    this.id = builder.id;
    this.name = builder.name;
    this.description = builder.description;
    this.datasetId = builder.datasetId;
    this.datasetWorkspaceId = builder.datasetWorkspaceId;
    this.reportType = builder.reportType;
    this.createdDateTime = builder.createdDateTime;
    this.modifiedDateTime = builder.modifiedDateTime;
    this.createdBy = builder.createdBy;
    this.modifiedBy = builder.modifiedBy;
    this.appId = builder.appId;
    this.originalReportObjectId = builder.originalReportObjectId;
    this.users = builder.users;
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

  public String getDatasetId() {
    return datasetId;
  }

  public String getDatasetWorkspaceId() {
    return datasetWorkspaceId;
  }

  public String getReportType() {
    return reportType;
  }

  public String getCreatedDateTime() {
    return createdDateTime;
  }

  public String getModifiedDateTime() {
    return modifiedDateTime;
  }

  public String getCreatedBy() {
    return createdBy;
  }

  public String getModifiedBy() {
    return modifiedBy;
  }

  public String getAppId() {
    return appId;
  }

  public String getOriginalReportObjectId() {
    return originalReportObjectId;
  }

  /**
   * Returns the stored list itself, so any change made through it, where the list allows changes,
   * alters this report's equality and hash code.
   */
  public List<User> getUsers() {
    return users;
  }

  @org.jetbrains.annotations.Nullable
  public EndorsementDetails getEndorsementDetails() {
    return endorsementDetails;
  }

  @Override
  public String toString() {
    // Wraps string fields in single quotes and prints users and endorsementDetails through their
    // own toString; a null string field prints as id='null', which differs from an empty one,
    // id=''.
    return new StringJoiner(", ", WorkspaceInfoReport.class.getSimpleName() + "[", "]")
        .add("id='" + id + "'")
        .add("name='" + name + "'")
        .add("description='" + description + "'")
        .add("datasetId='" + datasetId + "'")
        .add("datasetWorkspaceId='" + datasetWorkspaceId + "'")
        .add("reportType='" + reportType + "'")
        .add("createdDateTime='" + createdDateTime + "'")
        .add("modifiedDateTime='" + modifiedDateTime + "'")
        .add("createdBy='" + createdBy + "'")
        .add("modifiedBy='" + modifiedBy + "'")
        .add("appId='" + appId + "'")
        .add("originalReportObjectId='" + originalReportObjectId + "'")
        .add("users=" + users)
        .add("endorsementDetails=" + endorsementDetails)
        .toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Uses getClass rather than instanceof, so an instance of a subclass is never equal to a plain
    // WorkspaceInfoReport.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    WorkspaceInfoReport that = (WorkspaceInfoReport) o;
    // Objects.equals treats two nulls as equal, so two reports built with nothing set compare
    // equal; users are compared element by element through List.equals.
    return Objects.equals(id, that.id) &&
        Objects.equals(name, that.name) &&
        Objects.equals(description, that.description) &&
        Objects.equals(datasetId, that.datasetId) &&
        Objects.equals(datasetWorkspaceId, that.datasetWorkspaceId) &&
        Objects.equals(reportType, that.reportType) &&
        Objects.equals(createdDateTime, that.createdDateTime) &&
        Objects.equals(modifiedDateTime, that.modifiedDateTime) &&
        Objects.equals(createdBy, that.createdBy) &&
        Objects.equals(modifiedBy, that.modifiedBy) &&
        Objects.equals(appId, that.appId) &&
        Objects.equals(originalReportObjectId, that.originalReportObjectId) &&
        Objects.equals(users, that.users) &&
        Objects.equals(endorsementDetails, that.endorsementDetails);
  }

  @Override
  public int hashCode() {
    // Hashes the same fields that equals compares, which keeps equal reports at equal hash codes;
    // reordering these arguments changes the hash values but not that contract.
    return Objects.hash(
        id,
        name,
        description,
        datasetId,
        datasetWorkspaceId,
        reportType,
        createdDateTime,
        modifiedDateTime,
        createdBy,
        modifiedBy,
        appId,
        originalReportObjectId,
        users,
        endorsementDetails);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Mutable, reusable collector of values whose setters return this so calls chain, e.g.
   * WorkspaceInfoReport.builder().id("r1").name("Sales").build(); unset fields stay null in the
   * result. Its field order differs from the outer class, which matters nowhere because values are
   * copied by name.
   */
  public static class Builder {

    private String id;
    private String name;
    private String description;
    private String createdDateTime;
    private String modifiedDateTime;
    private String createdBy;
    private String modifiedBy;
    private String datasetId;
    private String datasetWorkspaceId;
    private String reportType;
    private String appId;
    private String originalReportObjectId;
    private List<User> users;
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

    public Builder createdDateTime(String createdDateTime) {
      this.createdDateTime = createdDateTime;
      return this;
    }

    public Builder modifiedDateTime(String modifiedDateTime) {
      this.modifiedDateTime = modifiedDateTime;
      return this;
    }

    public Builder createdBy(String createdBy) {
      this.createdBy = createdBy;
      return this;
    }

    public Builder modifiedBy(String modifiedBy) {
      this.modifiedBy = modifiedBy;
      return this;
    }

    public Builder datasetId(String datasetId) {
      this.datasetId = datasetId;
      return this;
    }

    public Builder datasetWorkspaceId(String datasetWorkspaceId) {
      this.datasetWorkspaceId = datasetWorkspaceId;
      return this;
    }

    public Builder reportType(String reportType) {
      this.reportType = reportType;
      return this;
    }

    /**
     * Stores the caller's list reference without copying or wrapping it.
     */
    public Builder users(List<User> users) {
      this.users = users;
      return this;
    }

    public Builder endorsementDetails(EndorsementDetails endorsementDetails) {
      this.endorsementDetails = endorsementDetails;
      return this;
    }

    public Builder appId(String appId) {
      this.appId = appId;
      return this;
    }

    public Builder originalReportObjectId(String originalReportObjectId) {
      this.originalReportObjectId = originalReportObjectId;
      return this;
    }

    /**
     * Can be called more than once; each call creates a new report from the builder's current
     * values.
     */
    public WorkspaceInfoReport build() {
      return new WorkspaceInfoReport(this);
    }
  }
}
