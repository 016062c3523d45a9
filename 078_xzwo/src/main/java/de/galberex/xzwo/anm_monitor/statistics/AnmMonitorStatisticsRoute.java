/*
 * Holds nine unsigned per-route session counters as an immutable value, built through the nested
 * Builder and converted to and from a PbStore. The Values enum gives every counter a named store
 * address, so store() writes one int per address and Builder.restore reads the same addresses
 * back. Fields a store does not yield keep the builder's zero default. The Builder's equals,
 * hashCode and toString all build a fresh instance and defer to it.
 */
package de.galberex.xzwo.anm_monitor.statistics;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class AnmMonitorStatisticsRoute {

  /**
   * Returns the shared instance built from an untouched Builder, so every counter is zero.
   */
  public static AnmMonitorStatisticsRoute getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Goes through Builder.restore, so any counter the store does not yield as a PbIntUnsigned comes
   * out as zero instead of failing.
   */
  public static AnmMonitorStatisticsRoute restore(PbStore store) {
    return AnmMonitorStatisticsRoute.Builder.restore(store).build();
  }

  /**
   * Only Builder.build and DEFAULT_INSTANCE call this, so fields always come from a builder whose
   * setters pass each value through PbArguments.checkNotNull and whose defaults come from
   * valueOf(0).
   */
  private AnmMonitorStatisticsRoute(Builder builder) {
    PbArguments.checkNotNull(builder, "builder");
    successfulSessions = builder.successfulSessions;
    failedSessions = builder.failedSessions;
    notConnectedSessions = builder.notConnectedSessions;
    failedSessionsNoLicense = builder.failedSessionsNoLicense;
    failedSessionsNoAnswer = builder.failedSessionsNoAnswer;
    failedSessionsBusy = builder.failedSessionsBusy;
    failedSessionsMedia = builder.failedSessionsMedia;
    cancelledSessions = builder.cancelledSessions;
    failedSessionsUnspecified = builder.failedSessionsUnspecified;
  }

  /**
   * Derived on every call, not stored: only successful, not-connected and failed counts are added,
   * while cancelled and the failure breakdowns are left out. Each int addition goes through
   * PbIntegers.assertAddOk first, left to right, before the sum is built. For example, 5
   * successful, 2 not connected and 3 failed give 10.
   */
  public PbIntUnsigned getTotalSessions() {
    PbIntegers.assertAddOk(successfulSessions.intValue(), "successfulSessions.intValue()", 
        notConnectedSessions.intValue(), "notConnectedSessions.intValue()");
    // The second check covers the partial sum from the first step plus failedSessions, matching
    // the order used in the return below.
    PbIntegers.assertAddOk(successfulSessions.intValue()+ notConnectedSessions.intValue(), "successfulSessions.intValue()+ notConnectedSessions.intValue()", 
        failedSessions.intValue(), "failedSessions.intValue()");
    return PbIntUnsigned.valueOf(successfulSessions.intValue()+ notConnectedSessions.intValue()+ failedSessions.intValue());
  }

  public PbIntUnsigned getSuccessfulSessions() {
    return successfulSessions;
  }

  public PbIntUnsigned getFailedSessions() {
    return failedSessions;
  }

  public PbIntUnsigned getNotConnectedSessions() {
    return notConnectedSessions;
  }

  public PbIntUnsigned getFailedSessionsNoLicense() {
    return failedSessionsNoLicense;
  }

  public PbIntUnsigned getFailedSessionsNoAnswer() {
    return failedSessionsNoAnswer;
  }

  public PbIntUnsigned getFailedSessionsBusy() {
    return failedSessionsBusy;
  }

  public PbIntUnsigned getFailedSessionsMedia() {
    return failedSessionsMedia;
  }

  public PbIntUnsigned getCancelledSessions() {
    return cancelledSessions;
  }

  public PbIntUnsigned getFailedSessionsUnspecified() {
    return failedSessionsUnspecified;
  }

  /**
   * Writes all nine counters as plain ints under their Values addresses. Builder.restore reads the
   * same addresses back, so changing one side means changing the other.
   */
  public PbStore store() {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setValueInt(Values.SUCCESSFUL_SESSIONS.getAddress(), successfulSessions.intValue());
    storeBuilder.setValueInt(Values.FAILED_SESSIONS.getAddress(), failedSessions.intValue());
    storeBuilder.setValueInt(Values.NOT_CONNECTED_SESSIONS.getAddress(), notConnectedSessions.intValue());
    storeBuilder.setValueInt(Values.FAILED_SESSIONS_NO_LICENSE.getAddress(), failedSessionsNoLicense.intValue());
    storeBuilder.setValueInt(Values.FAILED_SESSIONS_NO_ANSWER.getAddress(), failedSessionsNoAnswer.intValue());
    storeBuilder.setValueInt(Values.FAILED_SESSIONS_BUSY.getAddress(), failedSessionsBusy.intValue());
    storeBuilder.setValueInt(Values.FAILED_SESSIONS_MEDIA.getAddress(), failedSessionsMedia.intValue());
    storeBuilder.setValueInt(Values.CANCELLED_SESSIONS.getAddress(), cancelledSessions.intValue());
    storeBuilder.setValueInt(Values.FAILED_SESSIONS_UNSPECIFIED.getAddress(), failedSessionsUnspecified.intValue());
    return storeBuilder.build();
  }

  /**
   * Starts a Builder holding this instance's current values, so a caller can change one counter
   * and build a new value without touching this one.
   */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  /**
   * Computes the usual 31-based combination over all nine counters once and caches it in hash.
   * Zero marks "not computed yet", so a value whose hash really is zero is recomputed on every
   * call.
   */
  @Override
  public int hashCode() {
    int result = hash;
    if (result == 0) {
      // The field order here matches equals and the constructor. A new counter has to be added in
      // all three places.
      final int prime = 31;
      result = 1;
      result = prime * result + successfulSessions.hashCode();
      result = prime * result + failedSessions.hashCode();
      result = prime * result + notConnectedSessions.hashCode();
      result = prime * result + failedSessionsNoLicense.hashCode();
      result = prime * result + failedSessionsNoAnswer.hashCode();
      result = prime * result + failedSessionsBusy.hashCode();
      result = prime * result + failedSessionsMedia.hashCode();
      result = prime * result + cancelledSessions.hashCode();
      result = prime * result + failedSessionsUnspecified.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof AnmMonitorStatisticsRoute)) {
      return false;
    }
    AnmMonitorStatisticsRoute other = (AnmMonitorStatisticsRoute) obj;
    // Takes a shortcut only when both hashes are already cached: different cached hashes mean the
    // counters differ, so the field-by-field comparison is skipped.
    if (hash != 0 && other.hash != 0 && hash != other.hash) {
      return false;
    }
    if (!successfulSessions.equals(other.successfulSessions)) {
      return false;
    }
    if (!failedSessions.equals(other.failedSessions)) {
      return false;
    }
    if (!notConnectedSessions.equals(other.notConnectedSessions)) {
      return false;
    }
    if (!failedSessionsNoLicense.equals(other.failedSessionsNoLicense)) {
      return false;
    }
    if (!failedSessionsNoAnswer.equals(other.failedSessionsNoAnswer)) {
      return false;
    }
    if (!failedSessionsBusy.equals(other.failedSessionsBusy)) {
      return false;
    }
    if (!failedSessionsMedia.equals(other.failedSessionsMedia)) {
      return false;
    }
    if (!cancelledSessions.equals(other.cancelledSessions)) {
      return false;
    }
    if (!failedSessionsUnspecified.equals(other.failedSessionsUnspecified)) {
      return false;
    }
    return true;
  }

  /**
   * Reuses the store form, so the text shows each counter under its store address name.
   */
  @Override
  public String toString() {
    return store().toString();
  }

  /**
   * Mutable staging area for one route's counters. Each counter starts at zero until a setter or
   * restore replaces it. Setters return the builder so calls can be chained before build().
   */
  public final static class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(AnmMonitorStatisticsRoute source) {
      return new Builder(source);
    }

    /**
     * Reads each counter at its Values address and turns it into an unsigned value with
     * PbIntUnsigned.fromInt. The builder's setter is called only when that optional is present, so
     * otherwise the zero default stays. Each field sits in its own block so the local names can
     * repeat the field names without clashing.
     */
    public static Builder restore(PbStore store) {
      PbArguments.checkNotNull(store, "store");
      Builder builder = Builder.newInstance();
      {
        // If fromInt yields no value here, successfulSessions stays at zero, and the same holds
        // for each block below.
        PbOptional<PbIntUnsigned> successfulSessions = PbIntUnsigned.fromInt(store.getValueInt(Values.SUCCESSFUL_SESSIONS.getAddress()));
        if(successfulSessions.isPresent()) {
          builder.setSuccessfulSessions(successfulSessions.get());
        }
      }
      {
        PbOptional<PbIntUnsigned> failedSessions = PbIntUnsigned.fromInt(store.getValueInt(Values.FAILED_SESSIONS.getAddress()));
        if(failedSessions.isPresent()) {
          builder.setFailedSessions(failedSessions.get());
        }
      }
      {
        PbOptional<PbIntUnsigned> notConnectedSessions = PbIntUnsigned.fromInt(store.getValueInt(Values.NOT_CONNECTED_SESSIONS.getAddress()));
        if(notConnectedSessions.isPresent()) {
          builder.setNotConnectedSessions(notConnectedSessions.get());
        }
      }
      {
        PbOptional<PbIntUnsigned> failedSessionsNoLicense = PbIntUnsigned.fromInt(store.getValueInt(Values.FAILED_SESSIONS_NO_LICENSE.getAddress()));
        if(failedSessionsNoLicense.isPresent()) {
          builder.setFailedSessionsNoLicense(failedSessionsNoLicense.get());
        }
      }
      {
        PbOptional<PbIntUnsigned> failedSessionsNoAnswer = PbIntUnsigned.fromInt(store.getValueInt(Values.FAILED_SESSIONS_NO_ANSWER.getAddress()));
        if(failedSessionsNoAnswer.isPresent()) {
          builder.setFailedSessionsNoAnswer(failedSessionsNoAnswer.get());
        }
      }
      {
        PbOptional<PbIntUnsigned> failedSessionsBusy = PbIntUnsigned.fromInt(store.getValueInt(Values.FAILED_SESSIONS_BUSY.getAddress()));
        if(failedSessionsBusy.isPresent()) {
          builder.setFailedSessionsBusy(failedSessionsBusy.get());
        }
      }
      {
        PbOptional<PbIntUnsigned> failedSessionsMedia = PbIntUnsigned.fromInt(store.getValueInt(Values.FAILED_SESSIONS_MEDIA.getAddress()));
        if(failedSessionsMedia.isPresent()) {
          builder.setFailedSessionsMedia(failedSessionsMedia.get());
        }
      }
      {
        PbOptional<PbIntUnsigned> cancelledSessions = PbIntUnsigned.fromInt(store.getValueInt(Values.CANCELLED_SESSIONS.getAddress()));
        if(cancelledSessions.isPresent()) {
          builder.setCancelledSessions(cancelledSessions.get());
        }
      }
      {
        PbOptional<PbIntUnsigned> failedSessionsUnspecified = PbIntUnsigned.fromInt(store.getValueInt(Values.FAILED_SESSIONS_UNSPECIFIED.getAddress()));
        if(failedSessionsUnspecified.isPresent()) {
          builder.setFailedSessionsUnspecified(failedSessionsUnspecified.get());
        }
      }
      return builder;
    }

    /**
     * Zero defaults let a builder that is never set, such as the one behind DEFAULT_INSTANCE,
     * still build a complete value.
     */
    private PbIntUnsigned successfulSessions = PbIntUnsigned.valueOf(0);
    private PbIntUnsigned failedSessions = PbIntUnsigned.valueOf(0);
    private PbIntUnsigned notConnectedSessions = PbIntUnsigned.valueOf(0);
    private PbIntUnsigned failedSessionsNoLicense = PbIntUnsigned.valueOf(0);
    private PbIntUnsigned failedSessionsNoAnswer = PbIntUnsigned.valueOf(0);
    private PbIntUnsigned failedSessionsBusy = PbIntUnsigned.valueOf(0);
    private PbIntUnsigned failedSessionsMedia = PbIntUnsigned.valueOf(0);
    private PbIntUnsigned cancelledSessions = PbIntUnsigned.valueOf(0);
    private PbIntUnsigned failedSessionsUnspecified = PbIntUnsigned.valueOf(0);

    private Builder() {
    }

    /**
     * Takes over the same PbIntUnsigned references the source holds. No new counter objects are
     * made.
     */
    private Builder(AnmMonitorStatisticsRoute source) {
      PbArguments.checkNotNull(source, "source");
      successfulSessions = source.successfulSessions;
      failedSessions = source.failedSessions;
      notConnectedSessions = source.notConnectedSessions;
      failedSessionsNoLicense = source.failedSessionsNoLicense;
      failedSessionsNoAnswer = source.failedSessionsNoAnswer;
      failedSessionsBusy = source.failedSessionsBusy;
      failedSessionsMedia = source.failedSessionsMedia;
      cancelledSessions = source.cancelledSessions;
      failedSessionsUnspecified = source.failedSessionsUnspecified;
    }

    public PbIntUnsigned getSuccessfulSessions() {
      return successfulSessions;
    }

    /**
     * Every setter rejects null through PbArguments.checkNotNull, which lets the outer class call
     * methods on its fields without null checks.
     */
    public Builder setSuccessfulSessions(PbIntUnsigned successfulSessions) {
      PbArguments.checkNotNull(successfulSessions, "successfulSessions");
      this.successfulSessions = successfulSessions;
      return this;
    }

    public PbIntUnsigned getFailedSessions() {
      return failedSessions;
    }

    public Builder setFailedSessions(PbIntUnsigned failedSessions) {
      PbArguments.checkNotNull(failedSessions, "failedSessions");
      this.failedSessions = failedSessions;
      return this;
    }

    public PbIntUnsigned getNotConnectedSessions() {
      return notConnectedSessions;
    }

    public Builder setNotConnectedSessions(PbIntUnsigned notConnectedSessions) {
      PbArguments.checkNotNull(notConnectedSessions, "notConnectedSessions");
      this.notConnectedSessions = notConnectedSessions;
      return this;
    }

    public PbIntUnsigned getFailedSessionsNoLicense() {
      return failedSessionsNoLicense;
    }

    public Builder setFailedSessionsNoLicense(PbIntUnsigned failedSessionsNoLicense) {
      PbArguments.checkNotNull(failedSessionsNoLicense, "failedSessionsNoLicense");
      this.failedSessionsNoLicense = failedSessionsNoLicense;
      return this;
    }

    public PbIntUnsigned getFailedSessionsNoAnswer() {
      return failedSessionsNoAnswer;
    }

    public Builder setFailedSessionsNoAnswer(PbIntUnsigned failedSessionsNoAnswer) {
      PbArguments.checkNotNull(failedSessionsNoAnswer, "failedSessionsNoAnswer");
      this.failedSessionsNoAnswer = failedSessionsNoAnswer;
      return this;
    }

    public PbIntUnsigned getFailedSessionsBusy() {
      return failedSessionsBusy;
    }

    public Builder setFailedSessionsBusy(PbIntUnsigned failedSessionsBusy) {
      PbArguments.checkNotNull(failedSessionsBusy, "failedSessionsBusy");
      this.failedSessionsBusy = failedSessionsBusy;
      return this;
    }

    public PbIntUnsigned getFailedSessionsMedia() {
      return failedSessionsMedia;
    }

    public Builder setFailedSessionsMedia(PbIntUnsigned failedSessionsMedia) {
      PbArguments.checkNotNull(failedSessionsMedia, "failedSessionsMedia");
      this.failedSessionsMedia = failedSessionsMedia;
      return this;
    }

    public PbIntUnsigned getCancelledSessions() {
      return cancelledSessions;
    }

    public Builder setCancelledSessions(PbIntUnsigned cancelledSessions) {
      PbArguments.checkNotNull(cancelledSessions, "cancelledSessions");
      this.cancelledSessions = cancelledSessions;
      return this;
    }

    public PbIntUnsigned getFailedSessionsUnspecified() {
      return failedSessionsUnspecified;
    }

    public Builder setFailedSessionsUnspecified(PbIntUnsigned failedSessionsUnspecified) {
      PbArguments.checkNotNull(failedSessionsUnspecified, "failedSessionsUnspecified");
      this.failedSessionsUnspecified = failedSessionsUnspecified;
      return this;
    }

    /**
     * Each call makes a new instance from the builder's current values. Later setter calls do not
     * change instances built before.
     */
    public AnmMonitorStatisticsRoute build() {
      return new AnmMonitorStatisticsRoute(this);
    }

    /**
     * Builds a throwaway instance and stores it, so the output matches what build().store() would
     * give.
     */
    public PbStore store() {
      return build().store();
    }

    /**
     * Defined through build(), so two builders with the same counters get the same hash even
     * though builders are mutable. Changing a counter after putting the builder into a hash-based
     * collection changes its hash.
     */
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
      Builder other = (Builder) obj;
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }

  }

  /**
   * Built at class initialisation from a fresh Builder. It relies on the Builder's zero defaults
   * and on the constructor, not on the instance fields declared below.
   */
  private final static AnmMonitorStatisticsRoute DEFAULT_INSTANCE = new AnmMonitorStatisticsRoute(Builder.newInstance());
  /**
   * Lazily filled by hashCode. It is not final and is not part of equality.
   */
  private int hash;

  private final PbIntUnsigned successfulSessions;
  private final PbIntUnsigned failedSessions;
  private final PbIntUnsigned notConnectedSessions;
  private final PbIntUnsigned failedSessionsNoLicense;
  private final PbIntUnsigned failedSessionsNoAnswer;
  private final PbIntUnsigned failedSessionsBusy;
  private final PbIntUnsigned failedSessionsMedia;
  private final PbIntUnsigned cancelledSessions;
  private final PbIntUnsigned failedSessionsUnspecified;

  private enum Stores implements PbStoreField {
    ;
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

  /**
   * Maps each counter to the address string it is stored under. store() and Builder.restore both
   * use these addresses, so renaming a string changes which stored key is read and written.
   */
  private enum Values implements PbStoreField {
    SUCCESSFUL_SESSIONS("successfulSessions"),
    FAILED_SESSIONS("failedSessions"),
    NOT_CONNECTED_SESSIONS("notConnectedSessions"),
    FAILED_SESSIONS_NO_LICENSE("failedSessionsNoLicense"),
    FAILED_SESSIONS_NO_ANSWER("failedSessionsNoAnswer"),
    FAILED_SESSIONS_BUSY("failedSessionsBusy"),
    FAILED_SESSIONS_MEDIA("failedSessionsMedia"),
    CANCELLED_SESSIONS("cancelledSessions"),
    FAILED_SESSIONS_UNSPECIFIED("failedSessionsUnspecified");
    private final PbStoreAddress address;

    /**
     * Checks the name for null and wraps it once in a PbStoreAddress, so getAddress hands out the
     * same address object each time.
     */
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
