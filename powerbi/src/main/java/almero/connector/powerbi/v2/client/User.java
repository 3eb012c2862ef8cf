/*
 * Holds one user's email address, display name, principal type and access right on a report, all
 * as plain strings. All four fields decide equality, hashing and the text form.
 */
package almero.connector.powerbi.v2.client;

import java.util.Objects;
import java.util.StringJoiner;

/**
 * A user of a report, with the access right they hold on it.
 */
public class User {

  private String emailAddress;
  private String displayName;
  private String principalType;
  private String reportUserAccessRight;

  /**
   * Called only by reflection, hence marked unused; with no setters every field starts null.
   */
  @SuppressWarnings({"unused"})
  public User() {}

  public String getEmailAddress() {
    return emailAddress;
  }

  public String getDisplayName() {
    return displayName;
  }

  public String getPrincipalType() {
    return principalType;
  }

  /**
   * The right is a plain string; this class does not restrict its values.
   */
  public String getReportUserAccessRight() {
    return reportUserAccessRight;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    // Equal only when all four fields match, so the same person with another access right is a
    // different User.
    User that = (User) o;
    return Objects.equals(emailAddress, that.emailAddress) &&
        Objects.equals(displayName, that.displayName) &&
        Objects.equals(principalType, that.principalType) &&
        Objects.equals(reportUserAccessRight, that.reportUserAccessRight);
  }

  @Override
  public int hashCode() {
    return Objects.hash(emailAddress, displayName, principalType, reportUserAccessRight);
  }

  /**
   * Prints the email address in full along with the other fields.
   */
  @Override
  public String toString() {
    return new StringJoiner(", ", User.class.getSimpleName() + "[", "]")
        .add("emailAddress='" + emailAddress + "'")
        .add("displayName='" + displayName + "'")
        .add("principalType='" + principalType + "'")
        .add("reportUserAccessRight='" + reportUserAccessRight + "'")
        .toString();
  }
}
