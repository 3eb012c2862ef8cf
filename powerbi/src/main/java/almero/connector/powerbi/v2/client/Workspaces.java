/*
 * Carries a list of workspace strings that Jackson maps to and from the JSON key workspaces.
 * Instances are made through the nested Builder and compare by that list alone.
 */
package almero.connector.powerbi.v2.client;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.StringJoiner;

/**
 * PowerBI workspace API wrapper.
 */
public class Workspaces {

  /**
   * Maps the JSON property workspaces onto this field, whose Java name differs; the class has no
   * getter, so Jackson reaches the private field through this annotation.
   */
  @JsonProperty("workspaces")
  private List<String> workspaceList;

  @SuppressWarnings({"unused", "squid:S1186"})
  public Workspaces() {}

  /**
   * Constructor used by the builder.
   *
   * @param builder the builder to copy.
   */
  public Workspaces(Builder builder) {
    this.workspaceList = builder.workspaceList;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Workspaces that = (Workspaces) o;
    return Objects.equals(workspaceList, that.workspaceList);
  }

  @Override
  public int hashCode() {
    return Objects.hash(workspaceList);
  }

  @Override
  public String toString() {
    return new StringJoiner(", ", Workspaces.class.getSimpleName() + "[", "]")
        .add("workspaceList=" + workspaceList)
        .toString();
  }

  public static Builder builder() {
    return new Builder();
  }

  public static class Builder {

    private List<String> workspaceList;

    public Builder workspaceList(List<String> workspaceList) {
      // Wraps rather than copies, so later changes to the passed list remain visible.
      this.workspaceList = Collections.unmodifiableList(workspaceList);
      return this;
    }

    public Workspaces build() {
      return new Workspaces(this);
    }
  }
}
