/*
 * Holds immutable settings for parsing CSV text: the charset, three separator characters, a
 * header-row flag and an optional record limit. Instances come from the nested Builder, which
 * starts from fixed defaults or copies an existing instance, or from a PbStore through restore.
 * store() writes the settings under the addresses of the Values enum, and restore reads them back
 * from those same addresses. isOk checks that the charset is one of the known constants and that
 * the three separator characters are pairwise different. hashCode is computed lazily and cached,
 * and equals uses the cached values to reject unequal instances early.
 */
package de.galberex.anfe.csv;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableList;

import de.galberex.base.Booleans;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class CsvParserOptions {

  private final Charset charset;
  private final CsvFileSeparationCharacter dataFieldSeparator;
  private final CsvFileSeparationCharacter recordSeparator;
  private final CsvFileSeparationCharacter fieldDelimiter;
  private final boolean firstRowAsHeadData;
  private final PbOptional<PbIntPositive> parseRecordLimit;
  /**
   * Lazily cached result of hashCode, where 0 means not yet computed; a real hash of 0 is
   * recomputed on each call.
   */
  private int hash;

  /**
   * All known {@link Charset} values, used by {@link #isOk(CsvParserOptions)}.
   */
  private static ImmutableList<Charset> LOOKUP_VALUE_LIST;
  static {
    // Collects every constant returned by Charset.values() once, at class load, so isOk can test
    // membership without rebuilding the list.
    final ImmutableList.Builder<Charset> listBuilder = ImmutableList.builder();
    for (final Charset charset : Charset.values()) {
      listBuilder.add(charset);
    }
    LOOKUP_VALUE_LIST = listBuilder.build();
  }

  /**
   * Built from a fresh Builder, so it carries exactly the builder's field defaults. It must follow
   * the static block above because static initializers run in textual order.
   */
  private static final CsvParserOptions DEFAULT_INSTANCE = new CsvParserOptions(Builder.newInstance());

  public static CsvParserOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Entries that are missing from the store or fail to parse keep the builder defaults rather than
   * causing an error.
   */
  public static CsvParserOptions restore(final PbStore store) throws PbRestorationException {
    return Builder.restore(store).build();
  }

  /**
   * Example: the defaults (comma, line feed, quotation marks) are all distinct, so the result is
   * true; setting the record separator to COMMA makes it equal the data field separator, so the
   * result is false. A null argument throws NullPointerException on the first getter call.
   */
  public static boolean isOk(final CsvParserOptions options) {
    return LOOKUP_VALUE_LIST.contains(options.getCharset())
        && !options.getDataFieldSeparator().equals(options.getRecordSeparator())
        && !options.getDataFieldSeparator().equals(options.getFieldDelimiter())
        && !options.getRecordSeparator().equals(options.getFieldDelimiter());
  }

  /**
   * Copies the builder's references, so later setter calls on that builder replace its own fields
   * and never reach this instance.
   */
  private CsvParserOptions(final Builder builder) {
    checkNotNull(builder, "builder");

    charset = builder.charset;
    dataFieldSeparator = builder.dataFieldSeparator;
    recordSeparator = builder.recordSeparator;
    fieldDelimiter = builder.fieldDelimiter;
    firstRowAsHeadData = builder.firstRowAsHeadData;
    parseRecordLimit = builder.parseRecordLimit;
  }

  public Charset getCharset() {
    return charset;
  }

  public CsvFileSeparationCharacter getDataFieldSeparator() {
    return dataFieldSeparator;
  }

  public CsvFileSeparationCharacter getRecordSeparator() {
    return recordSeparator;
  }

  public CsvFileSeparationCharacter getFieldDelimiter() {
    return fieldDelimiter;
  }

  public boolean isFirstRowAsHeadData() {
    return firstRowAsHeadData;
  }

  public PbOptional<PbIntPositive> getParseRecordLimit() {
    return parseRecordLimit;
  }

  /**
   * Five entries are always written. The record limit is written only when present, so restoring
   * from the result leaves the limit empty again.
   */
  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setValue(Values.CHARSET.getAddress(), getCharset());
    storeBuilder.setValue(Values.DATA_FIELD_SEPARATOR.getAddress(), getDataFieldSeparator());
    storeBuilder.setValue(Values.RECORD_SEPARATOR.getAddress(), getRecordSeparator());
    storeBuilder.setValue(Values.FIELD_DELIMITER.getAddress(), getFieldDelimiter());
    storeBuilder.setValueBool(Values.FIRST_ROW_AS_HEAD_DATA.getAddress(), isFirstRowAsHeadData());
    // An empty limit has no int to store; omitting the entry is how "no limit" round-trips through
    // restore.
    if (getParseRecordLimit().isPresent()) {
      storeBuilder.setValueInt(Values.PARSE_RECORD_LIMIT.getAddress(), getParseRecordLimit().get().intValue());
    }
    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  /**
   * Uses the usual 31-multiplier combination over all six fields in declaration order, and stores
   * the result in hash for later calls.
   */
  @Override
  public int hashCode() {
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + charset.hashCode();
      result = prime * result + dataFieldSeparator.hashCode();
      result = prime * result + recordSeparator.hashCode();
      result = prime * result + fieldDelimiter.hashCode();
      result = prime * result + Booleans.hashCode(firstRowAsHeadData);
      result = prime * result + parseRecordLimit.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof CsvParserOptions)) {
      return false;
    }
    final CsvParserOptions other = (CsvParserOptions)obj;
    // When both hashes are already cached and differ, the objects cannot be equal, so the field
    // comparisons are skipped.
    if (hash != 0 && other.hash != 0 && (hash != other.hash)) {
      return false;
    }
    if (!charset.equals(other.charset)) {
      return false;
    }
    if (!dataFieldSeparator.equals(other.dataFieldSeparator)) {
      return false;
    }
    if (!recordSeparator.equals(other.recordSeparator)) {
      return false;
    }
    if (!fieldDelimiter.equals(other.fieldDelimiter)) {
      return false;
    }
    if (firstRowAsHeadData != other.firstRowAsHeadData) {
      return false;
    }
    if (!parseRecordLimit.equals(other.parseRecordLimit)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // Formatting comes from PbStore, so the text shows the same keys and values that store() would
    // persist.
    return store().toString();
  }

  /**
   * Mutable counterpart used to assemble an instance. Setters reject null and return this, so
   * calls can be chained, and build() can be called repeatedly to take snapshots.
   */
  public static final class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(final CsvParserOptions source) {
      return new Builder(source);
    }

    /**
     * Each setting is parsed on its own; a value that is absent or that fromString or fromInt
     * cannot turn into a result leaves that setting at its default.
     */
    public static Builder restore(final PbStore store) throws PbRestorationException {
      checkNotNull(store, "store");

      final Builder builder = new Builder();
      final PbOptional<Charset> charset = Charset
          .fromString(store.getValue(Values.CHARSET.getAddress()));
      if (charset.isPresent()) {
        builder.setCharset(charset.get());
      }
      final PbOptional<CsvFileSeparationCharacter> dataFieldSeparator = CsvFileSeparationCharacter
          .fromString(store.getValue(Values.DATA_FIELD_SEPARATOR.getAddress()));
      if (dataFieldSeparator.isPresent()) {
        builder.setDataFieldSeparator(dataFieldSeparator.get());
      }
      final PbOptional<CsvFileSeparationCharacter> recordSeparator = CsvFileSeparationCharacter
          .fromString(store.getValue(Values.RECORD_SEPARATOR.getAddress()));
      if (recordSeparator.isPresent()) {
        builder.setRecordSeparator(recordSeparator.get());
      }
      final PbOptional<CsvFileSeparationCharacter> fieldDelimiter = CsvFileSeparationCharacter
          .fromString(store.getValue(Values.FIELD_DELIMITER.getAddress()));
      if (fieldDelimiter.isPresent()) {
        builder.setFieldDelimiter(fieldDelimiter.get());
      }
      final PbOptional<Boolean> firstRowAsHeadData = store
          .getValueBool(Values.FIRST_ROW_AS_HEAD_DATA.getAddress());
      if (firstRowAsHeadData.isPresent()) {
        builder.setFirstRowAsHeadData(firstRowAsHeadData.get());
      }
      // The int read from the store passes through PbIntPositive.fromInt; when that yields no
      // value, the limit stays empty.
      final PbOptional<PbIntPositive> parseRecordLimit = PbIntPositive
          .fromInt(store.getValueInt(Values.PARSE_RECORD_LIMIT.getAddress()));
      if (parseRecordLimit.isPresent()) {
        builder.setParseRecordLimit(parseRecordLimit);
      }
      return builder;
    }

    /**
     * Defaults used by newInstance, by the default instance, and for every setting that restore
     * cannot read.
     */
    private Charset charset = Charset.UTF_8_NO_BOM;
    private CsvFileSeparationCharacter dataFieldSeparator = CsvFileSeparationCharacter.COMMA;
    private CsvFileSeparationCharacter recordSeparator = CsvFileSeparationCharacter.LINE_FEED;
    private CsvFileSeparationCharacter fieldDelimiter = CsvFileSeparationCharacter.QUOTATION_MARKS;
    private boolean firstRowAsHeadData = false;
    private PbOptional<PbIntPositive> parseRecordLimit = PbOptional.empty();

    private Builder() {
    }

    private Builder(final CsvParserOptions source) {
      checkNotNull(source, "source");

      charset = source.charset;
      dataFieldSeparator = source.dataFieldSeparator;
      recordSeparator = source.recordSeparator;
      fieldDelimiter = source.fieldDelimiter;
      firstRowAsHeadData = source.firstRowAsHeadData;
      parseRecordLimit = source.parseRecordLimit;
    }

    public Charset getCharset() {
      return charset;
    }

    public Builder setCharset(final Charset charset) {
      checkNotNull(charset, "charset");
      this.charset = charset;
      return this;
    }

    public CsvFileSeparationCharacter getDataFieldSeparator() {
      return dataFieldSeparator;
    }

    public Builder setDataFieldSeparator(final CsvFileSeparationCharacter dataFieldSeparator) {
      checkNotNull(dataFieldSeparator, "dataFieldSeparator");
      this.dataFieldSeparator = dataFieldSeparator;
      return this;
    }

    public CsvFileSeparationCharacter getRecordSeparator() {
      return recordSeparator;
    }

    public Builder setRecordSeparator(final CsvFileSeparationCharacter recordSeparator) {
      checkNotNull(recordSeparator, "recordSeparator");
      this.recordSeparator = recordSeparator;
      return this;
    }

    public CsvFileSeparationCharacter getFieldDelimiter() {
      return fieldDelimiter;
    }

    public Builder setFieldDelimiter(final CsvFileSeparationCharacter fieldDelimiter) {
      checkNotNull(fieldDelimiter, "fieldDelimiter");
      this.fieldDelimiter = fieldDelimiter;
      return this;
    }

    public boolean isFirstRowAsHeadData() {
      return firstRowAsHeadData;
    }

    public Builder setFirstRowAsHeadData(final boolean firstRowAsHeadData) {
      this.firstRowAsHeadData = firstRowAsHeadData;
      return this;
    }

    public PbOptional<PbIntPositive> getParseRecordLimit() {
      return parseRecordLimit;
    }

    /**
     * The other two overloads funnel into this one, wrapping their argument with PbOptional.of,
     * and the int overload first goes through PbIntPositive.valueOf.
     */
    public Builder setParseRecordLimit(final PbOptional<PbIntPositive> parseRecordLimit) {
      checkNotNull(parseRecordLimit, "parseRecordLimit");
      this.parseRecordLimit = parseRecordLimit;
      return this;
    }

    public Builder setParseRecordLimit(final PbIntPositive parseRecordLimit) {
      return setParseRecordLimit(PbOptional.of(parseRecordLimit));
    }

    public Builder setParseRecordLimit(final int parseRecordLimit) {
      return setParseRecordLimit(PbIntPositive.valueOf(parseRecordLimit));
    }

    /**
     * Each call creates a new instance, so later changes to this builder do not affect instances
     * built earlier.
     */
    public CsvParserOptions build() {
      return new CsvParserOptions(this);
    }

    public PbStore store() {
      return build().store();
    }

    /**
     * Builds a snapshot on every call, so the result follows the builder's current settings and
     * changes when a setter is called.
     */
    @Override
    public int hashCode() {
      return build().hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof Builder)) {
        return false;
      }
      final Builder other = (Builder)obj;
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }
  }

  /**
   * Keys used by store() and restore. The strings become the stored addresses, so renaming one
   * makes entries written under the old name unreadable.
   */
  private static enum Values implements PbStoreField {
    CHARSET("charset"), DATA_FIELD_SEPARATOR("dataFieldSeparator"), RECORD_SEPARATOR(
        "recordSeparator"), FIELD_DELIMITER("fieldDelimiter"), FIRST_ROW_AS_HEAD_DATA(
            "firstRowAsHeadData"), PARSE_RECORD_LIMIT("parseRecordLimit");

    private final PbStoreAddress address;

    Values(final String address) {
      checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }
}
