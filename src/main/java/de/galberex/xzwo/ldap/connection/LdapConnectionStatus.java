/*
 * Holds a snapshot of an LDAP connection's status: a state, two optional time-of-day values
 * (established, lastSearch), an optional ldapResult number with optional ldapResultString text,
 * and the cachedItems and searchCount counters. Instances are built only through the nested
 * Builder and have no setters. store writes the fields into a PbStore under the addresses of the
 * private Values keys, and Builder.restore reads them back with the same keys, falling back to
 * builder defaults for anything missing. Equality compares all seven fields, and the hash is
 * cached after the first computation.
 */
package de.galberex.xzwo.ldap.connection;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbTimeOfDay;

public final class LdapConnectionStatus {

  /**
   * Store keys for each field. store and Builder.restore both use these addresses, so changing a
   * key string changes where values are written and read, and stores written earlier would no
   * longer restore that field.
   */
  private enum Values implements PbStoreField {
    STATE("state"),
    ESTABLISHED("established"),
    LAST_SEARCH("lastSearch"),
    LDAP_RESULT("ldapResult"),
    LDAP_RESULT_STRING("ldapResultString"),
    CACHED_ITEMS("cachedItems"),
    SEARCH_COUNT("searchCount");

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
   * Built from a fresh builder: state NULL, the four optional fields empty, and cachedItems and
   * searchCount zero.
   */
  private static final LdapConnectionStatus DEFAULT_INSTANCE = new LdapConnectionStatus(LdapConnectionStatus.Builder.newInstance());

  public static LdapConnectionStatus getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }
  /**
   * Values absent from the store leave the builder defaults in place.
   */
  public static LdapConnectionStatus restore(PbStore store) {
    return LdapConnectionStatus.Builder.restore(store).build();
  }

  /**
   * None of these is null: the constructor takes the builder's values, and the builder's setters
   * reject null.
   */
  private final LdapConnectionState state;
  private final PbOptional<PbTimeOfDay> established;
  private final PbOptional<PbTimeOfDay> lastSearch;
  private final PbOptional<PbLongUnsigned> ldapResult;
  private final PbOptional<String> ldapResultString;
  private final PbIntUnsigned cachedItems;
  private final PbLongUnsigned searchCount;
  /**
   * Cached hash where 0 means not yet computed, so a status whose real hash is 0 recomputes it on
   * every call.
   */
  private int hash;

  private LdapConnectionStatus(Builder builder) {
    super();
    PbArguments.checkNotNull(builder, "builder");
    this.state = builder.state;
    this.established = builder.established;
    this.lastSearch = builder.lastSearch;
    this.ldapResult = builder.ldapResult;
    this.ldapResultString = builder.ldapResultString;
    this.cachedItems = builder.cachedItems;
    this.searchCount = builder.searchCount;
  }
  public LdapConnectionState getState() {
    return state;
  }
  public PbOptional<PbTimeOfDay> getEstablished() {
    return established;
  }
  public PbOptional<PbTimeOfDay> getLastSearch() {
    return lastSearch;
  }
  public PbOptional<PbLongUnsigned> getLdapResult() {
    return ldapResult;
  }
  public PbOptional<String> getLdapResultString() {
    return ldapResultString;
  }
  public PbIntUnsigned getCachedItems() {
    return cachedItems;
  }
  public PbLongUnsigned getSearchCount() {
    return searchCount;
  }
  /**
   * State and both counters are always written, and the four optional fields only when present.
   * For the default instance the store holds just the state, cachedItems 0 and searchCount 0.
   */
  public PbStore store() {
    PbStore.Builder builder = PbStore.Builder.newInstance();
    builder.setValue(Values.STATE.getAddress(), this.state);
    if (this.established.isPresent()) {
      builder.setValue(Values.ESTABLISHED.getAddress(), this.established.get());
    }
    if (this.lastSearch.isPresent()) {
      builder.setValue(Values.LAST_SEARCH.getAddress(), this.lastSearch.get());
    }
    if (this.ldapResult.isPresent()) {
      // Unsigned wrapper values are stored as their raw long or int.
      builder.setValueLong(Values.LDAP_RESULT.getAddress(), this.ldapResult.get().longValue());
    }
    if (this.ldapResultString.isPresent()) {
      builder.setValue(Values.LDAP_RESULT_STRING.getAddress(), this.ldapResultString.get());
    }
    builder.setValueInt(Values.CACHED_ITEMS.getAddress(), this.cachedItems.intValue());
    builder.setValueLong(Values.SEARCH_COUNT.getAddress(), this.searchCount.longValue());
    return builder.build();
  }
  public Builder newBuilder() {
    return LdapConnectionStatus.Builder.copyOf(this);
  }
  @Override
  public int hashCode() {
    // Applies a multiply-by-31 fold over all seven fields, starting at 1. The first step gives h =
    // 31 * 1 + state.hashCode(), and each later field adds its hash to 31 times the running value.
    // The result is cached in hash.
    int h = this.hash;
    if (h == 0) {
      final int prime = 0x1F;
      h = 1;
      h = (prime * h) + this.state.hashCode();
      h = (prime * h) + this.established.hashCode();
      h = (prime * h) + this.lastSearch.hashCode();
      h = (prime * h) + this.ldapResult.hashCode();
      h = (prime * h) + this.ldapResultString.hashCode();
      h = (prime * h) + this.cachedItems.hashCode();
      h = (prime * h) + this.searchCount.hashCode();
      this.hash = h;
    }
    return h;
  }
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof LdapConnectionStatus)) {
      return false;
    }
    LdapConnectionStatus value = (LdapConnectionStatus) obj;
    // Shortcut: if both hashes are already cached and differ, the objects cannot be equal;
    // otherwise every field is compared in turn.
    if (this.hash != 0 && value.hash != 0 && this.hash != value.hash) {
      return false;
    }
    if (!this.state.equals(value.state)) {
      return false;
    }
    if (!this.established.equals(value.established)) {
      return false;
    }
    if (!this.lastSearch.equals(value.lastSearch)) {
      return false;
    }
    if (!this.ldapResult.equals(value.ldapResult)) {
      return false;
    }
    if (!this.ldapResultString.equals(value.ldapResultString)) {
      return false;
    }
    if (!this.cachedItems.equals(value.cachedItems)) {
      return false;
    }
    if (!this.searchCount.equals(value.searchCount)) {
      return false;
    }
    return true;
  }
  @Override
  public String toString() {
    // The text form is the store's text, so it lists only the optional fields that are present.
    return store().toString();
  }

  public static final class Builder {
    public static Builder newInstance() {
      return new LdapConnectionStatus.Builder();
    }
    public static Builder copyOf(LdapConnectionStatus value) {
      return new LdapConnectionStatus.Builder(value);
    }
    /**
     * Reads each field through its Values address. A field is set only when parsing yields a
     * value, so a missing entry keeps the default from the field initialisers below.
     */
    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");
      Builder builder = LdapConnectionStatus.Builder.newInstance();
      // When the lookup yields no state, the state stays NULL.
      PbOptional<LdapConnectionState> state = LdapConnectionState.fromString(store.getValue(Values.STATE.getAddress()));
      if (state.isPresent()) {
        builder.setState(state.get());
      }
      PbOptional<PbTimeOfDay> established = PbTimeOfDay.fromString(store.getValue(Values.ESTABLISHED.getAddress()), true);
      if (established.isPresent()) {
        builder.setEstablished(established);
      }
      PbOptional<PbTimeOfDay> lastSearch = PbTimeOfDay.fromString(store.getValue(Values.LAST_SEARCH.getAddress()), true);
      if (lastSearch.isPresent()) {
        builder.setLastSearch(lastSearch);
      }
      // The stored long is wrapped as unsigned; an empty result from fromLong leaves ldapResult
      // empty.
      PbOptional<PbLongUnsigned> ldapResult = PbLongUnsigned.fromLong(store.getValueLong(Values.LDAP_RESULT.getAddress()));
      if (ldapResult.isPresent()) {
        builder.setLdapResult(ldapResult);
      }
      PbOptional<String> ldapResultString = store.getValue(Values.LDAP_RESULT_STRING.getAddress());
      if (ldapResultString.isPresent()) {
        builder.setLdapResultString(ldapResultString);
      }
      // An absent result leaves cachedItems, and below it searchCount, at zero.
      PbOptional<PbIntUnsigned> cachedItems = PbIntUnsigned.fromInt(store.getValueInt(Values.CACHED_ITEMS.getAddress()));
      if (cachedItems.isPresent()) {
        builder.setCachedItems(cachedItems.get());
      }
      PbOptional<PbLongUnsigned> searchCount = PbLongUnsigned.fromLong(store.getValueLong(Values.SEARCH_COUNT.getAddress()));
      if (searchCount.isPresent()) {
        builder.setSearchCount(searchCount.get());
      }
      return builder;
    }

    /**
     * Defaults used by newInstance, and by restore for any field it cannot read.
     */
    private LdapConnectionState state = LdapConnectionState.NULL;
    private PbOptional<PbTimeOfDay> established = PbOptional.empty();
    private PbOptional<PbTimeOfDay> lastSearch = PbOptional.empty();
    private PbOptional<PbLongUnsigned> ldapResult = PbOptional.empty();
    private PbOptional<String> ldapResultString = PbOptional.empty();
    private PbIntUnsigned cachedItems = PbIntUnsigned.valueOf(0);
    private PbLongUnsigned searchCount = PbLongUnsigned.valueOf(0L);

    private Builder() {
      super();
    }
    /**
     * Copies the field references from source, so build then creates a status equal to source.
     */
    private Builder(LdapConnectionStatus source) {
      super();
      PbArguments.checkNotNull(source, "source");
      this.state = source.state;
      this.established = source.established;
      this.lastSearch = source.lastSearch;
      this.ldapResult = source.ldapResult;
      this.ldapResultString = source.ldapResultString;
      this.cachedItems = source.cachedItems;
      this.searchCount = source.searchCount;
    }
    public LdapConnectionState getState() {
      return state;
    }
    public Builder setState(LdapConnectionState state) {
      PbArguments.checkNotNull(state, "state");
      this.state = state;
      return this;
    }
    public PbOptional<PbTimeOfDay> getEstablished() {
      return established;
    }
    /**
     * Optional setters reject null but accept an empty optional, which clears the field; the
     * plain-value overloads wrap their argument with PbOptional.of.
     */
    public Builder setEstablished(PbOptional<PbTimeOfDay> established) {
      PbArguments.checkNotNull(established, "established");
      this.established = established;
      return this;
    }
    public Builder setEstablished(PbTimeOfDay established) {
      return setEstablished(PbOptional.of(established));
    }
    public PbOptional<PbTimeOfDay> getLastSearch() {
      return lastSearch;
    }
    public Builder setLastSearch(PbOptional<PbTimeOfDay> lastSearch) {
      PbArguments.checkNotNull(lastSearch, "lastSearch");
      this.lastSearch = lastSearch;
      return this;
    }
    public Builder setLastSearch(PbTimeOfDay lastSearch) {
      return setLastSearch(PbOptional.of(lastSearch));
    }
    public PbOptional<PbLongUnsigned> getLdapResult() {
      return ldapResult;
    }
    public Builder setLdapResult(PbOptional<PbLongUnsigned> ldapResult) {
      PbArguments.checkNotNull(ldapResult, "ldapResult");
      this.ldapResult = ldapResult;
      return this;
    }
    public Builder setLdapResult(PbLongUnsigned ldapResult) {
      return setLdapResult(PbOptional.of(ldapResult));
    }
    /**
     * Convenience overload: converts the raw long with PbLongUnsigned.valueOf before setting.
     */
    public Builder setLdapResult(long ldapResult) {
      return setLdapResult(PbLongUnsigned.valueOf(ldapResult));
    }
    public PbOptional<String> getLdapResultString() {
      return ldapResultString;
    }
    public Builder setLdapResultString(PbOptional<String> ldapResultString) {
      PbArguments.checkNotNull(ldapResultString, "ldapResultString");
      this.ldapResultString = ldapResultString;
      return this;
    }
    public Builder setLdapResultString(String ldapResultString) {
      return setLdapResultString(PbOptional.of(ldapResultString));
    }
    public PbIntUnsigned getCachedItems() {
      return cachedItems;
    }
    /**
     * Counters are never optional; a null value is rejected, and the int overload converts through
     * PbIntUnsigned.valueOf.
     */
    public Builder setCachedItems(PbIntUnsigned cachedItems) {
      PbArguments.checkNotNull(cachedItems, "cachedItems");
      this.cachedItems = cachedItems;
      return this;
    }
    public Builder setCachedItems(int cachedItems) {
      return setCachedItems(PbIntUnsigned.valueOf(cachedItems));
    }
    public PbLongUnsigned getSearchCount() {
      return searchCount;
    }
    public Builder setSearchCount(PbLongUnsigned searchCount) {
      PbArguments.checkNotNull(searchCount, "searchCount");
      this.searchCount = searchCount;
      return this;
    }
    public Builder setSearchCount(long searchCount) {
      return setSearchCount(PbLongUnsigned.valueOf(searchCount));
    }
    /**
     * Each call creates a new status, and the builder stays usable afterwards.
     */
    public LdapConnectionStatus build() {
      return new LdapConnectionStatus(this);
    }
    /**
     * Builds a status first, so the store reflects the builder's current values.
     */
    public PbStore store() {
      return this.build().store();
    }
    /**
     * Hash and equality come from a status built from the current values, so two builders with the
     * same values are equal. A builder's hash changes whenever a setter changes a value.
     */
    @Override
    public int hashCode() {
      return build().hashCode();
    }
    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof Builder)) {
        return false;
      }
      Builder value = (Builder) obj;
      return build().equals(value.build());
    }
    @Override
    public String toString() {
      return build().toString();
    }
  }
}
