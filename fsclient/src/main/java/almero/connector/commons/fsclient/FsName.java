/*
 * Names each supported store with the URL scheme that BucketFsUrl renders; ADLS2 maps to https.
 */
package almero.connector.commons.fsclient;

/**
 * File system names.
 */
public enum FsName {
  FILE("file"),
  S3("s3"),
  GS("gs"),
  ADLS2("https");

  private final String protocol;
  FsName(String protocol) {
    this.protocol = protocol;
  }
  public String protocol() { return protocol; }
}
