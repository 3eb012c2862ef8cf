/*
 * Identifies one view by server URL, database name and view name. It can be built from a REST View
 * plus a server URL, or parsed from a three-segment ZeePath. It renders back as that ZeePath, as a
 * four-segment process path, or as logging fields. Lombok supplies accessors, equality and a
 * builder, and Jackson deserializes through that builder.
 */
package almero.connector.denodo;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.List;
import java.util.function.Consumer;

import lombok.Builder;
import lombok.Data;

import org.jetbrains.annotations.NotNull;

import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.zeepath.InvalidZeePathException;
import almero.connector.commons.zeepath.ZeePaths;
import almero.connector.denodo.client.rest.View;
import almero.connector.source.ZeePath;

@Data
@Builder(buildMethodName = "build", builderClassName = "ViewRefBuilder")
@JsonDeserialize(builder = ViewRef.ViewRefBuilder.class)
public class ViewRef {
    private String serverUrl;
    private String databaseName;
    private String viewName;

    @NotNull
    public static ViewRef of(@NotNull String serverUrl, @NotNull View view) {
        return builder().serverUrl(serverUrl).databaseName(view.getDb()).viewName(view.getName()).build();
    }

    @NotNull
    static ViewRef parse(@NotNull ZeePath zeepath) {
        List<String> elements = ZeePaths.segments(zeepath);
        if (elements.size() != 3) {
            throw new InvalidZeePathException("denodo_zeepath_malformed");
        }
        return builder().serverUrl(elements.get(0))
                .databaseName(elements.get(1))
                .viewName(elements.get(2))
                .build();
    }

    @NotNull
    public ZeePath toZeePath() {
        return ZeePaths.zeePath(List.of(getServerUrl(), getDatabaseName(), getViewName()));
    }

    /**
     * Prepends the literal "view", so this path has four segments, not the three that parse
     * expects.
     */
    @NotNull
    public ZeePath processZeePath() {
        return ZeePaths.zeePath(List.of("view", getServerUrl(), getDatabaseName(), getViewName()));
    }

    @NotNull
    public Consumer<SimpleLogger.Entry> log(@NotNull String name) {
        return entry -> entry
                .with(name + "_server_url", getServerUrl())
                .with(name + "_database_name", getDatabaseName())
                .with(name + "_view_name", getViewName());
    }

    /**
     * Lombok fills in this empty class; the empty prefix lets Jackson match JSON fields to builder
     * methods named after the fields.
     */
    @JsonPOJOBuilder(withPrefix = "", buildMethodName = "build")
    public static class ViewRefBuilder {
    }
}
