/*
 * Holds an immutable snapshot of a system's timestamp plus an optional CPU percentage and optional
 * disk and RAM usage, and converts it to and from a PbStore. Instances are made through the nested
 * Builder: newInstance, copyOf or restore fill it, the setters adjust it, and build copies its
 * current references into a new object. store writes the timestamp and CPU as scalar values and
 * disk and RAM as nested stores, skipping absent parts, and Builder.restore reads the same
 * addresses back. The Values and Stores enums hold those address names for both directions.
 */
package de.galberex.anfe_ipcx.system_resources;

import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbPercent;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbTimestamp;
import de.galberex.pb.PbToStoreConvertible;

/**
 * The state of system resources of an <tt>ANFE IP/CX</tt> System.
 * 
 * <ul>
 * <li>{@link #getSystemTimestamp()}: The timestamp of the system</li>
 * <li>{@link #getCpu()}: The current CPU utilization</li>
 * <li>{@link #getDisk()}: The current utilization of disk space</li>
 * <li>{@link #getRam()}: The current utilization of RAM</li>
 * </ul>
 */
public class AnfeIpcxSystemResourceStatus implements PbToStoreConvertible {

	/**
	 * Delegates to Builder.restore, so a store without a timestamp yields an instance stamped with
	 * the current time rather than failing.
	 */
	public static AnfeIpcxSystemResourceStatus restore(PbStore store) throws PbRestorationException {
		return Builder.restore(store).build();
	}
	
	private final PbTimestamp systemTimestamp;
	private final PbOptional<PbPercent> cpu;
	private final PbOptional<AnfeIpcxSystemResourceUsage> disk;
	private final PbOptional<AnfeIpcxSystemResourceUsage> ram;
	
	/**
	 * Lazily cached hash code; zero means not yet computed, so an object whose real hash is zero
	 * recomputes it on every call.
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
	public AnfeIpcxSystemResourceStatus(Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		// Takes the builder's references at this moment; later setter calls on the builder
		// reassign its fields and so don't reach this instance.
		this.systemTimestamp = builder.systemTimestamp;
		this.cpu = builder.cpu;
		this.disk = builder.disk;
		this.ram = builder.ram;
	}

	/**
	 * @return The timestamp of the system.
	 */
	public PbTimestamp getSystemTimestamp() {
		return this.systemTimestamp;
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

		// The timestamp is always written; the three optional parts below are written only when
		// present, and restore treats their absent addresses as empty.
		storeBuilder.setValueLong(Values.SYSTEM_TIMESTAMP.getAddress(), this.systemTimestamp.getValue());
		if (this.cpu.isPresent()) {
			// The percentage is stored as its int value and read back through PbPercent.fromInt.
			storeBuilder.setValueInt(Values.CPU.getAddress(), this.cpu.get().intValue());
		}
		if (this.disk.isPresent()) {
			// Disk and RAM become nested stores built with the same options and are read back by
			// AnfeIpcxSystemResourceUsage.restore.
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

	@Override
	public int hashCode() {
		// Folds the four field hashes with 31; with field hashes 1, 2, 3 and 4 the steps give 32,
		// 994, 30817 and 955331, and larger values wrap silently on overflow.
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + this.systemTimestamp.hashCode();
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
		if (!(obj instanceof AnfeIpcxSystemResourceStatus))
			return false;
		AnfeIpcxSystemResourceStatus other = (AnfeIpcxSystemResourceStatus) obj;
		// Cached hashes are compared only when both have been computed; a mismatch proves
		// inequality, while equal hashes still fall through to the field checks.
		if (this.hash != 0 && other.hash != 0 && this.hash != other.hash)
			return false;
		if (!this.systemTimestamp.equals(other.systemTimestamp))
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
		// Renders the store form, so the output lists the same addresses that store writes.
		return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	public static final class Builder {

		/**
		 * Creates an instance of a builder with all required attributes set.
		 * 
		 * @param systemTimestamp The timestamp of the system.
		 * 
		 * @return A new instance of a builder.
		 */
		public static Builder newInstance(PbTimestamp systemTimestamp) {
			return new Builder(systemTimestamp);
		}

		/**
		 * Creates an instance of a builder that copies all attributes from an existing {@link AnfeIpcxSystemResourceStatus}.
		 * 
		 * @param source The {@link AnfeIpcxSystemResourceStatus} to be copied.
		 * 
		 * @return A new instance of a builder.
		 */
		public static Builder copyOf(AnfeIpcxSystemResourceStatus source) {
			return new Builder(source);
		}
		
		/**
		 * Reads back what store writes and rejects a null store.
		 */
		public static Builder restore(PbStore store) throws PbRestorationException {
			PbArguments.checkNotNull(store, "store");

			PbOptional<PbTimestamp> systemTimestamp = PbTimestamp.fromLong(store.getValueLong(Values.SYSTEM_TIMESTAMP.getAddress()));
			// A missing or unconvertible timestamp is not an error here: it is replaced by the
			// current time, so restoring the same store at different times can give unequal
			// objects.
			if (!systemTimestamp.isPresent()) {
				systemTimestamp = PbOptional.of(PbTimestamp.newInstance(DateTime.newInstanceNow().getTimestamp()));
			}

			Builder builder = Builder.newInstance(systemTimestamp.get());
			
			// Absent optional parts are skipped, leaving the builder's empty defaults in place.
			PbOptional<PbPercent> cpu = PbPercent.fromInt(store.getValueInt(Values.CPU.getAddress()));
			if (cpu.isPresent()) {
				builder.setCpu(cpu.get());
			}
			
			PbOptional<PbStore> diskStore = store.getStore(Stores.DISK.getAddress());
			if (diskStore.isPresent()) {
				builder.setDisk(AnfeIpcxSystemResourceUsage.restore(diskStore.get()));
			}
			PbOptional<PbStore> ramStore = store.getStore(Stores.RAM.getAddress());
			if (ramStore.isPresent()) {
				builder.setRam(AnfeIpcxSystemResourceUsage.restore(ramStore.get()));
			}
			
			return builder;
		}

		private PbTimestamp systemTimestamp;
		/**
		 * Optional parts default to empty, so a builder from newInstance builds an object carrying
		 * only the timestamp.
		 */
		private PbOptional<PbPercent> cpu = PbOptional.empty();
		private PbOptional<AnfeIpcxSystemResourceUsage> disk = PbOptional.empty();
		private PbOptional<AnfeIpcxSystemResourceUsage> ram = PbOptional.empty();

		private Builder(PbTimestamp systemTimestamp) {
			this.systemTimestamp = systemTimestamp;
		}

		/**
		 * Shares the source's references, so building an unchanged copy yields an object equal to
		 * the source.
		 */
		private Builder(AnfeIpcxSystemResourceStatus source) {
			PbArguments.checkNotNull(source, "source");
			this.systemTimestamp = source.systemTimestamp;
			this.cpu = source.cpu;
			this.disk = source.disk;
			this.ram = source.ram;
		}

		public PbTimestamp getSystemTimestamp() {
			return this.systemTimestamp;
		}

		public Builder setSystemTimestamp(PbTimestamp systemTimestamp) {
			PbArguments.checkNotNull(systemTimestamp, "systemTimestamp");
			this.systemTimestamp = systemTimestamp;
			return this;
		}

		public PbOptional<PbPercent> getCpu() {
			return this.cpu;
		}

		/**
		 * Taking a PbOptional lets callers clear a part by passing an empty one; the single-value
		 * overload below wraps its argument with PbOptional.of.
		 */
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

		public AnfeIpcxSystemResourceStatus build() {
			return new AnfeIpcxSystemResourceStatus(this);
		}

		/**
		 * Each call builds a fresh instance, so this and the hashCode, equals and toString below
		 * pay for a build every time and get no hash caching.
		 */
		public PbStore store(PbStoreOptions options) {
			return this.build().store(options);
		}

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
	 * Addresses of scalar values; renaming one changes the stored key, and stores written under
	 * the old name no longer restore that field.
	 */
	private static enum Values implements PbStoreField {
		SYSTEM_TIMESTAMP("systemTimestamp"),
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
	 * Addresses of nested stores, kept apart from Values because they are written with setStore
	 * and read with getStore.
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
