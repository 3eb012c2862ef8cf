/*
 * Holds one expression string, which decides equality, hash and text form.
 */
package almero.connector.powerbi.v2.client;

import java.util.Objects;
import java.util.StringJoiner;

/**
 * The Power Query (M) expression a table is loaded with.
 */
public class Source {

  private String expression;

  /**
   * Called only by reflection, hence marked unused; expression starts null.
   */
  @SuppressWarnings({"unused"})
  public Source() {}

  public String getExpression() {
    return expression;
  }

  /**
   * Equal when the expressions are equal, null matching null.
   */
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
}
