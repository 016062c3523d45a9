/*
 * Holds event options as an immutable value built through a nested Builder: an optional backend
 * name, severity flags that may be left at their default, include and exclude message filter
 * lists, and an optional frontend link. Builder.restore reads these fields out of a PbStore by
 * named address, build copies them into an EvOptions, and store writes them back under the same
 * addresses. Equality and hashing go by all five fields. The Builder's hashCode, equals and
 * toString each build a fresh EvOptions and delegate to it.
 */
package de.galberex.xzwo.ev;

import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

import lombok.Getter;
import lombok.val;

import org.jetbrains.annotations.NotNull;

import static de.galberex.pb.PbArguments.checkNotNull;
import static de.galberex.xzwo.ev.EvSeverityFlag.ERROR;
import static de.galberex.xzwo.ev.EvSeverityFlag.INFORMATIONAL;
import static de.galberex.xzwo.ev.EvSeverityFlag.WARNING;

public class EvOptions {

    /**
     * When store is asked to include defaults, an unset severityFlags value is written as this
     * set.
     */
    @Getter
    private static final PbFlagSet<EvSeverityFlag> severityFlagsDefault =
                    PbFlagSet.of(ERROR, INFORMATIONAL, WARNING);

    /**
     * Built from an untouched Builder: no backend name, default severity flags, both filter lists
     * empty and no frontend link.
     */
    @Getter
    private static final EvOptions defaultInstance = new EvOptions(EvOptions.Builder.newInstance());

    public static EvOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * The builder's fields are read directly. Its setters reassign those fields rather than
     * changing them in place, so later setter calls on the same builder do not affect these
     * options.
     */
    private EvOptions(EvOptions.@NotNull Builder builder) {
        checkNotNull(builder, "builder");
        backendName = builder.backendName;
        severityFlags = builder.severityFlags;
        includeEventFilter = builder.includeEventFilter;
        excludeEventFilter = builder.excludeEventFilter;
        frontendLink = builder.frontendLink;
    }

    @Getter
    private final PbOptional<@NotNull CsObjectRecordName> backendName;

    @Getter
    private final @NotNull PbDefaultable<@NotNull PbFlagSet<@NotNull EvSeverityFlag>> severityFlags;

    @Getter
    private final @NotNull EvMessageFilterList includeEventFilter;

    @Getter
    private final @NotNull EvMessageFilterList excludeEventFilter;

    @Getter
    private final PbOptional<@NotNull String> frontendLink;

    // Lazily cached hash code; 0 means not yet computed
    private int hash;

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Backend name and frontend link are written only when present. includeDefaults decides what
     * happens to a default severity value: with false it is left out, and with true it is written
     * as getSeverityFlagsDefault(). Both filter lists are always written, even when empty.
     */
    public PbStore store(boolean includeDefaults) {
        val storeBuilder = PbStore.Builder.newInstance();
        if (backendName.isPresent()) {
            storeBuilder.setValue(Values.BACKEND_NAME.getAddress(), backendName.get());
        }
        if (!severityFlags.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.SEVERITY_FLAGS.getAddress(),
                    severityFlags.orDefault(getSeverityFlagsDefault()));
        }
        storeBuilder.setStore(Stores.INCLUDE_EVENT_FILTER.getAddress(), includeEventFilter.store());
        storeBuilder.setStore(Stores.EXCLUDE_EVENT_FILTER.getAddress(), excludeEventFilter.store());
        if (frontendLink.isPresent()) {
            storeBuilder.setValue(Values.FRONTEND_LINK.getAddress(), frontendLink.get());
        }
        return storeBuilder.build();
    }

    @Override
    public int hashCode() {
        // If the computed value happens to be 0, it is never treated as cached, and the hash is
        // recomputed on every call.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + backendName.hashCode();
            result = prime * result + severityFlags.hashCode();
            result = prime * result + includeEventFilter.hashCode();
            result = prime * result + excludeEventFilter.hashCode();
            result = prime * result + frontendLink.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EvOptions)) {
            return false;
        }
        EvOptions other = (EvOptions) obj;
        // Differing cached hashes mean the objects cannot be equal
        if (hash != 0 && other.hash != 0 && hash != other.hash) {
            return false;
        }
        if (!backendName.equals(other.backendName)) {
            return false;
        }
        if (!severityFlags.equals(other.severityFlags)) {
            return false;
        }
        if (!includeEventFilter.equals(other.includeEventFilter)) {
            return false;
        }
        if (!excludeEventFilter.equals(other.excludeEventFilter)) {
            return false;
        }
        if (!frontendLink.equals(other.frontendLink)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Uses store(false), so a severityFlags value left at its default does not appear in the
        // text.
        return store(false).toString();
    }

    /**
     * Addresses of the scalar values, each created once from its field name. The nested filter
     * lists use the addresses in Stores below.
     */
    private enum Values implements PbStoreField {

        BACKEND_NAME("backendName"),

        SEVERITY_FLAGS("severityFlags"),

        FRONTEND_LINK("frontendLink");

        private final PbStoreAddress address;

        Values(@NotNull String address) {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    private enum Stores implements PbStoreField {

        INCLUDE_EVENT_FILTER("includeEventFilter"),

        EXCLUDE_EVENT_FILTER("excludeEventFilter");

        private final PbStoreAddress address;

        Stores(@NotNull String address) {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(@NotNull EvOptions source) {
            return new Builder(source);
        }

        /**
         * Backend name, the filter lists and the frontend link are set only when the store yields
         * a present value, so missing entries keep the builder defaults. Severity flags are always
         * set to whatever parseDefaultable returns for that address, whether or not the store
         * holds a value there.
         */
        public static Builder restore(@NotNull PbStore store) {
            checkNotNull(store, "store");
            val builder = Builder.newInstance();
            val backendName = CsObjectRecordName.fromString(store.getValue(Values.BACKEND_NAME.getAddress()));
            if (backendName.isPresent()) {
                builder.setBackendName(backendName.get());
            }
            val severityFlags = PbFlagSet.parseDefaultable(store.getValue(Values.SEVERITY_FLAGS.getAddress()),
                    EvSeverityFlag.values(), EvSeverityFlag.class);
            builder.setSeverityFlags(severityFlags);
            val includeEventFilterStore = store.getStore(Stores.INCLUDE_EVENT_FILTER.getAddress());
            if (includeEventFilterStore.isPresent()) {
                builder.setIncludeEventFilter(EvMessageFilterList.restore(includeEventFilterStore.get()));
            }
            val excludeEventFilterStore = store.getStore(Stores.EXCLUDE_EVENT_FILTER.getAddress());
            if (excludeEventFilterStore.isPresent()) {
                builder.setExcludeEventFilter(EvMessageFilterList.restore(excludeEventFilterStore.get()));
            }
            val frontendLink = store.getValue(Values.FRONTEND_LINK.getAddress());
            if (frontendLink.isPresent()) {
                builder.setFrontendLink(frontendLink.get());
            }
            return builder;
        }

        private Builder() { }

        /**
         * Copies field references only. The new builder starts with the same values as source, and
         * its setters replace them without touching source.
         */
        private Builder(@NotNull EvOptions source) {
            checkNotNull(source,"source");
            backendName = source.backendName;
            severityFlags = source.severityFlags;
            includeEventFilter = source.includeEventFilter;
            excludeEventFilter = source.excludeEventFilter;
            frontendLink = source.frontendLink;
        }

        /**
         * Each call creates a new EvOptions, so hashCode, equals and toString below pay for a full
         * build on every call.
         */
        public EvOptions build() {
            return new EvOptions(this);
        }

        /**
         * Writes the builder's current state by building a throwaway EvOptions.
         */
        public PbStore store(boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        @Getter
        private PbOptional<@NotNull CsObjectRecordName> backendName = PbOptional.empty();

        public Builder setBackendName(@NotNull PbOptional<@NotNull CsObjectRecordName> backendName) {
            checkNotNull(backendName, "backendName");
            this.backendName = backendName;
            return this;
        }

        /**
         * Wraps the name so a present value is stored. To clear the name, use the PbOptional
         * overload with an empty value.
         */
        public Builder setBackendName(@NotNull CsObjectRecordName backendName) {
            return setBackendName(PbOptional.of(backendName));
        }

        /**
         * A new builder starts with the default marker rather than a concrete flag set, so
         * store(false) leaves the flags out until a set is given.
         */
        @Getter
        private PbDefaultable<@NotNull PbFlagSet<@NotNull EvSeverityFlag>> severityFlags =
                PbDefaultable.getDefault();

        public Builder setSeverityFlags(@NotNull PbDefaultable<@NotNull PbFlagSet<@NotNull EvSeverityFlag>> severityFlags) {
            checkNotNull(severityFlags, "severityFlags");
            this.severityFlags = severityFlags;
            return this;
        }

        /**
         * Wraps the set in PbDefaultable.of, as opposed to the PbDefaultable.getDefault() that a
         * new builder starts with.
         */
        public Builder setSeverityFlags(@NotNull PbFlagSet<@NotNull EvSeverityFlag> severityFlags) {
            return setSeverityFlags(PbDefaultable.of(severityFlags));
        }

        /**
         * Both filter lists start as the shared empty list, which store still writes.
         */
        @Getter
        private @NotNull EvMessageFilterList includeEventFilter = EvMessageFilterList.getEmptyInstance();

        public Builder setIncludeEventFilter(@NotNull EvMessageFilterList includeEventFilter) {
            checkNotNull(includeEventFilter, "includeEventFilter");
            this.includeEventFilter = includeEventFilter;
            return this;
        }

        @Getter
        private @NotNull EvMessageFilterList excludeEventFilter = EvMessageFilterList.getEmptyInstance();

        public Builder setExcludeEventFilter(@NotNull EvMessageFilterList excludeEventFilter) {
            checkNotNull(excludeEventFilter, "excludeEventFilter");
            this.excludeEventFilter = excludeEventFilter;
            return this;
        }

        @Getter
        private PbOptional<@NotNull String> frontendLink = PbOptional.empty();

        public Builder setFrontendLink(@NotNull PbOptional<@NotNull String> frontendLink) {
            checkNotNull(frontendLink, "frontendLink");
            this.frontendLink = frontendLink;
            return this;
        }

        public Builder setFrontendLink(@NotNull String frontendLink) {
            return setFrontendLink(PbOptional.of(frontendLink));
        }

        @Override
        public int hashCode() {
            // Hashes the built options, so two builders with the same field values hash alike,
            // consistent with equals below.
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
            Builder other = (Builder) obj;
            // Equality by content: two builders are equal when the options they would build are
            // equal, even if they are different objects.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

}
