/*
 * Exposes zip response bodies as a ZipInputStream that callers walk entry by entry. Sending zip
 * content and printing it are not supported.
 */
package almero.connector.commons.http.client;

import com.fasterxml.jackson.databind.JavaType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipInputStream;

import org.apache.hc.core5.http.HttpEntity;

public enum HttpZipMapper implements EntityMapper {
    INSTANCE;

    public static HttpZipMapper of() {
        return INSTANCE;
    }

    @Override
    public ZipInputStream readEntity(HttpEntity entity, JavaType type) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The entire body is copied into memory first, so the returned stream no longer depends on
        // the HTTP connection, at the cost of holding the whole archive.
        entity.getContent().transferTo(baos);
        return new ZipInputStream(new ByteArrayInputStream(baos.toByteArray()));
    }

    @Override
    public <T> HttpEntity writeAsEntity(T content) {
        throw new UnsupportedOperationException("Connectors should not post zip content.");
    }

    @Override
    public <T> String prettyPrint(T o) {
        // A fixed placeholder is returned for any input, so archive bytes never appear in printed
        // output.
        return "<hidden>";
    }
}
