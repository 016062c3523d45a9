/*
 * Holds the common settings of an IPC server (a comment, a backend purpose and two optional nested
 * option sets) and moves them to and from a PbStore. Values are set on a Builder and frozen by
 * build(); newBuilder() copies every field of a built instance into a fresh builder so it can be
 * changed and rebuilt. store() writes only entries that differ from the builder defaults, and
 * Builder.restore() reads them back, filling any missing entry from those same defaults. Builders
 * hash, compare and print through a freshly built instance, so a builder and what it builds agree.
 */
package de.galberex.anfe.ipc_servers;

import de.galberex.anfe.backend.IpcBackendPurpose;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable common IPC server settings. Ordering compares comment, then purpose, then network
 * controller, then peer whitelist, in the same fields equals uses.
 */
public final class IpcServerCommonOptions implements Comparable<IpcServerCommonOptions> {
	/**
	 * Built from a fresh builder: empty comment, purpose NONE and no nested options. store()
	 * leaves out all of these defaults.
	 */
	private static final IpcServerCommonOptions DEFAULT_INSTANCE = new IpcServerCommonOptions(Builder.newInstance());

	/**
	 * Every call returns the same shared instance, which equals any options built from an
	 * untouched builder.
	 */
	public static IpcServerCommonOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Inherits the lenient behaviour of Builder.restore, so a store with no entries yields options
	 * equal to the default instance.
	 */
	public static IpcServerCommonOptions restore(PbStore store) {
		return Builder.restore(store).build();
	}

	/**
	 * Never null: the builder starts with an empty string and setComment rejects null, so store()
	 * can call isEmpty() without a null check.
	 */
	private final String comment;
	private final IpcBackendPurpose purpose;
	/**
	 * Both optionals are never null; an empty one means the nested options are not configured and
	 * store() writes no sub-store for them.
	 */
	private final PbOptional<IpcServerNetworkControllerOptions> networkController;
	private final PbOptional<IpcServerNetworkPeerWhitelistOptions> networkPeerWhitelist;

	/**
	 * Zero means not yet computed; filled in on the first hashCode() call and read by equals() as
	 * a shortcut.
	 */
	private int hash;

	private IpcServerCommonOptions(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.comment = builder.comment;
		this.purpose = builder.purpose;
		this.networkController = builder.networkController;
		this.networkPeerWhitelist = builder.networkPeerWhitelist;
	}

	public String getComment() {
		return comment;
	}

	public IpcBackendPurpose getPurpose() {
		return purpose;
	}

	public PbOptional<IpcServerNetworkControllerOptions> getNetworkController() {
		return networkController;
	}

	public PbOptional<IpcServerNetworkPeerWhitelistOptions> getNetworkPeerWhitelist() {
		return networkPeerWhitelist;
	}

	/**
	 * Default values are left out of the result: an empty comment, purpose NONE and absent nested
	 * options write nothing. restore() turns each missing entry back into that default, so the
	 * round trip keeps the value. includeDefaults only reaches the nested option stores.
	 */
	public PbStore store(boolean includeDefaults) {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (!comment.isEmpty()) {
			storeBuilder.setValue(Values.COMMENT.getAddress(), comment);
		}
		// Example: purpose NONE writes no PURPOSE entry; restore() then finds nothing and keeps
		// the builder default NONE, so the value survives the round trip.
		if (purpose != IpcBackendPurpose.NONE) {
			storeBuilder.setValue(Values.PURPOSE.getAddress(), purpose);
		}
		if (networkController.isPresent()) {
			// The nested store is the only place includeDefaults takes effect in this class.
			storeBuilder.setStore(Stores.NETWORK_CONTROLLER.getAddress(), networkController.get().store(includeDefaults));
		}
		if (networkPeerWhitelist.isPresent()) {
			storeBuilder.setStore(Stores.NETWORK_PEER_WHITELIST.getAddress(), networkPeerWhitelist.get().store(includeDefaults));
		}
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		// Lazily cached hash; zero means not yet computed, so a real hash of zero is recomputed
		// each time.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + comment.hashCode();
			result = prime * result + purpose.hashCode();
			result = prime * result + networkController.hashCode();
			result = prime * result + networkPeerWhitelist.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public int compareTo(IpcServerCommonOptions other) {
		int result;
		// String ordering is lexicographic, so an empty comment sorts before any non-empty one
		// when the comments differ.
		result = this.comment.compareTo(other.comment);
		if (result != 0) {
			return result;
		}
		// Enum comparison follows the declaration order of the IpcBackendPurpose constants.
		result = this.purpose.compareTo(other.purpose);
		if (result != 0) {
			return result;
		}
		result = PbOptional.compare(this.networkController, other.networkController);
		if (result != 0) {
			return result;
		}
		result = PbOptional.compare(this.networkPeerWhitelist, other.networkPeerWhitelist);
		if (result != 0) {
			return result;
		}
		// Reaching here means all four fields compared as zero; these are the same four fields
		// equals() checks.
		return 0;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof IpcServerCommonOptions)) {
			return false;
		}
		IpcServerCommonOptions other = (IpcServerCommonOptions)obj;
		/* Shorten equality check if hash codes are known to be unequal. */
		if ((this.hash != 0)
				&& (other.hash != 0)
				&& (this.hash != other.hash)) {
			return false;
		}
		if (!comment.equals(other.comment)) {
			return false;
		}
		if (!purpose.equals(other.purpose)) {
			return false;
		}
		if (!networkController.equals(other.networkController)) {
			return false;
		}
		if (!networkPeerWhitelist.equals(other.networkPeerWhitelist)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return store(false).toString();
	}

	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(IpcServerCommonOptions source) {
			return new Builder(source);
		}

		/**
		 * Never throws on a missing entry; each absent address keeps the builder default. A
		 * purpose that IpcBackendPurpose.fromString cannot parse likewise leaves NONE rather than
		 * failing.
		 */
		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			Builder builder = Builder.newInstance();
			PbOptional<String> comment = store.getValue(Values.COMMENT.getAddress());
			if (comment.isPresent()) {
				builder.setComment(comment.get());
			}
			// The raw optional value is passed straight to fromString; an empty result leaves the
			// builder purpose at NONE.
			PbOptional<IpcBackendPurpose> purpose = IpcBackendPurpose.fromString(store.getValue(Values.PURPOSE.getAddress()));
			if (purpose.isPresent()) {
				builder.setPurpose(purpose.get());
			}
			PbOptional<PbStore> networkControllerStore = store.getStore(Stores.NETWORK_CONTROLLER.getAddress());
			// Nested options are restored only when their sub-store exists, so an absent sub-store
			// leaves the optional empty as store() intended.
			if (networkControllerStore.isPresent()) {
				builder.setNetworkController(IpcServerNetworkControllerOptions.restore(networkControllerStore.get()));
			}
			PbOptional<PbStore> networkPeerWhitelistStore = store.getStore(Stores.NETWORK_PEER_WHITELIST.getAddress());
			if (networkPeerWhitelistStore.isPresent()) {
				builder.setNetworkPeerWhitelist(IpcServerNetworkPeerWhitelistOptions.restore(networkPeerWhitelistStore.get()));
			}
			// The builder is returned unbuilt so callers can adjust values before build().
			return builder;
		}

		private String comment;
		private IpcBackendPurpose purpose;
		private PbOptional<IpcServerNetworkControllerOptions> networkController;
		private PbOptional<IpcServerNetworkPeerWhitelistOptions> networkPeerWhitelist;

		/**
		 * Defaults match those store() omits; changing one here needs the same change in store().
		 */
		private Builder() {
			this.comment = "";
			this.purpose = IpcBackendPurpose.NONE;
			this.networkController = PbOptional.empty();
			this.networkPeerWhitelist = PbOptional.empty();
		}

		/**
		 * Field references are copied directly without the setters' null checks, because the
		 * source was built from a builder whose setters already enforced them.
		 */
		private Builder(IpcServerCommonOptions source) {
			PbArguments.checkNotNull(source, "source");
			this.comment = source.comment;
			this.purpose = source.purpose;
			this.networkController = source.networkController;
			this.networkPeerWhitelist = source.networkPeerWhitelist;
		}

		public String getComment() {
			return comment;
		}

		public Builder setComment(String comment) {
			PbArguments.checkNotNull(comment, "comment");
			this.comment = comment;
			return this;
		}

		public IpcBackendPurpose getPurpose() {
			return purpose;
		}

		public Builder setPurpose(IpcBackendPurpose purpose) {
			PbArguments.checkNotNull(purpose, "purpose");
			this.purpose = purpose;
			return this;
		}

		public PbOptional<IpcServerNetworkControllerOptions> getNetworkController() {
			return networkController;
		}

		public Builder setNetworkController(PbOptional<IpcServerNetworkControllerOptions> networkController) {
			PbArguments.checkNotNull(networkController, "networkController");
			this.networkController = networkController;
			return this;
		}

		/**
		 * Convenience overload that marks the nested options present; to clear them, pass
		 * PbOptional.empty() to the other overload.
		 */
		public Builder setNetworkController(IpcServerNetworkControllerOptions networkController) {
			return setNetworkController(PbOptional.of(networkController));
		}

		public PbOptional<IpcServerNetworkPeerWhitelistOptions> getNetworkPeerWhitelist() {
			return networkPeerWhitelist;
		}

		public Builder setNetworkPeerWhitelist(PbOptional<IpcServerNetworkPeerWhitelistOptions> networkPeerWhitelist) {
			PbArguments.checkNotNull(networkPeerWhitelist, "networkPeerWhitelist");
			this.networkPeerWhitelist = networkPeerWhitelist;
			return this;
		}

		/**
		 * Same pattern as setNetworkController: this overload sets the whitelist present, the
		 * optional overload can clear it.
		 */
		public Builder setNetworkPeerWhitelist(IpcServerNetworkPeerWhitelistOptions networkPeerWhitelist) {
			return setNetworkPeerWhitelist(PbOptional.of(networkPeerWhitelist));
		}

		/**
		 * The constructor copies the current field values, so setter calls made after build() do
		 * not change the built instance.
		 */
		public IpcServerCommonOptions build() {
			return new IpcServerCommonOptions(this);
		}

		/**
		 * Builds a throwaway instance just to store it, so the result matches what build().store
		 * would give.
		 */
		public PbStore store(boolean includeDefaults) {
			return build().store(includeDefaults);
		}

		/**
		 * Hash, equality and text are built from a fresh build(), so two builders are equal when
		 * they would build equal options.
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
			Builder other = (Builder)obj;
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

	/**
	 * Addresses of the nested sub-stores; renaming one means data written under the old name is no
	 * longer found and restores as absent.
	 */
	private enum Stores implements PbStoreField {
		NETWORK_CONTROLLER("networkController"),
		NETWORK_PEER_WHITELIST("networkPeerWhitelist");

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

	/**
	 * Addresses of the scalar entries; renaming one makes previously stored values restore as the
	 * builder defaults.
	 */
	private enum Values implements PbStoreField {
		COMMENT("comment"),
		PURPOSE("purpose");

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
}
