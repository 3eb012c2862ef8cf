package almero.connector.powerbi.v2.client;

import java.util.Objects;
import java.util.StringJoiner;

/**
 * A workspace as the admin groups API lists it.
 */
public class Workspace {

  private String id;
  private String name;
  private String type;
  private String state;

  @SuppressWarnings({"unused"})
  public Workspace() {}

  private Workspace(Builder builder) {
    this.id = builder.id;
    this.name = builder.name;
    this.type = builder.type;
    this.state = builder.state;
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

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Workspace that = (Workspace) o;
    return Objects.equals(id, that.id) &&
        Objects.equals(name, that.name) &&
        Objects.equals(type, that.type) &&
        Objects.equals(state, that.state);
  }

  @Override
  public int hashCode() {
    return Objects.hash(id, name, type, state);
  }

  @Override
  public String toString() {
    return new StringJoiner(", ", Workspace.class.getSimpleName() + "[", "]")
        .add("id='" + id + "'")
        .add("name='" + name + "'")
        .add("type='" + type + "'")
        .add("state='" + state + "'")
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

    public Workspace build() {
      return new Workspace(this);
    }
  }
}
