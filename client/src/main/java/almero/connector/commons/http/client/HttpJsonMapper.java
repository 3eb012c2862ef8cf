/*
 * Adapts the shared JsonMapper to HTTP entities as the single INSTANCE. Request bodies are
 * serialized to bytes and labelled application/json. Response bodies are read to a string and
 * bound to a caller-built JavaType, which the constructType overloads produce from the same
 * underlying mapper.
 */
package almero.connector.commons.http.client;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JavaType;

import java.io.IOException;

import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.ParseException;
import org.apache.hc.core5.http.io.entity.ByteArrayEntity;
import org.apache.hc.core5.http.io.entity.EntityUtils;

import almero.connector.commons.json.JsonMapper;
import almero.connector.commons.json.JsonParsingException;

public enum HttpJsonMapper implements EntityMapper {
    INSTANCE;

    private final JsonMapper mapper = JsonMapper.of();

    public static HttpJsonMapper of() {
        return INSTANCE;
    }

    public <T> JavaType constructType(Class<T> klass) {
        return mapper.constructType(klass);
    }

    public <T> JavaType constructType(TypeReference<T> typeReference) {
        return mapper.constructType(typeReference);
    }

    @Override
    public <T> HttpEntity writeAsEntity(T content) {

        return new ByteArrayEntity(mapper.writeAsBytes(content), ContentType.APPLICATION_JSON);
    }

    @Override
    public <T> String prettyPrint(T o) {
        return mapper.prettyPrint(o);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T readEntity(HttpEntity entity, JavaType type) throws IOException, ParseException {
        // A missing entity, such as an empty response, yields null and not an exception.
        if (entity == null) {
            return null;
        }

        // The body is kept as a string, not streamed, so that a binding failure can carry the raw
        // text in JsonParsingException together with the target type name.
        String body = EntityUtils.toString(entity);
        try {

            return mapper.getMapper().readValue(body, type);
        } catch (JsonProcessingException e) {
            throw new JsonParsingException(String.format("Failed parsing response to '%s': '%s'", type.getTypeName(), e.getMessage()), body, e);
        }
    }
}
