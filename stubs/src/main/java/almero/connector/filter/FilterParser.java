/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Compiles filter expressions such as {@code database = 'sales' and (view ~ 'bv_.*' or type != 'derived')}.
 * A comparison is a declared key, an operator ({@code =}, {@code !=}, or {@code ~} for a regular
 * expression over the whole value) and a quoted text; comparisons join with {@code and} (binding
 * first), {@code or} and parentheses. An unset value equals nothing. Unknown keys and bad syntax
 * throw IllegalArgumentException.
 */
public final class FilterParser {
    private final Map<String, FilterKey> keys;
    private List<String> tokens;
    private int pos;

    private FilterParser(Map<String, FilterKey> keys) {
        this.keys = keys;
    }

    public static FilterParser of(FilterKey... keys) {
        return new FilterParser(Stream.of(keys).collect(Collectors.toMap(FilterKey::name, Function.identity())));
    }

    public Filter compile(String text) {
        tokens = tokenize(text);
        pos = 0;
        Filter filter = or();
        if (pos < tokens.size()) throw error("unexpected '" + tokens.get(pos) + "'");
        return filter;
    }

    private Filter or() {
        Filter left = and();
        while (keyword("or")) {
            Filter l = left, r = and();
            left = item -> l.matches(item) || r.matches(item);
        }
        return left;
    }

    private Filter and() {
        Filter left = comparison();
        while (keyword("and")) {
            Filter l = left, r = comparison();
            left = item -> l.matches(item) && r.matches(item);
        }
        return left;
    }

    private Filter comparison() {
        String token = next("a key or '('");
        if (token.equals("(")) {
            Filter inner = or();
            if (!")".equals(next("')'"))) throw error("missing ')'");
            return inner;
        }
        FilterKey key = keys.get(token);
        if (key == null) throw error("unknown key '" + token + "', expected one of " + keys.keySet());
        String op = next("an operator");
        String quoted = next("a quoted text");
        if (!(quoted.startsWith("'") || quoted.startsWith("\""))) throw error("expected a quoted text, got " + quoted);
        String expected = quoted.substring(1);
        switch (op) {
            case "=":
                return item -> expected.equals(item.value(key).text());
            case "!=":
                return item -> !expected.equals(item.value(key).text());
            case "~":
                Pattern pattern = Pattern.compile(expected);
                return item -> item.value(key).text() != null && pattern.matcher(item.value(key).text()).matches();
            default:
                throw error("unknown operator '" + op + "'");
        }
    }

    private boolean keyword(String word) {
        if (pos < tokens.size() && tokens.get(pos).toLowerCase(Locale.ROOT).equals(word)) {
            pos++;
            return true;
        }
        return false;
    }

    private String next(String expected) {
        if (pos >= tokens.size()) throw error("expected " + expected + " at the end");
        return tokens.get(pos++);
    }

    private IllegalArgumentException error(String message) {
        return new IllegalArgumentException("Invalid filter: " + message);
    }

    /** Quoted texts come out as their opening quote followed by the unescaped content. */
    private List<String> tokenize(String text) {
        List<String> out = new ArrayList<>();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '(' || c == ')' || c == '=' || c == '~') {
                out.add(String.valueOf(c));
                i++;
            } else if (c == '!' && i + 1 < text.length() && text.charAt(i + 1) == '=') {
                out.add("!=");
                i += 2;
            } else if (c == '\'' || c == '"') {
                StringBuilder value = new StringBuilder().append(c);
                int j = i + 1;
                while (true) {
                    if (j >= text.length()) throw error("unclosed quote at " + i);
                    char d = text.charAt(j);
                    if (d == '\\' && j + 1 < text.length()) {
                        value.append(text.charAt(j + 1));
                        j += 2;
                    } else if (d == c) {
                        break;
                    } else {
                        value.append(d);
                        j++;
                    }
                }
                out.add(value.toString());
                i = j + 1;
            } else if (Character.isLetterOrDigit(c) || c == '_' || c == '.') {
                int j = i;
                while (j < text.length() && (Character.isLetterOrDigit(text.charAt(j)) || text.charAt(j) == '_' || text.charAt(j) == '.')) j++;
                out.add(text.substring(i, j));
                i = j;
            } else {
                throw error("unexpected character '" + c + "' at " + i);
            }
        }
        return out;
    }
}
