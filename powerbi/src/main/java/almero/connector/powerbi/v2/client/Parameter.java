/*
 * Pairs a parameter's name with the expression that holds its value. Both fields take part in
 * equality, hashing and the text form.
 */
package almero.connector.powerbi.v2.client;

import java.util.Objects;
import java.util.StringJoiner;

/**
 * A semantic model parameter: its name and the M expression holding its value.
 */
public class Parameter {

  private String name;
  private String expression;

  /**
   * Called only by reflection, hence marked unused; both fields start null.
   */
  @SuppressWarnings({"unused"})
  public Parameter() {}

  public String getName() {
    return name;
  }

  /**
   * The value comes back as the raw expression string, not as an evaluated value.
   */
  public String getExpression() {
    return expression;
  }

  /**
   * Equal only when both name and expression match, null matching null.
   */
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
        Objects.equals(expression, that.expression);
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, expression);
  }

  @Override
  public String toString() {
    return new StringJoiner(", ", Parameter.class.getSimpleName() + "[", "]")
        .add("name='" + name + "'")
        .add("expression='" + expression + "'")
        .toString();
  }
}
