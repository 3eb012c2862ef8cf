/*
 * Immutable path held as a list of name segments, with no separator characters inside any segment.
 * Text is split on "/" and passed through a single resolve loop that drops "." and lets ".."
 * remove the last segment. Instance resolves reject climbing above the start, while of(String)
 * keeps the extra ".." at the front. equals, hashCode and compareTo work segment by segment, so
 * paths can serve as keys and be sorted.
 */
package almero.connector.commons.fsclient;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.jetbrains.annotations.NotNull;

public final class FsPath implements Comparable<FsPath> {

  private static final FsPath EMPTY = new FsPath(List.of());
  private final List<String> path;

  public FsPath(List<String> path) {
    // List.copyOf makes an unmodifiable copy, so later changes to the caller's list are not seen;
    // a null list or a null element throws NullPointerException.
    this.path = List.copyOf(path);
  }

  public boolean isEmpty() {
    return path.isEmpty();
  }

  public List<String> path() {
    return path;
  }

  public int length() {
    return path.size();
  }

  public Optional<String> name() {
    return isEmpty() ? Optional.empty() : Optional.of(path.get(path.size() - 1));
  }

  public FsPath resolve(String child) {
    if (child == null || child.isEmpty()) return this;

    // The -1 limit keeps empty segments: "a//b" gives three segments with an empty middle one, and
    // "b/" ends in an empty segment.
    return resolve(Arrays.asList(child.split("/", -1)), false);
  }

  public FsPath resolve(FsPath child) {
    if (child == null || child.isEmpty()) return this;
    return resolve(child.path, false);
  }

  /**
   * Example: "a" resolving "b/../c" adds b, lets ".." drop it, then adds c, giving "a/c". With
   * allowEscape, "a/../../b" drops a and then keeps the next ".." because the list is empty,
   * giving "../b"; further ".." pile up because the last segment is also "..". Without
   * allowEscape, that case throws IllegalArgumentException.
   */
  private FsPath resolve(List<String> relative, boolean allowEscape) {
    ArrayList<String> newPath = new ArrayList<>(length() + relative.size());
    newPath.addAll(path);

    for (String name : relative) {
      if (".".equals(name)) continue;
      if ("..".equals(name)) {
        if (newPath.isEmpty()) {
          if (allowEscape) newPath.add(".."); // escapes above the root
          else
            throw new IllegalArgumentException(
                "relative path '"
                    + (String.join("/", relative))
                    + "' is out of scope from '"
                    + this
                    + "'");
        }
        else
          if (allowEscape && newPath.get(newPath.size() - 1).equals("..")) newPath.add(".."); // path already escapes the root
          else newPath.remove(newPath.size() - 1);
      } else {
        newPath.add(name);
      }
    }

    return new FsPath(newPath);
  }

  public FsPath relativize(FsPath child) {
    ArrayList<String> relativePath = new ArrayList<>();
    int common = 0;
    int minLen = Math.min(path.size(), child.path.size());
    // Counts the leading equal segments. For "a/b/c" against "a/d" it stops at 1, so two ".." are
    // added for b and c, then "d", giving "../../d".
    while (common < minLen && path.get(common).equals(child.path.get(common))) {
      ++common;
    }

    for (int i = path.size() - common; i > 0; i--) relativePath.add("..");

    relativePath.addAll(child.path.subList(common, child.path.size()));

    return new FsPath(relativePath);
  }

  public FsPath prefix(int len) {
    if (len > length()) throw new IndexOutOfBoundsException("Too large prefix " + len + " > " + length());
    if (len == 0) return EMPTY;
    if (len == length()) return this;
    return new FsPath(path.subList(0, len));
  }

  public boolean isPrefixOf(FsPath that) {
    if (this.length() > that.length()) return false;
    for (int i = 0; i < this.length(); i++)
      if (!this.path.get(i).equals(that.path.get(i))) return false;

    return true;
  }

  public Optional<FsPath> parent() {
    switch (length()) {
      case 0:
        return Optional.empty();
      case 1:
        return Optional.of(EMPTY);
      default:
        return Optional.of(new FsPath(path.subList(0, path.size() - 1)));
    }
  }

  public static FsPath of(String path) {
    if (path == null || path.isEmpty()) return EMPTY;
    // Unlike resolve(String), leading ".." that climb above the empty start are kept, so
    // of("../x") gives the segments ".." and "x".
    return EMPTY.resolve(Arrays.asList(path.split("/", -1)), true);
  }
  public static FsPath of(Path path) {
    // Built from the Path's name elements, which leave out any root, so "/tmp/x" becomes "tmp/x";
    // "." and ".." are kept here as ordinary segments.
    return new FsPath(
        StreamSupport.stream(path.spliterator(), false)
            .map(Path::toString)
            .collect(Collectors.toList())
    );
  }

  public Path toJavaPath() {
    return Paths.get(String.join("/", path));
  }

  @Override
  public String toString() {
    return String.join("/", path);
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof FsPath)) return false;
    FsPath fsPath = (FsPath) o;
    return Objects.equals(path, fsPath.path);
  }

  @Override
  public int hashCode() {
    return Objects.hash(path);
  }

  @Override
  public int compareTo(@NotNull FsPath o) {
    // Segments compare as strings in order, and when one path is a prefix of the other the shorter
    // sorts first. So "a" comes before "a/b", and "a/c" before "b".
    int len = Math.min(this.length(), o.length());
    for (int i = 0; i < len; i++) {
      int cmp = this.path.get(i).compareTo(o.path.get(i));
      if (cmp != 0) return cmp;
    }
    return this.length() - o.length();
  }
}
