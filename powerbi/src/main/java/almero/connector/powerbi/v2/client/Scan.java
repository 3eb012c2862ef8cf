/*
 * Holds one workspace scan's id, creation time, status text and error detail as read from a
 * response. The PowerBI client polls getScanStatus while the status is Running or NotStarted,
 * ignoring case, and fetches results only when the status equals Succeeded exactly. The id is
 * appended to the scan status and scan result paths.
 */
package almero.connector.powerbi.v2.client;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;
import java.util.StringJoiner;

public class Scan {
    private String id;
    @JsonProperty("createdDateTime")
    private String createdDateTime;
    @JsonProperty("status")
    private String status; // Str describing 'NotStarted', 'Succeeded', 'Running'
    @JsonProperty("error")
    private PowerBiApiErrorResponseDetail error;

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public PowerBiApiErrorResponseDetail getError() {
        return error;
    }

    public Scan() {
    }

    /**
     * Leaves error null, since the builder has no way to set it.
     */
    public Scan(Builder builder) {
        this.id = builder.id;
        this.createdDateTime = builder.createdDateTime;
        this.status = builder.status;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Scan scan = (Scan) o;
        // Equality, hashing and toString use id, createdDateTime and status only, so two scans
        // that differ just in error compare equal.
        return Objects.equals(id, scan.id) && Objects.equals(createdDateTime, scan.createdDateTime) && Objects.equals(status, scan.status);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, createdDateTime, status);
    }

    @Override
    public String toString() {
        return new StringJoiner(", ", Scan.class.getSimpleName() + "[", "]")
                .add("id='" + id + "'")
                .add("createdDateTime=" + createdDateTime)
                .add("status='" + status + "'")
                .toString();
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private String id;
        private String createdDateTime;
        private String status;

        public Builder() {
        }

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder createdDateTime(String createdDateTime) {
            this.createdDateTime = createdDateTime;
            return this;
        }

        public Builder status(String status) {
            this.status = status;
            return this;
        }


        public Scan build() {
            return new Scan(this);
        }

    }
}
