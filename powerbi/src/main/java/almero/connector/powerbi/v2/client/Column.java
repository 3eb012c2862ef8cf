/*
 * Holds a column's name, data type and description as plain strings. Every field takes part in
 * equality, hashing and the text form.
 */
package almero.connector.powerbi.v2.client;

import java.util.Objects;
import java.util.StringJoiner;

/**
 * A column of a semantic model table.
 */
public class Column {

  private String name;
  private String dataType;
  private String description;

  /**
   * Called only by reflection, hence marked unused; with no setters the fields stay null unless
   * written directly.
   */
  @SuppressWarnings({"unused"})
  public Column() {}

  public String getName() {
    return name;
  }

  public String getDataType() {
    return dataType;
  }

  public String getDescription() {
    return description;
  }

  /**
   * Two columns are equal only when name, data type and description all match, with null matching
   * null.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Column that = (Column) o;
    return Objects.equals(name, that.name) &&
        Objects.equals(dataType, that.dataType) &&
        Objects.equals(description, that.description);
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, dataType, description);
  }

  /**
   * A null field prints as 'null' inside the quotes.
   */
  @Override
  public String toString() {
    return new StringJoiner(", ", Column.class.getSimpleName() + "[", "]")
        .add("name='" + name + "'")
        .add("dataType='" + dataType + "'")
        .add("description='" + description + "'")
        .toString();
  }
}
