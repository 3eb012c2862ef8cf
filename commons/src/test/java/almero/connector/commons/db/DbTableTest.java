/*
 * Tests how DbTable.builder splits a qualified table name for each DbEngine. It covers each
 * engine's quoting, how the parts map to database, schema, table and prefix, and rejection of
 * broken quoting.
 */
package almero.connector.commons.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

class DbTableTest {

    @Test
    void parsesQualifiedNameWithEachEnginesQuotes() {
        // The host comes back lowercased, and the port defaults to 5432. Two parts fill schema and
        // table, leaving database null. The dot inside the quotes stays part of the table name.
        DbTable pg = DbTable.builder(DbEngine.POSTGRESQL).host("PG.Example.com").parse("\"Sales\".\"my.t\"").build();
        assertEquals("pg.example.com", pg.host());
        assertEquals(5432, pg.port());
        assertNull(pg.database());
        assertEquals("Sales", pg.schema());
        assertEquals("my.t", pg.table());
        // A doubled quote inside a quoted name reads back as one quote character.
        assertEquals("a\"b", DbTable.builder(DbEngine.POSTGRESQL).table("\"a\"\"b\"").build().table());

        // Three bracketed parts fill database, schema and table in that order.
        DbTable ms = DbTable.builder(DbEngine.SQLSERVER).parse("[db].[dbo].[a.b]").build();
        assertEquals(List.of("db", "dbo", "a.b"), List.of(ms.database(), ms.schema(), ms.table()));

        DbTable my = DbTable.builder(DbEngine.MYSQL).parse("`shop`.orders").build();
        assertEquals("shop", my.schema());
        assertEquals("orders", my.table());
    }

    @Test
    void bigQueryBacktickSpanSplitsIntoParts() {
        // One backtick span around the whole name is still split at its dots. A quoted PostgreSQL
        // name is kept whole instead.
        DbTable bq = DbTable.builder(DbEngine.BIGQUERY).parse("`proj.data.tab`").build();
        assertEquals(List.of("proj", "data", "tab"), List.of(bq.database(), bq.schema(), bq.table()));
    }

    @Test
    void tdvSplitsOnSlashesAndExtraPartsGoToPrefix() {
        // For TDV the name splits on slashes. The last three of the five parts are database,
        // schema and table, and the leading two go to prefix.
        DbTable tdv = DbTable.builder(DbEngine.TDV).parse("/shared/sources/db/sch/tab").build();
        assertEquals(List.of("shared", "sources"), tdv.prefix());
        assertEquals(List.of("db", "sch", "tab"), List.of(tdv.database(), tdv.schema(), tdv.table()));

        // Oracle splits only on the dot, so "a/b" stays a single schema and prefix is empty.
        DbTable other = DbTable.builder(DbEngine.ORACLE).parse("a/b.c").build();
        assertEquals("a/b", other.schema());
        assertEquals(List.of(), other.prefix());
    }

    @Test
    void malformedNamesAreRejected() {
        // Text after a closing quote is rejected, and so is a quote, bracket or backtick left
        // unclosed.
        assertThrows(IllegalArgumentException.class, () -> DbTable.builder(DbEngine.POSTGRESQL).parse("\"a\"b"));
        assertThrows(IllegalArgumentException.class, () -> DbTable.builder(DbEngine.POSTGRESQL).parse("s.\"open"));
        assertThrows(IllegalArgumentException.class, () -> DbTable.builder(DbEngine.SQLSERVER).parse("[open"));
        assertThrows(IllegalArgumentException.class, () -> DbTable.builder(DbEngine.BIGQUERY).parse("`p.d"));
    }
}
