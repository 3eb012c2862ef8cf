package almero.connector.commons.http.client;

public class CsvSerealizationException extends RuntimeException {
    public CsvSerealizationException(String message, Throwable cause) {
        super(message, cause);
    }
}
