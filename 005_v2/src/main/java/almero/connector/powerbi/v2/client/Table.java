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
  private List<Column> columns = new ArrayList<>();
  private List<Measure> measures = new ArrayList<>();
  private List<Source> source;

  @SuppressWarnings({"unused"})
  public Table() {}

  private Table(Builder builder) {
    this.name = builder.name;
    this.description = builder.description;
    this.columns = builder.columns;
    this.measures = builder.measures;
    this.source = builder.source;
  }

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

  public static Builder builder() {
    return new Builder();
  }

  public static class Builder {
    private String name;
    private String description;
    private List<Column> columns = new ArrayList<>();
    private List<Measure> measures = new ArrayList<>();
    private List<Source> source;

    public Builder name(String name) {
      this.name = name;
      return this;
    }

    public Builder description(String description) {
      this.description = description;
      return this;
    }

    public Builder columns(List<Column> columns) {
      this.columns = columns;
      return this;
    }

    public Builder measures(List<Measure> measures) {
      this.measures = measures;
      return this;
    }

    public Builder source(List<Source> source) {
      this.source = source;
      return this;
    }

    public Table build() {
      return new Table(this);
    }
  }
}
