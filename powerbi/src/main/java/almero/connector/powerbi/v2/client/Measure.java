/*
 * Holds a measure's name, its expression text and a description. All three fields decide equality,
 * hash and text form.
 */
package almero.connector.powerbi.v2.client;

import java.util.Objects;
import java.util.StringJoiner;

/**
 * A DAX measure of a semantic model table.
 */
public class Measure {

  private String name;
  private String expression;
  private String description;

  /**
   * Called only by reflection, hence marked unused; the fields start null.
   */
  @SuppressWarnings({"unused"})
  public Measure() {}

  public String getName() {
    return name;
  }

  /**
   * Returns the expression as stored; nothing here parses or checks it.
   */
  public String getExpression() {
    return expression;
  }

  public String getDescription() {
    return description;
  }

  /**
   * Equal only when name, expression and description all match, so two measures differing only in
   * description are distinct.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Measure that = (Measure) o;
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
    return new StringJoiner(", ", Measure.class.getSimpleName() + "[", "]")
        .add("name='" + name + "'")
        .add("expression='" + expression + "'")
        .add("description='" + description + "'")
        .toString();
  }
}
