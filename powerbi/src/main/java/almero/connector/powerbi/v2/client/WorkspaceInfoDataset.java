/*
 * Holds a semantic model's id, name, tables and parameters. Its parameters are read from the JSON
 * property expressions through the annotation.
 */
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
  /**
   * Starts empty, so getTables never returns null unless the field is overwritten with null.
   */
  private List<Table> tables = new ArrayList<>();
  /**
   * The JSON key is expressions while the Java name is parameters; renaming the field leaves the
   * mapping intact, but changing the annotation breaks it.
   */
  @JsonProperty("expressions")
  private List<Parameter> parameters;

  @SuppressWarnings({"unused"})
  public WorkspaceInfoDataset() {}

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public List<Table> getTables() {
    return tables;
  }

  /**
   * Has no initializer, so this is null, not empty, when the JSON lacks expressions.
   */
  public List<Parameter> getParameters() {
    return parameters;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    // Compares tables and parameters in order, so a reordered list makes two datasets unequal.
    WorkspaceInfoDataset that = (WorkspaceInfoDataset) o;
    return Objects.equals(id, that.id) &&
        Objects.equals(name, that.name) &&
        Objects.equals(tables, that.tables) &&
        Objects.equals(parameters, that.parameters);
  }

  @Override
  public int hashCode() {
    return Objects.hash(id, name, tables, parameters);
  }

  @Override
  public String toString() {
    return new StringJoiner(", ", WorkspaceInfoDataset.class.getSimpleName() + "[", "]")
        .add("id='" + id + "'")
        .add("name='" + name + "'")
        .add("tables=" + tables)
        .add("parameters=" + parameters)
        .toString();
  }
}
