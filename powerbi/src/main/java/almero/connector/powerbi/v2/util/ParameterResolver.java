/*
 * Replaces each named parameter found in an expression with the value taken from its definition,
 * applying the parameters in list order to the running result.
 */
package almero.connector.powerbi.v2.util;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.powerbi.v2.client.Parameter;

public class ParameterResolver {
  private static final SimpleLogger log = SimpleLogger.of(ParameterResolver.class);

  /**
   * Captures lazily from the first non-space up to the first whitespace before "meta", within one
   * line: "\"Sales\" meta [IsParameterQuery=true]" gives "\"Sales\"", with the quotes kept.
   */
  public static final Pattern PARAMETER_VALUE_PATTERN =
      Pattern.compile("^\\s*(?<value>.*?)\\smeta");

  public static String resolve(TracingContext ctx, String expression, List<Parameter> parameters) {
    if (parameters == null || parameters.isEmpty()) {
      log.entry("powerbi_parameters_empty_nothing_to_resolve")
          .context(ctx)
          .debug();
      return expression;
    }
    String resolvedExpression = expression;
    for (Parameter parameter : parameters) {
      // The name is matched literally, and only where no word character touches it.
      String paramNameRegex = "(?<!\\w)" + Pattern.quote(parameter.getName()) + "(?!\\w)";
      // Presence is tested on the original expression, across line breaks, and a definition
      // without " meta" leaves the name unchanged.
      if (expression.matches("(?s).*" + paramNameRegex + ".*")) {
        Matcher matcher = PARAMETER_VALUE_PATTERN.matcher(parameter.getExpression());
        if (matcher.find()) {
          String value = matcher.group("value");
          // The value is literal text, not a replacement pattern
          resolvedExpression =
              resolvedExpression.replaceAll(paramNameRegex, Matcher.quoteReplacement(value));
        }
      }
    }
    return resolvedExpression;
  }
}
