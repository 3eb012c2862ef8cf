/*
 * Unchecked wrapper that carries a lookup's SQLException as its cause.
 */
package almero.connector.denodo.client.jdbc;

public class JdbcClientException extends RuntimeException {
    public JdbcClientException(Throwable cause) {
        super(cause);
    }
}
