/*
 * Lists the store encodings, each with a native-style constant string, a numeric id and a flag for
 * whether the header is omitted. Ids 0 to 3 carry a header, and 4 to 7 are headerless twins in the
 * same order, each being its headered id plus 4.
 */
package de.galberex.pb;

public enum PbStoreEncoding implements PbIdEnum
{
  STANDARD("PB_STORE_ENCODING_STANDARD", 0L, false),
  JSON("PB_STORE_ENCODING_JSON", 1L, false),
  LEGACY_TEXT("PB_STORE_ENCODING_LEGACY_TEXT", 2L, false),
  LEGACY_BINARY("PB_STORE_ENCODING_LEGACY_BINARY", 3L, false),
  HEADERLESS_STANDARD("PB_STORE_ENCODING_HEADERLESS_STANDARD", 4L, true),
  HEADERLESS_JSON("PB_STORE_ENCODING_HEADERLESS_JSON", 5L, true),
  HEADERLESS_LEGACY_TEXT("PB_STORE_ENCODING_HEADERLESS_LEGACY_TEXT", 6L, true),
  HEADERLESS_LEGACY_BINARY("PB_STORE_ENCODING_HEADERLESS_LEGACY_BINARY", 7L, true);

  /**
   * toString returns this string, so toString differs from the Java constant name that name()
   * returns.
   */
  private final String name;
  private final long id;
  private final boolean headerless;

  // ---------------------
  // - enum: constructor -
  // ---------------------

  private PbStoreEncoding(final String name, final long id, final boolean headerless)
  {
    this.name = name;
    this.id = id;

    this.headerless = headerless;
  }

  // ---------------------
  // - enum: accessors -
  // ---------------------

  @Override
  public String toString()
  {
    return this.name;
  }

  @Override
  public long id()
  {
    return this.id;
  }

  /**
   * PbStoreEncode's headerless encoders accept only members for which this returns true.
   */
  public boolean isHeaderless()
  {
    return this.headerless;
  }

  // ---------------------
  // - enum: static factory methods
  // ---------------------

  public static PbOptional<PbStoreEncoding> fromString(final String value)
  {
    // Both lookups delegate to the shared id-enum helper over all members.
    return PbIdEnums.fromString(value, PbStoreEncoding.values());
  }

  public static PbOptional<PbStoreEncoding> fromString(final PbOptional<String> value)
  {
    return PbIdEnums.fromString(value, PbStoreEncoding.values());
  }
}
