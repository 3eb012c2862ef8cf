/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.contact;

public record Contact(String email, String name, String role) {
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String email;
        private String name;
        private String role;

        public Builder email(String email) {
            this.email = email;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder role(String role) {
            this.role = role;
            return this;
        }

        public Contact build() {
            return new Contact(email, name, role);
        }
    }
}
