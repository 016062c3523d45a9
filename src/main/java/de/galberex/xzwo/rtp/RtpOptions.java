/*
 * Holds an immutable set of RTP session settings, where each setting is either set explicitly or
 * left marked as default, and converts it to and from a key/value PbStore. The nested Builder
 * collects values through chained setters. Its build() snapshots them into an RtpOptions, and
 * newBuilder copies them back for further changes. Effective values are resolved only when needed,
 * by combining each field with the matching static default getter; the flag and timeout defaults
 * depend on the chosen RtpDefaults profile. store() writes fields under the addresses in Values,
 * and Builder.restore reads them back, skipping entries it rejects.
 */
package de.galberex.xzwo.rtp;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableMap;

import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbFlagSet;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbShortUnsigned;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;

/**
 * Immutable class storing RTP options.
 */
public final class RtpOptions {

  /**
   * Base flag set shared by every profile. It is declared before FLAGS_DEFAULTS because static
   * fields initialize in source order, and the map below reads this field while it is being built;
   * placed lower, it would still be null at that point.
   */
  private static final PbFlagSet<RtpFlag> FLAGS_DEFAULT = PbFlagSet
      .of(
          RtpFlag.RESET_SEC_ROC_RECEIVE_RECEIVE_KEYS, RtpFlag.RESET_SEC_ROC_SEND_SEND_KEYS
      );
  /**
   * Per-profile flag defaults. The two RtpDefaults entries listed here get the base flags plus the
   * two cross-direction reset flags. Any profile missing from this map falls back to FLAGS_DEFAULT
   * in getFlagsDefault.
   */
  private static final ImmutableMap<RtpDefaults, PbFlagSet<RtpFlag>> FLAGS_DEFAULTS = ImmutableMap
      .<RtpDefaults, PbFlagSet<RtpFlag>> builder()
      .put(
          RtpDefaults.MICROSOFT_LYNC,
          FLAGS_DEFAULT.addKnownFlags(
              RtpFlag.RESET_SEC_ROC_RECEIVE_SEND_KEYS, RtpFlag.RESET_SEC_ROC_SEND_RECEIVE_KEYS
          )
      )
      .put(
          RtpDefaults.MICROSOFT_SKYPE_FOR_BUSINESS,
          FLAGS_DEFAULT.addKnownFlags(
              RtpFlag.RESET_SEC_ROC_RECEIVE_SEND_KEYS, RtpFlag.RESET_SEC_ROC_SEND_RECEIVE_KEYS
          )
      )
      .build();

  /**
   * The two receive limits default to present values, 40 and 10, but they may be set to an empty
   * optional. store() encodes the empty case as -1, and Builder.restore maps exactly -1 back to
   * empty.
   */
  private static final PbOptional<PbIntUnsigned> MAX_RECEIVE_STREAMS_DEFAULT = PbOptional
      .of(
          PbIntUnsigned.valueOf(40)
      );
  private static final PbOptional<PbIntUnsigned> MAX_RECEIVE_QUEUE_LENGTH_DEFAULT = PbOptional
      .of(
          PbIntUnsigned.valueOf(10)
      );
  private static final PbShortUnsigned MAX_MISORDER_DEFAULT = PbShortUnsigned
      .valueOf(100);
  /**
   * Only the profiles listed here get a timeout default of 30000. getTimeoutDefault returns
   * TIMEOUT_DEFAULT, 6000, for every other profile, STANDARD included.
   */
  private static final ImmutableMap<RtpDefaults, PbIntPositive> TIMEOUT_DEFAULTS = ImmutableMap
      .<RtpDefaults, PbIntPositive> builder()
      .put(RtpDefaults.MICROSOFT_LYNC, PbIntPositive.valueOf(30000))
      .put(RtpDefaults.MICROSOFT_SKYPE_FOR_BUSINESS, PbIntPositive.valueOf(30000))
      .build();
  private static final PbIntPositive TIMEOUT_DEFAULT = PbIntPositive.valueOf(6000);
  private static final PbIntPositive TIMEOUT_AFTER_BYE_DEFAULT = PbIntPositive
      .valueOf(1000);
  /**
   * Unlike the other timeouts, this one defaults to an empty optional. Storing with defaults
   * included therefore writes the -1 marker for it.
   */
  private static final PbOptional<PbIntPositive> TIMEOUT_MEDIA_INACTIVITY_DEFAULT = PbOptional
      .empty();
  private static final RtpOptionTimeoutGranularity TIMEOUT_GRANULARITY_DEFAULT = RtpOptionTimeoutGranularity
      .valueOf(500);
  private static final PbIntPositive RTCP_INTERVAL_DEFAULT = PbIntPositive
      .valueOf(5000);
  private static final PbIntUnsigned SEC_ROC_LOOK_AHEAD_DEFAULT = PbIntUnsigned
      .valueOf(10);

  /**
   * An empty RtpOptions object.
   */
  private static final RtpOptions DEFAULT_INSTANCE = new RtpOptions(
      Builder.newInstance()
  );

  /**
   * Returns an empty RtpOptions object.
   *
   * @return an empty RtpOptions object.
   */
  public static RtpOptions getDefaultInstance() {
    // Shared instance built from a fresh Builder: the STANDARD profile with every field marked
    // default.
    return DEFAULT_INSTANCE;
  }

  /**
   * Delegates to Builder.restore and builds at once. Any field whose stored entry is missing, or
   * is not accepted there, stays marked default.
   */
  public static RtpOptions restore(final PbStore store) {
    return Builder.restore(store).build();
  }

  /**
   * Returns the entries this class does not own. It copies the store into a builder and deletes
   * every address listed in Values. A new setting therefore needs a Values constant, or its entry
   * will be left in the returned store.
   */
  public static PbStore restoreUnknownOptions(final PbStore store) {
    checkNotNull(store, "store");
    PbStore.Builder unknownOptionsBuilder = store.newBuilder();
    for (PbStoreField field : Values.values()) {
      unknownOptionsBuilder.delValue(field.getAddress());
    }
    return unknownOptionsBuilder.build();
  }

  /**
   * ImmutableMap.get returns null for a profile that is not in FLAGS_DEFAULTS. The null check
   * below turns that into the base FLAGS_DEFAULT.
   */
  public static PbFlagSet<RtpFlag> getFlagsDefault(final RtpDefaults defaults) {
    checkNotNull(defaults, "defaults");
    PbFlagSet<RtpFlag> result = FLAGS_DEFAULTS.get(
        defaults
    );
    if (result == null) {
      result = FLAGS_DEFAULT;
    }
    return result;
  }

  public static PbOptional<PbIntUnsigned> getMaxReceiveStreamsDefault() {
    return MAX_RECEIVE_STREAMS_DEFAULT;
  }

  public static PbOptional<PbIntUnsigned> getMaxReceiveQueueLengthDefault() {
    return MAX_RECEIVE_QUEUE_LENGTH_DEFAULT;
  }

  public static PbShortUnsigned getMaxMisorderDefault() {
    return MAX_MISORDER_DEFAULT;
  }

  /**
   * Same lookup as getFlagsDefault, but against TIMEOUT_DEFAULTS. For example, STANDARD is absent
   * from the map, so get returns null and the result is 6000.
   */
  public static PbIntPositive getTimeoutDefault(final RtpDefaults defaults) {
    checkNotNull(defaults, "defaults");
    PbIntPositive result = TIMEOUT_DEFAULTS.get(
        defaults
    );
    if (result == null) {
      result = TIMEOUT_DEFAULT;
    }
    return result;
  }

  public static PbIntPositive getTimeoutAfterByeDefault() {
    return TIMEOUT_AFTER_BYE_DEFAULT;
  }

  public static PbOptional<PbIntPositive> getTimeoutMediaInactivityDefault() {
    return TIMEOUT_MEDIA_INACTIVITY_DEFAULT;
  }

  /**
   * No constant backs this default; the literal false is returned, and store() unboxes the
   * resolved Boolean with booleanValue.
   */
  public static boolean getTimeoutMediaInactivityIgnoreRtcpDefault() {
    return false;
  }

  public static RtpOptionTimeoutGranularity getTimeoutGranularityDefault() {
    return TIMEOUT_GRANULARITY_DEFAULT;
  }

  public static PbIntPositive getRtcpIntervalDefault() {
    return RTCP_INTERVAL_DEFAULT;
  }

  public static PbIntUnsigned getSecRocLookAheadDefault() {
    return SEC_ROC_LOOK_AHEAD_DEFAULT;
  }

  // Initialized at creation time.
  private final RtpDefaults defaults;
  /**
   * Each setting is held as a PbDefaultable, so the object remembers whether a value was given
   * explicitly. store() uses isDefault to decide what to write. The effective value is worked out
   * only at read time, through orDefault and the matching static getter.
   */
  private final PbDefaultable<PbFlagSet<RtpFlag>> flags;
  private final PbDefaultable<PbOptional<PbIntUnsigned>> maxReceiveStreams;
  private final PbDefaultable<PbOptional<PbIntUnsigned>> maxReceiveQueueLength;
  private final PbDefaultable<PbShortUnsigned> maxMisorder;
  private final PbDefaultable<PbIntPositive> timeout;
  private final PbDefaultable<PbIntPositive> timeoutAfterBye;
  private final PbDefaultable<PbOptional<PbIntPositive>> timeoutMediaInactivity;
  private final PbDefaultable<Boolean> timeoutMediaInactivityIgnoreRtcp;
  private final PbDefaultable<RtpOptionTimeoutGranularity> timeoutGranularity;
  private final PbDefaultable<PbIntPositive> rtcpInterval;
  private final PbDefaultable<PbIntUnsigned> secRocLookAhead;

  // Calculated lazily
  private int hash;

  /**
   * Copies the builder's field references. The builder's setters only reassign its fields, so
   * later builder calls do not alter an RtpOptions that has already been built.
   */
  private RtpOptions(final Builder builder) {
    checkNotNull(builder, "builder");
    defaults = builder.defaults;
    flags = builder.flags;
    maxReceiveStreams = builder.maxReceiveStreams;
    maxReceiveQueueLength = builder.maxReceiveQueueLength;
    maxMisorder = builder.maxMisorder;
    timeout = builder.timeout;
    timeoutAfterBye = builder.timeoutAfterBye;
    timeoutMediaInactivity = builder.timeoutMediaInactivity;
    timeoutMediaInactivityIgnoreRtcp = builder.timeoutMediaInactivityIgnoreRtcp;
    timeoutGranularity = builder.timeoutGranularity;
    rtcpInterval = builder.rtcpInterval;
    secRocLookAhead = builder.secRocLookAhead;
  }

  public RtpDefaults getDefaults() {
    return defaults;
  }

  public PbDefaultable<PbFlagSet<RtpFlag>> getFlags() {
    return flags;
  }

  public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxReceiveStreams() {
    return maxReceiveStreams;
  }

  public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxReceiveQueueLength() {
    return maxReceiveQueueLength;
  }

  public PbDefaultable<PbShortUnsigned> getMaxMisorder() {
    return maxMisorder;
  }

  public PbDefaultable<PbIntPositive> getTimeout() {
    return timeout;
  }

  public PbDefaultable<PbIntPositive> getTimeoutAfterBye() {
    return timeoutAfterBye;
  }

  public PbDefaultable<PbOptional<PbIntPositive>> getTimeoutMediaInactivity() {
    return timeoutMediaInactivity;
  }

  public PbDefaultable<Boolean> getTimeoutMediaInactivityIgnoreRtcp() {
    return timeoutMediaInactivityIgnoreRtcp;
  }

  public PbDefaultable<RtpOptionTimeoutGranularity> getTimeoutGranularity() {
    return timeoutGranularity;
  }

  public PbDefaultable<PbIntPositive> getRtcpInterval() {
    return rtcpInterval;
  }

  public PbDefaultable<PbIntUnsigned> getSecRocLookAhead() {
    return secRocLookAhead;
  }

  /**
   * Writes each field only when it was set explicitly or storeOptions asks for defaults, and
   * always writes the resolved value. For example, with isIncludeDefaults and maxReceiveStreams
   * left default, the entry is written as 40.
   */
  public PbStore store(final PbStoreOptions storeOptions) {
    checkNotNull(storeOptions, "storeOptions");
    PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
    // The profile is a plain value, not a PbDefaultable, so "non-default" here means anything
    // other than STANDARD. It is written because the resolved flags and timeout depend on it.
    if (defaults != RtpDefaults.STANDARD || storeOptions.isIncludeDefaults()) {
      storeBuilder.setValue(
          Values.DEFAULTS.getAddress(), defaults
      );
    }
    // Flags resolve against the profile's own default. The same default-marked field therefore
    // writes a different set under STANDARD than under a profile listed in FLAGS_DEFAULTS.
    if (!flags.isDefault() || storeOptions.isIncludeDefaults()) {
      storeBuilder.setValue(
          Values.FLAGS.getAddress(), flags.orDefault(
              getFlagsDefault(
                  defaults
              )
          )
      );
    }
    if (!maxReceiveStreams.isDefault() || storeOptions.isIncludeDefaults()) {
      PbOptional<PbIntUnsigned> maxReceiveStreams = this.maxReceiveStreams
          .orDefault(
              getMaxReceiveStreamsDefault()
          );
      if (maxReceiveStreams.isPresent()) {
        storeBuilder.setValueInt(
            Values.MAX_RECEIVE_STREAMS.getAddress(), maxReceiveStreams.get().intValue()
        );
      } else {
        // An empty optional has no integer form, so -1 is written as its marker. Builder.restore
        // checks for exactly -1 once PbIntUnsigned.isOk has rejected the value.
        storeBuilder.setValueInt(
            Values.MAX_RECEIVE_STREAMS.getAddress(), -1
        );
      }
    }
    if (!maxReceiveQueueLength.isDefault() || storeOptions.isIncludeDefaults()) {
      PbOptional<PbIntUnsigned> maxReceiveQueueLength = this.maxReceiveQueueLength
          .orDefault(
              getMaxReceiveQueueLengthDefault()
          );
      if (maxReceiveQueueLength.isPresent()) {
        storeBuilder.setValueInt(
            Values.MAX_RECEIVE_QUEUE_LENGTH.getAddress(), maxReceiveQueueLength.get().intValue()
        );
      } else {
        storeBuilder.setValueInt(
            Values.MAX_RECEIVE_QUEUE_LENGTH.getAddress(), -1
        );
      }
    }
    if (!maxMisorder.isDefault() || storeOptions.isIncludeDefaults()) {
      storeBuilder.setValueInt(
          Values.MAX_MISORDER.getAddress(), maxMisorder.orDefault(
              getMaxMisorderDefault()
          ).intValue()
      );
    }
    // Resolved against the profile. With defaults included and no explicit timeout, a STANDARD
    // object writes 6000, while either profile in TIMEOUT_DEFAULTS writes 30000.
    if (!timeout.isDefault() || storeOptions.isIncludeDefaults()) {
      storeBuilder.setValueInt(
          Values.TIMEOUT.getAddress(), timeout.orDefault(
              getTimeoutDefault(
                  defaults
              )
          ).intValue()
      );
    }
    if (!timeoutAfterBye.isDefault() || storeOptions.isIncludeDefaults()) {
      storeBuilder.setValueInt(
          Values.TIMEOUT_AFTER_BYE.getAddress(), timeoutAfterBye.orDefault(
              getTimeoutAfterByeDefault()
          ).intValue()
      );
    }
    // Uses the same -1 encoding as the receive limits. Because the default here is empty, storing
    // with defaults included and no explicit value writes -1.
    if (!timeoutMediaInactivity.isDefault() || storeOptions.isIncludeDefaults()) {
      PbOptional<PbIntPositive> timeoutMediaInactivity = this.timeoutMediaInactivity
          .orDefault(
              getTimeoutMediaInactivityDefault()
          );
      if (timeoutMediaInactivity.isPresent()) {
        storeBuilder.setValueInt(
            Values.TIMEOUT_MEDIA_INACTIVITY.getAddress(), timeoutMediaInactivity.get().intValue()
        );
      } else {
        storeBuilder.setValueInt(
            Values.TIMEOUT_MEDIA_INACTIVITY.getAddress(), -1
        );
      }
    }
    if (!timeoutMediaInactivityIgnoreRtcp.isDefault() || storeOptions.isIncludeDefaults()) {
      storeBuilder.setValueBool(
          Values.TIMEOUT_MEDIA_INACTIVITY_IGNORE_RTCP.getAddress(), timeoutMediaInactivityIgnoreRtcp
              .orDefault(
                  getTimeoutMediaInactivityIgnoreRtcpDefault()
              ).booleanValue()
      );
    }
    if (!timeoutGranularity.isDefault() || storeOptions.isIncludeDefaults()) {
      storeBuilder.setValueInt(
          Values.TIMEOUT_GRANULARITY.getAddress(), timeoutGranularity.orDefault(
              getTimeoutGranularityDefault()
          ).intValue()
      );
    }
    if (!rtcpInterval.isDefault() || storeOptions.isIncludeDefaults()) {
      storeBuilder.setValueInt(
          Values.RTCP_INTERVAL.getAddress(), rtcpInterval.orDefault(
              getRtcpIntervalDefault()
          ).intValue()
      );
    }
    if (!secRocLookAhead.isDefault() || storeOptions.isIncludeDefaults()) {
      storeBuilder.setValueInt(
          Values.SEC_ROC_LOOK_AHEAD.getAddress(), secRocLookAhead.orDefault(
              getSecRocLookAheadDefault()
          ).intValue()
      );
    }
    return storeBuilder.build();
  }

  /**
   * Starts a builder from this object's current field references, including which fields are
   * marked default. Building an unchanged builder gives an object with the same field values.
   */
  public Builder newBuilder() {
    return Builder.copyOf(this);
  }

  @Override
  public int hashCode() {
    int result = hash;
    // Zero means "not computed yet". If the computed sum is itself 0, nothing distinguishes it
    // from that state, so the sum is recomputed on every call.
    if (result == 0) {
      final int prime = 31;
      result = 1;
      result = prime * result + defaults.hashCode();
      result = prime * result + flags.hashCode();
      result = prime * result + maxReceiveStreams.hashCode();
      result = prime * result + maxReceiveQueueLength.hashCode();
      result = prime * result + maxMisorder.hashCode();
      result = prime * result + timeout.hashCode();
      result = prime * result + timeoutAfterBye.hashCode();
      result = prime * result + timeoutMediaInactivity.hashCode();
      result = prime * result + timeoutMediaInactivityIgnoreRtcp.hashCode();
      result = prime * result + timeoutGranularity.hashCode();
      result = prime * result + rtcpInterval.hashCode();
      result = prime * result + secRocLookAhead.hashCode();
      hash = result;
    }
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof RtpOptions)) {
      return false;
    }
    RtpOptions other = (RtpOptions) obj;
    // Cached hashes are compared only when both sides have already computed one. A zero means "not
    // yet computed", so comparing it would reject objects that are actually equal.
    if (hash != 0 && other.hash != 0) {
      if (hash != other.hash) {
        return false;
      }
    }
    // Fields are compared as PbDefaultable wrappers, so the outcome follows PbDefaultable.equals,
    // not the values resolved through orDefault.
    if (!defaults.equals(other.defaults)) {
      return false;
    }
    if (!flags.equals(other.flags)) {
      return false;
    }
    if (!maxReceiveStreams.equals(other.maxReceiveStreams)) {
      return false;
    }
    if (!maxReceiveQueueLength.equals(other.maxReceiveQueueLength)) {
      return false;
    }
    if (!maxMisorder.equals(other.maxMisorder)) {
      return false;
    }
    if (!timeout.equals(other.timeout)) {
      return false;
    }
    if (!timeoutAfterBye.equals(other.timeoutAfterBye)) {
      return false;
    }
    if (!timeoutMediaInactivity.equals(other.timeoutMediaInactivity)) {
      return false;
    }
    if (!timeoutMediaInactivityIgnoreRtcp.equals(other.timeoutMediaInactivityIgnoreRtcp)) {
      return false;
    }
    if (!timeoutGranularity.equals(other.timeoutGranularity)) {
      return false;
    }
    if (!rtcpInterval.equals(other.rtcpInterval)) {
      return false;
    }
    if (!secRocLookAhead.equals(other.secRocLookAhead)) {
      return false;
    }
    return true;
  }

  /**
   * Renders through store with PbStoreOptions.TO_STRING_INSTANCE. The text uses the Values keys,
   * and which fields appear depends on that option's isIncludeDefaults.
   */
  @Override
  public String toString() {
    return store(
        PbStoreOptions.TO_STRING_INSTANCE
    ).toString();
  }

  /**
   * Mutable collector for RtpOptions. It starts at STANDARD with every field marked default, and
   * each setter replaces one field and returns this for chaining. build() may be called any number
   * of times; each call produces a new RtpOptions from the current state.
   */
  public static final class Builder {

    public static Builder newInstance() {
      return new Builder();
    }

    public static Builder copyOf(final RtpOptions source) {
      return new Builder(
          source
      );
    }

    /**
     * Reads each known address and sets only fields whose entry is present and accepted.
     * Everything else stays marked default, so an empty store yields options equal in content to
     * the default instance.
     */
    public static Builder restore(final PbStore store) {
      checkNotNull(store, "store");
      Builder builder = newInstance();
      // When fromString yields no value, the builder keeps its starting STANDARD profile.
      PbOptional<RtpDefaults> defaults = RtpDefaults.fromString(
          store.getValue(Values.DEFAULTS.getAddress())
      );
      if (defaults.isPresent()) {
        builder.setDefaults(
            defaults.get()
        );
      }
      PbDefaultable<PbFlagSet<RtpFlag>> flags = PbFlagSet
          .parseDefaultable(
              store.getValue(
                  Values.FLAGS.getAddress()
              ),
              RtpFlag.values(),
              RtpFlag.class
          );
      // A flags entry that parses as default is not passed on, so the builder's field stays as it
      // started.
      if (!flags.isDefault()) {
        builder.setFlags(
            flags
        );
      }
      PbOptional<Integer> maxReceiveStreamsInt = store
          .getValueInt(
              Values.MAX_RECEIVE_STREAMS.getAddress()
          );
      // Three outcomes are possible. A value PbIntUnsigned.isOk accepts becomes an explicit limit.
      // Exactly -1 becomes an explicit empty optional, matching what store() writes. Any other
      // value is ignored, so the field stays default.
      if (maxReceiveStreamsInt.isPresent()) {
        if (PbIntUnsigned
            .isOk(maxReceiveStreamsInt.get().intValue())) {
          builder.setMaxReceiveStreams(
              maxReceiveStreamsInt.get().intValue()
          );
        } else if (maxReceiveStreamsInt.get().intValue() == -1) {
          builder.setMaxReceiveStreams(
              PbOptional.empty()
          );
        }
      }
      PbOptional<Integer> maxReceiveQueueLengthInt = store
          .getValueInt(
              Values.MAX_RECEIVE_QUEUE_LENGTH.getAddress()
          );
      // Same three-way handling as maxReceiveStreams, including the -1 marker for the empty
      // optional.
      if (maxReceiveQueueLengthInt.isPresent()) {
        if (PbIntUnsigned
            .isOk(maxReceiveQueueLengthInt.get().intValue())) {
          builder.setMaxReceiveQueueLength(
              maxReceiveQueueLengthInt.get().intValue()
          );
        } else if (maxReceiveQueueLengthInt.get().intValue() == -1) {
          builder.setMaxReceiveQueueLength(
              PbOptional.empty()
          );
        }
      }
      // For the plain numeric fields, the typed fromInt converts the stored optional integer. When
      // it yields no value, the setter is skipped and the field stays default.
      PbOptional<PbShortUnsigned> maxMisorder = PbShortUnsigned
          .fromInt(
              store.getValueInt(
                  Values.MAX_MISORDER.getAddress()
              )
          );
      if (maxMisorder.isPresent()) {
        builder.setMaxMisorder(
            maxMisorder.get()
        );
      }
      PbOptional<PbIntPositive> timeout = PbIntPositive
          .fromInt(
              store.getValueInt(
                  Values.TIMEOUT.getAddress()
              )
          );
      if (timeout.isPresent()) {
        builder.setTimeout(
            timeout.get()
        );
      }
      PbOptional<PbIntPositive> timeoutAfterBye = PbIntPositive
          .fromInt(
              store.getValueInt(
                  Values.TIMEOUT_AFTER_BYE.getAddress()
              )
          );
      if (timeoutAfterBye.isPresent()) {
        builder.setTimeoutAfterBye(
            timeoutAfterBye.get()
        );
      }
      PbOptional<Integer> timeoutMediaInactivityInt = store
          .getValueInt(
              Values.TIMEOUT_MEDIA_INACTIVITY.getAddress()
          );
      // Checked with PbIntPositive.isOk rather than the unsigned check used for the receive
      // limits. Values that type rejects are dropped unless they are exactly -1, the empty marker.
      if (timeoutMediaInactivityInt.isPresent()) {
        if (PbIntPositive
            .isOk(timeoutMediaInactivityInt.get())) {
          builder.setTimeoutMediaInactivity(
              timeoutMediaInactivityInt.get().intValue()
          );
        } else if (timeoutMediaInactivityInt.get().intValue() == -1) {
          builder.setTimeoutMediaInactivity(
              PbOptional.empty()
          );
        }
      }
      // A boolean needs no range check, so any present entry is set as is.
      PbOptional<Boolean> timeoutMediaInactivityIgnoreRtcp = store
          .getValueBool(
              Values.TIMEOUT_MEDIA_INACTIVITY_IGNORE_RTCP.getAddress()
          );
      if (timeoutMediaInactivityIgnoreRtcp.isPresent()) {
        builder.setTimeoutMediaInactivityIgnoreRtcp(
            timeoutMediaInactivityIgnoreRtcp.get()
        );
      }
      PbOptional<RtpOptionTimeoutGranularity> timeoutGranularity = RtpOptionTimeoutGranularity
          .fromInt(
              store.getValueInt(
                  Values.TIMEOUT_GRANULARITY.getAddress()
              )
          );
      if (timeoutGranularity.isPresent()) {
        builder.setTimeoutGranularity(
            timeoutGranularity.get()
        );
      }
      PbOptional<PbIntPositive> rtcpInterval = PbIntPositive
          .fromInt(
              store.getValueInt(
                  Values.RTCP_INTERVAL.getAddress()
              )
          );
      if (rtcpInterval.isPresent()) {
        builder.setRtcpInterval(
            rtcpInterval.get()
        );
      }
      PbOptional<PbIntUnsigned> secRocLookAhead = PbIntUnsigned
          .fromInt(
              store.getValueInt(
                  Values.SEC_ROC_LOOK_AHEAD.getAddress()
              )
          );
      if (secRocLookAhead.isPresent()) {
        builder.setSecRocLookAhead(
            secRocLookAhead.get()
        );
      }
      return builder;
    }

    // Initialized at creation time.
    private RtpDefaults defaults = RtpDefaults.STANDARD;
    /**
     * Every field starts as PbDefaultable.getDefault(), marking it as not set. store() omits such
     * fields unless defaults are requested.
     */
    private PbDefaultable<PbFlagSet<RtpFlag>> flags = PbDefaultable
        .getDefault();
    private PbDefaultable<PbOptional<PbIntUnsigned>> maxReceiveStreams = PbDefaultable
        .getDefault();
    private PbDefaultable<PbOptional<PbIntUnsigned>> maxReceiveQueueLength = PbDefaultable
        .getDefault();
    private PbDefaultable<PbShortUnsigned> maxMisorder = PbDefaultable
        .getDefault();
    private PbDefaultable<PbIntPositive> timeout = PbDefaultable.getDefault();
    private PbDefaultable<PbIntPositive> timeoutAfterBye = PbDefaultable
        .getDefault();
    private PbDefaultable<PbOptional<PbIntPositive>> timeoutMediaInactivity = PbDefaultable
        .getDefault();
    private PbDefaultable<Boolean> timeoutMediaInactivityIgnoreRtcp = PbDefaultable
        .getDefault();
    private PbDefaultable<RtpOptionTimeoutGranularity> timeoutGranularity = PbDefaultable
        .getDefault();
    private PbDefaultable<PbIntPositive> rtcpInterval = PbDefaultable
        .getDefault();
    private PbDefaultable<PbIntUnsigned> secRocLookAhead = PbDefaultable
        .getDefault();

    private Builder() {
    }

    /**
     * Copies references from source; RtpOptions.newBuilder reaches this constructor through
     * copyOf.
     */
    private Builder(final RtpOptions source) {
      checkNotNull(source, "source");
      defaults = source.defaults;
      flags = source.flags;
      maxReceiveStreams = source.maxReceiveStreams;
      maxReceiveQueueLength = source.maxReceiveQueueLength;
      maxMisorder = source.maxMisorder;
      timeout = source.timeout;
      timeoutAfterBye = source.timeoutAfterBye;
      timeoutMediaInactivity = source.timeoutMediaInactivity;
      timeoutMediaInactivityIgnoreRtcp = source.timeoutMediaInactivityIgnoreRtcp;
      timeoutGranularity = source.timeoutGranularity;
      rtcpInterval = source.rtcpInterval;
      secRocLookAhead = source.secRocLookAhead;
    }

    public RtpDefaults getDefaults() {
      return defaults;
    }

    public Builder setDefaults(final RtpDefaults defaults) {
      checkNotNull(defaults, "defaults");
      this.defaults = defaults;
      return this;
    }

    public PbDefaultable<PbFlagSet<RtpFlag>> getFlags() {
      return flags;
    }

    /**
     * Base setter: each other setFlags overload wraps its argument and ends here. The null check
     * therefore sees only the wrapper, not the flag set inside it.
     */
    public Builder setFlags(final PbDefaultable<PbFlagSet<RtpFlag>> flags) {
      checkNotNull(flags, "flags");
      this.flags = flags;
      return this;
    }

    public Builder setFlags(final PbFlagSet<RtpFlag> flags) {
      return setFlags(
          PbDefaultable.of(flags)
      );
    }

    public Builder setFlags(final Iterable<RtpFlag> flags) {
      return setFlags(
          PbFlagSet.of(flags)
      );
    }

    @SuppressWarnings("unchecked")
    public Builder setFlags(
        final RtpFlag flag0,
        final RtpFlag... otherFlags
    ) {
      return setFlags(
          PbFlagSet.of(
              flag0, otherFlags
          )
      );
    }

    public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxReceiveStreams() {
      return maxReceiveStreams;
    }

    /**
     * Base setter for this field. It accepts a default-marked wrapper, which the narrower
     * overloads below cannot produce.
     */
    public Builder setMaxReceiveStreams(
        final PbDefaultable<PbOptional<PbIntUnsigned>> maxReceiveStreams
    ) {
      checkNotNull(maxReceiveStreams, "maxReceiveStreams");
      this.maxReceiveStreams = maxReceiveStreams;
      return this;
    }

    public Builder setMaxReceiveStreams(
        final PbOptional<PbIntUnsigned> maxReceiveStreams
    ) {
      return setMaxReceiveStreams(
          PbDefaultable.of(maxReceiveStreams)
      );
    }

    public Builder setMaxReceiveStreams(
        final PbIntUnsigned maxReceiveStreams
    ) {
      return setMaxReceiveStreams(
          PbOptional.of(maxReceiveStreams)
      );
    }

    /**
     * The int overload goes through PbIntUnsigned.valueOf, then PbOptional.of, then
     * PbDefaultable.of, so it always yields an explicit, present value. An empty limit has to be
     * passed as PbOptional.empty() to the optional overload.
     */
    public Builder setMaxReceiveStreams(final int maxReceiveStreams) {
      return setMaxReceiveStreams(
          PbIntUnsigned.valueOf(maxReceiveStreams)
      );
    }

    public PbDefaultable<PbOptional<PbIntUnsigned>> getMaxReceiveQueueLength() {
      return maxReceiveQueueLength;
    }

    public Builder setMaxReceiveQueueLength(
        final PbDefaultable<PbOptional<PbIntUnsigned>> maxReceiveQueueLength
    ) {
      checkNotNull(maxReceiveQueueLength, "maxReceiveQueueLength");
      this.maxReceiveQueueLength = maxReceiveQueueLength;
      return this;
    }

    public Builder setMaxReceiveQueueLength(
        final PbOptional<PbIntUnsigned> maxReceiveQueueLength
    ) {
      return setMaxReceiveQueueLength(
          PbDefaultable.of(maxReceiveQueueLength)
      );
    }

    public Builder setMaxReceiveQueueLength(
        final PbIntUnsigned maxReceiveQueueLength
    ) {
      return setMaxReceiveQueueLength(
          PbOptional.of(maxReceiveQueueLength)
      );
    }

    /**
     * Same chain as setMaxReceiveStreams(int): unsigned wrapper, then present optional, then
     * explicit PbDefaultable.
     */
    public Builder setMaxReceiveQueueLength(final int maxReceiveQueueLength) {
      return setMaxReceiveQueueLength(
          PbIntUnsigned.valueOf(maxReceiveQueueLength)
      );
    }

    public PbDefaultable<PbShortUnsigned> getMaxMisorder() {
      return maxMisorder;
    }

    public Builder setMaxMisorder(
        final PbDefaultable<PbShortUnsigned> maxMisorder
    ) {
      checkNotNull(maxMisorder, "maxMisorder");
      this.maxMisorder = maxMisorder;
      return this;
    }

    public Builder setMaxMisorder(final PbShortUnsigned maxMisorder) {
      return setMaxMisorder(
          PbDefaultable.of(maxMisorder)
      );
    }

    /**
     * The int goes through PbShortUnsigned.valueOf and then PbDefaultable.of, giving an explicit
     * value.
     */
    public Builder setMaxMisorder(final int maxMisorder) {
      return setMaxMisorder(
          PbShortUnsigned.valueOf(maxMisorder)
      );
    }

    public PbDefaultable<PbIntPositive> getTimeout() {
      return timeout;
    }

    public Builder setTimeout(final PbDefaultable<PbIntPositive> timeout) {
      checkNotNull(timeout, "timeout");
      this.timeout = timeout;
      return this;
    }

    public Builder setTimeout(final PbIntPositive timeout) {
      return setTimeout(
          PbDefaultable.of(timeout)
      );
    }

    public Builder setTimeout(final int timeout) {
      return setTimeout(
          PbIntPositive.valueOf(timeout)
      );
    }

    public PbDefaultable<PbIntPositive> getTimeoutAfterBye() {
      return timeoutAfterBye;
    }

    public Builder setTimeoutAfterBye(
        final PbDefaultable<PbIntPositive> timeoutAfterBye
    ) {
      checkNotNull(timeoutAfterBye, "timeoutAfterBye");
      this.timeoutAfterBye = timeoutAfterBye;
      return this;
    }

    public Builder setTimeoutAfterBye(final PbIntPositive timeoutAfterBye) {
      return setTimeoutAfterBye(
          PbDefaultable.of(timeoutAfterBye)
      );
    }

    public Builder setTimeoutAfterBye(final int timeoutAfterBye) {
      return setTimeoutAfterBye(
          PbIntPositive.valueOf(timeoutAfterBye)
      );
    }

    public PbDefaultable<PbOptional<PbIntPositive>> getTimeoutMediaInactivity() {
      return timeoutMediaInactivity;
    }

    public Builder setTimeoutMediaInactivity(
        final PbDefaultable<PbOptional<PbIntPositive>> timeoutMediaInactivity
    ) {
      checkNotNull(timeoutMediaInactivity, "timeoutMediaInactivity");
      this.timeoutMediaInactivity = timeoutMediaInactivity;
      return this;
    }

    public Builder setTimeoutMediaInactivity(
        final PbOptional<PbIntPositive> timeoutMediaInactivity
    ) {
      return setTimeoutMediaInactivity(
          PbDefaultable.of(timeoutMediaInactivity)
      );
    }

    public Builder setTimeoutMediaInactivity(
        final PbIntPositive timeoutMediaInactivity
    ) {
      return setTimeoutMediaInactivity(
          PbOptional.of(timeoutMediaInactivity)
      );
    }

    /**
     * Same chain as the receive limits, but through PbIntPositive.valueOf. An empty value is set
     * by passing PbOptional.empty() to the optional overload.
     */
    public Builder setTimeoutMediaInactivity(
        final int timeoutMediaInactivity
    ) {
      return setTimeoutMediaInactivity(
          PbIntPositive.valueOf(timeoutMediaInactivity)
      );
    }

    public PbDefaultable<Boolean> getTimeoutMediaInactivityIgnoreRtcp() {
      return timeoutMediaInactivityIgnoreRtcp;
    }

    public Builder setTimeoutMediaInactivityIgnoreRtcp(
        final PbDefaultable<Boolean> timeoutMediaInactivityIgnoreRtcp
    ) {
      checkNotNull(timeoutMediaInactivityIgnoreRtcp, "timeoutMediaInactivityIgnoreRtcp");
      this.timeoutMediaInactivityIgnoreRtcp = timeoutMediaInactivityIgnoreRtcp;
      return this;
    }

    public Builder setTimeoutMediaInactivityIgnoreRtcp(
        final Boolean timeoutMediaInactivityIgnoreRtcp
    ) {
      return setTimeoutMediaInactivityIgnoreRtcp(
          PbDefaultable.of(timeoutMediaInactivityIgnoreRtcp)
      );
    }

    /**
     * Boxes with Boolean.valueOf, passes through the Boolean overload and then PbDefaultable.of,
     * so the result is always explicit.
     */
    public Builder setTimeoutMediaInactivityIgnoreRtcp(
        final boolean timeoutMediaInactivityIgnoreRtcp
    ) {
      return setTimeoutMediaInactivityIgnoreRtcp(
          Boolean.valueOf(timeoutMediaInactivityIgnoreRtcp)
      );
    }

    public PbDefaultable<RtpOptionTimeoutGranularity> getTimeoutGranularity() {
      return timeoutGranularity;
    }

    public Builder setTimeoutGranularity(
        final PbDefaultable<RtpOptionTimeoutGranularity> timeoutGranularity
    ) {
      checkNotNull(timeoutGranularity, "timeoutGranularity");
      this.timeoutGranularity = timeoutGranularity;
      return this;
    }

    public Builder setTimeoutGranularity(
        final RtpOptionTimeoutGranularity timeoutGranularity
    ) {
      return setTimeoutGranularity(
          PbDefaultable.of(timeoutGranularity)
      );
    }

    /**
     * The int is converted with RtpOptionTimeoutGranularity.valueOf before being wrapped as an
     * explicit value.
     */
    public Builder setTimeoutGranularity(final int timeoutGranularity) {
      return setTimeoutGranularity(
          RtpOptionTimeoutGranularity.valueOf(timeoutGranularity)
      );
    }

    public PbDefaultable<PbIntPositive> getRtcpInterval() {
      return rtcpInterval;
    }

    public Builder setRtcpInterval(
        final PbDefaultable<PbIntPositive> rtcpInterval
    ) {
      checkNotNull(rtcpInterval, "rtcpInterval");
      this.rtcpInterval = rtcpInterval;
      return this;
    }

    public Builder setRtcpInterval(final PbIntPositive rtcpInterval) {
      return setRtcpInterval(
          PbDefaultable.of(rtcpInterval)
      );
    }

    public Builder setRtcpInterval(final int rtcpInterval) {
      return setRtcpInterval(
          PbIntPositive.valueOf(rtcpInterval)
      );
    }

    public PbDefaultable<PbIntUnsigned> getSecRocLookAhead() {
      return secRocLookAhead;
    }

    public Builder setSecRocLookAhead(
        final PbDefaultable<PbIntUnsigned> secRocLookAhead
    ) {
      checkNotNull(secRocLookAhead, "secRocLookAhead");
      this.secRocLookAhead = secRocLookAhead;
      return this;
    }

    public Builder setSecRocLookAhead(final PbIntUnsigned secRocLookAhead) {
      return setSecRocLookAhead(
          PbDefaultable.of(secRocLookAhead)
      );
    }

    public Builder setSecRocLookAhead(final int secRocLookAhead) {
      return setSecRocLookAhead(
          PbIntUnsigned.valueOf(secRocLookAhead)
      );
    }

    /**
     * Each call creates a new RtpOptions. Since the constructor copies references, the builder can
     * go on being changed and built again.
     */
    public RtpOptions build() {
      return new RtpOptions(
          this
      );
    }

    /**
     * Builds a snapshot and stores it, so the output matches what the current state would store as
     * an RtpOptions.
     */
    public PbStore store(final PbStoreOptions storeOptions) {
      return build().store(
          storeOptions
      );
    }

    /**
     * Builder hashing and equality are defined by the options it would build, so they change
     * whenever a setter is called. A builder used as a hash key should not be modified afterwards.
     */
    @Override
    public int hashCode() {
      return build().hashCode();
    }

    /**
     * Builds both sides and compares the results, so a builder equals only another Builder with
     * matching field values, never an RtpOptions.
     */
    @Override
    public boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof Builder)) {
        return false;
      }
      Builder other = (Builder) obj;
      return build().equals(
          other.build()
      );
    }

    @Override
    public String toString() {
      return build().toString();
    }

  }

  /**
   * Maps each field to its store address. These strings are the keys written by store() and read
   * by Builder.restore, so renaming one changes the stored format. restoreUnknownOptions iterates
   * over all constants to strip the known keys.
   */
  private enum Values implements PbStoreField {

    DEFAULTS("defaults"),
    FLAGS("flags"),
    MAX_RECEIVE_STREAMS("maxReceiveStreams"),
    MAX_RECEIVE_QUEUE_LENGTH("maxReceiveQueueLength"),
    MAX_MISORDER("maxMisorder"),
    TIMEOUT("timeout"),
    TIMEOUT_AFTER_BYE("timeoutAfterBye"),
    TIMEOUT_MEDIA_INACTIVITY("timeoutMediaInactivity"),
    TIMEOUT_MEDIA_INACTIVITY_IGNORE_RTCP("timeoutMediaInactivityIgnoreRtcp"),
    TIMEOUT_GRANULARITY("timeoutGranularity"),
    RTCP_INTERVAL("rtcpInterval"),
    SEC_ROC_LOOK_AHEAD("secRocLookAhead");

    private final PbStoreAddress address;

    /**
     * The address is created once per constant during enum initialization, so getAddress returns
     * the same instance on each call.
     */
    private Values(final String address) {
      checkNotNull(address, "address");
      this.address = PbStoreAddress.newInstance(
          address
      );
    }

    @Override
    public PbStoreAddress getAddress() {
      return address;
    }

  }

}
