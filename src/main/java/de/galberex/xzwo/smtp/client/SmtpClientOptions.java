/*
 * Holds the settings of an SMTP client as one unchangeable value that is built, copied and changed
 * only through the nested Builder. Builder.restore reads each key listed in Values from a PbStore
 * and parses it into a typed field. It keeps every key it does not know as unknown options, and
 * store() merges these back in after the known fields. The port, the encryption type and the send
 * timeout are defaultable: when left unset they fall back to the class constants, and they are
 * written only when asked for. The Builder's equals, hashCode and toString all build a fresh
 * options object and compare or print that.
 */
package de.galberex.xzwo.smtp.client;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.in.InAddressOrDomainNameHost;
import de.galberex.xzwo.in.tcp.TcpPort;

/**
 * Immutable options of an SMTP client object: the network and TLS stacks it uses, the mail
 * server it sends to, how the connection is protected and the credentials it logs in with. The
 * password is private data and is written only when private data is requested.
 */
public final class SmtpClientOptions {

    /**
     * Fallback for mailServerPort while it holds no explicit value; store() writes it, as the int
     * 25, only when includeDefaults is true.
     */
    private static final TcpPort MAIL_SERVER_PORT_DEFAULT = TcpPort.newInstance(25);

    /**
     * Fallback for encryptionType while unset; store() writes its text form only when
     * includeDefaults is true.
     */
    private static final SmtpEncryptionType ENCRYPTION_TYPE_DEFAULT = SmtpEncryptionType.NONE;

    /**
     * Fallback for sendTimeout while unset; the class gives the number 30 no unit, so its meaning
     * lies with whoever reads the option.
     */
    private static final PbIntPositive SEND_TIMEOUT_DEFAULT = PbIntPositive.valueOf(30);

    /**
     * Built from an empty builder, so every optional field is empty, every defaultable field is at
     * its default and there are no unknown options; store(false) of this instance therefore writes
     * no field.
     */
    private static final SmtpClientOptions DEFAULT_INSTANCE = new SmtpClientOptions(Builder.newInstance());

    public static SmtpClientOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Never fails on a bad or missing value, because Builder.restore silently keeps the default
     * for each field it cannot use.
     */
    public static SmtpClientOptions restore(final PbStore store) {
        return Builder.restore(store).build();
    }

    public static TcpPort getMailServerPortDefault() {
        return MAIL_SERVER_PORT_DEFAULT;
    }

    public static SmtpEncryptionType getEncryptionTypeDefault() {
        return ENCRYPTION_TYPE_DEFAULT;
    }

    public static PbIntPositive getSendTimeoutDefault() {
        return SEND_TIMEOUT_DEFAULT;
    }

    /**
     * Each constant maps one field to its key in the store. Builder.restore deletes every one of
     * these keys from the unknown options, so a constant added here but not read in restore would
     * be lost on a round trip.
     */
    public enum Values implements PbStoreField {
        IN_STACK_NAME("inStackName"),
        INS_STACK_NAME("insStackName"),
        MAIL_SERVER_ADDRESS("mailServerAddress"),
        MAIL_SERVER_PORT("mailServerPort"),
        LOCAL_DOMAIN_NAME("localDomainName"),
        ENCRYPTION_TYPE("encryptionType"),
        SEND_TIMEOUT("sendTimeout"),
        USERNAME("username"),
        PASSWORD("password");

        private final PbStoreAddress address;

        Values(final String address) {
            PbArguments.checkNotNull(address, "address");
            // Built once per constant when the enum is loaded, so getAddress hands out the same
            // address object on every call.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    /**
     * The addresses of nested stores; restore() removes them from the unknown options in the
     * same way.
     */
    public enum Stores implements PbStoreField {
        /**
         * With no constants, the delStore loop in Builder.restore runs zero times, and every
         * nested store in the input stays among the unknown options.
         */
        ;

        private final PbStoreAddress address;

        /**
         * Never called, since the enum declares no constants.
         */
        Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }

    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        /**
         * Assigns all ten fields from source, so build() on an unchanged copy yields an object
         * equal to source.
         */
        public static Builder copyOf(final SmtpClientOptions source) {
            return new Builder(source);
        }

        /**
         * Reads each known field that is present and leaves the builder's default for each one
         * that is absent or cannot be parsed. Everything else in the store is kept as unknown
         * options so that store() can write it back.
         */
        public static Builder restore(final PbStore store) {
            // A null store is rejected here, before anything is read.
            PbArguments.checkNotNull(store, "store");

            final Builder builder = newInstance();

            // This builder starts from the input store and has each known key removed below, so
            // what is left is exactly what this class does not read.
            final PbStore.Builder unknownOptionsBuilder = store.newBuilder();

            for ( final PbStoreField field: Values.values() ) {
                unknownOptionsBuilder.delValue(field.getAddress());
            }

            for ( final PbStoreField field: Stores.values() ) {
                unknownOptionsBuilder.delStore(field.getAddress());
            }

            // An absent key gives an empty PbOptional, so the setter is skipped and the field
            // keeps its builder default instead of being cleared.
            final PbOptional<CsObjectRecordName> inStackName = CsObjectRecordName.fromString(store.getValue(Values.IN_STACK_NAME.getAddress()));
            if ( inStackName.isPresent() ) {
                builder.setInStackName(inStackName.get());
            }

            // Same pattern as the in stack name: only a value that parses is taken over.
            final PbOptional<CsObjectRecordName> insStackName = CsObjectRecordName.fromString(store.getValue(Values.INS_STACK_NAME.getAddress()));
            if ( insStackName.isPresent() ) {
                builder.setInsStackName(insStackName.get());
            }

            final PbOptional<InAddressOrDomainNameHost> mailServerAddress = InAddressOrDomainNameHost.fromString(store.getValue(Values.MAIL_SERVER_ADDRESS.getAddress()));
            if ( mailServerAddress.isPresent() ) {
                builder.setMailServerAddress(mailServerAddress.get());
            }

            // The port is read as an int and must pass TcpPort.fromInt. If it does not,
            // mailServerPort stays at the PbDefaultable default, so a later store(false) omits it
            // rather than writing 25.
            final PbOptional<TcpPort> mailServerPort = TcpPort.fromInt(store.getValueInt(Values.MAIL_SERVER_PORT.getAddress()));
            if ( mailServerPort.isPresent() ) {
                builder.setMailServerPort(mailServerPort.get());
            }

            // Taken as raw text with no parsing, so any value present under the key is accepted as
            // it stands.
            final PbOptional<String> localDomainName = store.getValue(Values.LOCAL_DOMAIN_NAME.getAddress());
            if ( localDomainName.isPresent() ) {
                builder.setLocalDomainName(localDomainName.get());
            }

            // store() writes the encryption type's toString, e.g. SMTP_ENCRYPTION_TYPE_STARTTLS
            // for STARTTLS, which is the text this parse receives back. If the key is missing, the
            // field stays at its default and a later store(false) again leaves the key out rather
            // than writing SMTP_ENCRYPTION_TYPE_NONE.
            final PbOptional<SmtpEncryptionType> encryptionType = SmtpEncryptionType.fromString(store.getValue(Values.ENCRYPTION_TYPE.getAddress()));
            if ( encryptionType.isPresent() ) {
                builder.setEncryptionType(encryptionType.get());
            }

            // Like the port: the int must pass PbIntPositive.fromInt to replace the default.
            final PbOptional<PbIntPositive> sendTimeout = PbIntPositive.fromInt(store.getValueInt(Values.SEND_TIMEOUT.getAddress()));
            if ( sendTimeout.isPresent() ) {
                builder.setSendTimeout(sendTimeout.get());
            }

            final PbOptional<String> username = store.getValue(Values.USERNAME.getAddress());
            if ( username.isPresent() ) {
                builder.setUsername(username.get());
            }

            // The password is read whenever it is present, but store() writes it only with
            // includePrivateData. A store written with that flag false therefore restores with an
            // empty password.
            final PbOptional<String> password = store.getValue(Values.PASSWORD.getAddress());
            if ( password.isPresent() ) {
                builder.setPassword(password.get());
            }

            // Set last, after all known keys were deleted, so the known fields and the unknown
            // options never overlap.
            builder.setUnknownOptions(unknownOptionsBuilder.build());

            return builder;
        }

        /**
         * PbOptional fields have no fallback: empty means not set and store() leaves the key out.
         */
        private PbOptional<CsObjectRecordName> inStackName = PbOptional.empty();
        private PbOptional<CsObjectRecordName> insStackName = PbOptional.empty();
        private PbOptional<InAddressOrDomainNameHost> mailServerAddress = PbOptional.empty();
        /**
         * PbDefaultable separates "never set" from an explicit value. An explicit port 25 still
         * counts as set and store(false) writes it, while the untouched default is left out.
         */
        private PbDefaultable<TcpPort> mailServerPort = PbDefaultable.getDefault();
        private PbOptional<String> localDomainName = PbOptional.empty();
        private PbDefaultable<SmtpEncryptionType> encryptionType = PbDefaultable.getDefault();
        private PbDefaultable<PbIntPositive> sendTimeout = PbDefaultable.getDefault();
        private PbOptional<String> username = PbOptional.empty();
        private PbOptional<String> password = PbOptional.empty();
        /**
         * Starts empty, so options built by hand carry no unknown keys until setUnknownOptions is
         * called.
         */
        private PbStore unknownOptions = PbStore.getEmptyInstance();

        private Builder() {
        }

        /**
         * Copies every field one to one; a new field must also be added here, in the main
         * constructor, restore, store, hashCode and equals.
         */
        private Builder(final SmtpClientOptions source) {
            PbArguments.checkNotNull(source, "source");
            this.inStackName = source.inStackName;
            this.insStackName = source.insStackName;
            this.mailServerAddress = source.mailServerAddress;
            this.mailServerPort = source.mailServerPort;
            this.localDomainName = source.localDomainName;
            this.encryptionType = source.encryptionType;
            this.sendTimeout = source.sendTimeout;
            this.username = source.username;
            this.password = source.password;
            this.unknownOptions = source.unknownOptions;
        }

        public PbOptional<CsObjectRecordName> getInStackName() {
            return this.inStackName;
        }

        /**
         * Passing PbOptional.empty() clears the field; the plain-value overload below can only set
         * it.
         */
        public Builder setInStackName(final PbOptional<CsObjectRecordName> inStackName) {
            PbArguments.checkNotNull(inStackName, "inStackName");
            this.inStackName = inStackName;
            return this;
        }

        public Builder setInStackName(final CsObjectRecordName inStackName) {
            return setInStackName(PbOptional.of(inStackName));
        }

        public PbOptional<CsObjectRecordName> getInsStackName() {
            return this.insStackName;
        }

        public Builder setInsStackName(final PbOptional<CsObjectRecordName> insStackName) {
            PbArguments.checkNotNull(insStackName, "insStackName");
            this.insStackName = insStackName;
            return this;
        }

        public Builder setInsStackName(final CsObjectRecordName insStackName) {
            return setInsStackName(PbOptional.of(insStackName));
        }

        public PbOptional<InAddressOrDomainNameHost> getMailServerAddress() {
            return this.mailServerAddress;
        }

        public Builder setMailServerAddress(final PbOptional<InAddressOrDomainNameHost> mailServerAddress) {
            PbArguments.checkNotNull(mailServerAddress, "mailServerAddress");
            this.mailServerAddress = mailServerAddress;
            return this;
        }

        public Builder setMailServerAddress(final InAddressOrDomainNameHost mailServerAddress) {
            return setMailServerAddress(PbOptional.of(mailServerAddress));
        }

        public PbDefaultable<TcpPort> getMailServerPort() {
            return this.mailServerPort;
        }

        /**
         * Passing PbDefaultable.getDefault() puts the port back to "not set", so store(false)
         * omits it again.
         */
        public Builder setMailServerPort(final PbDefaultable<TcpPort> mailServerPort) {
            PbArguments.checkNotNull(mailServerPort, "mailServerPort");
            this.mailServerPort = mailServerPort;
            return this;
        }

        public Builder setMailServerPort(final TcpPort mailServerPort) {
            return setMailServerPort(PbDefaultable.of(mailServerPort));
        }

        public PbOptional<String> getLocalDomainName() {
            return this.localDomainName;
        }

        public Builder setLocalDomainName(final PbOptional<String> localDomainName) {
            PbArguments.checkNotNull(localDomainName, "localDomainName");
            this.localDomainName = localDomainName;
            return this;
        }

        public Builder setLocalDomainName(final String localDomainName) {
            return setLocalDomainName(PbOptional.of(localDomainName));
        }

        public PbDefaultable<SmtpEncryptionType> getEncryptionType() {
            return this.encryptionType;
        }

        /**
         * Same reset rule as the port: PbDefaultable.getDefault() returns the field to its
         * default.
         */
        public Builder setEncryptionType(final PbDefaultable<SmtpEncryptionType> encryptionType) {
            PbArguments.checkNotNull(encryptionType, "encryptionType");
            this.encryptionType = encryptionType;
            return this;
        }

        public Builder setEncryptionType(final SmtpEncryptionType encryptionType) {
            return setEncryptionType(PbDefaultable.of(encryptionType));
        }

        public PbDefaultable<PbIntPositive> getSendTimeout() {
            return this.sendTimeout;
        }

        /**
         * Same reset rule as the port: PbDefaultable.getDefault() returns the field to its
         * default.
         */
        public Builder setSendTimeout(final PbDefaultable<PbIntPositive> sendTimeout) {
            PbArguments.checkNotNull(sendTimeout, "sendTimeout");
            this.sendTimeout = sendTimeout;
            return this;
        }

        public Builder setSendTimeout(final PbIntPositive sendTimeout) {
            return setSendTimeout(PbDefaultable.of(sendTimeout));
        }

        public PbOptional<String> getUsername() {
            return this.username;
        }

        public Builder setUsername(final PbOptional<String> username) {
            PbArguments.checkNotNull(username, "username");
            this.username = username;
            return this;
        }

        public Builder setUsername(final String username) {
            return setUsername(PbOptional.of(username));
        }

        public PbOptional<String> getPassword() {
            return this.password;
        }

        /**
         * Passing PbOptional.empty() removes the password, so store() writes none even with
         * includePrivateData.
         */
        public Builder setPassword(final PbOptional<String> password) {
            PbArguments.checkNotNull(password, "password");
            this.password = password;
            return this;
        }

        public Builder setPassword(final String password) {
            return setPassword(PbOptional.of(password));
        }

        public PbStore getUnknownOptions() {
            return this.unknownOptions;
        }

        /**
         * Replaces the whole unknown-options store; nothing is merged with what was there before.
         */
        public Builder setUnknownOptions(final PbStore unknownOptions) {
            PbArguments.checkNotNull(unknownOptions, "unknownOptions");
            this.unknownOptions = unknownOptions;
            return this;
        }

        /**
         * The new object takes the builder's current references, and later setter calls only
         * replace the builder's own references, so an object already built keeps its values.
         */
        public SmtpClientOptions build() {
            return new SmtpClientOptions(this);
        }

        /**
         * Builds first and stores the result, so the output is the same as storing the built
         * object.
         */
        public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
            return build().store(includeDefaults, includePrivateData);
        }

        public PbStore store(final boolean includeDefaults) {
            return build().store(includeDefaults);
        }

        /**
         * hashCode, equals and toString build a new options object on every call, so the result
         * follows the builder's current state.
         */
        @Override
        public int hashCode() {
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            // A Builder is never equal to an SmtpClientOptions, even one holding the same values;
            // only another Builder can match.
            if ( this == obj ) {
                return true;
            }
            if ( !(obj instanceof Builder) ) {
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

    /**
     * The ten fields below mirror the builder's fields, and each is final, so an instance never
     * changes after construction.
     */
    private final PbOptional<CsObjectRecordName> inStackName;
    private final PbOptional<CsObjectRecordName> insStackName;
    private final PbOptional<InAddressOrDomainNameHost> mailServerAddress;
    private final PbDefaultable<TcpPort> mailServerPort;
    private final PbOptional<String> localDomainName;
    private final PbDefaultable<SmtpEncryptionType> encryptionType;
    private final PbDefaultable<PbIntPositive> sendTimeout;
    private final PbOptional<String> username;
    private final PbOptional<String> password;
    private final PbStore unknownOptions;
    /**
     * A cached hash code, where 0 means "not yet computed".
     */
    private int hash;

    /**
     * Takes the builder's references as they are at this moment; the builder's null checks in its
     * setters are what keep these fields non-null.
     */
    private SmtpClientOptions(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.inStackName = builder.inStackName;
        this.insStackName = builder.insStackName;
        this.mailServerAddress = builder.mailServerAddress;
        this.mailServerPort = builder.mailServerPort;
        this.localDomainName = builder.localDomainName;
        this.encryptionType = builder.encryptionType;
        this.sendTimeout = builder.sendTimeout;
        this.username = builder.username;
        this.password = builder.password;
        this.unknownOptions = builder.unknownOptions;
    }

    public PbOptional<CsObjectRecordName> getInStackName() {
        return this.inStackName;
    }

    public PbOptional<CsObjectRecordName> getInsStackName() {
        return this.insStackName;
    }

    public PbOptional<InAddressOrDomainNameHost> getMailServerAddress() {
        return this.mailServerAddress;
    }

    public PbDefaultable<TcpPort> getMailServerPort() {
        return this.mailServerPort;
    }

    public PbOptional<String> getLocalDomainName() {
        return this.localDomainName;
    }

    public PbDefaultable<SmtpEncryptionType> getEncryptionType() {
        return this.encryptionType;
    }

    public PbDefaultable<PbIntPositive> getSendTimeout() {
        return this.sendTimeout;
    }

    public PbOptional<String> getUsername() {
        return this.username;
    }

    public PbOptional<String> getPassword() {
        return this.password;
    }

    public PbStore getUnknownOptions() {
        return this.unknownOptions;
    }

    /**
     * With includeDefaults false, a defaultable setting is written only if it was explicitly set.
     * Private data (secrets) is written only with includePrivateData.
     */
    public PbStore store(final boolean includeDefaults, final boolean includePrivateData) {
        // Known fields go in first and unknown options are merged afterwards, so the output holds
        // both.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Optional fields are written whenever present, whatever includeDefaults says.
        if ( this.inStackName.isPresent() ) {
            storeBuilder.setValue(Values.IN_STACK_NAME.getAddress(), this.inStackName.get().toString());
        }

        if ( this.insStackName.isPresent() ) {
            storeBuilder.setValue(Values.INS_STACK_NAME.getAddress(), this.insStackName.get().toString());
        }

        if ( this.mailServerAddress.isPresent() ) {
            storeBuilder.setValue(Values.MAIL_SERVER_ADDRESS.getAddress(), this.mailServerAddress.get().toString());
        }

        // Example: a default port with includeDefaults false is skipped. With includeDefaults
        // true, orDefault yields 25 and the int 25 is written. An explicit port 587 is written in
        // both cases.
        if ( ( !this.mailServerPort.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueInt(Values.MAIL_SERVER_PORT.getAddress(), this.mailServerPort.orDefault(getMailServerPortDefault()).intValue());
        }

        if ( this.localDomainName.isPresent() ) {
            storeBuilder.setValue(Values.LOCAL_DOMAIN_NAME.getAddress(), this.localDomainName.get());
        }

        // The text written is toString, e.g. SMTP_ENCRYPTION_TYPE_NONE for the default, not the
        // constant name NONE.
        if ( ( !this.encryptionType.isDefault() || includeDefaults ) ) {
            storeBuilder.setValue(Values.ENCRYPTION_TYPE.getAddress(), this.encryptionType.orDefault(getEncryptionTypeDefault()).toString());
        }

        // Written as an int; with the default and includeDefaults true this is 30.
        if ( ( !this.sendTimeout.isDefault() || includeDefaults ) ) {
            storeBuilder.setValueInt(Values.SEND_TIMEOUT.getAddress(), this.sendTimeout.orDefault(getSendTimeoutDefault()).intValue());
        }

        if ( this.username.isPresent() ) {
            storeBuilder.setValue(Values.USERNAME.getAddress(), this.username.get());
        }

        // Both conditions must hold: with includePrivateData false, a set password is left out,
        // and with it true an empty password still writes nothing.
        if ( this.password.isPresent() && includePrivateData ) {
            storeBuilder.setValue(Values.PASSWORD.getAddress(), this.password.get());
        }

        // Unknown options are merged last, so they are written back as they were read.
        storeBuilder.merge(this.unknownOptions, true);

        return storeBuilder.build();
    }

    public PbStore store(final boolean includeDefaults) {
        // Never writes the password, since private data is always excluded here.
        return store(includeDefaults, false);
    }

    /**
     * Returns a builder holding this object's values, the usual way to derive a changed copy.
     */
    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // The hash is computed on first use and cached. If the computed value is itself 0, it
        // cannot be told from "not yet computed" and is worked out again on each call.
        int result = this.hash;
        if ( result == 0 ) {
            final int prime = 31;
            result = 1;
            // Folds each field in with factor 31 in declaration order, starting from 1, and
            // includes the password and the unknown options.
            result = prime * result + this.inStackName.hashCode();
            result = prime * result + this.insStackName.hashCode();
            result = prime * result + this.mailServerAddress.hashCode();
            result = prime * result + this.mailServerPort.hashCode();
            result = prime * result + this.localDomainName.hashCode();
            result = prime * result + this.encryptionType.hashCode();
            result = prime * result + this.sendTimeout.hashCode();
            result = prime * result + this.username.hashCode();
            result = prime * result + this.password.hashCode();
            result = prime * result + this.unknownOptions.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if ( this == obj ) {
            return true;
        }
        if ( !(obj instanceof SmtpClientOptions) ) {
            return false;
        }
        final SmtpClientOptions other = (SmtpClientOptions) obj;
        // A shortcut that applies only when both hashes are already cached; differing cached
        // hashes prove the objects unequal without comparing any field.
        if ( this.hash != 0 && other.hash != 0 && this.hash != other.hash ) {
            return false;
        }
        if ( !this.inStackName.equals(other.inStackName) ) {
            return false;
        }
        if ( !this.insStackName.equals(other.insStackName) ) {
            return false;
        }
        if ( !this.mailServerAddress.equals(other.mailServerAddress) ) {
            return false;
        }
        if ( !this.mailServerPort.equals(other.mailServerPort) ) {
            return false;
        }
        if ( !this.localDomainName.equals(other.localDomainName) ) {
            return false;
        }
        if ( !this.encryptionType.equals(other.encryptionType) ) {
            return false;
        }
        if ( !this.sendTimeout.equals(other.sendTimeout) ) {
            return false;
        }
        if ( !this.username.equals(other.username) ) {
            return false;
        }
        // The password takes part in equality, so two objects differing only in password are
        // unequal even though toString, which omits it, prints the same text for both.
        if ( !this.password.equals(other.password) ) {
            return false;
        }
        // Unknown options count too, so options read from stores with different extra keys are
        // unequal.
        if ( !this.unknownOptions.equals(other.unknownOptions) ) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The text form is the compact store without defaults and without private data.
        return store(false, false).toString();
    }
}
