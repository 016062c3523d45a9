/*
 * Immutable response payload for the system-identifier call, wrapping one
 * AnmMonitorCallHistorySystemInfoList. Unlike the optional-field payloads, it has no field
 * address. store() returns the list's own store directly, and restore() hands the whole incoming
 * store to the list's restore, so the payload and the list share one serialised form. The builder
 * starts from the list's empty instance, and setEntries rejects null.
 */
package de.galberex.anfe.monitor.rpc;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorCallHistorySystemInfoList;

public final class MonitorGetSystemIdentifierResponseData {
  /**
   * Built from a fresh builder, so its entries are the list's empty instance.
   */
  private static final MonitorGetSystemIdentifierResponseData DEFAULT_INSTANCE = new MonitorGetSystemIdentifierResponseData(Builder.newInstance());

  public static MonitorGetSystemIdentifierResponseData getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static MonitorGetSystemIdentifierResponseData restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  private final AnmMonitorCallHistorySystemInfoList entries;

  private MonitorGetSystemIdentifierResponseData(final Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    entries = builder.entries;
  }

  public AnmMonitorCallHistorySystemInfoList getEntries() {
    return entries;
  }

  public PbStore store() {
    // The list is stored at the top level rather than under an address, so nothing can be added
    // beside it without also changing restore.
    return entries.store();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  /**
   * Zero marks an uncomputed hash. A computed value of zero is not cached, so in that case
   * hashCode recomputes it on each call.
   */
  private int hash = 0;

  @Override
  public int hashCode() {
    int result = hash;
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + entries.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof MonitorGetSystemIdentifierResponseData)) {
      return false;
    }
    final MonitorGetSystemIdentifierResponseData other = (MonitorGetSystemIdentifierResponseData)obj;
    // Differing cached hashes end the comparison early. When either side has not yet been hashed,
    // the entries are compared directly.
    if (hash != 0 && other.hash != 0 && hash != other.hash) {
      return false;
    }
    if (!entries.equals(other.entries)) {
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

    public static Builder copyOf(final MonitorGetSystemIdentifierResponseData source) {
      return new Builder(source);
    }

    public static Builder restore(final PbStore store) {
      PbArguments.checkNotNull(store, "store");
      final Builder builder = newInstance();
      // Every store is taken as a list, with no presence check, because the list is the whole
      // payload.
      builder.setEntries(AnmMonitorCallHistorySystemInfoList.restore(store));
      return builder;
    }

    private AnmMonitorCallHistorySystemInfoList entries = AnmMonitorCallHistorySystemInfoList.getEmptyInstance();

    private Builder() {
    }

    private Builder(final MonitorGetSystemIdentifierResponseData source) {
      PbArguments.checkNotNull(source, "source");
      entries = source.entries;
    }

    public AnmMonitorCallHistorySystemInfoList getEntries() {
      return entries;
    }

    public Builder setEntries(final AnmMonitorCallHistorySystemInfoList entries) {
      PbArguments.checkNotNull(entries, "entries");
      this.entries = entries;
      return this;
    }

    public MonitorGetSystemIdentifierResponseData build() {
      return new MonitorGetSystemIdentifierResponseData(this);
    }

    public PbStore store() {
      return build().store();
    }

    /**
     * Recomputed from a newly built instance on every call, so the result tracks the builder's
     * current entries.
     */
    @Override
    public int hashCode() {
      return build().hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof MonitorGetSystemIdentifierResponseData.Builder)) {
        return false;
      }
      final MonitorGetSystemIdentifierResponseData.Builder other = (MonitorGetSystemIdentifierResponseData.Builder)obj;
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }

  }

}
