/*
 * Holds an immutable record of five optional values (a display name, a supervision state, an HTTP
 * status, a profile and a URI) and converts it to and from a key-value PbStore. Instances come
 * only from the mutable Builder, either filled through its setters or read back by
 * Builder.restore() from a store. store() writes just the present fields under the keys in the
 * Values enum, and restore() reads the same keys back and skips any value it cannot parse.
 * hashCode() caches its result in a field, and equals() uses that cache to reject unequal objects
 * early.
 */
package de.galberex.anfe_ipcx.dashboard.number_validation_route_supervision;

import de.galberex.xzwo.http.HttpStatusCode;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbToStoreConvertible;

public class AnfeIpcxNumberValidationRouteSupervision implements PbToStoreConvertible {
    /**
     * Instance with every field empty.
     */
    private final static AnfeIpcxNumberValidationRouteSupervision DEFAULT_INSTANCE = new AnfeIpcxNumberValidationRouteSupervision(Builder.newInstance());

    /**
     * Because equality compares fields, this shared instance equals any instance built from a
     * fresh, unmodified Builder.
     */
    public static AnfeIpcxNumberValidationRouteSupervision getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Field keys in the stored form; changing a key makes earlier stored data unreadable for that
     * field.
     */
    private enum Values implements PbStoreField {
        DISPLAY_NAME("displayName"),
        STATE("state"),
        HTTP_STATUS("httpStatus"),
        PROFILE("profile"),
        URI("uri"),
        ;

        private final PbStoreAddress address;

        private Values(String address) {
            PbArguments.checkNotNull(address, "address");
            // The address is built once per constant when the enum is initialised, so store() and
            // restore() reuse the same address objects.
            this.address = PbStoreAddress.newInstance(address);
        }

        public PbStoreAddress getAddress() {
            return address;
        }
    }

    /**
     * Goes through Builder.restore(), so the lenient parsing there applies: unreadable values come
     * back empty instead of raising an error.
     */
    public static AnfeIpcxNumberValidationRouteSupervision restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * None of these fields is ever null: builder fields start as empty optionals, every optional
     * setter rejects null, and the copy constructor takes values from an instance that keeps the
     * same rule. hashCode() and equals() rely on this when they call methods on them directly.
     */
    private final PbOptional<String> displayName;
    private final PbOptional<AnfeIpcxNmuberValidationRouteSupervisionState> state;
    private final PbOptional<HttpStatusCode> httpStatus;
    private final PbOptional<AnfeIpcxNumberValidationRouteSupervisionProfile> profile;
    private final PbOptional<String> uri;

    /**
     * The builder's optional objects are shared, not copied; later setter calls on the builder
     * replace its fields rather than change these objects, so a built instance does not change
     * afterwards.
     */
    public AnfeIpcxNumberValidationRouteSupervision(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        displayName = builder.displayName;
        state = builder.state;
        httpStatus = builder.httpStatus;
        profile = builder.profile;
        uri = builder.uri;
    }

    public PbOptional<String> getDisplayName() {
        return displayName;
    }

    public PbOptional<AnfeIpcxNmuberValidationRouteSupervisionState> getState() {
        return state;
    }

    public PbOptional<HttpStatusCode> getHttpStatus() {
        return httpStatus;
    }

    public PbOptional<AnfeIpcxNumberValidationRouteSupervisionProfile> getProfile() {
        return profile;
    }

    public PbOptional<String> getUri() {
        return uri;
    }

    /**
     * Absent fields are left out of the store rather than written as empty.
     */
    public PbStore store(PbStoreOptions options) {
        // For example, with displayName "Main" and state WAITING and all else empty, the store
        // gets just two entries: displayName = "Main" and state = "waiting".
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        if (displayName.isPresent()) {
            storeBuilder.setValue(Values.DISPLAY_NAME.getAddress(), displayName.get());
        }
        if (state.isPresent()) {
            // toString() gives the stored name such as "waiting", which is the form the state
            // enum's fromString() accepts in restore().
            storeBuilder.setValue(Values.STATE.getAddress(), state.get().toString());
        }
        if (httpStatus.isPresent()) {
            // Stored as its integer code and turned back through HttpStatusCode.fromInt() on
            // restore.
            storeBuilder.setValueInt(Values.HTTP_STATUS.getAddress(), httpStatus.get().intValue());
        }
        if (profile.isPresent()) {
            storeBuilder.setValue(Values.PROFILE.getAddress(), profile.get().toString());
        }
        if (uri.isPresent()) {
            storeBuilder.setValue(Values.URI.getAddress(), uri.get());
        }
        return storeBuilder.build();
    }

    /**
     * The returned builder starts with this instance's values; changing it and building gives a
     * new instance and leaves this one as it is.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    /**
     * Cached hash; zero means not yet computed. If the real hash is zero it is recomputed on every
     * call, which only costs time.
     */
    private int hash;

    @Override
    public int hashCode() {
        // The field is read once into a local, so the method returns the value it computed or read
        // and does not read the field a second time.
        int result = hash;
        if (result == 0) {
            // Fields are combined in a fixed order with the usual multiplier 31, so reordering
            // these lines changes every hash value but not the rule that equal objects get equal
            // hashes.
            final int prime = 31;
            result = 1;
            result = prime * result + displayName.hashCode();
            result = prime * result + state.hashCode();
            result = prime * result + httpStatus.hashCode();
            result = prime * result + profile.hashCode();
            result = prime * result + uri.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Uses instanceof, so a subclass instance can equal this class.
        if (!(obj instanceof AnfeIpcxNumberValidationRouteSupervision)) {
            return false;
        }
        AnfeIpcxNumberValidationRouteSupervision other = (AnfeIpcxNumberValidationRouteSupervision) obj;
        // Cached hashes are compared only when both are computed; different hashes prove
        // inequality and skip the field checks.
        if (hash != 0 && other.hash != 0) {
            if (hash != other.hash) {
                return false;
            }
        }
        // Fields are compared in the same order and with the same set as hashCode() uses, which
        // keeps equal objects at equal hashes.
        if (!displayName.equals(other.displayName)) {
            return false;
        }
        if (!state.equals(other.state)) {
            return false;
        }
        if (!httpStatus.equals(other.httpStatus)) {
            return false;
        }
        if (!profile.equals(other.profile)) {
            return false;
        }
        if (!uri.equals(other.uri)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Uses the same path as store(), so absent fields do not appear in the text at all.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Mutable, with setters that return the builder so calls can be chained; build() may be called
     * any number of times.
     */
    public final static class Builder {
        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(AnfeIpcxNumberValidationRouteSupervision source) {
            return new Builder(source);
        }

        /**
         * Unknown or missing values are left empty rather than failing, so a partly valid store
         * still restores.
         */
        public static Builder restore(PbStore store) {
            // A null store is rejected before any field is read.
            PbArguments.checkNotNull(store, "store");
            Builder builder = newInstance();

            PbOptional<String> poDisplayName = store.getValue(Values.DISPLAY_NAME.getAddress());
            if (poDisplayName.isPresent()) {
                builder.setDisplayName(poDisplayName.get());
            }

            // A state string matching no constant leaves the state empty.
            PbOptional<AnfeIpcxNmuberValidationRouteSupervisionState> poState = AnfeIpcxNmuberValidationRouteSupervisionState.fromString(store.getValue(Values.STATE.getAddress()));
            if (poState.isPresent()) {
                builder.setState(poState.get());
            }

            // An integer that HttpStatusCode.fromInt() does not accept leaves the status empty.
            PbOptional<HttpStatusCode> poHttpStatus = HttpStatusCode.fromInt(store.getValueInt(Values.HTTP_STATUS.getAddress()));
            if (poHttpStatus.isPresent()) {
                builder.setHttpStatus(poHttpStatus.get());
            }


            // Parsed like the state: the profile type's fromString() gets the stored string, and
            // an empty result leaves the profile unset.
            PbOptional<AnfeIpcxNumberValidationRouteSupervisionProfile> poProfile = AnfeIpcxNumberValidationRouteSupervisionProfile.fromString(store.getValue(Values.PROFILE.getAddress()));
            if (poProfile.isPresent()) {
                builder.setProfile(poProfile.get());
            }

            PbOptional<String> poUri = store.getValue(Values.URI.getAddress());
            if (poUri.isPresent()) {
                builder.setUri(poUri.get());
            }

            // The builder is returned rather than a built instance, so callers can still change
            // fields before calling build().
            return builder;
        }

        private Builder() {
        }

        /**
         * Copies the optional fields by reference; this is sound because the source's fields are
         * final.
         */
        private Builder(AnfeIpcxNumberValidationRouteSupervision source) {
            PbArguments.checkNotNull(source, "source");
            displayName = source.displayName;
            state = source.state;
            httpStatus = source.httpStatus;
            profile = source.profile;
            uri = source.uri;
        }

        /**
         * All fields start empty, so a fresh builder builds an instance with nothing set, which is
         * how DEFAULT_INSTANCE is made.
         */
        private PbOptional<String> displayName = PbOptional.empty();
        private PbOptional<AnfeIpcxNmuberValidationRouteSupervisionState> state = PbOptional.empty();
        private PbOptional<HttpStatusCode> httpStatus = PbOptional.empty();
        private PbOptional<AnfeIpcxNumberValidationRouteSupervisionProfile> profile = PbOptional.empty();
        private PbOptional<String> uri = PbOptional.empty();


        public PbOptional<String> getDisplayName() {
            return displayName;
        }

        /**
         * Passing an empty optional clears the field; null is rejected.
         */
        public Builder setDisplayName(PbOptional<String> displayName) {
            PbArguments.checkNotNull(displayName, "displayName");
            this.displayName = displayName;
            return this;
        }

        /**
         * Wraps the value with PbOptional.of() and goes through the optional setter, so both
         * setters share the same null check on the optional.
         */
        public Builder setDisplayName(String displayName) {
            return setDisplayName(PbOptional.of(displayName));
        }
        public PbOptional<AnfeIpcxNmuberValidationRouteSupervisionState> getState() {
            return state;
        }

        public Builder setState(PbOptional<AnfeIpcxNmuberValidationRouteSupervisionState> state) {
            PbArguments.checkNotNull(state, "state");
            this.state = state;
            return this;
        }

        public Builder setState(AnfeIpcxNmuberValidationRouteSupervisionState state) {
            return setState(PbOptional.of(state));
        }

        public PbOptional<HttpStatusCode> getHttpStatus() {
            return httpStatus;
        }

        public Builder setHttpStatus(PbOptional<HttpStatusCode> httpStatus) {
            PbArguments.checkNotNull(httpStatus, "httpStatus");
            this.httpStatus = httpStatus;
            return this;
        }

        public Builder setHttpStatus(HttpStatusCode httpStatus) {
            return setHttpStatus(PbOptional.of(httpStatus));
        }

        public PbOptional<AnfeIpcxNumberValidationRouteSupervisionProfile> getProfile() {
            return profile;
        }

        public Builder setProfile(PbOptional<AnfeIpcxNumberValidationRouteSupervisionProfile> profile) {
            PbArguments.checkNotNull(profile, "profile");
            this.profile = profile;
            return this;
        }

        public Builder setProfile(AnfeIpcxNumberValidationRouteSupervisionProfile profile) {
            return setProfile(PbOptional.of(profile));
        }


        public PbOptional<String> getUri() {
            return uri;
        }

        public Builder setUri(PbOptional<String> uri) {
            PbArguments.checkNotNull(uri, "uri");
            this.uri = uri;
            return this;
        }

        public Builder setUri(String uri) {
            return setUri(PbOptional.of(uri));
        }

        /**
         * Each call creates a new instance; two builds from an unchanged builder are equal but not
         * the same object.
         */
        public AnfeIpcxNumberValidationRouteSupervision build() {
            return new AnfeIpcxNumberValidationRouteSupervision(this);
        }

        /**
         * Gives the same store as calling build() and then store() on the result.
         */
        public PbStore store(PbStoreOptions options) {
            return build().store(options);
        }

        /**
         * Builds a new instance on every call, so hash and equality follow the current field
         * values and change when the builder is modified.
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
            // Two builders are equal when the instances they build now are equal; since new
            // instances are built on each call, their cached hashes are always still zero here and
            // every field gets compared.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            // Gives the same text as toString() on the instance the builder would build now.
            return build().toString();
        }
    }
}
