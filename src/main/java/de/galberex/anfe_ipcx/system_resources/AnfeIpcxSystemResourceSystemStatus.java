package de.galberex.anfe_ipcx.system_resources;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdentifier;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbPercent;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbTimeInterval;
import de.galberex.pb.PbTimestamp;
import de.galberex.pb.PbToStoreConvertible;

/**
 * The state of system resources of an <tt>ANFE IP/CX</tt> System.
 * 
 * <ul>
 * <li>{@link #getSystemUserIdentifier()}: The user identifier of the running system.</li>
 * <li>{@link #getTimestamp()}: The timestamp of the retrieved data</li>
 * <li>{@link #getLatency()}: The latency since the retrieval of the information</li>
 * <li>{@link #getCpu()}: The current CPU utilization</li>
 * <li>{@link #getDisk()}: The current utilization of disk space</li>
 * <li>{@link #getRam()}: The current utilization of RAM</li>
 * </ul>
 */
public class AnfeIpcxSystemResourceSystemStatus implements PbToStoreConvertible {
	
	/**
	 * Copies only CPU, disk and RAM from status. The status's own system timestamp is not carried
	 * over; the timestamp argument is used instead.
	 */
	public static AnfeIpcxSystemResourceSystemStatus newInstance(PbIdentifier systemIdentifier, PbTimestamp timestamp, PbTimeInterval latency, AnfeIpcxSystemResourceStatus status) {
		PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");
		PbArguments.checkNotNull(status, "status");
		
		return Builder.newInstance(systemIdentifier, timestamp, latency)
			.setCpu(status.getCpu())
			.setDisk(status.getDisk())
			.setRam(status.getRam())
			.build();
	}
	
	/**
	 * Unlike AnfeIpcxSystemResourceStatus.restore, this fails with PbRestorationException when the
	 * identifier, timestamp or latency is missing.
	 */
	public static AnfeIpcxSystemResourceSystemStatus restore(PbStore store) throws PbRestorationException {
		return Builder.restore(store).build();
	}
	
	private final PbIdentifier systemUserIdentifier;
	private final PbTimestamp timestamp;
	private final PbTimeInterval latency;
	private final PbOptional<PbPercent> cpu;
	private final PbOptional<AnfeIpcxSystemResourceUsage> disk;
	private final PbOptional<AnfeIpcxSystemResourceUsage> ram;
	
	/**
	 * Cached hash code, where 0 means not yet computed. It is recomputed each time if the real
	 * hash is 0.
	 */
	private int hash;

	/**
	 * Constructor.
	 * 
	 * @param builder The builder.
	 * 
	 * @throws NullPointerException If <code>builder</code> is <code>null</code>.
	 * 
	 * @see #newBuilder
	 */
	public AnfeIpcxSystemResourceSystemStatus(Builder builder) {
		// References are taken as they are from the builder. The builder setters replace values,
		// so this instance is unaffected by later builder use.
		PbArguments.checkNotNull(builder, "builder");
		this.systemUserIdentifier = builder.systemUserIdentifier;
		this.timestamp = builder.timestamp;
		this.latency = builder.latency;
		this.cpu = builder.cpu;
		this.disk = builder.disk;
		this.ram = builder.ram;
	}

	/**
	 * @return The user identifier of the system.
	 */
	public PbIdentifier getSystemUserIdentifier() {
		return this.systemUserIdentifier;
	}

	/**
	 * @return The timestamp of the retrieved system data.
	 */
	public PbTimestamp getTimestamp() {
		return this.timestamp;
	}

	/**
	 * @return The latency between the retrieval of the system data and the time at which the data was processed.
	 */
	public PbTimeInterval getLatency() {
		return this.latency;
	}

	/**
	 * @return The utilization of available CPU resources, <strong>excluding idle CPU times</strong>.
	 */
	public PbOptional<PbPercent> getCpu() {
		return this.cpu;
	}

	/**
	 * @return The utilization of available disk space.
	 */
	public PbOptional<AnfeIpcxSystemResourceUsage> getDisk() {
		return this.disk;
	}

	/**
	 * @return The utilization of available RAM.
	 */
	public PbOptional<AnfeIpcxSystemResourceUsage> getRam() {
		return this.ram;
	}

	@Override
	public PbStore store(PbStoreOptions storeOptions) {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// The identifier is stored as its string form and read back with PbIdentifier.fromString.
		// Restoring it relies on those two being inverses.
		storeBuilder.setValue(Values.SYSTEM_IDENTIFIER.getAddress(), this.systemUserIdentifier.toString());
		storeBuilder.setValueLong(Values.TIMESTAMP.getAddress(), this.timestamp.getValue());
		// Latency is written as its raw long value and read back through PbTimeInterval.fromLong.
		storeBuilder.setValueLong(Values.LATENCY.getAddress(), this.latency.getValue());
		// Optional parts are written only when present. An absent key is restored as empty.
		if (this.cpu.isPresent()) {
			storeBuilder.setValueInt(Values.CPU.getAddress(), this.cpu.get().intValue());
		}
		if (this.disk.isPresent()) {
			storeBuilder.setStore(Stores.DISK.getAddress(), this.disk.get().store(storeOptions));
		}
		if (this.ram.isPresent()) {
			storeBuilder.setStore(Stores.RAM.getAddress(), this.ram.get().store(storeOptions));
		}

		return storeBuilder.build();
	}

	/**
	 * Creates a new {@link Builder} of this object.
	 * 
	 * @return A new {@link Builder} of this object.
	 */
	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Lazily computes and caches the hash over all six fields in a fixed order. This matches the
	 * order of the checks in equals.
	 */
	@Override
	public int hashCode() {
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + this.systemUserIdentifier.hashCode();
			result = prime * result + this.timestamp.hashCode();
			result = prime * result + this.latency.hashCode();
			result = prime * result + this.cpu.hashCode();
			result = prime * result + this.disk.hashCode();
			result = prime * result + this.ram.hashCode();
			this.hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof AnfeIpcxSystemResourceSystemStatus))
			return false;
		AnfeIpcxSystemResourceSystemStatus other = (AnfeIpcxSystemResourceSystemStatus) obj;
		// Cached hashes are compared only when both are computed. A mismatch proves inequality;
		// otherwise the fields decide.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash)
			return false;
		if (!this.systemUserIdentifier.equals(other.systemUserIdentifier))
			return false;
		if (!this.timestamp.equals(other.timestamp))
			return false;
		if (!this.latency.equals(other.latency))
			return false;
		if (!this.cpu.equals(other.cpu))
			return false;
		if (!this.disk.equals(other.disk))
			return false;
		if (!this.ram.equals(other.ram))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// The text form is the store produced with the to-string options.
		return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	public static final class Builder {

		/**
		 * Creates an instance of a builder with all required attributes set.
		 * 
		 * @param systemIdentifier The user identifier of the system.
		 * @param timestamp The timestamp of the system data.
		 * @param latency The latency between the retrieval of the system data and the time at which the data was processed.
		 * 
		 * @return A new instance of a builder.
		 */
		public static Builder newInstance(PbIdentifier systemIdentifier, PbTimestamp timestamp, PbTimeInterval latency) {
			return new Builder(systemIdentifier, timestamp, latency);
		}

		/**
		 * Creates an instance of a builder that copies all attributes from an existing {@link AnfeIpcxSystemResourceSystemStatus}.
		 * 
		 * @param source The {@link AnfeIpcxSystemResourceSystemStatus} to be copied.
		 * 
		 * @return A new instance of a builder.
		 */
		public static Builder copyOf(AnfeIpcxSystemResourceSystemStatus source) {
			return new Builder(source);
		}
		
		/**
		 * Creates an instance of a builder based on the specified storage structure.
		 * 
		 * @param store The storage structure.
		 * 
		 * @return A new instance of a builder.
		 * 
		 * @throws NullPointerException If <code>store</code> is <code>null</code>.
		 * @throws PbRestorationException If a required element is omitted or an element is invalid.
		 */
		public static Builder restore(PbStore store) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");

			// The identifier, timestamp and latency are required. Each one that is missing or
			// unparsable raises a missing-address error naming its key.
			PbOptional<PbIdentifier> systemIdentifier = PbIdentifier.fromString(store.getValue(Values.SYSTEM_IDENTIFIER.getAddress()));
			if (!systemIdentifier.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Values.SYSTEM_IDENTIFIER.getAddress());
			}

			// The timestamp is read as a raw long and wrapped afterwards. A present value is
			// accepted as it is, without a fromLong-style check.
			PbOptional<Long> timestamp = store.getValueLong(Values.TIMESTAMP.getAddress());
			if (!timestamp.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Values.TIMESTAMP.getAddress());
			}

			PbOptional<PbTimeInterval> latency = PbTimeInterval.fromLong(store.getValueLong(Values.LATENCY.getAddress()));
			if (!latency.isPresent()) {
				throw PbRestorationException.newMissingAddressInstance(Values.LATENCY.getAddress());
			}

			Builder builder = Builder.newInstance(systemIdentifier.get(), PbTimestamp.newInstance(timestamp.get()), latency.get());
			
			// A missing or unparsable CPU value leaves the builder's CPU empty instead of failing.
			PbOptional<PbPercent> cpu = PbPercent.fromInt(store.getValueInt(Values.CPU.getAddress()));
			if (cpu.isPresent()) {
				builder.setCpu(cpu.get());
			}
			
			PbOptional<PbStore> diskStore = store.getStore(Stores.DISK.getAddress());
			if (diskStore.isPresent()) {
				// Nested restore errors from AnfeIpcxSystemResourceUsage propagate unchanged.
				builder.setDisk(AnfeIpcxSystemResourceUsage.restore(diskStore.get()));
			}
			PbOptional<PbStore> ramStore = store.getStore(Stores.RAM.getAddress());
			if (ramStore.isPresent()) {
				builder.setRam(AnfeIpcxSystemResourceUsage.restore(ramStore.get()));
			}
			
			return builder;
		}

		private PbIdentifier systemUserIdentifier;
		private PbTimestamp timestamp;
		private PbTimeInterval latency;
		private PbOptional<PbPercent> cpu = PbOptional.empty();
		private PbOptional<AnfeIpcxSystemResourceUsage> disk = PbOptional.empty();
		private PbOptional<AnfeIpcxSystemResourceUsage> ram = PbOptional.empty();

		/**
		 * These arguments are stored without null checks. By contrast, the setters reject null.
		 */
		private Builder(PbIdentifier systemIdentifier, PbTimestamp timestamp, PbTimeInterval latency) {
			this.systemUserIdentifier = systemIdentifier;
			this.timestamp = timestamp;
			this.latency = latency;
		}

		private Builder(AnfeIpcxSystemResourceSystemStatus source) {
			PbArguments.checkNotNull(source, "source");
			this.systemUserIdentifier = source.systemUserIdentifier;
			this.timestamp = source.timestamp;
			this.latency = source.latency;
			this.cpu = source.cpu;
			this.disk = source.disk;
			this.ram = source.ram;
		}

		public PbIdentifier getSystemUserIdentifier() {
			return this.systemUserIdentifier;
		}

		public Builder setSystemUserIdentifier(PbIdentifier systemIdentifier) {
			PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");
			this.systemUserIdentifier = systemIdentifier;
			return this;
		}

		public PbTimestamp getTimestamp() {
			return this.timestamp;
		}

		public Builder setTimestamp(PbTimestamp timestamp) {
			PbArguments.checkNotNull(timestamp, "timestamp");
			this.timestamp = timestamp;
			return this;
		}

		public PbTimeInterval getLatency() {
			return this.latency;
		}

		public Builder setLatency(PbTimeInterval latency) {
			PbArguments.checkNotNull(latency, "latency");
			this.latency = latency;
			return this;
		}

		public PbOptional<PbPercent> getCpu() {
			return this.cpu;
		}

		public Builder setCpu(PbOptional<PbPercent> cpu) {
			PbArguments.checkNotNull(cpu, "cpu");
			this.cpu = cpu;
			return this;			
		}

		public Builder setCpu(PbPercent cpu) {
			return this.setCpu(PbOptional.of(cpu));
		}

		public PbOptional<AnfeIpcxSystemResourceUsage> getDisk() {
			return this.disk;
		}

		public Builder setDisk(PbOptional<AnfeIpcxSystemResourceUsage> disk) {
			PbArguments.checkNotNull(disk, "disk");
			this.disk = disk;
			return this;
		}

		public Builder setDisk(AnfeIpcxSystemResourceUsage disk) {
			return this.setDisk(PbOptional.of(disk));
		}

		public PbOptional<AnfeIpcxSystemResourceUsage> getRam() {
			return this.ram;
		}

		public Builder setRam(PbOptional<AnfeIpcxSystemResourceUsage> ram) {
			PbArguments.checkNotNull(ram, "ram");
			this.ram = ram;
			return this;
		}

		public Builder setRam(AnfeIpcxSystemResourceUsage ram) {
			return this.setRam(PbOptional.of(ram));
		}

		public AnfeIpcxSystemResourceSystemStatus build() {
			return new AnfeIpcxSystemResourceSystemStatus(this);
		}

		public PbStore store(PbStoreOptions options) {
			return this.build().store(options);
		}

		/**
		 * Builds a snapshot per call, so the result tracks the current builder contents and is not
		 * stable across setter calls.
		 */
		@Override
		public int hashCode() {
			return this.build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (!(obj instanceof Builder))
				return false;
			Builder other = (Builder) obj;
			return this.build().equals(other.build());
		}

		@Override
		public String toString() {
			return this.build().toString();
		}
	}
	
	/**
	 * Keys for scalar values in the store. The Java constant is SYSTEM_IDENTIFIER, but the field
	 * it fills is systemUserIdentifier. Changing an address string breaks reading earlier stores.
	 */
	private static enum Values implements PbStoreField {
		SYSTEM_IDENTIFIER("systemIdentifier"),
		TIMESTAMP("timestamp"),
		LATENCY("latency"),
		CPU("cpu");
		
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
	
	/**
	 * Keys for nested disk and RAM stores. These match the keys used by
	 * AnfeIpcxSystemResourceStatus.
	 */
	private static enum Stores implements PbStoreField {
		DISK("disk"),
		RAM("ram");
		
		private final PbStoreAddress address;
		
		private Stores(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}
}
