package almero.connector.powerbi.v2.client;

import java.util.Objects;
import java.util.StringJoiner;

/**
 * The error of a failed API call, such as a failed scan.
 */
public class PowerBiApiErrorResponseDetail {

  private String code;
  private String message;

  @SuppressWarnings({"unused"})
  public PowerBiApiErrorResponseDetail() {}

  private PowerBiApiErrorResponseDetail(Builder builder) {
    this.code = builder.code;
    this.message = builder.message;
  }

  public String getCode() {
    return code;
  }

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
    PowerBiApiErrorResponseDetail that = (PowerBiApiErrorResponseDetail) o;
    return Objects.equals(code, that.code) &&
        Objects.equals(message, that.message);
  }

  @Override
  public int hashCode() {
    return Objects.hash(code, message);
  }

  @Override
  public String toString() {
    return new StringJoiner(", ", PowerBiApiErrorResponseDetail.class.getSimpleName() + "[", "]")
        .add("code='" + code + "'")
        .add("message='" + message + "'")
        .toString();
  }

  public static Builder builder() {
    return new Builder();
  }

  public static class Builder {
    private String code;
    private String message;

    public Builder code(String code) {
      this.code = code;
      return this;
    }

    public Builder message(String message) {
      this.message = message;
      return this;
    }

    public PowerBiApiErrorResponseDetail build() {
      return new PowerBiApiErrorResponseDetail(this);
    }
  }
}
