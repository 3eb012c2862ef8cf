/*
 * Holds the id and name of one app entry. Both fields start null and have no setters, and equals,
 * hashCode and toString all cover both fields.
 */
package almero.connector.powerbi.v2.client;

import java.util.Objects;
import java.util.StringJoiner;

/**
 * A published App, as the admin apps API lists it.
 */
public class Application {

  private String id;
  private String name;

  /**
   * Called only by reflection, hence marked unused; nothing in the class assigns the fields.
   */
  @SuppressWarnings({"unused"})
  public Application() {}

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  /**
   * Compares exact classes, so an instance of a subclass never equals an Application even with the
   * same id and name.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Application that = (Application) o;
    return Objects.equals(id, that.id) &&
        Objects.equals(name, that.name);
  }

  @Override
  public int hashCode() {
    return Objects.hash(id, name);
  }

  @Override
  public String toString() {
    return new StringJoiner(", ", Application.class.getSimpleName() + "[", "]")
        .add("id='" + id + "'")
        .add("name='" + name + "'")
        .toString();
  }
}
