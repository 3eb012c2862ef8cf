package almero.connector.denodo.util;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class VdpUtil {

  /**
   * Private constructor for utility class
   */
  private VdpUtil() {
  }

  /**
   * Splits the "VDP Servers" setting on commas into server URLs or ids, trimmed, blanks dropped,
   * so an empty setting gives an empty list, which lets every server through.
   */
  public static List<String> formatServerList(String servers) {
    // A null setting throws NullPointerException here. " , " gives an empty list, and " 1 , "
    // gives ["1"].
    return Arrays.stream(servers.split(","))
        .map(String::trim)
        .filter(s -> !s.isEmpty())
        .collect(Collectors.toList());
  }
}
