package almero.connector.powerbi.v2.client;

import java.util.Objects;
import java.util.StringJoiner;

/**
 * A semantic model parameter: its name and the M expression holding its value.
 */
public class Parameter {

  private String name;
  private String expression;
  private String description;

  @SuppressWarnings({"unused"})
  public Parameter() {}

  private Parameter(Builder builder) {
    this.name = builder.name;
    this.expression = builder.expression;
    this.description = builder.description;
  }

  public String getName() {
    return name;
  }

  public String getExpression() {
    return expression;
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
    Parameter that = (Parameter) o;
    return Objects.equals(name, that.name) &&
        Objects.equals(expression, that.expression) &&
        Objects.equals(description, that.description);
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, expression, description);
  }

  @Override
  public String toString() {
    return new StringJoiner(", ", Parameter.class.getSimpleName() + "[", "]")
        .add("name='" + name + "'")
        .add("expression='" + expression + "'")
        .add("description='" + description + "'")
        .toString();
  }

  public static Builder builder() {
    return new Builder();
  }

  public static class Builder {
    private String name;
    private String expression;
    private String description;

    public Builder name(String name) {
      this.name = name;
      return this;
    }

    public Builder expression(String expression) {
      this.expression = expression;
      return this;
    }

    public Builder description(String description) {
      this.description = description;
      return this;
    }

    public Parameter build() {
      return new Parameter(this);
    }
  }
}
