/*
 * Holds the options for one network-controller choice: a required flag plus four optional values
 * (a record name, a name string, an address filter and an address version). Instances have final
 * fields and are only made through the nested Builder, which starts empty via newInstance, copies
 * an instance via copyOf, or reads a PbStore via restore. store and Builder.restore convert
 * between an instance and a PbStore, using the keys in the Values enum. Equality and hashing cover
 * all five fields, and the hash is cached after its first computation.
 */
package de.galberex.anfe_ipcx.request_router;

import com.google.common.primitives.Booleans;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.InAddressFilter;
import de.galberex.in.InAddressVersion;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class AnfeIpcxRequestRouterWizardNetworkControllerOptions {

    /**
     * Built from a fresh Builder, so it holds the Builder defaults: the flag is true and all four
     * optionals are empty; every caller of getDefaultInstance shares this one object.
     */
    private static final AnfeIpcxRequestRouterWizardNetworkControllerOptions DEFAULT_INSTANCE = new AnfeIpcxRequestRouterWizardNetworkControllerOptions(Builder.newInstance());

    public static AnfeIpcxRequestRouterWizardNetworkControllerOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Delegates to Builder.restore, so it throws PbRestorationException when the store lacks the
     * flag's address; absent optional fields come back empty rather than failing.
     */
    public static AnfeIpcxRequestRouterWizardNetworkControllerOptions restore(PbStore store) throws PbRestorationException {
        return Builder.restore(store).build();
    }

    /**
     * Always written by store and required by restore, unlike the four optionals below.
     */
    private final boolean createNewNetworkController;
    /**
     * None of these optionals is null after construction: Builder defaults them to
     * PbOptional.empty() and its setters reject null, and the private constructor can only be
     * reached through a Builder.
     */
    private final PbOptional<CsObjectRecordName> existingNetworkControllerId;
    private final PbOptional<String> newNetworkControllerName;
    private final PbOptional<InAddressFilter> newNetworkControllerIpAddress;
    private final PbOptional<InAddressVersion> newNetworkControllerIpVersion;

    /**
     * Copies the builder's current field references, so later setter calls on the same builder do
     * not affect this instance.
     */
    private AnfeIpcxRequestRouterWizardNetworkControllerOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        createNewNetworkController = builder.createNewNetworkController;
        existingNetworkControllerId = builder.existingNetworkControllerId;
        newNetworkControllerName = builder.newNetworkControllerName;
        newNetworkControllerIpAddress = builder.newNetworkControllerIpAddress;
        newNetworkControllerIpVersion = builder.newNetworkControllerIpVersion;
    }

    public boolean isCreateNewNetworkController() {
        return createNewNetworkController;
    }

    public PbOptional<CsObjectRecordName> getExistingNetworkControllerId() {
        return existingNetworkControllerId;
    }

    public PbOptional<String> getNewNetworkControllerName() {
        return newNetworkControllerName;
    }

    public PbOptional<InAddressFilter> getNewNetworkControllerIpAddress() { return newNetworkControllerIpAddress; }

    public PbOptional<InAddressVersion> getNewNetworkControllerIpVersion() { return newNetworkControllerIpVersion; }

    /**
     * Returns a builder preloaded with this instance's values; changing it and calling build
     * yields a new instance and leaves this one as it is.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * The flag is written on every call; each optional is written only when present, so an empty
     * value leaves no address in the store and restore then reads it back as empty.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        storeBuilder.setValueBool(Values.CREATE_NEW_NETWORK_CONTROLLER.getAddress(), createNewNetworkController);
        // The record name, address filter and version are written as their toString text, and
        // Builder.restore parses them back with the matching fromString methods; the name string
        // is written unchanged.
        if (existingNetworkControllerId.isPresent())
            storeBuilder.setValue(Values.EXISTING_NETWORK_CONTOLLER_ID.getAddress(), existingNetworkControllerId.get().toString());
        if (newNetworkControllerName.isPresent())
            storeBuilder.setValue(Values.NEW_NETWORK_CONTROLLER_COMMENT.getAddress(), newNetworkControllerName.get());
        if (newNetworkControllerIpAddress.isPresent())
            storeBuilder.setValue(Values.NEW_NETWORK_CONTROLLER_IP_ADDRESS.getAddress(), newNetworkControllerIpAddress.get().toString());
        if (newNetworkControllerIpVersion.isPresent())
            storeBuilder.setValue(Values.NEW_NETWORK_CONTROLLER_IP_VERSION.getAddress(), newNetworkControllerIpVersion.get().toString());

        return storeBuilder.build();
    }

    /**
     * Cached hashCode result, where 0 means not yet computed; if the real hash happens to be 0 it
     * is recomputed on each call, which costs time but gives the same result.
     */
    private int hash;

    @Override
    public int hashCode() {
        // Standard 31-multiplier combination. For example, with the flag true, Guava's
        // Booleans.hashCode gives 1231, so after the first step result is 31 * 1 + 1231 = 1262,
        // and each optional's hash is then added to 31 times the running value.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + Booleans.hashCode(createNewNetworkController);
            result = prime * result + existingNetworkControllerId.hashCode();
            result = prime * result + newNetworkControllerName.hashCode();
            result = prime * result + newNetworkControllerIpAddress.hashCode();
            result = prime * result + newNetworkControllerIpVersion.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof AnfeIpcxRequestRouterWizardNetworkControllerOptions))
            return false;
        AnfeIpcxRequestRouterWizardNetworkControllerOptions other = (AnfeIpcxRequestRouterWizardNetworkControllerOptions) obj;
        // Shortcut: when both hashes are already cached and differ, the objects cannot be equal;
        // if either is still 0, the full field comparison below decides.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash))
            return false;
        if (createNewNetworkController != other.createNewNetworkController)
            return false;
        if (!existingNetworkControllerId.equals(other.existingNetworkControllerId))
            return false;
        if (!newNetworkControllerName.equals(other.newNetworkControllerName))
            return false;
        if (!newNetworkControllerIpAddress.equals(other.newNetworkControllerIpAddress))
            return false;
        if (!newNetworkControllerIpVersion.equals(other.newNetworkControllerIpVersion))
            return false;
        return true;
    }

    @Override
    public String toString() {
        // Renders the stored form, so the text shows the flag and only those optionals that are
        // present.
        return store().toString();
    }

    /**
     * Mutable counterpart of the options; build can be called repeatedly, and each call produces
     * an independent instance from the current values.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(AnfeIpcxRequestRouterWizardNetworkControllerOptions source) {
            return new Builder(source);
        }

        /**
         * Starts from the defaults and overwrites them with what the store holds; only the flag is
         * mandatory, and a missing flag aborts with a missing-address exception before any
         * optional is read.
         */
        public static Builder restore(PbStore store) throws PbRestorationException {
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();

            PbOptional<Boolean> createNewNetworkController = store.getValueBool(Values.CREATE_NEW_NETWORK_CONTROLLER.getAddress());
            if (!createNewNetworkController.isPresent())
                throw PbRestorationException.newMissingAddressInstance(Values.CREATE_NEW_NETWORK_CONTROLLER.getAddress());
            builder.setCreateNewNetworkController(createNewNetworkController.get());

            // getValue's optional is handed straight to fromString, and the setter is called only
            // when a parsed name is present; otherwise the builder keeps its empty default.
            PbOptional<CsObjectRecordName> existingNetworkControllerId = CsObjectRecordName.fromString(store.getValue(Values.EXISTING_NETWORK_CONTOLLER_ID.getAddress()));
            if (existingNetworkControllerId.isPresent())
                builder.setExistingNetworkControllerId(existingNetworkControllerId);

            PbOptional<String> newNetworkControllerName = store.getValue(Values.NEW_NETWORK_CONTROLLER_COMMENT.getAddress());
            if (newNetworkControllerName.isPresent())
                builder.setNewNetworkControllerName(newNetworkControllerName.get());

            PbOptional<String> newNetworkControllerNetworkAddressString = store.getValue(Values.NEW_NETWORK_CONTROLLER_IP_ADDRESS.getAddress());
            // Presence is checked on the raw string here, and the optional string itself is passed
            // to InAddressFilter.fromString, whose result goes to the setter.
            if (newNetworkControllerNetworkAddressString.isPresent())
                builder.setNewNetworkControllerIpAddress(InAddressFilter.fromString(newNetworkControllerNetworkAddressString));

            // Parsed the same way as the record name: the stored text is passed in as an optional,
            // and the setter is called only on a present result.
            PbOptional<InAddressVersion> newNetworkControllerIpVersion = InAddressVersion.fromString(store.getValue(Values.NEW_NETWORK_CONTROLLER_IP_VERSION.getAddress()));
            if (newNetworkControllerIpVersion.isPresent())
                builder.setNewNetworkControllerIpVersion(newNetworkControllerIpVersion);

            return builder;
        }

        private boolean createNewNetworkController;
        private PbOptional<CsObjectRecordName> existingNetworkControllerId;
        private PbOptional<String> newNetworkControllerName;
        private PbOptional<InAddressFilter> newNetworkControllerIpAddress;
        private PbOptional<InAddressVersion> newNetworkControllerIpVersion;


        /**
         * Defaults shared by newInstance and DEFAULT_INSTANCE: a new controller is requested, and
         * no existing id, name, address or version is set.
         */
        private Builder() {
            createNewNetworkController = true;
            existingNetworkControllerId = PbOptional.empty();
            newNetworkControllerName = PbOptional.empty();
            newNetworkControllerIpAddress = PbOptional.empty();
            newNetworkControllerIpVersion = PbOptional.empty();
        }

        /**
         * Copies the source's field references, giving the builder the same values as the instance
         * it came from.
         */
        private Builder(AnfeIpcxRequestRouterWizardNetworkControllerOptions source) {
            PbArguments.checkNotNull(source, "source");

            createNewNetworkController = source.createNewNetworkController;
            existingNetworkControllerId = source.existingNetworkControllerId;
            newNetworkControllerName = source.newNetworkControllerName;
            newNetworkControllerIpAddress = source.newNetworkControllerIpAddress;
            newNetworkControllerIpVersion = source.newNetworkControllerIpVersion;
        }

        public boolean isCreateNewNetworkController() {
            return createNewNetworkController;
        }

        public Builder setCreateNewNetworkController(boolean createNewNetworkController) {
            PbArguments.checkNotNull(createNewNetworkController, "createNewNetworkController");
            this.createNewNetworkController = createNewNetworkController;
            return this;
        }

        public PbOptional<CsObjectRecordName> getExistingNetworkControllerId() {
            return existingNetworkControllerId;
        }

        /**
         * The optional-taking setter rejects null; passing PbOptional.empty() is how a caller
         * clears the value.
         */
        public Builder setExistingNetworkControllerId(PbOptional<CsObjectRecordName> existingNetworkControllerId) {
            PbArguments.checkNotNull(existingNetworkControllerId, "existingNetworkControllerId");
            this.existingNetworkControllerId = existingNetworkControllerId;
            return this;
        }

        /**
         * Convenience overload that wraps the value with PbOptional.of and reuses the
         * optional-taking setter and its null check.
         */
        public Builder setExistingNetworkControllerId(CsObjectRecordName existingNetworkControllerId) {
            return setExistingNetworkControllerId(PbOptional.of(existingNetworkControllerId));
        }

        public PbOptional<String> getNewNetworkControllerName() {
            return newNetworkControllerName;
        }

        public Builder setNewNetworkControllerName(PbOptional<String> newNetworkControllerName) {
            PbArguments.checkNotNull(newNetworkControllerName, "newNetworkControllerName");
            this.newNetworkControllerName = newNetworkControllerName;
            return this;
        }

        public Builder setNewNetworkControllerName(String newNetworkControllerName) {
            return setNewNetworkControllerName(PbOptional.of(newNetworkControllerName));
        }

        public PbOptional<InAddressFilter> getNewNetworkControllerIpAddress() { return newNetworkControllerIpAddress; }

        public Builder setNewNetworkControllerIpAddress(PbOptional<InAddressFilter> newNetworkControllerIpAddress) {
            PbArguments.checkNotNull(newNetworkControllerIpAddress, "newNetworkControllerIpAddress");
            this.newNetworkControllerIpAddress = newNetworkControllerIpAddress;
            return this;
        }

        public Builder setNewNetworkControllerIpAddress(InAddressFilter newNetworkControllerIpAddress) {
            return setNewNetworkControllerIpAddress(PbOptional.of(newNetworkControllerIpAddress));
        }

        public PbOptional<InAddressVersion> getNewNetworkControllerIpVersion() { return newNetworkControllerIpVersion; }

        public Builder setNewNetworkControllerIpVersion(PbOptional<InAddressVersion> newNetworkControllerIpVersion) {
            PbArguments.checkNotNull(newNetworkControllerIpVersion, "newNetworkControllerIpVersion");
            this.newNetworkControllerIpVersion = newNetworkControllerIpVersion;
            return this;
        }

        public Builder setNewNetworkControllerIpVersion(InAddressVersion newNetworkControllerIpVersion) {
            return setNewNetworkControllerIpVersion(PbOptional.of(newNetworkControllerIpVersion));
        }

        /**
         * Each call creates a new instance, so the builder can keep being changed and built again.
         */
        public AnfeIpcxRequestRouterWizardNetworkControllerOptions build() {
            return new AnfeIpcxRequestRouterWizardNetworkControllerOptions(this);
        }

        /**
         * Hashing, equality and text all go through a freshly built instance, so two builders with
         * the same values are equal; results follow the current values and change after any setter
         * call.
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
            Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }

    /**
     * Maps each field to the PbStore key that store writes and restore reads; changing a key
     * string means stores written with the old key no longer restore that field. The name value
     * uses NEW_NETWORK_CONTROLLER_COMMENT, whose key is "newNetworkControllerName".
     */
    private static enum Values implements PbStoreField {

        CREATE_NEW_NETWORK_CONTROLLER("createNewNetworkController"),
        EXISTING_NETWORK_CONTOLLER_ID("existingNetworkControllerId"),
        NEW_NETWORK_CONTROLLER_COMMENT("newNetworkControllerName"),
        NEW_NETWORK_CONTROLLER_IP_ADDRESS("newNetworkControllerIpAddress"),
        NEW_NETWORK_CONTROLLER_IP_VERSION("newNetworkControllerIpVersion");

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");

            // Each key string is wrapped into a PbStoreAddress once, when the enum is initialised,
            // and the same address object is returned on every getAddress call.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }
}
