/*
 * Holds three component states (order creation, order refresh, lifecycle) in final fields and
 * converts them to and from a PbStore, each component nested under an address from the private
 * Stores enum. Restoring goes through Builder.restore, which requires all three nested stores and
 * restores each component with its own restore method before building. store writes each component
 * under the same addresses, and toString renders that store. Changes go through newBuilder, which
 * copies the current references into a mutable Builder whose setters check their arguments with
 * checkNotNull.
 */
package de.galberex.acme.order;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbRestoreThrowableFactory;
import de.galberex.base.Storable;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbStoreField;

public final class AcmeOrderServiceState implements Storable {

    /**
     * Lets callers pass restoration as a function value; it simply forwards to restore.
     */
    public static final PbRestoreThrowableFactory<AcmeOrderServiceState> RESTORE_FACTORY
            = (store, options) -> restore(store, options);

    /**
     * Throws PbRestorationException when any of the three addresses is absent or a component's own
     * restore fails.
     */
    public static AcmeOrderServiceState restore(final PbStore store, final PbRestoreOptions options)
            throws PbRestorationException {
        return Builder.restore(store, options).build();
    }

    private final AcmeOrderServiceOrderCreationState orderCreation;
    private final AcmeOrderServiceOrderRefreshState orderRefresh;
    private final AcmeOrderServiceLifecycleState lifecycle;

    /**
     * Lazily cached result of hashCode; 0 means not yet computed, so a state whose real hash is 0
     * recomputes it on every call.
     */
    private int hash;

    /**
     * Takes the builder's current references, so later setter calls on that builder do not affect
     * this instance.
     */
    private AcmeOrderServiceState(final Builder builder) {
        PbArguments.checkNotNull(builder, "builder");
        this.orderCreation = builder.orderCreation;
        this.orderRefresh = builder.orderRefresh;
        this.lifecycle = builder.lifecycle;
    }

    public AcmeOrderServiceOrderCreationState getOrderCreation() {
        return this.orderCreation;
    }

    public AcmeOrderServiceOrderRefreshState getOrderRefresh() {
        return this.orderRefresh;
    }

    public AcmeOrderServiceLifecycleState getLifecycle() {
        return this.lifecycle;
    }

    @Override
    public PbStore store(final PbStoreOptions options) {
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Restore reads back the same addresses, so changing a Stores string makes earlier stored
        // data unreadable.
        storeBuilder.setStore(Stores.ORDER_CREATION.getAddress(), this.orderCreation.store(options));
        storeBuilder.setStore(Stores.ORDER_REFRESH.getAddress(), this.orderRefresh.store(options));
        storeBuilder.setStore(Stores.LIFECYCLE.getAddress(), this.lifecycle.store(options));
        
        return storeBuilder.build();
    }

    public Builder newBuilder() {
        return Builder.copyOf(this);
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier hash: for component hashes a, b and c the result is 29791 + 961a
        // + 31b + c, with int overflow wrapping.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.orderCreation.hashCode();
            result = prime * result + this.orderRefresh.hashCode();
            result = prime * result + this.lifecycle.hashCode();
            this.hash = result;
        }
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AcmeOrderServiceState)) {
            return false;
        }
        final AcmeOrderServiceState other = (AcmeOrderServiceState) obj;
        // When both hashes are already cached and differ, the objects cannot be equal, so the
        // component comparisons are skipped; a zero means not cached, so no conclusion is drawn
        // from it.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        if (!this.orderCreation.equals(other.orderCreation)) {
            return false;
        }
        if (!this.orderRefresh.equals(other.orderRefresh)) {
            return false;
        }
        if (!this.lifecycle.equals(other.lifecycle)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Uses the TO_STRING_INSTANCE store options, so the text follows the stored layout.
        return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
    }

    /**
     * Mutable counterpart of the state; store, hashCode, equals and toString each build a fresh
     * state first, so they compare and render current content rather than identity.
     */
    public static final class Builder implements Storable {

        public static Builder newInstance(
                final AcmeOrderServiceOrderCreationState orderCreation,
                final AcmeOrderServiceOrderRefreshState orderRefresh,
                final AcmeOrderServiceLifecycleState lifecycle) {
            return new Builder(orderCreation, orderRefresh, lifecycle);
        }

        public static Builder copyOf(final AcmeOrderServiceState source) {
            return new Builder(source);
        }

        /**
         * All three addresses are checked before any component is restored; the first missing one,
         * in the order creation, refresh, lifecycle, is the one reported.
         */
        public static Builder restore(final PbStore store, final PbRestoreOptions options)
                throws PbRestorationException {

            PbArguments.checkNotNull(store, "store");

            final PbOptional<PbStore> orderCreationStore = store.getStore(Stores.ORDER_CREATION.getAddress());
            if (!orderCreationStore.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Stores.ORDER_CREATION.getAddress());
            }

            final PbOptional<PbStore> orderRefreshStore = store.getStore(Stores.ORDER_REFRESH.getAddress());
            if (!orderRefreshStore.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Stores.ORDER_REFRESH.getAddress());
            }
            
            final PbOptional<PbStore> lifecycleStore = store.getStore(Stores.LIFECYCLE.getAddress());
            if (!lifecycleStore.isPresent()) {
                throw PbRestorationException.newMissingAddressInstance(Stores.LIFECYCLE.getAddress());
            }

            // Component restore failures propagate unchanged as PbRestorationException.
            final Builder builder = newInstance(
                    AcmeOrderServiceOrderCreationState.restore(orderCreationStore.get(), options),
                    AcmeOrderServiceOrderRefreshState.restore(orderRefreshStore.get(), options),
                    AcmeOrderServiceLifecycleState.restore(lifecycleStore.get(), options)
            );

            return builder;
        }

        private AcmeOrderServiceOrderCreationState orderCreation;
        private AcmeOrderServiceOrderRefreshState orderRefresh;
        private AcmeOrderServiceLifecycleState lifecycle;

        /**
         * Goes through the setters so construction gets the same null checks as later updates.
         */
        private Builder(
                final AcmeOrderServiceOrderCreationState orderCreation,
                final AcmeOrderServiceOrderRefreshState orderRefresh,
                final AcmeOrderServiceLifecycleState lifecycle) {
            setOrderCreation(orderCreation);
            setOrderRefresh(orderRefresh);
            setLifecycle(lifecycle);
        }

        /**
         * Assigns fields directly because they come from an already built state.
         */
        private Builder(final AcmeOrderServiceState source) {
            PbArguments.checkNotNull(source, "source");
            this.orderCreation = source.orderCreation;
            this.orderRefresh = source.orderRefresh;
            this.lifecycle = source.lifecycle;
        }

        public AcmeOrderServiceOrderCreationState getOrderCreation() {
            return this.orderCreation;
        }

        public Builder setOrderCreation(final AcmeOrderServiceOrderCreationState orderCreation) {
            PbArguments.checkNotNull(orderCreation, "orderCreation");
            this.orderCreation = orderCreation;
            return this;
        }

        public AcmeOrderServiceOrderRefreshState getOrderRefresh() {
            return this.orderRefresh;
        }

        public Builder setOrderRefresh(final AcmeOrderServiceOrderRefreshState orderRefresh) {
            PbArguments.checkNotNull(orderRefresh, "orderRefresh");
            this.orderRefresh = orderRefresh;
            return this;
        }

        public AcmeOrderServiceLifecycleState getLifecycle() {
            return this.lifecycle;
        }

        public Builder setLifecycle(final AcmeOrderServiceLifecycleState lifecycle) {
            PbArguments.checkNotNull(lifecycle, "lifecycle");
            this.lifecycle = lifecycle;
            return this;
        }

        /**
         * Each call returns a new instance, so the builder can keep being modified and built
         * again.
         */
        public AcmeOrderServiceState build() {
            return new AcmeOrderServiceState(this);
        }

        @Override
        public PbStore store(final PbStoreOptions options) {
            return build().store(options);
        }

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
    }

    /**
     * Address strings are the keys used inside the stored PbStore for each component.
     */
    private static enum Stores implements PbStoreField {

        ORDER_CREATION("orderCreation"),
        ORDER_REFRESH("orderRefresh"),
        LIFECYCLE("lifecycle");

        private final PbStoreAddress address;

        private Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }
}
