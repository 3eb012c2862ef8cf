/*
 * Pairs an endorsement value with the party that certified it and has no setters. The two-argument
 * constructor fixes both fields, and the no-argument one leaves both null. Equality, hashing and
 * the printed form all use both fields.
 */
package almero.connector.powerbi.v2.client;

import java.util.Objects;
import java.util.StringJoiner;

public class EndorsementDetails {
    private String endorsement;
    private String certifiedBy;

    public EndorsementDetails() {
    }

    public EndorsementDetails(final String endorsement, final String certifiedBy) {
        this.endorsement = endorsement;
        this.certifiedBy = certifiedBy;
    }

    public String getEndorsement() {
        return endorsement;
    }

    public String getCertifiedBy() {
        return certifiedBy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EndorsementDetails that = (EndorsementDetails) o;
        // Objects.equals treats two nulls as equal, so any two instances built with the
        // no-argument constructor compare equal.
        return Objects.equals(endorsement, that.endorsement) && Objects.equals(certifiedBy, that.certifiedBy);
    }

    @Override
    public int hashCode() {
        return Objects.hash(endorsement, certifiedBy);
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", EndorsementDetails.class.getSimpleName() + "[", "]")
                .add("endorsement='" + endorsement + "'")
                .add("certifiedBy='" + certifiedBy + "'")
                .toString();
    }
}
