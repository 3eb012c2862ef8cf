package almero.connector.powerbi.v2.client;

import java.util.Objects;
import java.util.StringJoiner;

/**
 * A page of a report.
 */
public class Page {

  private String name;
  private String displayName;
  private Integer order;

  @SuppressWarnings({"unused"})
  public Page() {}

  private Page(Builder builder) {
    this.name = builder.name;
    this.displayName = builder.displayName;
    this.order = builder.order;
  }

  public String getName() {
    return name;
  }

  public String getDisplayName() {
    return displayName;
  }

  public Integer getOrder() {
    return order;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Page that = (Page) o;
    return Objects.equals(name, that.name) &&
        Objects.equals(displayName, that.displayName) &&
        Objects.equals(order, that.order);
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, displayName, order);
  }

  @Override
  public String toString() {
    return new StringJoiner(", ", Page.class.getSimpleName() + "[", "]")
        .add("name='" + name + "'")
        .add("displayName='" + displayName + "'")
        .add("order=" + order)
        .toString();
  }

  public static Builder builder() {
    return new Builder();
  }

  public static class Builder {
    private String name;
    private String displayName;
    private Integer order;

    public Builder name(String name) {
      this.name = name;
      return this;
    }

    public Builder displayName(String displayName) {
      this.displayName = displayName;
      return this;
    }

    public Builder order(Integer order) {
      this.order = order;
      return this;
    }

    public Page build() {
      return new Page(this);
    }
  }
}
