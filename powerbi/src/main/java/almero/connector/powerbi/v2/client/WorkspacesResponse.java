/*
 * Receives a JSON list of workspaces: the entries land in value, while @odata.context and
 * @odata.count fill the two metadata fields. Jackson fills it through the implicit no-argument
 * constructor and the setters.
 */
package almero.connector.powerbi.v2.client;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Objects;
import java.util.StringJoiner;

/**
 * Contains the list of all workspaces.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WorkspacesResponse {

  @JsonProperty("@odata.context")
  private String odataContext;

  /**
   * A primitive, so it reads 0 rather than null when the JSON lacks the property.
   */
  @JsonProperty("@odata.count")
  private int odataCount;

  /**
   * Has no annotation; Jackson matches it to the JSON property value through getValue and
   * setValue.
   */
  private List<Workspace> value;

  public String getOdataContext() {
    return odataContext;
  }

  @SuppressWarnings("unused")
  public void setOdataContext(String odataContext) {
    this.odataContext = odataContext;
  }

  public int getOdataCount() {
    return odataCount;
  }

  @SuppressWarnings("unused")
  public void setOdataCount(int odataCount) {
    this.odataCount = odataCount;
  }

  public List<Workspace> getValue() {
    return value;
  }

  public void setValue(List<Workspace> value) {
    this.value = value;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    WorkspacesResponse that = (WorkspacesResponse) o;
    // Compares the count by value first, then the two references with null-safe Objects.equals.
    return odataCount == that.odataCount &&
        Objects.equals(odataContext, that.odataContext) &&
        Objects.equals(value, that.value);
  }

  @Override
  public int hashCode() {
    return Objects.hash(odataContext, odataCount, value);
  }

  @Override
  public String toString() {
    return new StringJoiner(", ", WorkspacesResponse.class.getSimpleName() + "[", "]")
        .add("odataContext='" + odataContext + "'")
        .add("odataCount=" + odataCount)
        .add("value=" + value)
        .toString();
  }
}
