/*
 * Jackson deserializer that turns a report configuration node into a Configuration by first
 * bringing it to JSON text and then parsing that text again with JsonMapper.
 */
package almero.connector.powerbi.v2.client.deserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;

import almero.connector.commons.json.JsonMapper;
import almero.connector.commons.util.StringUtil;
import almero.connector.powerbi.v2.client.pbix.Configuration;

/**
 * Deserialize the report configuration.
 */
public class ConfigurationDeserializer extends StdDeserializer<Configuration> {

  public ConfigurationDeserializer() {
    this(null);
  }

  public ConfigurationDeserializer(Class<?> vc) {
    super(vc);
  }

  @Override
  public Configuration deserialize(JsonParser jsonParser, DeserializationContext ctxt)
      throws IOException {
    JsonNode node = jsonParser.getCodec().readTree(jsonParser);

    // The configuration may come either as an embedded JSON string or as a JSON object
    String value = StringUtil.isEmpty(node.textValue()) ? node.toString() : node.textValue();

    return JsonMapper.of()
        .readValue(value, Configuration.class);
  }
}
