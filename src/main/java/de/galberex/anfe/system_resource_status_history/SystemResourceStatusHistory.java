/*
 * Holds one immutable snapshot of system resource history: CPU, per-core CPU, used disk and used
 * memory tables, optional disk and memory totals, a disk path and an optional last date time.
 * Instances come only from the nested Builder, which starts from empty defaults and rejects nulls
 * in every setter. store() turns a snapshot into a PbStore under the keys of the Values and Stores
 * enums, and Builder.restore reads those keys back, keeping the default for any key that is
 * absent. The hash code is cached after first use, and equals uses it as a shortcut before
 * comparing the fields.
 */
package de.galberex.anfe.system_resource_status_history;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class SystemResourceStatusHistory {

  /**
   * Built from a fresh builder, so it has no last date time, empty tables, absent totals and an
   * empty disk path; restore yields the same values for a store with none of the keys.
   */
  private static final SystemResourceStatusHistory DEFAULT_INSTANCE = new SystemResourceStatusHistory(Builder.newInstance());

  public static SystemResourceStatusHistory getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Any entry missing from the store keeps its builder default rather than failing.
   */
  public static SystemResourceStatusHistory restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  /**
   * The builder's defaults and null checks leave every field non-null, which hashCode and equals
   * depend on when they call methods on each field unguarded.
   */
  private SystemResourceStatusHistory(final Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    this.lastDateTime = builder.lastDateTime;
    this.cpu = builder.cpu;
    this.cpuCores = builder.cpuCores;
    this.usedDisk = builder.usedDisk;
    this.totalDisk = builder.totalDisk;
    this.diskPath = builder.diskPath;
    this.usedMemory = builder.usedMemory;
    this.totalMemory = builder.totalMemory;
  }

  private final PbOptional<DateTime> lastDateTime;

  public PbOptional<DateTime> getLastDateTime() {
    return lastDateTime;
  }

  private final HistoryPointTable cpu;

  public HistoryPointTable getCpu() {
    return cpu;
  }

  private final HistoryPointTableList cpuCores;

  public HistoryPointTableList getCpuCores() {
    return cpuCores;
  }

  private final HistoryPointTable usedDisk;

  public HistoryPointTable getUsedDisk() {
    return usedDisk;
  }

  private final PbOptional<PbLongUnsigned> totalDisk;

  public PbOptional<PbLongUnsigned> getTotalDisk() {
    return totalDisk;
  }

  private final String diskPath;

  public String getDiskPath() {
    return diskPath;
  }

  private final HistoryPointTable usedMemory;

  public HistoryPointTable getUsedMemory() {
    return usedMemory;
  }

  private final PbOptional<PbLongUnsigned> totalMemory;

  public PbOptional<PbLongUnsigned> getTotalMemory() {
    return totalMemory;
  }

  /**
   * Optional values are written only when present, so an absent value leaves no entry and restore
   * falls back to the empty default. The tables and the disk path are written every time, even
   * when empty.
   */
  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    if (lastDateTime.isPresent()) {
      storeBuilder.setValue(Values.LAST_DATE_TIME.getAddress(), lastDateTime.get());
    }
    storeBuilder.setStore(Stores.CPU.getAddress(), cpu.store());
    storeBuilder.setStore(Stores.CPU_CORES.getAddress(), cpuCores.store());
    storeBuilder.setStore(Stores.USED_DISK.getAddress(), usedDisk.store());
    if (totalDisk.isPresent()) {
      // The unsigned value is written as its long representation, and restore converts it back
      // with PbLongUnsigned.fromLong.
      storeBuilder.setValueLong(Values.TOTAL_DISK.getAddress(), totalDisk.get().longValue());
    }
    storeBuilder.setValue(Values.DISK_PATH.getAddress(), diskPath);
    storeBuilder.setStore(Stores.USED_MEMORY.getAddress(), usedMemory.store());
    if (totalMemory.isPresent()) {
      storeBuilder.setValueLong(Values.TOTAL_MEMORY.getAddress(), totalMemory.get().longValue());
    }
    return storeBuilder.build();
  }

  /**
   * The builder starts from this instance's field references, so a changed copy can be built while
   * this instance stays as it is.
   */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  /**
   * Cached hash code; 0 means not computed yet, so a hash that really is 0 is simply recomputed on
   * every call.
   */
  private int hash;

  @Override
  public int hashCode() {
    // Folds the fields in declaration order with the usual 31 multiplier: result starts at 1 and
    // becomes 31 * result + fieldHash for each field.
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + lastDateTime.hashCode();
      result = prime * result + cpu.hashCode();
      result = prime * result + cpuCores.hashCode();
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
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    } else if (!(obj instanceof SystemResourceStatusHistory)) {
      return false;
    }
    final SystemResourceStatusHistory other = (SystemResourceStatusHistory)obj;
    // Two differing cached hashes prove inequality without comparing fields; a 0 on either side
    // means that hash is not cached yet, so the shortcut is skipped.
    if (hash != 0 && other.hash != 0 && hash != other.hash) {
      return false;
    } else if (!lastDateTime.equals(other.lastDateTime)) {
      return false;
    } else if (!cpu.equals(other.cpu)) {
      return false;
    } else if (!cpuCores.equals(other.cpuCores)) {
      return false;
    } else if (!usedDisk.equals(other.usedDisk)) {
      return false;
    } else if (!totalDisk.equals(other.totalDisk)) {
      return false;
    } else if (!diskPath.equals(other.diskPath)) {
      return false;
    } else if (!usedMemory.equals(other.usedMemory)) {
      return false;
    } else if (!totalMemory.equals(other.totalMemory)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // Printing the store form shows the same keys and values that are serialized.
    return store().toString();
  }

  // ===== BUILDER ===== //

  public static final class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(final SystemResourceStatusHistory source) {
      return new Builder(source);
    }

    /**
     * Each key is read on its own, and a setter is called only when the entry is present. A
     * partial store therefore gives a builder with defaults for the missing parts.
     */
    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");
      final Builder builder = newInstance();
      // The stored string is parsed with DateTime.fromString, and only a present result is set.
      final PbOptional<DateTime> lastDateTime = DateTime.fromString(store.getValue(Values.LAST_DATE_TIME.getAddress()));
      if (lastDateTime.isPresent()) {
        builder.setLastDateTime(lastDateTime);
      }
      final PbOptional<PbStore> cpuStore = store.getStore(Stores.CPU.getAddress());
      if (cpuStore.isPresent()) {
        builder.setCpu(HistoryPointTable.restore(cpuStore.get()));
      }
      final PbOptional<PbStore> cpuCoresStore = store.getStore(Stores.CPU_CORES.getAddress());
      if (cpuCoresStore.isPresent()) {
        builder.setCpuCores(HistoryPointTableList.restore(cpuCoresStore.get()));
      }
      final PbOptional<PbStore> usedDiskStore = store.getStore(Stores.USED_DISK.getAddress());
      if (usedDiskStore.isPresent()) {
        builder.setUsedDisk(HistoryPointTable.restore(usedDiskStore.get()));
      }
      // The value is read as a long and turned into an unsigned value; nothing is set when the
      // result is absent.
      final PbOptional<PbLongUnsigned> totalDisk = PbLongUnsigned.fromLong(store.getValueLong(Values.TOTAL_DISK.getAddress()));
      if (totalDisk.isPresent()) {
        builder.setTotalDisk(totalDisk);
      }
      final PbOptional<String> diskPath = store.getValue(Values.DISK_PATH.getAddress());
      if (diskPath.isPresent()) {
        builder.setDiskPath(diskPath.get());
      }
      final PbOptional<PbStore> usedMemoryStore = store.getStore(Stores.USED_MEMORY.getAddress());
      if (usedMemoryStore.isPresent()) {
        builder.setUsedMemory(HistoryPointTable.restore(usedMemoryStore.get()));
      }
      final PbOptional<PbLongUnsigned> totalMemory = PbLongUnsigned.fromLong(store.getValueLong(Values.TOTAL_MEMORY.getAddress()));
      if (totalMemory.isPresent()) {
        builder.setTotalMemory(totalMemory);
      }
      return builder;
    }

    private Builder() {

    }

    /**
     * Takes over the source's field references rather than copying the values they point to.
     */
    private Builder(final SystemResourceStatusHistory source) {
      PbArguments.checkNotNull(source, "source");
      this.lastDateTime = source.lastDateTime;
      this.cpu = source.cpu;
      this.cpuCores = source.cpuCores;
      this.usedDisk = source.usedDisk;
      this.totalDisk = source.totalDisk;
      this.diskPath = source.diskPath;
      this.usedMemory = source.usedMemory;
      this.totalMemory = source.totalMemory;
    }

    private PbOptional<DateTime> lastDateTime = PbOptional.empty();

    public PbOptional<DateTime> getLastDateTime() {
      return lastDateTime;
    }

    public Builder setLastDateTime(final PbOptional<DateTime> lastDateTime) {
      PbArguments.checkNotNull(lastDateTime, "lastDateTime");
      this.lastDateTime = lastDateTime;
      return this;
    }

    /**
     * Wraps the value in PbOptional.of and passes it through the optional setter, so it gets the
     * same null check.
     */
    public Builder setLastDateTime(final DateTime lastDateTime) {
      return setLastDateTime(PbOptional.of(lastDateTime));
    }

    private HistoryPointTable cpu = HistoryPointTable.getEmptyInstance();

    public HistoryPointTable getCpu() {
      return cpu;
    }

    public Builder setCpu(final HistoryPointTable cpu) {
      PbArguments.checkNotNull(cpu, "cpu");
      this.cpu = cpu;
      return this;
    }

    private HistoryPointTableList cpuCores = HistoryPointTableList.getEmptyInstance();

    public HistoryPointTableList getCpuCores() {
      return cpuCores;
    }

    public Builder setCpuCores(final HistoryPointTableList cpuCores) {
      PbArguments.checkNotNull(cpuCores, "cpuCores");
      this.cpuCores = cpuCores;
      return this;
    }

    private HistoryPointTable usedDisk = HistoryPointTable.getEmptyInstance();

    public HistoryPointTable getUsedDisk() {
      return usedDisk;
    }

    public Builder setUsedDisk(final HistoryPointTable usedDisk) {
      PbArguments.checkNotNull(usedDisk, "usedDisk");
      this.usedDisk = usedDisk;
      return this;
    }

    private PbOptional<PbLongUnsigned> totalDisk = PbOptional.empty();

    public PbOptional<PbLongUnsigned> getTotalDisk() {
      return totalDisk;
    }

    public Builder setTotalDisk(final PbOptional<PbLongUnsigned> totalDisk) {
      PbArguments.checkNotNull(totalDisk, "totalDisk");
      this.totalDisk = totalDisk;
      return this;
    }

    public Builder setTotalDisk(final PbLongUnsigned totalDisk) {
      return setTotalDisk(PbOptional.of(totalDisk));
    }

    /**
     * Converts through PbLongUnsigned.valueOf and then goes through the same chain as the other
     * overloads.
     */
    public Builder setTotalDisk(final long totalDisk) {
      return setTotalDisk(PbLongUnsigned.valueOf(totalDisk));
    }
    
    private String diskPath = "";

    public String getDiskPath() {
      return diskPath;
    }

    public Builder setDiskPath(final String diskPath) {
      PbArguments.checkNotNull(diskPath, "diskPath");
      this.diskPath = diskPath;
      return this;
    }
    
    private HistoryPointTable usedMemory = HistoryPointTable.getEmptyInstance();

    public HistoryPointTable getUsedMemory() {
      return usedMemory;
    }

    public Builder setUsedMemory(final HistoryPointTable usedMemory) {
      PbArguments.checkNotNull(usedMemory, "usedMemory");
      this.usedMemory = usedMemory;
      return this;
    }
    
    private PbOptional<PbLongUnsigned> totalMemory = PbOptional.empty();

    public PbOptional<PbLongUnsigned> getTotalMemory() {
      return totalMemory;
    }

    public Builder setTotalMemory(final PbOptional<PbLongUnsigned> totalMemory) {
      PbArguments.checkNotNull(totalMemory, "totalMemory");
      this.totalMemory = totalMemory;
      return this;
    }

    public Builder setTotalMemory(final PbLongUnsigned totalMemory) {
      return setTotalMemory(PbOptional.of(totalMemory));
    }

    public Builder setTotalMemory(final long totalMemory) {
      return setTotalMemory(PbLongUnsigned.valueOf(totalMemory));
    }
    
    /**
     * Each call makes a new instance from the builder's current fields, and the builder can still
     * be changed afterwards.
     */
    public SystemResourceStatusHistory build() {
      return new SystemResourceStatusHistory(this);
    }

    public PbStore store() {
      return build().store();
    }

    /**
     * Builds a snapshot on each call, so two builders with equal field values hash and compare as
     * equal. Nothing is cached here, unlike the built class.
     */
    @Override
    public int hashCode() {
      return build().hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      } else if (!(obj instanceof Builder)) {
        return false;
      }
      final Builder other = (Builder)obj;
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }
  }

  // ===== FIELDS ===== //

  private enum Values implements PbStoreField {
    /**
     * Keys for scalar entries written with setValue or setValueLong. restore looks entries up by
     * these strings, so renaming one stops stores written under the old name from restoring that
     * field.
     */
    LAST_DATE_TIME("lastDateTime"),
    TOTAL_MEMORY("totalMemory"),
    TOTAL_DISK("totalDisk"),
    DISK_PATH("diskPath");

    private Values(final String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    private final PbStoreAddress address;

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }

  /**
   * Keys for the nested stores that hold the history tables; restore looks these up by address in
   * the same way as the scalar keys.
   */
  private enum Stores implements PbStoreField {
    CPU("cpu"),
    CPU_CORES("cpuCores"),
    USED_MEMORY("usedMemory"),
    USED_DISK("usedDisk");

    private Stores(final String address) {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    private final PbStoreAddress address;

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }

}
