/*
 * Holds one route's statistics as an immutable value: a comment string plus nine unsigned session
 * counters. Instances are created only through the nested Builder, which starts from an empty
 * comment and zero counters. store() writes every field into a PbStore under the keys in Values,
 * and restore() reads those keys back, overwriting only the defaults it finds. Equality and
 * hashing cover all ten fields, with the hash computed lazily and cached. The Builder's equals,
 * hashCode, store and toString each build a fresh instance and delegate to it.
 */
package de.galberex.xzwo.anm_monitor.statistics;

import static de.galberex.pb.PbArguments.checkNotNull;

import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Immutable container for bundling data related to a route.
 */
public final class AnmMonitorStatisticsRoute {

  /**
   * Built from an untouched builder, so its comment is empty and every counter is zero, the same
   * values restore() yields for a store with none of the keys.
   */
  private static final AnmMonitorStatisticsRoute DEFAULT_INSTANCE = new AnmMonitorStatisticsRoute(Builder.newInstance());

  /**
   * Scans the given store and creates a new {@link AnmMonitorStatisticsRoute} with all values found in this store set within the
   * builder.
   *
   * @see #store()
   * @see Builder#restore(PbStore)
   */
  public static AnmMonitorStatisticsRoute restore(final PbStore store) {
    // A null store is rejected by the checkNotNull inside Builder.restore before any key is read.
    return Builder.restore(store).build();
  }

  private final String routeComment;

  private final PbIntUnsigned successfulSessions;

  private final PbIntUnsigned failedSessions;

  private final PbIntUnsigned notConnectedSessions;

  private final PbIntUnsigned failedSessionsNoLicense;

  private final PbIntUnsigned failedSessionsNoAnswer;

  private final PbIntUnsigned failedSessionsBusy;

  private final PbIntUnsigned failedSessionsMedia;

  private final PbIntUnsigned cancelledSessions;

  private final PbIntUnsigned failedSessionsUnspecified;

  /**
   * Cache for hashCode(), where 0 means "not yet computed". It is not final because it is filled
   * on first use. Concurrent callers may each compute it, but they all write the same value. If
   * the real hash happens to be 0, it is recomputed on every call.
   */
  private int hash;

  private AnmMonitorStatisticsRoute(final Builder builder) {
    // Each field takes the builder's current reference. Builder setters replace their own
    // references rather than changing these, so later builder changes leave this instance
    // untouched.
    checkNotNull(builder, "builder");

    routeComment = builder.routeComment;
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

  public static AnmMonitorStatisticsRoute getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Calculates the sum of successful, not connected and failed sessions. The sums are checked for overflow.
   *
   * CANCELLED_SESSIONS and FAILED_SESSIONS_UNSPECIFIED are not added separately to the total session amount.
   *
   * @return A non-negative integer representing the total amount of sessions through this route.
   */
  public PbIntUnsigned getTotalSessions() {
    // The first check rejects an int overflow of successful + notConnected before that sum is used
    // as an operand in the next check and in the final addition. The per-reason failure counters
    // (no license, no answer, busy, media) are also left out of the total.
    PbIntegers.assertAddOk(successfulSessions.intValue(), "successfulSessions.intValue()",
        notConnectedSessions.intValue(), "notConnectedSessions.intValue()");
    // Because the first check passed, this intermediate sum is exact, so it can be checked against
    // failedSessions for the second overflow.
    PbIntegers.assertAddOk(successfulSessions.intValue() + notConnectedSessions.intValue(),
        "successfulSessions.intValue()+ notConnectedSessions.intValue()", failedSessions.intValue(),
        "failedSessions.intValue()");
    // Example: 5 successful, 2 not connected and 3 failed give 10, regardless of what the
    // cancelled and per-reason counters hold.
    return PbIntUnsigned.valueOf(successfulSessions.intValue() + notConnectedSessions.intValue()
        + failedSessions.intValue());
  }

  public String getRouteComment() {
    return routeComment;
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
   * Every field is written unconditionally, including an empty comment and zero counters, so
   * restore() on the result reproduces all ten values. Counters are written as plain ints taken
   * from intValue().
   */
  public PbStore store() {
    final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

    storeBuilder.setValue(Values.ROUTE_COMMENT.getAddress(), routeComment);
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
   * The returned builder starts with this instance's values; changing it never alters this
   * instance.
   */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    // Standard 31-based combination over all ten fields in a fixed order. Every field is non-null
    // because the defaults and all setters guarantee it, so no null guards are needed.
    int result = hash;
    if (result == 0) {
      final int prime = 31;

      result = 1;
      result = prime * result + routeComment.hashCode();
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

  @SuppressWarnings("squid:S1067")
  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof AnmMonitorStatisticsRoute)) {
      return false;
    }

    final AnmMonitorStatisticsRoute other = (AnmMonitorStatisticsRoute) obj;
    // Shortcut: when both cached hashes are already computed and differ, the objects cannot be
    // equal, so the field-by-field comparison is skipped. A cached 0 means "unknown" and does not
    // trigger the shortcut.
    if (hash != 0 && other.hash != 0 && hash != other.hash) {
      return false;
    }
    // Fields are compared in the same order as in hashCode. The first mismatch ends the check.
    if (!routeComment.equals(other.routeComment)) {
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

  @Override
  public String toString() {
    // Builds a complete PbStore on every call, so the text shows every key, including zero
    // counters and an empty comment.
    return store().toString();
  }

  /**
   * The builder for creating an instance of {@link AnmMonitorStatisticsRoute}.
   */
  public static final class Builder {

    /* ************************************************************************/
    /* static methods for creating a builder */

    /**
     * Creates a new {@link Builder} with default values.
     */
    public static Builder newInstance() {
      return new Builder();
    }

    /**
     * Creates a new {@link Builder} with the values from the given item.
     */
    public static Builder copyOf(final AnmMonitorStatisticsRoute source) {
      // A null source fails in the private constructor's checkNotNull.
      return new Builder(source);
    }

    /**
     * Scans the given store and creates a new {@link Builder} with all values
     * found in this store set within the builder.
     *
     * @see #store()
     */
    public static Builder restore(final PbStore store) {
      checkNotNull(store, "store");

      // Starting from defaults means any key missing from the store leaves an empty comment or a
      // zero counter, not an error.
      final Builder builder = newInstance();
      // The comment is read as an optional and passed to the null-checking setter only when
      // present.
      PbOptional<String> routeCommentOpt = store.getValue(Values.ROUTE_COMMENT.getAddress());
      if (routeCommentOpt.isPresent()) {
        builder.setRouteComment(routeCommentOpt.get());
      }
      // The stored int goes through PbIntUnsigned.fromInt, which yields an optional. When that
      // optional is empty, the setter is skipped and the counter stays at zero. The same pattern
      // repeats for each of the remaining counters below.
      PbOptional<PbIntUnsigned> successfulSessionsOpt =
          PbIntUnsigned.fromInt(store.getValueInt(Values.SUCCESSFUL_SESSIONS.getAddress()));
      if (successfulSessionsOpt.isPresent()) {
        builder.setSuccessfulSessions(successfulSessionsOpt.get());
      }
      PbOptional<PbIntUnsigned> failedSessionsOpt =
          PbIntUnsigned.fromInt(store.getValueInt(Values.FAILED_SESSIONS.getAddress()));
      if (failedSessionsOpt.isPresent()) {
        builder.setFailedSessions(failedSessionsOpt.get());
      }
      PbOptional<PbIntUnsigned> notConnectedSessionsOpt =
          PbIntUnsigned.fromInt(store.getValueInt(Values.NOT_CONNECTED_SESSIONS.getAddress()));
      if (notConnectedSessionsOpt.isPresent()) {
        builder.setNotConnectedSessions(notConnectedSessionsOpt.get());
      }
      PbOptional<PbIntUnsigned> failedSessionsNoLicenseOpt =
          PbIntUnsigned.fromInt(store.getValueInt(Values.FAILED_SESSIONS_NO_LICENSE.getAddress()));
      if (failedSessionsNoLicenseOpt.isPresent()) {
        builder.setFailedSessionsNoLicense(failedSessionsNoLicenseOpt.get());
      }
      PbOptional<PbIntUnsigned> failedSessionsNoAnswerOpt =
          PbIntUnsigned.fromInt(store.getValueInt(Values.FAILED_SESSIONS_NO_ANSWER.getAddress()));
      if (failedSessionsNoAnswerOpt.isPresent()) {
        builder.setFailedSessionsNoAnswer(failedSessionsNoAnswerOpt.get());
      }
      PbOptional<PbIntUnsigned> failedSessionsBusyOpt =
          PbIntUnsigned.fromInt(store.getValueInt(Values.FAILED_SESSIONS_BUSY.getAddress()));
      if (failedSessionsBusyOpt.isPresent()) {
        builder.setFailedSessionsBusy(failedSessionsBusyOpt.get());
      }
      PbOptional<PbIntUnsigned> failedSessionsMediaOpt =
          PbIntUnsigned.fromInt(store.getValueInt(Values.FAILED_SESSIONS_MEDIA.getAddress()));
      if (failedSessionsMediaOpt.isPresent()) {
        builder.setFailedSessionsMedia(failedSessionsMediaOpt.get());
      }
      PbOptional<PbIntUnsigned> cancelledSessionsOpt =
          PbIntUnsigned.fromInt(store.getValueInt(Values.CANCELLED_SESSIONS.getAddress()));
      if (cancelledSessionsOpt.isPresent()) {
        builder.setCancelledSessions(cancelledSessionsOpt.get());
      }
      PbOptional<PbIntUnsigned> failedSessionsUnspecifiedOpt =
          PbIntUnsigned.fromInt(store.getValueInt(Values.FAILED_SESSIONS_UNSPECIFIED.getAddress()));
      if (failedSessionsUnspecifiedOpt.isPresent()) {
        builder.setFailedSessionsUnspecified(failedSessionsUnspecifiedOpt.get());
      }

      // The builder is returned rather than built, so callers can adjust values before calling
      // build().
      return builder;
    }

    /**
     * Defaults shared by newInstance(), DEFAULT_INSTANCE and every key that restore() does not
     * find: an empty comment and zero for all nine counters.
     */
    private String routeComment = "";

    private PbIntUnsigned successfulSessions = PbIntUnsigned.valueOf(0);

    private PbIntUnsigned failedSessions = PbIntUnsigned.valueOf(0);

    private PbIntUnsigned notConnectedSessions = PbIntUnsigned.valueOf(0);

    private PbIntUnsigned failedSessionsNoLicense = PbIntUnsigned.valueOf(0);

    private PbIntUnsigned failedSessionsNoAnswer = PbIntUnsigned.valueOf(0);

    private PbIntUnsigned failedSessionsBusy = PbIntUnsigned.valueOf(0);

    private PbIntUnsigned failedSessionsMedia = PbIntUnsigned.valueOf(0);

    private PbIntUnsigned cancelledSessions = PbIntUnsigned.valueOf(0);

    private PbIntUnsigned failedSessionsUnspecified = PbIntUnsigned.valueOf(0);

    /**
     * Creates a new {@link Builder} using the default values.
     *
     * @see #newInstance()
     */
    private Builder() {
    }

    /**
     * Creates a new {@link Builder} using the values from the given
     * {@link AnmMonitorStatisticsRoute}.
     *
     * @see #copyOf(AnmMonitorStatisticsRoute)
     */
    private Builder(final AnmMonitorStatisticsRoute source) {
      // Copies the source's references field by field. Later setter calls replace these references
      // in the builder and never reach back into the source.
      checkNotNull(source, "source");

      routeComment = source.routeComment;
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

    public String getRouteComment() {
      return routeComment;
    }

    public Builder setRouteComment(final String routeComment) {
      // All setters follow this pattern: reject null, assign, and return this for chaining. This
      // keeps every field non-null for the getters, store(), equals and hashCode.
      checkNotNull(routeComment, "routeComment");

      this.routeComment = routeComment;
      return this;
    }

    public PbIntUnsigned getSuccessfulSessions() {
      return successfulSessions;
    }

    public Builder setSuccessfulSessions(final PbIntUnsigned successfulSessions) {
      checkNotNull(successfulSessions, "successfulSessions");

      this.successfulSessions = successfulSessions;
      return this;
    }

    public PbIntUnsigned getFailedSessions() {
      return failedSessions;
    }

    public Builder setFailedSessions(final PbIntUnsigned failedSessions) {
      checkNotNull(failedSessions, "failedSessions");

      this.failedSessions = failedSessions;
      return this;
    }

    public PbIntUnsigned getNotConnectedSessions() {
      return notConnectedSessions;
    }

    public Builder setNotConnectedSessions(final PbIntUnsigned notConnectedSessions) {
      checkNotNull(notConnectedSessions, "notConnectedSessions");

      this.notConnectedSessions = notConnectedSessions;
      return this;
    }

    public PbIntUnsigned getFailedSessionsNoLicense() {
      return failedSessionsNoLicense;
    }

    public Builder setFailedSessionsNoLicense(final PbIntUnsigned failedSessionsNoLicense) {
      checkNotNull(failedSessionsNoLicense, "failedSessionsNoLicense");

      this.failedSessionsNoLicense = failedSessionsNoLicense;
      return this;
    }

    public PbIntUnsigned getFailedSessionsNoAnswer() {
      return failedSessionsNoAnswer;
    }

    public Builder setFailedSessionsNoAnswer(final PbIntUnsigned failedSessionsNoAnswer) {
      checkNotNull(failedSessionsNoAnswer, "failedSessionsNoAnswer");

      this.failedSessionsNoAnswer = failedSessionsNoAnswer;
      return this;
    }

    public PbIntUnsigned getFailedSessionsBusy() {
      return failedSessionsBusy;
    }

    public Builder setFailedSessionsBusy(final PbIntUnsigned failedSessionsBusy) {
      checkNotNull(failedSessionsBusy, "failedSessionsBusy");

      this.failedSessionsBusy = failedSessionsBusy;
      return this;
    }

    public PbIntUnsigned getFailedSessionsMedia() {
      return failedSessionsMedia;
    }

    public Builder setFailedSessionsMedia(final PbIntUnsigned failedSessionsMedia) {
      checkNotNull(failedSessionsMedia, "failedSessionsMedia");

      this.failedSessionsMedia = failedSessionsMedia;
      return this;
    }

    public PbIntUnsigned getCancelledSessions() {
      return cancelledSessions;
    }

    public Builder setCancelledSessions(final PbIntUnsigned cancelledSessions) {
      checkNotNull(cancelledSessions, "cancelledSessions");

      this.cancelledSessions = cancelledSessions;
      return this;
    }

    public PbIntUnsigned getFailedSessionsUnspecified() {
      return failedSessionsUnspecified;
    }

    public Builder setFailedSessionsUnspecified(final PbIntUnsigned failedSessionsUnspecified) {
      checkNotNull(failedSessionsUnspecified, "failedSessionsUnspecified");

      this.failedSessionsUnspecified = failedSessionsUnspecified;
      return this;
    }

    public AnmMonitorStatisticsRoute build() {
      // Creates a new instance on every call and leaves the builder usable. Two calls with no
      // setter in between produce equal instances.
      return new AnmMonitorStatisticsRoute(this);
    }

    /**
     * @see #build()
     * @see AnmMonitorStatisticsRoute#store()
     * @see #restore(PbStore)
     */
    public PbStore store() {
      // Builds a temporary instance just to serialize it, so the result always matches what
      // build().store() would give at this moment.
      return build().store();
    }

    @Override
    public int hashCode() {
      // Derived from a freshly built instance, so the value changes whenever a setter changes a
      // field. It agrees with equals, which also compares built instances.
      return build().hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof Builder)) {
        return false;
      }

      final Builder other = (Builder) obj;
      // Two builders are equal when they would build equal routes. A builder never equals a route
      // instance, because the instanceof check requires another Builder.
      return build().equals(other.build());
    }

    @Override
    public String toString() {
      return build().toString();
    }
  }

  /**
   * The primary keys for storing a {@link AnmMonitorStatisticsRoute} in a {@link PbStore}.
   */
  @SuppressWarnings("redundant_modifier")
  private static enum Values implements PbStoreField {

    /**
     * The comment for the route.
     */
    ROUTE_COMMENT("routeComment"),

    /**
     * Successful sessions on this route, overall.
     */
    SUCCESSFUL_SESSIONS("successfulSessions"),

    /**
     * Failed sessions on this route, overall.
     */
    FAILED_SESSIONS("failedSessions"),

    /**
     * Sessions that couldn't be established on this route, overall.
     */
    NOT_CONNECTED_SESSIONS("notConnectedSessions"),

    /**
     * Amount of failed sessions due to no license on the route, overall.
     */
    FAILED_SESSIONS_NO_LICENSE("failedSessionsNoLicense"),

     /**
      * Amount of failed sessions due to no answer on the route, overall.
      */
     FAILED_SESSIONS_NO_ANSWER("failedSessionsNoAnswer"),

    /**
     * Amount of failed sessions due to busy on the route, overall.
     */
    FAILED_SESSIONS_BUSY("failedSessionsBusy"),

    /**
     * Amount of failed sessions due to a media error on the route, overall.
     */
    FAILED_SESSIONS_MEDIA("failedSessionsMedia"),

    /**
     * Amount of cancelled sessions on the route, overall.
     */
    CANCELLED_SESSIONS("cancelledSessions"),

    /**
     * Amount of failed sessions due to an unspecified reason on the route, overall.
     */
    FAILED_SESSIONS_UNSPECIFIED("failedSessionsUnspecified");

    /**
     * Created once per constant from its key string. store() and restore() both use it, so the
     * keys written and read always match.
     */
    private final PbStoreAddress address;

    private Values(final String address) {
      checkNotNull(address, "address");

      // Each constant's key string is wrapped into a PbStoreAddress here; a null key string is
      // rejected first by checkNotNull.
      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }

  /**
   * The sub-keys for storing a {@link AnmMonitorStatisticsRoute} in a {@link PbStore}. These are not needed here, therefore the
   * enum is empty.
   */
  @SuppressWarnings("redundant_modifier")
  private static enum Stores implements PbStoreField {

    /**
     * The constant list is empty, so this constructor and the address field are never initialized
     * at run time.
     */
    ;

    private final PbStoreAddress address;

    private Stores(final String address) {
      checkNotNull(address, "address");

      this.address = PbStoreAddress.newInstance(address);
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }
  }
}
