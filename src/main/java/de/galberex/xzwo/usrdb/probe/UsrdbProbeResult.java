/*
 * Holds the immutable outcome of a user-database probe: whether the database was open, its last
 * error, a query result code, column diagnostics and up to six optional typed query results.
 * Instances are made only through the nested Builder, whether from setters, from a copy of an
 * existing result, or from a PbStore via restore. The store method writes them back to a PbStore
 * under the string keys held by the two private enums. Values holds the scalar keys and Stores
 * holds the nested-store keys, and store and Builder.restore must use the same key for each field
 * or a round trip loses data. Equality and hashing cover all eleven fields, and the hash is cached
 * after first use.
 */
package de.galberex.xzwo.usrdb.probe;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStringList;
import de.galberex.xzwo.provisioning.job.ProvisioningUserAssociatedDeviceTable;
import de.galberex.xzwo.sipauth.SipauthCredentials;
import de.galberex.xzwo.tel.TelAddressList;
import de.galberex.xzwo.telpol.TelpolPolicy;
import de.galberex.xzwo.telsipreg.usr.TelsipregUsrQueryResult;
import de.galberex.xzwo.usrdb.UsrdbResultCode;
import de.galberex.xzwo.webrtcauth.WebrtcauthCredentials;

/**
 * Every field is final except the cached hash, and the only constructor is private and reads a
 * Builder.
 */
public final class UsrdbProbeResult {

    /**
     * Returns the shared instance built from Builder defaults: database not open, result code
     * NO_ERROR, an empty column list and every optional absent.
     */
    public static UsrdbProbeResult getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Shorthand for Builder.restore followed by build, so fields whose keys are missing from the
     * store keep the Builder defaults.
     */
    public static UsrdbProbeResult restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    public boolean isDatabaseOpen() {
        return databaseOpen;
    }

    public PbOptional<String> getDatabaseLastError() {
        return databaseLastError;
    }

    public UsrdbResultCode getQueryResultCode() {
        return queryResultCode;
    }

    public PbOptional<String> getDiagnosticMissingColumn() {
        return diagnosticMissingColumn;
    }

    public PbStringList getDiagnosticAvailableColumns() {
        return diagnosticAvailableColumns;
    }

    public PbOptional<TelAddressList> getResultVector() {
        return resultVector;
    }

    public PbOptional<SipauthCredentials> getResultSipauthCredentials() {
        return resultSipauthCredentials;
    }

    public PbOptional<WebrtcauthCredentials> getResultWebrtcAuthCredentials() {
        return resultWebrtcAuthCredentials;
    }

    public PbOptional<TelsipregUsrQueryResult> getResultTelSipReg() {
        return resultTelSipReg;
    }

    public PbOptional<TelpolPolicy> getResultTelpol() {
        return resultTelpol;
    }

    public PbOptional<ProvisioningUserAssociatedDeviceTable> getResultDevicesVector() {
        return resultDevicesVector;
    }

    /**
     * Serializes into a new PbStore. Each optional field is written only when present, so absence
     * is encoded as a missing key, which Builder.restore reads back as empty. The given options
     * reach only the SIP auth credentials, the WebRTC auth credentials and the device table, whose
     * store methods accept them; the other nested values are stored without options.
     */
    public PbStore store(final PbStoreOptions storeOptions) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        storeBuilder.setValueBool(Values.DATABASE_OPEN.getAddress(), this.databaseOpen);
        // The field databaseLastError is written under the key databaseErrorMessage, which is the
        // key restore reads.
        if (this.databaseLastError.isPresent()) {
            storeBuilder.setValue(Values.DATABASE_ERROR_MESSAGE.getAddress(), this.databaseLastError.get());
        }
        if (this.resultVector.isPresent()) {
            storeBuilder.setStore(Stores.RESULT_VECTOR.getAddress(), this.resultVector.get().store());
        }
        // The result code always holds a value, NO_ERROR by default, so it is written
        // unconditionally.
        storeBuilder.setValue(Values.QUERY_RESULT_CODE.getAddress(), this.queryResultCode);
        if (this.diagnosticMissingColumn.isPresent()) {
            storeBuilder.setValue(Values.DIAGNOSTIC_MISSING_COLUMN.getAddress(), this.diagnosticMissingColumn.get());
        }
        // The column list is written even when it is empty, so any store produced here always
        // contains this key.
        storeBuilder.setStore(Stores.DIAGNOSTIC_AVAILABLE_COLUMNS.getAddress(),
            this.diagnosticAvailableColumns.store());
        if (this.resultSipauthCredentials.isPresent()) {
            storeBuilder.setStore(Stores.RESULT_SIP_AUTH_CREDENTIALS.getAddress(),
                this.resultSipauthCredentials.get().store(storeOptions));
        }
        if (this.resultWebrtcAuthCredentials.isPresent()) {
            storeBuilder.setStore(Stores.RESULT_WEBRTC_AUTH_CREDENTIALS.getAddress(),
                this.resultWebrtcAuthCredentials.get().store(storeOptions));
        }
        if (this.resultTelSipReg.isPresent()) {
            storeBuilder.setStore(Stores.RESULT_TEL_SIP_REG.getAddress(), this.resultTelSipReg.get().store());
        }
        if (this.resultTelpol.isPresent()) {
            storeBuilder.setStore(Stores.RESULT_TELPOL.getAddress(), this.resultTelpol.get().store());
        }
        if (this.resultDevicesVector.isPresent()) {
            storeBuilder.setStore(Stores.RESULT_DEVICES_VECTOR.getAddress(),
                this.resultDevicesVector.get().store(storeOptions));
        }
        return storeBuilder.build();
    }

    /**
     * Returns a builder preloaded with this result's values; changing the builder leaves this
     * instance untouched.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Reuses the cached value when it is non-zero. A result whose computed hash happens to be
        // 0 is recomputed on every call, which still gives the same answer because the fields
        // never change.
        int result = this.hash;
        if (result == 0) {
            // Standard 31-based combination that folds the fields in declaration order. For
            // example, two fields hashing to 2 and 5 give (31*1+2)*31+5 = 1028.
            final int prime = 31;
            result = 1;
            result = prime * result + Booleans.hashCode(this.databaseOpen);
            result = prime * result + this.databaseLastError.hashCode();
            result = prime * result + this.queryResultCode.hashCode();
            result = prime * result + this.diagnosticMissingColumn.hashCode();
            result = prime * result + this.diagnosticAvailableColumns.hashCode();
            result = prime * result + this.resultVector.hashCode();
            result = prime * result + this.resultSipauthCredentials.hashCode();
            result = prime * result + this.resultWebrtcAuthCredentials.hashCode();
            result = prime * result + this.resultTelSipReg.hashCode();
            result = prime * result + this.resultTelpol.hashCode();
            result = prime * result + this.resultDevicesVector.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof UsrdbProbeResult)) {
            return false;
        }

        final UsrdbProbeResult other = (UsrdbProbeResult) obj;
        // Equal results always have equal hashes, so if both sides have already cached a non-zero
        // hash and the two differ, the objects cannot be equal and the field comparisons are
        // skipped. An uncomputed hash of 0 disables this shortcut.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        // These comparisons cover the same fields that hashCode folds; a field added to one method
        // must be added to the other to keep the equals/hashCode contract.
        if (this.databaseOpen != other.databaseOpen) {
            return false;
        }
        if (!this.databaseLastError.equals(other.databaseLastError)) {
            return false;
        }
        if (!this.queryResultCode.equals(other.queryResultCode)) {
            return false;
        }
        if (!this.diagnosticMissingColumn.equals(other.diagnosticMissingColumn)) {
            return false;
        }
        if (!this.diagnosticAvailableColumns.equals(other.diagnosticAvailableColumns)) {
            return false;
        }
        if (!this.resultVector.equals(other.resultVector)) {
            return false;
        }
        if (!this.resultSipauthCredentials.equals(other.resultSipauthCredentials)) {
            return false;
        }
        if (!this.resultWebrtcAuthCredentials.equals(other.resultWebrtcAuthCredentials)) {
            return false;
        }
        if (!this.resultTelSipReg.equals(other.resultTelSipReg)) {
            return false;
        }
        if (!this.resultTelpol.equals(other.resultTelpol)) {
            return false;
        }
        if (!this.resultDevicesVector.equals(other.resultDevicesVector)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The text form is the store rendered with the library's to-string options, so it shows
        // exactly the keys store writes and leaves out absent optionals.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Copies the builder's current field references. Later setter calls on the same builder
     * replace the builder's own fields, so they do not reach this instance.
     */
    private UsrdbProbeResult(final Builder builder) {
        checkNotNull(builder, "builder");
        this.databaseOpen = builder.databaseOpen;
        this.databaseLastError = builder.databaseLastError;
        this.queryResultCode = builder.queryResultCode;
        this.diagnosticMissingColumn = builder.diagnosticMissingColumn;
        this.diagnosticAvailableColumns = builder.diagnosticAvailableColumns;
        this.resultVector = builder.resultVector;
        this.resultSipauthCredentials = builder.resultSipauthCredentials;
        this.resultWebrtcAuthCredentials = builder.resultWebrtcAuthCredentials;
        this.resultTelSipReg = builder.resultTelSipReg;
        this.resultTelpol = builder.resultTelpol;
        this.resultDevicesVector = builder.resultDevicesVector;
    }

    /**
     * Keys for single values written with setValue or setValueBool. The key strings are the
     * persisted format, and DATABASE_ERROR_MESSAGE stores the databaseLastError field under a
     * different name. Changing a key string means stores written with the old key restore that
     * field as its default.
     */
    private enum Values implements PbStoreField {
        DATABASE_OPEN("databaseOpen"), QUERY_RESULT_CODE("queryResultCode"),
        DIAGNOSTIC_MISSING_COLUMN("diagnosticMissingColumn"), DATABASE_ERROR_MESSAGE("databaseErrorMessage"),;

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

        /**
         * Each key string is converted to a PbStoreAddress once, when the enum constant is
         * created, so getAddress hands back the same address object on every call.
         */
        private Values(final String address) {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        private final PbStoreAddress address;
    }

    /**
     * Keys for nested stores written with setStore. The key resultSipAuthCredentials differs in
     * letter case from the field resultSipauthCredentials; only the key string matters for round
     * trips.
     */
    private enum Stores implements PbStoreField {
        DIAGNOSTIC_AVAILABLE_COLUMNS("diagnosticAvailableColumns"), RESULT_VECTOR("resultVector"),
        RESULT_SIP_AUTH_CREDENTIALS("resultSipAuthCredentials"),
        RESULT_WEBRTC_AUTH_CREDENTIALS("resultWebrtcAuthCredentials"), RESULT_TEL_SIP_REG("resultTelSipReg"),
        RESULT_TELPOL("resultTelpol"), RESULT_DEVICES_VECTOR("resultDevicesVector"),;

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

        private Stores(final String address) {
            checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        private final PbStoreAddress address;
    }

    /**
     * Mutable counterpart of UsrdbProbeResult. Each setter returns this for chaining and passes
     * its argument through checkNotNull, and each plain-value overload wraps its argument with
     * PbOptional.of before delegating to the PbOptional overload.
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Starts from an existing result's field references, so copyOf(result), then setters, then
         * build produces a modified copy while the source stays unchanged.
         */
        public static Builder copyOf(final UsrdbProbeResult source) {
            return new Builder(source);
        }

        /**
         * Reads each known key independently and sets the matching field only when that key is
         * present. A partial store therefore yields a builder with defaults for everything else,
         * and keys not listed in the two enums are never read.
         */
        public static Builder restore(final PbStore store) {
            checkNotNull(store, "store");

            final Builder builder = Builder.newInstance();

            // A missing databaseOpen key leaves the builder's default of false.
            final PbOptional<Boolean> databaseOpen = store.getValueBool(Values.DATABASE_OPEN.getAddress());
            if (databaseOpen.isPresent()) {
                builder.setDatabaseOpen(databaseOpen.get());
            }
            final PbOptional<String> databaseLastError = store.getValue(Values.DATABASE_ERROR_MESSAGE.getAddress());
            if (databaseLastError.isPresent()) {
                // Passes the PbOptional itself, which selects the PbOptional overload rather than
                // the String one.
                builder.setDatabaseLastError(databaseLastError);
            }

            // The stored code string goes through UsrdbResultCode.fromString. When that yields an
            // empty optional, the builder keeps its NO_ERROR default.
            final PbOptional<UsrdbResultCode> queryResultCode = UsrdbResultCode
                .fromString(store.getValue(Values.QUERY_RESULT_CODE.getAddress()));
            if (queryResultCode.isPresent()) {
                builder.setQueryResultCode(queryResultCode.get());
            }
            final PbOptional<String> missingColumn = store.getValue(Values.DIAGNOSTIC_MISSING_COLUMN.getAddress());
            if (missingColumn.isPresent()) {
                builder.setDiagnosticMissingColumn(missingColumn);
            }

            // Each nested value is rebuilt with its own type's restore, applied to the sub-store
            // found at its key.
            final PbOptional<PbStore> availableColumnsStore = store
                .getStore(Stores.DIAGNOSTIC_AVAILABLE_COLUMNS.getAddress());
            if (availableColumnsStore.isPresent()) {
                builder.setDiagnosticAvailableColumns(PbStringList.restore(availableColumnsStore.get()));
            }

            final PbOptional<PbStore> resultVector = store.getStore(Stores.RESULT_VECTOR.getAddress());
            if (resultVector.isPresent()) {
                builder.setResultVector(TelAddressList.restore(resultVector.get()));
            }

            final PbOptional<PbStore> resultSipauthCredentialsStore = store
                .getStore(Stores.RESULT_SIP_AUTH_CREDENTIALS.getAddress());
            if (resultSipauthCredentialsStore.isPresent()) {
                builder.setResultSipauthCredentials(SipauthCredentials.restore(resultSipauthCredentialsStore.get()));
            }

            final PbOptional<PbStore> resultWebrtcAuthCredentials = store
                .getStore(Stores.RESULT_WEBRTC_AUTH_CREDENTIALS.getAddress());
            if (resultWebrtcAuthCredentials.isPresent()) {
                builder
                    .setResultWebrtcAuthCredentials(WebrtcauthCredentials
                        .restore(resultWebrtcAuthCredentials.get()));
            }

            final PbOptional<PbStore> resultTelsipregStore = store.getStore(Stores.RESULT_TEL_SIP_REG.getAddress());
            if (resultTelsipregStore.isPresent()) {
                builder.setResultTelSipReg(TelsipregUsrQueryResult.restore(resultTelsipregStore.get()));
            }

            final PbOptional<PbStore> resultTelpolStore = store.getStore(Stores.RESULT_TELPOL.getAddress());
            if (resultTelpolStore.isPresent()) {
                builder.setResultTelpol(TelpolPolicy.restore(resultTelpolStore.get()));
            }

            final PbOptional<PbStore> resultDevicesVectorStore = store.getStore(Stores.RESULT_DEVICES_VECTOR
                .getAddress());
            if (resultDevicesVectorStore.isPresent()) {
                builder
                    .setResultDevicesVector(ProvisioningUserAssociatedDeviceTable.restore(resultDevicesVectorStore
                        .get()));
            }

            return builder;
        }

        public boolean isDatabaseOpen() {
            return databaseOpen;
        }

        public Builder setDatabaseOpen(final boolean databaseOpen) {
            checkNotNull(databaseOpen, "databaseOpen");
            this.databaseOpen = databaseOpen;
            return this;
        }

        public PbOptional<String> getDatabaseLastError() {
            return databaseLastError;
        }

        public Builder setDatabaseLastError(final PbOptional<String> databaseLastError) {
            checkNotNull(databaseLastError, "databaseLastError");
            this.databaseLastError = databaseLastError;
            return this;
        }

        /**
         * Convenience overload that wraps the text with PbOptional.of; to clear the field, pass
         * PbOptional.empty() to the other overload.
         */
        public Builder setDatabaseLastError(final String databaseLastError) {
            return setDatabaseLastError(PbOptional.of(databaseLastError));
        }

        public UsrdbResultCode getQueryResultCode() {
            return queryResultCode;
        }

        public Builder setQueryResultCode(final UsrdbResultCode queryResultCode) {
            checkNotNull(queryResultCode, "queryResultCode");
            this.queryResultCode = queryResultCode;
            return this;
        }

        public PbOptional<String> getDiagnosticMissingColumn() {
            return diagnosticMissingColumn;
        }

        public Builder setDiagnosticMissingColumn(final PbOptional<String> diagnosticMissingColumn) {
            checkNotNull(diagnosticMissingColumn, "diagnosticMissingColumn");
            this.diagnosticMissingColumn = diagnosticMissingColumn;
            return this;
        }

        public Builder setDiagnosticMissingColumn(final String diagnosticMissingColumn) {
            return setDiagnosticMissingColumn(PbOptional.of(diagnosticMissingColumn));
        }

        public PbStringList getDiagnosticAvailableColumns() {
            return diagnosticAvailableColumns;
        }

        public Builder setDiagnosticAvailableColumns(final PbStringList diagnosticAvailableColumns) {
            checkNotNull(diagnosticAvailableColumns, "diagnosticAvailableColumns");
            this.diagnosticAvailableColumns = diagnosticAvailableColumns;
            return this;
        }

        public PbOptional<TelAddressList> getResultVector() {
            return resultVector;
        }

        public Builder setResultVector(final PbOptional<TelAddressList> resultVector) {
            checkNotNull(resultVector, "resultVector");
            this.resultVector = resultVector;
            return this;
        }

        public Builder setResultVector(final TelAddressList resultVector) {
            return setResultVector(PbOptional.of(resultVector));
        }

        public PbOptional<SipauthCredentials> getResultSipauthCredentials() {
            return resultSipauthCredentials;
        }

        public Builder setResultSipauthCredentials(final PbOptional<SipauthCredentials> resultSipauthCredentials) {
            checkNotNull(resultSipauthCredentials, "resultSipauthCredentials");
            this.resultSipauthCredentials = resultSipauthCredentials;
            return this;
        }

        public Builder setResultSipauthCredentials(final SipauthCredentials resultSipauthCredentials) {
            return setResultSipauthCredentials(PbOptional.of(resultSipauthCredentials));
        }

        public PbOptional<WebrtcauthCredentials> getResultWebrtcAuthCredentials() {
            return resultWebrtcAuthCredentials;
        }

        public Builder
            setResultWebrtcAuthCredentials(final PbOptional<WebrtcauthCredentials> resultWebrtcAuthCredentials) {
            checkNotNull(resultWebrtcAuthCredentials, "resultWebrtcAuthCredentials");
            this.resultWebrtcAuthCredentials = resultWebrtcAuthCredentials;
            return this;
        }

        public Builder setResultWebrtcAuthCredentials(final WebrtcauthCredentials resultWebrtcAuthCredentials) {
            return setResultWebrtcAuthCredentials(PbOptional.of(resultWebrtcAuthCredentials));
        }

        public PbOptional<TelsipregUsrQueryResult> getResultTelSipReg() {
            return resultTelSipReg;
        }

        public Builder setResultTelSipReg(final PbOptional<TelsipregUsrQueryResult> resultTelSipReg) {
            checkNotNull(resultTelSipReg, "resultTelSipReg");
            this.resultTelSipReg = resultTelSipReg;
            return this;
        }

        public Builder setResultTelSipReg(final TelsipregUsrQueryResult resultTelSipReg) {
            return setResultTelSipReg(PbOptional.of(resultTelSipReg));
        }

        public PbOptional<TelpolPolicy> getResultTelpol() {
            return resultTelpol;
        }

        public Builder setResultTelpol(final PbOptional<TelpolPolicy> resultTelpol) {
            checkNotNull(resultTelpol, "resultTelpol");
            this.resultTelpol = resultTelpol;
            return this;
        }

        public Builder setResultTelpol(final TelpolPolicy resultTelpol) {
            return setResultTelpol(PbOptional.of(resultTelpol));
        }

        public PbOptional<ProvisioningUserAssociatedDeviceTable> getResultDevicesVector() {
            return resultDevicesVector;
        }

        public Builder
            setResultDevicesVector(final PbOptional<ProvisioningUserAssociatedDeviceTable> resultDevicesVector) {
            checkNotNull(resultDevicesVector, "resultDevicesVector");
            this.resultDevicesVector = resultDevicesVector;
            return this;
        }

        public Builder setResultDevicesVector(final ProvisioningUserAssociatedDeviceTable resultDevicesVector) {
            return setResultDevicesVector(PbOptional.of(resultDevicesVector));
        }

        /**
         * Each call creates a new instance from the current field values, and the builder stays
         * usable afterwards.
         */
        public UsrdbProbeResult build() {
            return new UsrdbProbeResult(this);
        }

        /**
         * Builds a throwaway instance and serializes it, so the result matches build().store for
         * the same options.
         */
        public PbStore store(final PbStoreOptions storeOptions) {
            return build().store(storeOptions);
        }

        /**
         * Builds a new instance on every call, so nothing is cached and the value follows the
         * current fields. A builder used as a hash key and then modified changes its hash.
         */
        @Override
        public int hashCode() {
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

        /**
         * The field initializers below supply all defaults.
         */
        private Builder() {
        }

        /**
         * Shares the source's field references rather than copying the values; the setters replace
         * these references rather than changing what they point to.
         */
        private Builder(final UsrdbProbeResult source) {
            checkNotNull(source, "source");
            this.databaseOpen = source.databaseOpen;
            this.databaseLastError = source.databaseLastError;
            this.queryResultCode = source.queryResultCode;
            this.diagnosticMissingColumn = source.diagnosticMissingColumn;
            this.diagnosticAvailableColumns = source.diagnosticAvailableColumns;
            this.resultVector = source.resultVector;
            this.resultSipauthCredentials = source.resultSipauthCredentials;
            this.resultWebrtcAuthCredentials = source.resultWebrtcAuthCredentials;
            this.resultTelSipReg = source.resultTelSipReg;
            this.resultTelpol = source.resultTelpol;
            this.resultDevicesVector = source.resultDevicesVector;
        }

        /**
         * Has no initializer, so it starts as false, Java's default for boolean.
         */
        private boolean databaseOpen;
        private PbOptional<String> databaseLastError = PbOptional.empty();
        /**
         * NO_ERROR is the code a fresh builder holds, and a restored builder keeps it when no code
         * is read.
         */
        private UsrdbResultCode queryResultCode = UsrdbResultCode.NO_ERROR;
        private PbOptional<String> diagnosticMissingColumn = PbOptional.empty();
        /**
         * Starts as the library's empty list rather than null, so store can write it without a
         * presence check.
         */
        private PbStringList diagnosticAvailableColumns = PbStringList.getEmptyInstance();
        private PbOptional<TelAddressList> resultVector = PbOptional.empty();
        private PbOptional<SipauthCredentials> resultSipauthCredentials = PbOptional.empty();
        private PbOptional<WebrtcauthCredentials> resultWebrtcAuthCredentials = PbOptional.empty();
        private PbOptional<TelsipregUsrQueryResult> resultTelSipReg = PbOptional.empty();
        private PbOptional<TelpolPolicy> resultTelpol = PbOptional.empty();
        private PbOptional<ProvisioningUserAssociatedDeviceTable> resultDevicesVector = PbOptional.empty();
    }

    /**
     * Built once at class initialization from a fresh Builder, so it carries exactly the
     * field-initializer defaults.
     */
    private static final UsrdbProbeResult DEFAULT_INSTANCE = new UsrdbProbeResult(Builder.newInstance());

    /**
     * Copied from the Builder, whose defaults are non-null and whose object-typed setters check
     * their arguments, so none of these fields is null.
     */
    private final boolean databaseOpen;
    private final PbOptional<String> databaseLastError;
    private final UsrdbResultCode queryResultCode;
    private final PbOptional<String> diagnosticMissingColumn;
    private final PbStringList diagnosticAvailableColumns;
    private final PbOptional<TelAddressList> resultVector;
    private final PbOptional<SipauthCredentials> resultSipauthCredentials;
    private final PbOptional<WebrtcauthCredentials> resultWebrtcAuthCredentials;
    private final PbOptional<TelsipregUsrQueryResult> resultTelSipReg;
    private final PbOptional<TelpolPolicy> resultTelpol;
    private final PbOptional<ProvisioningUserAssociatedDeviceTable> resultDevicesVector;
    // Lazily computed in hashCode(); 0 means not yet computed.
    private int hash;
}
