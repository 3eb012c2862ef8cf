package almero.connector.denodo.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;

public class DateUtil {

  /**
   * Tried in order; the numeric offset pattern (Z, e.g. +0100) comes before the zone-name pattern
   * (z, e.g. UTC), and the first that parses wins.
   */
  private static final List<DateTimeFormatter> DATE_TIME_FORMATTER = List.of(
      DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ"),
      DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSz")
  );
  /**
   * SimpleDateFormat is not thread-safe, so these shared instances must not be used by concurrent
   * callers. The lenient d/M/yyyy pattern also reads zero-padded input, so it matches almost
   * everything first.
   */
  private static final List<SimpleDateFormat> DATE_FORMATTER = List.of(
      new SimpleDateFormat("d/M/yyyy"), // Accepts days and months without leading zero
      new SimpleDateFormat("dd/MM/yyyy")
  );

  private static final SimpleLogger log = SimpleLogger.of(DateUtil.class);

  /**
   * Private constructor for utility class
   */
  private DateUtil() {
  }


  /**
   * Parses an ISO-8601 like datetime with milliseconds and a zone offset or zone name
   *
   * @param ctx  the context
   * @param time a time formatted as yyyy-MM-dd'T'HH:mm:ss.SSS followed by a zone
   * @return parsed {@link Instant} or null if parsing failed
   */
  public static Instant parseDateTime(TracingContext ctx, String time) {

    for (DateTimeFormatter formatter : DATE_TIME_FORMATTER) {
      try {
        // A parse that succeeds but yields no resolvable instant also throws DateTimeException,
        // which falls through to the next pattern.
        return Instant.from(formatter.parse(time));
      } catch (DateTimeException e) {
        // do nothing
      }
    }

    log.entry("denodo_date_time_parsing_failed")
        .context(ctx)
        .with("date_time", time)
        .error();

    // Callers must handle null, which covers unparseable input after every pattern has been tried.
    return null;
  }

  /**
   * Parses a date formatted as day/month/year
   *
   * @param ctx  the context
   * @param time a date formatted as d/M/yyyy or dd/MM/yyyy
   * @return parsed {@link LocalDate} in the system time zone or null if parsing failed
   */
  public static LocalDate parseDate(TracingContext ctx, String time) {

    for (SimpleDateFormat formatter : DATE_FORMATTER) {
      try {
        // The Date is read in the default zone and converted back in the system zone, so the
        // calendar day is kept. For example, 5/3/2021 gives 2021-03-05.
        return formatter.parse(time)
            .toInstant()
            .atZone(ZoneId.systemDefault())
            .toLocalDate();
      } catch (ParseException e) {
        // do nothing
      }
    }

    log.entry("denodo_date_parsing_failed")
        .context(ctx)
        .with("date", time)
        .error();

    return null;
  }
}
