/*
 * Checks that ZeePaths turns a file path or a list of segments into a ZeePath and reads back the
 * same segments. It also checks that sourcePath attaches an engine's collation and an optional
 * label. The file path's leading root gives no empty segment, and segments holding slashes, colons
 * or backslashes come back unchanged.
 */
package almero.connector.commons.zeepath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import almero.connector.commons.db.DbEngine;
import almero.connector.source.SourcePath;
import almero.connector.source.ZeePath;

class ZeePathsTest {

    @Test
    void pathsFromFilesAndSegmentsKeepTheirSegments() {
        ZeePath fromFile = ZeePaths.zeePath(Path.of("/data/in/report.csv"));
        assertEquals(List.of("data", "in", "report.csv"), ZeePaths.segments(fromFile));

        List<String> segments = List.of("//host:9999/admin", "db", "a\\b");
        assertEquals(segments, ZeePaths.segments(ZeePaths.zeePath(segments)));
    }

    @Test
    void sourcePathsCarryTheEnginesCollationAndLabel() {
        SourcePath oracle = ZeePaths.sourcePath(DbEngine.ORACLE, List.of("db", "t"), "T");
        assertEquals(SourcePath.caseInsensitive(), oracle.collation().get());
        assertEquals("T", oracle.label().get());
        // MYSQL gets no collation and a path built without an engine gets no label, while ORACLE
        // gets a case-insensitive collation.
        assertTrue(ZeePaths.sourcePath(DbEngine.MYSQL, List.of("db", "t")).collation().isEmpty());
        assertTrue(ZeePaths.sourcePath(List.of("a")).label().isEmpty());
    }
}
