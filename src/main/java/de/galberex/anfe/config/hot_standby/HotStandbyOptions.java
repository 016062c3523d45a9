/*
 * Holds an immutable set of hot-standby options: an optional link identifier plus optional master
 * and slave sections, each a nested options object. Instances are made only through the nested
 * Builder, either empty, copied from an instance, or restored from a PbStore. store() writes the
 * same data back under the keys "linkIdentifier", "master" and "slave". getMain and getStandby
 * expose the master and slave sections as their newer-named types by converting them through their
 * stores. The hash is computed lazily and cached in the mutable hash field.
 */
package de.galberex.anfe.config.hot_standby;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbIdentifier;

public final class HotStandbyOptions {

	public static HotStandbyOptions getDefaultInstance() {

		return DEFAULT_INSTANCE;
	}

	public static HotStandbyOptions restore(PbStore store) {

		return Builder.restore(store).build();
	}

	private HotStandbyOptions(Builder builder) {

		PbArguments.checkNotNull(builder, "builder");

		linkIdentifier = builder.linkIdentifier;
		master = builder.master;
		slave = builder.slave;
	}

	public PbOptional<PbIdentifier> getLinkIdentifier() {

		return linkIdentifier;
	}

	public PbOptional<HotStandbyMasterOptions> getMaster() {

		return master;
	}

	public PbOptional<HotStandbySlaveOptions> getSlave() {

		return slave;
	}

	/**
	 * The master section under its newer name, the main system's options. Both forms store the
	 * same keys, so the section is carried over through its store.
	 */
	public PbOptional<HotStandbyMainOptions> getMain() {

		// Each call restores a new HotStandbyMainOptions from a store written with includeDefaults
		// false. An empty master gives an empty result rather than a default section.
		return master.isPresent() ? PbOptional.of(HotStandbyMainOptions.restore(master.get().store(false))) : PbOptional.empty();
	}

	/**
	 * The slave section under its newer name, the standby system's options; carried over through
	 * its store like {@link #getMain()}.
	 */
	public PbOptional<HotStandbyStandbyOptions> getStandby() {

		return slave.isPresent() ? PbOptional.of(HotStandbyStandbyOptions.restore(slave.get().store(false))) : PbOptional.empty();
	}

	/**
	 * Absent parts are left out of the store entirely, not written as empty entries.
	 * includeDefaults only reaches the nested master and slave stores; the link identifier is
	 * written whenever present.
	 */
	public PbStore store(boolean includeDefaults) {

		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		if (linkIdentifier.isPresent()) {
			storeBuilder.setValue(Values.LINK_IDENTIFIER.getAddress(), linkIdentifier.get());
		}
		if (master.isPresent()) {
			storeBuilder.setStore(Stores.MASTER.getAddress(), master.get().store(includeDefaults));
		}
		if (slave.isPresent()) {
			storeBuilder.setStore(Stores.SLAVE.getAddress(), slave.get().store(includeDefaults));
		}

		return storeBuilder.build();
	}

	public Builder newBuilder() {

		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {

		// A cached value of 0 means "not yet computed". An object whose real hash is 0 therefore
		// recomputes it on every call, which is still correct, only slower.
		int result = hash;
		if (result == 0) {
			final int prime = 31;

			result = 1;

			result = prime * result + linkIdentifier.hashCode();
			result = prime * result + master.hashCode();
			result = prime * result + slave.hashCode();

			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {

		if (this == obj) {
			return true;
		}
		if (!(obj instanceof HotStandbyOptions)) {
			return false;
		}
		final HotStandbyOptions other = (HotStandbyOptions) obj;
		// This shortcut only rejects: it runs only when both hashes are already cached and differ.
		// Equal objects always produce equal hashes, so it never turns an equal pair into unequal.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {
			return false;
		}

		if (!linkIdentifier.equals(other.linkIdentifier)) {
			return false;
		}
		if (!master.equals(other.master)) {
			return false;
		}
		if (!slave.equals(other.slave)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {

		// Shows only what store(false) writes, so the text matches the store form rather than
		// listing fields directly.
		return store(false).toString();
	}

	/**
	 * Built from a fresh Builder, so all three fields are PbOptional.empty().
	 */
	private static final HotStandbyOptions DEFAULT_INSTANCE = new HotStandbyOptions(Builder.newInstance());

	private final PbOptional<PbIdentifier> linkIdentifier;

	private final PbOptional<HotStandbyMasterOptions> master;

	private final PbOptional<HotStandbySlaveOptions> slave;

	/**
	 * Lazily filled by hashCode; safe to leave non-final because every thread computes the same
	 * value from the final fields.
	 */
	private int hash;

	public static final class Builder {

		public static Builder newInstance() {

			return new Builder();
		}

		public static Builder copyOf(HotStandbyOptions source) {

			return new Builder(source);
		}

		public static Builder restore(PbStore store) {

			PbArguments.checkNotNull(store, "store");

			final Builder builder = newInstance();

			// Each part is read independently, and a missing or unparsable entry just leaves that
			// field empty. For example, a store holding only "slave" restores with an empty link
			// identifier and master.
			final PbOptional<PbIdentifier> linkIdentifier = PbIdentifier.fromString(store.getValue(Values.LINK_IDENTIFIER.getAddress()));
			if (linkIdentifier.isPresent()) {
				builder.setLinkIdentifier(linkIdentifier);
			}

			final PbOptional<PbStore> masterStore = store.getStore(Stores.MASTER.getAddress());
			if (masterStore.isPresent()) {
				builder.setMaster(HotStandbyMasterOptions.restore(masterStore.get()));
			}

			final PbOptional<PbStore> slaveStore = store.getStore(Stores.SLAVE.getAddress());
			if (slaveStore.isPresent()) {
				builder.setSlave(HotStandbySlaveOptions.restore(slaveStore.get()));
			}

			return builder;
		}

		private Builder() {
		}

		private Builder(HotStandbyOptions source) {

			PbArguments.checkNotNull(source, "source");

			// Shares the source's PbOptional references. Later setter calls replace the builder's
			// fields and leave the source instance unchanged.
			linkIdentifier = source.linkIdentifier;
			master = source.master;
			slave = source.slave;
		}

		public PbOptional<PbIdentifier> getLinkIdentifier() {

			return linkIdentifier;
		}

		/**
		 * Null is rejected. To clear the link identifier, pass PbOptional.empty().
		 */
		public Builder setLinkIdentifier(PbOptional<PbIdentifier> linkIdentifier) {

			PbArguments.checkNotNull(linkIdentifier, "linkIdentifier");

			this.linkIdentifier = linkIdentifier;

			return this;
		}

		public Builder setLinkIdentifier(PbIdentifier linkIdentifier) {

			return setLinkIdentifier(PbOptional.of(linkIdentifier));
		}

		public PbOptional<HotStandbyMasterOptions> getMaster() {

			return master;
		}

		public Builder setMaster(PbOptional<HotStandbyMasterOptions> master) {

			PbArguments.checkNotNull(master, "master");

			this.master = master;

			return this;
		}

		public Builder setMaster(HotStandbyMasterOptions master) {

			return setMaster(PbOptional.of(master));
		}

		public PbOptional<HotStandbySlaveOptions> getSlave() {

			return slave;
		}

		public Builder setSlave(PbOptional<HotStandbySlaveOptions> slave) {

			PbArguments.checkNotNull(slave, "slave");

			this.slave = slave;

			return this;
		}

		public Builder setSlave(HotStandbySlaveOptions slave) {

			return setSlave(PbOptional.of(slave));
		}

		public PbOptional<HotStandbyMainOptions> getMain() {

			return master.isPresent() ? PbOptional.of(HotStandbyMainOptions.restore(master.get().store(false))) : PbOptional.empty();
		}

		/**
		 * Sets the master section from the main system's options, its newer name.
		 */
		public Builder setMain(PbOptional<HotStandbyMainOptions> main) {

			PbArguments.checkNotNull(main, "main");

			// Converted into the master type through its store, so the builder only ever holds
			// master and slave fields. For example, getMain after setMain returns a restored copy,
			// not the object passed in.
			return setMaster(main.isPresent() ? PbOptional.of(HotStandbyMasterOptions.restore(main.get().store(false))) : PbOptional.empty());
		}

		public Builder setMain(HotStandbyMainOptions main) {

			return setMain(PbOptional.of(main));
		}

		public PbOptional<HotStandbyStandbyOptions> getStandby() {

			return slave.isPresent() ? PbOptional.of(HotStandbyStandbyOptions.restore(slave.get().store(false))) : PbOptional.empty();
		}

		/**
		 * Sets the slave section from the standby system's options, its newer name.
		 */
		public Builder setStandby(PbOptional<HotStandbyStandbyOptions> standby) {

			PbArguments.checkNotNull(standby, "standby");

			return setSlave(standby.isPresent() ? PbOptional.of(HotStandbySlaveOptions.restore(standby.get().store(false))) : PbOptional.empty());
		}

		public Builder setStandby(HotStandbyStandbyOptions standby) {

			return setStandby(PbOptional.of(standby));
		}

		public HotStandbyOptions build() {

			return new HotStandbyOptions(this);
		}

		/**
		 * This and the overrides below build a new HotStandbyOptions on each call, so nothing is
		 * cached between builder changes.
		 */
		public PbStore store(boolean includeDefaults) {

			return build().store(includeDefaults);
		}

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
			final Builder other = (Builder) obj;

			// Two builders are equal when the instances they would build are equal, that is, when
			// all three fields are equal.
			return build().equals(other.build());
		}

		@Override
		public String toString() {

			return build().toString();
		}

		/**
		 * Left empty here, so newInstance().build() equals getDefaultInstance().
		 */
		private PbOptional<PbIdentifier> linkIdentifier = PbOptional.empty();

		private PbOptional<HotStandbyMasterOptions> master = PbOptional.empty();

		private PbOptional<HotStandbySlaveOptions> slave = PbOptional.empty();
	}

	/**
	 * Keys for scalar values read with getValue and written with setValue.
	 */
	public enum Values implements PbStoreField {

		LINK_IDENTIFIER("linkIdentifier");

		@Override
		public PbStoreAddress getAddress() {

			return address;
		}

		private Values(String address) {

			PbArguments.checkNotNull(address, "address");

			// Each constant parses its key once, at class initialisation.
			this.address = PbStoreAddress.newInstance(address);
		}

		private final PbStoreAddress address;
	}

	/**
	 * Keys for the nested sections read with getStore and written with setStore.
	 */
	public enum Stores implements PbStoreField {

		MASTER("master"),

		SLAVE("slave");

		@Override
		public PbStoreAddress getAddress() {

			return address;
		}

		private Stores(String address) {

			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		private final PbStoreAddress address;
	}
}
