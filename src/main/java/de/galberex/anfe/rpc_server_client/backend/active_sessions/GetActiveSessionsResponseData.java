/*
 * Immutable value pairing a response time with a set of active-session monitor data, created only
 * through the nested Builder and converted to and from a PbStore. store() writes the time as a
 * string value under "responseTime" and the sessions as a nested store under "activeSessions";
 * restore() reads both back and keeps the Builder defaults (current time, empty sessions) for any
 * part that is missing or cannot be read. Equality compares both fields, and the hash over them is
 * computed once and cached.
 */
package de.galberex.anfe.rpc_server_client.backend.active_sessions;

import de.galberex.anfe.monitor.active_sessions.MonitorActiveSessions;
import de.galberex.pb.PbArguments;
import de.galberex.base.DateTime;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public class GetActiveSessionsResponseData {

  private final DateTime responseTime;
  private final MonitorActiveSessions activeSessions;
  /**
   * Cached hash code; 0 means not yet computed, so a real hash of 0 is simply recomputed on every
   * call.
   */
  private int hash;

  public static GetActiveSessionsResponseData newInstance(DateTime responseTime,
      MonitorActiveSessions monitorActiveSessions) {
    return Builder.newInstance(responseTime, monitorActiveSessions).build();
  }

  /**
   * Built from a fresh Builder, so its response time is the moment the class was initialized and
   * its session set is empty.
   */
  private static final GetActiveSessionsResponseData DEFAULT_INSTANCE = new GetActiveSessionsResponseData(Builder.newInstance());

  public static GetActiveSessionsResponseData getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Never fails on bad content: unreadable or absent fields fall back to the Builder defaults
   * rather than raising an error.
   */
  public static GetActiveSessionsResponseData restore(PbStore store) {
    return Builder.restore(store).build();
  }

  private GetActiveSessionsResponseData(Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    responseTime = builder.responseTime;
    activeSessions = builder.activeSessions;
  }

  public DateTime getResponseTime() {
    return responseTime;
  }

  public MonitorActiveSessions getActiveSessions() {
    return activeSessions;
  }

  public PbStore store() {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    // Written with toString and read back by DateTime.fromString in Builder.restore, so those two
    // formats have to stay compatible.
    storeBuilder.setValue(Values.RESPONSE_TIME.getAddress(), responseTime.toString());
    storeBuilder.setStore(Stores.ACTIVE_SESSIONS.getAddress(), activeSessions.store());
    return storeBuilder.build();
  }

  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    int result = hash;
    // Concurrent callers may both compute the hash, but they produce the same value, so the
    // unsynchronized write is harmless.
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + responseTime.hashCode();
      result = prime * result + activeSessions.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    } else if (!(obj instanceof GetActiveSessionsResponseData)) {
      return false;
    }
    GetActiveSessionsResponseData other = (GetActiveSessionsResponseData) obj;
    // Fast rejection: if both hashes are already cached and differ, the field comparisons are
    // skipped.
    if (hash != 0 && other.hash != 0 && hash != other.hash) {
      return false;
    }
    if (!responseTime.equals(other.responseTime)) {
      return false;
    }
    if (!activeSessions.equals(other.activeSessions)) {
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

    public static Builder newInstance(DateTime responseTime, MonitorActiveSessions activeSessions) {
      return new Builder().setResponseTime(responseTime).setActiveSessions(activeSessions);
    }

    public static Builder copyOf(GetActiveSessionsResponseData source) {
      return new Builder(source);
    }

    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");
      // Starts from the defaults, so each field that is not found in the store keeps its default
      // value.
      Builder builder = newInstance();
      // responseTime
      PbOptional<DateTime> responseTime = DateTime.fromString(store.getValue(Values.RESPONSE_TIME.getAddress()));
      // An empty result, from a missing or unparsable value, leaves the default time, which is the
      // time this builder was created.
      if (responseTime.isPresent()) {
        builder.setResponseTime(responseTime.get());
      }
      // activeSessions
      PbOptional<PbStore> activeSessionsStore = store.getStore(Stores.ACTIVE_SESSIONS.getAddress());
      if (activeSessionsStore.isPresent()) {
        try {
          builder.setActiveSessions(MonitorActiveSessions.restore(activeSessionsStore.get()));
        } catch (PbRestorationException ex) {
          // ignore
        }
      }
      return builder;
    }

    /**
     * These initializers run for each new Builder, so every new builder starts with its own
     * current time.
     */
    private DateTime responseTime = DateTime.newInstanceNow();
    private MonitorActiveSessions activeSessions = MonitorActiveSessions.getEmptyInstance();

    private Builder() {}

    private Builder(GetActiveSessionsResponseData source) {
      PbArguments.checkNotNull(source, "source");
      responseTime = source.responseTime;
      activeSessions = source.activeSessions;
    }
    
    public DateTime getResponseTime() {
      return responseTime;
    }

    public Builder setResponseTime(DateTime responseTime) {
      PbArguments.checkNotNull(responseTime, "responseTime");
      this.responseTime = responseTime;
      return this;
    }
    
    public MonitorActiveSessions getActiveSessions() {
      return activeSessions;
    }

    public Builder setActiveSessions(MonitorActiveSessions activeSessions) {
      PbArguments.checkNotNull(activeSessions, "activeSessions");
      this.activeSessions = activeSessions;
      return this;
    }

    public GetActiveSessionsResponseData build() {
      return new GetActiveSessionsResponseData(this);
    }

    /**
     * Builder store, hashCode, equals and toString all build a fresh instance, so they reflect the
     * current field values and change after any setter call.
     */
    public PbStore store() {
      return build().store();
    }

    @Override
    public int hashCode() {
      return build().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      } else if (!(obj instanceof Builder)) {
        return false;
      }
      Builder other = (Builder) obj;
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }
  }

  /**
   * Addresses of scalar values in the store, while Stores below holds the addresses of nested
   * stores.
   */
  private enum Values implements PbStoreField {
    RESPONSE_TIME("responseTime");
    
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

  private enum Stores implements PbStoreField {
    ACTIVE_SESSIONS("activeSessions");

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

}
