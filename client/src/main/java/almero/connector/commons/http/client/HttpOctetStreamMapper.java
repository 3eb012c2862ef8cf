/*
 * Treats application/octet-stream bodies exactly like plain text by delegating every operation to
 * HttpPlainTextMapper. Bodies are therefore read as UTF-8 strings, and written with the text/plain
 * UTF-8 content type. Each IllegalArgumentException is rethrown with an octet-stream message that
 * keeps the original as its cause.
 */
package almero.connector.commons.http.client;

import com.fasterxml.jackson.databind.JavaType;

import java.io.IOException;

import org.apache.hc.core5.http.HttpEntity;

public enum HttpOctetStreamMapper implements EntityMapper {
    INSTANCE;

    public static HttpOctetStreamMapper of() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T readEntity(HttpEntity entity, JavaType type) throws IOException {
        try {
            // Only a String target type succeeds here; any other type fails inside the plain text
            // mapper.
            return (T) HttpPlainTextMapper.of().readEntity(entity, type);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Type must be String for octet stream mapper", e);
        }
    }

    @Override
    public <T> HttpEntity writeAsEntity(T content) {
        try {
            return HttpPlainTextMapper.of().writeAsEntity(content);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Content must be a String for octet stream mapper", e);
        }
    }

    @Override
    public <T> String prettyPrint(T o) {
        try {
            return HttpPlainTextMapper.of().prettyPrint(o);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Input must be a String for octet stream mapper", e);

        }
    }
}
