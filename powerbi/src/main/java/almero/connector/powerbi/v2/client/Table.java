/*
 * Groups a table's name and description with its columns, measures and sources. All five fields
 * take part in equality, hashing and the text form, so list order matters.
 */
package almero.connector.powerbi.v2.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.StringJoiner;

/**
 * A table of a semantic model with its columns, measures and Power Query source; the source may be
 * absent.
 */
public class Table {

  private String name;
  private String description;
  /**
   * Starts empty, so getColumns returns an empty list rather than null unless the field is
   * overwritten with null.
   */
  private List<Column> columns = new ArrayList<>();
  private List<Measure> measures = new ArrayList<>();
  /**
   * Unlike columns and measures it has no initializer, so getSource returns null when no source
   * was set.
   */
  private List<Source> source;

  @SuppressWarnings({"unused"})
  public Table() {}

  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
  }

  public List<Column> getColumns() {
    return columns;
  }

  public List<Measure> getMeasures() {
    return measures;
  }

  /**
   * Returns the field itself, so changes to the list change this table.
   */
  public List<Source> getSource() {
    return source;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    // The lists are compared element by element in order, so the same columns in another order
    // make the tables unequal.
    Table that = (Table) o;
    return Objects.equals(name, that.name) &&
        Objects.equals(description, that.description) &&
        Objects.equals(columns, that.columns) &&
        Objects.equals(measures, that.measures) &&
        Objects.equals(source, that.source);
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, description, columns, measures, source);
  }

  @Override
  public String toString() {
    return new StringJoiner(", ", Table.class.getSimpleName() + "[", "]")
        .add("name='" + name + "'")
        .add("description='" + description + "'")
        .add("columns=" + columns)
        .add("measures=" + measures)
        .add("source=" + source)
        .toString();
  }
}
