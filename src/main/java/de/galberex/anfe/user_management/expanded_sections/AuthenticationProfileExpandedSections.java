/*
 * Holds an immutable set of seven Boolean section flags and converts it to and from a PbStore,
 * using the key names defined in the Values enum. Instances are made only through the nested
 * Builder. Its no-argument constructor supplies the defaults, in which only securitySettings
 * starts true. restore reads whichever keys a store holds on top of those defaults, while store
 * writes all seven back. newBuilder copies an instance into a fresh Builder so it can be changed,
 * and equality, hashing and toString all work on the seven flag values.
 */
package de.galberex.anfe.user_management.expanded_sections;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class AuthenticationProfileExpandedSections {

    public static AuthenticationProfileExpandedSections getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Keys missing from the store keep their Builder defaults, so an empty store yields an
     * instance equal to getDefaultInstance().
     */
    public static AuthenticationProfileExpandedSections restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Built from a fresh Builder, so it carries the constructor defaults. isDefault compares
     * against it by value, not by identity.
     */
    private static final AuthenticationProfileExpandedSections DEFAULT_INSTANCE =
            new AuthenticationProfileExpandedSections(Builder.newInstance());

    /**
     * None of the seven flags is ever null: the Builder starts them non-null and every setter
     * rejects null. hashCode and equals rely on this when they call methods on the fields
     * directly.
     */
    private final Boolean general;

    private final Boolean object;

    private final Boolean securitySettings;

    private final Boolean clientAuthentication;

    private final Boolean serverAuthentication;

    private final Boolean replication;

    private final Boolean unboundSettings;

    /**
     * Copies the builder's current values, so later changes to that builder do not affect this
     * instance.
     */
    private AuthenticationProfileExpandedSections(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");

        this.general = builder.general;
        this.object = builder.object;
        this.securitySettings = builder.securitySettings;
        this.clientAuthentication = builder.clientAuthentication;
        this.serverAuthentication = builder.serverAuthentication;
        this.replication = builder.replication;
        this.unboundSettings = builder.unboundSettings;
    }

    public Boolean getGeneral() {
        return this.general;
    }

    public Boolean getObject() {
        return this.object;
    }

    public Boolean getSecuritySettings() {
        return this.securitySettings;
    }

    public Boolean getClientAuthentication() {
        return this.clientAuthentication;
    }

    public Boolean getServerAuthentication() {
        return this.serverAuthentication;
    }

    public Boolean getReplication() {
        return this.replication;
    }

    public Boolean getUnboundSettings() {
        return this.unboundSettings;
    }

    /**
     * Returns true for any instance whose flags match the defaults (all false except
     * securitySettings true), whether or not it is the shared default object.
     */
    public boolean isDefault() {
        return this.equals(DEFAULT_INSTANCE);
    }

    /**
     * Writes every flag, including those equal to their default, so the result holds all seven
     * keys and not only the changed ones.
     */
    public PbStore store() {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValue(Values.GENERAL.getAddress(), this.general);
        storeBuilder.setValue(Values.OBJECT.getAddress(), this.object);
        storeBuilder.setValue(Values.SECURITY_SETTINGS.getAddress(), this.securitySettings);
        storeBuilder.setValue(Values.CLIENT_AUTHENTICATION.getAddress(), this.clientAuthentication);
        storeBuilder.setValue(Values.SERVER_AUTHENTICATION.getAddress(), this.serverAuthentication);
        storeBuilder.setValue(Values.REPLICATION.getAddress(), this.replication);
        storeBuilder.setValueBool(Values.UNBOUND_SETTINGS.getAddress(), this.unboundSettings);

        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Caches the result of hashCode; 0 means the hash has not been computed yet.
     */
    private int hash;

    @Override
    public int hashCode() {
        int result = this.hash;

        // A hash that really works out to 0 is recomputed on every call, because 0 doubles as the
        // not-computed marker.
        if (result == 0) {
            final int prime = 31;

            result = 1;
            // Folds in the Boolean hash codes (1231 for true, 1237 for false) in field order.
            // Reordering these lines changes every hash, although equality stays the same.
            result = prime * result + this.general.hashCode();
            result = prime * result + this.object.hashCode();
            result = prime * result + this.securitySettings.hashCode();
            result = prime * result + this.clientAuthentication.hashCode();
            result = prime * result + this.serverAuthentication.hashCode();
            result = prime * result + this.replication.hashCode();
            result = prime * result + this.unboundSettings.hashCode();
            this.hash = result;
        }

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof AuthenticationProfileExpandedSections)) {
            return false;
        }

        final AuthenticationProfileExpandedSections other = (AuthenticationProfileExpandedSections) obj;

        // Cached hashes are compared only when both sides have already computed one. Unequal
        // hashes prove the instances differ, while equal hashes still fall through to the field
        // checks.
        if (this.hash != 0 && other.hash != 0) {
            if (this.hash != other.hash) {
                return false;
            }
        }

        if (!this.general.equals(other.general)) {
            return false;
        }
        if (!this.object.equals(other.object)) {
            return false;
        }
        if (!this.securitySettings.equals(other.securitySettings)) {
            return false;
        }
        if (!this.clientAuthentication.equals(other.clientAuthentication)) {
            return false;
        }
        if (!this.serverAuthentication.equals(other.serverAuthentication)) {
            return false;
        }
        if (!this.unboundSettings.equals(other.unboundSettings)) {
            return false;
        }
        if (!this.replication.equals(other.replication)) {
            return false;
        }

        return true;
    }

    /**
     * Delegates to store(), so the text is whatever the PbStore built from all seven flags prints.
     */
    @Override
    public String toString() {
        return this.store().toString();
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * A null source is rejected by the check in the private copy constructor.
         */
        public static Builder copyOf(final AuthenticationProfileExpandedSections source) {
            return new Builder(source);
        }

        /**
         * Applies general first because setGeneral overwrites all seven flags; any individual key
         * read after it then overrides that blanket value. For example, a store holding
         * general=true and replication=false gives every flag true except replication.
         */
        public static Builder restore(final PbStore store) {
            PbArguments.checkNotNull(store, "store");

            final Builder builder = Builder.newInstance();

            final PbOptional<Boolean> general = store.getValueBool(Values.GENERAL.getAddress());
            if (general.isPresent()) {
                builder.setGeneral(general.get());
            }

            final PbOptional<Boolean> object = store.getValueBool(Values.OBJECT.getAddress());
            if (object.isPresent()) {
                builder.setObject(object.get());
            }

            final PbOptional<Boolean> securitySettings = store.getValueBool(Values.SECURITY_SETTINGS.getAddress());
            if (securitySettings.isPresent()) {
                builder.setSecuritySettings(securitySettings.get());
            }

            final PbOptional<Boolean> clientAuthentication =
                    store.getValueBool(Values.CLIENT_AUTHENTICATION.getAddress());
            if (clientAuthentication.isPresent()) {
                builder.setClientAuthentication(clientAuthentication.get());
            }

            final PbOptional<Boolean> serverAuthentication =
                    store.getValueBool(Values.SERVER_AUTHENTICATION.getAddress());
            if (serverAuthentication.isPresent()) {
                builder.setServerAuthentication(serverAuthentication.get());
            }

            final PbOptional<Boolean> replication = store.getValueBool(Values.REPLICATION.getAddress());
            if (replication.isPresent()) {
                builder.setReplication(replication.get());
            }

            final PbOptional<Boolean> unboundSettings = store.getValueBool(Values.UNBOUND_SETTINGS.getAddress());
            if (unboundSettings.isPresent()) {
                builder.setUnboundSettings(unboundSettings.get());
            }

            return builder;
        }

        private Boolean general;

        private Boolean object;

        private Boolean securitySettings;

        private Boolean clientAuthentication;

        private Boolean serverAuthentication;

        private Boolean replication;

        private Boolean unboundSettings;

        /**
         * These defaults apply to every new builder, and so to DEFAULT_INSTANCE and to any key
         * absent from a restored store.
         */
        private Builder() {
            this.general = false;
            this.object = false;
            this.securitySettings = true;
            this.clientAuthentication = false;
            this.serverAuthentication = false;
            this.replication = false;
            this.unboundSettings = false;
        }

        private Builder(final AuthenticationProfileExpandedSections source) {
            PbArguments.checkNotNull(source, "source");

            this.general = source.general;
            this.object = source.object;
            this.securitySettings = source.securitySettings;
            this.clientAuthentication = source.clientAuthentication;
            this.serverAuthentication = source.serverAuthentication;
            this.replication = source.replication;
            this.unboundSettings = source.unboundSettings;
        }

        public Boolean getGeneral() {
            return this.general;
        }

        /**
         * Besides general, copies the value into every other flag, discarding earlier per-section
         * settings. To make a section differ, call its own setter after this one.
         */
        public Builder setGeneral(final Boolean value) {
            PbArguments.checkNotNull(value, "general");

            this.general = value;

            this.object = value;
            this.securitySettings = value;
            this.clientAuthentication = value;
            this.serverAuthentication = value;
            this.replication = value;
            this.unboundSettings = value;

            return this;
        }

        public Boolean getObject() {
            return this.object;
        }

        public Builder setObject(final Boolean value) {
            PbArguments.checkNotNull(value, "object");

            this.object = value;

            return this;
        }

        public Boolean getSecuritySettings() {
            return this.securitySettings;
        }

        public Builder setSecuritySettings(final Boolean value) {
            PbArguments.checkNotNull(value, "securitySettings");

            this.securitySettings = value;

            return this;
        }

        public Boolean getClientAuthentication() {
            return this.clientAuthentication;
        }

        public Builder setClientAuthentication(final Boolean value) {
            PbArguments.checkNotNull(value, "clientAuthentication");

            this.clientAuthentication = value;

            return this;
        }

        public Boolean getServerAuthentication() {
            return this.serverAuthentication;
        }

        public Builder setServerAuthentication(final Boolean value) {
            PbArguments.checkNotNull(value, "serverAuthentication");

            this.serverAuthentication = value;

            return this;
        }

        public Boolean getReplication() {
            return this.replication;
        }

        public Builder setReplication(final Boolean value) {
            PbArguments.checkNotNull(value, "replication");

            this.replication = value;

            return this;
        }

        public Boolean getUnboundSettings() {
            return this.unboundSettings;
        }

        public Builder setUnboundSettings(final Boolean value) {
            PbArguments.checkNotNull(value, "unboundSettings");

            this.unboundSettings = value;

            return this;
        }

        /**
         * Each call returns a new instance; the builder stays usable and can be changed and built
         * again.
         */
        public AuthenticationProfileExpandedSections build() {
            return new AuthenticationProfileExpandedSections(this);
        }

        public PbStore store() {
            return this.build().store();
        }

        /**
         * Builds a temporary instance on every call so that a builder hashes like the instance it
         * would produce. The result changes whenever a setter runs, so a builder kept in a
         * hash-based collection must not be modified.
         */
        @Override
        public int hashCode() {
            return this.build().hashCode();
        }

        /**
         * Two builders are equal when the instances they would build are equal. A builder never
         * equals a built instance, because the type check requires Builder.
         */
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

    /**
     * Each constant's string is the key used in the PbStore. Changing one means restore no longer
     * finds values written under the old key.
     */
    private enum Values implements PbStoreField {

        GENERAL("general"),

        OBJECT("object"),

        SECURITY_SETTINGS("securitySettings"),

        CLIENT_AUTHENTICATION("clientAuthentication"),

        SERVER_AUTHENTICATION("serverAuthentication"),

        REPLICATION("replication"),

        UNBOUND_SETTINGS("unboundSettings")
        ;

        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }

        private final PbStoreAddress address;
    }
}
