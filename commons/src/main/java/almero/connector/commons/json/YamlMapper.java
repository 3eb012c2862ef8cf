package almero.connector.commons.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

/** The shared YAML reader; unknown properties are ignored and failures come out unchecked. */
public final class YamlMapper {
    /**
     * Only reading is offered, so only a deserialization setting is changed.
     */
    private static final YamlMapper INSTANCE = new YamlMapper();

    private final ObjectMapper mapper = new ObjectMapper(new YAMLFactory())
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private YamlMapper() {
    }

    public static YamlMapper of() {
        return INSTANCE;
    }

    /** Reads the stream, which is closed afterwards; an empty or comment-only document gives null. */
    public <T> T readFromInputStream(InputStream in, Class<T> type) {
        // Closing the parser here also closes the stream.
        try (JsonParser parser = mapper.getFactory().createParser(in)) {
            // An empty document has no first token, so null is returned rather than letting
            // readValue fail. Otherwise readValue continues from the token already read.
            return parser.nextToken() == null ? null : mapper.readValue(parser, type);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
