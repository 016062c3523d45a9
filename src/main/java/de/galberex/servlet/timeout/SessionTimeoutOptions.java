package de.galberex.servlet.timeout;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStringSet;

/**
 * Configuration options for {@link SessionTimeoutServletFilter}.
 */
public final class SessionTimeoutOptions {

    // --------------------------------------------------------------------------------------------

    private static enum Stores implements PbStoreField {

        /**
         * The store address is the key used in both store() and Builder.restore(); renaming it
         * breaks reading previously stored configurations.
         */
        IGNORE_AT_ACCESS_URLS("ignoreAtAccessUrls");

        // ------------------------------------------------------------------------------------------

        private final PbStoreAddress address;

        // ------------------------------------------------------------------------------------------

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        // Accessor...

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

    }

    // --------------------------------------------------------------------------------------------

    private static enum Values implements PbStoreField {

        /**
         * Stored as a plain int value rather than a nested store, unlike the URL set; the address
         * must stay in step with restore().
         */
        MAX_INACTIVE_INTERVAL("maxInactiveInterval");

        // ------------------------------------------------------------------------------------------

        private final PbStoreAddress address;

        // ------------------------------------------------------------------------------------------

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        // Accessor...

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

    }

    // --------------------------------------------------------------------------------------------

    private static final SessionTimeoutOptions DEFAULT_INSTANCE = new SessionTimeoutOptions(Builder.newInstance());

    // --------------------------------------------------------------------------------------------

    private final PbStringSet ignoreAtAccessUrls;
    private final PbOptional<PbIntUnsigned> maxInactiveInterval;
    /**
     * Lazily cached hash; 0 means "not yet computed", so a real hash of 0 is recomputed on every
     * call, which is harmless because fields are final.
     */
    private int hash;

    // --------------------------------------------------------------------------------------------

    public static SessionTimeoutOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Absent entries in the store fall back to the builder defaults rather than failing.
     */
    public static SessionTimeoutOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    // --------------------------------------------------------------------------------------------

    private SessionTimeoutOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.ignoreAtAccessUrls = builder.ignoreAtAccessUrls;
        this.maxInactiveInterval = builder.maxInactiveInterval;
    }

    // Accessor...

    /**
     * Spezifiziert die URL-Einträge, die bei einem Zugriff auf eine
     * <code>HttpSession</code> ignoriert werden.
     *
     * @return Liste von URLs, die ignoriert werden.
     */
    public PbStringSet getIgnoreAtAccessUrls() {
        return this.ignoreAtAccessUrls;
    }

    /**
     * Spezifiziert die maximale Vergehendauer, ohne dass explizite HTTP-Nachrichten
     * ausgetauscht wurden, nachdem eine <code>HttpSession</code> als nicht mehr
     * aktiv gilt und terminiert werden soll.
     *
     * @return Maximale Vergehendauer in Sekunden.
     */
    public PbOptional<PbIntUnsigned> getMaxInactiveInterval() {
        return this.maxInactiveInterval;
    }

    // --------------------------------------------------------------------------------------------

    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // The URL set is always written, even when empty, so the store always has this entry.
        storeBuilder.setStore(Stores.IGNORE_AT_ACCESS_URLS.getAddress(), this.ignoreAtAccessUrls.store());
        if (this.maxInactiveInterval.isPresent()) {
            storeBuilder.setValueInt(Values.MAX_INACTIVE_INTERVAL.getAddress(), this.maxInactiveInterval.get()
                    .intValue());
        }

        return storeBuilder.build();
    }

    // --------------------------------------------------------------------------------------------

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    // --------------------------------------------------------------------------------------------

    @Override
    public int hashCode() {
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.ignoreAtAccessUrls.hashCode();
            result = prime * result + this.maxInactiveInterval.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof SessionTimeoutOptions)) {
            return false;
        }

        final SessionTimeoutOptions other = (SessionTimeoutOptions) obj;
        // Shortcut only when both hashes are already cached; an uncached side (0) must fall
        // through to the field comparison.
        if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
            return false;
        }

        if (!this.ignoreAtAccessUrls.equals(other.ignoreAtAccessUrls)) {
            return false;
        }
        if (!this.maxInactiveInterval.equals(other.maxInactiveInterval)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Shares the store format, so two equal options print identically.
        return this.store().toString();
    }

    // --------------------------------------------------------------------------------------------

    public final static class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final SessionTimeoutOptions source) {
            return new Builder(source);
        }
        
        /**
         * Returns a builder rather than an instance so callers can override restored values before
         * build().
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");
            
            final Builder builder = Builder.newInstance();
            
            final PbOptional<PbStore> ignoreAtAccessUrlsStore = store.getStore(Stores.IGNORE_AT_ACCESS_URLS.getAddress());
            if (ignoreAtAccessUrlsStore.isPresent()) {
                builder.setIgnoreAtAccessUrls(PbStringSet.restore(ignoreAtAccessUrlsStore.get()));
            }
            // An unset value is expected to yield an empty optional here, leaving the default of
            // no limit.
            final PbOptional<PbIntUnsigned> maxInactiveInterval = PbIntUnsigned.fromInt(store.getValueInt(Values.MAX_INACTIVE_INTERVAL.getAddress()));
            if (maxInactiveInterval.isPresent()) {
                builder.setMaxInactiveInterval(maxInactiveInterval);
            }
            
            return builder;
        }

        // ----------------------------------------------------------------------------------------

        private PbStringSet ignoreAtAccessUrls = PbStringSet.getEmptyInstance();
        private PbOptional<PbIntUnsigned> maxInactiveInterval = PbOptional.empty();

        // ----------------------------------------------------------------------------------------

        private Builder() {
            // Nothing to do
        }

        /**
         * Copies references only; the option values are shared between the source and the new
         * builder.
         */
        private Builder(final SessionTimeoutOptions source) {
            PbArguments.checkNotNull(source, "source");

            this.ignoreAtAccessUrls = source.ignoreAtAccessUrls;
            this.maxInactiveInterval = source.maxInactiveInterval;
        }

        // Accessor...

        /**
         * Spezifiziert die URL-Einträge, die bei einem Zugriff auf eine
         * <code>HttpSession</code> ignoriert werden.
         *
         * @return Liste von URLs, die ignoriert werden.
         */
        public PbStringSet getIgnoreAtAccessUrls() {
            return this.ignoreAtAccessUrls;
        }

        /**
         * Spezifiziert die URL-Einträge, die bei einem Zugriff auf eine
         * <code>HttpSession</code> ignoriert werden.
         *
         * @param ignoreAtAccessUrls
         *                       Liste von URLs, die ignoriert werden.
         * @return Verweis auf den aktuellen Builder.
         */
        public Builder setIgnoreAtAccessUrls(final PbStringSet ignoreAtAccessUrls) {
            PbArguments.checkNotNull(ignoreAtAccessUrls, "ignoreAtAccessUrls");

            this.ignoreAtAccessUrls = ignoreAtAccessUrls;
            return this;
        }

        /**
         * Spezifiziert die maximale Vergehendauer, ohne dass explizite HTTP-Nachrichten
         * ausgetauscht wurden, nachdem eine <code>HttpSession</code> als nicht mehr
         * aktiv gilt und terminiert werden soll.
         *
         * @return Maximale Vergehendauer in Sekunden.
         */
        public PbOptional<PbIntUnsigned> getMaxInactiveInterval() {
            return this.maxInactiveInterval;
        }

        /**
         * Spezifiziert die maximale Vergehendauer, ohne dass explizite HTTP-Nachrichten
         * ausgetauscht wurden, nachdem eine <code>HttpSession</code> als nicht mehr
         * aktiv gilt und terminiert werden soll.
         *
         * @param maxInactiveInterval
         *                        Maximale Vergehendauer in Sekunden.
         * @return Verweis auf den aktuellen Builder.
         */
        public Builder setMaxInactiveInterval(final PbOptional<PbIntUnsigned> maxInactiveInterval) {
            PbArguments.checkNotNull(maxInactiveInterval, "maxInactiveInterval");

            this.maxInactiveInterval = maxInactiveInterval;
            return this;
        }

        /**
         * Spezifiziert die maximale Vergehendauer, ohne dass explizite HTTP-Nachrichten
         * ausgetauscht wurden, nachdem eine <code>HttpSession</code> als nicht mehr
         * aktiv gilt und terminiert werden soll.
         *
         * @param maxInactiveInterval
         *                        Maximale Vergehendauer in Sekunden.
         * @return Verweis auf den aktuellen Builder.
         */
        public Builder setMaxInactiveInterval(final PbIntUnsigned maxInactiveInterval) {
            // Wraps in a present optional; the caller must pass a non-null value.
            return this.setMaxInactiveInterval(PbOptional.of(maxInactiveInterval));
        }

        /**
         * Spezifiziert die maximale Vergehendauer, ohne dass explizite HTTP-Nachrichten
         * ausgetauscht wurden, nachdem eine <code>HttpSession</code> als nicht mehr
         * aktiv gilt und terminiert werden soll.
         *
         * @param maxInactiveInterval
         *                        Maximale Vergehendauer in Sekunden.
         * @return Verweis auf den aktuellen Builder.
         */
        public Builder setMaxInactiveInterval(final int maxInactiveInterval) {
            // Conversion to unsigned is delegated to PbIntUnsigned.valueOf, which decides how
            // negative input is handled.
            return this.setMaxInactiveInterval(PbIntUnsigned.valueOf(maxInactiveInterval));
        }

        // ----------------------------------------------------------------------------------------

        public SessionTimeoutOptions build() {
            return new SessionTimeoutOptions(this);
        }
        
        public PbStore store() {
            return this.build().store();
        }

        // ----------------------------------------------------------------------------------------

        @Override
        public int hashCode() {
            // Builds a throw-away instance each call so that builder equality and hashing match
            // the built options exactly.
            return this.build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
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
            return this.build().toString();
        }

    }

}
