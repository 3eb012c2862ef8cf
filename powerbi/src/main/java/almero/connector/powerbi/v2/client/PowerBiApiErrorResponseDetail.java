/*
 * Carries the message of an error answer and nothing else. That message alone drives equality,
 * hashing and the text form.
 */
package almero.connector.powerbi.v2.client;

import java.util.Objects;
import java.util.StringJoiner;

/**
 * The error of a failed API call, such as a failed scan.
 */
public class PowerBiApiErrorResponseDetail {

  private String message;

  /**
   * Called only by reflection, hence marked unused; message starts null.
   */
  @SuppressWarnings({"unused"})
  public PowerBiApiErrorResponseDetail() {}

  /**
   * Null when the answer carries no message; callers must allow for it.
   */
  public String getMessage() {
    return message;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    // Two details with the same message are equal, and so are two with none.
    PowerBiApiErrorResponseDetail that = (PowerBiApiErrorResponseDetail) o;
    return Objects.equals(message, that.message);
  }

  @Override
  public int hashCode() {
    return Objects.hash(message);
  }

  @Override
  public String toString() {
    return new StringJoiner(", ", PowerBiApiErrorResponseDetail.class.getSimpleName() + "[", "]")
        .add("message='" + message + "'")
        .toString();
  }
}
