/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.source;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.StringJoiner;

import scala.util.Failure;
import scala.util.Success;
import scala.util.Try;

/**
 * A path made of segments. Its escaped form joins the segments with a slash and puts a backslash
 * before each slash or backslash inside a segment, so {@code from(escapedValue())} gives back the
 * same segments.
 */
public final class ZeePath {
    private final List<String> parts;

    private ZeePath(List<String> parts) {
        this.parts = List.copyOf(parts);
    }

    public static Try<ZeePath> from(List<String> segments) {
        try {
            return new Success<>(new ZeePath(segments));
        } catch (NullPointerException e) {
            return new Failure<>(new IllegalArgumentException("null segment in " + segments, e));
        }
    }

    public static Try<ZeePath> from(String escaped) {
        List<String> segments = new ArrayList<>();
        if (escaped.isEmpty()) return new Success<>(new ZeePath(segments));
        StringBuilder current = new StringBuilder();
        for (int i = 0; i < escaped.length(); i++) {
            char c = escaped.charAt(i);
            if (c == '\\') {
                if (++i == escaped.length()) {
                    return new Failure<>(new IllegalArgumentException("dangling escape at the end of " + escaped));
                }
                current.append(escaped.charAt(i));
            } else if (c == '/') {
                segments.add(current.toString());
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        segments.add(current.toString());
        return new Success<>(new ZeePath(segments));
    }

    public String escapedValue() {
        StringJoiner out = new StringJoiner("/");
        for (String part : parts) {
            out.add(part.replace("\\", "\\\\").replace("/", "\\/"));
        }
        return out.toString();
    }

    public List<String> partsAsStringJavaList() {
        return parts;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ZeePath && parts.equals(((ZeePath) o).parts);
    }

    @Override
    public int hashCode() {
        return Objects.hash(parts);
    }

    @Override
    public String toString() {
        return escapedValue();
    }
}
