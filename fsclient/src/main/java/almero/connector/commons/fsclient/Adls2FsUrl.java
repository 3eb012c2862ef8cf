package almero.connector.commons.fsclient;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class Adls2FsUrl extends FsUrl {

  private final @NotNull String host;
  private final @NotNull String container;

  /**
   * Host and container must be non-null; the path holds the rest of the location.
   */
  Adls2FsUrl(@NotNull String host, @NotNull String container, @NotNull FsPath path) {
    super(path);
    this.host = Objects.requireNonNull(host);
    this.container = Objects.requireNonNull(container);
  }

  @Override
  public FsName fsName() {
    return FsName.ADLS2;
  }

  public String host() { return host; }

  public String container() { return container; }

  @Override
  FsUrl withPath(FsPath path) {
    return new Adls2FsUrl(host, container, path);
  }

  @Override public String toString() {
    return "https://" + host + "/" + container + "/" + path().toString();
  }

}
