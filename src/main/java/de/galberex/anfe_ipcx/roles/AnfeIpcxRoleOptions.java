/*
 * Holds three optional role properties (an id, a display name and a nested permissions object) and
 * converts them to and from a PbStore. Values are gathered in the mutable Builder, and build()
 * turns its current fields into a new instance. restore reads a store into a Builder and builds
 * it, while store writes only the present fields, so absent fields stay absent across a round
 * trip. The enums Values and Stores fix the store addresses and separate plain string entries from
 * the nested permissions store. Equality compares all three fields and uses the lazily cached hash
 * as a shortcut.
 */
package de.galberex.anfe_ipcx.roles;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public class AnfeIpcxRoleOptions implements PbToStoreConvertible {

    private final PbOptional<String> id;
    private final PbOptional<String> displayName;
    private final PbOptional<AnfeIpcxPermissions> permissions;
    /**
     * Cached hashCode result; 0 means not yet computed, so a result that is itself 0 is computed
     * again on every call.
     */
    private int hash;

    /**
     * Shared instance with all three fields empty, built from a fresh Builder.
     */
    private static final AnfeIpcxRoleOptions DEFAULT_INSTANCE = new AnfeIpcxRoleOptions(Builder.newInstance());

    /**
     * Addresses of entries kept as plain string values through setValue and getValue.
     */
    private enum Values implements PbStoreField {
        ID("id"),
        DISPLAY_NAME("displayName");

        private final PbStoreAddress address;

        Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Addresses of entries kept as nested stores through setStore and getStore; permissions is the
     * only such entry.
     */
    private enum Stores implements PbStoreField {
        PERMISSIONS("permissions");

        private final PbStoreAddress address;

        Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
    }

    public static AnfeIpcxRoleOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * A store that lacks an entry leaves the matching field empty rather than failing.
     */
    public static AnfeIpcxRoleOptions restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Takes the builder's three optionals as they are; later setter calls replace the builder's
     * own fields and do not reach this instance.
     */
    public AnfeIpcxRoleOptions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.id = builder.id;
        this.displayName = builder.displayName;
        this.permissions = builder.permissions;
    }

    public PbOptional<String> getId() {
        return id;
    }

    public PbOptional<String> getDisplayName() {
        return displayName;
    }

    public PbOptional<AnfeIpcxPermissions> getPermissions() {
        return permissions;
    }

    /**
     * Writes only the present fields, so an instance with every field empty sets no entries here.
     * Permissions go in as their own nested store under the permissions address.
     */
    @Override
    public PbStore store(PbStoreOptions options) {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (id.isPresent()) {
            storeBuilder.setValue(Values.ID.getAddress(), id.get());
        }
        if (displayName.isPresent()) {
            storeBuilder.setValue(Values.DISPLAY_NAME.getAddress(), displayName.get());
        }
        if (permissions.isPresent()) {
            storeBuilder.setStore(Stores.PERMISSIONS.getAddress(), permissions.get().store());
        }
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Computed once and then cached: with field hashes a, b and c the result is
        // 31*(31*(31+a)+b)+c, so a=1, b=2, c=3 gives 31*(31*32+2)+3 = 31*994+3 = 30817.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + id.hashCode();
            result = prime * result + displayName.hashCode();
            result = prime * result + permissions.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnfeIpcxRoleOptions)) {
            return false;
        }
        AnfeIpcxRoleOptions other = (AnfeIpcxRoleOptions) obj;
        // Differing hashes prove inequality early only when both have already been cached;
        // otherwise the fields are compared one by one.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        if (!id.equals(other.id)) {
            return false;
        }
        if (!displayName.equals(other.displayName)) {
            return false;
        }
        if (!permissions.equals(other.permissions)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Text output goes through the store form with the to-string options, so it shows the same
        // field layout as storage.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Mutable collector of the three fields; every setter returns the builder for chaining, and
     * the optional-taking setters reject a null optional.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(AnfeIpcxRoleOptions source) {
            return new Builder(source);
        }

        /**
         * Reads each known address in turn: a present value is set and an absent one keeps the
         * empty default. The permissions sub-store is turned back into an object by
         * AnfeIpcxPermissions.restore.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();
            PbOptional<String> id = store.getValue(Values.ID.getAddress());
            if (id.isPresent()) {
                builder.setId(id.get());
            }
            PbOptional<String> displayName = store.getValue(Values.DISPLAY_NAME.getAddress());
            if (displayName.isPresent()) {
                builder.setDisplayName(displayName.get());
            }
            PbOptional<PbStore> permissionsStore = store.getStore(Stores.PERMISSIONS.getAddress());
            if (permissionsStore.isPresent()) {
                builder.setPermissions(AnfeIpcxPermissions.restore(permissionsStore.get()));
            }
            return builder;
        }

        /**
         * Fields start empty, so a fresh builder builds the same content as the default instance.
         */
        private PbOptional<String> id = PbOptional.empty();
        private PbOptional<String> displayName = PbOptional.empty();
        private PbOptional<AnfeIpcxPermissions> permissions = PbOptional.empty();

        private Builder() {
        }

        /**
         * Starts from the source's current fields; newBuilder uses this so a changed copy of an
         * instance can be made.
         */
        private Builder(AnfeIpcxRoleOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.id = source.id;
            this.displayName = source.displayName;
            this.permissions = source.permissions;
        }

        public PbOptional<String> getId() {
            return id;
        }

        public Builder setId(PbOptional<String> id) {
            PbArguments.checkNotNull(id, "id");
            this.id = id;
            return this;
        }

        public Builder setId(String id) {
            return setId(PbOptional.of(id));
        }

        public PbOptional<String> getDisplayName() {
            return displayName;
        }

        public Builder setDisplayName(PbOptional<String> displayName) {
            PbArguments.checkNotNull(displayName, "displayName");
            this.displayName = displayName;
            return this;
        }

        public Builder setDisplayName(String displayName) {
            return setDisplayName(PbOptional.of(displayName));
        }

        public PbOptional<AnfeIpcxPermissions> getPermissions() {
            return permissions;
        }

        public Builder setPermissions(PbOptional<AnfeIpcxPermissions> permissions) {
            PbArguments.checkNotNull(permissions, "permissions");
            this.permissions = permissions;
            return this;
        }

        public Builder setPermissions(AnfeIpcxPermissions permissions) {
            return setPermissions(PbOptional.of(permissions));
        }

        public AnfeIpcxRoleOptions build() {
            return new AnfeIpcxRoleOptions(this);
        }

        public PbStore store(PbStoreOptions options) {
            return build().store(options);
        }

        /**
         * Builds a new instance on each call, so a builder's hash and equality follow its current
         * fields and change after a setter is called.
         */
        @Override
        public int hashCode() {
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
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }
    }
}
