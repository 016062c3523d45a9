package de.galberex.anfe.community;

import de.galberex.base.Arguments;
import de.galberex.base.DateTime;
import de.galberex.base.Increment64;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.deprecated.StoreField;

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

    private final Optional<ProductUpdateRecordSubProduct> subProduct;

    private final String subProductString;

    private final Optional<String> titleDe;

    private final Optional<String> titleEn;

    private final Optional<Increment64> size;

    private final ProductUpdateVersion version;

    private final ProductUpdateRecordStage stage;

    private final ProductUpdateRecordType type;

    private final ProductUpdateRecordVersionToStringListMap releaseNotesDe;

    private final ProductUpdateRecordVersionToStringListMap releaseNotesEn;

    private final Optional<String> url;

    private final Optional<DateTime> susAtLeastRequiredUntil;

    private final ProductUpdateRecordStatus status;

    private final String productHash;

    // Cached hash code, 0 until first computed
    private int hash;

    // *****************************************************************************************************************
    // PUBLIC STATIC METHODS
    // *****************************************************************************************************************

    public static ProductUpdateRecord getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Missing or unparsable entries in the store fall back to the builder defaults instead of
     * failing.
     */
    public static ProductUpdateRecord restore(final Store store) {
        return Builder.restore(store).build();
    }

    // *****************************************************************************************************************
    // PRIVATE AND PUBLIC CONSTRUCTORS
    // *****************************************************************************************************************

    private ProductUpdateRecord(final Builder builder) {
        Arguments.checkNotNull(builder, "builder");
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

    public Optional<ProductUpdateRecordSubProduct> getSubProduct() {
        return subProduct;
    }

    public String getSubProductString() {
        return subProductString;
    }

    public Optional<String> getTitleDe() {
        return titleDe;
    }

    public Optional<String> getTitleEn() {
        return titleEn;
    }

    public Optional<Increment64> getSize() {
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

    public Optional<String> getUrl() {
        return url;
    }

    public Optional<DateTime> getSusAtLeastRequiredUntil() {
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
    public Store store() {
        final Store.Builder storeBuilder = Store.Builder.newInstance();
        storeBuilder.setValue(Values.NAME.getAddress(), name);
        if (subProduct.isPresent()) {
            storeBuilder.setValue(Values.SUB_PRODUCT.getAddress(), subProduct.get());
        }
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
        storeBuilder.setValue(Values.STATUS.getAddress(), status);
        storeBuilder.setValue(Values.PRODUCT_HASH.getAddress(), productHash);
        return storeBuilder.build();
    }

    /**
     * The returned builder starts with this record's field values, so changing it leaves this
     * record untouched.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // A zero result is never cached, so a record whose fields hash to 0 recomputes on every
        // call; the race on the unsynchronized field is benign because every thread computes the
        // same value.
        int result = hash;
        if (result == 0) {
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
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ProductUpdateRecord)) {
            return false;
        }
        final ProductUpdateRecord other = (ProductUpdateRecord) obj;
        // Shortcut only when both cached hashes are already computed and differ; a zero means not
        // yet computed, so it cannot be used to reject.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
            return false;
        }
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

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final ProductUpdateRecord source) {
            return new Builder(source);
        }

        /**
         * Each field is applied only when the store yields a value, so any key not found or not
         * parsed keeps the builder default.
         */
        public static Builder restore(final Store store) {
            Arguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            final Optional<String> name = store.getValue(Values.NAME.getAddress());
            if (name.isPresent()) {
                builder.setName(name.get());
            }
            // Enum-like fields are parsed from their string form with fromString; an unrecognized
            // string gives empty and the default stays.
            final Optional<ProductUpdateRecordSubProduct> subProduct = ProductUpdateRecordSubProduct.fromString(store.getValue(Values.SUB_PRODUCT.getAddress()));
            if (subProduct.isPresent()) {
                builder.setSubProduct(subProduct);
            }
            final Optional<String> subProductString = store.getValue(Values.SUB_PRODUCT_STRING.getAddress());
            if (subProductString.isPresent()) {
                builder.setSubProductString(subProductString.get());
            }
            final Optional<String> titleDe = store.getValue(Values.TITLE_DE.getAddress());
            if (titleDe.isPresent()) {
                builder.setTitleDe(titleDe);
            }
            final Optional<String> titleEn = store.getValue(Values.TITLE_EN.getAddress());
            if (titleEn.isPresent()) {
                builder.setTitleEn(titleEn);
            }
            // A size that is absent or rejected by Increment64.fromLong leaves the size empty.
            final Optional<Increment64> size = Increment64.fromLong(store.getValueLong(Values.SIZE.getAddress()));
            if (size.isPresent()) {
                builder.setSize(size);
            }
            final Optional<ProductUpdateVersion> version = ProductUpdateVersion.fromString(store.getValue(Values.VERSION.getAddress()));
            if (version.isPresent()) {
                builder.setVersion(version.get());
            }
            final Optional<ProductUpdateRecordStage> stage = ProductUpdateRecordStage.fromString(store.getValue(Values.STAGE.getAddress()));
            if (stage.isPresent()) {
                builder.setStage(stage.get());
            }
            final Optional<ProductUpdateRecordType> type = ProductUpdateRecordType.fromString(store.getValue(Values.TYPE.getAddress()));
            if (type.isPresent()) {
                builder.setType(type.get());
            }
            // A release-note store that is absent leaves the empty map in place; a present one
            // replaces it wholesale.
            final Optional<Store> releaseNotesDeStore = store.getStore(Stores.RELEASE_NOTES_DE.getAddress());
            if (releaseNotesDeStore.isPresent()) {
                builder.setReleaseNotesDe(ProductUpdateRecordVersionToStringListMap.restore(releaseNotesDeStore.get()));
            }
            final Optional<Store> releaseNotesEnStore = store.getStore(Stores.RELEASE_NOTES_EN.getAddress());
            if (releaseNotesEnStore.isPresent()) {
                builder.setReleaseNotesEn(ProductUpdateRecordVersionToStringListMap.restore(releaseNotesEnStore.get()));
            }
            final Optional<String> url = store.getValue(Values.URL.getAddress());
            if (url.isPresent()) {
                builder.setUrl(url);
            }
            final Optional<DateTime> susAtLeastRequiredUntil = DateTime.fromString(store.getValue(Values.SUS_AT_LEAST_REQUIRED_UNTIL.getAddress()));
            if (susAtLeastRequiredUntil.isPresent()) {
                builder.setSusAtLeastRequiredUntil(susAtLeastRequiredUntil);
            }
            final Optional<ProductUpdateRecordStatus> status = ProductUpdateRecordStatus.fromString(store.getValue(Values.STATUS.getAddress()));
            if (status.isPresent()) {
                builder.setStatus(status.get());
            }
            final Optional<String> productHash = store.getValue(Values.PRODUCT_HASH.getAddress());
            if (productHash.isPresent()) {
                builder.setProductHash(productHash.get());
            }
            return builder;
        }

        private String name;

        private Optional<ProductUpdateRecordSubProduct> subProduct;

        private String subProductString;

        private Optional<String> titleDe;

        private Optional<String> titleEn;

        private Optional<Increment64> size;

        private ProductUpdateVersion version;

        private ProductUpdateRecordStage stage;

        private ProductUpdateRecordType type;

        private ProductUpdateRecordVersionToStringListMap releaseNotesDe;

        private ProductUpdateRecordVersionToStringListMap releaseNotesEn;

        private Optional<String> url;

        private Optional<DateTime> susAtLeastRequiredUntil;

        private ProductUpdateRecordStatus status;

        private String productHash;

        /**
         * These defaults also define getDefaultInstance() and the values restore() falls back to;
         * changing one changes both.
         */
        private Builder() {
            name = "";
            subProduct = Optional.empty();
            subProductString = "";
            titleDe = Optional.empty();
            titleEn = Optional.empty();
            size = Optional.empty();
            version = ProductUpdateVersion.getEmptyInstance();
            stage = ProductUpdateRecordStage.RELEASE;
            type = ProductUpdateRecordType.BUG_FIX;
            releaseNotesDe = ProductUpdateRecordVersionToStringListMap.getEmptyInstance();
            releaseNotesEn = ProductUpdateRecordVersionToStringListMap.getEmptyInstance();
            url = Optional.empty();
            susAtLeastRequiredUntil = Optional.empty();
            status = ProductUpdateRecordStatus.OK;
            productHash = "";
        }

        /**
         * Copies references only; the fields are final in the record, so sharing them with the new
         * builder is intended.
         */
        private Builder(final ProductUpdateRecord source) {
            Arguments.checkNotNull(source, "source");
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

        public Builder setName(final String name) {
            Arguments.checkNotNull(name, "name");
            this.name = name;
            return this;
        }

        public Optional<ProductUpdateRecordSubProduct> getSubProduct() {
            return subProduct;
        }

        public Builder setSubProduct(final Optional<ProductUpdateRecordSubProduct> subProduct) {
            Arguments.checkNotNull(subProduct, "subProduct");
            this.subProduct = subProduct;
            return this;
        }

        /**
         * Goes through the Optional overload so the null check there applies to the wrapped value.
         */
        public Builder setSubProduct(final ProductUpdateRecordSubProduct subProduct) {
            return setSubProduct(Optional.of(subProduct));
        }

        public String getSubProductString() {
            return subProductString;
        }

        public Builder setSubProductString(final String subProductString) {
            Arguments.checkNotNull(subProductString, "subProductString");
            this.subProductString = subProductString;
            return this;
        }

        public Optional<String> getTitleDe() {
            return titleDe;
        }

        public Builder setTitleDe(final Optional<String> titleDe) {
            Arguments.checkNotNull(titleDe, "titleDe");
            this.titleDe = titleDe;
            return this;
        }

        public Builder setTitleDe(final String titleDe) {
            return setTitleDe(Optional.of(titleDe));
        }

        public Optional<String> getTitleEn() {
            return titleEn;
        }

        public Builder setTitleEn(final Optional<String> titleEn) {
            Arguments.checkNotNull(titleEn, "titleEn");
            this.titleEn = titleEn;
            return this;
        }

        public Builder setTitleEn(final String titleEn) {
            return setTitleEn(Optional.of(titleEn));
        }

        public Optional<Increment64> getSize() {
            return size;
        }

        public Builder setSize(final Optional<Increment64> size) {
            Arguments.checkNotNull(size, "size");
            this.size = size;
            return this;
        }

        public Builder setSize(final Increment64 size) {
            return setSize(Optional.of(size));
        }

        /**
         * Unboxes directly, so a null Long throws before any argument check runs.
         */
        public Builder setSize(final Long size) {
            return setSize(Increment64.valueOf(size.longValue()));
        }

        public Builder setSize(final long size) {
            return setSize(Increment64.valueOf(size));
        }

        public ProductUpdateVersion getVersion() {
            return version;
        }

        public Builder setVersion(final ProductUpdateVersion version) {
            Arguments.checkNotNull(version, "version");
            this.version = version;
            return this;
        }

        public ProductUpdateRecordStage getStage() {
            return stage;
        }

        public Builder setStage(final ProductUpdateRecordStage stage) {
            Arguments.checkNotNull(stage, "stage");
            this.stage = stage;
            return this;
        }

        public ProductUpdateRecordType getType() {
            return type;
        }

        public Builder setType(final ProductUpdateRecordType type) {
            Arguments.checkNotNull(type, "type");
            this.type = type;
            return this;
        }

        public ProductUpdateRecordVersionToStringListMap getReleaseNotesDe() {
            return releaseNotesDe;
        }

        public Builder setReleaseNotesDe(final ProductUpdateRecordVersionToStringListMap releaseNotesDe) {
            Arguments.checkNotNull(releaseNotesDe, "releaseNotesDe");
            this.releaseNotesDe = releaseNotesDe;
            return this;
        }

        public ProductUpdateRecordVersionToStringListMap getReleaseNotesEn() {
            return releaseNotesEn;
        }

        public Builder setReleaseNotesEn(final ProductUpdateRecordVersionToStringListMap releaseNotesEn) {
            Arguments.checkNotNull(releaseNotesEn, "releaseNotesEn");
            this.releaseNotesEn = releaseNotesEn;
            return this;
        }

        public Optional<String> getUrl() {
            return url;
        }

        public Builder setUrl(final Optional<String> url) {
            Arguments.checkNotNull(url, "url");
            this.url = url;
            return this;
        }

        public Builder setUrl(final String url) {
            return setUrl(Optional.of(url));
        }

        public Optional<DateTime> getSusAtLeastRequiredUntil() {
            return susAtLeastRequiredUntil;
        }

        public Builder setSusAtLeastRequiredUntil(final Optional<DateTime> susAtLeastRequiredUntil) {
            Arguments.checkNotNull(susAtLeastRequiredUntil, "susAtLeastRequiredUntil");
            this.susAtLeastRequiredUntil = susAtLeastRequiredUntil;
            return this;
        }

        public Builder setSusAtLeastRequiredUntil(final DateTime susAtLeastRequiredUntil) {
            return setSusAtLeastRequiredUntil(Optional.of(susAtLeastRequiredUntil));
        }

        public ProductUpdateRecordStatus getStatus() {
            return status;
        }

        public Builder setStatus(final ProductUpdateRecordStatus status) {
            Arguments.checkNotNull(status, "status");
            this.status = status;
            return this;
        }

        public String getProductHash() {
            return productHash;
        }

        public Builder setProductHash(final String productHash) {
            Arguments.checkNotNull(productHash, "productHash");
            this.productHash = productHash;
            return this;
        }

        /**
         * Each call creates a new record from the current state; later setter calls do not affect
         * records already built.
         */
        public ProductUpdateRecord build() {
            return new ProductUpdateRecord(this);
        }

        public Store store() {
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
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

    // *****************************************************************************************************************
    // PRIVATE ENUMS
    // *****************************************************************************************************************

    private enum Values implements StoreField {

        NAME("name"),

        SUB_PRODUCT("subProduct"),

        SUB_PRODUCT_STRING("subProductString"),

        TITLE_DE("titleDe"),

        TITLE_EN("titleEn"),

        SIZE("size"),

        VERSION("version"),

        STAGE("stage"),

        TYPE("type"),

        URL("url"),

        SUS_AT_LEAST_REQUIRED_UNTIL("susAtLeastRequiredUntil"),

        STATUS("status"),

        PRODUCT_HASH("productHash");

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

    private enum Stores implements StoreField {

        RELEASE_NOTES_DE("releaseNotesDe"),

        RELEASE_NOTES_EN("releaseNotesEn"),

        /**
         * The lone semicolon lets new constants be added after the last one without editing it.
         */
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

}
