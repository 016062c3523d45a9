/*
 * Holds where the user is in the application as a value: the current location plus one path for
 * configuration mode and one for monitor mode. Both mode paths are kept whichever location is
 * current. Instances come only from Builder, which starts from fixed defaults or copies an
 * existing instance, and its setters reject null. store writes the three fields into a PbStore
 * under the keys in Values, and restore reads such a store back through Builder.restore.
 * toCurrentPathString renders only the part that the current location selects.
 */
package de.galberex.anfe.paths;

import de.galberex.anfe.paths.monitor_mode.DashboardPath;
import de.galberex.anfe.paths.monitor_mode.MonitorModePath;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.pb.PbStoreField;

public final class GlobalPath {

	/**
	 * Built from the untouched builder defaults (monitor mode, the info root path and the
	 * dashboard path) and shared by every caller of getDefaultInstance.
	 */
	private static final GlobalPath DEFAULT_INSTANCE = new GlobalPath(Builder.newInstance());

	public static GlobalPath getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Fields that are missing from the store or cannot be read keep the builder defaults instead
	 * of failing.
	 */
	public static GlobalPath restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private final Location currentLocation;
	private final Path<?, ?> configurationModePath;
	private final MonitorModePath monitorModePath;

	/**
	 * Lazily cached hashCode, where 0 means not yet computed, so a hash whose real value is 0 is
	 * recomputed on every call.
	 */
	private int hash;

	private GlobalPath(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");

		this.currentLocation = builder.currentLocation;
		this.configurationModePath = builder.configurationModePath;
		this.monitorModePath = builder.monitorModePath;
	}

	public Location getCurrentLocation() {
		return this.currentLocation;
	}

	public Path<?, ?> getConfigurationModePath() {
		return this.configurationModePath;
	}

	public MonitorModePath getMonitorModePath() {
		return this.monitorModePath;
	}

	/**
	 * Counterpart of restore: each field goes under its Values address, and restore looks them up
	 * by the same addresses.
	 */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.CURRENT_LOCATION.getAddress(), this.currentLocation);
		storeBuilder.setValue(Values.CONFIGURATION_MODE_PATH.getAddress(), this.configurationModePath);
		storeBuilder.setValue(Values.MONITOR_MODE_PATH.getAddress(), this.monitorModePath);
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	@Override
	public int hashCode() {
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + this.currentLocation.hashCode();
			result = prime * result + this.configurationModePath.hashCode();
			result = prime * result + this.monitorModePath.hashCode();
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof GlobalPath)) {
			return false;
		}

		final GlobalPath other = (GlobalPath) obj;

		// Equal objects have equal hash codes, so two cached hashes that differ prove inequality
		// without comparing fields. A 0 means not cached and skips this shortcut.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
			return false;
		}

		if (!this.currentLocation.equals(other.currentLocation)) {
			return false;
		}

		if (!this.configurationModePath.equals(other.configurationModePath)) {
			return false;
		}

		if (!this.monitorModePath.equals(other.monitorModePath)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// Shows all three fields in store form, not only the current one; toCurrentPathString
		// gives just the selected part.
		return this.store().toString();
	}

	public String toCurrentPathString() {
		// The location chooses which remembered path is rendered and the other is ignored; for
		// example, a CONFIGURATION_MODE instance yields configurationModePath.toString() even
		// though monitorModePath is also set.
		switch (this.currentLocation) {
			case LOGIN_PAGE:
				return "login";
			case CONFIGURATION_MODE:
				return this.configurationModePath.toString();
			case MONITOR_MODE:
				return this.monitorModePath.toString();
			default:
				// Reached only for a Location constant that has no case above.
				throw new UnimplementedEnumError(this.currentLocation);
		}
	}

	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(GlobalPath source) {
			return new Builder(source);
		}

		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");

			Builder builder = newInstance();

			// An absent or unrecognised location keeps the MONITOR_MODE default.
			PbOptional<Location> currentLocation = Location.fromString(store.getValue(Values.CURRENT_LOCATION.getAddress()));
			if (currentLocation.isPresent()) {
				builder.setCurrentLocation(currentLocation.get());
			}

			// The configuration path is read back as a string and reparsed; if it is absent or
			// PathParser rejects it, the info root default stays.
			PbOptional<String> configurationModePathString = store.getValue(Values.CONFIGURATION_MODE_PATH.getAddress());
			if (configurationModePathString.isPresent()) {
				PbOptional<? extends Path<?, ?>> configurationModePath = PathParser.parse(configurationModePathString.get());
				if (configurationModePath.isPresent()) {
					builder.setConfigurationModePath(configurationModePath.get());
				}
			}

			PbOptional<? extends MonitorModePath> monitorModePath = MonitorModePath.fromString(store.getValue(Values.MONITOR_MODE_PATH.getAddress()));
			if (monitorModePath.isPresent()) {
				builder.setMonitorModePath(monitorModePath.get());
			}

			return builder;
		}

		private Location currentLocation;
		private Path<?, ?> configurationModePath;
		private MonitorModePath monitorModePath;

		/**
		 * These defaults also fill any field restore cannot read and the mode path that
		 * GlobalPathParser does not set.
		 */
		private Builder() {
			this.currentLocation = Location.MONITOR_MODE;
			this.configurationModePath = Paths.getInfoRootPath();
			this.monitorModePath = DashboardPath.getInstance();
		}

		/**
		 * Copies the field references, so build() on an unchanged copy gives a GlobalPath equal to
		 * the source.
		 */
		private Builder(GlobalPath source) {
			PbArguments.checkNotNull(source, "source");

			this.currentLocation = source.currentLocation;
			this.configurationModePath = source.configurationModePath;
			this.monitorModePath = source.monitorModePath;
		}

		public Location getCurrentLocation() {
			return this.currentLocation;
		}

		public Builder setCurrentLocation(Location currentLocation) {
			PbArguments.checkNotNull(currentLocation, "currentLocation");

			this.currentLocation = currentLocation;
			return this;
		}

		public Path<?, ?> getConfigurationModePath() {
			return this.configurationModePath;
		}

		public Builder setConfigurationModePath(Path<?, ?> configurationModePath) {
			PbArguments.checkNotNull(configurationModePath, "configurationModePath");

			this.configurationModePath = configurationModePath;
			return this;
		}

		public MonitorModePath getMonitorModePath() {
			return this.monitorModePath;
		}

		public Builder setMonitorModePath(MonitorModePath monitorModePath) {
			PbArguments.checkNotNull(monitorModePath, "monitorModePath");

			this.monitorModePath = monitorModePath;
			return this;
		}

		public GlobalPath build() {
			return new GlobalPath(this);
		}

		public PbStore store() {
			return this.build().store();
		}

		/**
		 * A builder's hash, equality and text are those of the GlobalPath it would build now. They
		 * change after any setter call, and each call builds a new instance.
		 */
		@Override
		public int hashCode() {
			return this.build().hashCode();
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

			return this.build().equals(other.build());
		}

		@Override
		public String toString() {
			return this.build().toString();
		}
	}

	/**
	 * Store keys for the three fields; after an address is renamed, stores written under the old
	 * name are no longer read back into that field.
	 */
	private enum Values implements PbStoreField {
		CURRENT_LOCATION("currentLocation"),
		CONFIGURATION_MODE_PATH("configurationModePath"),
		MONITOR_MODE_PATH("monitorModePath");

		private final PbStoreAddress address;

		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}
}
