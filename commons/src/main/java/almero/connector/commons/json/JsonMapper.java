/*
 * Wraps one Jackson ObjectMapper, built once and shared through of, for reading and writing JSON.
 * Every reader and writer except readValue turns IOException into UncheckedIOException.
 */
package almero.connector.commons.json;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

/**
 * The one shared JSON mapper. Unknown properties are ignored, since the connectors map only part
 * of what the services send. Failures come out unchecked.
 */
public final class JsonMapper {
    /**
     * Created eagerly when the class loads, so every caller of of gets the same configured mapper.
     */
    private static final JsonMapper INSTANCE = new JsonMapper();

    /**
     * With FAIL_ON_EMPTY_BEANS off, an object with no serializable properties is written as {}
     * rather than failing.
     */
    private final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

    private JsonMapper() {
    }

    public static JsonMapper of() {
        return INSTANCE;
    }

    /** Reads the stream, which is closed afterwards. */
    public <T> T readFromInputStream(InputStream in, Class<T> type) {
        try {
            return mapper.readValue(in, type);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public <T> T readFromBytes(byte[] bytes, Class<T> type) {
        try {
            return mapper.readValue(bytes, type);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The one method that keeps the checked IOException, so callers must handle a parse failure
     * themselves.
     */
    public <T> T readValue(String json, Class<T> type) throws IOException {
        return mapper.readValue(json, type);
    }

    public byte[] writeAsBytes(Object value) {
        try {
            return mapper.writeValueAsBytes(value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Uses the same settings as writeAsBytes, with the default pretty printer adding line breaks
     * and indentation.
     */
    public String prettyPrint(Object value) {
        try {
            return mapper.writerWithDefaultPrettyPrinter().writeValueAsString(value);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public <T> JavaType constructType(Class<T> type) {
        return mapper.constructType(type);
    }

    /**
     * Keeps generic arguments: a TypeReference of List of String yields a list type with String
     * elements, which the Class overload cannot express.
     */
    public <T> JavaType constructType(TypeReference<T> type) {
        return mapper.getTypeFactory().constructType(type);
    }

    /**
     * The mapper itself is shared, so configuring it changes behaviour for every caller of this
     * class.
     */
    public ObjectMapper getMapper() {
        return mapper;
    }
}
