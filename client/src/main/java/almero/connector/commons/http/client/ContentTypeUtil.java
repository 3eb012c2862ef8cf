package almero.connector.commons.http.client;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpEntity;

class ContentTypeUtil {

    /*
     * YAML
     */
    public static final ContentType APPLICATION_YAML = ContentType.parse("application/yaml");
    private static final ContentType APPLICATION_YAML_OLD = ContentType.parse("application/x-yaml");
    private static final ContentType TEXT_YAML_OLD = ContentType.parse("text/x-yaml");
    private static final ContentType TEXT_YAML = ContentType.parse("text/yaml");

    /**
     * Lists the standard YAML type with its x- and text variants, so a response declared with any
     * of them can be treated as YAML. Arrays.asList gives a fixed-size list.
     */
    public static final List<ContentType> ALL_YAML_TYPES = Arrays.asList(APPLICATION_YAML, APPLICATION_YAML_OLD, TEXT_YAML_OLD, TEXT_YAML);

    /*
     * ZIP
     */

    public static final ContentType APPLICATION_ZIP = ContentType.parse("application/zip");

    /*
     * CSV
     */
    public static final ContentType TEXT_CSV = ContentType.parse("text/csv");

    /*
     * UNSTRUCTURED FILE
     */

    public static final Pattern REGEX_APPLICATION_YAML = Pattern.compile("^[a-zA-Z0-9.-]+/[a-zA-Z0-9.-]+\\+yaml$");
    /**
     * Matches structured suffixes such as "application/vnd.api+json". The pattern is anchored and
     * allows no ';', so a type with parameters like "; charset=utf-8" does not match.
     */
    public static final Pattern REGEX_APPLICATION_JSON = Pattern.compile("^[a-zA-Z0-9.-]+/[a-zA-Z0-9.-]+\\+json$");

    public static final ContentType OCTET_STREAM = ContentType.create("application/octet-stream");

    /**
     * Unlike OCTET_STREAM, this type carries an explicit UTF-8 charset.
     */
    public static final ContentType PLAIN_TEXT = ContentType.create("text/plain", "UTF-8");


    public static ContentType contentType(HttpEntity entity) {
        String contentType = entity.getContentType();
        // An entity with no declared content type falls back to ContentType.DEFAULT_TEXT.
        return contentType != null ? ContentType.parse(contentType) : ContentType.DEFAULT_TEXT;
    }

    /**
     * Extract principal content type from given mime type
     * <p>
     * Example:
     * For text/html, text is returned
     * For APPLICATION/XML, application is returned
     *
     * @param mimeType input mime type
     * @return principal type
     */
    public static String principalType(String mimeType) {
        int sep = mimeType.indexOf('/');
        if (sep < 0) throw new IllegalStateException("Mime type has no principal and sub type.");
        return mimeType.substring(0, sep).trim().toLowerCase(Locale.ENGLISH);
    }

    /**
     * Extract sub content type from the given mime type, without parameters
     * <p>
     * Example:
     * For text/html, "html" is returned
     * For application/xhtml+xml, "xhtml+xml" is returned
     *
     * @param mimeType input mime type
     * @return sub type
     */
    public static String subType(String mimeType) {
        int sep = mimeType.indexOf('/');
        if (sep < 0) throw new IllegalStateException("Mime type has no principal and sub type.");
        // Parameters are cut at the first ';', so "text/html; charset=UTF-8" gives "html".
        int sep2 = mimeType.indexOf(';');
        if (sep2 < 0) {
            return mimeType.substring(sep + 1).trim().toLowerCase(Locale.ENGLISH);
        } else {
            return mimeType.substring(sep + 1, sep2).trim().toLowerCase(Locale.ENGLISH);
        }
    }

    public static Set<String> subTypeSet(String mimeType) {
        // Splits the lowercased subtype on '+', so "application/vnd.api+json" gives {"vnd.api",
        // "json"}.
        return new HashSet<>(Arrays.asList(subType(mimeType).split("\\+")));
    }
}
