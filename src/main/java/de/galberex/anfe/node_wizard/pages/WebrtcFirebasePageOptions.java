/*
 * Holds four immutable page options: an on/off flag, a network controller selection and two
 * optional strings. Every instance is made by the nested Builder, which starts from defaults,
 * copies an existing instance or is filled from a PbStore. store writes only the flag and the
 * selection under the addresses in Values, and restore reads back only those two, so the optional
 * strings are not carried through a store round trip. Builder equality, hashing and text each
 * build a temporary instance and delegate to it.
 */
package de.galberex.anfe.node_wizard.pages;

import com.google.common.primitives.Booleans;

import de.galberex.anfe.config.telephony.presets.WebrtcHttpClientNetworkControllerSelection;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class WebrtcFirebasePageOptions { // imm
    public static WebrtcFirebasePageOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static WebrtcFirebasePageOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Built from a fresh builder, so it holds the builder defaults: flag false,
     * USE_SAME_AS_WEBSOCKET, and both strings empty.
     */
    private static final WebrtcFirebasePageOptions DEFAULT_INSTANCE = new WebrtcFirebasePageOptions(Builder.newInstance());

    private final boolean enableFirebase;
    private final WebrtcHttpClientNetworkControllerSelection networkControllerSelection;
    private final PbOptional<String> notificationClientConfiguration;
    private final PbOptional<String> notificationServiceAccount;
    /**
     * Lazily cached hash code, where 0 means not yet computed; it is the only field written after
     * construction.
     */
    private int hash;

    /**
     * Copies the builder's current values; the builder setters reject null, so every field here is
     * non-null, and hashCode and equals call methods on them without checks.
     */
    private WebrtcFirebasePageOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.enableFirebase = builder.enableFirebase;
        this.networkControllerSelection = builder.networkControllerSelection;
        this.notificationClientConfiguration = builder.notificationClientConfiguration;
        this.notificationServiceAccount = builder.notificationServiceAccount;
        return;
    }

    public boolean isEnableFirebase() {
        return enableFirebase;
    }

    public WebrtcHttpClientNetworkControllerSelection getNetworkControllerSelection() {
        return networkControllerSelection;
    }

    public PbOptional<String> getNotificationClientConfiguration() {
        return notificationClientConfiguration;
    }

    public PbOptional<String> getNotificationServiceAccount() {
        return notificationServiceAccount;
    }

    /**
     * Only two entries are written; the selection is stored as its toString text, which restore
     * later parses back with fromString.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValueBool(Values.ENABLE_FIREBASE.getAddress(), this.enableFirebase);
        storeBuilder.setValue(Values.NETWORK_CONTROLLER_SELECTION.getAddress(), this.networkControllerSelection.toString());
        return storeBuilder.build();
    }

    /**
     * Returns a builder preloaded with this instance's values, so callers change one option and
     * rebuild without touching this object.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // If the computed hash happens to be 0, it is recomputed on every call, because 0 also
        // marks an empty cache.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            // Booleans.hashCode gives 1231 for true and 1237 for false, so with the flag true this
            // step yields 31 * 1 + 1231 = 1262.
            result = (prime * result) + Booleans.hashCode(this.enableFirebase);
            result = (prime * result) + this.networkControllerSelection.hashCode();
            result = (prime * result) + this.notificationClientConfiguration.hashCode();
            result = (prime * result) + this.notificationServiceAccount.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof WebrtcFirebasePageOptions)) return false; else {
            final WebrtcFirebasePageOptions other = (WebrtcFirebasePageOptions)obj;
            // Quick rejection when both hashes are already cached and differ; if either is still
            // 0, the field-by-field comparison below decides.
            if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) return false;
            if (this.enableFirebase != other.enableFirebase) return false;
            if (!this.networkControllerSelection.equals(other.networkControllerSelection)) return false;
            if (!this.notificationClientConfiguration.equals(other.notificationClientConfiguration)) return false;
            if (!this.notificationServiceAccount.equals(other.notificationServiceAccount)) return false;
            return true;
        }
    }

    @Override
    public String toString() {
        // Text comes from the store, so the two optional strings never appear in it.
        return store().toString();
    }

    public static final class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(WebrtcFirebasePageOptions source) {
            return new Builder(source);
        }

        /**
         * Entries that are missing, or whose selection text fromString does not recognise, leave
         * the builder defaults in place. For example, an empty store gives a builder equal to
         * newInstance.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();
            final PbOptional<Boolean> enableFirebase = store.getValueBool(Values.ENABLE_FIREBASE.getAddress());
            if (enableFirebase.isPresent()) builder.setEnableFirebase(enableFirebase.get());
            final PbOptional<WebrtcHttpClientNetworkControllerSelection> networkControllerSelection = WebrtcHttpClientNetworkControllerSelection.fromString(store.getValue(Values.NETWORK_CONTROLLER_SELECTION.getAddress()));
            if (networkControllerSelection.isPresent()) builder.setNetworkControllerSelection(networkControllerSelection.get());
            return builder;
        }

        /**
         * Defaults used by newInstance, by restore for absent entries, and therefore by
         * DEFAULT_INSTANCE.
         */
        private boolean enableFirebase = false;
        private WebrtcHttpClientNetworkControllerSelection networkControllerSelection = WebrtcHttpClientNetworkControllerSelection.USE_SAME_AS_WEBSOCKET;
        private PbOptional<String> notificationClientConfiguration = PbOptional.empty();
        private PbOptional<String> notificationServiceAccount = PbOptional.empty();

        private Builder() { }

        /**
         * Field-by-field copy of the source, so build on an unchanged copy yields an instance
         * equal to the source.
         */
        private Builder(WebrtcFirebasePageOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.enableFirebase = source.enableFirebase;
            this.networkControllerSelection = source.networkControllerSelection;
            this.notificationClientConfiguration = source.notificationClientConfiguration;
            this.notificationServiceAccount = source.notificationServiceAccount;
            return;
        }

        public boolean isEnableFirebase() {
            return enableFirebase;
        }

        public Builder setEnableFirebase(boolean enableFirebase) {
            PbArguments.checkNotNull(enableFirebase, "enableFirebase");
            this.enableFirebase = enableFirebase;
            return this;
        }

        public WebrtcHttpClientNetworkControllerSelection getNetworkControllerSelection() {
            return networkControllerSelection;
        }

        public Builder setNetworkControllerSelection(WebrtcHttpClientNetworkControllerSelection networkControllerSelection) {
            PbArguments.checkNotNull(networkControllerSelection, "networkControllerSelection");
            this.networkControllerSelection = networkControllerSelection;
            return this;
        }

        public PbOptional<String> getNotificationClientConfiguration() {
            return notificationClientConfiguration;
        }

        /**
         * To clear a value, pass PbOptional.empty(); the String overload below always produces a
         * present optional.
         */
        public Builder setNotificationClientConfiguration(PbOptional<String> notificationClientConfiguration) {
            PbArguments.checkNotNull(notificationClientConfiguration, "notificationClientConfiguration");
            this.notificationClientConfiguration = notificationClientConfiguration;
            return this;
        }

        /**
         * Wraps the text with PbOptional.of, so the result depends on how PbOptional.of treats its
         * argument.
         */
        public Builder setNotificationClientConfiguration(String notificationClientConfiguration) {
            return setNotificationClientConfiguration(PbOptional.of(notificationClientConfiguration));
        }

        public PbOptional<String> getNotificationServiceAccount() {
            return notificationServiceAccount;
        }

        public Builder setNotificationServiceAccount(PbOptional<String> notificationServiceAccount) {
            PbArguments.checkNotNull(notificationServiceAccount, "notificationServiceAccount");
            this.notificationServiceAccount = notificationServiceAccount;
            return this;
        }

        public Builder setNotificationServiceAccount(String notificationServiceAccount) {
            return setNotificationServiceAccount(PbOptional.of(notificationServiceAccount));
        }

        /**
         * Each call makes a new instance from the current field values; later setter calls on this
         * builder reassign its own fields and do not alter instances already built.
         */
        public WebrtcFirebasePageOptions build() {
            return new WebrtcFirebasePageOptions(this);
        }

        /**
         * Equivalent to build().store(), so it writes the same two entries as an instance would.
         */
        public PbStore store() {
            return build().store();
        }

        /**
         * A new instance is built on every call, so the cached hash is not reused between calls
         * and stays consistent with equals below.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            // Two builders are equal when the instances they would build now are equal. Because
            // this depends on mutable state, a builder used as a hash key changes its hash when a
            // setter is called.
            if (!(obj instanceof Builder)) return false; else {
                final Builder other = (Builder)obj;
                return build().equals(other.build());
            }
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    private static enum Stores implements PbStoreField {
        ;

        private final PbStoreAddress address;

        private Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
            return;
        }

        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Store keys for the persisted options. Each constant wraps its string in a PbStoreAddress
     * once, when the enum is initialised.
     */
    private static enum Values implements PbStoreField {
        ENABLE_FIREBASE("enableFirebase"),
        NETWORK_CONTROLLER_SELECTION("networkControllerSelection"),
        VISIBLE("visible");

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
            return;
        }

        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
