/*
 * Maps between Java Strings and text bodies as the single INSTANCE, accepting nothing but String
 * in every direction. Reading decodes the raw bytes as UTF-8. Writing encodes as UTF-8 and labels
 * the entity with ContentTypeUtil.PLAIN_TEXT. Printing returns the string itself.
 */
package almero.connector.commons.http.client;

import com.fasterxml.jackson.databind.JavaType;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.io.entity.ByteArrayEntity;

public enum HttpPlainTextMapper implements EntityMapper {
    INSTANCE;

    public static HttpPlainTextMapper of() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T readEntity(HttpEntity entity, JavaType type) throws IOException {
        // The test is exact class identity on the raw type, so a type such as Object or
        // CharSequence is refused even though a String would fit it.
        if (type.getRawClass() == String.class)
            return (T) new String(entity.getContent().readAllBytes(), StandardCharsets.UTF_8);
        else
            throw new IllegalArgumentException("Type must be String for plain text mapper");
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> HttpEntity writeAsEntity(T content) {
        if (content instanceof String) {
            // Encoded and declared as UTF-8. Any content that is not a String is rejected.
            byte[] bytes = ((String) content).getBytes(StandardCharsets.UTF_8);
            return new ByteArrayEntity(bytes, ContentTypeUtil.PLAIN_TEXT);
        } else throw new IllegalArgumentException("Content must be a String for plain text mapper");
    }

    @Override
    public <T> String prettyPrint(T o) {
        // Plain text needs no formatting, so a valid input comes back as the same instance.
        if (!(o instanceof String))
            throw new IllegalArgumentException("Input must be a String for plain text mapper");
        else return (String) o;
    }
}
