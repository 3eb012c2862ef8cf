package almero.connector.commons.fsclient;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class BucketFsUrl extends FsUrl {

  private final FsName fsName;
  private final String bucket;

  BucketFsUrl(@NotNull FsName fsName, @NotNull String bucket, @NotNull FsPath path) {
    super(path);
    this.fsName = Objects.requireNonNull(fsName);
    this.bucket = Objects.requireNonNull(bucket);
  }

  @Override
  public FsName fsName() {
    return fsName;
  }

  public String bucket() {
    return bucket;
  }

  @Override
  FsUrl withPath(FsPath path) {
    return new BucketFsUrl(fsName, bucket, path);
  }

  @Override public String toString() {
    return fsName.protocol() + "://" + bucket + "/" + path().toString();
  }

}
