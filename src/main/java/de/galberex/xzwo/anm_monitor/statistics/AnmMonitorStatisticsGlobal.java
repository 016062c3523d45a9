/*
 * Holds an immutable set of eleven unsigned session counters, built only through the nested
 * Builder, and converts it to and from a PbStore of int values. Builder.restore reads each counter
 * from the store at the address given by the Values enum; store() writes every counter back under
 * those same addresses, so the two stay matched only while both go through Values. Equality and
 * hashing compare all eleven counters, and the hash is cached in the instance after its first
 * computation. The Builder's equals, hashCode, toString and store all build a fresh instance and
 * delegate to it, so a builder compares by its current field values.
 */
package de.galberex.xzwo.anm_monitor.statistics;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class AnmMonitorStatisticsGlobal
{
  /**
   * Built from a fresh Builder, so every counter here is zero; getDefaultInstance hands out this
   * one shared object on each call.
   */
  private static final AnmMonitorStatisticsGlobal DEFAULT_INSTANCE = new AnmMonitorStatisticsGlobal(Builder.newInstance());

  public static AnmMonitorStatisticsGlobal getDefaultInstance()
  {
    return DEFAULT_INSTANCE;
  }

  /**
   * Any counter whose key is absent from the store, or whose value PbIntUnsigned.fromInt yields as
   * empty, keeps the Builder default of zero instead of failing. A null store is rejected inside
   * Builder.restore.
   */
  public static AnmMonitorStatisticsGlobal restore(PbStore store)
  {
    return Builder.restore(store).build();
  }

  /**
   * None of the eleven counter fields can be null: the Builder starts each one at valueOf(0), and
   * every setter rejects null before assigning. The getters, hashCode and equals call methods on
   * these fields without their own null checks and rely on this.
   */
  private final PbIntUnsigned successfulSessions;
  private final PbIntUnsigned failedSessions;
  private final PbIntUnsigned notConnectedSessions;
  private final PbIntUnsigned failedSessionsNoLicense;
  private final PbIntUnsigned failedSessionsNoRoute;
  private final PbIntUnsigned failedSessionsNoAnswer;
  private final PbIntUnsigned failedSessionsBusy;
  private final PbIntUnsigned failedSessionsMedia;
  private final PbIntUnsigned cancelledSessions;
  private final PbIntUnsigned failedSessionsUnspecified;
  private final PbIntUnsigned peakInUseSessions;
  /**
   * Lazily filled cache of hashCode; zero means not yet computed. It is the only non-final field.
   */
  private int hash;

  /**
   * Private, so instances come only from Builder.build, including the default instance. It copies
   * the builder's references, so later setter calls on that builder do not affect this object.
   */
  private AnmMonitorStatisticsGlobal(Builder builder)
  {
    PbArguments.checkNotNull(builder, "builder");
    this.successfulSessions = builder.successfulSessions;
    this.failedSessions = builder.failedSessions;
    this.notConnectedSessions = builder.notConnectedSessions;
    this.failedSessionsNoLicense = builder.failedSessionsNoLicense;
    this.failedSessionsNoRoute = builder.failedSessionsNoRoute;
    this.failedSessionsNoAnswer = builder.failedSessionsNoAnswer;
    this.failedSessionsBusy = builder.failedSessionsBusy;
    this.failedSessionsMedia = builder.failedSessionsMedia;
    this.cancelledSessions = builder.cancelledSessions;
    this.failedSessionsUnspecified = builder.failedSessionsUnspecified;
    this.peakInUseSessions = builder.peakInUseSessions;
  }

  /**
   * Sums only successful, not-connected and failed sessions. Cancelled sessions, peak in use and
   * the per-cause failure counters are left out, so the per-cause counts are not added a second
   * time. Example: 5 successful, 2 not connected, 3 failed and 4 cancelled give 5 + 2 + 3 = 10.
   */
  public PbIntUnsigned getTotalSessions()
  {
    // The additions are passed to assertAddOk in the same order as the final expression. The first
    // call covers successful plus not-connected, and the second covers that partial sum plus
    // failed.
    PbIntegers.assertAddOk(this.successfulSessions.intValue(), "successfulSessions.intValue()", this.notConnectedSessions.intValue(), "notConnectedSessions.intValue()");
    PbIntegers.assertAddOk((this.successfulSessions.intValue() + this.notConnectedSessions.intValue()), "successfulSessions.intValue()+ notConnectedSessions.intValue()", this.failedSessions.intValue(), "failedSessions.intValue()");
    // The total is derived on each call and is never held in a field or written by store(), so
    // restore never reads it back.
    return PbIntUnsigned.valueOf(this.successfulSessions.intValue() + this.notConnectedSessions.intValue() + this.failedSessions.intValue());
  }

  public PbIntUnsigned getSuccessfulSessions()
  {
    return this.successfulSessions;
  }

  public PbIntUnsigned getNotConnectedSessions()
  {
    return this.notConnectedSessions;
  }

  public PbIntUnsigned getFailedSessions()
  {
    return this.failedSessions;
  }

  public PbIntUnsigned getFailedSessionsNoLicense()
  {
    return this.failedSessionsNoLicense;
  }

  public PbIntUnsigned getFailedSessionsNoRoute()
  {
    return this.failedSessionsNoRoute;
  }

  public PbIntUnsigned getFailedSessionsNoAnswer()
  {
    return this.failedSessionsNoAnswer;
  }

  public PbIntUnsigned getFailedSessionsBusy()
  {
    return this.failedSessionsBusy;
  }

  public PbIntUnsigned getFailedSessionsMedia()
  {
    return this.failedSessionsMedia;
  }

  public PbIntUnsigned getCancelledSessions()
  {
    return this.cancelledSessions;
  }

  public PbIntUnsigned getFailedSessionsUnspecified()
  {
    return this.failedSessionsUnspecified;
  }

  public PbIntUnsigned getPeakInUseSessions()
  {
    return this.peakInUseSessions;
  }

  /**
   * Writes all eleven counters as plain ints under their Values addresses, so a store made here
   * restores to an equal object. toString also uses this method, so its output shows the same
   * keys.
   */
  public PbStore store()
  {
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    storeBuilder.setValueInt(Values.SUCCESSFUL_SESSIONS.getAddress(), this.successfulSessions.intValue());
    storeBuilder.setValueInt(Values.FAILED_SESSIONS.getAddress(), this.failedSessions.intValue());
    storeBuilder.setValueInt(Values.NOT_CONNECTED_SESSIONS.getAddress(), this.notConnectedSessions.intValue());
    storeBuilder.setValueInt(Values.FAILED_SESSIONS_NO_LICENSE.getAddress(), this.failedSessionsNoLicense.intValue());
    storeBuilder.setValueInt(Values.FAILED_SESSIONS_NO_ROUTE.getAddress(), this.failedSessionsNoRoute.intValue());
    storeBuilder.setValueInt(Values.FAILED_SESSIONS_NO_ANSWER.getAddress(), this.failedSessionsNoAnswer.intValue());
    storeBuilder.setValueInt(Values.FAILED_SESSIONS_BUSY.getAddress(), this.failedSessionsBusy.intValue());
    storeBuilder.setValueInt(Values.FAILED_SESSIONS_MEDIA.getAddress(), this.failedSessionsMedia.intValue());
    storeBuilder.setValueInt(Values.CANCELLED_SESSIONS.getAddress(), this.cancelledSessions.intValue());
    storeBuilder.setValueInt(Values.FAILED_SESSIONS_UNSPECIFIED.getAddress(), this.failedSessionsUnspecified.intValue());
    storeBuilder.setValueInt(Values.PEAK_IN_USE_SESSIONS.getAddress(), this.peakInUseSessions.intValue());
    return storeBuilder.build();
  }

  /**
   * Starts a Builder preloaded with this object's counters; changing that builder never alters
   * this object.
   */
  public Builder newBuilder()
  {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode()
  {
    // Reads the cached value once into a local. Because every counter field is final, recomputing
    // gives the same result, so two threads writing the cache at once store the same number. A
    // hash that really comes out as zero is recomputed on every call, because zero also means "not
    // computed".
    int result = this.hash;
    if (result == 0)
    {
      final int prime = 31;
      result = 1;
      result = (prime * result) + this.successfulSessions.hashCode();
      result = (prime * result) + this.failedSessions.hashCode();
      result = (prime * result) + this.notConnectedSessions.hashCode();
      result = (prime * result) + this.failedSessionsNoLicense.hashCode();
      result = (prime * result) + this.failedSessionsNoRoute.hashCode();
      result = (prime * result) + this.failedSessionsNoAnswer.hashCode();
      result = (prime * result) + this.failedSessionsBusy.hashCode();
      result = (prime * result) + this.failedSessionsMedia.hashCode();
      result = (prime * result) + this.cancelledSessions.hashCode();
      result = (prime * result) + this.failedSessionsUnspecified.hashCode();
      result = (prime * result) + this.peakInUseSessions.hashCode();
      this.hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (!(obj instanceof AnmMonitorStatisticsGlobal))
    {
      return false;
    }
    AnmMonitorStatisticsGlobal other = (AnmMonitorStatisticsGlobal)obj;
    // Returns early only when both objects have already cached a non-zero hash and the two caches
    // differ. Equal objects always produce the same hash, so this cannot reject a truly equal
    // pair.
    if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash))
    {
      return false;
    }
    // Fields are compared in the same order hashCode folds them in. Any counter added later has to
    // go into both methods and into store and restore.
    if (!this.successfulSessions.equals(other.successfulSessions))
    {
      return false;
    }
    if (!this.failedSessions.equals(other.failedSessions))
    {
      return false;
    }
    if (!this.notConnectedSessions.equals(other.notConnectedSessions))
    {
      return false;
    }
    if (!this.failedSessionsNoLicense.equals(other.failedSessionsNoLicense))
    {
      return false;
    }
    if (!this.failedSessionsNoRoute.equals(other.failedSessionsNoRoute))
    {
      return false;
    }
    if (!this.failedSessionsNoAnswer.equals(other.failedSessionsNoAnswer))
    {
      return false;
    }
    if (!this.failedSessionsBusy.equals(other.failedSessionsBusy))
    {
      return false;
    }
    if (!this.failedSessionsMedia.equals(other.failedSessionsMedia))
    {
      return false;
    }
    if (!this.cancelledSessions.equals(other.cancelledSessions))
    {
      return false;
    }
    if (!this.failedSessionsUnspecified.equals(other.failedSessionsUnspecified))
    {
      return false;
    }
    if (!this.peakInUseSessions.equals(other.peakInUseSessions))
    {
      return false;
    }
    return true;
  }

  @Override
  public String toString()
  {
    // Delegates to the PbStore form, so every call builds a new store.
    return store().toString();
  }

  /**
   * Mutable and not synchronized. Every field starts at zero, setters return this for chaining,
   * and getters return the current value before build is called.
   */
  public static final class Builder
  {
    public static Builder newInstance()
    {
      return new Builder();
    }

    public static Builder copyOf(AnmMonitorStatisticsGlobal source)
    {
      return new Builder(source);
    }

    /**
     * Starts from newInstance so any counter not taken from the store keeps zero. It returns the
     * builder rather than a built object, so callers can adjust fields before calling build.
     */
    public static Builder restore(PbStore store)
    {
      PbArguments.checkNotNull(store, "store");

      Builder builder = Builder.newInstance();

      // Each counter follows the same three steps: read the int at its address, convert it with
      // PbIntUnsigned.fromInt, and set it only when the optional is present. Example: if the store
      // holds successfulSessions but no failedSessions, only the first setter runs, and
      // failedSessions stays valueOf(0).
      PbOptional<PbIntUnsigned> successfulSessions = PbIntUnsigned.fromInt(store.getValueInt(Values.SUCCESSFUL_SESSIONS.getAddress()));
      if (successfulSessions.isPresent())
      {
        builder.setSuccessfulSessions(successfulSessions.get());
      }
      PbOptional<PbIntUnsigned> failedSessions = PbIntUnsigned.fromInt(store.getValueInt(Values.FAILED_SESSIONS.getAddress()));
      if (failedSessions.isPresent())
      {
        builder.setFailedSessions(failedSessions.get());
      }
      PbOptional<PbIntUnsigned> notConnectedSessions = PbIntUnsigned.fromInt(store.getValueInt(Values.NOT_CONNECTED_SESSIONS.getAddress()));
      if (notConnectedSessions.isPresent())
      {
        builder.setNotConnectedSessions(notConnectedSessions.get());
      }
      PbOptional<PbIntUnsigned> failedSessionsNoLicense = PbIntUnsigned.fromInt(store.getValueInt(Values.FAILED_SESSIONS_NO_LICENSE.getAddress()));
      if (failedSessionsNoLicense.isPresent())
      {
        builder.setFailedSessionsNoLicense(failedSessionsNoLicense.get());
      }
      PbOptional<PbIntUnsigned> failedSessionsNoRoute = PbIntUnsigned.fromInt(store.getValueInt(Values.FAILED_SESSIONS_NO_ROUTE.getAddress()));
      if (failedSessionsNoRoute.isPresent())
      {
        builder.setFailedSessionsNoRoute(failedSessionsNoRoute.get());
      }
      PbOptional<PbIntUnsigned> failedSessionsNoAnswer = PbIntUnsigned.fromInt(store.getValueInt(Values.FAILED_SESSIONS_NO_ANSWER.getAddress()));
      if (failedSessionsNoAnswer.isPresent())
      {
        builder.setFailedSessionsNoAnswer(failedSessionsNoAnswer.get());
      }
      PbOptional<PbIntUnsigned> failedSessionsBusy = PbIntUnsigned.fromInt(store.getValueInt(Values.FAILED_SESSIONS_BUSY.getAddress()));
      if (failedSessionsBusy.isPresent())
      {
        builder.setFailedSessionsBusy(failedSessionsBusy.get());
      }
      PbOptional<PbIntUnsigned> failedSessionsMedia = PbIntUnsigned.fromInt(store.getValueInt(Values.FAILED_SESSIONS_MEDIA.getAddress()));
      if (failedSessionsMedia.isPresent())
      {
        builder.setFailedSessionsMedia(failedSessionsMedia.get());
      }
      PbOptional<PbIntUnsigned> cancelledSessions = PbIntUnsigned.fromInt(store.getValueInt(Values.CANCELLED_SESSIONS.getAddress()));
      if (cancelledSessions.isPresent())
      {
        builder.setCancelledSessions(cancelledSessions.get());
      }
      PbOptional<PbIntUnsigned> failedSessionsUnspecified = PbIntUnsigned.fromInt(store.getValueInt(Values.FAILED_SESSIONS_UNSPECIFIED.getAddress()));
      if (failedSessionsUnspecified.isPresent())
      {
        builder.setFailedSessionsUnspecified(failedSessionsUnspecified.get());
      }
      PbOptional<PbIntUnsigned> peakInUseSessions = PbIntUnsigned.fromInt(store.getValueInt(Values.PEAK_IN_USE_SESSIONS.getAddress()));
      if (peakInUseSessions.isPresent())
      {
        builder.setPeakInUseSessions(peakInUseSessions.get());
      }

      return builder;
    }

    /**
     * Zero defaults mean a builder that is never set still builds a valid instance. They are also
     * the fallback for every key restore cannot read.
     */
    private PbIntUnsigned successfulSessions = PbIntUnsigned.valueOf(0);
    private PbIntUnsigned failedSessions = PbIntUnsigned.valueOf(0);
    private PbIntUnsigned notConnectedSessions = PbIntUnsigned.valueOf(0);
    private PbIntUnsigned failedSessionsNoLicense = PbIntUnsigned.valueOf(0);
    private PbIntUnsigned failedSessionsNoRoute = PbIntUnsigned.valueOf(0);
    private PbIntUnsigned failedSessionsNoAnswer = PbIntUnsigned.valueOf(0);
    private PbIntUnsigned failedSessionsBusy = PbIntUnsigned.valueOf(0);
    private PbIntUnsigned failedSessionsMedia = PbIntUnsigned.valueOf(0);
    private PbIntUnsigned cancelledSessions = PbIntUnsigned.valueOf(0);
    private PbIntUnsigned failedSessionsUnspecified = PbIntUnsigned.valueOf(0);
    private PbIntUnsigned peakInUseSessions = PbIntUnsigned.valueOf(0);

    private Builder()
    {
    }

    /**
     * Copies the eleven references from source one by one. Any counter field added later must be
     * copied here too, or newBuilder silently resets it to zero.
     */
    private Builder(AnmMonitorStatisticsGlobal source)
    {
      PbArguments.checkNotNull(source, "source");
      this.successfulSessions = source.successfulSessions;
      this.failedSessions = source.failedSessions;
      this.notConnectedSessions = source.notConnectedSessions;
      this.failedSessionsNoLicense = source.failedSessionsNoLicense;
      this.failedSessionsNoRoute = source.failedSessionsNoRoute;
      this.failedSessionsNoAnswer = source.failedSessionsNoAnswer;
      this.failedSessionsBusy = source.failedSessionsBusy;
      this.failedSessionsMedia = source.failedSessionsMedia;
      this.cancelledSessions = source.cancelledSessions;
      this.failedSessionsUnspecified = source.failedSessionsUnspecified;
      this.peakInUseSessions = source.peakInUseSessions;
    }

    public PbIntUnsigned getSuccessfulSessions()
    {
      return this.successfulSessions;
    }

    /**
     * Rejects null so the instance field stays non-null, and returns this so calls can be chained.
     */
    public Builder setSuccessfulSessions(PbIntUnsigned successfulSessions)
    {
      PbArguments.checkNotNull(successfulSessions, "successfulSessions");
      this.successfulSessions = successfulSessions;
      return this;
    }

    public PbIntUnsigned getFailedSessions()
    {
      return this.failedSessions;
    }

    public Builder setFailedSessions(PbIntUnsigned failedSessions)
    {
      PbArguments.checkNotNull(failedSessions, "failedSessions");
      this.failedSessions = failedSessions;
      return this;
    }

    public PbIntUnsigned getNotConnectedSessions()
    {
      return this.notConnectedSessions;
    }

    public Builder setNotConnectedSessions(PbIntUnsigned notConnectedSessions)
    {
      PbArguments.checkNotNull(notConnectedSessions, "notConnectedSessions");
      this.notConnectedSessions = notConnectedSessions;
      return this;
    }

    public PbIntUnsigned getFailedSessionsNoLicense()
    {
      return this.failedSessionsNoLicense;
    }

    public Builder setFailedSessionsNoLicense(PbIntUnsigned failedSessionsNoLicense)
    {
      PbArguments.checkNotNull(failedSessionsNoLicense, "failedSessionsNoLicense");
      this.failedSessionsNoLicense = failedSessionsNoLicense;
      return this;
    }

    public PbIntUnsigned getFailedSessionsNoRoute()
    {
      return this.failedSessionsNoRoute;
    }

    public Builder setFailedSessionsNoRoute(PbIntUnsigned failedSessionsNoRoute)
    {
      PbArguments.checkNotNull(failedSessionsNoRoute, "failedSessionsNoRoute");
      this.failedSessionsNoRoute = failedSessionsNoRoute;
      return this;
    }

    public PbIntUnsigned getFailedSessionsNoAnswer()
    {
      return this.failedSessionsNoAnswer;
    }

    public Builder setFailedSessionsNoAnswer(PbIntUnsigned failedSessionsNoAnswer)
    {
      PbArguments.checkNotNull(failedSessionsNoAnswer, "failedSessionsNoAnswer");
      this.failedSessionsNoAnswer = failedSessionsNoAnswer;
      return this;
    }

    public PbIntUnsigned getFailedSessionsBusy()
    {
      return this.failedSessionsBusy;
    }

    public Builder setFailedSessionsBusy(PbIntUnsigned failedSessionsBusy)
    {
      PbArguments.checkNotNull(failedSessionsBusy, "failedSessionsBusy");
      this.failedSessionsBusy = failedSessionsBusy;
      return this;
    }

    public PbIntUnsigned getFailedSessionsMedia()
    {
      return this.failedSessionsMedia;
    }

    public Builder setFailedSessionsMedia(PbIntUnsigned failedSessionsMedia)
    {
      PbArguments.checkNotNull(failedSessionsMedia, "failedSessionsMedia");
      this.failedSessionsMedia = failedSessionsMedia;
      return this;
    }

    public PbIntUnsigned getCancelledSessions()
    {
      return this.cancelledSessions;
    }

    public Builder setCancelledSessions(PbIntUnsigned cancelledSessions)
    {
      PbArguments.checkNotNull(cancelledSessions, "cancelledSessions");
      this.cancelledSessions = cancelledSessions;
      return this;
    }

    public PbIntUnsigned getFailedSessionsUnspecified()
    {
      return this.failedSessionsUnspecified;
    }

    public Builder setFailedSessionsUnspecified(PbIntUnsigned failedSessionsUnspecified)
    {
      PbArguments.checkNotNull(failedSessionsUnspecified, "failedSessionsUnspecified");
      this.failedSessionsUnspecified = failedSessionsUnspecified;
      return this;
    }

    public PbIntUnsigned getPeakInUseSessions()
    {
      return this.peakInUseSessions;
    }

    public Builder setPeakInUseSessions(PbIntUnsigned peakInUseSessions)
    {
      PbArguments.checkNotNull(peakInUseSessions, "peakInUseSessions");
      this.peakInUseSessions = peakInUseSessions;
      return this;
    }

    /**
     * Each call creates a new instance from the current fields. The builder stays usable, so later
     * setter calls affect only instances built after them.
     */
    public AnmMonitorStatisticsGlobal build()
    {
      return new AnmMonitorStatisticsGlobal(this);
    }

    /**
     * Builds a throwaway instance only to serialize it.
     */
    public PbStore store()
    {
      return build().store();
    }

    /**
     * Builds an instance on each call, so the result follows the current field values and changes
     * after any setter that alters a counter.
     */
    @Override
    public int hashCode()
    {
      return build().hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
      if (this == obj)
      {
        return true;
      }
      if (!(obj instanceof Builder))
      {
        return false;
      }

      // Two builders are equal exactly when the instances built from them are equal, which means
      // all eleven counters match. A builder never equals an AnmMonitorStatisticsGlobal, because
      // of the instanceof check above.
      Builder other = (Builder)obj;
      return build().equals(other.build());
    }

    @Override
    public String toString()
    {
      return build().toString();
    }

  }

  /**
   * Maps each counter to its store key. store() and Builder.restore both go through these
   * constants, so the key strings decide which stored values a restore can find. Changing one
   * makes restore fall back to zero for data stored under the old key.
   */
  private static enum Values implements PbStoreField
  {
    SUCCESSFUL_SESSIONS("successfulSessions"),
    FAILED_SESSIONS("failedSessions"),
    NOT_CONNECTED_SESSIONS("notConnectedSessions"),
    FAILED_SESSIONS_NO_LICENSE("failedSessionsNoLicense"),
    FAILED_SESSIONS_NO_ROUTE("failedSessionsNoRoute"),
    FAILED_SESSIONS_NO_ANSWER("failedSessionsNoAnswer"),
    FAILED_SESSIONS_BUSY("failedSessionsBusy"),
    FAILED_SESSIONS_MEDIA("failedSessionsMedia"),
    CANCELLED_SESSIONS("cancelledSessions"),
    FAILED_SESSIONS_UNSPECIFIED("failedSessionsUnspecified"),
    PEAK_IN_USE_SESSIONS("peakInUseSessions");

    private final PbStoreAddress address;

    /**
     * The key text is checked and turned into a PbStoreAddress once, when the enum is initialized,
     * and getAddress then returns that same address object on every call.
     */
    private Values(String address)
    {
      PbArguments.checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress()
    {
      return this.address;
    }

  }

}
