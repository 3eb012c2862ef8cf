package almero.connector.powerbi.v2.client;

import java.util.Objects;
import java.util.StringJoiner;

/**
 * The Power Query (M) expression a table is loaded with.
 */
public class Source {

  private String expression;

  @SuppressWarnings({"unused"})
  public Source() {}

  private Source(Builder builder) {
    this.expression = builder.expression;
  }

  public String getExpression() {
    return expression;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Source that = (Source) o;
    return Objects.equals(expression, that.expression);
  }

  @Override
  public int hashCode() {
    return Objects.hash(expression);
  }

  @Override
  public String toString() {
    return new StringJoiner(", ", Source.class.getSimpleName() + "[", "]")
        .add("expression='" + expression + "'")
        .toString();
  }

  public static Builder builder() {
    return new Builder();
  }

  public static class Builder {
    private String expression;

    public Builder expression(String expression) {
      this.expression = expression;
      return this;
    }

    public Source build() {
      return new Source(this);
    }
  }
}
