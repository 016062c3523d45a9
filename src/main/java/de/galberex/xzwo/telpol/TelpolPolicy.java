/*
 * Holds one telephony policy as four optional parts: a rewrite table and a set of SIPPG options,
 * each for the incoming and the outgoing direction. Instances are built only through the nested
 * Builder, which copies its four references into the final fields. store() and Builder.restore()
 * map each present part to and from a nested PbStore under a fixed address from the private Stores
 * enum, and toJson() uses the same addresses as its keys. The hash code is computed on first use
 * and cached, and equals() uses a cached hash to reject unequal policies early.
 */
package de.galberex.xzwo.telpol;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.base.JsonObject;
import de.galberex.xzwo.tel.rewrite.TelRewriteTable;
import de.galberex.xzwo.telpol.sippg.TelpolSippgOptions;

public final class TelpolPolicy {

    /**
     * Built from a fresh Builder, so all four parts are empty; because store() writes only present
     * parts, this instance stores to an empty PbStore.
     */
    private static final TelpolPolicy DEFAULT_INSTANCE = new TelpolPolicy(
            Builder.newInstance()
    );

    private final PbOptional<TelRewriteTable> rewriteTableIncoming;
    private final PbOptional<TelRewriteTable> rewriteTableOutgoing;
    private final PbOptional<TelpolSippgOptions> sippgIncoming;
    private final PbOptional<TelpolSippgOptions> sippgOutgoing;
    /**
     * Lazily cached result of hashCode(); 0 means "not computed yet", so a policy whose real hash
     * is 0 simply recomputes it on every call.
     */
    private int hash;

    public static TelpolPolicy getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static TelpolPolicy restore(PbStore store) {
        return Builder.restore(store).build();
    }

    /**
     * Copies the builder's references at this moment; the builder's setters replace its fields
     * rather than changing them, so later builder calls do not alter this policy.
     */
    private TelpolPolicy(Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.rewriteTableIncoming = builder.rewriteTableIncoming;
        this.rewriteTableOutgoing = builder.rewriteTableOutgoing;
        this.sippgIncoming = builder.sippgIncoming;
        this.sippgOutgoing = builder.sippgOutgoing;
    }

    public PbOptional<TelRewriteTable> getRewriteTableIncoming() {
        return rewriteTableIncoming;
    }

    public PbOptional<TelRewriteTable> getRewriteTableOutgoing() {
        return rewriteTableOutgoing;
    }

    public PbOptional<TelpolSippgOptions> getSippgIncoming() {
        return sippgIncoming;
    }

    public PbOptional<TelpolSippgOptions> getSippgOutgoing() {
        return sippgOutgoing;
    }

    /**
     * Each present part is nested under its Stores address; an absent part leaves no entry at all,
     * which Builder.restore() then reads back as empty.
     */
    public PbStore store() {
        PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        if (rewriteTableIncoming.isPresent()) {
            storeBuilder.setStore(
                    Stores.REWRITE_TABLE_INCOMING.getAddress(),
                    rewriteTableIncoming.get().store()
            );
        }

        if (rewriteTableOutgoing.isPresent()) {
            storeBuilder.setStore(
                    Stores.REWRITE_TABLE_OUTGOING.getAddress(),
                    rewriteTableOutgoing.get().store()
            );
        }

        if (sippgIncoming.isPresent()) {
            storeBuilder.setStore(
                    Stores.SIPPG_INCOMING.getAddress(),
                    sippgIncoming.get().store()
            );
        }

        if (sippgOutgoing.isPresent()) {
            storeBuilder.setStore(
                    Stores.SIPPG_OUTGOING.getAddress(),
                    sippgOutgoing.get().store()
            );
        }

        return storeBuilder.build();
    }

    /**
     * Keys are the same address strings used by store(). Rewrite tables are rendered by their own
     * toJson(), while SIPPG options are rendered by converting their PbStore, so the JSON of the
     * two kinds comes from different code.
     */
    public JsonObject toJson() {
        JsonObject.Builder builder = JsonObject.Builder.newInstance();

        if (rewriteTableIncoming.isPresent()) {
            builder.putObject(
                    Stores.REWRITE_TABLE_INCOMING.getAddress().toString(),
                    rewriteTableIncoming.get().toJson());
        }

        if (rewriteTableOutgoing.isPresent()) {
            builder.putObject(
                    Stores.REWRITE_TABLE_OUTGOING.getAddress().toString(),
                    rewriteTableOutgoing.get().toJson());
        }

        if (sippgIncoming.isPresent()) {
            builder.putObject(
                    Stores.SIPPG_INCOMING.getAddress().toString(),
                    sippgIncoming.get().store().toJsonObject());
        }

        if (sippgOutgoing.isPresent()) {
            builder.putObject(
                    Stores.SIPPG_OUTGOING.getAddress().toString(),
                    sippgOutgoing.get().store().toJsonObject());
        }

        return builder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Works on a local copy so the field is read once and written only after the full value is
        // known. Worked example with every part hashing to 0: 1, then 31, 961, 29791, and finally
        // 923521.
        int hash = this.hash;
        if (hash == 0) {
            final int prime = 31;
            hash = 1;
            hash = prime * hash + rewriteTableIncoming.hashCode();
            hash = prime * hash + rewriteTableOutgoing.hashCode();
            hash = prime * hash + sippgIncoming.hashCode();
            hash = prime * hash + sippgOutgoing.hashCode();
            this.hash = hash;
        }
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TelpolPolicy)) {
            return false;
        }
        TelpolPolicy other = (TelpolPolicy) obj;
        // Equal policies always have equal hashes, so two already-cached, differing hashes prove
        // inequality without comparing the parts; a hash that has not been computed yet (0) skips
        // this check.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        if (!rewriteTableIncoming.equals(other.rewriteTableIncoming)) {
            return false;
        }
        if (!rewriteTableOutgoing.equals(other.rewriteTableOutgoing)) {
            return false;
        }
        if (!sippgIncoming.equals(other.sippgIncoming)) {
            return false;
        }
        if (!sippgOutgoing.equals(other.sippgOutgoing)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Rebuilds the whole store on every call, so the text matches the store() form.
        return store().toString();
    }

    /**
     * Mutable counterpart of the policy: it starts with all parts empty, or copies an existing
     * policy, and its setters return the builder so calls can be chained before build().
     */
    public static final class Builder {

        public static Builder newInstance() {
            return new Builder();
        }

        public static Builder copyOf(TelpolPolicy source) {
            return new Builder(source);
        }

        /**
         * Looks up only the four Stores addresses, so entries under any other address are ignored;
         * each address that is missing leaves its part empty. Nested stores are handed to
         * TelRewriteTable.restore or TelpolSippgOptions.restore.
         */
        public static Builder restore(PbStore store) {
            PbArguments.checkNotNull(store, "store");

            Builder builder = newInstance();

            PbOptional<PbStore> rewriteTableIncomingStore = store.getStore(
                    Stores.REWRITE_TABLE_INCOMING.getAddress()
            );
            if (rewriteTableIncomingStore.isPresent()) {
                builder.setRewriteTableIncoming(
                        TelRewriteTable.restore(rewriteTableIncomingStore.get())
                );
            }

            PbOptional<PbStore> rewriteTableOutgoingStore = store.getStore(
                    Stores.REWRITE_TABLE_OUTGOING.getAddress()
            );
            if (rewriteTableOutgoingStore.isPresent()) {
                builder.setRewriteTableOutgoing(
                        TelRewriteTable.restore(rewriteTableOutgoingStore.get())
                );
            }

            PbOptional<PbStore> sippgIncomingStore = store.getStore(
                    Stores.SIPPG_INCOMING.getAddress()
            );
            if (sippgIncomingStore.isPresent()) {
                builder.setSippgIncoming(
                        TelpolSippgOptions.restore(sippgIncomingStore.get())
                );
            }

            PbOptional<PbStore> sippgOutgoingStore = store.getStore(
                    Stores.SIPPG_OUTGOING.getAddress()
            );
            if (sippgOutgoingStore.isPresent()) {
                builder.setSippgOutgoing(
                        TelpolSippgOptions.restore(sippgOutgoingStore.get())
                );
            }

            return builder;
        }

        /**
         * These are never null: both constructors assign them, and the optional-taking setters
         * reject null.
         */
        private PbOptional<TelRewriteTable> rewriteTableIncoming;
        private PbOptional<TelRewriteTable> rewriteTableOutgoing;
        private PbOptional<TelpolSippgOptions> sippgIncoming;
        private PbOptional<TelpolSippgOptions> sippgOutgoing;

        private Builder() {
            this.rewriteTableIncoming = PbOptional.empty();
            this.rewriteTableOutgoing = PbOptional.empty();
            this.sippgIncoming = PbOptional.empty();
            this.sippgOutgoing = PbOptional.empty();
        }

        private Builder(TelpolPolicy source) {
            PbArguments.checkNotNull(source, "source");
            this.rewriteTableIncoming = source.rewriteTableIncoming;
            this.rewriteTableOutgoing = source.rewriteTableOutgoing;
            this.sippgIncoming = source.sippgIncoming;
            this.sippgOutgoing = source.sippgOutgoing;
        }

        public PbOptional<TelRewriteTable> getRewriteTableIncoming() {
            return rewriteTableIncoming;
        }

        /**
         * Passing PbOptional.empty() clears the part, so it is left out of later store() and
         * toJson() output.
         */
        public Builder setRewriteTableIncoming(PbOptional<TelRewriteTable> rewriteTableIncoming) {
            PbArguments.checkNotNull(rewriteTableIncoming, "rewriteTableIncoming");
            this.rewriteTableIncoming = rewriteTableIncoming;
            return this;
        }

        /**
         * Convenience overload that wraps the value in PbOptional.of and then goes through the
         * checked setter above.
         */
        public Builder setRewriteTableIncoming(TelRewriteTable rewriteTableIncoming) {
            return setRewriteTableIncoming(PbOptional.of(rewriteTableIncoming));
        }

        public PbOptional<TelRewriteTable> getRewriteTableOutgoing() {
            return rewriteTableOutgoing;
        }

        public Builder setRewriteTableOutgoing(PbOptional<TelRewriteTable> rewriteTableOutgoing) {
            PbArguments.checkNotNull(rewriteTableOutgoing, "rewriteTableOutgoing");
            this.rewriteTableOutgoing = rewriteTableOutgoing;
            return this;
        }

        public Builder setRewriteTableOutgoing(TelRewriteTable rewriteTableOutgoing) {
            return setRewriteTableOutgoing(PbOptional.of(rewriteTableOutgoing));
        }

        public PbOptional<TelpolSippgOptions> getSippgIncoming() {
            return sippgIncoming;
        }

        public Builder setSippgIncoming(PbOptional<TelpolSippgOptions> sippgIncoming) {
            PbArguments.checkNotNull(sippgIncoming, "sippgIncoming");
            this.sippgIncoming = sippgIncoming;
            return this;
        }

        public Builder setSippgIncoming(TelpolSippgOptions sippgIncoming) {
            return setSippgIncoming(PbOptional.of(sippgIncoming));
        }

        public PbOptional<TelpolSippgOptions> getSippgOutgoing() {
            return sippgOutgoing;
        }

        public Builder setSippgOutgoing(PbOptional<TelpolSippgOptions> sippgOutgoing) {
            PbArguments.checkNotNull(sippgOutgoing, "sippgOutgoing");
            this.sippgOutgoing = sippgOutgoing;
            return this;
        }

        public Builder setSippgOutgoing(TelpolSippgOptions sippgOutgoing) {
            return setSippgOutgoing(PbOptional.of(sippgOutgoing));
        }

        /**
         * May be called repeatedly; each call yields a new policy holding the builder's current
         * parts.
         */
        public TelpolPolicy build() {
            return new TelpolPolicy(this);
        }

        public PbStore store() {
            return build().store();
        }

        /**
         * hashCode, equals and toString build a policy on each call, so two builders are equal
         * exactly when they would build equal policies, and the hash changes whenever a part is
         * set.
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
            if (!(obj instanceof TelpolPolicy.Builder)) {
                return false;
            }
            TelpolPolicy.Builder other = (TelpolPolicy.Builder) obj;
            return build().equals(other.build());
        }

        @Override
        public String toString() {
            return build().toString();
        }

    }

    /**
     * Each constant's name is the key used in both the PbStore and the JSON; renaming one changes
     * where that part is written and where restore() looks for it.
     */
    private static enum Stores implements PbStoreField {

        REWRITE_TABLE_INCOMING("rewriteTableIncoming"),
        REWRITE_TABLE_OUTGOING("rewriteTableOutgoing"),
        SIPPG_INCOMING("sippgIncoming"),
        SIPPG_OUTGOING("sippgOutgoing");

        private final PbStoreAddress address;

        Stores(String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return address;
        }

    }

}
