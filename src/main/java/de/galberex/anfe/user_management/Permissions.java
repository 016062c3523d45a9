/*
 * Holds an immutable set of ten access levels, one per area such as user interface, API or
 * backends, each an AccessPrivilege or ReadWriteAccessPrivilege, and compares, merges and persists
 * them. Instances are made only by the static constants and by the nested Builder, whose fields
 * all start at NO_ACCESS. build() hands back the shared empty or full constant whenever the result
 * equals one of them, which lets or() shortcut on identity. includes() checks one set against a
 * required minimum field by field, and or() takes the per-field union. store() and restore() map
 * each field to a PbStore entry under the keys of the Values enum, and the hash code is computed
 * lazily and cached in the instance.
 */
package de.galberex.anfe.user_management;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Final with a private constructor, so every instance comes either from the static constants below
 * or from Builder.build(); equality and hashing look only at the ten privilege fields.
 */
public final class Permissions {
    
    /**
     * All ten fields at NO_ACCESS, the Builder defaults; it is made with the constructor directly
     * so that build() has a constant to compare its results against.
     */
    private static final Permissions EMPTY_INSTANCE = new Permissions(Builder.newInstance());
    /**
     * Every field at ACCESS or READ_WRITE_ACCESS; or() returns this constant unchanged as soon as
     * either operand is it.
     */
    private static final Permissions FULL_INSTANCE = new Permissions(Builder.newInstance()
            .setUserInterface(AccessPrivilege.ACCESS)
            .setApi(AccessPrivilege.ACCESS)
            .setUserManagement(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
            .setWebServer(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
            .setBackends(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
            .setAdministration(AccessPrivilege.ACCESS)
            .setMonitoringMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
            .setTracing(AccessPrivilege.ACCESS)
            .setConfigurationMode(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
            .setMediaRecording(AccessPrivilege.ACCESS)
    );
    /**
     * Only the user interface area is ACCESS; the other nine stay at the Builder default
     * NO_ACCESS.
     */
    private static final Permissions USER_INTERFACE_ACCESS_INSTANCE = new Permissions(Builder.newInstance()
            .setUserInterface(AccessPrivilege.ACCESS)
    );
    /**
     * Only the API area is ACCESS; the other nine stay at NO_ACCESS.
     */
    private static final Permissions API_ACCESS_INSTANCE = new Permissions(Builder.newInstance()
            .setApi(AccessPrivilege.ACCESS)
    );
    
    public static Permissions getEmptyInstance() {
        return EMPTY_INSTANCE;
    }
    
    public static Permissions getFullInstance() {
        return FULL_INSTANCE;
    }
    
    public static Permissions getUserInterfaceAccessInstance() {
        return USER_INTERFACE_ACCESS_INSTANCE;
    }
    
    public static Permissions getApiAccessInstance() {
        return API_ACCESS_INSTANCE;
    }
    
    /**
     * Rebuilds an instance from a store in the layout written by store(), going through
     * Builder.restore so unreadable or absent entries end up as NO_ACCESS, and through build() so
     * an empty or full result is the shared constant.
     */
    public static Permissions restore(PbStore store) {
        return Builder.restore(store).build();
    }
    
    /**
     * Copies the builder's field references into final fields, so setter calls made on the same
     * builder afterwards do not change this instance.
     */
    private Permissions(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        userInterface = builder.userInterface;
        api = builder.api;
        userManagement = builder.userManagement;
        webServer = builder.webServer;
        backends = builder.backends;
        administration = builder.administration;
        monitoringMode = builder.monitoringMode;
        tracing = builder.tracing;
        configurationMode = builder.configurationMode;
        mediaRecording = builder.mediaRecording;
    }
    
    public AccessPrivilege getUserInterface() {
        return userInterface;
    }
    
    public AccessPrivilege getApi() {
        return api;
    }
    
    public ReadWriteAccessPrivilege getUserManagement() {
        return userManagement;
    }
    
    public ReadWriteAccessPrivilege getWebServer() {
        return webServer;
    }
    
    public ReadWriteAccessPrivilege getBackends() {
        return backends;
    }
    
    public AccessPrivilege getAdministration() {
        return administration;
    }
    
    public ReadWriteAccessPrivilege getMonitoringMode() {
        return monitoringMode;
    }

    public AccessPrivilege getTracing() {
        return tracing;
    }

    public ReadWriteAccessPrivilege getConfigurationMode() {
        return configurationMode;
    }

    public AccessPrivilege getMediaRecording() {
        return mediaRecording;
    }
    
    /**
     * Returns true only if, for each of the ten areas, this instance's privilege includes the one
     * in minimumPermissions, and stops at the first area that falls short. For example, with
     * userManagement at READ_ACCESS against a minimum of READ_WRITE_ACCESS,
     * READ_ACCESS.includes(READ_WRITE_ACCESS) is false, so the result is false whatever the other
     * nine fields hold.
     */
    public boolean includes(Permissions minimumPermissions) {
        PbArguments.checkNotNull(minimumPermissions, "minimumPermissions");
        if (!userInterface.includes(minimumPermissions.userInterface)) {
            return false;
        }
        if (!api.includes(minimumPermissions.api)) {
            return false;
        }
        if (!userManagement.includes(minimumPermissions.userManagement)) {
            return false;
        }
        if (!webServer.includes(minimumPermissions.webServer)) {
            return false;
        }
        if (!backends.includes(minimumPermissions.backends)) {
            return false;
        }
        if (!administration.includes(minimumPermissions.administration)) {
            return false;
        }
        if (!monitoringMode.includes(minimumPermissions.monitoringMode)) {
            return false;
        }
        if (!tracing.includes(minimumPermissions.tracing)) {
            return false;
        }
        if (!configurationMode.includes(minimumPermissions.configurationMode)) {
            return false;
        }
        if (!mediaRecording.includes(minimumPermissions.mediaRecording)) {
            return false;
        }
        return true;
    }
    
    /**
     * Writes each of the ten fields under its Values key into a fresh PbStore. Builder.restore
     * reads the same keys back, so a new area needs a Values constant and an entry on both sides.
     */
    public PbStore store() {
        PbStore.Builder builder = PbStore.Builder.newInstance();
        builder.setValue(Values.USER_INTERFACE.getAddress(), userInterface);
        builder.setValue(Values.API.getAddress(), api);
        builder.setValue(Values.USER_MANAGEMENT.getAddress(), userManagement);
        builder.setValue(Values.WEB_SERVER.getAddress(), webServer);
        builder.setValue(Values.BACKENDS.getAddress(), backends);
        builder.setValue(Values.ADMINISTRATION.getAddress(), administration);
        builder.setValue(Values.MONITORING_MODE.getAddress(), monitoringMode);
        builder.setValue(Values.TRACING.getAddress(), tracing);
        builder.setValue(Values.CONFIGURATION_MODE.getAddress(), configurationMode);
        builder.setValue(Values.MEDIA_RECORDING.getAddress(), mediaRecording);
        return builder.build();
    }
    
    /**
     * Starts a builder preloaded with this instance's fields, so a caller can change a few areas
     * and build a new instance without touching this one.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }
    
    @Override
    public int hashCode() {
        // hash doubles as a cache where 0 means not yet computed. The usual 31-multiplier
        // combination runs over the ten fields in declaration order; if the combination itself
        // comes out as 0, it is recomputed on every call.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + userInterface.hashCode();
            result = prime * result + api.hashCode();
            result = prime * result + userManagement.hashCode();
            result = prime * result + webServer.hashCode();
            result = prime * result + backends.hashCode();
            result = prime * result + administration.hashCode();
            result = prime * result + monitoringMode.hashCode();
            result = prime * result + tracing.hashCode();
            result = prime * result + configurationMode.hashCode();
            result = prime * result + mediaRecording.hashCode();
            hash = result;
        }
        return result;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof Permissions))
            return false;
        Permissions other = (Permissions) obj;
        // Cached hashes are compared only when both sides already have one. Two differing cached
        // values prove inequality without comparing fields, while an uncomputed hash of 0 simply
        // skips this shortcut.
        if (hash != 0 && other.hash != 0 && hash != other.hash)
            return false;
        if (!userInterface.equals(other.userInterface))
            return false;
        if (!api.equals(other.api))
            return false;
        if (!userManagement.equals(other.userManagement))
            return false;
        if (!webServer.equals(other.webServer))
            return false;
        if (!backends.equals(other.backends))
            return false;
        if (!administration.equals(other.administration))
            return false;
        if (!monitoringMode.equals(other.monitoringMode))
            return false;
        if (!tracing.equals(other.tracing))
            return false;
        if (!configurationMode.equals(other.configurationMode))
            return false;
        if (!mediaRecording.equals(other.mediaRecording))
            return false;
        return true;
    }
    
    @Override
    public String toString() {
        // Delegates to the PbStore form, so the text shows the same keys and values that store()
        // writes.
        return store().toString();
    }
    
    /** Combines this instance with {@code other}.
     * 
     * <p>It returns a {@code Permissions} containing all permissions that are present in this instance or {@code other}.
     * 
     * @param other the other {@code Permissions}, not null
     * @return the sum of permissions
     */
    public Permissions or(Permissions other) {
        PbArguments.checkNotNull(other, "other");
        // The identity checks hold for every equal instance because the constructor is private and
        // build() returns FULL_INSTANCE or EMPTY_INSTANCE for any result equal to them. Full
        // absorbs anything and empty is neutral, so in these cases no new object is built.
        if (this == FULL_INSTANCE || other == FULL_INSTANCE) {
            return FULL_INSTANCE;
        }
        if (this == EMPTY_INSTANCE) {
            return other;
        }
        if (other == EMPTY_INSTANCE) {
            return this;
        }
        // Otherwise each area is merged with its own or(); for a ReadWriteAccessPrivilege area,
        // READ_ACCESS with READ_WRITE_ACCESS gives READ_WRITE_ACCESS, and NO_ACCESS with
        // READ_ACCESS gives READ_ACCESS. The result passes through build(), so a merge that
        // reaches every maximum returns FULL_INSTANCE.
        return this.newBuilder()
            .setUserInterface(this.userInterface.or(other.userInterface))
            .setApi(this.api.or(other.api))
            .setUserManagement(this.userManagement.or(other.userManagement))
            .setWebServer(this.webServer.or(other.webServer))
            .setBackends(this.backends.or(other.backends))
            .setAdministration(this.administration.or(other.administration))
            .setMonitoringMode(this.monitoringMode.or(other.monitoringMode))
            .setTracing(this.tracing.or(other.tracing))
            .setConfigurationMode(this.configurationMode.or(other.configurationMode))
            .setMediaRecording(this.mediaRecording.or(other.mediaRecording))
            .build();
    }
    
    /**
     * Mutable collector for the ten fields. Getters read the current state, and setters reject
     * null and return the builder so calls can be chained.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }
        
        /**
         * A null source is rejected by the private copying constructor.
         */
        public static Builder copyOf(Permissions source) {
            return new Builder(source);
        }
        
        /**
         * Starts from NO_ACCESS everywhere and overwrites a field only when fromString yields a
         * present value for that field's key; in every other case the area keeps NO_ACCESS instead
         * of causing a failure.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();
            PbOptional<AccessPrivilege> userInterface = AccessPrivilege
                    .fromString(store.getValue(Values.USER_INTERFACE.getAddress()));
            if (userInterface.isPresent()) {
                builder.setUserInterface(userInterface.get());
            }
            PbOptional<AccessPrivilege> api = AccessPrivilege
                    .fromString(store.getValue(Values.API.getAddress()));
            if (api.isPresent()) {
                builder.setApi(api.get());
            }
            PbOptional<ReadWriteAccessPrivilege> userManagement = ReadWriteAccessPrivilege
                    .fromString(store.getValue(Values.USER_MANAGEMENT.getAddress()));
            if (userManagement.isPresent()) {
                builder.setUserManagement(userManagement.get());
            }
            PbOptional<ReadWriteAccessPrivilege> webServer = ReadWriteAccessPrivilege
                    .fromString(store.getValue(Values.WEB_SERVER.getAddress()));
            if (webServer.isPresent()) {
                builder.setWebServer(webServer.get());
            }
            PbOptional<ReadWriteAccessPrivilege> backends = ReadWriteAccessPrivilege
                    .fromString(store.getValue(Values.BACKENDS.getAddress()));
            if (backends.isPresent()) {
                builder.setBackends(backends.get());
            }
            PbOptional<AccessPrivilege> administration = AccessPrivilege
                    .fromString(store.getValue(Values.ADMINISTRATION.getAddress()));
            if (administration.isPresent()) {
                builder.setAdministration(administration.get());
            }
            PbOptional<ReadWriteAccessPrivilege> monitoringMode = ReadWriteAccessPrivilege
                    .fromString(store.getValue(Values.MONITORING_MODE.getAddress()));
            if (monitoringMode.isPresent()) {
                builder.setMonitoringMode(monitoringMode.get());
            }
            PbOptional<AccessPrivilege> tracing = AccessPrivilege
                    .fromString(store.getValue(Values.TRACING.getAddress()));
            if (tracing.isPresent()) {
                builder.setTracing(tracing.get());
            }
            PbOptional<ReadWriteAccessPrivilege> configurationMode = ReadWriteAccessPrivilege
                    .fromString(store.getValue(Values.CONFIGURATION_MODE.getAddress()));
            if (configurationMode.isPresent()) {
                builder.setConfigurationMode(configurationMode.get());
            }
            PbOptional<AccessPrivilege> mediaRecording = AccessPrivilege
                    .fromString(store.getValue(Values.MEDIA_RECORDING.getAddress()));
            if (mediaRecording.isPresent()) {
                builder.setMediaRecording(mediaRecording.get());
            }
            return builder;
        }
        
        /**
         * Every area starts without access; EMPTY_INSTANCE and restore() both rely on these
         * defaults.
         */
        private AccessPrivilege userInterface = AccessPrivilege.NO_ACCESS;
        private AccessPrivilege api = AccessPrivilege.NO_ACCESS;
        private ReadWriteAccessPrivilege userManagement = ReadWriteAccessPrivilege.NO_ACCESS;
        private ReadWriteAccessPrivilege webServer = ReadWriteAccessPrivilege.NO_ACCESS;
        private ReadWriteAccessPrivilege backends = ReadWriteAccessPrivilege.NO_ACCESS;
        private AccessPrivilege administration = AccessPrivilege.NO_ACCESS;
        private ReadWriteAccessPrivilege monitoringMode = ReadWriteAccessPrivilege.NO_ACCESS;
        private AccessPrivilege tracing = AccessPrivilege.NO_ACCESS;
        private ReadWriteAccessPrivilege configurationMode = ReadWriteAccessPrivilege.NO_ACCESS;
        private AccessPrivilege mediaRecording = AccessPrivilege.NO_ACCESS;
        
        private Builder() {
        }
        
        private Builder(Permissions source) {
            PbArguments.checkNotNull(source, "source");
            userInterface = source.userInterface;
            api = source.api;
            userManagement = source.userManagement;
            webServer = source.webServer;
            backends = source.backends;
            administration = source.administration;
            monitoringMode = source.monitoringMode;
            tracing = source.tracing;
            configurationMode = source.configurationMode;
            mediaRecording = source.mediaRecording;
        }
        
        public AccessPrivilege getUserInterface() {
            return userInterface;
        }
        
        public Builder setUserInterface(AccessPrivilege userInterface) {
            PbArguments.checkNotNull(userInterface, "userInterface");
            this.userInterface = userInterface;
            return this;
        }
        
        public AccessPrivilege getApi() {
            return api;
        }
        
        public Builder setApi(AccessPrivilege api) {
            PbArguments.checkNotNull(api, "api");
            this.api = api;
            return this;
        }
        
        public ReadWriteAccessPrivilege getUserManagement() {
            return userManagement;
        }
        
        public Builder setUserManagement(ReadWriteAccessPrivilege userManagement) {
            PbArguments.checkNotNull(userManagement, "userManagement");
            this.userManagement = userManagement;
            return this;
        }
        
        public ReadWriteAccessPrivilege getWebServer() {
            return webServer;
        }
        
        public Builder setWebServer(ReadWriteAccessPrivilege webServer) {
            PbArguments.checkNotNull(webServer, "webServer");
            this.webServer = webServer;
            return this;
        }
        
        public ReadWriteAccessPrivilege getBackends() {
            return backends;
        }
        
        public Builder setBackends(ReadWriteAccessPrivilege backends) {
            PbArguments.checkNotNull(backends, "backends");
            this.backends = backends;
            return this;
        }
        
        public AccessPrivilege getAdministration() {
            return administration;
        }
        
        public Builder setAdministration(AccessPrivilege administration) {
            PbArguments.checkNotNull(administration, "administration");
            this.administration = administration;
            return this;
        }
        
        public ReadWriteAccessPrivilege getMonitoringMode() {
            return monitoringMode;
        }
        
        public Builder setMonitoringMode(ReadWriteAccessPrivilege monitoringMode) {
            PbArguments.checkNotNull(monitoringMode, "monitoringMode");
            this.monitoringMode = monitoringMode;
            return this;
        }

        public AccessPrivilege getTracing() {
            return tracing;
        }
        
        public Builder setTracing(AccessPrivilege tracing) {
            PbArguments.checkNotNull(tracing, "tracing");
            this.tracing = tracing;
            return this;
        }

        public ReadWriteAccessPrivilege getConfigurationMode() {
            return configurationMode;
        }
        
        public Builder setConfigurationMode(ReadWriteAccessPrivilege configurationMode) {
            PbArguments.checkNotNull(configurationMode, "configurationMode");
            this.configurationMode = configurationMode;
            return this;
        }

        public AccessPrivilege getMediaRecording() {
            return mediaRecording;
        }

        public Builder setMediaRecording(AccessPrivilege mediaRecording) {
            PbArguments.checkNotNull(mediaRecording, "mediaRecording");
            this.mediaRecording = mediaRecording;
            return this;
        }

        /**
         * Constructs the instance, then swaps in the shared empty or full constant when the result
         * equals it. This canonicalisation is what lets Permissions.or() detect those two cases
         * with == instead of equals.
         */
        public Permissions build() {
            Permissions result = new Permissions(this);
            if (result.equals(EMPTY_INSTANCE)) {
                return EMPTY_INSTANCE;
            }
            if (result.equals(FULL_INSTANCE)) {
                return FULL_INSTANCE;
            }
            return result;
        }
        
        /**
         * Builds a fresh Permissions from the current state on each call and stores that.
         */
        public PbStore store() {
            return build().store();
        }
        
        /**
         * Hash and equality are those of the Permissions this builder would produce right now, so
         * two builders with the same field values are equal. Both results change whenever a setter
         * alters the state, and each call builds a new instance.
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
     * Gives each field the PbStore address it is saved under. store() and Builder.restore() both
     * go through these constants, so changing a string here changes where data is written and
     * read.
     */
    private static enum Values implements PbStoreField {
        
        USER_INTERFACE("userInterface"),
        API("api"),
        USER_MANAGEMENT("userManagement"),
        WEB_SERVER("webServer"),
        BACKENDS("backends"),
        ADMINISTRATION("administration"),
        MONITORING_MODE("monitoringMode"),
        TRACING("tracing"),
        CONFIGURATION_MODE("configurationMode"),
        MEDIA_RECORDING("mediaRecording");
        
        private final PbStoreAddress address;
        
        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }
        
        @Override
        public PbStoreAddress getAddress() {
            return address;
        }
        
    }
    
    /**
     * Set once by the constructor from the builder and never reassigned; never null, because the
     * builder's setters reject null and its defaults are NO_ACCESS.
     */
    private final AccessPrivilege userInterface;
    private final AccessPrivilege api;
    private final ReadWriteAccessPrivilege userManagement;
    private final ReadWriteAccessPrivilege webServer;
    private final ReadWriteAccessPrivilege backends;
    private final AccessPrivilege administration;
    private final ReadWriteAccessPrivilege monitoringMode;
    private final AccessPrivilege tracing;
    private final ReadWriteAccessPrivilege configurationMode;
    private final AccessPrivilege mediaRecording;
    /**
     * Lazily filled by hashCode(), so it cannot be final; 0 means not yet computed, and equals()
     * uses it only when both sides are non-zero.
     */
    private int hash;

}
