/*
 * Holds the two settings of the WebRTC number assignment page, an assign mode and a listen
 * strategy, as an immutable value that can be written to and read back from a Store. Instances
 * come only from the nested Builder. newInstance starts from the WebrtcOptions defaults, copyOf
 * starts from an existing value, and restore starts from the defaults and overwrites each setting
 * that the store holds in a form the type's fromString accepts. store() writes both settings under
 * the Values addresses, and toString prints that store.
 */
package de.galberex.anfe.node_wizard.pages;

import de.galberex.base.Arguments;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;
import de.galberex.xzwo.webrtc.WebrtcAssignMode;
import de.galberex.xzwo.webrtc.WebrtcListenStrategy;
import de.galberex.xzwo.webrtc.WebrtcOptions;

public class WebrtcNumberAssignmentPageOptions {
    /**
     * Built once when the class is initialised, so it keeps whatever WebrtcOptions reported as
     * defaults at that moment; every call to getDefaultInstance returns this same object.
     */
    private static final WebrtcNumberAssignmentPageOptions DEFAULT_INSTANCE =
            new WebrtcNumberAssignmentPageOptions(Builder.newInstance());

    private final WebrtcAssignMode assignMode;
    private final WebrtcListenStrategy listenStrategy;

    /**
     * Cached result of hashCode, where 0 means not yet computed, so a value whose hash really is 0
     * is recomputed on each call. equals also reads it to reject unequal pairs early.
     */
    private int hash;

    /**
     * Maps each setting to the StoreAddress used as its key in store() and restore(); each
     * constant builds its address once from its string name.
     */
    private enum Values
            implements StoreField {

        ASSIGN_MODE("assignMode"),
        LISTEN_STRATEGY("listenStrategy"),
        DIRECTORY("directory"),
        VISIBLE("visible");

        private final StoreAddress address;

        private Values(final String address) {
            Arguments.checkNotNull(address, "address");
            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() {
            return address;
        }

    }

    private enum Stores
            implements StoreField {
        ;
        private final StoreAddress address;

        private Stores(final String address) {
            Arguments.checkNotNull(address, "address");
            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() {
            return address;
        }

    }

    public static WebrtcNumberAssignmentPageOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Missing or unparsable entries fall back to the Builder defaults rather than failing.
     */
    public static WebrtcNumberAssignmentPageOptions restore(final Store store) {
        return Builder.restore(store).build();
    }

    /**
     * Copies the builder's fields as they are; the builder setters have already rejected null for
     * both.
     */
    private WebrtcNumberAssignmentPageOptions(final Builder builder) {
        Arguments.checkNotNull(builder, "builder");
        this.assignMode = builder.assignMode;
        this.listenStrategy = builder.listenStrategy;
    }

    public WebrtcAssignMode getAssignMode() {
        return assignMode;
    }

    public WebrtcListenStrategy getListenStrategy() {
        return listenStrategy;
    }

    /**
     * Writes both settings unconditionally, including ones still at their default.
     */
    public Store store() {
        final Store.Builder storeBuilder = Store.Builder.newInstance();
        storeBuilder.setValue(Values.ASSIGN_MODE.getAddress(), assignMode);
        storeBuilder.setValue(Values.LISTEN_STRATEGY.getAddress(), listenStrategy);
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Lazy hash is 31 * (31 * 1 + a) + b, that is 961 + 31a + b for the field hashes a and b;
        // with a = 2 and b = 5 this gives 961 + 62 + 5 = 1028.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + assignMode.hashCode();
            result = prime * result + listenStrategy.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WebrtcNumberAssignmentPageOptions)) {
            return false;
        }
        final WebrtcNumberAssignmentPageOptions other = (WebrtcNumberAssignmentPageOptions) obj;
        // Applies only when both hashes are already cached: differing hashes prove the values
        // differ, while equal or uncached hashes fall through to the field comparison.
        if ((hash != 0 && other.hash != 0) && hash != other.hash) {
            return false;
        }
        if (!assignMode.equals(other.assignMode)) {
            return false;
        }
        if (!listenStrategy.equals(other.listenStrategy)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return store().toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final WebrtcNumberAssignmentPageOptions source) {
            return new Builder(source);
        }

        /**
         * Starts from defaults and replaces a setting only when fromString yields a present value,
         * so an absent key or text that does not parse leaves that setting at its WebrtcOptions
         * default.
         */
        public static Builder restore(final Store store) {
            Arguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            final Optional<WebrtcAssignMode> assignMode =
                    WebrtcAssignMode.fromString(store.getValue(Values.ASSIGN_MODE.getAddress()));
            if (assignMode.isPresent()) {
                builder.setAssignMode(assignMode.get());
            }
            final Optional<WebrtcListenStrategy> listenStrategy =
                    WebrtcListenStrategy.fromString(store.getValue(Values.LISTEN_STRATEGY.getAddress()));
            if (listenStrategy.isPresent()) {
                builder.setListenStrategy(listenStrategy.get());
            }
            return builder;
        }

        private WebrtcAssignMode assignMode;
        private WebrtcListenStrategy listenStrategy;

        {
            // The instance initializer runs before either constructor body, so a fresh builder has
            // the WebrtcOptions defaults and the copy constructor then overwrites them from the
            // source.
            assignMode = WebrtcOptions.getAssignModeDefault();
            listenStrategy = WebrtcOptions.getListenStrategyDefault();
        }

        private Builder() {
            // Empty.
        }

        private Builder(final WebrtcNumberAssignmentPageOptions source) {
            Arguments.checkNotNull(source, "source");
            this.assignMode = source.assignMode;
            this.listenStrategy = source.listenStrategy;
        }

        public WebrtcAssignMode getAssignMode() {
            return assignMode;
        }

        public Builder setAssignMode(final WebrtcAssignMode assignMode) {
            Arguments.checkNotNull(assignMode, "assignMode");
            this.assignMode = assignMode;
            return this;
        }

        public WebrtcListenStrategy getListenStrategy() {
            return listenStrategy;
        }

        public Builder setListenStrategy(final WebrtcListenStrategy listenStrategy) {
            Arguments.checkNotNull(listenStrategy, "listenStrategy");
            this.listenStrategy = listenStrategy;
            return this;
        }

        public WebrtcNumberAssignmentPageOptions build() {
            return new WebrtcNumberAssignmentPageOptions(this);
        }

        public Store store() {
            return build().store();
        }

        @Override
        public int hashCode() {
            // Builder hashing and equality go through a freshly built value on each call, so two
            // builders are equal exactly when they would build equal options; nothing is cached
            // here.
            return build().hashCode();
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
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

}
