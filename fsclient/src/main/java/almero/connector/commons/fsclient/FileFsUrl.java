package almero.connector.commons.fsclient;

import java.nio.file.Path;

public class FileFsUrl extends FsUrl {

  private final String root;

  FileFsUrl(String root, FsPath path) {
    super(path);
    this.root = root;
  }

  /**
   * Makes the path absolute and splits off the root, so a path with no root is rejected.
   */
  public static FileFsUrl of(Path path) {
    final Path absolutePath = path.toAbsolutePath();
    final Path root = absolutePath.getRoot();
    if (root == null) {
      throw new IllegalArgumentException("Absolute path root not found: " + absolutePath);
    }
    final FsPath filePath = FsPath.of(absolutePath);
    return new FileFsUrl(root.toString(), filePath);
  }

  @Override
  public FsName fsName() { return FsName.FILE; }

  public String root() { return root; }

  @Override
  FsUrl withPath(FsPath path) {
    return new FileFsUrl(root, path);
  }

  public Path toFilePath() {
    // Rebuilds the path from the root plus each segment, letting the platform supply separators.
    return Path.of(root, path().path().toArray(String[]::new));
  }

  @Override public String toString() {
    return toFilePath().toUri().toASCIIString();
  }
}
