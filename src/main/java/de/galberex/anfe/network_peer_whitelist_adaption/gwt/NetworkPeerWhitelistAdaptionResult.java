/*
 * Holds the outcome of a whitelist adaption: a set of old hosts to remove, a set of new hosts to
 * add, and a flag for showing the whitelist. The nested Builder keeps each set as an
 * InFilterEntryHostSet.Builder so hosts can be added or removed one at a time, and both sets are
 * built when build creates the result. store writes both sets as nested stores and the flag as a
 * boolean value, and Builder.restore reads the same three entries back, leaving any missing one at
 * its default. equals and hashCode cover all three fields.
 */
package de.galberex.anfe.network_peer_whitelist_adaption.gwt;

import de.galberex.in.filter.InFilterEntryHost;
import de.galberex.in.filter.InFilterEntryHostSet;
import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class NetworkPeerWhitelistAdaptionResult {
	// Leaking ok because immutable
	private static final NetworkPeerWhitelistAdaptionResult DEFAULT_INSTANCE =
			new NetworkPeerWhitelistAdaptionResult(Builder.newInstance());

	public static NetworkPeerWhitelistAdaptionResult getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static NetworkPeerWhitelistAdaptionResult restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private final InFilterEntryHostSet oldHostsToRemove;
	private final InFilterEntryHostSet newHostsToAdd;
	private final boolean showWhitelist;
	/**
	 * Filled lazily by hashCode; 0 means not yet computed, so a hash of 0 is recomputed on every
	 * call.
	 */
	private int hash;

	private NetworkPeerWhitelistAdaptionResult(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		// The builder's set builders are built here, so the result holds InFilterEntryHostSet
		// values rather than the builders themselves.
		oldHostsToRemove = builder.oldHostsToRemove.build();
		newHostsToAdd = builder.newHostsToAdd.build();
		showWhitelist = builder.showWhitelist;
	}

	public InFilterEntryHostSet getOldHostsToRemove() {
		return oldHostsToRemove;
	}

	public InFilterEntryHostSet getNewHostsToAdd() {
		return newHostsToAdd;
	}

	public boolean isShowWhitelist() {
		return showWhitelist;
	}

	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// All three entries are written every time, even for empty sets or a false flag, so
		// restore finds each key in any store produced here.
		storeBuilder.setStore(Stores.OLD_HOSTS_TO_REMOVE.getAddress(), oldHostsToRemove.store());
		storeBuilder.setStore(Stores.NEW_HOSTS_TO_ADD.getAddress(), newHostsToAdd.store());
		storeBuilder.setValueBool(Values.SHOW_WHITELIST.getAddress(), showWhitelist);

		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + oldHostsToRemove.hashCode();
			result = prime * result + newHostsToAdd.hashCode();
			// Booleans.hashCode folds the flag into the same 31-based mix used for the two sets.
			result = prime * result + Booleans.hashCode(showWhitelist);
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof NetworkPeerWhitelistAdaptionResult)) {
			return false;
		}
		NetworkPeerWhitelistAdaptionResult other = (NetworkPeerWhitelistAdaptionResult) obj;
		// Quick rejection that applies only when both hashes are already cached and they differ;
		// otherwise the fields decide.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		if (!oldHostsToRemove.equals(other.oldHostsToRemove)) {
			return false;
		}
		if (!newHostsToAdd.equals(other.newHostsToAdd)) {
			return false;
		}
		if (showWhitelist != other.showWhitelist) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(NetworkPeerWhitelistAdaptionResult source) {
			return new Builder(source);
		}

		/**
		 * Each entry is optional: a missing nested store leaves that set empty and a missing flag
		 * leaves showWhitelist false, so an empty store gives the same fields as the default
		 * instance.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			Builder builder = newInstance();

			PbOptional<PbStore> oldHostsToRemoveStore = store.getStore(Stores.OLD_HOSTS_TO_REMOVE.getAddress());
			if (oldHostsToRemoveStore.isPresent()) {
				builder.setOldHostsToRemove(InFilterEntryHostSet.restore(oldHostsToRemoveStore.get()));
			}
			PbOptional<PbStore> newHostsToAddStore = store.getStore(Stores.NEW_HOSTS_TO_ADD.getAddress());
			if (newHostsToAddStore.isPresent()) {
				builder.setNewHostsToAdd(InFilterEntryHostSet.restore(newHostsToAddStore.get()));
			}

			PbOptional<Boolean> showWhitelist = store.getValueBool(Values.SHOW_WHITELIST.getAddress());
			if (showWhitelist.isPresent()) {
				builder.setShowWhitelist(showWhitelist.get());
			}

			return builder;
		}

		/**
		 * Kept as builders so the add and remove methods can change the sets step by step before
		 * build.
		 */
		private InFilterEntryHostSet.Builder oldHostsToRemove = InFilterEntryHostSet.Builder.newInstance();
		private InFilterEntryHostSet.Builder newHostsToAdd = InFilterEntryHostSet.Builder.newInstance();
		private boolean showWhitelist;

		private Builder() {
		}

		private Builder(NetworkPeerWhitelistAdaptionResult source) {
			PbArguments.checkNotNull(source, "source");
			// Starts from builders taken through newBuilder of the source's sets, so later add or
			// remove calls on this builder go to those builders.
			oldHostsToRemove = source.oldHostsToRemove.newBuilder();
			newHostsToAdd = source.newHostsToAdd.newBuilder();
			showWhitelist = source.showWhitelist;
		}

		/**
		 * Builds a set from the current builder on every call, so it reflects the adds and removes
		 * made so far.
		 */
		public InFilterEntryHostSet getOldHostsToRemove() {
			return oldHostsToRemove.build();
		}

		public Builder setOldHostsToRemove(InFilterEntryHostSet oldHostsToRemove) {
			PbArguments.checkNotNull(oldHostsToRemove, "oldHostsToRemove");
			// Replaces the whole pending set: hosts added earlier through addOldHostToRemove are
			// dropped in favour of a builder for the given set.
			this.oldHostsToRemove = oldHostsToRemove.newBuilder();
			return this;
		}

		public Builder addOldHostToRemove(InFilterEntryHost oldHostToRemove) {
			PbArguments.checkNotNull(oldHostToRemove, "oldHostToRemove");
			oldHostsToRemove.add(oldHostToRemove);
			return this;
		}

		/**
		 * Takes a host out of the pending removal set; what happens for a host that is not in it
		 * is left to InFilterEntryHostSet.Builder.remove.
		 */
		public Builder removeOldHostToRemove(InFilterEntryHost oldHostToRemove) {
			PbArguments.checkNotNull(oldHostToRemove, "oldHostToRemove");
			oldHostsToRemove.remove(oldHostToRemove);
			return this;
		}

		public InFilterEntryHostSet getNewHostsToAdd() {
			return newHostsToAdd.build();
		}

		public Builder setNewHostsToAdd(InFilterEntryHostSet newHostsToAdd) {
			PbArguments.checkNotNull(newHostsToAdd, "newHostsToAdd");
			// Replaces the whole pending set, dropping hosts added earlier through
			// addNewHostToAdd.
			this.newHostsToAdd = newHostsToAdd.newBuilder();
			return this;
		}

		public Builder addNewHostToAdd(InFilterEntryHost newHostToAdd) {
			PbArguments.checkNotNull(newHostToAdd, "newHostToAdd");
			newHostsToAdd.add(newHostToAdd);
			return this;
		}

		public Builder removeNewHostToAdd(InFilterEntryHost newHostToAdd) {
			PbArguments.checkNotNull(newHostToAdd, "newHostToAdd");
			newHostsToAdd.remove(newHostToAdd);
			return this;
		}

		public boolean isShowWhitelist() {
			return showWhitelist;
		}

		public Builder setShowWhitelist(boolean showWhitelist) {
			PbArguments.checkNotNull(showWhitelist, "showWhitelist");
			this.showWhitelist = showWhitelist;
			return this;
		}

		public NetworkPeerWhitelistAdaptionResult build() {
			return new NetworkPeerWhitelistAdaptionResult(this);
		}

		public PbStore store() {
			return build().store();
		}

		/**
		 * Builds a fresh result on each call, so builders with equal sets and flag hash alike and
		 * compare equal.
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
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	/**
	 * Store key for the flag; store and restore both use this exact string, so changing it stops
	 * stores written with the current key from restoring the flag.
	 */
	private enum Values implements PbStoreField {
		SHOW_WHITELIST("showWhistlist");

		private final PbStoreAddress address;

		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	/**
	 * Keys for the two nested set stores, written by store and read by Builder.restore.
	 */
	private enum Stores implements PbStoreField {
		OLD_HOSTS_TO_REMOVE("oldHostsToRemove"), NEW_HOSTS_TO_ADD("newHostsToAdd");

		private final PbStoreAddress address;

		private Stores(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}
}
