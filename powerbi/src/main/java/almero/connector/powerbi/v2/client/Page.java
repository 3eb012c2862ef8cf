/*
 * Holds a report page's display name, which alone decides equality, hash and text form.
 */
package almero.connector.powerbi.v2.client;

import java.util.Objects;
import java.util.StringJoiner;

/**
 * A page of a report.
 */
public class Page {

  private String displayName;

  /**
   * Called only by reflection, hence marked unused; displayName starts null.
   */
  @SuppressWarnings({"unused"})
  public Page() {}

  public String getDisplayName() {
    return displayName;
  }

  /**
   * Two pages with the same display name are equal, even if they are different pages of a report.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Page that = (Page) o;
    return Objects.equals(displayName, that.displayName);
  }

  @Override
  public int hashCode() {
    return Objects.hash(displayName);
  }

  @Override
  public String toString() {
    return new StringJoiner(", ", Page.class.getSimpleName() + "[", "]")
        .add("displayName='" + displayName + "'")
        .toString();
  }
}
