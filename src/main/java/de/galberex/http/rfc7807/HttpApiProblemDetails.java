/*
 * Holds the five members of an RFC 7807 problem details object (type, title, status, detail and
 * instance) and moves them between immutable instances, a mutable Builder, a PbStore and a
 * JsonObject. Subclasses implement build, store, toJson, equality and text, and use the protected
 * helpers for the shared members. On the Builder, restoreImpl fills a builder from a store and
 * fromJsonImpl fills one from JSON; on the instance, storeImpl and toJsonImpl write the members
 * back out. Type is defaultable and is written only when it is not the default or when
 * includeDefaults is true; the other members are written only when present.
 */
package de.galberex.http.rfc7807;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbDefaultable;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.iri.Iri;

/**
 * RFC 7807.
 */
public abstract class HttpApiProblemDetails {

    /**
     * JSON keys for the five members, read by fromJsonImpl and written by toJsonImpl.
     */
    private enum Json {

        TYPE("type"),

        TITLE("title"),

        STATUS("status"),

        DETAIL("detail"),

        INSTANCE("instance");

        private final String key;

        private Json(String key) {

            PbArguments.checkNotNull(key, "key");

            this.key = key;
        }

        public String getKey() {

            return this.key;
        }
    }

    /**
     * Store addresses for the five members, used by storeImpl and restoreImpl; each name becomes a
     * PbStoreAddress once, when the constant is created.
     */
    private enum Values implements PbStoreField {

        TYPE("type"),

        TITLE("title"),

        STATUS("status"),

        DETAIL("detail"),

        INSTANCE("instance");

        private final PbStoreAddress address;

        private Values(String address) {

            PbArguments.checkNotNull(address, "address");

            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {

            return this.address;
        }
    }

    /**
     * RFC 7807 treats about:blank as the problem type when none is given.
     */
    private static final Iri TYPE_DEFAULT = Iri.newInstance("about:blank");

    /**
     * @return {@code about:blank}
     */
    public static Iri getTypeDefault() {

        return TYPE_DEFAULT;
    }

    /**
     * Held as a PbDefaultable rather than a PbOptional so that an explicitly set type can be told
     * apart from the default, which decides whether storeImpl and toJsonImpl write it.
     */
    private final PbDefaultable<Iri> type;

    private final PbOptional<String> title;

    private final PbOptional<Integer> status;

    private final PbOptional<String> detail;

    private final PbOptional<Iri> instance;

    /**
     * Copies the builder's current field references, and the builder's setters only reassign its
     * fields, so later setter calls on the builder do not change this instance.
     */
    protected HttpApiProblemDetails(Builder builder) {

        PbArguments.checkNotNull(builder, "builder");
        this.type = builder.type;
        this.title = builder.title;
        this.status = builder.status;
        this.detail = builder.detail;
        this.instance = builder.instance;
    }

    public final PbDefaultable<Iri> getType() {

        return this.type;
    }

    public final PbOptional<String> getTitle() {

        return this.title;
    }

    public final PbOptional<Integer> getStatus() {

        return this.status;
    }

    public final PbOptional<String> getDetail() {

        return this.detail;
    }

    public final PbOptional<Iri> getInstance() {

        return this.instance;
    }

    /**
     * The same flag is taken by storeImpl and decides whether a default type is included.
     */
    public abstract PbStore store(boolean includeDefaults);

    public abstract JsonObject toJson(boolean includeDefaults);

    public abstract Builder newBuilder();

    @Override
    public abstract int hashCode();

    @Override
    public abstract boolean equals(Object obj);

    @Override
    public abstract String toString();

    public abstract static class Builder {

        private PbDefaultable<Iri> type;

        private PbOptional<String> title;

        private PbOptional<Integer> status;

        private PbOptional<String> detail;

        private PbOptional<Iri> instance;

        /**
         * Type starts at its default and every other member starts empty, so a fresh builder has
         * nothing for storeImpl or toJsonImpl to write unless includeDefaults is set.
         */
        protected Builder() {

            this.type = PbDefaultable.getDefault();
            this.title = PbOptional.empty();
            this.status = PbOptional.empty();
            this.detail = PbOptional.empty();
            this.instance = PbOptional.empty();
        }

        /**
         * Starts from an existing instance's five members so that only some of them need to be
         * changed before building again.
         */
        protected Builder(HttpApiProblemDetails source) {

            PbArguments.checkNotNull(source, "source");
            this.type = source.type;
            this.title = source.title;
            this.status = source.status;
            this.detail = source.detail;
            this.instance = source.instance;
        }

        public PbDefaultable<Iri> getType() {

            return this.type;
        }

        public Builder setType(PbDefaultable<Iri> type) {

            PbArguments.checkNotNull(type, "type");
            this.type = type;
            return this;
        }

        /**
         * Wraps the Iri with PbDefaultable.of and passes it on; the null check in the other
         * overload applies to the wrapper, not to the Iri.
         */
        public Builder setType(Iri type) {

            return setType(PbDefaultable.of(type));
        }

        public PbOptional<String> getTitle() {

            return this.title;
        }

        public Builder setTitle(PbOptional<String> title) {

            PbArguments.checkNotNull(title, "title");
            this.title = title;
            return this;
        }

        public Builder setTitle(String title) {

            return setTitle(PbOptional.of(title));
        }

        public PbOptional<Integer> getStatus() {

            return this.status;
        }

        public Builder setStatus(PbOptional<Integer> status) {

            PbArguments.checkNotNull(status, "status");
            this.status = status;
            return this;
        }

        public Builder setStatus(Integer status) {

            return setStatus(PbOptional.of(status));
        }

        /**
         * Boxes the int and delegates through the Integer overload, which ends in the PbOptional
         * setter.
         */
        public Builder setStatus(int status) {

            return setStatus(Integer.valueOf(status));
        }

        public PbOptional<String> getDetail() {

            return this.detail;
        }

        public Builder setDetail(PbOptional<String> detail) {

            PbArguments.checkNotNull(detail, "detail");
            this.detail = detail;
            return this;
        }

        public Builder setDetail(String detail) {

            return setDetail(PbOptional.of(detail));
        }

        public PbOptional<Iri> getInstance() {

            return this.instance;
        }

        public Builder setInstance(PbOptional<Iri> instance) {

            PbArguments.checkNotNull(instance, "instance");
            this.instance = instance;
            return this;
        }

        public Builder setInstance(Iri instance) {

            return setInstance(PbOptional.of(instance));
        }

        /**
         * Reads each member from the store and sets it only when an entry is present, so absent
         * entries leave the builder's existing values in place. Restoring into a builder that
         * already holds values therefore merges rather than replaces.
         */
        protected static void restoreImpl(Builder builder, PbStore store) {

            PbArguments.checkNotNull(builder, "builder");
            PbArguments.checkNotNull(store, "store");

            // The stored text is turned into an Iri by Iri.fromString, and the resulting Iri goes
            // through setType(Iri), which marks it as explicitly set.
            PbOptional<Iri> type = Iri.fromString(store.getValue(Values.TYPE.getAddress()));
            if (type.isPresent()) {
                builder.setType(type.get());
            }

            PbOptional<String> title = store.getValue(Values.TITLE.getAddress());
            if (title.isPresent()) {
                builder.setTitle(title);
            }

            // Status is read with getValueInt to match the setValueInt used in storeImpl.
            PbOptional<Integer> status = store.getValueInt(Values.STATUS.getAddress());
            if (status.isPresent()) {
                builder.setStatus(status);
            }

            PbOptional<String> detail = store.getValue(Values.DETAIL.getAddress());
            if (detail.isPresent()) {
                builder.setDetail(detail);
            }

            PbOptional<Iri> instance = Iri.fromString(store.getValue(Values.INSTANCE.getAddress()));
            if (instance.isPresent()) {
                builder.setInstance(instance);
            }
        }

        /**
         * Type is set only when the key is present, but title, status, detail and instance are set
         * unconditionally. An absent key therefore clears whatever value the builder held for
         * those four. Type and instance are converted with Iri.fromStringOrFail here, not with the
         * Iri.fromString used by restoreImpl.
         */
        protected static void fromJsonImpl(Builder builder, JsonObject jsonObject) throws PbConversionException {

            PbArguments.checkNotNull(builder, "builder");
            PbArguments.checkNotNull(jsonObject, "jsonObject");

            PbOptional<Iri> type = Iri.fromStringOrFail(jsonObject.getOptionalString2(Json.TYPE.getKey(), false));
            if (type.isPresent()) {
                builder.setType(type.get());
            }

            builder.setTitle(jsonObject.getOptionalString2(Json.TITLE.getKey(), false));

            builder.setStatus(jsonObject.getOptionalInt2(Json.STATUS.getKey(), false));

            builder.setDetail(jsonObject.getOptionalString2(Json.DETAIL.getKey(), false));

            builder.setInstance(Iri.fromStringOrFail(jsonObject.getOptionalString2(Json.INSTANCE.getKey(), false)));
        }

        public abstract HttpApiProblemDetails build();

        /**
         * Store, hashCode, equals and toString on the Builder each build a new instance and
         * delegate to it. Their results follow the builder's current state, and every call pays
         * for a build.
         */
        public final PbStore store(boolean includeDefaults) {

            return build().store(includeDefaults);
        }

        @Override
        public final int hashCode() {

            return build().hashCode();
        }

        @Override
        public final boolean equals(Object obj) {

            if (this == obj) {
                return true;
            }
            // Any two Builders are compared through their built instances, whatever their concrete
            // subclasses; the outcome rests on the built object's equals.
            if (!(obj instanceof Builder)) {
                return false;
            }

            Builder other = (Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public final String toString() {

            return build().toString();
        }
    }

    /**
     * Type is written when it is not the default, or when includeDefaults is true. For example, a
     * fresh builder with only status 404 writes just the status, and it writes the type as well if
     * includeDefaults is true.
     */
    protected void storeImpl(PbStore.Builder storeBuilder, boolean includeDefaults) {

        PbArguments.checkNotNull(storeBuilder, "storeBuilder");

        if (!this.type.isDefault() || includeDefaults) {
            storeBuilder.setValue(Values.TYPE.getAddress(), this.type.get());
        }
        if (this.title.isPresent()) {
            storeBuilder.setValue(Values.TITLE.getAddress(), this.title.get());
        }
        if (this.status.isPresent()) {
            storeBuilder.setValueInt(Values.STATUS.getAddress(), this.status.get());
        }
        if (this.detail.isPresent()) {
            storeBuilder.setValue(Values.DETAIL.getAddress(), this.detail.get());
        }
        if (this.instance.isPresent()) {
            storeBuilder.setValue(Values.INSTANCE.getAddress(), this.instance.get());
        }
    }

    /**
     * Follows the same presence rules as storeImpl; type and instance are written as their
     * toString text and status as a JSON integer.
     */
    protected void toJsonImpl(JsonObject.Builder builder, boolean includeDefaults) {

        PbArguments.checkNotNull(builder, "builder");

        if (!this.type.isDefault() || includeDefaults) {
            builder.putString(Json.TYPE.getKey(), this.type.get().toString());
        }
        if (this.title.isPresent()) {
            builder.putString(Json.TITLE.getKey(), this.title.get());
        }
        if (this.status.isPresent()) {
            builder.putInt(Json.STATUS.getKey(), this.status.get());
        }
        if (this.detail.isPresent()) {
            builder.putString(Json.DETAIL.getKey(), this.detail.get());
        }
        if (this.instance.isPresent()) {
            builder.putString(Json.INSTANCE.getKey(), this.instance.get().toString());
        }
    }

    /**
     * Folds the five members into the running hash in a fixed order. The caller supplies the prime
     * and the result so far, for example from its own fields: with prime 31 and result 1, the
     * first step gives 31 + type's hash. Equal instances must reach the same value, so equalsImpl
     * and this method must cover the same members.
     */
    protected int hashCodeImpl(int prime, int result) {

        result = prime * result + this.type.hashCode();
        result = prime * result + this.title.hashCode();
        result = prime * result + this.status.hashCode();
        result = prime * result + this.detail.hashCode();
        result = prime * result + this.instance.hashCode();
        return result;
    }

    /**
     * Stops at the first member that differs and compares only the five shared members; any fields
     * a subclass adds must be compared in its own equals.
     */
    protected boolean equalsImpl(HttpApiProblemDetails other) {

        PbArguments.checkNotNull(other, "other");

        if (!this.type.equals(other.type)) {
            return false;
        }
        if (!this.title.equals(other.title)) {
            return false;
        }
        if (!this.status.equals(other.status)) {
            return false;
        }
        if (!this.detail.equals(other.detail)) {
            return false;
        }
        if (!this.instance.equals(other.instance)) {
            return false;
        }

        return true;
    }
}
