/*
 * Holds one immutable set of probe options: optional nested UsrdbOptions, a mode that may stay at
 * its default, and an optional TelAddress, username and device id. Instances come only from
 * Builder, which starts empty, copies an instance, or restores from a PbStore. store writes only
 * the fields that are set, nested objects as sub-stores at Stores addresses and plain values at
 * Values addresses; restore reads the same addresses back. The hash is computed lazily and cached,
 * and equals uses the cached hashes as an early exit.
 */
package de.galberex.xzwo.usrdb.probe;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.tel.TelAddress;
import de.galberex.xzwo.usrdb.UsrdbOptions;

public class UsrdbProbeOptions {
	/**
	 * Built from a fresh builder, so every optional is empty and mode is at its default. The
	 * constructor reads no other static field, so declaring this before MODE_DEFAULT is harmless.
	 */
	private final static UsrdbProbeOptions DEFAULT_INSTANCE = new UsrdbProbeOptions(
			Builder.newInstance());
	private final static UsrdbProbeMode MODE_DEFAULT = UsrdbProbeMode.TEL_ADDRESS;

	public static UsrdbProbeOptions getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static UsrdbProbeMode getModeDefault() {
		return MODE_DEFAULT;
	}

	public static UsrdbProbeOptions restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private final PbOptional<UsrdbOptions> usrdbOptions;
	private final PbDefaultable<UsrdbProbeMode> mode;

	private final PbOptional<TelAddress> telAddress;
	private final PbOptional<String> username;
	private final PbOptional<String> deviceId;

	/**
	 * A value of 0 means the hash has not been computed yet. A real hash of 0 is simply recomputed
	 * on each call, and concurrent callers compute the same value.
	 */
	private int hash;

	/**
	 * The address strings in both enums are the keys in the store layout, and store and restore
	 * must use the same ones.
	 */
	private enum Stores implements PbStoreField {
		USRDB_OPTIONS("usrdbOptions"), //
		TEL_ADDRESS("telAddress");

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

	private enum Values implements PbStoreField {
		MODE("mode"), //
		USERNAME("username"), //
		DEVICE_ID("deviceId");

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
	 * The builder's field references are copied. Builder setters replace references rather than
	 * change them, so later set calls on the builder leave this instance untouched.
	 */
	private UsrdbProbeOptions(Builder b) {
		PbArguments.checkNotNull(b, "builder");
		usrdbOptions = b.usrdbOptions;
		mode = b.mode;
		telAddress = b.telAddress;
		username = b.username;
		deviceId = b.deviceId;
	}

	public PbOptional<UsrdbOptions> getUsrdbOptions() {
		return usrdbOptions;
	}

	public PbDefaultable<UsrdbProbeMode> getMode() {
		return mode;
	}

	public PbOptional<TelAddress> getTelAddress() {
		return telAddress;
	}

	public PbOptional<String> getUsername() {
		return username;
	}

	public PbOptional<String> getDeviceId() {
		return deviceId;
	}

	/**
	 * mandatory forces the mode to be written even when it is still at the default, with
	 * MODE_DEFAULT put in its place. For example, a default mode with mandatory=true writes
	 * TEL_ADDRESS under "mode". Both flags are passed only to the nested UsrdbOptions;
	 * TelAddress.store takes none.
	 */
	public PbStore store(boolean mandatory, boolean restorable) {
		PbStore.Builder b = PbStore.Builder.newInstance();
		if (usrdbOptions.isPresent())
			b.setStore(Stores.USRDB_OPTIONS.getAddress(),
					usrdbOptions.get().store(mandatory, restorable));
		if (!mode.isDefault() || mandatory)
			b.setValue(Values.MODE.getAddress(), mode.orDefault(getModeDefault()));
		if (telAddress.isPresent())
			b.setStore(Stores.TEL_ADDRESS.getAddress(), telAddress.get().store());
		if (username.isPresent())
			b.setValue(Values.USERNAME.getAddress(), username.get());
		if (deviceId.isPresent())
			b.setValue(Values.DEVICE_ID.getAddress(), deviceId.get());
		return b.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int sum = hash;
		if (sum == 0) {
			final int prime = 31;
			sum = 1;
			sum = prime * sum + usrdbOptions.hashCode();
			sum = prime * sum + mode.hashCode();
			sum = prime * sum + telAddress.hashCode();
			sum = prime * sum + username.hashCode();
			sum = prime * sum + deviceId.hashCode();
			hash = sum;
		}
		return sum;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof UsrdbProbeOptions))
			return false;
		final UsrdbProbeOptions other = (UsrdbProbeOptions) obj;
		// The field comparison is skipped only when both hashes are already cached and they
		// differ.
		if (hash != 0 && other.hash != 0 && hash != other.hash)
			return false;
		if (!usrdbOptions.equals(other.usrdbOptions))
			return false;
		if (!mode.equals(other.mode))
			return false;
		if (!(telAddress.equals(other.telAddress)))
			return false;
		if (!(username.equals(other.username)))
			return false;
		if (!(deviceId.equals(other.deviceId)))
			return false;
		return true;
	}

	public String toString() {
		// With mandatory false, a mode left at its default is left out of the text.
		return store(false, false).toString();
	}

	public static final class Builder {
		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(UsrdbProbeOptions o) {
			return new Builder(o);
		}

		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder b = newInstance();
			// One variable is reused for both sub-store lookups.
			PbOptional<PbStore> po = null;
			po = store.getStore(Stores.USRDB_OPTIONS.getAddress());
			if (po.isPresent())
				b.setUsrdbOptions(UsrdbOptions.restore(po.get()));
			// An absent or unrecognised mode value leaves the builder's mode at its default.
			PbOptional<UsrdbProbeMode> mode = UsrdbProbeMode
					.fromString(store.getValue(Values.MODE.getAddress()));
			if (mode.isPresent())
				b.setMode(mode.get());
			po = store.getStore(Stores.TEL_ADDRESS.getAddress());
			if (po.isPresent()) {
				// If the TelAddress fails to restore, telAddress stays empty and the rest of the
				// store is still read. UsrdbOptions.restore above has no such catch.
				try {
					b.setTelAddress(TelAddress.restore(po.get()));
				} catch (PbRestorationException e) {
				}
			}
			PbOptional<String> str = null;
			str = store.getValue(Values.USERNAME.getAddress());
			if (str.isPresent())
				b.setUsername(str.get());
			str = store.getValue(Values.DEVICE_ID.getAddress());
			if (str.isPresent())
				b.setDeviceId(str.get());
			return b;
		}

		/**
		 * These starting values match DEFAULT_INSTANCE field for field.
		 */
		private PbOptional<UsrdbOptions> usrdbOptions = PbOptional.empty();
		private PbDefaultable<UsrdbProbeMode> mode = PbDefaultable.getDefault();
		private PbOptional<TelAddress> telAddress = PbOptional.empty();
		private PbOptional<String> username = PbOptional.empty();
		private PbOptional<String> deviceId = PbOptional.empty();

		private Builder() {
		}

		private Builder(UsrdbProbeOptions o) {
			PbArguments.checkNotNull(o, "source");
			usrdbOptions = o.usrdbOptions;
			mode = o.mode;
			telAddress = o.telAddress;
			username = o.username;
			deviceId = o.deviceId;
		}

		public PbOptional<UsrdbOptions> getUsrdbOptions() {
			return usrdbOptions;
		}

		public Builder setUsrdbOptions(PbOptional<UsrdbOptions> usrdbOptions) {
			PbArguments.checkNotNull(usrdbOptions, "usrdbOptions");
			this.usrdbOptions = usrdbOptions;
			return this;
		}

		public Builder setUsrdbOptions(UsrdbOptions usrdbOptions) {
			return setUsrdbOptions(PbOptional.of(usrdbOptions));
		}

		public PbDefaultable<UsrdbProbeMode> getMode() {
			return mode;
		}

		/**
		 * Passing PbDefaultable.getDefault() here sets the mode back to its default, which store
		 * then omits unless mandatory is set.
		 */
		public Builder setMode(PbDefaultable<UsrdbProbeMode> mode) {
			PbArguments.checkNotNull(mode, "mode");
			this.mode = mode;
			return this;
		}

		public Builder setMode(UsrdbProbeMode mode) {
			return setMode(PbDefaultable.of(mode));
		}

		public PbOptional<TelAddress> getTelAddress() {
			return telAddress;
		}

		public Builder setTelAddress(PbOptional<TelAddress> telAddress) {
			PbArguments.checkNotNull(telAddress, "telAddress");
			this.telAddress = telAddress;
			return this;
		}

		public Builder setTelAddress(TelAddress telAddress) {
			return setTelAddress(PbOptional.of(telAddress));
		}

		public PbOptional<String> getUsername() {
			return username;
		}

		public Builder setUsername(PbOptional<String> username) {
			PbArguments.checkNotNull(username, "username");
			this.username = username;
			return this;
		}

		public Builder setUsername(String username) {
			return setUsername(PbOptional.of(username));
		}

		public PbOptional<String> getDeviceId() {
			return deviceId;
		}

		public Builder setDeviceId(PbOptional<String> deviceId) {
			PbArguments.checkNotNull(deviceId, "deviceId");
			this.deviceId = deviceId;
			return this;
		}

		public Builder setDeviceId(String deviceId) {
			return setDeviceId(PbOptional.of(deviceId));
		}

		/**
		 * Each call builds a separate instance, so the builder stays usable and can be changed
		 * afterwards.
		 */
		public UsrdbProbeOptions build() {
			return new UsrdbProbeOptions(this);
		}

		public PbStore store(boolean mandatory, boolean restorable) {
			return build().store(mandatory, restorable);
		}

		@Override
		public int hashCode() {
			// Builds a snapshot on every call, so the result follows the builder's current fields
			// and changes after each setter. A builder kept as a hash key would be lost once
			// changed.
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (!(obj instanceof Builder))
				return false;
			final Builder other = (Builder) obj;
			// Two builders are equal when snapshots of their current fields are equal.
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}
}
