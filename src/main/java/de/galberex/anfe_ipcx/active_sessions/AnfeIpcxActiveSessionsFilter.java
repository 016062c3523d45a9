/*
 * Describes a query over active sessions made of five optional criteria: a count, a node filter, a
 * route filter, a number filter and a number filter mode. It converts to and from a flat PbStore
 * in which every criterion is a plain value under a key from the Values enum. The Builder gathers
 * the criteria, all starting empty, and build copies them into final fields. store writes only the
 * present criteria. Builder.restore reads them back through type-specific converters that each
 * return an optional, so a criterion is set only when its converter yields a value. Equality
 * covers all five fields, and the hash is cached.
 */
package de.galberex.anfe_ipcx.active_sessions;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbNotEmptyString;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.xzwo.anm_monitor.active_calls.AnmMonitorActiveCallsFilterNumberMode;

/**
 * Filter for querying active sessions by count, node, route and number.
 * 
 * This class is immutable and thread-safe.
 */
public class AnfeIpcxActiveSessionsFilter
implements PbToStoreConvertible {

    /**
     * Shared filter with every criterion empty; its store has no keys.
     */
    public static AnfeIpcxActiveSessionsFilter getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    private static final AnfeIpcxActiveSessionsFilter DEFAULT_INSTANCE = new AnfeIpcxActiveSessionsFilter(AnfeIpcxActiveSessionsFilter.Builder.newInstance());

    public static AnfeIpcxActiveSessionsFilter restore(PbStore store) {
        return AnfeIpcxActiveSessionsFilter.Builder.restore(store).build();
    }
    
    
    /**
     * Copies the five optional references from the builder, so later builder changes do not reach
     * this filter.
     */
    public AnfeIpcxActiveSessionsFilter(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        
        this.count = builder.count;
        this.nodeFilter = builder.nodeFilter;
        this.routeFilter = builder.routeFilter;
        this.numberFilter = builder.numberFilter;
        this.numberFilterMode = builder.numberFilterMode;
    }
    
    public PbOptional<PbIntUnsigned> getCount() {
        return count;
    }
    public PbOptional<PbNotEmptyString> getNodeFilter() {
        return nodeFilter;
    }
    public PbOptional<PbNotEmptyString> getRouteFilter() {
        return routeFilter;
    }
    public PbOptional<String> getNumberFilter() {
        return numberFilter;
    }
    public PbOptional<AnmMonitorActiveCallsFilterNumberMode> getNumberFilterMode() {
        return numberFilterMode;
    }
    

    /**
     * By their types, count is unsigned and node and route filters are non-empty text. The number
     * filter is a plain String with no such restriction.
     */
    private final PbOptional<PbIntUnsigned> count;
    private final PbOptional<PbNotEmptyString> nodeFilter;
    private final PbOptional<PbNotEmptyString> routeFilter;
    private final PbOptional<String> numberFilter;
    private final PbOptional<AnmMonitorActiveCallsFilterNumberMode> numberFilterMode;
    
    
    /**
     * The count is written as an int through intValue, node and route filters and the mode through
     * toString, and the number filter as given. For example, a filter with count 10 and node
     * filter "a" gives a store holding only count=10 and nodeFilter="a".
     */
    @Override
    public PbStore store(PbStoreOptions options) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        
        if (count.isPresent()) {
            storeBuilder.setValueInt(Values.COUNT.getAddress(), count.get().intValue());
        }
        if (nodeFilter.isPresent()) {
            storeBuilder.setValue(Values.NODE_FILTER.getAddress(), nodeFilter.get().toString());
        }
        if (routeFilter.isPresent()) {
            storeBuilder.setValue(Values.ROUTE_FILTER.getAddress(), routeFilter.get().toString());
        }
        if (numberFilter.isPresent()) {
            storeBuilder.setValue(Values.NUMBER_FILTER.getAddress(), numberFilter.get());
        }
        if (numberFilterMode.isPresent()) {
            storeBuilder.setValue(Values.NUMBER_FILTER_MODE.getAddress(), numberFilterMode.get().toString());
        }
        
        return storeBuilder.build();
    }
    
    
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }
    
    /**
     * Cached hash where 0 means not yet computed, so a real hash of 0 is recomputed on every call.
     */
    private int hash;

    /**
     * Starts at 1 and folds in the five field hashes with multiplier 31, in declaration order.
     */
    public int hashCode() {
        int h = hash;
        if (h == 0) {
            final int prime = 31;
            h = 1;
            h = prime * h + count.hashCode();
            h = prime * h + nodeFilter.hashCode();
            h = prime * h + routeFilter.hashCode();
            h = prime * h + numberFilter.hashCode();
            h = prime * h + numberFilterMode.hashCode();
            
            hash = h;
        }
        return h;
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof AnfeIpcxActiveSessionsFilter))
            return false;
        
        AnfeIpcxActiveSessionsFilter other = (AnfeIpcxActiveSessionsFilter) obj;
        
        // Cached hashes reject only when both are computed and they differ; otherwise all five
        // fields are compared.
        if (hash != 0 && other.hash != 0 && hash != other.hash)
            return false;

        if (!this.count.equals(other.count))
            return false;
        if (!this.nodeFilter.equals(other.nodeFilter))
            return false;
        if (!this.routeFilter.equals(other.routeFilter))
            return false;
        if (!this.numberFilter.equals(other.numberFilter))
            return false;
        if (!this.numberFilterMode.equals(other.numberFilterMode))
            return false;
        
        return true;
    }

    
    @Override
    public String toString() {
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }
    
    
    public static final class Builder {
    
        public static Builder newInstance() {
            return new Builder();
        }
        
        public static Builder copyOf(AnfeIpcxActiveSessionsFilter source) {
            return new Builder(source);
        }

        /**
         * Reads the five keys independently. The count passes through PbIntUnsigned.fromInt, node
         * and route through PbNotEmptyString.fromString, and the mode through
         * AnmMonitorActiveCallsFilterNumberMode.fromString. Each one is set only when its
         * converter returns a present value, and any other case leaves that criterion empty.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            
            Builder builder = Builder.newInstance();
            
            PbOptional<PbIntUnsigned> count = PbIntUnsigned.fromInt(store.getValueInt(Values.COUNT.getAddress()));
            if (count.isPresent()) {
                builder.setCount(count.get());
            }
            PbOptional<PbNotEmptyString> nodeFilter = PbNotEmptyString.fromString(store.getValue(Values.NODE_FILTER.getAddress()));
            if (nodeFilter.isPresent()) {
                builder.setNodeFilter(nodeFilter.get());
            }
            PbOptional<PbNotEmptyString> routeFilter = PbNotEmptyString.fromString(store.getValue(Values.ROUTE_FILTER.getAddress()));
            if (routeFilter.isPresent()) {
                builder.setRouteFilter(routeFilter.get());
            }
            // The number filter needs no conversion and is taken as stored.
            PbOptional<String> numberFilter = store.getValue(Values.NUMBER_FILTER.getAddress());
            if (numberFilter.isPresent()) {
                builder.setNumberFilter(numberFilter.get());
            }
            PbOptional<AnmMonitorActiveCallsFilterNumberMode> numberFilterMode = AnmMonitorActiveCallsFilterNumberMode.fromString(store.getValue(Values.NUMBER_FILTER_MODE.getAddress()));
            if (numberFilterMode.isPresent()) {
                builder.setNumberFilterMode(numberFilterMode.get());
            }
            
            return builder;
        }
        
        
        private Builder()
        {
        }
        
        /**
         * Copies all five criteria from the source, which must not be null, as the starting point
         * for a changed copy.
         */
        private Builder(AnfeIpcxActiveSessionsFilter source) {
            PbArguments.checkNotNull(source, "source");
            
            this.count = source.count;
            this.nodeFilter = source.nodeFilter;
            this.routeFilter = source.routeFilter;
            this.numberFilter = source.numberFilter;
            this.numberFilterMode = source.numberFilterMode;
        }
        
        public PbOptional<PbIntUnsigned> getCount() {
            return count;
        }
        
        /**
         * An empty optional clears the count, but a null optional is rejected.
         */
        public Builder setCount(PbOptional<PbIntUnsigned> count) {
            PbArguments.checkNotNull(count, "count");
            
            this.count = count;
            return this;
        }
        
        public Builder setCount(PbIntUnsigned count) {
            return setCount(PbOptional.of(count));
        }
        
        public PbOptional<PbNotEmptyString> getNodeFilter() {
            return nodeFilter;
        }
        
        /**
         * An empty optional clears the node filter, while the plain overload below wraps its value
         * with PbOptional.of.
         */
        public Builder setNodeFilter(PbOptional<PbNotEmptyString> nodeFilter) {
            PbArguments.checkNotNull(nodeFilter, "nodeFilter");
            
            this.nodeFilter = nodeFilter;
            return this;
        }
        
        public Builder setNodeFilter(PbNotEmptyString nodeFilter) {
            return setNodeFilter(PbOptional.of(nodeFilter));
        }
        
        public PbOptional<PbNotEmptyString> getRouteFilter() {
            return routeFilter;
        }
        
        public Builder setRouteFilter(PbOptional<PbNotEmptyString> routeFilter) {
            PbArguments.checkNotNull(routeFilter, "routeFilter");
            
            this.routeFilter = routeFilter;
            return this;
        }
        
        public Builder setRouteFilter(PbNotEmptyString routeFilter) {
            return setRouteFilter(PbOptional.of(routeFilter));
        }
        
        public PbOptional<String> getNumberFilter() {
            return numberFilter;
        }
        
        public Builder setNumberFilter(PbOptional<String> numberFilter) {
            PbArguments.checkNotNull(numberFilter, "numberFilter");
            
            this.numberFilter = numberFilter;
            return this;
        }
        
        public Builder setNumberFilter(String numberFilter) {
            return setNumberFilter(PbOptional.of(numberFilter));
        }
        
        public PbOptional<AnmMonitorActiveCallsFilterNumberMode> getNumberFilterMode() {
            return numberFilterMode;
        }
        
        /**
         * An empty optional clears the mode, but a null optional is rejected.
         */
        public Builder setNumberFilterMode(PbOptional<AnmMonitorActiveCallsFilterNumberMode> numberFilterMode) {
            PbArguments.checkNotNull(numberFilterMode, "numberFilterMode");
            
            this.numberFilterMode = numberFilterMode;
            return this;
        }
        
        public Builder setNumberFilterMode(AnmMonitorActiveCallsFilterNumberMode numberFilterMode) {
            return setNumberFilterMode(PbOptional.of(numberFilterMode));
        }    
        
        /**
         * Every criterion starts empty, so a fresh builder builds the default instance.
         */
        private PbOptional<PbIntUnsigned> count = PbOptional.empty();
        private PbOptional<PbNotEmptyString> nodeFilter = PbOptional.empty();
        private PbOptional<PbNotEmptyString> routeFilter = PbOptional.empty();
        private PbOptional<String> numberFilter = PbOptional.empty();
        private PbOptional<AnmMonitorActiveCallsFilterNumberMode> numberFilterMode = PbOptional.empty();
        
        public AnfeIpcxActiveSessionsFilter build() {
            return new AnfeIpcxActiveSessionsFilter(this);
        }
        
        public PbStore store(PbStoreOptions options) {
            return build().store(options);
        }
        
        
        /**
         * Hash, equality and text build a filter each call and delegate to it, so builders holding
         * the same criteria are equal.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }
        
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (!(obj instanceof Builder))
                return false;
            
            Builder other = (Builder)obj;
            return build().equals(other.build());
        }
        
        @Override
        public String toString() {
            return build().toString();
        }
    }
    
    
    /**
     * Every criterion is a plain value, so there is no enum of nested store keys. The constructor
     * turns each key string into a PbStoreAddress once.
     */
    private static enum Values
    implements PbStoreField {
    
        COUNT("count") 
        , NODE_FILTER("nodeFilter") 
        , ROUTE_FILTER("routeFilter") 
        , NUMBER_FILTER("numberFilter") 
        , NUMBER_FILTER_MODE("numberFilterMode") 
        ;
        
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
        
        private final PbStoreAddress address;
        
        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            
            this.address = PbStoreAddress.newInstance(address);
        }    
    }
}
