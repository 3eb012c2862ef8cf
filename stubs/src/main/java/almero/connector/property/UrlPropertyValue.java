/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.property;

import java.net.URI;

public class UrlPropertyValue extends PropertyValue {
    private final String label;

    public UrlPropertyValue(URI url, String label) {
        super(url);
        this.label = label;
    }

    public URI url() {
        return (URI) value();
    }

    public String label() {
        return label;
    }

    @Override
    public String toString() {
        return label + " <" + value() + ">";
    }
}
