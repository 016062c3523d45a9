/*
 * Describes an immutable filter for active-session queries: a count limit, optional node, route
 * and number filters, and a number-match mode. Filters are made through the Builder, which starts
 * from defaults, copies an existing filter or restores one from a PbStore. store writes the values
 * back under the Values addresses, and toXzwo turns the filter into an
 * AnmMonitorQueryActiveCallsFilter. Equality, hashing and the string form of both the filter and
 * its builder come from the field values.
 */
package de.galberex.anfe.rpc_server_client.backend.active_sessions;

import de.galberex.anfe.monitor.active_sessions.MonitorActiveSessionLimit;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbNotEmptyString;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.anm_monitor.active_calls.AnmMonitorActiveCallsFilterNumberMode;
import de.galberex.xzwo.anm_monitor.active_calls.AnmMonitorQueryActiveCallsFilter;

public final class ActiveSessionsFilter {

  // Default instance

  private static final ActiveSessionsFilter DEFAULT_INSTANCE =
      new ActiveSessionsFilter(Builder.newInstance());

  /**
   * Built from a fresh builder, so it holds every builder default: COUNT_10, no node, route or
   * number filter, and the query filter's default number mode.
   */
  public static ActiveSessionsFilter getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  // Factory methods

  public static ActiveSessionsFilter restore(PbStore store) {
    // Entries that are missing or fail to parse fall back to the builder defaults; see
    // Builder.restore.
    return Builder.restore(store).build();
  }

  // Values container

  private enum Values implements PbStoreField {
    MIN_WAIT_TIME("minWaitTime"),
    MAX_WAIT_TIME("maxWaitTime"),
    COUNT("count"),
    START_INDEX("startIndex"),
    FILTER_BY_NODE("filterByNode"),
    FILTER_BY_ROUTE("filterByRoute"),
    FILTER_BY_NUMBER("filterByNumber"),
    FILTER_BY_NUMBER_MODE("filterByNumberMode");

    Values(String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }

    private final PbStoreAddress address;
  }

  // Instance data

  private final MonitorActiveSessionLimit count;

  private final PbOptional<PbNotEmptyString> filterByNode;

  private final PbOptional<PbNotEmptyString> filterByRoute;

  /**
   * A plain String rather than a PbNotEmptyString; restore passes it through without parsing.
   */
  private final PbOptional<String> filterByNumber;

  private final AnmMonitorActiveCallsFilterNumberMode filterByNumberMode;

  /**
   * Lazily cached hash code; zero means it has not been computed yet.
   */
  private int hash;

  // Private constructor

  private ActiveSessionsFilter(Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    count = builder.count;
    filterByNode = builder.filterByNode;
    filterByRoute = builder.filterByRoute;
    filterByNumber = builder.filterByNumber;
    filterByNumberMode = builder.filterByNumberMode;
  }

  // Getters

  public MonitorActiveSessionLimit getCount() {
    return count;
  }

  public PbOptional<PbNotEmptyString> getFilterByNode() {
    return filterByNode;
  }

  public PbOptional<PbNotEmptyString> getFilterByRoute() {
    return filterByRoute;
  }

  public PbOptional<String> getFilterByNumber() {
    return filterByNumber;
  }

  public AnmMonitorActiveCallsFilterNumberMode getFilterByNumberMode() {
    return filterByNumberMode;
  }

  /**
   * True when no node, route or number filter is set, so only the count limits the result; the
   * number mode is not checked.
   */
  public boolean onlyLimitsCount() {
    return !filterByNode.isPresent()
        && !filterByRoute.isPresent()
        && !filterByNumber.isPresent();
  }

  // Store conversion

  public PbStore store(boolean includeDefaults) {
    // Count and number mode are always written, while node, route and number are written only when
    // present, so an absent filter leaves no key and restores as absent. The (Object) casts choose
    // the setValue overload declared for Object.
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setValue(Values.COUNT.getAddress(), count);
    if (filterByNode.isPresent()) {
      storeBuilder.setValue(Values.FILTER_BY_NODE.getAddress(), (Object) filterByNode.get());
    }
    if (filterByRoute.isPresent()) {
      storeBuilder.setValue(Values.FILTER_BY_ROUTE.getAddress(), (Object) filterByRoute.get());
    }
    if (filterByNumber.isPresent()) {
      storeBuilder.setValue(Values.FILTER_BY_NUMBER.getAddress(), filterByNumber.get());
    }
    storeBuilder.setValue(Values.FILTER_BY_NUMBER_MODE.getAddress(), filterByNumberMode);
    return storeBuilder.build();
  }

  // Conversions

  public AnmMonitorQueryActiveCallsFilter toXzwo() {
    AnmMonitorQueryActiveCallsFilter.Builder builder =
        AnmMonitorQueryActiveCallsFilter.Builder.newInstance();
    // The count limit is passed as its numeric count; the optional filters and the mode are passed
    // through unchanged.
    return builder
        .setCount(PbIntUnsigned.valueOf(count.count()))
        .setFilterByNode(filterByNode)
        .setFilterByRoute(filterByRoute)
        .setFilterByNumber(filterByNumber)
        .setFilterByNumberMode(filterByNumberMode)
        .build();
  }

  // Builder

  public Builder newBuilder() {
    // The builder starts from this filter's values; changes made on it do not affect this filter,
    // whose fields are final.
    return Builder.copyOf(this);
  }

  public static final class Builder {

    // Factory methods

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(ActiveSessionsFilter source) {
      return new Builder(source);
    }

    /**
     * Each field is read on its own and applied only when present and parseable; otherwise its
     * default stays. For example, a store holding only a count gives that count, no node, route or
     * number filter, and the default number mode.
     */
    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");
      Builder builder = newInstance();
      PbOptional<MonitorActiveSessionLimit> count =
          MonitorActiveSessionLimit.fromString(store.getValue(Values.COUNT.getAddress()));
      if (count.isPresent()) {
        builder.setCount(count.get());
      }
      PbOptional<PbNotEmptyString> filterByNode =
          PbNotEmptyString.fromString(store.getValue(Values.FILTER_BY_NODE.getAddress()));
      if (filterByNode.isPresent()) {
        builder.setFilterByNode(filterByNode);
      }
      PbOptional<PbNotEmptyString> filterByRoute =
          PbNotEmptyString.fromString(store.getValue(Values.FILTER_BY_ROUTE.getAddress()));
      if (filterByRoute.isPresent()) {
        builder.setFilterByRoute(filterByRoute);
      }
      PbOptional<String> filterByNumber = store.getValue(Values.FILTER_BY_NUMBER.getAddress());
      if (filterByNumber.isPresent()) {
        builder.setFilterByNumber(filterByNumber);
      }
      PbOptional<AnmMonitorActiveCallsFilterNumberMode> filterByNumberMode =
          AnmMonitorActiveCallsFilterNumberMode.fromString(
              store.getValue(Values.FILTER_BY_NUMBER_MODE.getAddress()));
      if (filterByNumberMode.isPresent()) {
        builder.setFilterByNumberMode(filterByNumberMode.get());
      }
      return builder;
    }

    // Instance data

    private MonitorActiveSessionLimit count = MonitorActiveSessionLimit.COUNT_10;

    /**
     * Defaults used by newInstance, and kept by restore for keys that are missing.
     */
    private PbOptional<PbNotEmptyString> filterByNode = PbOptional.empty();

    private PbOptional<PbNotEmptyString> filterByRoute = PbOptional.empty();

    private PbOptional<String> filterByNumber = PbOptional.empty();

    private AnmMonitorActiveCallsFilterNumberMode filterByNumberMode =
        AnmMonitorQueryActiveCallsFilter.getFilterByNumberModeDefault();

    // Private constructor

    private Builder() {
    }

    /**
     * Copies the source's values field by field; the source must not be null.
     */
    private Builder(ActiveSessionsFilter source) {
      PbArguments.checkNotNull(source, "source");
      count = source.count;
      filterByNode = source.filterByNode;
      filterByRoute = source.filterByRoute;
      filterByNumber = source.filterByNumber;
      filterByNumberMode = source.filterByNumberMode;
    }

    // Accessors

    public MonitorActiveSessionLimit getCount() {
      return count;
    }

    public Builder setCount(MonitorActiveSessionLimit count) {
      PbArguments.checkNotNull(count, "count");
      this.count = count;
      return this;
    }

    public PbOptional<PbNotEmptyString> getFilterByNode() {
      return filterByNode;
    }

    /**
     * Passing an empty optional clears the node filter, while null is rejected; the single-value
     * overload below wraps its value with PbOptional.of.
     */
    public Builder setFilterByNode(PbOptional<PbNotEmptyString> filterByNode) {
      PbArguments.checkNotNull(filterByNode, "filterByNode");
      this.filterByNode = filterByNode;
      return this;
    }

    public Builder setFilterByNode(PbNotEmptyString filterByNode) {
      return setFilterByNode(PbOptional.of(filterByNode));
    }

    public PbOptional<PbNotEmptyString> getFilterByRoute() {
      return filterByRoute;
    }

    public Builder setFilterByRoute(PbOptional<PbNotEmptyString> filterByRoute) {
      PbArguments.checkNotNull(filterByRoute, "filterByRoute");
      this.filterByRoute = filterByRoute;
      return this;
    }

    public Builder setFilterByRoute(PbNotEmptyString filterByRoute) {
      return setFilterByRoute(PbOptional.of(filterByRoute));
    }

    public PbOptional<String> getFilterByNumber() {
      return filterByNumber;
    }

    public Builder setFilterByNumber(PbOptional<String> filterByNumber) {
      PbArguments.checkNotNull(filterByNumber, "filterByNumber");
      this.filterByNumber = filterByNumber;
      return this;
    }

    public Builder setFilterByNumber(String filterByNumber) {
      return setFilterByNumber(PbOptional.of(filterByNumber));
    }

    public AnmMonitorActiveCallsFilterNumberMode getFilterByNumberMode() {
      return filterByNumberMode;
    }

    public Builder setFilterByNumberMode(
        AnmMonitorActiveCallsFilterNumberMode filterByNumberMode) {
      PbArguments.checkNotNull(filterByNumberMode, "filterByNumberMode");
      this.filterByNumberMode = filterByNumberMode;
      return this;
    }

    /**
     * Each call creates a new filter from the current values, and the builder stays usable
     * afterwards.
     */
    public ActiveSessionsFilter build() {
      return new ActiveSessionsFilter(this);
    }

    public PbStore store(boolean includeDefaults) {
      return build().store(includeDefaults);
    }

    // Equality

    @Override
    public int hashCode() {
      // Builder hashing, equality and string form are those of the filter it would build, so two
      // builders with the same values are equal; every call builds a throwaway filter.
      return build().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) return true;
      // A builder only equals another Builder, never a built filter.
      if (!(obj instanceof Builder)) return false;
      Builder other = (Builder) obj;
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }
  }

  // Equality

  @Override
  public int hashCode() {
    // The fields are final, so the hash can be cached. The 31-multiplier combination runs while
    // the cached value is zero, which means a result that happens to be zero is recomputed on
    // every call.
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + count.hashCode();
      result = prime * result + filterByNode.hashCode();
      result = prime * result + filterByRoute.hashCode();
      result = prime * result + filterByNumber.hashCode();
      result = prime * result + filterByNumberMode.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (!(obj instanceof ActiveSessionsFilter)) return false;
    ActiveSessionsFilter other = (ActiveSessionsFilter) obj;
    // Different hashes prove inequality only when both have been computed; a zero hash counts as
    // unknown and falls through to the field comparison.
    if (hash != 0 && other.hash != 0 && hash != other.hash) return false;
    if (!count.equals(other.count)) return false;
    if (!filterByNode.equals(other.filterByNode)) return false;
    if (!filterByRoute.equals(other.filterByRoute)) return false;
    if (!filterByNumber.equals(other.filterByNumber)) return false;
    if (!filterByNumberMode.equals(other.filterByNumberMode)) return false;
    return true;
  }

  // String conversion

  @Override
  public String toString() {
    // Uses the stored form, so the text always shows count and number mode and shows the other
    // filters only when they are set.
    return store(false).toString();
  }
}
