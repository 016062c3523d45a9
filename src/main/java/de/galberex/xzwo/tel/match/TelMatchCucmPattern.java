package de.galberex.xzwo.tel.match;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable wrapper around one non-null pattern string, stored under the key "string".
 */
public final class TelMatchCucmPattern {

    private static enum Values implements PbStoreField {
        STRING("string");

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        private final PbStoreAddress address;

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Restores {@link TelMatchCucmPattern} from {@link PbStore}.
     * 
     * @param store
     *            to restore {@link TelMatchCucmPattern} from
     * @return restored {@link TelMatchCucmPattern}
     */
    public static TelMatchCucmPattern restore(PbStore store) {
        return Builder.restore(store).build();
    }

    private final String string;

    /**
     * Lazily cached hash; 0 means not yet computed and is recomputed if the real hash is 0.
     */
    private int hash;

    private TelMatchCucmPattern(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        string = builder.string;
    }

    /**
     * Gets CUCM-pattern.
     * 
     * @return string
     */
    public String getString() {
        return string;
    }

    /**
     * Creates {@link PbStore} representation.
     * 
     * @return {@link PbStore}
     * @see #newBuilder()
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // string is never null, since the only setter and copy constructor reject or copy a
        // non-null value.
        storeBuilder.setValue(Values.STRING.getAddress(), string);
        return storeBuilder.build();
    }

    /**
     * Creates new {@link Builder} initialized with <code>this</code>.
     * 
     * @return new {@link Builder}
     * @see Builder#copyOf(TelMatchCucmPattern)
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + string.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof TelMatchCucmPattern))
            return false;
        final TelMatchCucmPattern other = (TelMatchCucmPattern) obj;
        // hash matches or not yet cached
        if (hash != 0 && other.hash != 0 && hash != other.hash)
            return false;
        if (!string.equals(other.string))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    /**
     * Builder to create the immutable {@link TelMatchCucmPattern}:
     * <ul>
     * <li>immutable {@link TelMatchCucmPattern} -&gt; mutable {@link Builder} -&gt; immutable {@link TelMatchCucmPattern}</li>
     * </ul>
     * 
     * @see #newInstance(String)
     * @see #copyOf(TelMatchCucmPattern)
     * @see #build()
     */
    public static final class Builder {

        /**
         * Creates new {@link Builder}.
         * 
         * @param string
         *            to set
         * @return new {@link Builder}
         */
        public static Builder newInstance(String string) {
            return new Builder(string);
        }

        /**
         * Creates new {@link Builder} initialized with immutable {@link TelMatchCucmPattern}.
         * 
         * @param source
         *            immutable {@link TelMatchCucmPattern}
         * @return new {@link Builder}
         */
        public static Builder copyOf(TelMatchCucmPattern source) {
            return new Builder(source);
        }

        /**
         * Restores {@link Builder} from the {@link PbStore}, which was generated from
         * {@link TelMatchCucmPattern#store()}.
         * 
         * @param store
         *            generated {@link TelMatchCucmPattern#store()}
         * @return created and initialized {@link Builder}
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final PbOptional<String> string = store.getValue(Values.STRING.getAddress());
            // A missing entry restores as the empty string, matching the default used by
            // TelMatch.Builder.setType.
            return Builder.newInstance(string.orElse(""));
        }

        private String string;

        private Builder(String string) {
            // Routes through setString so the null check also covers newInstance.
            setString(string);
        }

        private Builder(TelMatchCucmPattern source) {
            PbArguments.checkNotNull(source, "source");
            string = source.string;
        }

        /**
         * Gets CUCM-pattern.
         * 
         * @return string
         */
        public String getString() {
            return string;
        }

        /**
         * Sets {@link TelMatchCucmPattern}.
         * 
         * @param string
         *            to set
         * @return <code>this</code> object
         */
        public Builder setString(String string) {
            PbArguments.checkNotNull(string, "string");
            this.string = string;
            return this;
        }

        /**
         * Builds {@link #Builder(String) mutable} {@link Builder} to {@link TelMatchCucmPattern immutable}
         * {@link TelMatchCucmPattern}.
         * 
         * @return immutable {@link TelMatchCucmPattern}
         */
        public TelMatchCucmPattern build() {
            return new TelMatchCucmPattern(this);
        }

        /**
         * Creates {@link PbStore} representation.
         * 
         * @return {@link PbStore}
         * @see #copyOf(TelMatchCucmPattern)
         */
        public PbStore store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Builds per call, so nothing is cached on the builder.
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (!(obj instanceof TelMatchCucmPattern.Builder))
                return false;
            final TelMatchCucmPattern.Builder other = (TelMatchCucmPattern.Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
