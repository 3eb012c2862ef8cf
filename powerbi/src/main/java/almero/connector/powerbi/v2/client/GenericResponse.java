/*
 * Wraps a listed answer as a single list of elements of type T. The list is taken as held, with no
 * copy or defaults.
 */
package almero.connector.powerbi.v2.client;

import java.util.List;
import java.util.Objects;
import java.util.StringJoiner;

/**
 * The OData list wrapper of the API's answers: the listed values under "value".
 */
public class GenericResponse<T> {

  /**
   * Has no initializer, so it stays null, not empty, until something writes it.
   */
  private List<T> value;

  @SuppressWarnings({"unused"})
  public GenericResponse() {}

  public List<T> getValue() {
    return value;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    // T is erased at run time, so two responses with equal lists are equal whatever their declared
    // element type.
    GenericResponse<?> that = (GenericResponse<?>) o;
    return Objects.equals(value, that.value);
  }

  @Override
  public int hashCode() {
    return Objects.hash(value);
  }

  @Override
  public String toString() {
    return new StringJoiner(", ", GenericResponse.class.getSimpleName() + "[", "]")
        .add("value=" + value)
        .toString();
  }
}
