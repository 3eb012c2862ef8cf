package almero.connector.powerbi.v2.client;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Objects;
import java.util.StringJoiner;

/**
 * The OData list wrapper of the API's answers: the listed values under "value".
 */
public class GenericResponse<T> {

  @JsonProperty("@odata.context")
  private String odataContext;

  private List<T> value;

  @SuppressWarnings({"unused"})
  public GenericResponse() {}

  public String getOdataContext() {
    return odataContext;
  }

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
    GenericResponse<?> that = (GenericResponse<?>) o;
    return Objects.equals(odataContext, that.odataContext) && Objects.equals(value, that.value);
  }

  @Override
  public int hashCode() {
    return Objects.hash(odataContext, value);
  }

  @Override
  public String toString() {
    return new StringJoiner(", ", GenericResponse.class.getSimpleName() + "[", "]")
        .add("odataContext='" + odataContext + "'")
        .add("value=" + value)
        .toString();
  }
}
