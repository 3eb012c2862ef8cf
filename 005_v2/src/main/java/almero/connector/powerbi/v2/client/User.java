package almero.connector.powerbi.v2.client;

import java.util.Objects;
import java.util.StringJoiner;

/**
 * A user of a report, with the access right they hold on it.
 */
public class User {

  private String emailAddress;
  private String displayName;
  private String identifier;
  private String graphId;
  private String principalType;
  private String userType;
  private String reportUserAccessRight;

  @SuppressWarnings({"unused"})
  public User() {}

  private User(Builder builder) {
    this.emailAddress = builder.emailAddress;
    this.displayName = builder.displayName;
    this.identifier = builder.identifier;
    this.graphId = builder.graphId;
    this.principalType = builder.principalType;
    this.userType = builder.userType;
    this.reportUserAccessRight = builder.reportUserAccessRight;
  }

  public String getEmailAddress() {
    return emailAddress;
  }

  public String getDisplayName() {
    return displayName;
  }

  public String getIdentifier() {
    return identifier;
  }

  public String getGraphId() {
    return graphId;
  }

  public String getPrincipalType() {
    return principalType;
  }

  public String getUserType() {
    return userType;
  }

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
    User that = (User) o;
    return Objects.equals(emailAddress, that.emailAddress) &&
        Objects.equals(displayName, that.displayName) &&
        Objects.equals(identifier, that.identifier) &&
        Objects.equals(graphId, that.graphId) &&
        Objects.equals(principalType, that.principalType) &&
        Objects.equals(userType, that.userType) &&
        Objects.equals(reportUserAccessRight, that.reportUserAccessRight);
  }

  @Override
  public int hashCode() {
    return Objects.hash(emailAddress, displayName, identifier, graphId, principalType, userType, reportUserAccessRight);
  }

  @Override
  public String toString() {
    return new StringJoiner(", ", User.class.getSimpleName() + "[", "]")
        .add("emailAddress='" + emailAddress + "'")
        .add("displayName='" + displayName + "'")
        .add("identifier='" + identifier + "'")
        .add("graphId='" + graphId + "'")
        .add("principalType='" + principalType + "'")
        .add("userType='" + userType + "'")
        .add("reportUserAccessRight='" + reportUserAccessRight + "'")
        .toString();
  }

  public static Builder builder() {
    return new Builder();
  }

  public static class Builder {
    private String emailAddress;
    private String displayName;
    private String identifier;
    private String graphId;
    private String principalType;
    private String userType;
    private String reportUserAccessRight;

    public Builder emailAddress(String emailAddress) {
      this.emailAddress = emailAddress;
      return this;
    }

    public Builder displayName(String displayName) {
      this.displayName = displayName;
      return this;
    }

    public Builder identifier(String identifier) {
      this.identifier = identifier;
      return this;
    }

    public Builder graphId(String graphId) {
      this.graphId = graphId;
      return this;
    }

    public Builder principalType(String principalType) {
      this.principalType = principalType;
      return this;
    }

    public Builder userType(String userType) {
      this.userType = userType;
      return this;
    }

    public Builder reportUserAccessRight(String reportUserAccessRight) {
      this.reportUserAccessRight = reportUserAccessRight;
      return this;
    }

    public User build() {
      return new User(this);
    }
  }
}
