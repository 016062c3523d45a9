/*
 * Holds one product update entry as an immutable record and converts it to and from a PbStore.
 * Values are gathered in the mutable Builder, which can be filled by setters, seeded from an
 * existing record through copyOf or newBuilder, or filled from a store by Builder.restore. build()
 * then copies the builder's fields into a new record. store() writes each field under the address
 * of a Values constant, or as a nested store under a Stores constant for the two release-note
 * maps. Builder.restore reads the same addresses back, so the two enums are the contract between
 * both directions. The Builder's equals, hashCode and toString all build a record and delegate to
 * it.
 */
package de.galberex.anfe.community;

import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbLongPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable value type with a builder; store() and restore() convert it to and from a Store keyed
 * by the addresses in Values and Stores.
 */
public final class ProductUpdateRecord {

    // *****************************************************************************************************************
    // PRIVATE CONSTANTS
    // *****************************************************************************************************************

    private static final ProductUpdateRecord DEFAULT_INSTANCE = new ProductUpdateRecord(Builder.newInstance());

    // *****************************************************************************************************************
    // PRIVATE VALUES
    // *****************************************************************************************************************

    private final String name;

    /**
     * Written only when present and read back as a string parsed by
     * ProductUpdateRecordSubProduct.fromString; the separate subProductString below is a plain
     * string that is always written.
     */
    private final PbOptional<ProductUpdateRecordSubProduct> subProduct;

    /**
     * Always written, even when it holds the empty default, and restored as a raw string without
     * parsing.
     */
    private final String subProductString;

    private final PbOptional<String> titleDe;

    private final PbOptional<String> titleEn;

    /**
     * Unlike the other fields, size goes through setValueLong and getValueLong rather than the
     * string-valued accessors.
     */
    private final PbOptional<PbLongPositive> size;

    /**
     * Restored from its string form by ProductUpdateVersion.fromString; defaults to
     * ProductUpdateVersion.getEmptyInstance().
     */
    private final ProductUpdateVersion version;

    private final ProductUpdateRecordStage stage;

    private final ProductUpdateRecordType type;

    /**
     * Both release-note maps serialize themselves through their own store() and restore() and are
     * nested as whole stores, so their internal keys never mix with this record's keys.
     */
    private final ProductUpdateRecordVersionToStringListMap releaseNotesDe;

    private final ProductUpdateRecordVersionToStringListMap releaseNotesEn;

    private final PbOptional<String> url;

    /**
     * Written only when present; read back as a string and parsed by DateTime.fromString, so a
     * value whose text form does not parse leaves the field empty after restore.
     */
    private final PbOptional<DateTime> susAtLeastRequiredUntil;

    private final ProductUpdateRecordStatus status;

    /**
     * A stored string field like any other; it has no connection to the cached hash code field and
     * takes part in hashCode and equals in the usual way.
     */
    private final String productHash;

    // Cached hash code, 0 until first computed
    private int hash;

    // *****************************************************************************************************************
    // PUBLIC STATIC METHODS
    // *****************************************************************************************************************

    public static ProductUpdateRecord getDefaultInstance() {
        // The same shared instance on every call; it equals any record built from a builder that
        // still holds all defaults.
        return DEFAULT_INSTANCE;
    }

    /**
     * Missing or unparsable entries in the store fall back to the builder defaults instead of
     * failing.
     */
    public static ProductUpdateRecord restore(final PbStore store) {
        // A null store is rejected by the argument check in Builder.restore before any key is
        // read.
        return Builder.restore(store).build();
    }

    // *****************************************************************************************************************
    // PRIVATE AND PUBLIC CONSTRUCTORS
    // *****************************************************************************************************************

    private ProductUpdateRecord(final Builder builder) {
        // Every builder setter rejects null and the builder starts from non-null defaults, so no
        // field here is ever null, which hashCode and equals rely on when they call methods on
        // each field unchecked.
        PbArguments.checkNotNull(builder, "builder");
        this.name = builder.name;
        this.subProduct = builder.subProduct;
        this.subProductString = builder.subProductString;
        this.titleDe = builder.titleDe;
        this.titleEn = builder.titleEn;
        this.size = builder.size;
        this.version = builder.version;
        this.stage = builder.stage;
        this.type = builder.type;
        this.releaseNotesDe = builder.releaseNotesDe;
        this.releaseNotesEn = builder.releaseNotesEn;
        this.url = builder.url;
        this.susAtLeastRequiredUntil = builder.susAtLeastRequiredUntil;
        this.status = builder.status;
        this.productHash = builder.productHash;
    }

    // *****************************************************************************************************************
    // PUBLIC METHODS
    // *****************************************************************************************************************

    public String getName() {
        return name;
    }

    public PbOptional<ProductUpdateRecordSubProduct> getSubProduct() {
        return subProduct;
    }

    public String getSubProductString() {
        return subProductString;
    }

    public PbOptional<String> getTitleDe() {
        return titleDe;
    }

    public PbOptional<String> getTitleEn() {
        return titleEn;
    }

    public PbOptional<PbLongPositive> getSize() {
        return size;
    }

    public ProductUpdateVersion getVersion() {
        return version;
    }

    public ProductUpdateRecordStage getStage() {
        return stage;
    }

    public ProductUpdateRecordType getType() {
        return type;
    }

    public ProductUpdateRecordVersionToStringListMap getReleaseNotesDe() {
        return releaseNotesDe;
    }

    public ProductUpdateRecordVersionToStringListMap getReleaseNotesEn() {
        return releaseNotesEn;
    }

    public PbOptional<String> getUrl() {
        return url;
    }

    public PbOptional<DateTime> getSusAtLeastRequiredUntil() {
        return susAtLeastRequiredUntil;
    }

    public ProductUpdateRecordStatus getStatus() {
        return status;
    }

    public String getProductHash() {
        return productHash;
    }

    /**
     * Optional fields are written only when present, so restore() sees an absent key and keeps the
     * empty default; the release-note maps are always written, even when empty.
     */
    public PbStore store() {
        // Keys are added in field order; each one is taken from the Values or Stores enum so
        // restore reads exactly what is written here.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Name is always written, so a restored record gets back the empty string default rather
        // than an absent key.
        storeBuilder.setValue(Values.NAME.getAddress(), name);
        if (subProduct.isPresent()) {
            // Restore reads this entry as a string and parses it with fromString, so the text form
            // setValue writes must be one that fromString accepts.
            storeBuilder.setValue(Values.SUB_PRODUCT.getAddress(), subProduct.get());
        }
        // Always written, unlike the optional subProduct above.
        storeBuilder.setValue(Values.SUB_PRODUCT_STRING.getAddress(), subProductString);
        if (titleDe.isPresent()) {
            storeBuilder.setValue(Values.TITLE_DE.getAddress(), titleDe.get());
        }
        if (titleEn.isPresent()) {
            storeBuilder.setValue(Values.TITLE_EN.getAddress(), titleEn.get());
        }
        if (size.isPresent()) {
            // Size is written as a raw long and read back with Increment64.fromLong, so both sides
            // must keep using the long form.
            storeBuilder.setValueLong(Values.SIZE.getAddress(), size.get().longValue());
        }
        // Version, stage and type are mandatory and always written; restore parses each from its
        // string form.
        storeBuilder.setValue(Values.VERSION.getAddress(), version);
        storeBuilder.setValue(Values.STAGE.getAddress(), stage);
        storeBuilder.setValue(Values.TYPE.getAddress(), type);
        // Release notes are nested stores under their own addresses, not plain values, which is
        // why they are listed in Stores rather than Values.
        storeBuilder.setStore(Stores.RELEASE_NOTES_DE.getAddress(), releaseNotesDe.store());
        storeBuilder.setStore(Stores.RELEASE_NOTES_EN.getAddress(), releaseNotesEn.store());
        if (url.isPresent()) {
            storeBuilder.setValue(Values.URL.getAddress(), url.get());
        }
        if (susAtLeastRequiredUntil.isPresent()) {
            storeBuilder.setValue(Values.SUS_AT_LEAST_REQUIRED_UNTIL.getAddress(), susAtLeastRequiredUntil.get());
        }
        // Status and productHash are always written, so a full store() output contains them even
        // when they hold defaults.
        storeBuilder.setValue(Values.STATUS.getAddress(), status);
        storeBuilder.setValue(Values.PRODUCT_HASH.getAddress(), productHash);
        // The resulting store is independent of this record; changing a builder later does not
        // alter it.
        return storeBuilder.build();
    }

    /**
     * The returned builder starts with this record's field values, so changing it leaves this
     * record untouched.
     */
    public Builder newBuilder() {
        // The record itself stays immutable; callers change the copy and build a new record from
        // it.
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // A zero result is never cached, so a record whose fields hash to 0 recomputes on every
        // call; the race on the unsynchronized field is benign because every thread computes the
        // same value.
        int result = hash;
        if (result == 0) {
            // Standard 31-based polynomial over all fields in declaration order; for example, with
            // the default empty name the first step gives 31 * 1 + 0 = 31 before subProduct is
            // mixed in.
            final int prime = 31;
            result = 1;
            result = (prime * result) + name.hashCode();
            result = (prime * result) + subProduct.hashCode();
            result = (prime * result) + subProductString.hashCode();
            result = (prime * result) + titleDe.hashCode();
            result = (prime * result) + titleEn.hashCode();
            result = (prime * result) + size.hashCode();
            result = (prime * result) + version.hashCode();
            result = (prime * result) + stage.hashCode();
            result = (prime * result) + type.hashCode();
            result = (prime * result) + releaseNotesDe.hashCode();
            result = (prime * result) + releaseNotesEn.hashCode();
            result = (prime * result) + url.hashCode();
            result = (prime * result) + susAtLeastRequiredUntil.hashCode();
            result = (prime * result) + status.hashCode();
            result = (prime * result) + productHash.hashCode();
            // Cached only here; since every field is final, the value can never go stale.
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // The class is final, so instanceof cannot let a subclass make equals asymmetric.
        if (!(obj instanceof ProductUpdateRecord)) {
            return false;
        }
        final ProductUpdateRecord other = (ProductUpdateRecord) obj;
        // Shortcut only when both cached hashes are already computed and differ; a zero means not
        // yet computed, so it cannot be used to reject.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }
        // Fields are compared in the same order and set as in hashCode; a new field must be added
        // to both, to store(), restore() and both Builder constructors, or equal records could
        // hash differently.
        if (!name.equals(other.name)) {
            return false;
        }
        if (!subProduct.equals(other.subProduct)) {
            return false;
        }
        if (!subProductString.equals(other.subProductString)) {
            return false;
        }
        if (!titleDe.equals(other.titleDe)) {
            return false;
        }
        if (!titleEn.equals(other.titleEn)) {
            return false;
        }
        if (!size.equals(other.size)) {
            return false;
        }
        if (!version.equals(other.version)) {
            return false;
        }
        if (!stage.equals(other.stage)) {
            return false;
        }
        if (!type.equals(other.type)) {
            return false;
        }
        if (!releaseNotesDe.equals(other.releaseNotesDe)) {
            return false;
        }
        if (!releaseNotesEn.equals(other.releaseNotesEn)) {
            return false;
        }
        if (!url.equals(other.url)) {
            return false;
        }
        if (!susAtLeastRequiredUntil.equals(other.susAtLeastRequiredUntil)) {
            return false;
        }
        if (!status.equals(other.status)) {
            return false;
        }
        if (!productHash.equals(other.productHash)) {
            return false;
        }
        // All fields matched.
        return true;
    }

    @Override
    public String toString() {
        // Reuses the stored form, so the text shows only the fields store() writes and omits
        // absent optionals.
        return store().toString();
    }

    // *****************************************************************************************************************
    // PUBLIC INNER CLASSES
    // *****************************************************************************************************************

    public static final class Builder {

        /**
         * Starts from the defaults set in the private no-argument constructor.
         */
        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * A null source is rejected by the argument check in the copying constructor.
         */
        public static Builder copyOf(final ProductUpdateRecord source) {
            return new Builder(source);
        }

        /**
         * Each field is applied only when the store yields a value, so any key not found or not
         * parsed keeps the builder default.
         */
        public static Builder restore(final PbStore store) {
            // Starts from defaults and overwrites only the fields the store yields; unknown extra
            // keys in the store are never read.
            PbArguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            // A present name is taken as is, including an empty string.
            final PbOptional<String> name = store.getValue(Values.NAME.getAddress());
            if (name.isPresent()) {
                builder.setName(name.get());
            }
            // Enum-like fields are parsed from their string form with fromString; an unrecognized
            // string gives empty and the default stays.
            final PbOptional<ProductUpdateRecordSubProduct> subProduct = ProductUpdateRecordSubProduct.fromString(store.getValue(Values.SUB_PRODUCT.getAddress()));
            if (subProduct.isPresent()) {
                // The Optional overload is used so the parsed Optional is stored without
                // unwrapping and rewrapping.
                builder.setSubProduct(subProduct);
            }
            // Read as a raw string with no parsing, so any stored text is accepted.
            final PbOptional<String> subProductString = store.getValue(Values.SUB_PRODUCT_STRING.getAddress());
            if (subProductString.isPresent()) {
                builder.setSubProductString(subProductString.get());
            }
            // Titles keep the Optional from the store directly; an absent key leaves the empty
            // default.
            final PbOptional<String> titleDe = store.getValue(Values.TITLE_DE.getAddress());
            if (titleDe.isPresent()) {
                builder.setTitleDe(titleDe);
            }
            final PbOptional<String> titleEn = store.getValue(Values.TITLE_EN.getAddress());
            if (titleEn.isPresent()) {
                builder.setTitleEn(titleEn);
            }
            // A size that is absent or rejected by Increment64.fromLong leaves the size empty.
            final PbOptional<PbLongPositive> size = PbLongPositive.fromLong(store.getValueLong(Values.SIZE.getAddress()));
            if (size.isPresent()) {
                builder.setSize(size);
            }
            // Version, stage, type and status each fall back to their builder default when the
            // string is missing or fromString rejects it, instead of failing the whole restore.
            final PbOptional<ProductUpdateVersion> version = ProductUpdateVersion.fromString(store.getValue(Values.VERSION.getAddress()));
            if (version.isPresent()) {
                builder.setVersion(version.get());
            }
            final PbOptional<ProductUpdateRecordStage> stage = ProductUpdateRecordStage.fromString(store.getValue(Values.STAGE.getAddress()));
            if (stage.isPresent()) {
                builder.setStage(stage.get());
            }
            final PbOptional<ProductUpdateRecordType> type = ProductUpdateRecordType.fromString(store.getValue(Values.TYPE.getAddress()));
            if (type.isPresent()) {
                builder.setType(type.get());
            }
            // A release-note store that is absent leaves the empty map in place; a present one
            // replaces it wholesale.
            final PbOptional<PbStore> releaseNotesDeStore = store.getStore(Stores.RELEASE_NOTES_DE.getAddress());
            if (releaseNotesDeStore.isPresent()) {
                builder.setReleaseNotesDe(ProductUpdateRecordVersionToStringListMap.restore(releaseNotesDeStore.get()));
            }
            final PbOptional<PbStore> releaseNotesEnStore = store.getStore(Stores.RELEASE_NOTES_EN.getAddress());
            if (releaseNotesEnStore.isPresent()) {
                builder.setReleaseNotesEn(ProductUpdateRecordVersionToStringListMap.restore(releaseNotesEnStore.get()));
            }
            // The url is taken as stored, without any format check.
            final PbOptional<String> url = store.getValue(Values.URL.getAddress());
            if (url.isPresent()) {
                builder.setUrl(url);
            }
            // DateTime.fromString receives the optional string, so an absent key and an unparsable
            // value both leave the field empty.
            final PbOptional<DateTime> susAtLeastRequiredUntil = DateTime.fromString(store.getValue(Values.SUS_AT_LEAST_REQUIRED_UNTIL.getAddress()));
            if (susAtLeastRequiredUntil.isPresent()) {
                builder.setSusAtLeastRequiredUntil(susAtLeastRequiredUntil);
            }
            final PbOptional<ProductUpdateRecordStatus> status = ProductUpdateRecordStatus.fromString(store.getValue(Values.STATUS.getAddress()));
            if (status.isPresent()) {
                builder.setStatus(status.get());
            }
            // Restored as a raw string, mirroring the unconditional write in store().
            final PbOptional<String> productHash = store.getValue(Values.PRODUCT_HASH.getAddress());
            if (productHash.isPresent()) {
                builder.setProductHash(productHash.get());
            }
            // Returns the builder rather than a record, so callers can adjust fields before
            // calling build().
            return builder;
        }

        /**
         * Mutable, unsynchronized counterparts of the record's fields; each setter replaces one
         * and returns this for chaining.
         */
        private String name;

        private PbOptional<ProductUpdateRecordSubProduct> subProduct;

        private String subProductString;

        private PbOptional<String> titleDe;

        private PbOptional<String> titleEn;

        private PbOptional<PbLongPositive> size;

        private ProductUpdateVersion version;

        private ProductUpdateRecordStage stage;

        private ProductUpdateRecordType type;

        private ProductUpdateRecordVersionToStringListMap releaseNotesDe;

        private ProductUpdateRecordVersionToStringListMap releaseNotesEn;

        private PbOptional<String> url;

        private PbOptional<DateTime> susAtLeastRequiredUntil;

        private ProductUpdateRecordStatus status;

        private String productHash;

        /**
         * These defaults also define getDefaultInstance() and the values restore() falls back to;
         * changing one changes both.
         */
        private Builder() {
            // Empty strings and empty optionals are used instead of null, so the record never
            // holds null in any field.
            name = "";
            subProduct = PbOptional.empty();
            subProductString = "";
            titleDe = PbOptional.empty();
            titleEn = PbOptional.empty();
            size = PbOptional.empty();
            version = ProductUpdateVersion.getEmptyInstance();
            // Stage, type and status default to fixed enum constants, so a restored record without
            // those keys reports RELEASE, BUG_FIX and OK.
            stage = ProductUpdateRecordStage.RELEASE;
            type = ProductUpdateRecordType.BUG_FIX;
            releaseNotesDe = ProductUpdateRecordVersionToStringListMap.getEmptyInstance();
            releaseNotesEn = ProductUpdateRecordVersionToStringListMap.getEmptyInstance();
            url = PbOptional.empty();
            susAtLeastRequiredUntil = PbOptional.empty();
            status = ProductUpdateRecordStatus.OK;
            productHash = "";
        }

        /**
         * Copies references only; the fields are final in the record, so sharing them with the new
         * builder is intended.
         */
        private Builder(final ProductUpdateRecord source) {
            // References are copied one by one; a field added to the record must be added here too
            // or copies would silently fall back to the default.
            PbArguments.checkNotNull(source, "source");
            name = source.name;
            subProduct = source.subProduct;
            subProductString = source.subProductString;
            titleDe = source.titleDe;
            titleEn = source.titleEn;
            size = source.size;
            version = source.version;
            stage = source.stage;
            type = source.type;
            releaseNotesDe = source.releaseNotesDe;
            releaseNotesEn = source.releaseNotesEn;
            url = source.url;
            susAtLeastRequiredUntil = source.susAtLeastRequiredUntil;
            status = source.status;
            productHash = source.productHash;
        }

        public String getName() {
            return name;
        }

        /**
         * Rejects null and returns this so setter calls can be chained; the other setters below
         * follow the same pattern.
         */
        public Builder setName(final String name) {
            PbArguments.checkNotNull(name, "name");
            this.name = name;
            return this;
        }

        public PbOptional<ProductUpdateRecordSubProduct> getSubProduct() {
            return subProduct;
        }

        /**
         * Passing PbOptional.empty() here is the only way to clear the subProduct once set; the
         * unwrapped overload always makes it present.
         */
        public Builder setSubProduct(final PbOptional<ProductUpdateRecordSubProduct> subProduct) {
            PbArguments.checkNotNull(subProduct, "subProduct");
            this.subProduct = subProduct;
            return this;
        }

        /**
         * Goes through the Optional overload so the null check there applies to the wrapped value.
         */
        public Builder setSubProduct(final ProductUpdateRecordSubProduct subProduct) {
            return setSubProduct(PbOptional.of(subProduct));
        }

        public String getSubProductString() {
            return subProductString;
        }

        public Builder setSubProductString(final String subProductString) {
            PbArguments.checkNotNull(subProductString, "subProductString");
            this.subProductString = subProductString;
            return this;
        }

        public PbOptional<String> getTitleDe() {
            return titleDe;
        }

        public Builder setTitleDe(final PbOptional<String> titleDe) {
            PbArguments.checkNotNull(titleDe, "titleDe");
            this.titleDe = titleDe;
            return this;
        }

        /**
         * The plain-string overload always makes the title present; clear it through the Optional
         * overload with PbOptional.empty().
         */
        public Builder setTitleDe(final String titleDe) {
            return setTitleDe(PbOptional.of(titleDe));
        }

        public PbOptional<String> getTitleEn() {
            return titleEn;
        }

        public Builder setTitleEn(final PbOptional<String> titleEn) {
            PbArguments.checkNotNull(titleEn, "titleEn");
            this.titleEn = titleEn;
            return this;
        }

        public Builder setTitleEn(final String titleEn) {
            return setTitleEn(PbOptional.of(titleEn));
        }

        public PbOptional<PbLongPositive> getSize() {
            return size;
        }

        /**
         * Accepts an empty Optional to clear the size.
         */
        public Builder setSize(final PbOptional<PbLongPositive> size) {
            PbArguments.checkNotNull(size, "size");
            this.size = size;
            return this;
        }

        /**
         * Wraps an already validated PbLongPositive; the numeric overloads below convert through
         * PbLongPositive.valueOf first.
         */
        public Builder setSize(final PbLongPositive size) {
            return setSize(PbOptional.of(size));
        }

        /**
         * Unboxes directly, so a null Long throws before any argument check runs.
         */
        public Builder setSize(final Long size) {
            return setSize(PbLongPositive.valueOf(size.longValue()));
        }

        /**
         * Conversion of the raw long is left to PbLongPositive.valueOf, and its result is wrapped
         * as a present Optional.
         */
        public Builder setSize(final long size) {
            return setSize(PbLongPositive.valueOf(size));
        }

        public ProductUpdateVersion getVersion() {
            return version;
        }

        /**
         * There is no way to make the version absent; the empty state is the ProductUpdateVersion
         * empty instance set by default.
         */
        public Builder setVersion(final ProductUpdateVersion version) {
            PbArguments.checkNotNull(version, "version");
            this.version = version;
            return this;
        }

        public ProductUpdateRecordStage getStage() {
            return stage;
        }

        public Builder setStage(final ProductUpdateRecordStage stage) {
            PbArguments.checkNotNull(stage, "stage");
            this.stage = stage;
            return this;
        }

        public ProductUpdateRecordType getType() {
            return type;
        }

        public Builder setType(final ProductUpdateRecordType type) {
            PbArguments.checkNotNull(type, "type");
            this.type = type;
            return this;
        }

        public ProductUpdateRecordVersionToStringListMap getReleaseNotesDe() {
            return releaseNotesDe;
        }

        /**
         * The map replaces the current one wholesale; entries are not merged.
         */
        public Builder setReleaseNotesDe(final ProductUpdateRecordVersionToStringListMap releaseNotesDe) {
            PbArguments.checkNotNull(releaseNotesDe, "releaseNotesDe");
            this.releaseNotesDe = releaseNotesDe;
            return this;
        }

        public ProductUpdateRecordVersionToStringListMap getReleaseNotesEn() {
            return releaseNotesEn;
        }

        public Builder setReleaseNotesEn(final ProductUpdateRecordVersionToStringListMap releaseNotesEn) {
            PbArguments.checkNotNull(releaseNotesEn, "releaseNotesEn");
            this.releaseNotesEn = releaseNotesEn;
            return this;
        }

        public PbOptional<String> getUrl() {
            return url;
        }

        /**
         * Empty Optional clears the url so store() omits the key.
         */
        public Builder setUrl(final PbOptional<String> url) {
            PbArguments.checkNotNull(url, "url");
            this.url = url;
            return this;
        }

        public Builder setUrl(final String url) {
            return setUrl(PbOptional.of(url));
        }

        public PbOptional<DateTime> getSusAtLeastRequiredUntil() {
            return susAtLeastRequiredUntil;
        }

        /**
         * Empty Optional clears the value so store() omits the key and a restored record stays
         * empty.
         */
        public Builder setSusAtLeastRequiredUntil(final PbOptional<DateTime> susAtLeastRequiredUntil) {
            PbArguments.checkNotNull(susAtLeastRequiredUntil, "susAtLeastRequiredUntil");
            this.susAtLeastRequiredUntil = susAtLeastRequiredUntil;
            return this;
        }

        public Builder setSusAtLeastRequiredUntil(final DateTime susAtLeastRequiredUntil) {
            return setSusAtLeastRequiredUntil(PbOptional.of(susAtLeastRequiredUntil));
        }

        public ProductUpdateRecordStatus getStatus() {
            return status;
        }

        /**
         * Status is mandatory; a null is rejected here, so the record always has one.
         */
        public Builder setStatus(final ProductUpdateRecordStatus status) {
            PbArguments.checkNotNull(status, "status");
            this.status = status;
            return this;
        }

        public String getProductHash() {
            return productHash;
        }

        /**
         * Any non-null string is accepted, including an empty one.
         */
        public Builder setProductHash(final String productHash) {
            PbArguments.checkNotNull(productHash, "productHash");
            this.productHash = productHash;
            return this;
        }

        /**
         * Each call creates a new record from the current state; later setter calls do not affect
         * records already built.
         */
        public ProductUpdateRecord build() {
            // The record takes the builder's current field references, so the builder can keep
            // being changed afterwards.
            return new ProductUpdateRecord(this);
        }

        public PbStore store() {
            // Builds a throwaway record just to serialize it.
            return build().store();
        }

        /**
         * Delegates to a freshly built record so two builders with equal state hash alike, at the
         * cost of building on every call.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        /**
         * Builders are equal when the records they would build are equal, matching hashCode above.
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
            // Each comparison builds two records, one per builder.
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            // Builds a record and prints its stored form, so optional fields that are absent do
            // not appear.
            return build().toString();
        }

    }

    // *****************************************************************************************************************
    // PRIVATE ENUMS
    // *****************************************************************************************************************

    private enum Values implements PbStoreField {

        /**
         * Each string is the key in the stored form; renaming one makes stores written with the
         * old key read as absent, so that field falls back to its default on restore.
         */
        NAME("name"),

        SUB_PRODUCT("subProduct"),

        SUB_PRODUCT_STRING("subProductString"),

        TITLE_DE("titleDe"),

        TITLE_EN("titleEn"),

        /**
         * The only value key read and written as a long instead of a string.
         */
        SIZE("size"),

        VERSION("version"),

        STAGE("stage"),

        TYPE("type"),

        URL("url"),

        SUS_AT_LEAST_REQUIRED_UNTIL("susAtLeastRequiredUntil"),

        STATUS("status"),

        PRODUCT_HASH("productHash");

        /**
         * Built once per constant when the enum is initialized and reused for every store and
         * restore.
         */
        private final PbStoreAddress address;

        /**
         * A null key string is rejected before the address is created.
         */
        private Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

    /**
     * Keys for nested stores, read with getStore and written with setStore rather than the value
     * accessors.
     */
    private enum Stores implements PbStoreField {

        /**
         * Keys for the two release-note maps; like the value keys, renaming one orphans data in
         * stores written earlier.
         */
        RELEASE_NOTES_DE("releaseNotesDe"),

        RELEASE_NOTES_EN("releaseNotesEn"),

        /**
         * The lone semicolon lets new constants be added after the last one without editing it.
         */
        ;

        /**
         * Created once per constant and shared by store() and restore().
         */
        private final PbStoreAddress address;

        /**
         * Same null check and address creation as in Values.
         */
        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

}
