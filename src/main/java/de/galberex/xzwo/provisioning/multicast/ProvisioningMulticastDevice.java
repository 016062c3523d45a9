/*
 * Immutable record of a device identified by an InEui48Address id, with an optional address, time,
 * vendor, model, version and set of user strings; instances come only from its Builder. store
 * writes the id and each present field into a PbStore under keys from the Values enum, with users
 * as a nested store keyed by Stores. Builder.restore reads them back and requires only the id.
 * hashCode is computed on first call and cached, and equals uses that cache to reject mismatches
 * early. The Builder's equals, hashCode, toString and store all build a fresh device and delegate
 * to it.
 */
package de.galberex.xzwo.provisioning.multicast;

import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStringSet;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.InEui48Address;

public final class ProvisioningMulticastDevice {

	/**
	 * Fails with PbRestorationException only when the id cannot be read. Every other field simply
	 * stays empty when it is absent.
	 */
	public static ProvisioningMulticastDevice restore(final PbStore store) throws PbRestorationException {
		return ProvisioningMulticastDevice.Builder.restore(store).build();
	}

	/* Properties */

	private final InEui48Address id;
	/**
	 * None of these optionals is null in a built device: the Builder starts them as
	 * PbOptional.empty() and its PbOptional setters reject null.
	 */
	private final PbOptional<InAddress> address;
	private final PbOptional<DateTime> time;
	private final PbOptional<String> vendor;
	private final PbOptional<String> model;
	private final PbOptional<String> version;
	private final PbOptional<PbStringSet> users;

	/* Cached hash code, computed on first use */

	private int hash;

	/**
	 * Copies the builder's field references. Later setter calls on the builder replace its own
	 * fields and do not reach this device.
	 */
	private ProvisioningMulticastDevice(final ProvisioningMulticastDevice.Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		this.id = builder.id;
		this.address = builder.address;
		this.time = builder.time;
		this.vendor = builder.vendor;
		this.model = builder.model;
		this.version = builder.version;
		this.users = builder.users;
	}

	/* Getters */

	public InEui48Address getId() {
		return this.id;
	}

	public PbOptional<InAddress> getAddress() {
		return this.address;
	}

	public PbOptional<DateTime> getTime() {
		return this.time;
	}

	public PbOptional<String> getVendor() {
		return this.vendor;
	}

	public PbOptional<String> getModel() {
		return this.model;
	}

	public PbOptional<String> getVersion() {
		return this.version;
	}

	public PbOptional<PbStringSet> getUsers() {
		return this.users;
	}

	/* Store Functions */

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// The id is always written. The remaining fields are written only when present, so an
		// absent field leaves no entry and restore reads it back as empty.
		storeBuilder.setValue(ProvisioningMulticastDevice.Values.ID.getAddress(), this.id);

		if (this.address.isPresent()) {
			storeBuilder.setValue(ProvisioningMulticastDevice.Values.ADDRESS.getAddress(), this.address.get());
		}

		if (this.time.isPresent()) {
			storeBuilder.setValue(ProvisioningMulticastDevice.Values.TIME.getAddress(), this.time.get());
		}

		if (this.vendor.isPresent()) {
			storeBuilder.setValue(ProvisioningMulticastDevice.Values.VENDOR.getAddress(), this.vendor.get());
		}

		if (this.model.isPresent()) {
			storeBuilder.setValue(ProvisioningMulticastDevice.Values.MODEL.getAddress(), this.model.get());
		}

		if (this.version.isPresent()) {
			storeBuilder.setValue(ProvisioningMulticastDevice.Values.VERSION.getAddress(), this.version.get());
		}

		if (this.users.isPresent()) {
			// Users go into a nested store with one value per member. Each value is addressed by
			// its position in the set's iteration order, with the set size passed alongside to
			// fromIndex.
			final PbStore.Builder userStoreBuilder = PbStore.Builder.newInstance();
			int index = 0;
			for (final String user : this.users.get()) {
				userStoreBuilder.setValue(PbStoreAddress.fromIndex(index++, this.users.get().size()), user);
			}

			storeBuilder.setStore(ProvisioningMulticastDevice.Stores.USERS.getAddress(), userStoreBuilder.build());
		}

		return storeBuilder.build();
	}

	/* Additional Functions */

	public ProvisioningMulticastDevice.Builder newBuilder() {
		return ProvisioningMulticastDevice.Builder.copyOf(this);
	}

	/* Overridden Functions */

	@Override
	public int hashCode() {
		// Uses the 31-multiplier chain over all seven fields in declaration order. Starting at 1,
		// after id the result is 31 + id.hashCode(), and after address it is 31 * (31 +
		// id.hashCode()) + address.hashCode(). Int overflow simply wraps.
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = (prime * result) + this.id.hashCode();
			result = (prime * result) + this.address.hashCode();
			result = (prime * result) + this.time.hashCode();
			result = (prime * result) + this.vendor.hashCode();
			result = (prime * result) + this.model.hashCode();
			result = (prime * result) + this.version.hashCode();
			result = (prime * result) + this.users.hashCode();
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ProvisioningMulticastDevice)) {
			return false;
		}

		final ProvisioningMulticastDevice other = (ProvisioningMulticastDevice) obj;
		// Equal devices have equal hashes, so two already computed hashes that differ prove
		// inequality without comparing fields. The shortcut is skipped while either side still
		// holds 0.
		if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {
			return false;
		}

		// Compares field by field in the same order as hashCode, so exactly the fields hashed are
		// the ones compared.
		if (!this.id.equals(other.id)) {
			return false;
		}
		if (!this.address.equals(other.address)) {
			return false;
		}
		if (!this.time.equals(other.time)) {
			return false;
		}
		if (!this.vendor.equals(other.vendor)) {
			return false;
		}
		if (!this.model.equals(other.model)) {
			return false;
		}
		if (!this.version.equals(other.version)) {
			return false;
		}

		if (!this.users.equals(other.users)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	public static final class Builder {

		public static ProvisioningMulticastDevice.Builder newInstance(final InEui48Address id) {
			return new ProvisioningMulticastDevice.Builder(id);
		}

		public static ProvisioningMulticastDevice.Builder copyOf(final ProvisioningMulticastDevice source) {
			return new ProvisioningMulticastDevice.Builder(source);
		}

		/**
		 * Creates a new ProvisioningMulticastDevice.Builder based on a PbStore.
		 * @param store
		 *            PbStore to use
		 * @return The new builder instance
		 * @throws PbRestorationException
		 *             if necessary values are missing for restoration
		 */
		public static ProvisioningMulticastDevice.Builder restore(final PbStore store) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");

			// The id is mandatory: when parsing its stored value yields empty, the exception names
			// the id address and no builder is created.
			final PbOptional<InEui48Address> id = InEui48Address.fromString(store.getValue(ProvisioningMulticastDevice.Values.ID.getAddress()));
			if (!id.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(ProvisioningMulticastDevice.Values.ID.getAddress());
			}

			final ProvisioningMulticastDevice.Builder builder = ProvisioningMulticastDevice.Builder.newInstance(id.get());

			// Optional fields are parsed from their stored strings. When a parse yields empty, the
			// field keeps its empty default and no error is raised.
			final PbOptional<InAddress> address = InAddress.fromString(store.getValue(ProvisioningMulticastDevice.Values.ADDRESS.getAddress()));
			if (address.isPresent()) {
				builder.setAddress(address.get());
			}

			final PbOptional<DateTime> time = DateTime.fromString(store.getValue(ProvisioningMulticastDevice.Values.TIME.getAddress()));
			if (time.isPresent()) {
				builder.setTime(time.get());
			}

			final PbOptional<String> vendor = store.getValue(ProvisioningMulticastDevice.Values.VENDOR.getAddress());
			if (vendor.isPresent()) {
				builder.setVendor(vendor.get());
			}

			final PbOptional<String> model = store.getValue(ProvisioningMulticastDevice.Values.MODEL.getAddress());
			if (model.isPresent()) {
				builder.setModel(model.get());
			}

			final PbOptional<String> version = store.getValue(ProvisioningMulticastDevice.Values.VERSION.getAddress());
			if (version.isPresent()) {
				builder.setVersion(version.get());
			}

			// Rebuilds the set from every address in the nested users store. The positional
			// addresses written by store only matter for reading, since the values end up in a
			// set.
			final PbOptional<PbStore> users = store.getStore(ProvisioningMulticastDevice.Stores.USERS.getAddress());
			if (users.isPresent()) {
				final PbStringSet.Builder setBuilder = PbStringSet.Builder.newInstance();
				for (final PbStoreAddress addr : users.get().addresses()) {
					setBuilder.add(users.get().getValue(addr).get());
				}
				builder.setUsers(setBuilder.build());
			}

			return builder;
		}

		/**
		 * Never null after construction, because both constructors assign it either through setId
		 * or from an already built device.
		 */
		private InEui48Address id;
		private PbOptional<InAddress> address = PbOptional.empty();
		private PbOptional<DateTime> time = PbOptional.empty();
		private PbOptional<String> vendor = PbOptional.empty();
		private PbOptional<String> model = PbOptional.empty();
		private PbOptional<String> version = PbOptional.empty();
		public PbOptional<PbStringSet> users = PbOptional.empty();

		/**
		 * Goes through setId so that a null id is rejected at creation.
		 */
		private Builder(final InEui48Address id) {
			setId(id);
		}

		/**
		 * Shares the source's field references, giving an editable starting point equal to the
		 * source.
		 */
		private Builder(final ProvisioningMulticastDevice source) {
			PbArguments.checkNotNull(source, "source");

			this.id = source.id;
			this.address = source.address;
			this.time = source.time;
			this.vendor = source.vendor;
			this.model = source.model;
			this.version = source.version;
			this.users = source.users;
		}

		public InEui48Address getId() {
			return this.id;
		}

		public ProvisioningMulticastDevice.Builder setId(final InEui48Address id) {
			PbArguments.checkNotNull(id, "id");

			this.id = id;
			return this;
		}

		public PbOptional<InAddress> getAddress() {
			return this.address;
		}

		public ProvisioningMulticastDevice.Builder setAddress(final PbOptional<InAddress> address) {
			PbArguments.checkNotNull(address, "address");

			this.address = address;
			return this;
		}

		public ProvisioningMulticastDevice.Builder setAddress(final InAddress address) {
			// Convenience overload that wraps the value with PbOptional.of. To clear the field,
			// call the PbOptional overload with PbOptional.empty().
			return setAddress(PbOptional.of(address));
		}

		public PbOptional<DateTime> getTime() {
			return this.time;
		}

		public ProvisioningMulticastDevice.Builder setTime(final PbOptional<DateTime> time) {
			PbArguments.checkNotNull(time, "time");

			this.time = time;
			return this;
		}

		public ProvisioningMulticastDevice.Builder setTime(final DateTime time) {
			return setTime(PbOptional.of(time));
		}

		public PbOptional<String> getVendor() {
			return this.vendor;
		}

		public ProvisioningMulticastDevice.Builder setVendor(final PbOptional<String> vendor) {
			PbArguments.checkNotNull(vendor, "vendor");

			this.vendor = vendor;
			return this;
		}

		public ProvisioningMulticastDevice.Builder setVendor(final String vendor) {
			return setVendor(PbOptional.of(vendor));
		}

		public PbOptional<String> getModel() {
			return this.model;
		}

		public ProvisioningMulticastDevice.Builder setModel(final PbOptional<String> model) {
			PbArguments.checkNotNull(model, "model");

			this.model = model;
			return this;
		}

		public ProvisioningMulticastDevice.Builder setModel(final String model) {
			return setModel(PbOptional.of(model));
		}

		public PbOptional<String> getVersion() {
			return this.version;
		}

		public ProvisioningMulticastDevice.Builder setVersion(final PbOptional<String> version) {
			PbArguments.checkNotNull(version, "version");

			this.version = version;
			return this;
		}

		public ProvisioningMulticastDevice.Builder setVersion(final String version) {
			return setVersion(PbOptional.of(version));
		}

		public PbOptional<PbStringSet> getUsers() {
			return this.users;
		}

		public ProvisioningMulticastDevice.Builder setUsers(final PbOptional<PbStringSet> users) {
			PbArguments.checkNotNull(users, "users");

			this.users = users;
			return this;
		}

		public ProvisioningMulticastDevice.Builder setUsers(final PbStringSet users) {
			return setUsers(PbOptional.of(users));
		}

		public ProvisioningMulticastDevice build() {
			// Each call creates a new device from the current fields, so the builder stays usable
			// after building.
			return new ProvisioningMulticastDevice(this);
		}

		public PbStore store() {
			return build().store();
		}

		/* Overridden Functions */

		@Override
		public int hashCode() {
			// Builds a device on every call, so the result matches the built device's hash. It
			// changes whenever a setter changes a field.
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof ProvisioningMulticastDevice.Builder)) {
				return false;
			}

			final ProvisioningMulticastDevice.Builder other = (ProvisioningMulticastDevice.Builder) obj;

			// Two builders are equal exactly when the devices they would build are equal.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}

	}

	/**
	 * Keys of the flat string entries in a device's store. Changing a string changes the stored
	 * format, and restore then no longer finds values stored under the old key.
	 */
	private static enum Values implements PbStoreField {
		ID("id"),
		ADDRESS("address"),
		TIME("time"),
		VENDOR("vendor"),
		MODEL("model"),
		VERSION("version");

		private final PbStoreAddress address;

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");

			// Each address is created once, when the enum constant is initialised, and reused by
			// every store and restore call.
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}

	/**
	 * Keys of nested stores, kept apart from the flat values because users is written with
	 * setStore and read with getStore.
	 */
	private static enum Stores implements PbStoreField {
		USERS("users");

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
