/*
 * Holds the immutable configuration of an HTTP client record: two optional record names, an
 * optional default header string, and a store of any keys this class does not recognize.
 * Builder.restore splits an incoming PbStore into the three known fields, addressed through the
 * Values enum, and the leftover keys. store reverses this by writing the present fields and
 * merging the leftovers back, so unrecognized keys survive a round trip. Changes go through
 * newBuilder and build, which produce a new value. Equality and the lazily cached hash cover all
 * four fields.
 */
package de.galberex.xzwo.http.client;

import de.galberex.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class HttpClientOptions {

  /**
   * Store addresses of the known fields. restore deletes exactly these addresses when it collects
   * unknown options, so a new field needs an entry here or its key will also be kept as unknown.
   */
  private static enum Values implements PbStoreField {

    IN_STACK_NAME("inStackName"),

    INS_STACK_NAME("insStackName"),

    DEFAULT_HEADER("defaultHeader");


    private final PbStoreAddress address;

    private Values(String address) {
      PbArguments.checkNotNull(address, "address");

      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {

      return address;
    }

  }


  /**
   * Built from an empty builder, so all three optionals are empty and unknownOptions is the empty
   * store; HttpClient hands this out when no stored configuration exists.
   */
  private static final HttpClientOptions DEFAULT_INSTANCE = new HttpClientOptions(HttpClientOptions.Builder.newInstance());

  public static HttpClientOptions getDefaultInstance() {

    return DEFAULT_INSTANCE;
  }

  public static HttpClientOptions restore(PbStore output) {

    return Builder.restore(output).build();
  }


  private final PbOptional<CsObjectRecordName> inStackName;

  private final PbOptional<CsObjectRecordName> insStackName;

  private final PbOptional<String> defaultHeader;

  /**
   * Keys of the restored store that are not among Values, kept so that store can write them back.
   */
  private final PbStore unknownOptions;

  /**
   * Lazily computed hash where 0 means not yet computed, so a value whose hash really is 0 is
   * recomputed on every call.
   */
  private int hash;

  private HttpClientOptions(HttpClientOptions.Builder builder) {
    PbArguments.checkNotNull(builder, "builder");

    inStackName = builder.inStackName;
    insStackName = builder.insStackName;
    defaultHeader = builder.defaultHeader;
    unknownOptions = builder.unknownOptions;
  }

  public PbOptional<CsObjectRecordName> getInStackName() {

    return inStackName;
  }

  public PbOptional<CsObjectRecordName> getInsStackName() {

    return insStackName;
  }

  public PbOptional<String> getDefaultHeader() {

    return defaultHeader;
  }

  public PbStore getUnknownOptions() {

    return unknownOptions;
  }

  /**
   * Absent optionals write no key at all, so restoring the result gives them back as absent, and
   * includeDefaults does not change the output. For values from restore the leftovers hold no
   * known address, so they cannot clash with the fields written above.
   */
  public PbStore store(boolean includeDefaults) {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    if (inStackName.isPresent())
      storeBuilder.setValue(Values.IN_STACK_NAME.getAddress(), inStackName.get());
    if (insStackName.isPresent())
      storeBuilder.setValue(Values.INS_STACK_NAME.getAddress(), insStackName.get());
    if (defaultHeader.isPresent())
      storeBuilder.setValue(Values.DEFAULT_HEADER.getAddress(), defaultHeader.get());
    storeBuilder.merge(unknownOptions, true);
    return storeBuilder.build();
  }

  public HttpClientOptions.Builder newBuilder() {

    return HttpClientOptions.Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    // A fresh value has hash 0, so the first call combines the four field hashes with the factor
    // 31 and caches the result; later calls return the cached number.
    int h = hash;
    if (h == 0) {
      final int prime = 31;
      int result = 1;
      result = prime * result + inStackName.hashCode();
      result = prime * result + insStackName.hashCode();
      result = prime * result + defaultHeader.hashCode();
      result = prime * result + unknownOptions.hashCode();
      h = result;
      hash = h;
    }
    return h;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (!(obj instanceof HttpClientOptions))
      return false;
    final HttpClientOptions other = (HttpClientOptions) obj;
    // If both hashes are already computed and differ, the values cannot be equal, so the field
    // comparisons are skipped; if either is still 0 this shortcut is not taken.
    if (hash != 0 && other.hash != 0 && hash != other.hash)
      return false;
    if (!inStackName.equals(other.inStackName))
      return false;
    if (!insStackName.equals(other.insStackName))
      return false;
    if (!defaultHeader.equals(other.defaultHeader))
      return false;
    if (!unknownOptions.equals(other.unknownOptions))
      return false;
    return true;
  }

  @Override
  public String toString() {
    // Shows the same key/value form that store writes, with absent fields left out.
    return store(false).toString();
  }

  public static final class Builder {

    public static HttpClientOptions.Builder newInstance() {

      return new HttpClientOptions.Builder();
    }

    public static HttpClientOptions.Builder copyOf(HttpClientOptions source) {

      return new HttpClientOptions.Builder(source);
    }

    /**
     * Starts from a copy of the whole store and deletes each known address, leaving only the
     * unrecognized keys. For example, a store holding inStackName and one other key ends with
     * inStackName set and unknownOptions holding just the other key. A store with none of the
     * known keys leaves all three fields empty and keeps the entire store as unknown options.
     */
    public static HttpClientOptions.Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");

      HttpClientOptions.Builder builder = newInstance();
      PbStore.Builder unknownOptions = store.newBuilder();

      final PbStoreField knownFields[] = Values.values();
      for (PbStoreField field : knownFields)
        unknownOptions.delValue(field.getAddress());

      // The stored text becomes a record name through CsObjectRecordName.fromString before the
      // presence check.
      final PbOptional<CsObjectRecordName> inStackName = CsObjectRecordName
          .fromString(store.getValue(Values.IN_STACK_NAME.getAddress()));
      // Fields are set only when present; otherwise the builder's empty default stays.
      if (inStackName.isPresent())
        builder.setInStackName(inStackName);
      final PbOptional<CsObjectRecordName> insStackName = CsObjectRecordName
          .fromString(store.getValue(Values.INS_STACK_NAME.getAddress()));
      if (insStackName.isPresent())
        builder.setInsStackName(insStackName);
      final PbOptional<String> defaultHeader = store.getValue(Values.DEFAULT_HEADER.getAddress());
      if (defaultHeader.isPresent())
        builder.setDefaultHeader(defaultHeader);
      builder.setUnknownOptions(unknownOptions.build());
      return builder;
    }

    /**
     * Builder fields start empty, so newInstance describes the default options.
     */
    private PbOptional<CsObjectRecordName> inStackName = PbOptional.empty();

    private PbOptional<CsObjectRecordName> insStackName = PbOptional.empty();

    private PbOptional<String> defaultHeader = PbOptional.empty();

    private PbStore unknownOptions = PbStore.getEmptyInstance();

    private Builder() {

      super();
    }

    /**
     * Starts from the source's four values, so only fields set afterwards differ from it.
     */
    private Builder(HttpClientOptions source) {

      PbArguments.checkNotNull(source, "source");

      this.inStackName = source.inStackName;
      this.insStackName = source.insStackName;
      this.defaultHeader = source.defaultHeader;
      this.unknownOptions = source.unknownOptions;
    }

    public PbOptional<CsObjectRecordName> getInStackName() {

      return inStackName;
    }

    public HttpClientOptions.Builder setInStackName(PbOptional<CsObjectRecordName> inStackName) {
      PbArguments.checkNotNull(inStackName, "inStackName");

      this.inStackName = inStackName;
      return this;
    }

    /**
     * The plain overloads wrap the value with PbOptional.of, so they always make the field
     * present; to clear a field, pass PbOptional.empty() to the optional overload.
     */
    public HttpClientOptions.Builder setInStackName(CsObjectRecordName inStackName) {

      return setInStackName(PbOptional.of(inStackName));
    }

    public HttpClientOptions.Builder setInStackName(String inStackName) {

      return setInStackName(CsObjectRecordName.newInstance(inStackName));
    }

    public PbOptional<CsObjectRecordName> getinsStackName() {

      return insStackName;
    }

    public HttpClientOptions.Builder setInsStackName(PbOptional<CsObjectRecordName> insStackName) {
      PbArguments.checkNotNull(insStackName, "insStackName");

      this.insStackName = insStackName;
      return this;
    }

    public HttpClientOptions.Builder setInsStackName(CsObjectRecordName insStackName) {

      return setInsStackName(PbOptional.of(insStackName));
    }

    public HttpClientOptions.Builder setInsStackName(String insStackName) {

      return setInsStackName(CsObjectRecordName.newInstance(insStackName));
    }

    public PbOptional<String> getDefaultHeader() {

      return defaultHeader;
    }

    public HttpClientOptions.Builder setDefaultHeader(PbOptional<String> defaultHeader) {
      PbArguments.checkNotNull(defaultHeader, "defaultHeader");

      this.defaultHeader = defaultHeader;
      return this;
    }

    public HttpClientOptions.Builder setDefaultHeader(String defaultHeader) {

      return setDefaultHeader(PbOptional.of(defaultHeader));
    }

    public PbStore getUnknownOptions() {

      return unknownOptions;
    }

    public HttpClientOptions.Builder setUnknownOptions(PbStore unknownOptions) {
      PbArguments.checkNotNull(unknownOptions, "unknownOptions");

      this.unknownOptions = unknownOptions;
      return this;
    }

    /**
     * Each call makes a new options value from the current fields; setter calls made later replace
     * the builder's references and do not touch values built earlier.
     */
    public HttpClientOptions build() {

      return new HttpClientOptions(this);
    }

    public PbStore store(boolean includeDefaults) {

      return build().store(includeDefaults);
    }

    /**
     * hashCode, equals and toString all build a snapshot first, so two builders compare by the
     * options they would produce right now. The result changes once a setter is called, so a
     * builder used as a map key must not be modified.
     */
    @Override
    public int hashCode() {

      return build().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (!(obj instanceof HttpClientOptions.Builder))
        return false;
      final HttpClientOptions.Builder other = (HttpClientOptions.Builder) obj;
      return build().equals(other.build());
    }

    @Override
    public String toString() {

      return build().toString();
    }

  }

}
