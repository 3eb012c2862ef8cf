package almero.connector.powerbi.v2.client;

import java.util.Objects;
import java.util.StringJoiner;

/**
 * A published App, as the admin apps API lists it.
 */
public class Application {

  private String id;
  private String name;
  private String description;
  private String publishedBy;
  private String lastUpdate;
  private String workspaceId;

  @SuppressWarnings({"unused"})
  public Application() {}

  private Application(Builder builder) {
    this.id = builder.id;
    this.name = builder.name;
    this.description = builder.description;
    this.publishedBy = builder.publishedBy;
    this.lastUpdate = builder.lastUpdate;
    this.workspaceId = builder.workspaceId;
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

  public String getPublishedBy() {
    return publishedBy;
  }

  public String getLastUpdate() {
    return lastUpdate;
  }

  public String getWorkspaceId() {
    return workspaceId;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Application that = (Application) o;
    return Objects.equals(id, that.id) &&
        Objects.equals(name, that.name) &&
        Objects.equals(description, that.description) &&
        Objects.equals(publishedBy, that.publishedBy) &&
        Objects.equals(lastUpdate, that.lastUpdate) &&
        Objects.equals(workspaceId, that.workspaceId);
  }

  @Override
  public int hashCode() {
    return Objects.hash(id, name, description, publishedBy, lastUpdate, workspaceId);
  }

  @Override
  public String toString() {
    return new StringJoiner(", ", Application.class.getSimpleName() + "[", "]")
        .add("id='" + id + "'")
        .add("name='" + name + "'")
        .add("description='" + description + "'")
        .add("publishedBy='" + publishedBy + "'")
        .add("lastUpdate='" + lastUpdate + "'")
        .add("workspaceId='" + workspaceId + "'")
        .toString();
  }

  public static Builder builder() {
    return new Builder();
  }

  public static class Builder {
    private String id;
    private String name;
    private String description;
    private String publishedBy;
    private String lastUpdate;
    private String workspaceId;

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

    public Builder publishedBy(String publishedBy) {
      this.publishedBy = publishedBy;
      return this;
    }

    public Builder lastUpdate(String lastUpdate) {
      this.lastUpdate = lastUpdate;
      return this;
    }

    public Builder workspaceId(String workspaceId) {
      this.workspaceId = workspaceId;
      return this;
    }

    public Application build() {
      return new Application(this);
    }
  }
}
