/*
 * Holds immutable call history export settings: filters on backend, time, number, tags, durations
 * and identifiers, several concealed character counts, and the output filename, charset and
 * template. The mutable Builder starts from fixed defaults, and build() copies each of its fields
 * into a new options object. store() and restore() map every field to a PbStore address from the
 * Values enum. toHttpParameters() and fromHttpParameters() use string keys through the writer and
 * reader interfaces. equals() and hashCode() cover every field, the hash is cached lazily, and the
 * Builder's equals, hashCode and toString delegate to a freshly built object.
 */
package de.galberex.anfe.api.call_history.export;

import de.galberex.anfe.backend.AnynodefeBackendName;
import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.base.DateTime;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbIndices;
import de.galberex.pb.PbNotEmptyString;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorCallHistoryFilterNumberMode;
import de.galberex.pb.PbIdentifier;

/**
 * This is an immutable set of call history export options. Instances come only from Builder, can
 * be stored to a Store and restored from one, and can be converted to and from HTTP parameters.
 */
public final class AnynodefeApiCallHistoryExportOptions {

  /**
   * The same shared object is returned on each call, and it carries the values set by the
   * Builder's no-argument constructor. Callers that need other values start from newBuilder() on
   * it, which leaves this shared object unchanged.
   */
  public static AnynodefeApiCallHistoryExportOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * A null store is rejected. Keys missing from the store fall back to the defaults.
   */
  public static AnynodefeApiCallHistoryExportOptions restore(final PbStore store) {
    // All parsing and defaulting happen in Builder.restore, and build() only copies the filled
    // builder. A store written by store() therefore comes back with the same values as long as
    // each type's parser accepts the form its value was stored in.
    return Builder.restore(store).build();
  }

  /**
   * This fails with a parameter exception when template is missing or a checked value is invalid.
   */
  public static AnynodefeApiCallHistoryExportOptions fromHttpParameters(final HttpParametersReader httpParametersReader)
      throws AnynodefeApiCallHistoryExportHttpParameterException {
    // Reading and validation happen entirely in Builder.fromHttpParameters, which throws before
    // build() is reached, so no options object is created for a rejected request.
    return Builder.fromHttpParameters(httpParametersReader).build();
  }

  /**
   * All field values are copied from the builder as references. Builder setters reject nulls, so
   * no field here is ever null.
   */
  private AnynodefeApiCallHistoryExportOptions(final Builder builder) {
    // Every field is taken from the builder here, one assignment per field. A new field must also
    // be added to the Builder's two constructors, store(), Builder.restore, toHttpParameters(),
    // Builder.fromHttpParameters, equals() and hashCode(), or it silently drops out of one of
    // these paths.
    PbArguments.checkNotNull(builder, "builder");
    this.backendName = builder.backendName;
    this.filterCount = builder.filterCount;
    this.filterResult = builder.filterResult;
    this.filterPriority = builder.filterPriority;
    this.filterNode = builder.filterNode;
    this.filterRoute = builder.filterRoute;
    this.filterDateTimeStart = builder.filterDateTimeStart;
    this.filterDateTimeEnd = builder.filterDateTimeEnd;
    this.filterDateTimePeriod = builder.filterDateTimePeriod;
    this.filterNumber = builder.filterNumber;
    this.filterByNumberMode = builder.filterByNumberMode;
    this.filterUseEndDateTime = builder.filterUseEndDateTime;
    this.filterSipCallId = builder.filterSipCallId;
    this.filterTagSet = builder.filterTagSet;
    this.filterDurationGreater = builder.filterDurationGreater;
    this.filterDurationLess = builder.filterDurationLess;
    this.filterMsCorrelationId = builder.filterMsCorrelationId;
    this.systemIdentifier = builder.systemIdentifier;
    this.concealedSourceDialStringChars = builder.concealedSourceDialStringChars;
    this.concealedDestinationDialStringChars = builder.concealedDestinationDialStringChars;
    this.concealedAssertedDialStringChars = builder.concealedAssertedDialStringChars;
    this.concealedReferrerDialStringChars = builder.concealedReferrerDialStringChars;
    this.concealedFirstRedirectDialStringChars = builder.concealedFirstRedirectDialStringChars;
    this.concealedLastRedirectDialStringChars = builder.concealedLastRedirectDialStringChars;
    this.concealedElinDialStringChars = builder.concealedElinDialStringChars;
    this.filename = builder.filename;
    this.charset = builder.charset;
    this.template = builder.template;
    this.alwaysStatusOk = builder.alwaysStatusOk;
  }

  public PbOptional<AnynodefeBackendName> getBackendName() {
    return backendName;
  }

  public PbIntPositive getFilterCount() {
    return filterCount;
  }

  public AnynodefeApiCallHistoryExportCallResultSet getFilterResult() {
    return filterResult;
  }

  public AnynodefeApiCallHistoryExportPrioritySet getFilterPriority() {
    return filterPriority;
  }

  public PbOptional<PbNotEmptyString> getFilterNode() {
    return filterNode;
  }

  public PbOptional<PbNotEmptyString> getFilterRoute() {
    return filterRoute;
  }

  public PbOptional<DateTime> getFilterDateTimeStart() {
    return filterDateTimeStart;
  }

  public PbOptional<DateTime> getFilterDateTimeEnd() {
    return filterDateTimeEnd;
  }

  public PbOptional<AnynodefeApiCallHistoryExportDateTimePeriod> getFilterDateTimePeriod() {
    return filterDateTimePeriod;
  }

  public String getFilterNumber() {
    return filterNumber;
  }

  public AnmMonitorCallHistoryFilterNumberMode getFilterByNumberMode() {
    return filterByNumberMode;
  }

  /**
   * A present false can only come from the store or a setter. fromHttpParameters sets this option
   * only when the parameter reads as true.
   */
  public PbOptional<Boolean> isFilterUseEndDateTime() {
    return filterUseEndDateTime;
  }

  public String getFilterTagSet() {
    return filterTagSet;
  }

  public PbOptional<PbIntUnsigned> getFilterDurationGreater() {
    return filterDurationGreater;
  }

  public PbOptional<PbIntUnsigned> getFilterDurationLess() {
    return filterDurationLess;
  }

  public PbOptional<String> getFilterSipCallId() {
    return filterSipCallId;
  }

  public PbOptional<String> getFilterMsCorrelationId() {
    return filterMsCorrelationId;
  }

  public PbOptional<PbIdentifier> getSystemIdentifier() {
    return systemIdentifier;
  }

  public PbIntUnsigned getConcealedSourceDialStringChars() {
    return concealedSourceDialStringChars;
  }

  public PbIntUnsigned getConcealedDestinationDialStringChars() {
    return concealedDestinationDialStringChars;
  }

  public PbIntUnsigned getConcealedAssertedDialStringChars() {
    return concealedAssertedDialStringChars;
  }

  public PbIntUnsigned getConcealedReferrerDialStringChars() {
    return concealedReferrerDialStringChars;
  }

  public PbIntUnsigned getConcealedFirstRedirectDialStringChars() {
    return concealedFirstRedirectDialStringChars;
  }

  public PbIntUnsigned getConcealedLastRedirectDialStringChars() {
    return concealedLastRedirectDialStringChars;
  }

  public PbIntUnsigned getConcealedElinDialStringChars() {
    return concealedElinDialStringChars;
  }

  public PbOptional<String> getFilename() {
    return filename;
  }

  public PbOptional<String> getCharset() {
    return charset;
  }

  /**
   * The template is never null, but it may be "" for options built in code or restored from a
   * store that has no template key. Options from fromHttpParameters always carry the template
   * parameter's value, which may itself be "".
   */
  public String getTemplate() {
    return template;
  }

  public boolean isAlwaysStatusOk() {
    return alwaysStatusOk;
  }

  /**
   * The store is written under the Values addresses read by Builder.restore. Absent optionals,
   * empty sets and strings, and a false alwaysStatusOk are left out, and restore() fills them back
   * in from the builder defaults.
   */
  public PbStore store() {

    // A fresh store builder is made on each call, so toString(), which goes through this method,
    // rebuilds the whole store every time it is called.
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    // The backend name object is handed to setValue, while Builder.restore reads the key back as a
    // string and parses it with AnynodefeBackendName.fromString. Whatever text setValue records
    // for it must be accepted by that parser, or the backend is empty after a restore.
    if (this.backendName.isPresent()) {
      storeBuilder.setValue(Values.BACKEND_NAME.getAddress(), this.backendName.get());
    }

    // The count is always written as a plain int, which is 2147483647 (Integer.MAX_VALUE) for the
    // default. Builder.restore reads it with getValueInt and PbIntPositive.fromInt, so a stored
    // value that fromInt refuses falls back to that default.
    storeBuilder.setValueInt(Values.FILTER_COUNT.getAddress(), this.filterCount.intValue());

    // Empty sets are left out. restore() then falls back to the empty instances set by
    // newInstance, so the result is the same.
    if (!this.filterResult.isEmpty()) {
      storeBuilder.setValue(Values.FILTER_RESULT.getAddress(), this.filterResult);
    }

    if (!this.filterPriority.isEmpty()) {
      storeBuilder.setValue(Values.FILTER_PRIORITY.getAddress(), this.filterPriority);
    }

    // Node and route are stored only when present. A restored object then finds no key and keeps
    // the empty default, which matches the original.
    if (this.filterNode.isPresent()) {
      storeBuilder.setValue(Values.FILTER_NODE.getAddress(), this.filterNode.get());
    }

    if (this.filterRoute.isPresent()) {
      storeBuilder.setValue(Values.FILTER_ROUTE.getAddress(), this.filterRoute.get());
    }

    // Both ends of the time range are stored independently of each other and of the period.
    // Nothing here checks that the start lies before the end or that only one of range and period
    // is set.
    if (this.filterDateTimeStart.isPresent()) {
      storeBuilder.setValue(Values.FILTER_DATE_TIME_START.getAddress(),
          this.filterDateTimeStart.get());
    }

    if (this.filterDateTimeEnd.isPresent()) {
      storeBuilder.setValue(Values.FILTER_DATE_TIME_END.getAddress(),
          this.filterDateTimeEnd.get());
    }

    if (this.filterDateTimePeriod.isPresent()) {
      storeBuilder.setValue(Values.FILTER_DATE_TIME_PERIOD.getAddress(),
          this.filterDateTimePeriod.get());
    }

    // An empty filterNumber is not stored. restore() then keeps the default "", which compares
    // equal.
    if (!this.filterNumber.isEmpty()) {
      storeBuilder.setValue(Values.FILTER_NUMBER.getAddress(), this.filterNumber);
    }

    // The mode is always written, even at its default CONTAINS, so restore() never needs the
    // default for stores written here.
    storeBuilder.setValue(Values.FILTER_BY_NUMBER_MODE.getAddress(), this.filterByNumberMode);

    // A present false is written here too, and Builder.restore reads it back with getValueBool as
    // a present false. The store round trip therefore keeps false apart from not set, which the
    // HTTP round trip does not.
    if (this.filterUseEndDateTime.isPresent()) {
      storeBuilder.setValueBool(Values.FILTER_USE_END_DATE_TIME.getAddress(),
          this.filterUseEndDateTime.get());
    }

    // Both ids are free text, and they are written whenever present, even as "", because only
    // presence is tested.
    if (this.filterSipCallId.isPresent()) {
      storeBuilder.setValue(Values.FILTER_SIP_CALL_ID.getAddress(),
          this.filterSipCallId.get());
    }

    if (this.filterMsCorrelationId.isPresent()) {
      storeBuilder.setValue(Values.FILTER_MS_CORRELATION_ID.getAddress(),
          this.filterMsCorrelationId.get());
    }

    // The tag set is a plain string, written under the Values key "filterByTagSet" and not under
    // its HTTP name.
    if (!this.filterTagSet.isEmpty()) {
      storeBuilder.setValue(Values.FILTER_TAG_SET.getAddress(), this.filterTagSet);
    }

    // Durations go in as ints via intValue(), matching the getValueInt and PbIntUnsigned.fromInt
    // pair that Builder.restore uses to read them back.
    if (this.filterDurationGreater.isPresent()) {
      storeBuilder.setValueInt(Values.FILTER_DURATION_GREATER.getAddress(),
          this.filterDurationGreater.get().intValue());
    }

    if (this.filterDurationLess.isPresent()) {
      storeBuilder.setValueInt(Values.FILTER_DURATION_LESS.getAddress(),
          this.filterDurationLess.get().intValue());
    }

    // The identifier object is handed to setValue and read back as text through
    // PbIdentifier.fromString, so the two forms must agree.
    if (this.systemIdentifier.isPresent()) {
      storeBuilder.setValue(Values.SYSTEM_IDENTIFIER.getAddress(),
          this.systemIdentifier.get());
    }

    // Unlike toHttpParameters, the store always writes every concealed count, including zeros.
    storeBuilder.setValueInt(Values.CONCEALED_SOURCE_DIAL_STRING_CHARS.getAddress(),
        this.concealedSourceDialStringChars.intValue());

    storeBuilder.setValueInt(Values.CONCEALED_DESTINATION_DIAL_STRING_CHARS.getAddress(),
        this.concealedDestinationDialStringChars.intValue());

    storeBuilder.setValueInt(Values.CONCEALED_ASSERTED_DIAL_STRING_CHARS.getAddress(),
        this.concealedAssertedDialStringChars.intValue());

    storeBuilder.setValueInt(Values.CONCEALED_REFERRER_DIAL_STRING_CHARS.getAddress(),
        this.concealedReferrerDialStringChars.intValue());

    storeBuilder.setValueInt(Values.CONCEALED_FIRST_REDIRECT_DIAL_STRING_CHARS.getAddress(),
        this.concealedFirstRedirectDialStringChars.intValue());

    storeBuilder.setValueInt(Values.CONCEALED_LAST_REDIRECT_DIAL_STRING_CHARS.getAddress(),
        this.concealedLastRedirectDialStringChars.intValue());

    storeBuilder.setValueInt(Values.CONCEALED_ELIN_DIAL_STRING_CHARS.getAddress(),
        this.concealedElinDialStringChars.intValue());

    // Filename and charset are stored exactly as given. No check is made here that the charset
    // names a known encoding.
    if (this.filename.isPresent()) {
      storeBuilder.setValue(Values.FILENAME.getAddress(), this.filename.get());
    }

    if (this.charset.isPresent()) {
      storeBuilder.setValue(Values.CHARSET.getAddress(), this.charset.get());
    }

    // The template is always written, even when it is "". In contrast, fromHttpParameters requires
    // the template parameter to be present.
    storeBuilder.setValue(Values.TEMPLATE.getAddress(), this.template);

    // Only true is stored. False is the builder default, so restore() rebuilds it when the key is
    // absent.
    if (this.alwaysStatusOk) {
      // setValueBool receives the field itself, which is always true inside this branch.
      storeBuilder.setValueBool(Values.ALWAYS_STATUS_OK.getAddress(),
          this.alwaysStatusOk);
    }

    // Nothing is cached. Each call returns a newly built store.
    return storeBuilder.build();
  }

  /**
   * This writes the HTTP form that fromHttpParameters reads back. Keys and value formats must
   * match on both sides. Optional, empty and zero-valued fields are left out, but filterCount,
   * filterByNumberMode and template are always written.
   */
  public void toHttpParameters(final HttpParametersWriter httpParametersWriter) {
    // The writer is checked before any parameter is written, so a null writer fails without
    // producing partial output.
    PbArguments.checkNotNull(httpParametersWriter, "writer");

    // The name's toString() is written, and fromHttpParameters accepts it only if
    // AnynodefeBackendName.isOk agrees. toString and isOk must therefore stay compatible.
    if (this.backendName.isPresent()) {
      httpParametersWriter.setParameter("backendName", this.backendName.get().toString());
    }
    // This is always written, so a reader sees at least filterCount, filterByNumberMode and
    // template even for default options. For the default 2147483647, the reader computes the index
    // 2147483646 before its bounds check.
    httpParametersWriter.setParameter("filterCount", this.filterCount.toString());
    // Times are written with toString() and read back with DateTime.fromString. That parser must
    // accept this text, or the reader throws for the whole request.
    if (this.filterDateTimeStart.isPresent()) {
      httpParametersWriter.setParameter("filterDateTimeStart",
          this.filterDateTimeStart.get().toString());
    }
    if (this.filterDateTimeEnd.isPresent()) {
      httpParametersWriter.setParameter("filterDateTimeEnd",
          this.filterDateTimeEnd.get().toString());
    }
    // The period goes out via toString() and comes back through
    // AnynodefeApiCallHistoryExportDateTimePeriod.fromString, where an unparsable value is an
    // error for the whole request.
    if (this.filterDateTimePeriod.isPresent()) {
      httpParametersWriter.setParameter("filterDateTimePeriod",
          this.filterDateTimePeriod.get().toString());
    }
    // PbNotEmptyString.toString() is sent as the value. The reader rebuilds it with
    // PbNotEmptyString.fromString and throws if that yields empty.
    if (this.filterNode.isPresent()) {
      httpParametersWriter.setParameter("filterNode", this.filterNode.get().toString());
    }
    if (this.filterRoute.isPresent()) {
      httpParametersWriter.setParameter("filterRoute", this.filterRoute.get().toString());
    }
    // The number is sent raw, and the reader accepts any string for it without checks.
    if (!this.filterNumber.isEmpty()) {
      httpParametersWriter.setParameter("filterNumber", this.filterNumber);
    }
    // The mode is always sent, even as CONTAINS, so for output written here the reader never
    // relies on its fallback.
    httpParametersWriter.setParameter("filterByNumberMode", this.filterByNumberMode.toString());
    if (this.filterUseEndDateTime.isPresent()) {
      // A present true goes out as "true" and a present false as "false". The reader sets the
      // option only for text that Boolean.parseBoolean reads as true, so a present false comes
      // back as an empty option.
      httpParametersWriter.setParameter("filterUseEndtime", this.filterUseEndDateTime.get().toString());
    }
    // The ids are sent unchanged, including "". The reader stores any non-null value it gets, so
    // "" stays a present empty string.
    if (this.filterSipCallId.isPresent()) {
      httpParametersWriter.setParameter("filterSipCallId", this.filterSipCallId.get());
    }
    if (this.filterMsCorrelationId.isPresent()) {
      httpParametersWriter.setParameter("filterMsCorrelationId", this.filterMsCorrelationId.get());
    }
    if (!this.filterTagSet.isEmpty()) {
      httpParametersWriter.setParameter("filterTagSet", this.filterTagSet);
    }
    // Durations are sent with toString(), and the reader parses them with
    // PbIntUnsigned.fromString.
    if (this.filterDurationGreater.isPresent()) {
      httpParametersWriter.setParameter("filterDurationGreater",
          this.filterDurationGreater.get().toString());
    }
    if (this.filterDurationLess.isPresent()) {
      httpParametersWriter.setParameter("filterDurationLess",
          this.filterDurationLess.get().toString());
    }
    if (this.systemIdentifier.isPresent()) {
      httpParametersWriter.setParameter("systemIdentifier",
          this.systemIdentifier.get().toString());
    }

    // The result and priority sets are sent via toString() and rebuilt with their fromString
    // methods, so both pairs must agree on format. Empty sets are left out and come back as the
    // empty defaults.
    if (!this.filterResult.isEmpty()) {
      httpParametersWriter.setParameter("filterResult", this.filterResult.toString());
    }
    if (!this.filterPriority.isEmpty()) {
      httpParametersWriter.setParameter("filterPriority", this.filterPriority.toString());
    }

    // Zero is the default, so it is left out. fromHttpParameters restores 0 when the parameter is
    // absent, which keeps the round trip exact.
    if (this.concealedSourceDialStringChars.intValue() != 0) {
      httpParametersWriter.setParameter("concealedSourceDialStringChars",
          this.concealedSourceDialStringChars.toString());
    }
    if (this.concealedDestinationDialStringChars.intValue() != 0) {
      httpParametersWriter.setParameter("concealedDestinationDialStringChars",
          this.concealedDestinationDialStringChars.toString());
    }
    if (this.concealedAssertedDialStringChars.intValue() != 0) {
      httpParametersWriter.setParameter("concealedAssertedDialStringChars",
          this.concealedAssertedDialStringChars.toString());
    }
    if (this.concealedReferrerDialStringChars.intValue() != 0) {
      httpParametersWriter.setParameter("concealedReferrerDialStringChars",
          this.concealedReferrerDialStringChars.toString());
    }
    if (this.concealedFirstRedirectDialStringChars.intValue() != 0) {
      httpParametersWriter.setParameter("concealedFirstRedirectDialStringChars",
          this.concealedFirstRedirectDialStringChars.toString());
    }
    if (this.concealedLastRedirectDialStringChars.intValue() != 0) {
      httpParametersWriter.setParameter("concealedLastRedirectDialStringChars",
          this.concealedLastRedirectDialStringChars.toString());
    }
    if (this.concealedElinDialStringChars.intValue() != 0) {
      httpParametersWriter.setParameter("concealedElinDialStringChars",
          this.concealedElinDialStringChars.toString());
    }

    // Filename and charset travel as raw strings and are taken unchecked on the other side.
    if (this.filename.isPresent()) {
      httpParametersWriter.setParameter("filename", this.filename.get());
    }
    if (this.charset.isPresent()) {
      httpParametersWriter.setParameter("charset", this.charset.get());
    }
    // The template is always sent, even as "", so output from this method always satisfies the
    // reader's one required parameter.
    httpParametersWriter.setParameter("template", this.template);
    // Only true is sent. When the key is absent, the reader keeps the builder default false.
    if (this.alwaysStatusOk) {
      httpParametersWriter.setParameter("alwaysStatusOk", Boolean.toString(this.alwaysStatusOk));
    }
  }

  /**
   * The new builder starts with this object's values, and changes to it leave this object
   * untouched.
   */
  public Builder newBuilder() {
    // Builder.copyOf copies field references. The options fields are final and builder setters
    // only replace references, so this object stays unchanged.
    return Builder.copyOf(this);
  }

  /**
   * The hash is computed once from all fields and kept in the hash field. Threads that race on the
   * first call each compute it from the same final fields and write the result. A computed value
   * of exactly 0 cannot be told apart from not yet computed, so such an object repeats the
   * computation on every call.
   */
  public int hashCode() {

    int result = this.hash;

    if (result == 0) {
      // Each step multiplies the running value by 31 and adds the next field's hash. With two
      // fields hashing to 5 and 7, the steps give 31 * 1 + 5 = 36, then 31 * 36 + 7 = 1123. A
      // field hashed here but not compared in equals would break the hashCode contract.
      final int prime = 31;
      result = 1;
      result = prime * result + this.backendName.hashCode();
      result = prime * result + this.filterCount.hashCode();
      result = prime * result + this.filterResult.hashCode();
      result = prime * result + this.filterPriority.hashCode();
      result = prime * result + this.filterNode.hashCode();
      result = prime * result + this.filterRoute.hashCode();
      result = prime * result + this.filterDateTimeStart.hashCode();
      result = prime * result + this.filterDateTimeEnd.hashCode();
      result = prime * result + this.filterDateTimePeriod.hashCode();
      result = prime * result + this.filterNumber.hashCode();
      result = prime * result + this.filterByNumberMode.hashCode();
      result = prime * result + this.filterUseEndDateTime.hashCode();
      result = prime * result + this.filterSipCallId.hashCode();
      result = prime * result + this.filterMsCorrelationId.hashCode();
      result = prime * result + this.filterTagSet.hashCode();
      result = prime * result + this.filterDurationGreater.hashCode();
      result = prime * result + this.filterDurationLess.hashCode();
      result = prime * result + this.systemIdentifier.hashCode();
      result = prime * result + this.concealedSourceDialStringChars.hashCode();
      result = prime * result + this.concealedDestinationDialStringChars.hashCode();
      result = prime * result + this.concealedAssertedDialStringChars.hashCode();
      result = prime * result + this.concealedReferrerDialStringChars.hashCode();
      result = prime * result + this.concealedFirstRedirectDialStringChars.hashCode();
      result = prime * result + this.concealedLastRedirectDialStringChars.hashCode();
      result = prime * result + this.concealedElinDialStringChars.hashCode();
      result = prime * result + this.filename.hashCode();
      result = prime * result + this.charset.hashCode();
      result = prime * result + this.template.hashCode();
      // The primitive flag has no hashCode method of its own, so it goes through
      // Booleans.hashCode.
      result = prime * result + Booleans.hashCode(this.alwaysStatusOk);
      // Caching the result here also enables the early exit in equals, which reads this field on
      // both objects.
      this.hash = result;
    }

    return result;
  }

  public boolean equals(final Object other) {

    // A same-reference call returns at once, without touching any field.
    if (this == other) {
      return true;
    }

    // instanceof is false for null, so equals(null) returns false. The class is final, so no
    // subclass can make this test one-sided.
    if (!(other instanceof AnynodefeApiCallHistoryExportOptions)) {
      return false;
    }

    final AnynodefeApiCallHistoryExportOptions otherOptions = (AnynodefeApiCallHistoryExportOptions) other;

    // Differing cached hash codes mean the options cannot be equal.
    if ((this.hash != 0) && (otherOptions.hash != 0) && (this.hash != otherOptions.hash)) {
      return false;
    }

    // Fields are compared in the same order as in hashCode, each with its own equals, and the
    // first difference ends the comparison.
    if (!this.backendName.equals(otherOptions.backendName)) {
      return false;
    }

    if (!this.filterCount.equals(otherOptions.filterCount)) {
      return false;
    }

    if (!this.filterResult.equals(otherOptions.filterResult)) {
      return false;
    }

    if (!this.filterPriority.equals(otherOptions.filterPriority)) {
      return false;
    }

    if (!this.filterNode.equals(otherOptions.filterNode)) {
      return false;
    }

    if (!this.filterRoute.equals(otherOptions.filterRoute)) {
      return false;
    }

    if (!this.filterDateTimeStart.equals(otherOptions.filterDateTimeStart)) {
      return false;
    }

    if (!this.filterDateTimeEnd.equals(otherOptions.filterDateTimeEnd)) {
      return false;
    }

    if (!this.filterDateTimePeriod.equals(otherOptions.filterDateTimePeriod)) {
      return false;
    }

    if (!this.filterNumber.equals(otherOptions.filterNumber)) {
      return false;
    }

    if (!this.filterByNumberMode.equals(otherOptions.filterByNumberMode)) {
      return false;
    }

    if (!this.filterUseEndDateTime.equals(otherOptions.filterUseEndDateTime)) {
      return false;
    }

    if (!this.filterSipCallId.equals(otherOptions.filterSipCallId)) {
      return false;
    }

    if (!this.filterMsCorrelationId.equals(otherOptions.filterMsCorrelationId)) {
      return false;
    }

    if (!this.filterTagSet.equals(otherOptions.filterTagSet)) {
      return false;
    }

    if (!this.filterDurationGreater.equals(otherOptions.filterDurationGreater)) {
      return false;
    }

    if (!this.filterDurationLess.equals(otherOptions.filterDurationLess)) {
      return false;
    }

    if (!this.systemIdentifier.equals(otherOptions.systemIdentifier)) {
      return false;
    }

    if (!this.concealedSourceDialStringChars.equals(otherOptions.concealedSourceDialStringChars)) {
      return false;
    }

    if (!this.concealedDestinationDialStringChars.equals(otherOptions.concealedDestinationDialStringChars)) {
      return false;
    }

    if (!this.concealedAssertedDialStringChars.equals(otherOptions.concealedAssertedDialStringChars)) {
      return false;
    }

    if (!this.concealedReferrerDialStringChars.equals(otherOptions.concealedReferrerDialStringChars)) {
      return false;
    }

    if (!this.concealedFirstRedirectDialStringChars.equals(otherOptions.concealedFirstRedirectDialStringChars)) {
      return false;
    }

    if (!this.concealedLastRedirectDialStringChars.equals(otherOptions.concealedLastRedirectDialStringChars)) {
      return false;
    }

    if (!this.concealedElinDialStringChars.equals(otherOptions.concealedElinDialStringChars)) {
      return false;
    }

    if (!this.filename.equals(otherOptions.filename)) {
      return false;
    }

    if (!this.charset.equals(otherOptions.charset)) {
      return false;
    }

    if (!this.template.equals(otherOptions.template)) {
      return false;
    }

    // The primitive flag is compared with == as the last step, after every reference field has
    // matched.
    return this.alwaysStatusOk == otherOptions.alwaysStatusOk;
  }

  /**
   * The text form is the store form, so two equal options always print the same.
   */
  public String toString() {
    // Each call builds a new store, so frequent logging of these options repeats the full work of
    // store().
    return store().toString();
  }

  /**
   * These are the store keys. Their strings are persisted in stored data, so renaming one makes
   * older stores lose that value when restored.
   */
  private enum Values implements PbStoreField {
    /**
     * Each constant's key string is wrapped once into a PbStoreAddress when the enum is
     * initialised. The HTTP parameter names in toHttpParameters and fromHttpParameters are
     * separate string literals and are not taken from here.
     */
    BACKEND_NAME("backendName"),
    FILTER_COUNT("filterCount"),
    FILTER_RESULT("filterResult"),
    FILTER_PRIORITY("filterPriority"),
    FILTER_NODE("filterNode"),
    FILTER_ROUTE("filterRoute"),
    FILTER_DATE_TIME_START("filterDateTimeStart"),
    FILTER_DATE_TIME_END("filterDateTimeEnd"),
    FILTER_DATE_TIME_PERIOD("filterDateTimePeriod"),
    FILTER_NUMBER("filterNumber"),
    FILTER_BY_NUMBER_MODE("filterByNumberMode"),
    FILTER_USE_END_DATE_TIME("filterUseEndDateTime"),
    FILTER_SIP_CALL_ID("filterSipCallId"),
    FILTER_MS_CORRELATION_ID("filterMsCorrelationId"),
    /**
     * The store key is "filterByTagSet", while the HTTP parameter is "filterTagSet". Stored data
     * depends on this key, so changing it makes earlier stores lose the tag filter.
     */
    FILTER_TAG_SET("filterByTagSet"),
    FILTER_DURATION_GREATER("filterDurationGreater"),
    FILTER_DURATION_LESS("filterDurationLess"),
    SYSTEM_IDENTIFIER("systemIdentifier"),
    CONCEALED_SOURCE_DIAL_STRING_CHARS("concealedSourceDialStringChars"),
    CONCEALED_DESTINATION_DIAL_STRING_CHARS("concealedDestinationDialStringChars"),
    CONCEALED_ASSERTED_DIAL_STRING_CHARS("concealedAssertedDialStringChars"),
    CONCEALED_REFERRER_DIAL_STRING_CHARS("concealedReferrerDialStringChars"),
    CONCEALED_FIRST_REDIRECT_DIAL_STRING_CHARS("concealedFirstRedirectDialStringChars"),
    CONCEALED_LAST_REDIRECT_DIAL_STRING_CHARS("concealedLastRedirectDialStringChars"),
    CONCEALED_ELIN_DIAL_STRING_CHARS("concealedElinDialStringChars"),
    FILENAME("filename"),
    CHARSET("charset"),
    TEMPLATE("template"),
    ALWAYS_STATUS_OK("alwaysStatusOk");

    /**
     * A null key string is rejected before the address is built, so it fails during enum
     * initialisation rather than on first use.
     */
    Values(final String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    /**
     * store() and Builder.restore look up addresses only through this accessor.
     */
    public PbStoreAddress getAddress() {
      return this.address;
    }

    private final PbStoreAddress address;

  }

  /**
   * The Builder is mutable, has no synchronization, and every setter returns this for chaining.
   * Fields start at the defaults set in the private no-argument constructor, and setters reject
   * null references. build() can be called any number of times, each call yielding a separate
   * options object that later setter calls do not change.
   */
  public static final class Builder {

    /**
     * The returned builder holds the defaults listed in the private constructor.
     */
    public static Builder newInstance() {
      return new Builder();
    }

    /**
     * The copy starts from the given options' values. A null options object is rejected in the
     * private copy constructor.
     */
    public static Builder copyOf(final AnynodefeApiCallHistoryExportOptions options) {
      return new Builder(options);
    }

    /**
     * Each stored key is read independently. A missing key, or one its parser rejects, leaves the
     * newInstance default, so restore() never fails on partial or malformed stores. Only a null
     * store is rejected.
     */
    public static Builder restore(final PbStore store) {

      // A null store is rejected before any builder is created.
      PbArguments.checkNotNull(store, "store");

      // The builder starts at the defaults, and each block below overwrites one field only when
      // the store yields a usable value.
      final Builder builder = newInstance();

      // getValue's PbOptional result goes straight into AnynodefeBackendName.fromString, so this
      // one call handles both the key lookup and the parse.
      final PbOptional<AnynodefeBackendName> backendName = AnynodefeBackendName
          .fromString(store.getValue(Values.BACKEND_NAME.getAddress()));

      if (backendName.isPresent()) {
        // The PbOptional overload of the setter is used, so the parsed value is passed as is.
        builder.setBackendName(backendName);
      }

      // Increment.fromInt yields empty when the stored int is absent or not accepted. In that case
      // the Integer.MAX_VALUE default from newInstance stays in place.
      final PbOptional<PbIntPositive> filterCount = PbIntPositive
          .fromInt(store.getValueInt(Values.FILTER_COUNT.getAddress()));

      if (filterCount.isPresent()) {
        builder.setFilterCount(filterCount.get());
      }

      // The set is read as raw text and parsed only when present. No presence check follows the
      // parse, so whatever fromString returns is set.
      final PbOptional<String> filterResultStr = store.getValue(Values.FILTER_RESULT.getAddress());

      if (filterResultStr.isPresent()) {
        // The string form is passed to fromString, so the set's toString form must stay parseable
        // by its fromString for the store round trip to work.
        builder.setFilterResult(AnynodefeApiCallHistoryExportCallResultSet.fromString(filterResultStr.get()));
      }

      // This works like the result set above: the parse result of fromString is set without
      // further checks.
      final PbOptional<String> filterPriorityStr = store.getValue(Values.FILTER_PRIORITY.getAddress());

      if (filterPriorityStr.isPresent()) {
        builder.setFilterPriority(AnynodefeApiCallHistoryExportPrioritySet.fromString(filterPriorityStr.get()));
      }

      // The node is parsed with PbNotEmptyString.fromString, and a stored value it refuses leaves
      // the node empty.
      final PbOptional<PbNotEmptyString> filterNode = PbNotEmptyString
          .fromString(store.getValue(Values.FILTER_NODE.getAddress()));

      if (filterNode.isPresent()) {
        builder.setFilterNode(filterNode);
      }

      final PbOptional<PbNotEmptyString> filterRoute = PbNotEmptyString
          .fromString(store.getValue(Values.FILTER_ROUTE.getAddress()));

      if (filterRoute.isPresent()) {
        builder.setFilterRoute(filterRoute);
      }

      // The start uses the DateTime overload with get(), while the end below passes the PbOptional
      // itself. Both end in the same field state.
      final PbOptional<DateTime> filterDateTimeStart = DateTime
          .fromString(store.getValue(Values.FILTER_DATE_TIME_START.getAddress()));

      if (filterDateTimeStart.isPresent()) {
        builder.setFilterDateTimeStart(filterDateTimeStart.get());
      }

      final PbOptional<DateTime> filterDateTimeEnd = DateTime
          .fromString(store.getValue(Values.FILTER_DATE_TIME_END.getAddress()));

      if (filterDateTimeEnd.isPresent()) {
        // The Optional overload is used here, which stores the parsed Optional directly.
        builder.setFilterDateTimeEnd(filterDateTimeEnd);
      }

      final PbOptional<AnynodefeApiCallHistoryExportDateTimePeriod> filterDateTimePeriod = AnynodefeApiCallHistoryExportDateTimePeriod
          .fromString(store.getValue(Values.FILTER_DATE_TIME_PERIOD.getAddress()));

      if (filterDateTimePeriod.isPresent()) {
        builder.setFilterDateTimePeriod(filterDateTimePeriod);
      }

      // Any stored text is taken, including "", which equals the default.
      final PbOptional<String> filterNumber = store.getValue(Values.FILTER_NUMBER.getAddress());
      if (filterNumber.isPresent()) {
        builder.setFilterNumber(filterNumber.get());
      }

      // A stored mode that fromString does not recognise leaves CONTAINS in place.
      final PbOptional<AnmMonitorCallHistoryFilterNumberMode> filterByNumberMode = AnmMonitorCallHistoryFilterNumberMode
          .fromString(store.getValue(Values.FILTER_BY_NUMBER_MODE.getAddress()));
      if (filterByNumberMode.isPresent()) {
        builder.setFilterByNumberMode(filterByNumberMode.get());
      }

      // A stored false comes back as a present false, not as an empty option.
      final PbOptional<Boolean> filterUseEndDateTime = store
          .getValueBool(Values.FILTER_USE_END_DATE_TIME.getAddress());

      if (filterUseEndDateTime.isPresent()) {
        builder.setFilterUseEndDateTime(filterUseEndDateTime);
      }

      // The PbOptional read from the store is set directly, with no format check on the id.
      final PbOptional<String> filterSipCallId = store.getValue(Values.FILTER_SIP_CALL_ID.getAddress());
      if (filterSipCallId.isPresent()) {
        builder.setFilterSipCallId(filterSipCallId);
      }

      final PbOptional<String> filterMsCorrelationId = store.getValue(Values.FILTER_MS_CORRELATION_ID.getAddress());
      if (filterMsCorrelationId.isPresent()) {
        builder.setFilterMsCorrelationId(filterMsCorrelationId);
      }

      // The tag text is read under "filterByTagSet", the same key that store() writes it to.
      final PbOptional<String> filterTagSet = store.getValue(Values.FILTER_TAG_SET.getAddress());
      if (filterTagSet.isPresent()) {
        builder.setFilterTagSet(filterTagSet.get());
      }

      // A stored int that PbIntUnsigned.fromInt refuses leaves this duration empty, and the same
      // holds for the upper bound below.
      final PbOptional<PbIntUnsigned> filterDurationGreater = PbIntUnsigned
          .fromInt(store.getValueInt(Values.FILTER_DURATION_GREATER.getAddress()));

      if (filterDurationGreater.isPresent()) {
        builder.setFilterDurationGreater(filterDurationGreater);
      }

      final PbOptional<PbIntUnsigned> filterDurationLess = PbIntUnsigned
          .fromInt(store.getValueInt(Values.FILTER_DURATION_LESS.getAddress()));

      if (filterDurationLess.isPresent()) {
        builder.setFilterDurationLess(filterDurationLess);
      }

      // The identifier is parsed with PbIdentifier.fromString, and a stored value it refuses
      // leaves the identifier empty.
      final PbOptional<PbIdentifier> systemIdentifier = PbIdentifier
          .fromString(store.getValue(Values.SYSTEM_IDENTIFIER.getAddress()));

      if (systemIdentifier.isPresent()) {
        builder.setSystemIdentifier(systemIdentifier.get());
      }

      // Each concealed count keeps 0 when its key is absent or when fromInt refuses the stored
      // int. The same pattern repeats for all seven counts below.
      final PbOptional<PbIntUnsigned> concealedSourceDialStringChars = PbIntUnsigned
          .fromInt(store.getValueInt(Values.CONCEALED_SOURCE_DIAL_STRING_CHARS.getAddress()));

      if (concealedSourceDialStringChars.isPresent()) {
        builder.setConcealedSourceDialStringChars(concealedSourceDialStringChars.get());
      }

      final PbOptional<PbIntUnsigned> concealedDestinationDialStringChars = PbIntUnsigned
          .fromInt(store.getValueInt(Values.CONCEALED_DESTINATION_DIAL_STRING_CHARS.getAddress()));

      if (concealedDestinationDialStringChars.isPresent()) {
        builder.setConcealedDestinationDialStringChars(concealedDestinationDialStringChars.get());
      }

      final PbOptional<PbIntUnsigned> concealedAssertedDialStringChars = PbIntUnsigned
          .fromInt(store.getValueInt(Values.CONCEALED_ASSERTED_DIAL_STRING_CHARS.getAddress()));

      if (concealedAssertedDialStringChars.isPresent()) {
        builder.setConcealedAssertedDialStringChars(concealedAssertedDialStringChars.get());
      }

      final PbOptional<PbIntUnsigned> concealedReferrerDialStringChars = PbIntUnsigned
          .fromInt(store.getValueInt(Values.CONCEALED_REFERRER_DIAL_STRING_CHARS.getAddress()));

      if (concealedReferrerDialStringChars.isPresent()) {
        builder.setConcealedReferrerDialStringChars(concealedReferrerDialStringChars.get());
      }

      final PbOptional<PbIntUnsigned> concealedFirstRedirectDialStringChars = PbIntUnsigned
          .fromInt(store.getValueInt(Values.CONCEALED_FIRST_REDIRECT_DIAL_STRING_CHARS.getAddress()));

      if (concealedFirstRedirectDialStringChars.isPresent()) {
        builder.setConcealedFirstRedirectDialStringChars(concealedFirstRedirectDialStringChars.get());
      }

      final PbOptional<PbIntUnsigned> concealedLastRedirectDialStringChars = PbIntUnsigned
          .fromInt(store.getValueInt(Values.CONCEALED_LAST_REDIRECT_DIAL_STRING_CHARS.getAddress()));

      if (concealedLastRedirectDialStringChars.isPresent()) {
        builder.setConcealedLastRedirectDialStringChars(concealedLastRedirectDialStringChars.get());
      }

      final PbOptional<PbIntUnsigned> concealedElinDialStringChars = PbIntUnsigned
          .fromInt(store.getValueInt(Values.CONCEALED_ELIN_DIAL_STRING_CHARS.getAddress()));

      if (concealedElinDialStringChars.isPresent()) {
        builder.setConcealedElinDialStringChars(concealedElinDialStringChars.get());
      }

      // Filename and charset are set as read, with no validation.
      final PbOptional<String> filename = store.getValue(Values.FILENAME.getAddress());

      if (filename.isPresent()) {
        builder.setFilename(filename);
      }

      final PbOptional<String> charset = store.getValue(Values.CHARSET.getAddress());

      if (charset.isPresent()) {
        builder.setCharset(charset);
      }

      // A store without a template key yields "", the builder default, and not an error as on the
      // HTTP path.
      final PbOptional<String> template = store.getValue(Values.TEMPLATE.getAddress());

      if (template.isPresent()) {
        builder.setTemplate(template.get());
      }

      // A stored false sets false explicitly, which matches the default.
      final PbOptional<Boolean> alwaysStatusOk = store.getValueBool(Values.ALWAYS_STATUS_OK.getAddress());

      if (alwaysStatusOk.isPresent()) {
        builder.setAlwaysStatusOk(alwaysStatusOk.get());
      }

      // The builder is returned unbuilt, so callers of Builder.restore can adjust values before
      // build(). The static restore on the options class builds it at once.
      return builder;
    }

    /**
     * The builder is filled parameter by parameter. Unset fields keep the newInstance defaults.
     * The first invalid value stops parsing with
     * AnynodefeApiCallHistoryExportHttpParameterException.
     */
    public static Builder fromHttpParameters(final HttpParametersReader httpParametersReader)
        throws AnynodefeApiCallHistoryExportHttpParameterException {

      // A null reader is rejected before any parameter is read.
      PbArguments.checkNotNull(httpParametersReader, "reader");

      // Parameters are read in a fixed order, and the first bad one throws. For example, with
      // filterCount "abc" and no template, the exception names filterCount, because template is
      // checked near the end.
      final Builder builder = newInstance();

      // HttpParametersReader returns null for an absent parameter, which leaves the backend empty.
      final String backendNameStr = httpParametersReader.getParameter("backendName");

      if (backendNameStr != null) {

        // The name is checked with isOk before newInstance, so a bad name becomes a parameter
        // exception instead of whatever newInstance does.
        if (!AnynodefeBackendName.isOk(backendNameStr)) {
          throw new AnynodefeApiCallHistoryExportHttpParameterException("Invalid backendName: " + backendNameStr);
        }

        // newInstance runs only after isOk has accepted the same text.
        builder.setBackendName(AnynodefeBackendName.newInstance(backendNameStr));
      }

      final String filterCountStr = httpParametersReader.getParameter("filterCount");

      if (filterCountStr != null) {

        final int filterCount;

        try {
          // parseInt rejects "abc", "" and values beyond int range such as "2147483648", and each
          // becomes the parameter exception. A leading sign is accepted, so "-3" reaches the
          // bounds check below.
          filterCount = Integer.parseInt(filterCountStr);
        } catch (final NumberFormatException nfe) {
          throw new AnynodefeApiCallHistoryExportHttpParameterException("Invalid filterCount: " + filterCountStr);
        }

        // The count must be positive: 0 and negative values are rejected as a parameter error
        // before they can reach Increment.valueOf.
        if (PbIndices.isIndexOutOfBounds(filterCount - 1, Integer.MAX_VALUE)) {
          throw new AnynodefeApiCallHistoryExportHttpParameterException("Out of bounds filterCount: " + filterCount);
        }

        // This uses the int overload, which wraps the value with Increment.valueOf after the
        // bounds check above.
        builder.setFilterCount(filterCount);
      }

      final String filterDateTimeStartStr = httpParametersReader.getParameter("filterDateTimeStart");

      if (filterDateTimeStartStr != null) {

        // A start time that is present but unparsable is rejected. An absent one leaves the filter
        // empty.
        final PbOptional<DateTime> filterDateTimeStart = DateTime.fromString(filterDateTimeStartStr);

        if (!filterDateTimeStart.isPresent()) {
          throw new AnynodefeApiCallHistoryExportHttpParameterException(
              "Invalid filterDateTimeStart: " + filterDateTimeStartStr);
        }

        builder.setFilterDateTimeStart(filterDateTimeStart.get());
      }

      // The end time follows the same rule as the start: present but unparsable throws, and absent
      // leaves it empty. No check compares start and end.
      final String filterDateTimeEndStr = httpParametersReader.getParameter("filterDateTimeEnd");

      if (filterDateTimeEndStr != null) {

        final PbOptional<DateTime> filterDateTimeEnd = DateTime.fromString(filterDateTimeEndStr);

        if (!filterDateTimeEnd.isPresent()) {
          throw new AnynodefeApiCallHistoryExportHttpParameterException(
              "Invalid filterDateTimeEnd: " + filterDateTimeEndStr);
        }

        builder.setFilterDateTimeEnd(filterDateTimeEnd.get());
      }

      final String filterDateTimePeriodStr = httpParametersReader.getParameter("filterDateTimePeriod");

      // An unparsable period is rejected like the times. Nothing here makes the period and
      // explicit times exclusive; both can be set.
      if (filterDateTimePeriodStr != null) {

        final PbOptional<AnynodefeApiCallHistoryExportDateTimePeriod> filterDateTimePeriod = AnynodefeApiCallHistoryExportDateTimePeriod
            .fromString(filterDateTimePeriodStr);

        if (!filterDateTimePeriod.isPresent()) {
          throw new AnynodefeApiCallHistoryExportHttpParameterException(
              "Invalid filterDateTimePeriod: " + filterDateTimePeriodStr);
        }

        builder.setFilterDateTimePeriod(filterDateTimePeriod.get());
      }

      final String filterNodeStr = httpParametersReader.getParameter("filterNode");

      if (filterNodeStr != null) {

        // NotEmptyString.fromString yields empty for text it does not accept, and a parameter that
        // is present but rejected is an error, not a default.
        final PbOptional<PbNotEmptyString> filterNode = PbNotEmptyString.fromString(filterNodeStr);

        if (!filterNode.isPresent()) {
          throw new AnynodefeApiCallHistoryExportHttpParameterException("Invalid filterNode: " + filterNodeStr);
        }

        builder.setFilterNode(filterNode.get());
      }

      final String filterRouteStr = httpParametersReader.getParameter("filterRoute");

      // The route follows the node's rule: present text that PbNotEmptyString.fromString refuses
      // throws.
      if (filterRouteStr != null) {

        final PbOptional<PbNotEmptyString> filterRoute = PbNotEmptyString.fromString(filterRouteStr);

        if (!filterRoute.isPresent()) {
          throw new AnynodefeApiCallHistoryExportHttpParameterException("Invalid filterRoute: " + filterRouteStr);
        }

        builder.setFilterRoute(filterRoute.get());
      }

      final String filterNumberStr = httpParametersReader.getParameter("filterNumber");

      // Any string is accepted, including "". An empty value behaves like an absent one, because
      // the default is "" too.
      if (filterNumberStr != null) {
        builder.setFilterNumber(filterNumberStr);
      }

      // The raw value is wrapped with Optional.ofNullable, so an absent parameter and an
      // unrecognised one both leave CONTAINS. No error is raised for an unknown mode.
      final PbOptional<AnmMonitorCallHistoryFilterNumberMode> filterByNumberMode = AnmMonitorCallHistoryFilterNumberMode
          .fromString(PbOptional.ofNullable(httpParametersReader.getParameter("filterByNumberMode")));

      if (filterByNumberMode.isPresent()) {
        builder.setFilterByNumberMode(filterByNumberMode.get());
      }

      // The parameter key is "filterUseEndtime", not "filterUseEndDateTime", and toHttpParameters
      // writes the same key. Both sides must be renamed together, or the flag stops
      // round-tripping.
      final String filterUseEndDateTimeStr = httpParametersReader.getParameter("filterUseEndtime");
      // Boolean.parseBoolean returns false for null and for anything but "true" in any case. An
      // absent or malformed parameter therefore counts as false and never raises an exception.
      final Boolean filterUseEndDateTime = Boolean.parseBoolean(filterUseEndDateTimeStr);

      // Only true is stored. False leaves the option empty, so a request cannot tell "false" apart
      // from "not given".
      if (filterUseEndDateTime) {
        // The parsed Boolean is true here, so the option becomes a present true through the
        // Boolean overload.
        builder.setFilterUseEndDateTime(filterUseEndDateTime);
      }

      // Any value, including "", is stored as a present id, with no format check.
      final String filterSipCallId = httpParametersReader.getParameter("filterSipCallId");

      if (filterSipCallId != null) {
        builder.setFilterSipCallId(filterSipCallId);
      }

      final String filterMsCorrelationId = httpParametersReader.getParameter("filterMsCorrelationId");

      if (filterMsCorrelationId != null) {
        builder.setFilterMsCorrelationId(filterMsCorrelationId);
      }

      final String filterTagSet = httpParametersReader.getParameter("filterTagSet");

      // The tag text is taken unchecked. A value of "" equals the default, so it behaves as if
      // absent.
      if (filterTagSet != null) {
        builder.setFilterTagSet(filterTagSet);
      }

      final String filterDurationGreater = httpParametersReader.getParameter("filterDurationGreater");

      if (filterDurationGreater != null) {
        // Count.fromString already returns an Optional, and it is stored unchecked. Text that does
        // not parse leaves the filter empty instead of raising a parameter exception, unlike the
        // concealed counts below.
        builder.setFilterDurationGreater(PbIntUnsigned.fromString(filterDurationGreater));
      }

      final String filterDurationLess = httpParametersReader.getParameter("filterDurationLess");

      if (filterDurationLess != null) {
        // This works the same way as filterDurationGreater: unparsable text quietly becomes an
        // empty filter.
        builder.setFilterDurationLess(PbIntUnsigned.fromString(filterDurationLess));
      }

      final String systemIdentifierStr = httpParametersReader.getParameter("systemIdentifier");

      if (systemIdentifierStr != null) {

        // An identifier that is present but unparsable is rejected.
        final PbOptional<PbIdentifier> systemIdentifier = PbIdentifier.fromString(systemIdentifierStr);

        if (!systemIdentifier.isPresent()) {
          throw new AnynodefeApiCallHistoryExportHttpParameterException("Invalid systemIdentifier: " + systemIdentifierStr);
        }

        builder.setSystemIdentifier(systemIdentifier.get());
      }

      final String filterResultStr = httpParametersReader.getParameter("filterResult");

      if (filterResultStr != null) {
        // This parser does not raise a parameter exception. Whatever the set's fromString returns
        // is stored as-is, so malformed text is not rejected here.
        builder.setFilterResult(AnynodefeApiCallHistoryExportCallResultSet.fromString(filterResultStr));
      }

      final String filterPriorityStr = httpParametersReader.getParameter("filterPriority");

      // Priority works like the result set: the fromString result is set without a parameter
      // error.
      if (filterPriorityStr != null) {
        builder.setFilterPriority(AnynodefeApiCallHistoryExportPrioritySet.fromString(filterPriorityStr));
      }

      // The same two-step parse repeats for each concealed count below, and each one names its own
      // parameter in the messages.
      final String concealedSourceDialStringCharsStr = httpParametersReader
          .getParameter("concealedSourceDialStringChars");

      if (concealedSourceDialStringCharsStr != null) {

        final int concealedSourceDialStringCharsInt;

        try {
          // parseInt accepts a sign, so "-2" gets past this step, and PbIntUnsigned.fromInt then
          // decides on it.
          concealedSourceDialStringCharsInt = Integer.parseInt(concealedSourceDialStringCharsStr);
        } catch (final NumberFormatException nfe) {
          throw new AnynodefeApiCallHistoryExportHttpParameterException(
              "Invalid concealedSourceDialStringChars: " + concealedSourceDialStringCharsStr);
        }

        // Parsing is done in two steps. Integer.parseInt rejects non-numeric text, then
        // Count.fromInt rejects ints that Count does not accept. Each step has its own error
        // message, the first quoting the raw string and the second the parsed int.
        final PbOptional<PbIntUnsigned> concealedSourceDialStringChars = PbIntUnsigned.fromInt(concealedSourceDialStringCharsInt);

        // An empty result from Count.fromInt is treated as invalid input and is not replaced with
        // the default 0.
        if (!concealedSourceDialStringChars.isPresent()) {
          throw new AnynodefeApiCallHistoryExportHttpParameterException(
              "Invalid concealedSourceDialStringChars: " + concealedSourceDialStringCharsInt);
        }

        builder.setConcealedSourceDialStringChars(concealedSourceDialStringChars.get());
      }

      final String concealedDestinationDialStringCharsStr = httpParametersReader
          .getParameter("concealedDestinationDialStringChars");

      // This follows the same steps as the source count: present but refused text throws, and
      // absent keeps 0.
      if (concealedDestinationDialStringCharsStr != null) {

        final int concealedDestinationDialStringCharsInt;

        try {
          concealedDestinationDialStringCharsInt = Integer.parseInt(concealedDestinationDialStringCharsStr);
        } catch (final NumberFormatException nfe) {
          throw new AnynodefeApiCallHistoryExportHttpParameterException(
              "Invalid concealedDestinationDialStringChars: " + concealedDestinationDialStringCharsStr);
        }

        final PbOptional<PbIntUnsigned> concealedDestinationDialStringChars = PbIntUnsigned.fromInt(concealedDestinationDialStringCharsInt);

        if (!concealedDestinationDialStringChars.isPresent()) {
          throw new AnynodefeApiCallHistoryExportHttpParameterException(
              "Invalid concealedDestinationDialStringChars: " + concealedDestinationDialStringCharsInt);
        }

        builder.setConcealedDestinationDialStringChars(concealedDestinationDialStringChars.get());
      }

      final String concealedAssertedDialStringCharsStr = httpParametersReader
          .getParameter("concealedAssertedDialStringChars");

      // The asserted count uses the same two-step parse and error rules as the source count.
      if (concealedAssertedDialStringCharsStr != null) {

        final int concealedAssertedDialStringCharsInt;

        try {
          concealedAssertedDialStringCharsInt = Integer.parseInt(concealedAssertedDialStringCharsStr);
        } catch (final NumberFormatException nfe) {
          throw new AnynodefeApiCallHistoryExportHttpParameterException(
              "Invalid concealedAssertedDialStringChars: " + concealedAssertedDialStringCharsStr);
        }

        final PbOptional<PbIntUnsigned> concealedAssertedDialStringChars = PbIntUnsigned.fromInt(concealedAssertedDialStringCharsInt);

        if (!concealedAssertedDialStringChars.isPresent()) {
          throw new AnynodefeApiCallHistoryExportHttpParameterException(
              "Invalid concealedAssertedDialStringChars: " + concealedAssertedDialStringCharsInt);
        }

        builder.setConcealedAssertedDialStringChars(concealedAssertedDialStringChars.get());
      }

      final String concealedReferrerDialStringCharsStr = httpParametersReader
          .getParameter("concealedReferrerDialStringChars");

      // The referrer count uses the same two-step parse and error rules as the source count.
      if (concealedReferrerDialStringCharsStr != null) {

        final int concealedReferrerDialStringCharsInt;

        try {
          concealedReferrerDialStringCharsInt = Integer.parseInt(concealedReferrerDialStringCharsStr);
        } catch (final NumberFormatException nfe) {
          throw new AnynodefeApiCallHistoryExportHttpParameterException(
              "Invalid concealedReferrerDialStringChars: " + concealedReferrerDialStringCharsStr);
        }

        final PbOptional<PbIntUnsigned> concealedReferrerDialStringChars = PbIntUnsigned.fromInt(concealedReferrerDialStringCharsInt);

        if (!concealedReferrerDialStringChars.isPresent()) {
          throw new AnynodefeApiCallHistoryExportHttpParameterException(
              "Invalid concealedReferrerDialStringChars: " + concealedReferrerDialStringCharsInt);
        }

        builder.setConcealedReferrerDialStringChars(concealedReferrerDialStringChars.get());
      }

      final String concealedFirstRedirectDialStringCharsStr = httpParametersReader
          .getParameter("concealedFirstRedirectDialStringChars");

      // The first-redirect count uses the same two-step parse and error rules as the source count.
      if (concealedFirstRedirectDialStringCharsStr != null) {

        final int concealedFirstRedirectDialStringCharsInt;

        try {
          concealedFirstRedirectDialStringCharsInt = Integer.parseInt(concealedFirstRedirectDialStringCharsStr);
        } catch (final NumberFormatException nfe) {
          throw new AnynodefeApiCallHistoryExportHttpParameterException(
              "Invalid concealedFirstRedirectDialStringChars: " + concealedFirstRedirectDialStringCharsStr);
        }

        final PbOptional<PbIntUnsigned> concealedFirstRedirectDialStringChars = PbIntUnsigned
            .fromInt(concealedFirstRedirectDialStringCharsInt);

        if (!concealedFirstRedirectDialStringChars.isPresent()) {
          throw new AnynodefeApiCallHistoryExportHttpParameterException(
              "Invalid concealedFirstRedirectDialStringChars: " + concealedFirstRedirectDialStringCharsInt);
        }

        builder.setConcealedFirstRedirectDialStringChars(concealedFirstRedirectDialStringChars.get());
      }

      final String concealedLastRedirectDialStringCharsStr = httpParametersReader
          .getParameter("concealedLastRedirectDialStringChars");

      // The last-redirect count uses the same two-step parse and error rules as the source count.
      if (concealedLastRedirectDialStringCharsStr != null) {

        final int concealedLastRedirectDialStringCharsInt;

        try {
          concealedLastRedirectDialStringCharsInt = Integer.parseInt(concealedLastRedirectDialStringCharsStr);
        } catch (final NumberFormatException nfe) {
          throw new AnynodefeApiCallHistoryExportHttpParameterException(
              "Invalid concealedLastRedirectDialStringChars: " + concealedLastRedirectDialStringCharsStr);
        }

        final PbOptional<PbIntUnsigned> concealedLastRedirectDialStringChars = PbIntUnsigned
            .fromInt(concealedLastRedirectDialStringCharsInt);

        if (!concealedLastRedirectDialStringChars.isPresent()) {
          throw new AnynodefeApiCallHistoryExportHttpParameterException(
              "Invalid concealedLastRedirectDialStringChars: " + concealedLastRedirectDialStringCharsInt);
        }

        builder.setConcealedLastRedirectDialStringChars(concealedLastRedirectDialStringChars.get());
      }

      final String concealedElinDialStringCharsStr = httpParametersReader
          .getParameter("concealedElinDialStringChars");

      // The Elin count uses the same two-step parse and error rules as the source count.
      if (concealedElinDialStringCharsStr != null) {

        final int concealedElinDialStringCharsInt;

        try {
          concealedElinDialStringCharsInt = Integer.parseInt(concealedElinDialStringCharsStr);
        } catch (final NumberFormatException nfe) {
          throw new AnynodefeApiCallHistoryExportHttpParameterException(
              "Invalid concealedElinDialStringChars: " + concealedElinDialStringCharsStr);
        }

        final PbOptional<PbIntUnsigned> concealedElinDialStringChars = PbIntUnsigned.fromInt(concealedElinDialStringCharsInt);

        if (!concealedElinDialStringChars.isPresent()) {
          throw new AnynodefeApiCallHistoryExportHttpParameterException(
              "Invalid concealedElinDialStringChars: " + concealedElinDialStringCharsInt);
        }

        builder.setConcealedElinDialStringChars(concealedElinDialStringChars.get());
      }

      final String filename = httpParametersReader.getParameter("filename");

      // Filename and charset are taken as sent, with no check, and "" becomes a present empty
      // string.
      if (filename != null) {
        builder.setFilename(filename);
      }

      final String charset = httpParametersReader.getParameter("charset");

      if (charset != null) {
        builder.setCharset(charset);
      }

      // The template is the only required HTTP parameter; every other one falls back to the
      // builder default. An empty string passes, because only null is rejected.
      final String template = httpParametersReader.getParameter("template");

      if (template == null) {
        throw new AnynodefeApiCallHistoryExportHttpParameterException("Missing parameter: template");
      }

      // The template is set only after the null test, so the null check in setTemplate never fires
      // on this path.
      builder.setTemplate(template);

      final String alwaysStatusOkStr = httpParametersReader.getParameter("alwaysStatusOk");

      // Any value other than "true" (case-insensitive) turns into false here; no exception is
      // raised.
      if (alwaysStatusOkStr != null) {
        // For example, "TRUE" gives true, while "yes" or "1" gives false. An explicit "false" sets
        // the same value as the default.
        builder.setAlwaysStatusOk(Boolean.parseBoolean(alwaysStatusOkStr));
      }

      // The builder is returned unbuilt so its callers can adjust it. The static
      // fromHttpParameters on the options class builds it at once.
      return builder;
    }

    /**
     * The builder fields mirror the options fields one to one. Both constructors set every one of
     * them, so build() never copies a null reference.
     */
    private PbOptional<AnynodefeBackendName> backendName;

    private PbIntPositive filterCount;

    private AnynodefeApiCallHistoryExportCallResultSet filterResult;

    private AnynodefeApiCallHistoryExportPrioritySet filterPriority;

    private PbOptional<PbNotEmptyString> filterNode;

    private PbOptional<PbNotEmptyString> filterRoute;

    private PbOptional<DateTime> filterDateTimeStart;

    private PbOptional<DateTime> filterDateTimeEnd;

    private PbOptional<AnynodefeApiCallHistoryExportDateTimePeriod> filterDateTimePeriod;

    private String filterNumber;

    private AnmMonitorCallHistoryFilterNumberMode filterByNumberMode;

    private PbOptional<Boolean> filterUseEndDateTime;

    private PbOptional<PbIdentifier> systemIdentifier;

    private PbOptional<String> filterSipCallId;

    private PbOptional<String> filterMsCorrelationId;

    private String filterTagSet;

    private PbOptional<PbIntUnsigned> filterDurationGreater;

    private PbOptional<PbIntUnsigned> filterDurationLess;

    private PbIntUnsigned concealedSourceDialStringChars;

    private PbIntUnsigned concealedDestinationDialStringChars;

    private PbIntUnsigned concealedAssertedDialStringChars;

    private PbIntUnsigned concealedReferrerDialStringChars;

    private PbIntUnsigned concealedFirstRedirectDialStringChars;

    private PbIntUnsigned concealedLastRedirectDialStringChars;

    private PbIntUnsigned concealedElinDialStringChars;

    private PbOptional<String> filename;

    private PbOptional<String> charset;

    private String template;

    private boolean alwaysStatusOk;

    /**
     * Every field gets a non-null default here. DEFAULT_INSTANCE and every restore or HTTP parse
     * start from these values.
     */
    private Builder() {

      // An empty optional means that no filter is set for that criterion.
      this.backendName = PbOptional.empty();
      // Integer.MAX_VALUE is the default count. toHttpParameters and store() always write
      // filterCount, so this default shows up in every serialised form.
      this.filterCount = PbIntPositive.valueOf(Integer.MAX_VALUE);
      // Empty sets are used instead of null, so store() and toHttpParameters() can call isEmpty()
      // without a null test.
      this.filterResult = AnynodefeApiCallHistoryExportCallResultSet.getEmptyInstance();
      this.filterPriority = AnynodefeApiCallHistoryExportPrioritySet.getEmptyInstance();
      this.filterNode = PbOptional.empty();
      this.filterRoute = PbOptional.empty();
      this.filterDateTimeStart = PbOptional.empty();
      this.filterDateTimeEnd = PbOptional.empty();
      this.filterDateTimePeriod = PbOptional.empty();
      // An empty string stands for "no number filter"; store() and toHttpParameters both skip it.
      this.filterNumber = "";
      // CONTAINS stays in place when neither the store nor the request gives a recognised mode.
      this.filterByNumberMode = AnmMonitorCallHistoryFilterNumberMode.CONTAINS;
      this.filterUseEndDateTime = PbOptional.empty();
      this.systemIdentifier = PbOptional.empty();
      this.filterSipCallId = PbOptional.empty();
      this.filterMsCorrelationId = PbOptional.empty();
      this.filterTagSet = "";
      this.filterDurationGreater = PbOptional.empty();
      this.filterDurationLess = PbOptional.empty();
      // Zero is the default for all seven concealed counts. toHttpParameters leaves zeros out,
      // while store() writes them.
      this.concealedSourceDialStringChars = PbIntUnsigned.valueOf(0);
      this.concealedDestinationDialStringChars = PbIntUnsigned.valueOf(0);
      this.concealedAssertedDialStringChars = PbIntUnsigned.valueOf(0);
      this.concealedReferrerDialStringChars = PbIntUnsigned.valueOf(0);
      this.concealedFirstRedirectDialStringChars = PbIntUnsigned.valueOf(0);
      this.concealedLastRedirectDialStringChars = PbIntUnsigned.valueOf(0);
      this.concealedElinDialStringChars = PbIntUnsigned.valueOf(0);
      this.filename = PbOptional.empty();
      this.charset = PbOptional.empty();
      // The default template is "", which only programmatic builders can keep. The HTTP path
      // always sets one.
      this.template = "";
      // Both serialised forms fall back to this false when they leave the flag out.
      this.alwaysStatusOk = false;
    }

    /**
     * This copies field references from an existing options object. All of them are
     * immutable-typed or Optional, so later setter calls do not affect the source.
     */
    private Builder(final AnynodefeApiCallHistoryExportOptions options) {

      // A null source is rejected before any field is copied.
      PbArguments.checkNotNull(options, "source");

      // Every field is copied by reference, the same set of fields that the options constructor
      // takes.
      this.backendName = options.backendName;
      this.filterCount = options.filterCount;
      this.filterResult = options.filterResult;
      this.filterPriority = options.filterPriority;
      this.filterNode = options.filterNode;
      this.filterRoute = options.filterRoute;
      this.filterDateTimeStart = options.filterDateTimeStart;
      this.filterDateTimeEnd = options.filterDateTimeEnd;
      this.filterDateTimePeriod = options.filterDateTimePeriod;
      this.filterNumber = options.filterNumber;
      this.filterByNumberMode = options.filterByNumberMode;
      this.filterUseEndDateTime = options.filterUseEndDateTime;
      this.filterSipCallId = options.filterSipCallId;
      this.filterMsCorrelationId = options.filterMsCorrelationId;
      this.filterTagSet = options.filterTagSet;
      this.filterDurationGreater = options.filterDurationGreater;
      this.filterDurationLess = options.filterDurationLess;
      this.systemIdentifier = options.systemIdentifier;
      this.concealedSourceDialStringChars = options.concealedSourceDialStringChars;
      this.concealedDestinationDialStringChars = options.concealedDestinationDialStringChars;
      this.concealedAssertedDialStringChars = options.concealedAssertedDialStringChars;
      this.concealedReferrerDialStringChars = options.concealedReferrerDialStringChars;
      this.concealedFirstRedirectDialStringChars = options.concealedFirstRedirectDialStringChars;
      this.concealedLastRedirectDialStringChars = options.concealedLastRedirectDialStringChars;
      this.concealedElinDialStringChars = options.concealedElinDialStringChars;
      this.filename = options.filename;
      this.charset = options.charset;
      this.template = options.template;
      this.alwaysStatusOk = options.alwaysStatusOk;
    }

    public PbOptional<AnynodefeBackendName> getBackendName() {
      return backendName;
    }

    /**
     * Empty clears the backend. Passing null is rejected by the check.
     */
    public Builder setBackendName(final PbOptional<AnynodefeBackendName> backendName) {
      // Each reference setter either checks its argument itself or forwards to one that does, so
      // no reference field of the builder ever becomes null.
      PbArguments.checkNotNull(backendName, "backendName");
      this.backendName = backendName;
      return this;
    }

    public Builder setBackendName(final AnynodefeBackendName backendName) {
      // The plain value is wrapped with PbOptional.of and passed through the checked overload
      // above.
      return setBackendName(PbOptional.of(backendName));
    }

    /**
     * The string is passed to newInstance without the isOk check used by fromHttpParameters.
     */
    public Builder setBackendName(final String backendName) {
      return setBackendName(AnynodefeBackendName.newInstance(backendName));
    }

    public PbIntPositive getFilterCount() {
      return filterCount;
    }

    /**
     * fromHttpParameters reaches this overload through the int overload, and restore calls it
     * directly.
     */
    public Builder setFilterCount(final PbIntPositive filterCount) {
      PbArguments.checkNotNull(filterCount, "filterCount");
      this.filterCount = filterCount;
      return this;
    }

    /**
     * The int is not bounds-checked here; whatever Increment.valueOf does with it applies.
     */
    public Builder setFilterCount(final int filterCount) {
      return setFilterCount(PbIntPositive.valueOf(filterCount));
    }

    public AnynodefeApiCallHistoryExportCallResultSet getFilterResult() {
      return filterResult;
    }

    /**
     * Any set instance is accepted, including one that fromString parsed from malformed text.
     * Empty sets are left out by store() and toHttpParameters().
     */
    public Builder setFilterResult(final AnynodefeApiCallHistoryExportCallResultSet filterResult) {
      PbArguments.checkNotNull(filterResult, "filterResult");
      this.filterResult = filterResult;
      return this;
    }

    public AnynodefeApiCallHistoryExportPrioritySet getFilterPriority() {
      return filterPriority;
    }

    public Builder setFilterPriority(final AnynodefeApiCallHistoryExportPrioritySet filterPriority) {
      PbArguments.checkNotNull(filterPriority, "filterPriority");
      this.filterPriority = filterPriority;
      return this;
    }

    public PbOptional<PbNotEmptyString> getFilterNode() {
      return filterNode;
    }

    /**
     * Passing PbOptional.empty() clears a node filter set earlier, and the route setter below
     * behaves the same way.
     */
    public Builder setFilterNode(final PbOptional<PbNotEmptyString> filterNode) {
      PbArguments.checkNotNull(filterNode, "filterNode");
      this.filterNode = filterNode;
      return this;
    }

    public Builder setFilterNode(final PbNotEmptyString filterNode) {
      return setFilterNode(PbOptional.of(filterNode));
    }

    public PbOptional<PbNotEmptyString> getFilterRoute() {
      return filterRoute;
    }

    public Builder setFilterRoute(final PbOptional<PbNotEmptyString> filterRoute) {
      PbArguments.checkNotNull(filterRoute, "filterRoute");
      this.filterRoute = filterRoute;
      return this;
    }

    public Builder setFilterRoute(final PbNotEmptyString filterRoute) {
      return setFilterRoute(PbOptional.of(filterRoute));
    }

    public PbOptional<DateTime> getFilterDateTimeStart() {
      return filterDateTimeStart;
    }

    /**
     * Passing PbOptional.empty() clears the start time. The end and period setters follow the same
     * pattern.
     */
    public Builder setFilterDateTimeStart(final PbOptional<DateTime> filterDateTimeStart) {
      PbArguments.checkNotNull(filterDateTimeStart, "filterDateTimeStart");
      this.filterDateTimeStart = filterDateTimeStart;
      return this;
    }

    public Builder setFilterDateTimeStart(final DateTime filterDateTimeStart) {
      return setFilterDateTimeStart(PbOptional.of(filterDateTimeStart));
    }

    public PbOptional<DateTime> getFilterDateTimeEnd() {
      return filterDateTimeEnd;
    }

    public Builder setFilterDateTimeEnd(final PbOptional<DateTime> filterDateTimeEnd) {
      PbArguments.checkNotNull(filterDateTimeEnd, "filterDateTimeEnd");
      this.filterDateTimeEnd = filterDateTimeEnd;
      return this;
    }

    public Builder setFilterDateTimeEnd(final DateTime filterDateTimeEnd) {
      return setFilterDateTimeEnd(PbOptional.of(filterDateTimeEnd));
    }

    public PbOptional<AnynodefeApiCallHistoryExportDateTimePeriod> getFilterDateTimePeriod() {
      return filterDateTimePeriod;
    }

    public Builder setFilterDateTimePeriod(final PbOptional<AnynodefeApiCallHistoryExportDateTimePeriod> filterDateTimePeriod) {
      PbArguments.checkNotNull(filterDateTimePeriod, "filterDateTimePeriod");
      this.filterDateTimePeriod = filterDateTimePeriod;
      return this;
    }

    public Builder setFilterDateTimePeriod(final AnynodefeApiCallHistoryExportDateTimePeriod filterDateTimePeriod) {
      return setFilterDateTimePeriod(PbOptional.of(filterDateTimePeriod));
    }

    public String getFilterNumber() {
      return this.filterNumber;
    }

    /**
     * "" clears the number filter, because store() and toHttpParameters() skip an empty number.
     */
    public Builder setFilterNumber(final String filterNumber) {
      PbArguments.checkNotNull(filterNumber, "filterNumber");
      this.filterNumber = filterNumber;
      return this;
    }

    public AnmMonitorCallHistoryFilterNumberMode getFilterByNumberMode() {
      return this.filterByNumberMode;
    }

    /**
     * The mode is a plain enum value, not an optional. store() and toHttpParameters() write it
     * every time.
     */
    public Builder setFilterByNumberMode(final AnmMonitorCallHistoryFilterNumberMode filterByNumberMode) {
      PbArguments.checkNotNull(filterByNumberMode, "filterByNumberMode");
      this.filterByNumberMode = filterByNumberMode;
      return this;
    }

    public PbOptional<Boolean> getFilterUseEndDateTime() {
      return filterUseEndDateTime;
    }

    /**
     * Unlike the HTTP path, this setter can store a present false, which store() then keeps.
     */
    public Builder setFilterUseEndDateTime(final PbOptional<Boolean> filterUseEndDateTime) {
      PbArguments.checkNotNull(filterUseEndDateTime, "filterUseEndDateTime");
      this.filterUseEndDateTime = filterUseEndDateTime;
      return this;
    }

    /**
     * The boxed Boolean is wrapped with PbOptional.of and forwarded to the checked overload.
     */
    public Builder setFilterUseEndDateTime(final Boolean filterUseEndDateTime) {
      return setFilterUseEndDateTime(PbOptional.of(filterUseEndDateTime));
    }

    public PbOptional<String> getFilterSipCallId() {
      return filterSipCallId;
    }

    /**
     * The id's contents are not checked, and "" is allowed. The correlation id setter below works
     * the same way.
     */
    public Builder setFilterSipCallId(final PbOptional<String> filterSipCallId) {
      PbArguments.checkNotNull(filterSipCallId, "filterSipCallId");
      this.filterSipCallId = filterSipCallId;
      return this;
    }

    public Builder setFilterSipCallId(final String filterSipCallId) {
      return setFilterSipCallId(PbOptional.of(filterSipCallId));
    }

    public PbOptional<String> getFilterMsCorrelationId() {
      return filterMsCorrelationId;
    }

    public Builder setFilterMsCorrelationId(final PbOptional<String> filterMsCorrelationId) {
      PbArguments.checkNotNull(filterMsCorrelationId, "filterMsCorrelationId");
      this.filterMsCorrelationId = filterMsCorrelationId;
      return this;
    }

    public Builder setFilterMsCorrelationId(final String filterMsCorrelationId) {
      return setFilterMsCorrelationId(PbOptional.of(filterMsCorrelationId));
    }

    public String getFilterTagSet() {
      return this.filterTagSet;
    }

    /**
     * The tag text is accepted as is, and "" is treated as no tag filter by both serialised forms.
     */
    public Builder setFilterTagSet(final String filterTagSet) {
      PbArguments.checkNotNull(filterTagSet, "filterTagSet");
      this.filterTagSet = filterTagSet;
      return this;
    }

    public PbOptional<PbIntUnsigned> getFilterDurationGreater() {
      return this.filterDurationGreater;
    }

    /**
     * Passing empty removes this duration bound. Nothing compares it with filterDurationLess.
     */
    public Builder setFilterDurationGreater(final PbOptional<PbIntUnsigned> filterDurationGreater) {
      PbArguments.checkNotNull(filterDurationGreater, "filterDurationGreater");
      this.filterDurationGreater = filterDurationGreater;
      return this;
    }

    public Builder setFilterDurationGreater(final PbIntUnsigned filterDurationGreater) {
      return setFilterDurationGreater(PbOptional.of(filterDurationGreater));
    }

    /**
     * This wraps the int with Count.valueOf; no range check is done in this class.
     */
    public Builder setFilterDurationGreater(final int filterDurationGreater) {
      return setFilterDurationGreater(PbIntUnsigned.valueOf(filterDurationGreater));
    }

    public PbOptional<PbIntUnsigned> getFilterDurationLess() {
      return this.filterDurationLess;
    }

    public Builder setFilterDurationLess(final PbOptional<PbIntUnsigned> filterDurationLess) {
      PbArguments.checkNotNull(filterDurationLess, "filterDurationLess");
      this.filterDurationLess = filterDurationLess;
      return this;
    }

    public Builder setFilterDurationLess(final PbIntUnsigned filterDurationLess) {
      return setFilterDurationLess(PbOptional.of(filterDurationLess));
    }

    /**
     * This mirrors the int overload for filterDurationGreater: PbIntUnsigned.valueOf, with no
     * range check in this class.
     */
    public Builder setFilterDurationLess(final int filterDurationLess) {
      return setFilterDurationLess(PbIntUnsigned.valueOf(filterDurationLess));
    }

    public PbOptional<PbIdentifier> getSystemIdentifier() {
      return systemIdentifier;
    }

    /**
     * Passing empty clears the identifier.
     */
    public Builder setSystemIdentifier(final PbOptional<PbIdentifier> systemIdentifier) {
      PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");
      this.systemIdentifier = systemIdentifier;
      return this;
    }

    public Builder setSystemIdentifier(final PbIdentifier systemIdentifier) {
      return setSystemIdentifier(PbOptional.of(systemIdentifier));
    }

    public PbIntUnsigned getConcealedSourceDialStringChars() {
      return concealedSourceDialStringChars;
    }

    /**
     * Both restore and fromHttpParameters call this overload after their own parse.
     */
    public Builder setConcealedSourceDialStringChars(final PbIntUnsigned concealedSourceDialStringChars) {
      PbArguments.checkNotNull(concealedSourceDialStringChars, "concealedSourceDialStringChars");
      this.concealedSourceDialStringChars = concealedSourceDialStringChars;
      return this;
    }

    /**
     * The int form goes through Count.valueOf, unlike the HTTP path, which uses Count.fromInt and
     * rejects what it refuses.
     */
    public Builder setConcealedSourceDialStringChars(final int concealedSourceDialStringChars) {
      return setConcealedSourceDialStringChars(PbIntUnsigned.valueOf(concealedSourceDialStringChars));
    }

    public PbIntUnsigned getConcealedDestinationDialStringChars() {
      return concealedDestinationDialStringChars;
    }

    public Builder setConcealedDestinationDialStringChars(final PbIntUnsigned concealedDestinationDialStringChars) {
      PbArguments.checkNotNull(concealedDestinationDialStringChars, "concealedDestinationDialStringChars");
      this.concealedDestinationDialStringChars = concealedDestinationDialStringChars;
      return this;
    }

    /**
     * Like the source count's int overload, this goes through PbIntUnsigned.valueOf.
     */
    public Builder setConcealedDestinationDialStringChars(final int concealedDestinationDialStringChars) {
      return setConcealedDestinationDialStringChars(PbIntUnsigned.valueOf(concealedDestinationDialStringChars));
    }

    public PbIntUnsigned getConcealedAssertedDialStringChars() {
      return concealedAssertedDialStringChars;
    }

    public Builder setConcealedAssertedDialStringChars(final PbIntUnsigned concealedAssertedDialStringChars) {
      PbArguments.checkNotNull(concealedAssertedDialStringChars, "concealedAssertedDialStringChars");
      this.concealedAssertedDialStringChars = concealedAssertedDialStringChars;
      return this;
    }

    /**
     * The int is wrapped with PbIntUnsigned.valueOf, as for the source count.
     */
    public Builder setConcealedAssertedDialStringChars(final int concealedAssertedDialStringChars) {
      return setConcealedAssertedDialStringChars(PbIntUnsigned.valueOf(concealedAssertedDialStringChars));
    }

    public PbIntUnsigned getConcealedReferrerDialStringChars() {
      return concealedReferrerDialStringChars;
    }

    public Builder setConcealedReferrerDialStringChars(final PbIntUnsigned concealedReferrerDialStringChars) {
      PbArguments.checkNotNull(concealedReferrerDialStringChars, "concealedReferrerDialStringChars");
      this.concealedReferrerDialStringChars = concealedReferrerDialStringChars;
      return this;
    }

    /**
     * The int is wrapped with PbIntUnsigned.valueOf, as for the source count.
     */
    public Builder setConcealedReferrerDialStringChars(final int concealedReferrerDialStringChars) {
      return setConcealedReferrerDialStringChars(PbIntUnsigned.valueOf(concealedReferrerDialStringChars));
    }

    public PbIntUnsigned getConcealedFirstRedirectDialStringChars() {
      return concealedFirstRedirectDialStringChars;
    }

    public Builder setConcealedFirstRedirectDialStringChars(final PbIntUnsigned concealedFirstRedirectDialStringChars) {
      PbArguments.checkNotNull(concealedFirstRedirectDialStringChars, "concealedFirstRedirectDialStringChars");
      this.concealedFirstRedirectDialStringChars = concealedFirstRedirectDialStringChars;
      return this;
    }

    /**
     * The int is wrapped with PbIntUnsigned.valueOf, as for the source count.
     */
    public Builder setConcealedFirstRedirectDialStringChars(final int concealedFirstRedirectDialStringChars) {
      return setConcealedFirstRedirectDialStringChars(PbIntUnsigned.valueOf(concealedFirstRedirectDialStringChars));
    }

    public PbIntUnsigned getConcealedLastRedirectDialStringChars() {
      return concealedLastRedirectDialStringChars;
    }

    public Builder setConcealedLastRedirectDialStringChars(final PbIntUnsigned concealedLastRedirectDialStringChars) {
      PbArguments.checkNotNull(concealedLastRedirectDialStringChars, "concealedLastRedirectDialStringChars");
      this.concealedLastRedirectDialStringChars = concealedLastRedirectDialStringChars;
      return this;
    }

    /**
     * The int is wrapped with PbIntUnsigned.valueOf, as for the source count.
     */
    public Builder setConcealedLastRedirectDialStringChars(final int concealedLastRedirectDialStringChars) {
      return setConcealedLastRedirectDialStringChars(PbIntUnsigned.valueOf(concealedLastRedirectDialStringChars));
    }

    public PbIntUnsigned getConcealedElinDialStringChars() {
      return concealedElinDialStringChars;
    }

    public Builder setConcealedElinDialStringChars(final PbIntUnsigned concealedElinDialStringChars) {
      PbArguments.checkNotNull(concealedElinDialStringChars, "concealedElinDialStringChars");
      this.concealedElinDialStringChars = concealedElinDialStringChars;
      return this;
    }

    /**
     * The int is wrapped with PbIntUnsigned.valueOf, as for the source count.
     */
    public Builder setConcealedElinDialStringChars(final int concealedElinDialStringChars) {
      return setConcealedElinDialStringChars(PbIntUnsigned.valueOf(concealedElinDialStringChars));
    }

    public PbOptional<String> getFilename() {
      return filename;
    }

    /**
     * Passing empty clears the filename. The charset setter below works the same way.
     */
    public Builder setFilename(final PbOptional<String> filename) {
      PbArguments.checkNotNull(filename, "filename");
      this.filename = filename;
      return this;
    }

    public Builder setFilename(final String filename) {
      return setFilename(PbOptional.of(filename));
    }

    public PbOptional<String> getCharset() {
      return charset;
    }

    public Builder setCharset(final PbOptional<String> charset) {
      PbArguments.checkNotNull(charset, "charset");
      this.charset = charset;
      return this;
    }

    public Builder setCharset(final String charset) {
      return setCharset(PbOptional.of(charset));
    }

    public String getTemplate() {
      return template;
    }

    /**
     * "" is accepted; only null is refused.
     */
    public Builder setTemplate(final String template) {
      PbArguments.checkNotNull(template, "template");
      this.template = template;
      return this;
    }

    public boolean isAlwaysStatusOk() {
      return alwaysStatusOk;
    }

    /**
     * This is a primitive, so no null check is needed.
     */
    public Builder setAlwaysStatusOk(final boolean alwaysStatusOk) {
      this.alwaysStatusOk = alwaysStatusOk;
      return this;
    }

    /**
     * Each call makes a new options object from the current fields. The builder stays usable, and
     * later changes do not reach objects already built.
     */
    public AnynodefeApiCallHistoryExportOptions build() {
      return new AnynodefeApiCallHistoryExportOptions(this);
    }

    /**
     * This builds a snapshot and stores that; later setter calls do not change the returned Store.
     */
    public PbStore store() {
      return build().store();
    }

    /**
     * Each call builds a new options object, so the hash is recomputed every time and not cached
     * on the builder.
     */
    public int hashCode() {
      return build().hashCode();
    }

    /**
     * Two builders holding equal values are equal even if one came from copyOf and the other from
     * restore.
     */
    public boolean equals(final Object other) {

      if (this == other) {
        return true;
      }

      if (!(other instanceof Builder)) {
        return false;
      }

      Builder otherBuilder = (Builder) other;

      // Builders are equal when the options they would build are equal. A builder is never equal
      // to a built options object.
      return build().equals(otherBuilder.build());
    }

    /**
     * The text is the one of the options built from the current values, which is their store form.
     */
    public String toString() {
      return build().toString();
    }
  }

  /**
   * The key names used are fixed by toHttpParameters.
   */
  public interface HttpParametersWriter {

    /**
     * toHttpParameters calls this once for each key it writes, and no key is repeated within one
     * call.
     */
    void setParameter(String key, String value);

  }

  /**
   * This must return null for an absent parameter. Every optional field tests for null, and
   * template treats null as missing.
   */
  public interface HttpParametersReader {

    /**
     * fromHttpParameters asks for each key once, in a fixed order.
     */
    String getParameter(String key);

  }

  /**
   * This is built from newInstance defaults: an empty filter everywhere, count Integer.MAX_VALUE,
   * mode CONTAINS, template "".
   */
  private static final AnynodefeApiCallHistoryExportOptions DEFAULT_INSTANCE = new AnynodefeApiCallHistoryExportOptions(
      Builder.newInstance());

  /**
   * All these fields are final and are set only in the private constructor, so their values never
   * change after build().
   */
  private final PbOptional<AnynodefeBackendName> backendName;

  private final PbIntPositive filterCount;

  private final AnynodefeApiCallHistoryExportCallResultSet filterResult;

  private final AnynodefeApiCallHistoryExportPrioritySet filterPriority;

  private final PbOptional<PbNotEmptyString> filterNode;

  private final PbOptional<PbNotEmptyString> filterRoute;

  private final PbOptional<DateTime> filterDateTimeStart;

  private final PbOptional<DateTime> filterDateTimeEnd;

  private final PbOptional<AnynodefeApiCallHistoryExportDateTimePeriod> filterDateTimePeriod;

  private final String filterNumber;

  private final AnmMonitorCallHistoryFilterNumberMode filterByNumberMode;

  private final PbOptional<Boolean> filterUseEndDateTime;

  private final PbOptional<String> filterSipCallId;

  private final PbOptional<String> filterMsCorrelationId;

  private final String filterTagSet;

  private final PbOptional<PbIntUnsigned> filterDurationGreater;

  private final PbOptional<PbIntUnsigned> filterDurationLess;

  private final PbOptional<PbIdentifier> systemIdentifier;

  private final PbIntUnsigned concealedSourceDialStringChars;

  private final PbIntUnsigned concealedDestinationDialStringChars;

  private final PbIntUnsigned concealedAssertedDialStringChars;

  private final PbIntUnsigned concealedReferrerDialStringChars;

  private final PbIntUnsigned concealedFirstRedirectDialStringChars;

  private final PbIntUnsigned concealedLastRedirectDialStringChars;

  private final PbIntUnsigned concealedElinDialStringChars;

  private final PbOptional<String> filename;

  private final PbOptional<String> charset;

  private final String template;

  private final boolean alwaysStatusOk;

  /**
   * This is not final because it is filled in by hashCode on first use; 0 means not yet computed.
   */
  private int hash;

}
