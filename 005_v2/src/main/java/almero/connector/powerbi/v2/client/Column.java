package almero.connector.powerbi.v2.client;

import java.util.Objects;
import java.util.StringJoiner;

/**
 * A column of a semantic model table.
 */
public class Column {

  private String name;
  private String dataType;
  private String columnType;
  private String description;

  @SuppressWarnings({"unused"})
  public Column() {}

  private Column(Builder builder) {
    this.name = builder.name;
    this.dataType = builder.dataType;
    this.columnType = builder.columnType;
    this.description = builder.description;
  }

  public String getName() {
    return name;
  }

  public String getDataType() {
    return dataType;
  }

  public String getColumnType() {
    return columnType;
  }

  public String getDescription() {
    return description;
  }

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
        Objects.equals(columnType, that.columnType) &&
        Objects.equals(description, that.description);
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, dataType, columnType, description);
  }

  @Override
  public String toString() {
    return new StringJoiner(", ", Column.class.getSimpleName() + "[", "]")
        .add("name='" + name + "'")
        .add("dataType='" + dataType + "'")
        .add("columnType='" + columnType + "'")
        .add("description='" + description + "'")
        .toString();
  }

  public static Builder builder() {
    return new Builder();
  }

  public static class Builder {
    private String name;
    private String dataType;
    private String columnType;
    private String description;

    public Builder name(String name) {
      this.name = name;
      return this;
    }

    public Builder dataType(String dataType) {
      this.dataType = dataType;
      return this;
    }

    public Builder columnType(String columnType) {
      this.columnType = columnType;
      return this;
    }

    public Builder description(String description) {
      this.description = description;
      return this;
    }

    public Column build() {
      return new Column(this);
    }
  }
}
