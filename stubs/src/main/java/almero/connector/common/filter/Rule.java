/* Stand-in for the scanner host's SDK: a plain version of the members the connectors call. */
package almero.connector.common.filter;

import java.util.regex.Pattern;

/** A rule on one key: its pattern matches a whole value, {@code *} standing for any text. */
public final class Rule {
    private final String key;
    private final String pattern;
    private final Pattern regex;

    public Rule(String key, String pattern) {
        this.key = key;
        this.pattern = pattern;
        StringBuilder re = new StringBuilder();
        for (String part : pattern.split("\\*", -1)) {
            if (re.length() > 0) re.append(".*");
            re.append(Pattern.quote(part));
        }
        this.regex = Pattern.compile(re.toString());
    }

    public String getKey() {
        return key;
    }

    public boolean matches(String value) {
        return value != null && regex.matcher(value).matches();
    }

    @Override
    public String toString() {
        return key + "=" + pattern;
    }
}
