/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.source;

import java.util.Objects;

import scala.Option;

/** An inventoried path with an optional label and an optional collation of its segments. */
public final class SourcePath {
    private final ZeePath path;
    private final Option<String> label;
    private final Option<Collation> collation;

    private SourcePath(ZeePath path, Option<String> label, Option<Collation> collation) {
        this.path = Objects.requireNonNull(path);
        this.label = label;
        this.collation = collation;
    }

    public static SourcePath apply(ZeePath path) {
        return new SourcePath(path, Option.empty(), Option.empty());
    }

    public static SourcePath apply(ZeePath path, String label) {
        return new SourcePath(path, Option.apply(label), Option.empty());
    }

    public static SourcePath apply(ZeePath path, Option<String> label, Option<Collation> collation) {
        return new SourcePath(path, label, collation);
    }

    public static Collation caseInsensitive() {
        return Collation.CASE_INSENSITIVE;
    }

    public ZeePath path() {
        return path;
    }

    public Option<String> label() {
        return label;
    }

    public Option<Collation> collation() {
        return collation;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SourcePath)) return false;
        SourcePath that = (SourcePath) o;
        return path.equals(that.path) && label.equals(that.label) && collation.equals(that.collation);
    }

    @Override
    public int hashCode() {
        return Objects.hash(path, label, collation);
    }

    @Override
    public String toString() {
        return path + (label.isDefined() ? " (" + label.get() + ")" : "")
                + (collation.isDefined() ? " [" + collation.get() + "]" : "");
    }

    /** How the segments of a path compare. */
    public static final class Collation {
        static final Collation CASE_INSENSITIVE = new Collation("case_insensitive");
        private final String name;

        private Collation(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
