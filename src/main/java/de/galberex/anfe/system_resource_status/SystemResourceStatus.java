/*
 * Immutable snapshot of a CPU percentage, used and total disk, a disk path, and used and total
 * memory, with a Builder and a conversion to and from PbStore. Each numeric field is a PbOptional
 * and is written to the store only when present, while the disk path is a non-null String, "" by
 * default, written every time. Builder.restore reads each address back through PbPercent.fromInt
 * or PbLongUnsigned.fromLong and sets only results that are present, so absent entries keep the
 * builder's empty defaults. Equality and hashing cover all six fields, and the Builder's equals,
 * hashCode, store and toString each work on a newly built instance.
 */
package de.galberex.anfe.system_resource_status;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbPercent;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class SystemResourceStatus {

	/**
	 * Built from an empty builder: all five measurements empty and the disk path "".
	 */
	private static final SystemResourceStatus DEFAULT_INSTANCE = new SystemResourceStatus(Builder.newInstance());

	public static SystemResourceStatus getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static SystemResourceStatus restore(PbStore store) {
		return Builder.restore(store).build();
	}

	private final PbOptional<PbPercent> cpu;
	private final PbOptional<PbLongUnsigned> usedDisk;
	private final PbOptional<PbLongUnsigned> totalDisk;
	/**
	 * Never null: the builder starts it at "" and setDiskPath rejects null, so hashCode and equals
	 * call its methods without a null check.
	 */
	private final String diskPath;
	private final PbOptional<PbLongUnsigned> usedMemory;
	private final PbOptional<PbLongUnsigned> totalMemory;

	private SystemResourceStatus(Builder builder) {
		super();

		PbArguments.checkNotNull(builder, "builder");

		cpu = builder.cpu;
		usedDisk = builder.usedDisk;
		totalDisk = builder.totalDisk;
		diskPath = builder.diskPath;
		usedMemory = builder.usedMemory;
		totalMemory = builder.totalMemory;
	}

	public PbOptional<PbPercent> getCpu() {
		return cpu;
	}

	public PbOptional<PbLongUnsigned> getUsedDisk() {
		return usedDisk;
	}

	public PbOptional<PbLongUnsigned> getTotalDisk() {
		return totalDisk;
	}

	public String getDiskPath() {
		return diskPath;
	}

	public PbOptional<PbLongUnsigned> getUsedMemory() {
		return usedMemory;
	}

	public PbOptional<PbLongUnsigned> getTotalMemory() {
		return totalMemory;
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		if (cpu.isPresent()) {
			// CPU is read back with getValueInt, so its int value is stored through the long
			// setter; a CPU of 42 percent is stored as 42.
			storeBuilder.setValueLong(Values.CPU.getAddress(), cpu.get().intValue());
		}
		if (usedDisk.isPresent()) {
			storeBuilder.setValueLong(Values.USED_DISK.getAddress(), usedDisk.get().longValue());
		}
		if (totalDisk.isPresent()) {
			storeBuilder.setValueLong(Values.TOTAL_DISK.getAddress(), totalDisk.get().longValue());
		}
		// Unlike the measurements, the path is written even when it is "", so every stored status
		// carries this address.
		storeBuilder.setValue(Values.DISK_PATH.getAddress(), diskPath);
		if (usedMemory.isPresent()) {
			storeBuilder.setValueLong(Values.USED_MEMORY.getAddress(), usedMemory.get().longValue());
		}
		if (totalMemory.isPresent()) {
			storeBuilder.setValueLong(Values.TOTAL_MEMORY.getAddress(), totalMemory.get().longValue());
		}
		return storeBuilder.build();
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Cached hash where 0 means not yet computed; a value whose real hash is 0 is recomputed on
	 * every call.
	 */
	private int hash;

	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			// Starting from 1, each field multiplies the running total by 31 and adds its own
			// hash, in int arithmetic that wraps on overflow; if every field hash were 0 the
			// result would be 31^6 = 887503681.
			result = prime * result + cpu.hashCode();
			result = prime * result + usedDisk.hashCode();
			result = prime * result + totalDisk.hashCode();
			result = prime * result + diskPath.hashCode();
			result = prime * result + usedMemory.hashCode();
			result = prime * result + totalMemory.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof SystemResourceStatus)) return false;
		final SystemResourceStatus other = (SystemResourceStatus) obj;
		// Shortcut only when both hashes are cached: differing cached hashes prove inequality,
		// otherwise every field is compared in turn.
		if (hash != 0 && other.hash != 0 && hash != other.hash) return false;
		if (!cpu.equals(other.cpu)) return false;
		if (!usedDisk.equals(other.usedDisk)) return false;
		if (!totalDisk.equals(other.totalDisk)) return false;
		if (!diskPath.equals(other.diskPath)) return false;
		if (!usedMemory.equals(other.usedMemory)) return false;
		if (!totalMemory.equals(other.totalMemory)) return false;
		return true;
	}

	@Override
	public String toString() {
		return this.store().toString();
	}

	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(SystemResourceStatus source) {
			return new Builder(source);
		}

		public static Builder restore(PbStore store) {
			PbArguments.checkNotNull(store, "store");
			final Builder builder = newInstance();
			// PbPercent.fromInt turns the stored int into an optional percent; only a present
			// result is set, so a missing entry or an empty conversion leaves cpu empty.
			final PbOptional<PbPercent> cpu = PbPercent.fromInt(store.getValueInt(Values.CPU.getAddress()));
			if (cpu.isPresent()) {
				builder.setCpu(cpu);
			}
			// Same pattern for each long measurement: PbLongUnsigned.fromLong converts, and only a
			// present result replaces the empty default.
			final PbOptional<PbLongUnsigned> usedDisk = PbLongUnsigned.fromLong(store.getValueLong(Values.USED_DISK.getAddress()));
			if (usedDisk.isPresent()) {
				builder.setUsedDisk(usedDisk);
			}
			final PbOptional<PbLongUnsigned> totalDisk = PbLongUnsigned.fromLong(store.getValueLong(Values.TOTAL_DISK.getAddress()));
			if (totalDisk.isPresent()) {
				builder.setTotalDisk(totalDisk);
			}
			// The path is read as a plain optional string; when missing, the builder keeps "".
			final PbOptional<String> diskPath = store.getValue(Values.DISK_PATH.getAddress());
			if (diskPath.isPresent()) {
				builder.setDiskPath(diskPath.get());
			}
			final PbOptional<PbLongUnsigned> usedMemory = PbLongUnsigned.fromLong(store.getValueLong(Values.USED_MEMORY.getAddress()));
			if (usedMemory.isPresent()) {
				builder.setUsedMemory(usedMemory);
			}
			final PbOptional<PbLongUnsigned> totalMemory = PbLongUnsigned.fromLong(store.getValueLong(Values.TOTAL_MEMORY.getAddress()));
			if (totalMemory.isPresent()) {
				builder.setTotalMemory(totalMemory);
			}
			return builder;
		}

		/**
		 * These defaults are what restore leaves in place for any address the store lacks.
		 */
		private PbOptional<PbPercent> cpu = PbOptional.empty();
		private PbOptional<PbLongUnsigned> usedDisk = PbOptional.empty();
		private PbOptional<PbLongUnsigned> totalDisk = PbOptional.empty();
		private String diskPath = "";
		private PbOptional<PbLongUnsigned> usedMemory = PbOptional.empty();
		private PbOptional<PbLongUnsigned> totalMemory = PbOptional.empty();

		private Builder() {
			super();
		}

		private Builder(SystemResourceStatus source) {
			super();

			PbArguments.checkNotNull(source, "source");

			this.cpu = source.cpu;
			this.usedDisk = source.usedDisk;
			this.totalDisk = source.totalDisk;
			this.diskPath = source.diskPath;
			this.usedMemory = source.usedMemory;
			this.totalMemory = source.totalMemory;
		}

		public PbOptional<PbPercent> getCpu() {
			return cpu;
		}

		/**
		 * The other two setCpu overloads end here; passing PbOptional.empty() clears a previously
		 * set value.
		 */
		public Builder setCpu(PbOptional<PbPercent> cpu) {
			PbArguments.checkNotNull(cpu, "cpu");
			this.cpu = cpu;
			return this;
		}

		public Builder setCpu(PbPercent cpu) {
			return this.setCpu(PbOptional.of(cpu));
		}

		/**
		 * An int goes through PbPercent.valueOf, then PbOptional.of, then the null-checked
		 * overload.
		 */
		public Builder setCpu(int cpu) {
			return this.setCpu(PbPercent.valueOf(cpu));
		}

		public PbOptional<PbLongUnsigned> getUsedDisk() {
			return usedDisk;
		}

		public Builder setUsedDisk(PbOptional<PbLongUnsigned> usedDisk) {
			PbArguments.checkNotNull(usedDisk, "usedDisk");
			this.usedDisk = usedDisk;
			return this;
		}

		public Builder setUsedDisk(PbLongUnsigned usedDisk) {
			return this.setUsedDisk(PbOptional.of(usedDisk));
		}

		/**
		 * A long goes through PbLongUnsigned.valueOf, then PbOptional.of, then the null-checked
		 * overload; the disk and memory setters below chain the same way.
		 */
		public Builder setUsedDisk(long usedDisk) {
			return this.setUsedDisk(PbLongUnsigned.valueOf(usedDisk));
		}

		public PbOptional<PbLongUnsigned> getTotalDisk() {
			return totalDisk;
		}

		public Builder setTotalDisk(PbOptional<PbLongUnsigned> totalDisk) {
			PbArguments.checkNotNull(totalDisk, "totalDisk");
			this.totalDisk = totalDisk;
			return this;
		}

		public Builder setTotalDisk(PbLongUnsigned totalDisk) {
			return this.setTotalDisk(PbOptional.of(totalDisk));
		}

		public Builder setTotalDisk(long totalDisk) {
			return this.setTotalDisk(PbLongUnsigned.valueOf(totalDisk));
		}

		public String getDiskPath() {
			return diskPath;
		}

		/**
		 * Null is rejected; an empty string is allowed and is the default.
		 */
		public Builder setDiskPath(String diskPath) {
			PbArguments.checkNotNull(diskPath, "diskPath");
			this.diskPath = diskPath;
			return this;
		}

		public PbOptional<PbLongUnsigned> getUsedMemory() {
			return usedMemory;
		}

		public Builder setUsedMemory(PbOptional<PbLongUnsigned> usedMemory) {
			PbArguments.checkNotNull(usedMemory, "usedMemory");
			this.usedMemory = usedMemory;
			return this;
		}

		public Builder setUsedMemory(PbLongUnsigned usedMemory) {
			return this.setUsedMemory(PbOptional.of(usedMemory));
		}

		public Builder setUsedMemory(long usedMemory) {
			return this.setUsedMemory(PbLongUnsigned.valueOf(usedMemory));
		}

		public PbOptional<PbLongUnsigned> getTotalMemory() {
			return totalMemory;
		}

		public Builder setTotalMemory(PbOptional<PbLongUnsigned> totalMemory) {
			PbArguments.checkNotNull(totalMemory, "totalMemory");
			this.totalMemory = totalMemory;
			return this;
		}

		public Builder setTotalMemory(PbLongUnsigned totalMemory) {
			return this.setTotalMemory(PbOptional.of(totalMemory));
		}

		public Builder setTotalMemory(long totalMemory) {
			return this.setTotalMemory(PbLongUnsigned.valueOf(totalMemory));
		}

		public SystemResourceStatus build() {
			return new SystemResourceStatus(this);
		}

		public PbStore store() {
			return this.build().store();
		}

		/**
		 * Builds a new instance on every call, so the hash follows the builder's current state and
		 * changes when it is mutated.
		 */
		@Override
		public int hashCode() {
			return this.build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) return true;
			if (!(obj instanceof Builder)) return false;
			final Builder other = (Builder) obj;
			return this.build().equals(other.build());
		}

		@Override
		public String toString() {
			return this.build().toString();
		}

	}

	/**
	 * These strings are the store keys for both store() and restore; renaming one would make
	 * existing stores lose that field on restore.
	 */
	private static enum Values implements PbStoreField {

		CPU("cpu"),
		USED_DISK("usedDisk"),
		TOTAL_DISK("totalDisk"),
		DISK_PATH("diskPath"),
		USED_MEMORY("usedMemory"),
		TOTAL_MEMORY("totalMemory");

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
