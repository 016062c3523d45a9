/*
 * Holds a super user's account and user interface configuration as one immutable value, which can
 * be written to and read back from a PbStore under the addresses of the Stores enum. Changes go
 * through Builder: newBuilder copies both parts, the setters replace them, and build freezes them
 * into a new instance. restore starts from the default account and configuration and overwrites
 * only the parts whose sub-store is present, so a partial or empty store still yields a complete
 * object. hashCode caches its value in a non-final field, and equals uses that cache to reject
 * early.
 */
package de.galberex.anfe.user_management;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable options of the super user: its account and its user interface configuration.
 */
public final class SuperUserOptions {

    public static SuperUserOptions getDefaultInstance() { return DEFAULT_INSTANCE; }

    /**
     * Built from a fresh Builder, so it holds the default account and the default configuration;
     * getDefaultInstance hands out this one shared object.
     */
    private static final SuperUserOptions DEFAULT_INSTANCE = new SuperUserOptions(Builder.newInstance());

    public static SuperUserOptions restore(PbStore store) { return Builder.restore(store).build(); }

    private SuperUserOptions(Builder builder)
    {
        PbArguments.checkNotNull(builder, "builder");
        account = builder.account;
        config = builder.config;
    }

    public SuperUserAccount getAccount() { return account; }

    public UserConfig getConfig() { return config; }

    /**
     * includeDefaults is passed to the configuration; the account is always written in full.
     */
    public PbStore store(boolean includeDefaults)
    {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Each part is written as its own sub-store under its Stores address, the same address
        // restore reads back.
        storeBuilder.setStore(Stores.ACCOUNT.getAddress(), account.store());
        storeBuilder.setStore(Stores.CONFIG.getAddress(), config.store(includeDefaults));
        return storeBuilder.build();
    }

    public Builder newBuilder() { return Builder.copyOf(this); }

    @Override
    public int hashCode()
    {
        // A cached value of zero means not yet computed; a combination that really hashes to zero
        // is just recomputed on each call, with the same answer.
        int result = hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + account.hashCode();
            result = prime * result + config.hashCode();
            hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof SuperUserOptions))
            return false;
        final SuperUserOptions other = (SuperUserOptions) obj;
        // Cached hashes are compared only when both sides have computed theirs; differing hashes
        // prove inequality, while equal ones still need the field comparison.
        if (hash != 0 && other.hash != 0 && hash != other.hash)
            return false;
        return account.equals(other.account) && config.equals(other.config);
    }

    @Override
    public String toString() { return store(false).toString(); }

    // =================================================================================================================

    public static final class Builder {

        public static Builder newInstance() { return new Builder(); }

        public static Builder copyOf(SuperUserOptions source) { return new Builder(source); }

        public static Builder restore(PbStore store)
        {
            PbArguments.checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();
            // An absent sub-store leaves the builder's default for that part in place; for example
            // an empty store restores to an object equal to the default instance, since both hold
            // the same default parts.
            final PbOptional<PbStore> accountStore = store.getStore(Stores.ACCOUNT.getAddress());
            if (accountStore.isPresent())
                builder.setAccount(SuperUserAccount.restore(accountStore.get()));
            final PbOptional<PbStore> configStore = store.getStore(Stores.CONFIG.getAddress());
            if (configStore.isPresent())
                builder.setConfig(UserConfig.restore(configStore.get()));
            return builder;
        }

        private SuperUserAccount account;
        private UserConfig config;

        private Builder()
        {
            // Starting from the defaults makes a new builder complete at once, so build never sees
            // a null part.
            account = SuperUserAccount.getDefaultInstance();
            config = UserConfig.getDefaultInstance();
        }

        private Builder(SuperUserOptions source)
        {
            PbArguments.checkNotNull(source, "source");
            account = source.account;
            config = source.config;
        }

        public SuperUserAccount getAccount() { return account; }

        public Builder setAccount(SuperUserAccount account)
        {
            // Null is refused here, which together with the defaults keeps both fields non-null
            // for hashCode and equals.
            PbArguments.checkNotNull(account, "account");
            this.account = account;
            return this;
        }

        public UserConfig getConfig() { return config; }

        public Builder setConfig(UserConfig config)
        {
            PbArguments.checkNotNull(config, "config");
            this.config = config;
            return this;
        }

        public SuperUserOptions build() { return new SuperUserOptions(this); }

        public PbStore store(boolean includeDefaults) { return build().store(includeDefaults); }

        /**
         * Builders hash and compare by the value they would build, so two distinct builders with
         * the same parts are equal; each call builds a new object.
         */
        @Override
        public int hashCode() { return build().hashCode(); }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
                return true;
            if (!(obj instanceof Builder))
                return false;
            return build().equals(((Builder) obj).build());
        }

        @Override
        public String toString() { return build().toString(); }
    }

    // =================================================================================================================

    private enum Stores implements PbStoreField {
        /**
         * These strings name the sub-stores in the stored form; restore finds a part only under
         * the same name, and a part stored under any other name restores to its default.
         */
        ACCOUNT("account"),
        CONFIG("config");

        private final PbStoreAddress address;

        Stores(String address)
        {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() { return address; }
    }

    private final SuperUserAccount account;
    private final UserConfig config;
    /**
     * Zero until hashCode first runs; not final because it is filled in lazily.
     */
    private int hash;
}
