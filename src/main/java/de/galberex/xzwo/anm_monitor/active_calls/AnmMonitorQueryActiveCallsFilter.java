/*
 * Holds an immutable set of optional criteria for querying active calls (minimum and maximum wait
 * time, count, start index, node, route, number text and number match mode) and converts it to and
 * from a PbStore. Instances come only from the nested Builder: build() copies the builder's field
 * references into final fields, newBuilder() copies them back, and Builder.restore() reads each
 * key named by the Values enum into a builder. store() writes the same Values keys that restore()
 * reads. hashCode() caches its result in a mutable field, the only state that changes after
 * construction.
 */
package de.galberex.xzwo.anm_monitor.active_calls;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbNotEmptyString;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class AnmMonitorQueryActiveCallsFilter {

    /**
     * Maps each stored property to its PbStoreAddress key; store() and Builder.restore() both look
     * keys up here, so changing one of these strings changes the stored format, and a store
     * written with the old key would no longer be found.
     */
    private enum Values implements PbStoreField {
        MIN_WAIT_TIME("minWaitTime"),
        MAX_WAIT_TIME("maxWaitTime"),
        COUNT("count"),
        START_INDEX("startIndex"),
        FILTER_BY_NODE("filterByNode"),
        FILTER_BY_ROUTE("filterByRoute"),
        FILTER_BY_NUMBER("filterByNumber"),
        FILTER_BY_NUMBER_MODE("filterByNumberMode");

        private final PbStoreAddress address;

        /**
         * Builds the address once per constant at class load; a null key fails the check before
         * PbStoreAddress.newInstance is reached.
         */
        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Built from a fresh Builder, so every optional criterion is empty and the number mode is left
     * at PbDefaultable.getDefault().
     */
    private static final AnmMonitorQueryActiveCallsFilter DEFAULT_INSTANCE = new AnmMonitorQueryActiveCallsFilter(
            Builder.newInstance());

    public static AnmMonitorQueryActiveCallsFilter getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Mode written by store() in place of an unset filterByNumberMode, resolved through orDefault.
     */
    private static final AnmMonitorActiveCallsFilterNumberMode FILTER_BY_NUMBER_MODE_DEFAULT = AnmMonitorActiveCallsFilterNumberMode.CONTAINS;

    public static AnmMonitorActiveCallsFilterNumberMode getFilterByNumberModeDefault() {
        return FILTER_BY_NUMBER_MODE_DEFAULT;
    }

    /**
     * Shortcut for Builder.restore(store).build(); keys missing from the store leave the matching
     * criterion empty, or the mode at its default.
     */
    public static AnmMonitorQueryActiveCallsFilter restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Empty optionals are left out by store() and count as unset in onlyLimitsCount(). Node and
     * route use PbNotEmptyString, whereas the number filter below is a plain String with no such
     * type-level check.
     */
    private final PbOptional<PbIntUnsigned> minWaitTime;
    private final PbOptional<PbIntUnsigned> maxWaitTime;
    private final PbOptional<PbIntUnsigned> count;
    private final PbOptional<PbIntUnsigned> startIndex;
    private final PbOptional<PbNotEmptyString> filterByNode;
    private final PbOptional<PbNotEmptyString> filterByRoute;
    private final PbOptional<String> filterByNumber;
    /**
     * Unlike the other criteria this is never null or absent: it holds either the default marker
     * or an explicit mode, and store() resolves the default marker to CONTAINS.
     */
    private final PbDefaultable<AnmMonitorActiveCallsFilterNumberMode> filterByNumberMode;

    /**
     * Copies the builder's references, not their contents; later setter calls on the builder
     * replace its fields and so do not affect a filter that was already built.
     */
    private AnmMonitorQueryActiveCallsFilter(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.minWaitTime = builder.minWaitTime;
        this.maxWaitTime = builder.maxWaitTime;
        this.count = builder.count;
        this.startIndex = builder.startIndex;
        this.filterByNode = builder.filterByNode;
        this.filterByRoute = builder.filterByRoute;
        this.filterByNumber = builder.filterByNumber;
        this.filterByNumberMode = builder.filterByNumberMode;
    }

    public PbOptional<PbIntUnsigned> getMinWaitTime() {
        return minWaitTime;
    }

    public PbOptional<PbIntUnsigned> getMaxWaitTime() {
        return maxWaitTime;
    }

    public PbOptional<PbIntUnsigned> getCount() {
        return count;
    }

    public PbOptional<PbIntUnsigned> getStartIndex() {
        return startIndex;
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

    public PbDefaultable<AnmMonitorActiveCallsFilterNumberMode> getFilterByNumberMode() {
        return filterByNumberMode;
    }

    /**
     * The number mode is not checked, so a filter with count 10 and an explicit mode still returns
     * true, while count 10 plus startIndex 0 returns false, and a filter with no count at all
     * returns false.
     */
    public boolean onlyLimitsCount() {

        // Only the count filter value is set.
        return count.isPresent() && !minWaitTime.isPresent() && !maxWaitTime.isPresent() && !startIndex.isPresent()
                && !filterByNode.isPresent() && !filterByRoute.isPresent() && !filterByNumber.isPresent();
    }

    /**
     * Writes each present criterion under its Values key and skips empty ones; unsigned values are
     * stored as int through intValue(). Example for the mode: unset with includeDefaults false
     * writes no mode key, unset with includeDefaults true writes CONTAINS, and an explicit mode is
     * written either way.
     */
    public PbStore store(final boolean includeDefaults) {

        //@formatter:off
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (minWaitTime.isPresent()) {
            storeBuilder.setValueInt(
                    Values.MIN_WAIT_TIME.getAddress(),
                    minWaitTime.get().intValue());
        }
        if (maxWaitTime.isPresent()) {
            storeBuilder.setValueInt(
                    Values.MAX_WAIT_TIME.getAddress(),
                    maxWaitTime.get().intValue());
        }
        if (count.isPresent()) {
            storeBuilder.setValueInt(
                    Values.COUNT.getAddress(),
                    count.get().intValue());
        }
        if (startIndex.isPresent()) {
            storeBuilder.setValueInt(
                    Values.START_INDEX.getAddress(),
                    startIndex.get().intValue());
        }
        if (filterByNode.isPresent()) {
            storeBuilder.setValue(
                    Values.FILTER_BY_NODE.getAddress(),
                    filterByNode.get());
        }
        if (filterByRoute.isPresent()) {
            storeBuilder.setValue(
                    Values.FILTER_BY_ROUTE.getAddress(),
                    filterByRoute.get());
        }
        if (filterByNumber.isPresent()) {
            storeBuilder.setValue(
                    Values.FILTER_BY_NUMBER.getAddress(),
                    filterByNumber.get());
        }
        if (!filterByNumberMode.isDefault() || includeDefaults) {
            storeBuilder.setValue(
                    Values.FILTER_BY_NUMBER_MODE.getAddress(),
                    filterByNumberMode.orDefault(getFilterByNumberModeDefault()));
        }
        return storeBuilder.build();
        //@formatter:on
    }

    /**
     * Returns a builder preloaded with this filter's values, so a variant can be made by changing
     * single fields without altering this instance.
     */
    public Builder newBuilder() {

        return Builder.copyOf(this);
    }

    /**
     * Computes the hash once and caches it in hash, using 0 as the not-yet-computed marker; if the
     * combined value itself is 0 it is simply recomputed on every call.
     */
    @Override
    public int hashCode() {

        int result = hash;
        if (0 == result) {
            final int prime = 31;
            result = 1;
            result = prime * result + minWaitTime.hashCode();
            result = prime * result + maxWaitTime.hashCode();
            result = prime * result + count.hashCode();
            result = prime * result + startIndex.hashCode();
            result = prime * result + filterByNode.hashCode();
            result = prime * result + filterByRoute.hashCode();
            result = prime * result + filterByNumber.hashCode();
            result = prime * result + filterByNumberMode.hashCode();
            hash = result;
        }
        return result;
    }

    /**
     * Lazily filled cache for hashCode(), where 0 means not yet computed; equals() also reads it
     * for a quick reject.
     */
    private int hash;

    @Override
    public boolean equals(final Object obj) {

        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnmMonitorQueryActiveCallsFilter)) {
            return false;
        }
        final AnmMonitorQueryActiveCallsFilter other = (AnmMonitorQueryActiveCallsFilter) obj;
        // Unequal hashes prove the filters differ only when both have already been computed and
        // are non-zero; in every other case the field comparisons below decide.
        if ((0 != hash) && (0 != other.hash) && (hash != other.hash)) {
            return false;
        }
        if (!minWaitTime.equals(other.minWaitTime)) {
            return false;
        }
        if (!maxWaitTime.equals(other.maxWaitTime)) {
            return false;
        }
        if (!count.equals(other.count)) {
            return false;
        }
        if (!startIndex.equals(other.startIndex)) {
            return false;
        }
        if (!filterByNode.equals(other.filterByNode)) {
            return false;
        }
        if (!filterByRoute.equals(other.filterByRoute)) {
            return false;
        }
        if (!filterByNumber.equals(other.filterByNumber)) {
            return false;
        }
        if (!filterByNumberMode.equals(other.filterByNumberMode)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Uses store(false), so an unset number mode is left out of the text.
        return store(false).toString();
    }

    /**
     * Mutable counterpart used to assemble filters. Setters return this for chaining; each
     * optional-taking setter rejects null but accepts an empty optional, which clears that
     * criterion.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final AnmMonitorQueryActiveCallsFilter source) {
            return new Builder(source);
        }

        /**
         * Starts from an empty builder and copies only keys that yield a present value. The int
         * keys pass through PbIntUnsigned.fromInt and node and route through
         * PbNotEmptyString.fromString; whenever a conversion yields an empty optional, the
         * criterion stays unset instead of failing.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = Builder.newInstance();

            {
                final PbOptional<PbIntUnsigned> value =
                        PbIntUnsigned.fromInt(
                            store.getValueInt(Values.MIN_WAIT_TIME.getAddress()));
                if (value.isPresent()) {
                    builder.setMinWaitTime(value);
                }
            }
            {
                final PbOptional<PbIntUnsigned> value =
                        PbIntUnsigned.fromInt(
                            store.getValueInt(Values.MAX_WAIT_TIME.getAddress()));
                if (value.isPresent()) {
                    builder.setMaxWaitTime(value);
                }
            }
            {
                final PbOptional<PbIntUnsigned> value =
                        PbIntUnsigned.fromInt(
                            store.getValueInt(Values.COUNT.getAddress()));
                if (value.isPresent()) {
                    builder.setCount(value.get());
                }
            }
            {
                final PbOptional<PbIntUnsigned> value =
                        PbIntUnsigned.fromInt(
                            store.getValueInt(Values.START_INDEX.getAddress()));
                if (value.isPresent()) {
                    builder.setStartIndex(value.get());
                }
            }
            {
                final PbOptional<PbNotEmptyString> value =
                        PbNotEmptyString.fromString(
                            store.getValue(Values.FILTER_BY_NODE.getAddress()));
                if (value.isPresent()) {
                    builder.setFilterByNode(value);
                }
            }
            {
                final PbOptional<PbNotEmptyString> value =
                        PbNotEmptyString.fromString(
                            store.getValue(Values.FILTER_BY_ROUTE.getAddress()));
                if (value.isPresent()) {
                    builder.setFilterByRoute(value);
                }
            }
            {
                final PbOptional<String> value =
                        store.getValue(Values.FILTER_BY_NUMBER.getAddress());
                if (value.isPresent()) {
                    builder.setFilterByNumber(value);
                }
            }
            {
                // A present mode is set through PbDefaultable.of, so after restore it is held as
                // an explicit mode even when it equals the default CONTAINS.
                final PbOptional<AnmMonitorActiveCallsFilterNumberMode> value =
                        AnmMonitorActiveCallsFilterNumberMode.fromString(
                            store.getValue(Values.FILTER_BY_NUMBER_MODE.getAddress()));
                if (value.isPresent()) {
                    builder.setFilterByNumberMode(value.get());
                }
            }
            //@formatter:off
            return builder;
        }

        private PbOptional<PbIntUnsigned> minWaitTime
                = PbOptional.empty();
        private PbOptional<PbIntUnsigned> maxWaitTime
                = PbOptional.empty();
        private PbOptional<PbIntUnsigned> count
                = PbOptional.empty();
        private PbOptional<PbIntUnsigned> startIndex
                = PbOptional.empty();
        private PbOptional<PbNotEmptyString> filterByNode
                = PbOptional.empty();
        private PbOptional<PbNotEmptyString> filterByRoute
                = PbOptional.empty();
        private PbOptional<String> filterByNumber
                = PbOptional.empty();
        private PbDefaultable<AnmMonitorActiveCallsFilterNumberMode> filterByNumberMode
                = PbDefaultable.getDefault();
        //@formatter:on

        private Builder() {
            // Value initializers from the field initializers are sufficient.
        }

        /**
         * Shares the source's field references; the source stays unchanged because setters replace
         * fields rather than modify them.
         */
        private Builder(final AnmMonitorQueryActiveCallsFilter source) {
            PbArguments.checkNotNull(source, "source");

            this.minWaitTime = source.minWaitTime;
            this.maxWaitTime = source.maxWaitTime;
            this.count = source.count;
            this.startIndex = source.startIndex;
            this.filterByNode = source.filterByNode;
            this.filterByRoute = source.filterByRoute;
            this.filterByNumber = source.filterByNumber;
            this.filterByNumberMode = source.filterByNumberMode;
        }

        public PbOptional<PbIntUnsigned> getMinWaitTime() {
            return this.minWaitTime;
        }

        public Builder setMinWaitTime(final PbOptional<PbIntUnsigned> minWaitTime) {
            PbArguments.checkNotNull(minWaitTime, "minWaitTime");

            this.minWaitTime = minWaitTime;
            return this;
        }

        public Builder setMinWaitTime(final PbIntUnsigned minWaitTime) {
            return setMinWaitTime(PbOptional.of(minWaitTime));
        }

        /**
         * Converts the int through PbIntUnsigned.valueOf before wrapping; count and startIndex
         * have no int overload and need a PbIntUnsigned.
         */
        public Builder setMinWaitTime(final int minWaitTime) {
            return setMinWaitTime(PbIntUnsigned.valueOf(minWaitTime));
        }

        public PbOptional<PbIntUnsigned> getMaxWaitTime() {
            return this.maxWaitTime;
        }

        public Builder setMaxWaitTime(final PbOptional<PbIntUnsigned> maxWaitTime) {
            PbArguments.checkNotNull(maxWaitTime, "maxWaitTime");

            this.maxWaitTime = maxWaitTime;
            return this;
        }

        public Builder setMaxWaitTime(final PbIntUnsigned maxWaitTime) {
            return setMaxWaitTime(PbOptional.of(maxWaitTime));
        }

        public Builder setMaxWaitTime(final int maxWaitTime) {
            return setMaxWaitTime(PbIntUnsigned.valueOf(maxWaitTime));
        }

        public PbOptional<PbIntUnsigned> getCount() {
            return this.count;
        }

        public Builder setCount(final PbOptional<PbIntUnsigned> count) {
            PbArguments.checkNotNull(count, "count");

            this.count = count;
            return this;
        }

        public Builder setCount(final PbIntUnsigned count) {
            return setCount(PbOptional.of(count));
        }

        public PbOptional<PbIntUnsigned> getStartIndex() {
            return this.startIndex;
        }

        public Builder setStartIndex(final PbOptional<PbIntUnsigned> startIndex) {
            PbArguments.checkNotNull(startIndex, "startIndex");

            this.startIndex = startIndex;
            return this;
        }

        public Builder setStartIndex(final PbIntUnsigned startIndex) {
            return setStartIndex(PbOptional.of(startIndex));
        }

        public PbOptional<PbNotEmptyString> getFilterByNode() {
            return this.filterByNode;
        }

        public Builder setFilterByNode(final PbOptional<PbNotEmptyString> filterByNode) {
            PbArguments.checkNotNull(filterByNode, "filterByNode");

            this.filterByNode = filterByNode;
            return this;
        }

        public Builder setFilterByNode(final PbNotEmptyString filterByNode) {
            return setFilterByNode(PbOptional.of(filterByNode));
        }

        public PbOptional<PbNotEmptyString> getFilterByRoute() {
            return this.filterByRoute;
        }

        public Builder setFilterByRoute(final PbOptional<PbNotEmptyString> filterByRoute) {
            PbArguments.checkNotNull(filterByRoute, "filterByRoute");

            this.filterByRoute = filterByRoute;
            return this;
        }

        public Builder setFilterByRoute(final PbNotEmptyString filterByRoute) {
            return setFilterByRoute(PbOptional.of(filterByRoute));
        }

        public PbOptional<String> getFilterByNumber() {
            return this.filterByNumber;
        }

        /**
         * Unlike node and route, the number text is a plain String, so this setter does not carry
         * the non-empty typing those setters have.
         */
        public Builder setFilterByNumber(final PbOptional<String> filterByNumber) {
            PbArguments.checkNotNull(filterByNumber, "filterByNumber");

            this.filterByNumber = filterByNumber;
            return this;
        }

        public Builder setFilterByNumber(final String filterByNumber) {
            return setFilterByNumber(PbOptional.of(filterByNumber));
        }

        public PbDefaultable<AnmMonitorActiveCallsFilterNumberMode> getFilterByNumberMode() {
            return this.filterByNumberMode;
        }

        /**
         * Accepts the default marker as well as an explicit mode, so passing
         * PbDefaultable.getDefault() returns a copied builder's mode to unset.
         */
        public Builder setFilterByNumberMode(
                final PbDefaultable<AnmMonitorActiveCallsFilterNumberMode> filterByNumberMode) {
            PbArguments.checkNotNull(filterByNumberMode, "filterByNumberMode");

            this.filterByNumberMode = filterByNumberMode;
            return this;
        }

        public Builder setFilterByNumberMode(final AnmMonitorActiveCallsFilterNumberMode filterByNumberMode) {
            return setFilterByNumberMode(PbDefaultable.of(filterByNumberMode));
        }

        /**
         * Each call creates a new filter from the current field references; calling it again after
         * further setter calls gives a different filter, while earlier results keep their values.
         */
        public AnmMonitorQueryActiveCallsFilter build() {
            return new AnmMonitorQueryActiveCallsFilter(this);
        }

        public PbStore store(final boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        /**
         * Builds a filter on every call, so the hash is never cached here and changes whenever a
         * setter changes a field; a builder used as a map key must not be modified afterwards.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            // Compares the values the builders would build.
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            return this.build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }
}
