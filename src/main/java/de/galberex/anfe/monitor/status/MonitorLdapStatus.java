/*
 * Holds one immutable snapshot of an LDAP connection's status: its host, port, user and
 * encryption, its connection and search times, its counters, and its delay and execution
 * thresholds and statistics. Instances are made only through the nested Builder, which starts from
 * one of four sources: fixed defaults, an LdapStatus, an existing instance, or a PbStore read by
 * restore(). store() writes each field under the key its Values constant carries, and
 * Builder.restore reads the same keys back. equals and hashCode cover every field, and the hash is
 * cached after the first call. The builder's hashCode, equals, toString and store all build a
 * temporary instance and delegate to it.
 */
package de.galberex.anfe.monitor.status;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.anynodemon.status.LdapEncryptionType;
import de.galberex.anynodemon.status.LdapState;
import de.galberex.anynodemon.status.LdapStatus;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.tcp.TcpPort;

/**
 * Final, with a private constructor and only final value fields, so instances come only from
 * Builder.build() and never change afterwards; the cached hash is the one field written after
 * construction.
 */
public final class MonitorLdapStatus {

  /**
   * Built from a fresh builder, so every field holds the no-argument constructor's defaults.
   */
  private static final MonitorLdapStatus DEFAULT_INSTANCE = new MonitorLdapStatus(
      Builder.newInstance());

  /**
   * The string given to each constant is the key under which store() writes and restore() reads
   * that field. Renaming one breaks reading stores written before the change.
   */
  private enum Values implements PbStoreField {
    /**
     * store() and restore() reach each constant by name, never by position or ordinal, so
     * reordering these constants changes neither the written store nor how it is read.
     */
    COMMENT("comment"),
    NAME("name"),
    STATE("state"),
    HOSTNAME("hostname"),
    HOST_PORT("hostPort"),
    USERNAME("username"),
    ENCRYPTION_TYPE("encryptionType"),
    ESTABLISH_TIME("establishTime"),
    LAST_SEARCH_TIME("lastSearchTime"),
    CACHED_ITEMS("cachedItems"),
    SEARCH_COUNT("searchCount"),
    RESULT("result"),
    MAX_RECONNECT_INTERVAL("maxReconnectInterval"),
    MAX_CACHE_DURATION("maxCacheDuration"),
    PAGE_SIZE("pageSize"),
    EXECUTION_DELAY_WARNING("executionDelayWarning"),
    EXECUTION_DELAY_CRITICAL("executionDelayCritical"),
    EXECUTION_TIME_WARNING("executionTimeWarning"),
    EXECUTION_TIME_CRITICAL("executionTimeCritical"),
    EXECUTION_TIME_AVERAGE("executionTimeAverage"),
    EXECUTION_TIME_PEAK("executionTimePeak"),
    EXECUTION_DELAY_AVERAGE("executionDelayAverage"),
    /**
     * Each field has its own key; if two constants shared a key, both fields would write to and
     * read from the same store entry.
     */
    EXECUTION_DELAY_PEAK("executionDelayPeak");

    private final PbStoreAddress address;

    private Values(final String address) {
      // Constants are created while the enum class initializes, so a null here would fail class
      // loading rather than a later call.
      checkNotNull(address, "address");
      // Each address is created once per constant and reused by every store() and restore() call.
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }

  /**
   * Returns the same shared instance on every call, and because it cannot change, callers may keep
   * it without copying.
   */
  public static MonitorLdapStatus getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Goes through Builder.newInstance(LdapStatus), so every value taken from the source passes the
   * same null checks as a direct setter call.
   */
  public static MonitorLdapStatus newInstance(final LdapStatus ldapStatus) {
    return Builder.newInstance(ldapStatus).build();
  }

  /**
   * Fails only when store is null; missing entries fall back to builder defaults as
   * Builder.restore describes.
   */
  public static MonitorLdapStatus restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  /**
   * The builder's setters and constructors keep every field below non-null: strings may be empty,
   * and unset optional values are PbOptional.empty().
   */
  private final String comment;
  private final PbOptional<CsObjectRecordName> name;
  private final LdapState state;
  private final String hostname;
  private final PbOptional<TcpPort> hostPort;
  private final String username;
  private final PbOptional<LdapEncryptionType> encryptionType;
  private final PbOptional<DateTime> establishTime;
  private final PbOptional<DateTime> lastSearchTime;
  /**
   * Counters use unsigned wrapper types, and searchCount alone uses the 64-bit PbLongUnsigned.
   */
  private final PbIntUnsigned cachedItems;
  private final PbLongUnsigned searchCount;
  private final PbOptional<Integer> result;
  private final PbIntUnsigned maxReconnectInterval;
  private final PbIntUnsigned maxCacheDuration;
  private final PbIntUnsigned pageSize;
  private final PbIntUnsigned executionDelayWarning;
  private final PbIntUnsigned executionDelayCritical;
  private final PbIntUnsigned executionTimeWarning;
  private final PbIntUnsigned executionTimeCritical;
  /**
   * The averages and peaks are declared delay first, then time, and hashCode and equals follow
   * that order; the Values enum lists time first, which has no effect because entries are found by
   * key.
   */
  private final PbIntUnsigned executionDelayAverage;
  private final PbIntUnsigned executionDelayPeak;
  private final PbIntUnsigned executionTimeAverage;
  private final PbIntUnsigned executionTimePeak;

  // Cached hash code; 0 means not yet computed
  private int hash;

  /**
   * Every field is taken from the builder without further checks. The builder's setters reject
   * nulls, so hashCode, equals and store can dereference any field.
   */
  private MonitorLdapStatus(final Builder builder) {
    // Reached only from Builder.build(), which passes itself, so the check guards this private
    // entry point.
    checkNotNull(builder, "builder");

    this.comment = builder.comment;
    this.name = builder.name;
    this.state = builder.state;
    this.hostname = builder.hostname;
    this.hostPort = builder.hostPort;
    this.username = builder.username;
    this.encryptionType = builder.encryptionType;
    this.establishTime = builder.establishTime;
    this.lastSearchTime = builder.lastSearchTime;
    this.cachedItems = builder.cachedItems;
    this.searchCount = builder.searchCount;
    this.result = builder.result;
    this.maxReconnectInterval = builder.maxReconnectInterval;
    this.maxCacheDuration = builder.maxCacheDuration;
    this.pageSize = builder.pageSize;
    this.executionDelayWarning = builder.executionDelayWarning;
    this.executionDelayCritical = builder.executionDelayCritical;
    this.executionTimeWarning = builder.executionTimeWarning;
    this.executionTimeCritical = builder.executionTimeCritical;
    this.executionDelayAverage = builder.executionDelayAverage;
    this.executionDelayPeak = builder.executionDelayPeak;
    this.executionTimeAverage = builder.executionTimeAverage;
    this.executionTimePeak = builder.executionTimePeak;
  }

  public String getComment() {
    return comment;
  }

  /**
   * PbOptional.empty() when no name was set or when restore or setName(String) could not parse
   * one; the field itself is never null.
   */
  public PbOptional<CsObjectRecordName> getName() {
    return name;
  }

  /**
   * CONNECTED when never set, because the builder's no-argument constructor starts from that
   * value.
   */
  public LdapState getState() {
    return state;
  }

  public String getHostname() {
    return hostname;
  }

  /**
   * Empty when no port was set, and store() then writes no port entry at all.
   */
  public PbOptional<TcpPort> getHostPort() {
    return hostPort;
  }

  public String getUsername() {
    return username;
  }

  public PbOptional<LdapEncryptionType> getEncryptionType() {
    return encryptionType;
  }

  public PbOptional<DateTime> getEstablishTime() {
    return establishTime;
  }

  public PbOptional<DateTime> getLastSearchTime() {
    return lastSearchTime;
  }

  public PbIntUnsigned getCachedItems() {
    return cachedItems;
  }

  /**
   * The only 64-bit counter; store() writes it with setValueLong, and every other counter uses
   * setValueInt.
   */
  public PbLongUnsigned getSearchCount() {
    return searchCount;
  }

  /**
   * No range check is applied when this is set or restored, so any int, negative ones included, is
   * kept as is.
   */
  public PbOptional<Integer> getResult() {
    return result;
  }

  public PbIntUnsigned getMaxReconnectInterval() {
    return maxReconnectInterval;
  }

  public PbIntUnsigned getMaxCacheDuration() {
    return maxCacheDuration;
  }

  public PbIntUnsigned getPageSize() {
    return pageSize;
  }

  public PbIntUnsigned getExecutionDelayWarning() {
    return executionDelayWarning;
  }

  public PbIntUnsigned getExecutionDelayCritical() {
    return executionDelayCritical;
  }

  public PbIntUnsigned getExecutionTimeWarning() {
    return executionTimeWarning;
  }

  public PbIntUnsigned getExecutionTimeCritical() {
    return executionTimeCritical;
  }

  public PbIntUnsigned getExecutionDelayAverage() {
    return executionDelayAverage;
  }

  public PbIntUnsigned getExecutionDelayPeak() {
    return executionDelayPeak;
  }

  public PbIntUnsigned getExecutionTimeAverage() {
    return executionTimeAverage;
  }

  public PbIntUnsigned getExecutionTimePeak() {
    return executionTimePeak;
  }

  /**
   * Optional fields are written only when present, and restore() leaves the builder default in
   * place for any missing address. So an absent name, port, encryption type, time or result
   * round-trips as Optional.empty().
   */
  public PbStore store() {
    // A new store builder on every call, so each call returns its own store.
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    // The three required strings are always written, even when empty, so a stored empty comment
    // restores as empty and not through the default.
    storeBuilder.setValue(Values.COMMENT.getAddress(), comment);
    if (name.isPresent()) {
      storeBuilder.setValue(Values.NAME.getAddress(), name.get());
    }
    // restore reads this entry as a string and parses it with LdapState.fromString, so the text
    // form written here has to parse back to the same state.
    storeBuilder.setValue(Values.STATE.getAddress(), state);
    storeBuilder.setValue(Values.HOSTNAME.getAddress(), hostname);
    if (hostPort.isPresent()) {
      // The port is stored as a plain int and read back through TcpPort.fromInt. The Count fields
      // below are stored the same way and read back through Count.fromInt.
      storeBuilder.setValueInt(Values.HOST_PORT.getAddress(), hostPort.get().intValue());
    }
    storeBuilder.setValue(Values.USERNAME.getAddress(), username);
    if (encryptionType.isPresent()) {
      // Read back through LdapEncryptionType.fromString, so the same text round trip applies as
      // for the state.
      storeBuilder.setValue(Values.ENCRYPTION_TYPE.getAddress(), encryptionType.get());
    }
    if (establishTime.isPresent()) {
      // Both times are read back with DateTime.fromString, so the form written here must parse to
      // an equal DateTime for a restored instance to equal this one.
      storeBuilder.setValue(Values.ESTABLISH_TIME.getAddress(), establishTime.get());
    }
    if (lastSearchTime.isPresent()) {
      storeBuilder.setValue(Values.LAST_SEARCH_TIME.getAddress(), lastSearchTime.get());
    }
    // Unsigned counters are written as intValue() and converted back in restore through
    // PbIntUnsigned.fromInt.
    storeBuilder.setValueInt(Values.CACHED_ITEMS.getAddress(), cachedItems.intValue());
    // The search count is the only counter stored as a long, matching its Count64 type. Restore
    // must read it with getValueLong to keep the round trip symmetric.
    storeBuilder.setValueLong(Values.SEARCH_COUNT.getAddress(), searchCount.longValue());
    if (result.isPresent()) {
      // Unlike the other optional values, the result is a plain Integer, so it is written with
      // setValueInt and read with getValueInt.
      storeBuilder.setValueInt(Values.RESULT.getAddress(), result.get().intValue());
    }
    // From here on, every threshold and statistic is written on every call, including when its
    // value is zero.
    storeBuilder
        .setValueInt(Values.MAX_RECONNECT_INTERVAL.getAddress(), maxReconnectInterval.intValue());
    storeBuilder.setValueInt(Values.MAX_CACHE_DURATION.getAddress(), maxCacheDuration.intValue());
    storeBuilder.setValueInt(Values.PAGE_SIZE.getAddress(), pageSize.intValue());
    storeBuilder
        .setValueInt(Values.EXECUTION_DELAY_WARNING.getAddress(),
            executionDelayWarning.intValue());
    storeBuilder
        .setValueInt(Values.EXECUTION_DELAY_CRITICAL.getAddress(),
            executionDelayCritical.intValue());
    storeBuilder
        .setValueInt(Values.EXECUTION_TIME_WARNING.getAddress(), executionTimeWarning.intValue());
    storeBuilder.setValueInt(Values.EXECUTION_TIME_CRITICAL.getAddress(),
        executionTimeCritical.intValue());
    storeBuilder.setValueInt(Values.EXECUTION_DELAY_AVERAGE.getAddress(),
        executionDelayAverage.intValue());
    storeBuilder.setValueInt(Values.EXECUTION_DELAY_PEAK.getAddress(),
        executionDelayPeak.intValue());
    storeBuilder.setValueInt(Values.EXECUTION_TIME_AVERAGE.getAddress(),
        executionTimeAverage.intValue());
    storeBuilder.setValueInt(Values.EXECUTION_TIME_PEAK.getAddress(), executionTimePeak.intValue());
    // Each of the twenty-three fields has been written at most once, and the four always-present
    // groups of strings, state and counters exactly once.
    return storeBuilder.build();
  }

  /**
   * The builder starts from this instance's values; later setter calls change only the builder,
   * because this instance's fields are final.
   */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    // This is the racy single-check idiom: the fields are final, so concurrent callers at worst
    // compute the same value twice and store identical results. An instance whose real hash comes
    // out as 0 recomputes it on every call, but always returns the same value.
    int result = hash;
    // Example: with every field at its default, result starts at 1, and each of the twenty-three
    // steps multiplies it by 31 and adds one field's hash, with int overflow wrapping silently.
    // The sum is cached in hash unless it comes out as 0.
    if (result == 0) {
      final int prime = 31;
      result = 1;
      // The order of these steps shapes the value produced but not equality; changing it changes
      // the hash of every instance, while equals stays as it is.
      result = prime * result + comment.hashCode();
      result = prime * result + name.hashCode();
      result = prime * result + state.hashCode();
      result = prime * result + hostname.hashCode();
      result = prime * result + hostPort.hashCode();
      result = prime * result + username.hashCode();
      result = prime * result + encryptionType.hashCode();
      result = prime * result + establishTime.hashCode();
      result = prime * result + lastSearchTime.hashCode();
      result = prime * result + cachedItems.hashCode();
      result = prime * result + searchCount.hashCode();
      // The qualifier "this." is required here because the local variable result shadows the field
      // of the same name.
      result = prime * result + this.result.hashCode();
      result = prime * result + maxReconnectInterval.hashCode();
      result = prime * result + maxCacheDuration.hashCode();
      result = prime * result + pageSize.hashCode();
      result = prime * result + executionDelayWarning.hashCode();
      result = prime * result + executionDelayCritical.hashCode();
      result = prime * result + executionTimeWarning.hashCode();
      result = prime * result + executionTimeCritical.hashCode();
      result = prime * result + executionDelayAverage.hashCode();
      result = prime * result + executionDelayPeak.hashCode();
      result = prime * result + executionTimeAverage.hashCode();
      result = prime * result + executionTimePeak.hashCode();
      // The local is written back only once it is fully computed, so other threads never read a
      // partial sum from hash.
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    // instanceof is false for null, so equals(null) returns false, and since the class is final no
    // subclass can make the comparison asymmetric.
    if (!(obj instanceof MonitorLdapStatus)) {
      return false;
    }

    final MonitorLdapStatus other = (MonitorLdapStatus) obj;
    // Each side's cached hash is 0 until its hashCode() has run, so a mismatch only proves
    // inequality when both have been computed. If either is still 0 the method falls through to
    // the field-by-field comparison below.
    if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
      return false;
    }

    // Fields are compared in declaration order and the first mismatch returns; every field is
    // non-null by construction, so none needs a null check.
    if (!this.comment.equals(other.comment)) {
      return false;
    }
    if (!this.name.equals(other.name)) {
      return false;
    }
    if (!this.state.equals(other.state)) {
      return false;
    }
    if (!this.hostname.equals(other.hostname)) {
      return false;
    }
    if (!this.hostPort.equals(other.hostPort)) {
      return false;
    }
    if (!this.username.equals(other.username)) {
      return false;
    }
    if (!this.encryptionType.equals(other.encryptionType)) {
      return false;
    }
    if (!this.establishTime.equals(other.establishTime)) {
      return false;
    }
    if (!this.lastSearchTime.equals(other.lastSearchTime)) {
      return false;
    }
    if (!this.cachedItems.equals(other.cachedItems)) {
      return false;
    }
    if (!this.searchCount.equals(other.searchCount)) {
      return false;
    }
    if (!this.result.equals(other.result)) {
      return false;
    }
    if (!this.maxReconnectInterval.equals(other.maxReconnectInterval)) {
      return false;
    }
    if (!this.maxCacheDuration.equals(other.maxCacheDuration)) {
      return false;
    }
    if (!this.pageSize.equals(other.pageSize)) {
      return false;
    }
    if (!this.executionDelayWarning.equals(other.executionDelayWarning)) {
      return false;
    }
    if (!this.executionDelayCritical.equals(other.executionDelayCritical)) {
      return false;
    }
    if (!this.executionTimeWarning.equals(other.executionTimeWarning)) {
      return false;
    }
    if (!this.executionTimeCritical.equals(other.executionTimeCritical)) {
      return false;
    }
    if (!this.executionDelayAverage.equals(other.executionDelayAverage)) {
      return false;
    }
    if (!this.executionDelayPeak.equals(other.executionDelayPeak)) {
      return false;
    }
    if (!this.executionTimeAverage.equals(other.executionTimeAverage)) {
      return false;
    }
    if (!this.executionTimePeak.equals(other.executionTimePeak)) {
      return false;
    }

    // Reached only when all twenty-three fields match, which is also when hashCode gives both
    // sides the same value.
    return true;
  }

  /**
   * The text form is the store's text form, so it covers the same fields and omits the same absent
   * optionals.
   */
  @Override
  public String toString() {
    // Builds a whole new store on every call, so turning an instance into text costs as much as
    // storing it.
    return store().toString();
  }

  /**
   * Mutable and without synchronization; each setter checks for null, replaces one field and
   * returns this, so calls can be chained.
   */
  public static final class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    /**
     * Maps each getter of the source status one to one onto a setter. Setters that reject null
     * make this throw if the source returns null for any field.
     */
    public static Builder newInstance(final LdapStatus ldapStatus) {
      checkNotNull(ldapStatus, "status");
      final Builder builder = newInstance();
      // The source's getter names differ from this class's, so this chain is where the two sets
      // are matched; for example getLdapStatus feeds setState, and the four getLdap...Count
      // getters feed the threshold setters.
      builder.setComment(ldapStatus.getLdapComment())
          .setName(ldapStatus.getLdapObjectRecordName())
          .setState(ldapStatus.getLdapStatus())
          .setHostname(ldapStatus.getLdapHostname())
          .setHostPort(ldapStatus.getLdapHostPort())
          .setUsername(ldapStatus.getLdapUsername())
          .setEncryptionType(ldapStatus.getLdapEncryptionType())
          .setEstablishTime(ldapStatus.getLdapEstablishTime())
          .setLastSearchTime(ldapStatus.getLdapLastSearchTime())
          .setCachedItems(ldapStatus.getLdapCachedItems())
          .setSearchCount(ldapStatus.getLdapSearchCount())
          .setResult(ldapStatus.getLdapResult())
          .setMaxReconnectInterval(ldapStatus.getLdapMaxReconnectInterval())
          .setMaxCacheDuration(ldapStatus.getLdapMaxCacheDuration())
          .setPageSize(ldapStatus.getLdapPageSize())
          .setExecutionDelayWarning(ldapStatus.getLdapExecutionDelayWarningCount())
          .setExecutionDelayCritical(ldapStatus.getLdapExecutionDelayCriticalCount())
          .setExecutionTimeWarning(ldapStatus.getLdapExecutionTimeWarningCount())
          .setExecutionTimeCritical(ldapStatus.getLdapExecutionTimeCriticalCount())
          .setExecutionDelayAverage(ldapStatus.getLdapExecutionDelayAverage())
          .setExecutionDelayPeak(ldapStatus.getLdapExecutionDelayPeak())
          .setExecutionTimeAverage(ldapStatus.getLdapExecutionTimeAverage())
          .setExecutionTimePeak(ldapStatus.getLdapExecutionTimePeak());
      return builder;
    }

    /**
     * Used by newBuilder(); the copy starts from the source's values rather than from the
     * defaults.
     */
    public static Builder copyOf(final MonitorLdapStatus source) {
      return new Builder(source);
    }

    /**
     * Every value is read independently, and an absent or unparsable entry simply keeps the
     * default from the no-argument constructor. A partial or older store therefore still yields a
     * complete builder instead of failing.
     */
    public static Builder restore(final PbStore store) {
      checkNotNull(store, "store");
      final Builder builder = newInstance();
      // value is reused for the three plain string entries: comment, hostname and username.
      PbOptional<String> value = store.getValue(Values.COMMENT.getAddress());
      if (value.isPresent()) {
        builder.setComment(value.get());
      }
      // CsObjectRecordName.fromString receives the optional string directly; an empty result,
      // whether from a missing or an unparsable entry, leaves the empty default.
      PbOptional<CsObjectRecordName> recordName =
          CsObjectRecordName.fromString(store.getValue(Values.NAME.getAddress()));
      if (recordName.isPresent()) {
        builder.setName(recordName);
      }
      // Unlike the optional fields, the state is held as a plain value, so setState receives
      // state.get().
      PbOptional<LdapState> state = LdapState.fromString(store.getValue(Values.STATE.getAddress()));
      if (state.isPresent()) {
        builder.setState(state.get());
      }
      value = store.getValue(Values.HOSTNAME.getAddress());
      if (value.isPresent()) {
        builder.setHostname(value.get());
      }
      // The port is read as an int and converted by TcpPort.fromInt, and when that gives no value
      // the port stays empty.
      final PbOptional<TcpPort> hostPort =
          TcpPort.fromInt(store.getValueInt(Values.HOST_PORT.getAddress()));
      if (hostPort.isPresent()) {
        builder.setHostPort(hostPort);
      }
      value = store.getValue(Values.USERNAME.getAddress());
      if (value.isPresent()) {
        builder.setUsername(value.get());
      }
      final PbOptional<LdapEncryptionType> encryptionType =
          LdapEncryptionType.fromString(store.getValue(Values.ENCRYPTION_TYPE.getAddress()));
      if (encryptionType.isPresent()) {
        builder.setEncryptionType(encryptionType);
      }
      final PbOptional<DateTime> establishTime =
          DateTime.fromString(store.getValue(Values.ESTABLISH_TIME.getAddress()));
      if (establishTime.isPresent()) {
        builder.setEstablishTime(establishTime);
      }
      final PbOptional<DateTime> lastSearchTime =
          DateTime.fromString(store.getValue(Values.LAST_SEARCH_TIME.getAddress()));
      if (lastSearchTime.isPresent()) {
        builder.setLastSearchTime(lastSearchTime);
      }
      // Every int counter follows the same pattern: read an int, convert it with
      // PbIntUnsigned.fromInt, and set it only when that yields a value, or else the zero default
      // remains.
      final PbOptional<PbIntUnsigned> cachedItems = PbIntUnsigned.fromInt(store.getValueInt(Values.CACHED_ITEMS.getAddress()));
      if (cachedItems.isPresent()) {
        builder.setCachedItems(cachedItems.get());
      }
      // Example: a store holding searchCount 5 and cachedItems 3 restores both values, while one
      // that lacks searchCount restores it as 0 and still restores cachedItems as 3.
      final PbOptional<PbLongUnsigned> searchCount = PbLongUnsigned.fromLong(store.getValueLong(Values.SEARCH_COUNT.getAddress()));
      if (searchCount.isPresent()) {
        builder.setSearchCount(searchCount.get());
      }
      // The result is a plain Integer with no wrapper type, so any stored int is accepted as is.
      final PbOptional<Integer> result = store.getValueInt(Values.RESULT.getAddress());
      if (result.isPresent()) {
        builder.setResult(result.get());
      }
      // maxReconnectInterval, maxCacheDuration and pageSize each fall back to zero when their
      // entry is missing.
      final PbOptional<PbIntUnsigned> maxReconnectInterval = PbIntUnsigned.fromInt(store.getValueInt(Values.MAX_RECONNECT_INTERVAL.getAddress()));
      if (maxReconnectInterval.isPresent()) {
        builder.setMaxReconnectInterval(maxReconnectInterval.get());
      }
      final PbOptional<PbIntUnsigned> maxCacheDuration = PbIntUnsigned.fromInt(store.getValueInt(Values.MAX_CACHE_DURATION.getAddress()));
      if (maxCacheDuration.isPresent()) {
        builder.setMaxCacheDuration(maxCacheDuration.get());
      }
      final PbOptional<PbIntUnsigned> pageSize = PbIntUnsigned.fromInt(store.getValueInt(Values.PAGE_SIZE.getAddress()));
      if (pageSize.isPresent()) {
        builder.setPageSize(pageSize.get());
      }
      // The threshold counters have only a PbIntUnsigned setter, so the unwrapped value from get()
      // is passed.
      final PbOptional<PbIntUnsigned> executionDelayWarning = PbIntUnsigned.fromInt(store.getValueInt(Values.EXECUTION_DELAY_WARNING.getAddress()));
      if (executionDelayWarning.isPresent()) {
        builder.setExecutionDelayWarning(executionDelayWarning.get());
      }
      final PbOptional<PbIntUnsigned> executionDelayCritical = PbIntUnsigned.fromInt(store.getValueInt(Values.EXECUTION_DELAY_CRITICAL.getAddress()));
      if (executionDelayCritical.isPresent()) {
        builder.setExecutionDelayCritical(executionDelayCritical.get());
      }
      final PbOptional<PbIntUnsigned> executionTimeWarning = PbIntUnsigned.fromInt(store.getValueInt(Values.EXECUTION_TIME_WARNING.getAddress()));
      if (executionTimeWarning.isPresent()) {
        builder.setExecutionTimeWarning(executionTimeWarning.get());
      }
      final PbOptional<PbIntUnsigned> executionTimeCritical = PbIntUnsigned.fromInt(store.getValueInt(Values.EXECUTION_TIME_CRITICAL.getAddress()));
      if (executionTimeCritical.isPresent()) {
        builder.setExecutionTimeCritical(executionTimeCritical.get());
      }
      // Averages and peaks are restored the same way, each read independently of the others.
      final PbOptional<PbIntUnsigned> executionDelayAverage = PbIntUnsigned.fromInt(store.getValueInt(Values.EXECUTION_DELAY_AVERAGE.getAddress()));
      if (executionDelayAverage.isPresent()) {
        builder.setExecutionDelayAverage(executionDelayAverage.get());
      }
      final PbOptional<PbIntUnsigned> executionDelayPeak = PbIntUnsigned.fromInt(store.getValueInt(Values.EXECUTION_DELAY_PEAK.getAddress()));
      if (executionDelayPeak.isPresent()) {
        builder.setExecutionDelayPeak(executionDelayPeak.get());
      }
      final PbOptional<PbIntUnsigned> executionTimeAverage = PbIntUnsigned.fromInt(store.getValueInt(Values.EXECUTION_TIME_AVERAGE.getAddress()));
      if (executionTimeAverage.isPresent()) {
        builder.setExecutionTimeAverage(executionTimeAverage.get());
      }
      final PbOptional<PbIntUnsigned> executionTimePeak = PbIntUnsigned.fromInt(store.getValueInt(Values.EXECUTION_TIME_PEAK.getAddress()));
      if (executionTimePeak.isPresent()) {
        builder.setExecutionTimePeak(executionTimePeak.get());
      }
      // Store entries under keys outside Values are never read, and the returned builder can still
      // be changed before build().
      return builder;
    }

    /**
     * These fields are the instance fields in the same declaration order, and the constructors and
     * setters keep every one non-null.
     */
    private String comment;
    private PbOptional<CsObjectRecordName> name;
    private LdapState state;
    private String hostname;
    private PbOptional<TcpPort> hostPort;
    private String username;
    private PbOptional<LdapEncryptionType> encryptionType;
    private PbOptional<DateTime> establishTime;
    private PbOptional<DateTime> lastSearchTime;
    private PbIntUnsigned cachedItems;
    private PbLongUnsigned searchCount;
    private PbOptional<Integer> result;
    private PbIntUnsigned maxReconnectInterval;
    private PbIntUnsigned maxCacheDuration;
    private PbIntUnsigned pageSize;
    private PbIntUnsigned executionDelayWarning;
    private PbIntUnsigned executionDelayCritical;
    private PbIntUnsigned executionTimeWarning;
    private PbIntUnsigned executionTimeCritical;
    private PbIntUnsigned executionDelayAverage;
    private PbIntUnsigned executionDelayPeak;
    private PbIntUnsigned executionTimeAverage;
    private PbIntUnsigned executionTimePeak;

    /**
     * These defaults define the default instance and the values restore() falls back to. Strings
     * are empty rather than null, and every counter is zero. The state defaults to CONNECTED, so a
     * store without a state entry restores as CONNECTED.
     */
    private Builder() {
      this.comment = "";
      this.name = PbOptional.empty();
      this.state = LdapState.CONNECTED;
      this.hostname = "";
      this.hostPort = PbOptional.empty();
      this.username = "";
      this.encryptionType = PbOptional.empty();
      this.establishTime = PbOptional.empty();
      this.lastSearchTime = PbOptional.empty();
      // Counters start at zero through valueOf, the same conversion the int setters use.
      this.cachedItems = PbIntUnsigned.valueOf(0);
      this.searchCount = PbLongUnsigned.valueOf(0L);
      this.result = PbOptional.empty();
      this.maxReconnectInterval = PbIntUnsigned.valueOf(0);
      this.maxCacheDuration = PbIntUnsigned.valueOf(0);
      this.pageSize = PbIntUnsigned.valueOf(0);
      this.executionDelayWarning = PbIntUnsigned.valueOf(0);
      this.executionDelayCritical = PbIntUnsigned.valueOf(0);
      this.executionTimeWarning = PbIntUnsigned.valueOf(0);
      this.executionTimeCritical = PbIntUnsigned.valueOf(0);
      this.executionDelayAverage = PbIntUnsigned.valueOf(0);
      this.executionDelayPeak = PbIntUnsigned.valueOf(0);
      this.executionTimeAverage = PbIntUnsigned.valueOf(0);
      this.executionTimePeak = PbIntUnsigned.valueOf(0);
    }

    /**
     * The fields copied here are the same references the source holds. This relies on them being
     * treated as immutable values, since the built instance shares them.
     */
    private Builder(final MonitorLdapStatus source) {
      // copyOf passes the source here, and null is rejected before any field is read.
      checkNotNull(source, "source");
      this.comment = source.comment;
      this.name = source.name;
      this.state = source.state;
      this.hostname = source.hostname;
      this.hostPort = source.hostPort;
      this.username = source.username;
      this.encryptionType = source.encryptionType;
      this.establishTime = source.establishTime;
      this.lastSearchTime = source.lastSearchTime;
      this.cachedItems = source.cachedItems;
      this.searchCount = source.searchCount;
      this.result = source.result;
      this.maxReconnectInterval = source.maxReconnectInterval;
      this.maxCacheDuration = source.maxCacheDuration;
      this.pageSize = source.pageSize;
      this.executionDelayWarning = source.executionDelayWarning;
      this.executionDelayCritical = source.executionDelayCritical;
      this.executionTimeWarning = source.executionTimeWarning;
      this.executionTimeCritical = source.executionTimeCritical;
      this.executionDelayAverage = source.executionDelayAverage;
      this.executionDelayPeak = source.executionDelayPeak;
      this.executionTimeAverage = source.executionTimeAverage;
      this.executionTimePeak = source.executionTimePeak;
    }

    public String getComment() {
      return comment;
    }

    /**
     * Empty strings are accepted, and only null is rejected.
     */
    public Builder setComment(final String comment) {
      checkNotNull(comment, "comment");
      this.comment = comment;
      return this;
    }

    public PbOptional<CsObjectRecordName> getName() {
      return name;
    }

    /**
     * Passing PbOptional.empty() clears a name set earlier; the other two overloads route through
     * this one, so its null check covers them.
     */
    public Builder setName(final PbOptional<CsObjectRecordName> name) {
      checkNotNull(name, "name");
      this.name = name;
      return this;
    }

    public Builder setName(final CsObjectRecordName name) {
      // Delegates to the PbOptional overload, so the null check lives in one place.
      return this.setName(PbOptional.of(name));
    }

    /**
     * The parse result is stored as given, so a string that fromString cannot parse leaves the
     * name empty rather than failing.
     */
    public Builder setName(final String name) {
      return this.setName(CsObjectRecordName.fromString(name));
    }

    public LdapState getState() {
      return state;
    }

    /**
     * The state has no optional form and no string overload, so a value is always required.
     */
    public Builder setState(final LdapState state) {
      checkNotNull(state, "state");
      this.state = state;
      return this;
    }

    public String getHostname() {
      return hostname;
    }

    public Builder setHostname(final String hostname) {
      checkNotNull(hostname, "hostname");
      this.hostname = hostname;
      return this;
    }

    public PbOptional<TcpPort> getHostPort() {
      return hostPort;
    }

    /**
     * Passing PbOptional.empty() removes the port, and store() then omits its entry.
     */
    public Builder setHostPort(final PbOptional<TcpPort> hostPort) {
      checkNotNull(hostPort, "hostPort");
      this.hostPort = hostPort;
      return this;
    }

    /**
     * Delegates to the PbOptional overload, as the int overload below does in turn.
     */
    public Builder setHostPort(final TcpPort hostPort) {
      return this.setHostPort(PbOptional.of(hostPort));
    }

    /**
     * The int goes through TcpPort.newInstance, so any range check it applies happens here rather
     * than at build time.
     */
    public Builder setHostPort(final int hostPort) {
      return this.setHostPort(TcpPort.newInstance(hostPort));
    }

    public String getUsername() {
      return username;
    }

    public Builder setUsername(final String username) {
      checkNotNull(username, "username");
      this.username = username;
      return this;
    }

    public PbOptional<LdapEncryptionType> getEncryptionType() {
      return encryptionType;
    }

    /**
     * Passing PbOptional.empty() removes the encryption type, and store() then omits its entry.
     */
    public Builder setEncryptionType(final PbOptional<LdapEncryptionType> encryptionType) {
      checkNotNull(encryptionType, "encryptionType");
      this.encryptionType = encryptionType;
      return this;
    }

    public Builder setEncryptionType(final LdapEncryptionType encryptionType) {
      return this.setEncryptionType(PbOptional.of(encryptionType));
    }

    public PbOptional<DateTime> getEstablishTime() {
      return establishTime;
    }

    /**
     * Passing PbOptional.empty() clears the time, and store() then writes no entry for it.
     */
    public Builder setEstablishTime(final PbOptional<DateTime> establishTime) {
      checkNotNull(establishTime, "establishTime");
      this.establishTime = establishTime;
      return this;
    }

    public Builder setEstablishTime(final DateTime establishTime) {
      return this.setEstablishTime(PbOptional.of(establishTime));
    }

    public PbOptional<DateTime> getLastSearchTime() {
      return lastSearchTime;
    }

    /**
     * Same pattern as setEstablishTime: an empty optional clears the value, and the overload below
     * wraps a plain DateTime.
     */
    public Builder setLastSearchTime(final PbOptional<DateTime> lastSearchTime) {
      checkNotNull(lastSearchTime, "lastSearchTime");
      this.lastSearchTime = lastSearchTime;
      return this;
    }

    public Builder setLastSearchTime(final DateTime lastSearchTime) {
      return this.setLastSearchTime(PbOptional.of(lastSearchTime));
    }

    public PbIntUnsigned getCachedItems() {
      return cachedItems;
    }

    public Builder setCachedItems(final PbIntUnsigned cachedItems) {
      checkNotNull(cachedItems, "cachedItems");
      this.cachedItems = cachedItems;
      return this;
    }

    /**
     * Wraps the int through PbIntUnsigned.valueOf, so any check that call applies to negative
     * values runs here.
     */
    public Builder setCachedItems(final int cachedItems) {
      return this.setCachedItems(PbIntUnsigned.valueOf(cachedItems));
    }

    public PbLongUnsigned getSearchCount() {
      return searchCount;
    }

    public Builder setSearchCount(final PbLongUnsigned searchCount) {
      checkNotNull(searchCount, "searchCount");
      this.searchCount = searchCount;
      return this;
    }

    /**
     * Like setCachedItems(int), but wraps through PbLongUnsigned.valueOf for the 64-bit counter.
     */
    public Builder setSearchCount(final long searchCount) {
      return this.setSearchCount(PbLongUnsigned.valueOf(searchCount));
    }

    public PbOptional<Integer> getResult() {
      return result;
    }

    /**
     * Passing PbOptional.empty() clears the result, and store() then omits its entry.
     */
    public Builder setResult(final PbOptional<Integer> result) {
      checkNotNull(result, "result");
      this.result = result;
      return this;
    }

    /**
     * Delegates to the PbOptional overload, which performs the null check.
     */
    public Builder setResult(final Integer result) {
      return this.setResult(PbOptional.of(result));
    }

    /**
     * Without this overload, a call with a primitive int would be ambiguous between the Optional
     * and Integer variants.
     */
    public Builder setResult(final int result) {
      return this.setResult(PbOptional.of(result));
    }

    public PbIntUnsigned getMaxReconnectInterval() {
      return maxReconnectInterval;
    }

    public Builder setMaxReconnectInterval(final PbIntUnsigned maxReconnectInterval) {
      checkNotNull(maxReconnectInterval, "maxReconnectInterval");
      this.maxReconnectInterval = maxReconnectInterval;
      return this;
    }

    /**
     * Wraps through PbIntUnsigned.valueOf, as the other int overloads do.
     */
    public Builder setMaxReconnectInterval(final int maxReconnectInterval) {
      return this.setMaxReconnectInterval(PbIntUnsigned.valueOf(maxReconnectInterval));
    }

    public PbIntUnsigned getMaxCacheDuration() {
      return maxCacheDuration;
    }

    public Builder setMaxCacheDuration(final PbIntUnsigned maxCacheDuration) {
      checkNotNull(maxCacheDuration, "maxCacheDuration");
      this.maxCacheDuration = maxCacheDuration;
      return this;
    }

    public Builder setMaxCacheDuration(final int maxCacheDuration) {
      return this.setMaxCacheDuration(PbIntUnsigned.valueOf(maxCacheDuration));
    }

    public PbIntUnsigned getPageSize() {
      return pageSize;
    }

    public Builder setPageSize(final PbIntUnsigned pageSize) {
      checkNotNull(pageSize, "pageSize");
      this.pageSize = pageSize;
      return this;
    }

    public Builder setPageSize(final int pageSize) {
      return this.setPageSize(PbIntUnsigned.valueOf(pageSize));
    }

    public PbIntUnsigned getExecutionDelayWarning() {
      return executionDelayWarning;
    }

    /**
     * The four threshold setters take only PbIntUnsigned, so a caller holding an int must wrap it
     * with PbIntUnsigned.valueOf first.
     */
    public Builder setExecutionDelayWarning(final PbIntUnsigned executionDelayWarning) {
      checkNotNull(executionDelayWarning, "executionDelayWarning");
      this.executionDelayWarning = executionDelayWarning;
      return this;
    }

    public PbIntUnsigned getExecutionDelayCritical() {
      return executionDelayCritical;
    }

    public Builder setExecutionDelayCritical(final PbIntUnsigned executionDelayCritical) {
      checkNotNull(executionDelayCritical, "executionDelayCritical");
      this.executionDelayCritical = executionDelayCritical;
      return this;
    }

    public PbIntUnsigned getExecutionTimeWarning() {
      return executionTimeWarning;
    }

    public Builder setExecutionTimeWarning(final PbIntUnsigned executionTimeWarning) {
      checkNotNull(executionTimeWarning, "executionTimeWarning");
      this.executionTimeWarning = executionTimeWarning;
      return this;
    }

    public PbIntUnsigned getExecutionTimeCritical() {
      return executionTimeCritical;
    }

    public Builder setExecutionTimeCritical(final PbIntUnsigned executionTimeCritical) {
      checkNotNull(executionTimeCritical, "executionTimeCritical");
      this.executionTimeCritical = executionTimeCritical;
      return this;
    }

    public PbIntUnsigned getExecutionDelayAverage() {
      return executionDelayAverage;
    }

    /**
     * The averages and peaks also take only the wrapped type, with no int overloads.
     */
    public Builder setExecutionDelayAverage(final PbIntUnsigned executionDelayAverage) {
      checkNotNull(executionDelayAverage, "executionDelayAverage");
      this.executionDelayAverage = executionDelayAverage;
      return this;
    }

    public PbIntUnsigned getExecutionDelayPeak() {
      return executionDelayPeak;
    }

    public Builder setExecutionDelayPeak(final PbIntUnsigned executionDelayPeak) {
      checkNotNull(executionDelayPeak, "executionDelayPeak");
      this.executionDelayPeak = executionDelayPeak;
      return this;
    }

    public PbIntUnsigned getExecutionTimeAverage() {
      return executionTimeAverage;
    }

    public Builder setExecutionTimeAverage(final PbIntUnsigned executionTimeAverage) {
      checkNotNull(executionTimeAverage, "executionTimeAverage");
      this.executionTimeAverage = executionTimeAverage;
      return this;
    }

    public PbIntUnsigned getExecutionTimePeak() {
      return executionTimePeak;
    }

    public Builder setExecutionTimePeak(final PbIntUnsigned executionTimePeak) {
      checkNotNull(executionTimePeak, "executionTimePeak");
      this.executionTimePeak = executionTimePeak;
      return this;
    }

    /**
     * Every call creates a new instance, so later setter calls do not affect instances already
     * built.
     */
    public MonitorLdapStatus build() {
      // The constructor copies the current field references, so the builder can be reused after
      // build() to make further instances.
      return new MonitorLdapStatus(this);
    }

    public PbStore store() {
      // Builds a throwaway instance to produce the store, so the result is what build().store()
      // would return at this moment.
      return this.build().store();
    }

    /**
     * Builders hash and compare by the instance they would build. A builder's hash therefore
     * changes whenever a setter is called, so a builder should not be kept in a hash-based
     * collection while it is being modified.
     */
    @Override
    public int hashCode() {
      // Each call builds a new instance and discards it along with its cached hash, so the hash is
      // recomputed every time.
      return this.build().hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      }
      // A builder never equals a built instance, even one with the same values, because this check
      // admits only Builder.
      if (!(obj instanceof Builder)) {
        return false;
      }
      final Builder other = (Builder) obj;
      // Both sides are built and compared by MonitorLdapStatus.equals, so two builders with the
      // same values are equal however they were created.
      return this.build().equals(other.build());
    }

    @Override
    public String toString() {
      // Gives the same text as the instance it would build, that is, the text form of its store.
      return this.build().toString();
    }
  }
}
