/*
 * Wraps a single optional unsigned count of used lines as an immutable value that converts to and
 * from a PbStore. The nested Builder creates it empty, by copying an instance, or by restore, and
 * store writes the count as an int only when it is present. The hash is computed lazily and
 * cached, while builder equality and hashing go through a freshly built instance.
 */
package de.galberex.anfe_ipcx.dashboard.node;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public class AnfeIpcxDashboardTapi implements PbToStoreConvertible {
    /**
     * Built from an empty builder, so the count is absent and its store holds no entries.
     */
    private static final AnfeIpcxDashboardTapi DEFAULT_INSTANCE = new AnfeIpcxDashboardTapi(Builder.newInstance());

    private final PbOptional<PbIntUnsigned> usedLines;

    /**
     * Cached hash; zero means not yet computed, so a real hash of zero is recomputed on each call.
     */
    private int hash;

    public static AnfeIpcxDashboardTapi getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static AnfeIpcxDashboardTapi restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    public AnfeIpcxDashboardTapi(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.usedLines = builder.usedLines;
    }

    public PbOptional<PbIntUnsigned> getUsedLines() {
        return usedLines;
    }

    @Override
    public PbStore store(final PbStoreOptions options) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // An absent count leaves its address unset in the store.
        if (usedLines.isPresent()) {
            storeBuilder.setValueInt(Values.USED_LINES.getAddress(), usedLines.get().intValue());
        }

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;

        if (result == 0) {
            final int prime = 31;
            result = 1;

            // With one field the result is 31*1 + usedLines.hashCode(); for a field hash of 4 that
            // gives 35.
            result = prime * result + usedLines.hashCode();

            hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof AnfeIpcxDashboardTapi)) {
            return false;
        }

        final AnfeIpcxDashboardTapi other = (AnfeIpcxDashboardTapi) obj;

        // Hashes are compared only when both are cached; equal hashes still need the field check
        // below.
        if (hash != 0 && other.hash != 0) {
            if (hash != other.hash) return false;
        }

        if (!usedLines.equals(other.usedLines)) return false;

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

        public static Builder copyOf(final AnfeIpcxDashboardTapi source) {
            return new Builder(source);
        }

        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = Builder.newInstance();

            // The stored int is converted with PbIntUnsigned.fromInt and set only when that yields
            // a value, otherwise the count stays empty.
            final PbOptional<PbIntUnsigned> usedLines = PbIntUnsigned.fromInt(store.getValueInt(Values.USED_LINES.getAddress()));

            if (usedLines.isPresent()) {
                builder.setUsedLines(usedLines.get());
            }

            return builder;
        }

        private PbOptional<PbIntUnsigned> usedLines;

        private Builder() {
            this.usedLines = PbOptional.empty();
        }

        /**
         * Shares the source's optional reference, so the copy starts equal and setters replace it
         * without affecting the source.
         */
        private Builder(final AnfeIpcxDashboardTapi source) {
            PbArguments.checkNotNull(source, "source");

            this.usedLines = source.usedLines;
        }

        public PbOptional<PbIntUnsigned> getUsedLines() {
            return usedLines;
        }

        /**
         * Passing PbOptional.empty() clears the count; a null optional is rejected by
         * checkNotNull.
         */
        public Builder setUsedLines(final PbOptional<PbIntUnsigned> usedLines) {
            PbArguments.checkNotNull(usedLines, "usedLines");

            this.usedLines = usedLines;

            return this;
        }

        public Builder setUsedLines(final PbIntUnsigned usedLines) {
            return setUsedLines(PbOptional.of(usedLines));
        }

        public AnfeIpcxDashboardTapi build() {
            return new AnfeIpcxDashboardTapi(this);
        }

        public PbStore store(final PbStoreOptions options) {
            return build().store(options);
        }

        @Override
        public int hashCode() {
            // Builds a fresh instance each call, so this hash is never cached and tracks the
            // builder's current field.
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            } else if (!(obj instanceof Builder)) {
                return false;
            }

            final Builder other = (Builder) obj;

            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Address of the used-lines value; store and restore both read it from here, so it fixes the
     * stored key.
     */
    private enum Values implements PbStoreField {
        USED_LINES("usedLines");

        private final PbStoreAddress address;

        Values(final String address) {
            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
