/*
 * Holds one table location for a database engine: host, optional port, optional prefix path, and
 * database, schema and table names, built only through the nested Builder. The builder's setters
 * can pass database, schema and table through the engine's unescape step and then
 * StringUtil.emptyToNull, and they turn non-positive ports into null. Its parse method splits a
 * qualified path into those parts. Building normalizes the host through the engine. The port() and
 * prefix() accessors fall back to engine defaults, while equals, hashCode and the comparator work
 * on the stored values.
 */
package almero.connector.commons.db;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import almero.connector.commons.util.StringUtil;

public final class DbTable implements Comparable<DbTable> {
    /**
     * Orders by engine first, then host, stored port, database, schema and table with nulls first; prefix
     * is not compared, so two tables differing only in prefix compare as 0 while equals reports
     * them unequal.
     */
    public static final Comparator<DbTable> COMPARATOR =
            Comparator.comparing(DbTable::engine)
            .thenComparing(DbTable::host, Comparator.nullsFirst(Comparator.naturalOrder()))
            .thenComparing(t -> t.port, Comparator.nullsFirst(Comparator.naturalOrder()))
            .thenComparing(DbTable::database, Comparator.nullsFirst(Comparator.naturalOrder()))
            .thenComparing(DbTable::schema, Comparator.nullsFirst(Comparator.naturalOrder()))
            .thenComparing(DbTable::table, Comparator.nullsFirst(Comparator.naturalOrder()));

    @NotNull
    private final DbEngine engine;
    @Nullable
    private final String host;
    /**
     * Null means unset; port() then reports engine.defaultPort(). equals and COMPARATOR read this
     * field directly, so a table given the engine's default port explicitly is not equal to one
     * with no port.
     */
    @Nullable
    private final Integer port;
    /**
     * Null means unset, and prefix() then reports engine.defaultPrefix(). parse fills it with path
     * elements beyond the last three.
     */
    @Nullable
    private final List<String> prefix;
    @Nullable
    private final String database;
    @Nullable
    private final String schema;
    @Nullable
    private final String table;

    /**
     * Only the host is changed here, through engine.normalizeHost, whether or not the builder
     * normalizes. The other values are taken exactly as the builder holds them.
     */
    private DbTable(Builder builder) {
        this.engine = Objects.requireNonNull(builder.engine);
        this.host = engine.normalizeHost(builder.host);
        this.port = builder.port;
        // The list reference from prefix(List) is stored as passed. The varargs and parse paths
        // store immutable lists.
        this.prefix = builder.prefix;
        this.database = builder.database;
        this.schema = builder.schema;
        this.table = builder.table;
    }

    /**
     * Normalizing is on by default, so database, schema and table names go through
     * engine.unescape.
     */
    public static Builder builder(DbEngine dbEngine) {
        return builder(dbEngine, true);
    }

    /**
     * With shouldNormalize false, names are stored as given. Names that come from parse then keep
     * their quote marks, for example "Foo" with its double quotes.
     */
    public static Builder builder(DbEngine dbEngine, boolean shouldNormalize) {
        return new Builder(dbEngine, shouldNormalize);
    }

    public DbEngine engine() {
        return engine;
    }

    public String host() {
        return host;
    }

    /**
     * Callers always get a number: the stored port or the engine's default.
     */
    public int port() {
        return port != null ? port : engine.defaultPort();
    }

    public List<String> prefix() { // spotless:off
        return prefix != null ? prefix
                              : engine.defaultPrefix();
    } // spotless:on

    public String database() {
        return database;
    }

    public String schema() {
        return schema;
    }

    public String table() {
        return table;
    }

    @Override
    public int compareTo(@NotNull DbTable that) {
        return COMPARATOR.compare(this, that);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DbTable dbTable = (DbTable) o;
        // Unset port and prefix stay null here, unlike in the accessors, so two tables that report
        // the same port() and prefix() can still be unequal.
        return engine == dbTable.engine
                && Objects.equals(host, dbTable.host)
                && Objects.equals(port, dbTable.port)
                && Objects.equals(prefix, dbTable.prefix)
                && Objects.equals(database, dbTable.database)
                && Objects.equals(schema, dbTable.schema)
                && Objects.equals(table, dbTable.table);
    }

    @Override
    public int hashCode() {
        // Uses the same seven fields as equals, keeping the two consistent.
        return Objects.hash(engine, host, port, prefix, database, schema, table);
    }

    public static final class Builder {

        @NotNull private final DbEngine engine;
        @Nullable private String host;
        @Nullable private List<String> prefix;
        @Nullable private Integer port; // null means defaultPort()
        @Nullable private String database;
        @Nullable private String schema;
        @Nullable private String table;
        /**
         * Only database, schema and table use this flag. It does not affect host normalization.
         */
        private final boolean normalize;

        public Builder(@NotNull DbEngine engine, boolean normalize) {
            this.engine = Objects.requireNonNull(engine);
            this.normalize = normalize;
        }

        public Builder host(String host) {
            this.host = host;
            return this;
        }

        /**
         * Zero or negative ports are stored as null, so port(0) makes port() return the engine
         * default.
         */
        public Builder port(int port) {
            this.port = port <= 0 ? null : port;
            return this;
        }

        /**
         * A null argument stays null, which also means the engine default.
         */
        public Builder port(Integer port) {
            this.port = (port != null && port <= 0) ? null : port;
            return this;
        }

        public Builder prefix(List<String> prefix) {
            this.prefix = prefix;
            return this;
        }

        /**
         * List.of makes an immutable copy and throws NullPointerException if any element is null.
         */
        public Builder prefix(String... prefix) {
            this.prefix = List.of(prefix);
            return this;
        }

        public Builder database(String database) {
            // Unescaping runs before the empty check, so a value that unescapes to an empty string
            // is stored as null.
            this.database = StringUtil.emptyToNull(normalize ? engine.unescape(database) : database);
            return this;
        }

        public Builder schema(String schema) {
            this.schema = StringUtil.emptyToNull(normalize ? engine.unescape(schema) : schema);
            return this;
        }

        public Builder table(String table) {
            this.table = StringUtil.emptyToNull(normalize ? engine.unescape(table) : table);
            return this;
        }

        /**
         * Each path element starts in INIT. UNQUOTED covers a bare name, and the three quoted
         * states last until the closing mark. BQ_QUOTED continues a BigQuery backtick path after
         * an inner dot. WAIT_DOT follows a closing mark and accepts only a separator or the end.
         */
        private enum ParseState { // spotless:off
            INIT,
            UNQUOTED,
            DOUBLE_QUOTED,
            BRACKET_QUOTED,
            BACKTICK_QUOTED,
            BQ_QUOTED,
            WAIT_DOT
        } // spotless:on

        /**
         * Parses a path such as {@code foo.bar.baz}, {@code "Foo"."Bar.baz"} or {@code
         * sp.ode.table}.
         *
         * <p>Any element beyond database, schema and table is stored as prefix.
         *
         * <p>Each identifier is passed to the matching setter as written, quoted identifiers keeping
         * their enclosing marks (such as ",[,`).
         *
         * <p>The accepted separators depend on the database engine.
         *
         * @param text the potentially qualified location of a table
         * @throws IllegalArgumentException when the input is malformed
         */
        public Builder parse(String text) {
            // An empty or null path leaves every field of the builder unchanged.
            if (text == null || text.isEmpty()) return this;
            var parts = new ArrayList<String>(); // filled with prefix, database, schema and table
            ParseState state = ParseState.INIT;
            // Start index of the element being read. It is reset at each INIT step, so quoted
            // elements include their opening mark.
            int begin = 0;
            int pos = 0;
            final int len = text.length();
            loop:
            while (true) {
                // -1 stands for the end of the text, so every state can react to end of input like
                // any other character.
                int c = pos >= len ? -1 : text.charAt(pos);
                switch (state) {
                    case INIT:
                        begin = pos;
                        switch (c) {
                            // INIT is only reached at the end after a separator, so a trailing
                            // separator adds an empty last element. For example, "db.schema."
                            // gives [db, schema, ""], which leaves table unset.
                            case -1:
                                parts.add("");
                                break loop;
                            case '"':
                                state = ParseState.DOUBLE_QUOTED;
                                break;
                            case '[':
                                state = ParseState.BRACKET_QUOTED;
                                break;
                            case '`':
                                state = ParseState.BACKTICK_QUOTED;
                                break;
                            // For example, "a..b" gives [a, "", b]: table b, database a, and the
                            // empty schema is skipped.
                            case '.':
                                parts.add(""); // double dot or starts with dot
                                break;
                            // For TDV the builder stays in INIT, so a leading or repeated slash
                            // adds no element: "/a/b" gives [a, b]. For other engines the slash
                            // begins a bare name.
                            case '/':
                                if (engine != DbEngine.TDV) state = ParseState.UNQUOTED;
                                break;
                            default:
                                state = ParseState.UNQUOTED;
                                break;
                        }
                        break;
                    // Characters other than the separators, quotes included, stay inside a bare
                    // name.
                    case UNQUOTED:
                        switch (c) {
                            case -1:
                                parts.add(text.substring(begin, len));
                                break loop;
                            case '.':
                                parts.add(text.substring(begin, pos));
                                state = ParseState.INIT;
                                break;
                            // Only for TDV does a slash end a bare name. For other engines it is
                            // part of the name.
                            case '/':
                                if (engine == DbEngine.TDV) {
                                    parts.add(text.substring(begin, pos));
                                    state = ParseState.INIT;
                                }
                                break;
                        }
                        break;
                    case DOUBLE_QUOTED:
                        switch (c) {
                            case -1:
                                throw new IllegalArgumentException(
                                        "Unclosed double quote at " + pos + ": " + text);
                            case '"':
                                // The substring runs from the opening quote to pos + 1, so the
                                // element keeps both quotes, and dots inside stay part of the
                                // name: "Bar.baz" in quotes is one element.
                                parts.add(text.substring(begin, pos + 1));
                                state = ParseState.WAIT_DOT;
                                break;
                        }
                        break;
                    case BRACKET_QUOTED:
                        switch (c) {
                            case -1:
                                throw new IllegalArgumentException(
                                        "Unclosed bracket quote at " + pos + ": " + text);
                            case ']':
                                parts.add(text.substring(begin, pos + 1));
                                state = ParseState.WAIT_DOT;
                        }
                        break;
                    case BACKTICK_QUOTED:
                        switch (c) {
                            case -1:
                                throw new IllegalArgumentException(
                                        "Unclosed backtick quote at " + pos + ": " + text);
                            case '`':
                                parts.add(text.substring(begin, pos + 1));
                                state = ParseState.WAIT_DOT;
                                break;
                            case '.':
                                // A dot inside backticks splits BigQuery paths. "`p.d.t`" becomes
                                // [`p`, `d`, `t`], giving database `p`, schema `d` and table `t`.
                                // Other engines keep the dot inside the name.
                                if (engine == DbEngine.BIGQUERY) {
                                    parts.add(text.substring(begin, pos) + "`");
                                    begin = pos + 1;
                                    state = ParseState.BQ_QUOTED;
                                }
                                break;
                        }
                        break;
                    case BQ_QUOTED:
                        switch (c) {
                            case -1:
                                throw new IllegalArgumentException(
                                        "Unclosed backtick quote at " + pos + ": " + text);
                            case '.':
                                // begin points just after the previous dot, so both backticks are
                                // added back around the inner element.
                                parts.add("`" + text.substring(begin, pos) + "`");
                                begin = pos + 1;
                                break;
                            case '`':
                                parts.add("`" + text.substring(begin, pos + 1));
                                state = ParseState.WAIT_DOT;
                                break;
                        }
                        break;
                    // After a closing mark, any character other than a dot (or a TDV slash)
                    // throws. For example, a quoted "a" followed directly by b is rejected.
                    case WAIT_DOT:
                        switch (c) {
                            case -1:
                                break loop;
                            case '.':
                                state = ParseState.INIT;
                                break;
                            case '/':
                                if (engine == DbEngine.TDV) {
                                    state = ParseState.INIT;
                                    break;
                                }
                                // fall through
                            default:
                                throw new IllegalArgumentException(
                                        "db_table_builder_parse_wait_dot_or_end at "
                                                + pos
                                                + " : "
                                                + " "
                                                + text);
                        }
                        break;
                }
                // Advancing after every state step means each character is read exactly once. The
                // end sentinel breaks out of the loop or throws before this line.
                pos++;
            }

            // Parts are assigned from the end: the last is the table, the one before it the
            // schema, then the database. So "t" sets only the table, and "s.t" sets the schema and
            // the table.
            setPart(parts, 1, this::table);
            setPart(parts, 2, this::schema);
            setPart(parts, 3, this::database);
            setPrefix(parts);
            return this;
        }

        /**
         * i counts back from the end, with 1 meaning the last part. A missing or empty part calls
         * no setter, so a value set earlier on the builder is kept.
         */
        private void setPart(ArrayList<String> parts, int i, Consumer<String> setter) {
            final int n = parts.size();
            if (n >= i) {
                var value = parts.get(n - i);
                if (StringUtil.nonEmpty(value)) {
                    setter.accept(value);
                }
            }
        }

        private void setPrefix(ArrayList<String> parts) {
            // Only parts before the last three become the prefix, taken without unescaping.
            // "sp.ode.db.s.t" gives prefix [sp, ode], and ".a.b.c" gives prefix [""].
            if (parts.size() > 3) prefix = List.copyOf(parts.subList(0, parts.size() - 3));
        }

        public DbTable build() {
            return new DbTable(this);
        }
    }
}
