/*
 * Converts between java.nio Paths, segment lists, escaped strings and SourcePaths built on
 * ZeePath. The static initializer resolves the case-insensitive collation once. It calls the
 * direct accessor first and falls back to reading the Scala singleton through a VarHandle when
 * that method is missing at runtime. The engine-aware sourcePath overloads attach that collation
 * only for engines whose name normalization is INSENSITIVE.
 */
package almero.connector.commons.zeepath;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import scala.Option;

import almero.connector.commons.db.DbEngine;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.source.SourcePath;
import almero.connector.source.ZeePath;

/**
 * ZeePath is an internal format for dealing with path, like file path or container path.
 * This format is dedicated to properly deal with path containing path separator, whatever the separator is.
 */
public class ZeePaths {

    private static final SimpleLogger log = SimpleLogger.of(ZeePaths.class);

    /**
     * Null when both lookups fail, and engine-aware SourcePaths then carry no collation at all.
     */
    private static final SourcePath.Collation CASE_INSENSITIVE;

    static {
        SourcePath.Collation ci;

        try {
            ci = SourcePath.caseInsensitive();
        } catch (NoSuchMethodError e) {
            // Older scanners lack the accessor: read the Scala object instance reflectively
            try {
                log.entry("commons_zeepaths_sourcepath_case_insensitive_method_not_found")
                        .body("Use fallback to get CaseInsensitive collation value.\n" +
                                "It could be a good idea to update to the scanner 69 or higher if you can.")
                        .warn();
                // The trailing $ names the class that holds a Scala object; the object's singleton
                // lives in its static MODULE$ field.
                Class<?> klass = Class.forName("almero.connector.source.SourcePath$Collation$CaseInsensitive$");
                VarHandle handler = MethodHandles
                        .lookup()
                        .in(klass)
                        .findStaticVarHandle(klass, "MODULE$", klass);
                // A static VarHandle get needs no receiver and returns the singleton instance.
                ci = (SourcePath.Collation) handler.get();
            } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException ex) {
                log.entry("commons_zeepaths_sourcepath_case_insensitive_collation_not_found_error")
                        .body("The current scanner is not compatible.\n" +
                                "Please update the scanner to 69 or higher.")
                        .error();
                // Errors are logged rather than thrown, so class loading still succeeds and the
                // path helpers that do not use the collation keep working.
                ci = null;
            }
        }
        CASE_INSENSITIVE = ci;
    }

    @NotNull
    public static ZeePath zeePath(Path filePath) {
        // The Path is split into segments, escaped into a string, and parsed again by
        // ZeePath.from. The result is unwrapped with get without any check.
        return ZeePath.from(nativePath(filePath)).get();
    }

    @NotNull
    public static ZeePath zeePath(List<String> segments) {
        return ZeePath.from(segments).get();
    }

    @NotNull
    public static String nativePath(Path filePath) {
        List<String> segments = new ArrayList<>();
        // Iterating a Path yields only its name elements and leaves out the root, so /a/b gives
        // the segments [a, b].
        for (Path name : filePath) {
            segments.add(name.toString());
        }

        return zeePath(segments).escapedValue();
    }

    @NotNull
    public static String nativePath(List<String> segments) {
        return zeePath(segments).escapedValue();
    }

    @NotNull
    public static SourcePath sourcePath(@NotNull ZeePath path, @Nullable String label) {
        // Uses the one-argument SourcePath.apply when the label is null, instead of passing a null
        // label.
        return (label != null) ? SourcePath.apply(path, label) : SourcePath.apply(path);
    }

    @NotNull
    public static SourcePath sourcePath(@NotNull ZeePath path) {
        return sourcePath(path, null);
    }

    @NotNull
    public static SourcePath sourcePath(@NotNull List<String> path, @Nullable String label) {
        return sourcePath(zeePath(path), label);
    }

    @NotNull
    public static SourcePath sourcePath(@NotNull List<String> path) {
        return sourcePath(path, null);
    }

    @NotNull
    public static SourcePath sourcePath(DbEngine engine, @NotNull List<String> path, @Nullable String label) {
        // Option.apply turns a null label or a null collation into None, so non-insensitive
        // engines and a failed collation lookup both build a path with no collation.
        SourcePath.Collation ci = engine.norm() == DbEngine.NameNorm.INSENSITIVE ? CASE_INSENSITIVE : null;
        return SourcePath.apply(zeePath(path), Option.apply(label), Option.apply(ci));
    }

    @NotNull
    public static SourcePath sourcePath(DbEngine engine, @NotNull List<String> path) {
        return sourcePath(engine, path, null);
    }

    @NotNull
    public static List<String> segments(@NotNull ZeePath path) {
        // Reverses zeePath(List), returning the parts as a Java list.
        return path.partsAsStringJavaList();
    }
}
