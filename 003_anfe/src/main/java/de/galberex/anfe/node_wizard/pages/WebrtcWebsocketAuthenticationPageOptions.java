/*
 * Holds five settings for a wizard page as an immutable value: a realm that is either default or
 * explicitly set, an optional directory name, a directory selection, a comment, and a user record
 * table for a new instance. Values are assembled in the nested Builder, which starts from fixed
 * defaults, and build() copies the builder's fields into a new object. store() writes the fields
 * into a Store under the addresses of the Values and Stores enums, and restore() reads them back
 * through the builder. Equality, hashing and toString all derive from those fields, and the hash
 * is cached after its first computation.
 */
package de.galberex.anfe.node_wizard.pages;

import de.galberex.anfe.config.static_user_directory.StaticUserDirectoryUserRecordTable;
import de.galberex.anfe.config.telephony.presets.WebrtcDirectorySelection;
import de.galberex.base.Arguments;
import de.galberex.base.Defaultable;
import de.galberex.base.Optional;
import de.galberex.base.Store;
import de.galberex.base.StoreAddress;
import de.galberex.base.StoreOptions;
import de.galberex.base.deprecated.StoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

public class WebrtcWebsocketAuthenticationPageOptions {

    /**
     * Mutable builder whose setters reject null and return this for chaining. The instance
     * initializer below gives every field its default before either constructor body runs, so a
     * fresh builder builds a value equal to getDefaultInstance().
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(final WebrtcWebsocketAuthenticationPageOptions source) {
            return new Builder(source);
        }

        /**
         * Reads each field from the store on its own. When a key is absent, or a conversion gives
         * an empty result, that field keeps its builder default instead of failing. For example, a
         * store holding only a selection yields a builder with a default realm, an empty directory
         * name, an empty comment and the empty table.
         */
        public static Builder restore(final Store store) {
            Arguments.checkNotNull(store, "store");
            final Builder builder = newInstance();
            final Optional<String> authenticationRealm = store.getValue(Values.AUTHENTICATION_REALM.getAddress());
            if (authenticationRealm.isPresent()) {
                builder.setAuthenticationRealm(authenticationRealm.get());
            }
            // fromString receives the store's Optional directly, so absence and conversion are
            // handled in one step. The whole Optional is then passed to the Optional overload of
            // the setter.
            final Optional<CsObjectRecordName> authenticationDirectoryName = CsObjectRecordName
                    .fromString(store.getValue(Values.AUTHENTICATION_DIRECTORY.getAddress()));
            if (authenticationDirectoryName.isPresent()) {
                builder.setAuthenticationDirectoryName(authenticationDirectoryName);
            }
            final Optional<WebrtcDirectorySelection> selection = WebrtcDirectorySelection
                    .fromString(store.getValue(Values.SELECTION.getAddress()));
            if (selection.isPresent()) {
                builder.setSelection(selection.get());
            }
            final Optional<String> newInstanceComment = store.getValue(Values.NEW_INSTANCE_COMMENCT.getAddress());
            if (newInstanceComment.isPresent()) {
                builder.setNewInstanceComment(newInstanceComment.get());
            }
            // The user record table is kept in a nested Store rather than as a plain value, and
            // the table's own restore rebuilds it.
            final Optional<Store> newInstanceUserRecordTableStore = store
                    .getStore(Stores.NEW_INSTANCE_USER_RECORD_TABLE.getAddress());
            if (newInstanceUserRecordTableStore.isPresent()) {
                builder.setNewInstanceUserRecordTable(
                        StaticUserDirectoryUserRecordTable.restore(newInstanceUserRecordTableStore.get()));
            }
            return builder;
        }

        private Builder() {
            super();
        }

        /**
         * The initializer block has already set defaults at this point. Each one is overwritten
         * with the source's value, so the copy builds a value equal to the source.
         */
        private Builder(final WebrtcWebsocketAuthenticationPageOptions source) {
            Arguments.checkNotNull(source, "source");
            this.authenticationRealm = source.authenticationRealm;
            this.authenticationDirectoryName = source.authenticationDirectoryName;
            this.selection = source.selection;
            this.newInstanceComment = source.newInstanceComment;
            this.newInstanceUserRecordTable = source.newInstanceUserRecordTable;
        }

        public Defaultable<String> getAuthenticationRealm() {
            return this.authenticationRealm;
        }

        public Builder setAuthenticationRealm(final Defaultable<String> authenticationRealm) {
            Arguments.checkNotNull(authenticationRealm, "authenticationRealm");
            this.authenticationRealm = authenticationRealm;
            return this;
        }

        /**
         * Wraps the realm with Defaultable.of, which marks it as explicitly set, so store() will
         * then write it.
         */
        public Builder setAuthenticationRealm(final String authenticationRealm) {
            return setAuthenticationRealm(Defaultable.of(authenticationRealm));
        }

        public Optional<CsObjectRecordName> getAuthenticationDirectoryName() {
            return this.authenticationDirectoryName;
        }

        public Builder setAuthenticationDirectoryName(final Optional<CsObjectRecordName> authenticationDirectoryName) {
            Arguments.checkNotNull(authenticationDirectoryName, "authenticationDirectoryName");
            this.authenticationDirectoryName = authenticationDirectoryName;
            return this;
        }

        /**
         * Wraps the name with Optional.of, which turns an unset directory name into a present one.
         */
        public Builder setAuthenticationDirectoryName(final CsObjectRecordName authenticationDirectoryName) {
            return setAuthenticationDirectoryName(Optional.of(authenticationDirectoryName));
        }

        public WebrtcDirectorySelection getSelection() {
            return this.selection;
        }

        public Builder setSelection(final WebrtcDirectorySelection selection) {
            Arguments.checkNotNull(selection, "selection");
            this.selection = selection;
            return this;
        }

        public String getNewInstanceComment() {
            return this.newInstanceComment;
        }

        public Builder setNewInstanceComment(final String newInstanceComment) {
            Arguments.checkNotNull(newInstanceComment, "newInstanceComment");
            this.newInstanceComment = newInstanceComment;
            return this;
        }

        public StaticUserDirectoryUserRecordTable getNewInstanceUserRecordTable() {
            return this.newInstanceUserRecordTable;
        }

        public Builder setNewInstanceUserRecordTable(
                final StaticUserDirectoryUserRecordTable newInstanceUserRecordTable) {
            Arguments.checkNotNull(newInstanceUserRecordTable, "newInstanceUserRecordTable");
            this.newInstanceUserRecordTable = newInstanceUserRecordTable;
            return this;
        }

        public WebrtcWebsocketAuthenticationPageOptions build() {
            return new WebrtcWebsocketAuthenticationPageOptions(this);
        }

        public Store store(final StoreOptions storeOptions) {
            return build().store(storeOptions);
        }

        /**
         * Builder hashing and equality build a fresh value on each call and compare those values.
         * They therefore follow the builder's current contents and change after any setter call.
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

        private Defaultable<String> authenticationRealm;
        private Optional<CsObjectRecordName> authenticationDirectoryName;
        private WebrtcDirectorySelection selection;
        private String newInstanceComment;
        private StaticUserDirectoryUserRecordTable newInstanceUserRecordTable;
        {
            // Defaults are a default realm, no directory name, USE_REFERENCE, an empty comment and
            // the shared empty table. Both restore and a fresh builder fall back to these.
            this.authenticationRealm = Defaultable.getDefault();
            this.authenticationDirectoryName = Optional.empty();
            this.selection = WebrtcDirectorySelection.USE_REFERENCE;
            this.newInstanceComment = "";
            this.newInstanceUserRecordTable = StaticUserDirectoryUserRecordTable.getEmptyInstance();
        }

    }

    /**
     * Store addresses for the plain values. Each constant's string is turned into its StoreAddress
     * once, when the enum is initialized.
     */
    private enum Values implements StoreField {
        AUTHENTICATION_REALM("authenticationRealm"),
        AUTHENTICATION_DIRECTORY("authenticationDirectory"),
        SELECTION("selection"),
        DIRECTORY_NAME("directoryName"),
        NEW_INSTANCE_COMMENCT("newInstanceComment"),;

        private Values(final String address) {
            Arguments.checkNotNull(address, "address");
            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() {
            return this.address;
        }

        private final StoreAddress address;
    }

    /**
     * Addresses of nested stores, kept apart from plain values because they are written with
     * setStore and read with getStore.
     */
    private enum Stores implements StoreField {
        NEW_INSTANCE_USER_RECORD_TABLE("newInstanceUserRecordTable"),;

        private Stores(final String address) {
            Arguments.checkNotNull(address, "address");
            this.address = StoreAddress.newInstance(address);
        }

        @Override
        public StoreAddress getAddress() {
            return this.address;
        }

        private final StoreAddress address;
    }

    public static WebrtcWebsocketAuthenticationPageOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Restores through the builder and builds at once, so missing keys give default field values.
     */
    public static WebrtcWebsocketAuthenticationPageOptions restore(final Store store) {
        return Builder.restore(store).build();
    }

    private WebrtcWebsocketAuthenticationPageOptions(final Builder builder) {
        Arguments.checkNotNull(builder, "builder");
        this.authenticationRealm = builder.authenticationRealm;
        this.authenticationDirectoryName = builder.authenticationDirectoryName;
        this.selection = builder.selection;
        this.newInstanceComment = builder.newInstanceComment;
        this.newInstanceUserRecordTable = builder.newInstanceUserRecordTable;
    }

    public Defaultable<String> getAuthenticationRealm() {
        return this.authenticationRealm;
    }

    public Optional<CsObjectRecordName> getAuthenticationDirectoryName() {
        return this.authenticationDirectoryName;
    }

    public WebrtcDirectorySelection getSelection() {
        return this.selection;
    }

    public String getNewInstanceComment() {
        return this.newInstanceComment;
    }

    public StaticUserDirectoryUserRecordTable getNewInstanceUserRecordTable() {
        return this.newInstanceUserRecordTable;
    }

    /**
     * Writes the realm only when it was explicitly set, and the directory name only when it is
     * present, so restoring the store brings back the same default and empty states. Selection,
     * comment and table are written every time, even at their defaults. The StoreOptions are
     * passed on to the table's own store call.
     */
    public Store store(final StoreOptions storeOptions) {
        final Store.Builder storeBuilder = Store.Builder.newInstance();
        if (this.authenticationRealm.isDefault() == false) {
            storeBuilder.setValue(Values.AUTHENTICATION_REALM.getAddress(), this.authenticationRealm.get());
        }
        if (this.authenticationDirectoryName.isPresent()) {
            storeBuilder.setValue(Values.AUTHENTICATION_DIRECTORY.getAddress(), this.authenticationDirectoryName.get());
        }
        storeBuilder.setValue(Values.SELECTION.getAddress(), this.selection);
        storeBuilder.setValue(Values.NEW_INSTANCE_COMMENCT.getAddress(), this.newInstanceComment);
        storeBuilder.setStore(Stores.NEW_INSTANCE_USER_RECORD_TABLE.getAddress(), this.newInstanceUserRecordTable.store(storeOptions));
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Caches the hash in a non-final field, where 0 means not yet computed. A result that
        // happens to be 0 is recomputed on every call and gives the same value. Fields are
        // combined with the multiplier 31, in declaration order.
        if (this.hash == 0) {
            final int prime = 31;
            int result = 1;
            result = ((prime * result) + this.authenticationRealm.hashCode());
            result = ((prime * result) + this.authenticationDirectoryName.hashCode());
            result = ((prime * result) + this.selection.hashCode());
            result = ((prime * result) + this.newInstanceComment.hashCode());
            result = ((prime * result) + this.newInstanceUserRecordTable.hashCode());
            this.hash = result;
        }
        return this.hash;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WebrtcWebsocketAuthenticationPageOptions)) {
            return false;
        }
        final WebrtcWebsocketAuthenticationPageOptions other = (WebrtcWebsocketAuthenticationPageOptions) obj;
        // Equal values always hash equally, so two already computed hashes that differ prove
        // inequality without comparing any field. A 0 on either side means the hash is not yet
        // computed, and the shortcut is skipped.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        if (!this.authenticationRealm.equals(other.authenticationRealm)) {
            return false;
        }
        if (!this.authenticationDirectoryName.equals(other.authenticationDirectoryName)) {
            return false;
        }
        if (!this.selection.equals(other.selection)) {
            return false;
        }
        if (!this.newInstanceComment.equals(other.newInstanceComment)) {
            return false;
        }
        if (!this.newInstanceUserRecordTable.equals(other.newInstanceUserRecordTable)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Renders the stored form, so a realm left at default or an empty directory name does not
        // appear in the text.
        return store(StoreOptions.TO_STRING_INSTANCE).toString();
    }

    private final Defaultable<String> authenticationRealm;
    private final Optional<CsObjectRecordName> authenticationDirectoryName;
    private final WebrtcDirectorySelection selection;
    private final String newInstanceComment;
    private final StaticUserDirectoryUserRecordTable newInstanceUserRecordTable;
    /**
     * Filled lazily by hashCode and ignored by equals.
     */
    private int hash;

    /**
     * Shared default value, built once from the defaults of a fresh builder.
     */
    private static final WebrtcWebsocketAuthenticationPageOptions DEFAULT_INSTANCE = new WebrtcWebsocketAuthenticationPageOptions(Builder.newInstance());

}
