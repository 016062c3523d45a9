/*
 * Represents one call-history entry as an immutable value whose fields cover timing, routing,
 * telephone and SIP parties, protocols, media statistics, recording references and a few
 * identifiers. Entries are created only through the nested Builder: from the four required values
 * (date, start time, end time, duration), from an existing entry via newBuilder(), or from a
 * PbStore via restore(). build() hands the builder to the private constructor, which copies every
 * field reference into a final field. store() flattens an entry into a PbStore under the keys of
 * the Values enum. restore() reads those keys back, and many empty optionals pass through
 * placeholder texts such as "" or "unknown" that the matching parser must turn back into empty
 * values. Equality, hashing and toString are field-based, the hash is cached lazily, and the
 * Builder answers equals, hashCode and toString by building an entry first.
 */
package de.galberex.xzwo.anm_monitor.call_history;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDate;
import de.galberex.base.DateTime;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbEpochTimestamp;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbNotEmptyString;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbTimeOfDay;
import de.galberex.base.JsonObject;
import de.galberex.pb.tag.PbTagSet;
import de.galberex.xzwo.anm_monitor.AnmMonitorCallTerminationOriginator;
import de.galberex.xzwo.anm_monitor.AnmMonitorDateUtils;
import de.galberex.xzwo.anm_monitor.AnmMonitorMediaCodec;
import de.galberex.xzwo.anm_monitor.AnmMonitorRecordingResult;
import de.galberex.xzwo.anm_monitor.AnmMonitorRtpProfile;
import de.galberex.xzwo.anm_monitor.AnmMonitorSignalingProtocol;
import de.galberex.xzwo.anm_monitor.AnmMonitorTeamsMode;
import de.galberex.xzwo.anm_monitor.AnmMonitorTimeUtils;
import de.galberex.xzwo.anm_monitor.AnmMonitorTransportProtocol;
import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.xzwo.res.ResName;
import de.galberex.xzwo.sipbn.SipbnSipIri;
import de.galberex.xzwo.sipsn.SipsnStatusCode;

/**
 * Immutable record of one call in the call history. It is built only through Builder, and it is
 * written to and read back from a PbStore through the keys in Values.
 */
public final class AnmMonitorCallHistoryCall {

    // call time

    private final PbDate date;

    /**
     * Required start time of day. getStartDateTime() combines it with date, and getEndDateTime()
     * compares it with endTime to decide whether the call ran past midnight. The builder setter
     * rejects null, and restore() throws when the stored text does not parse, so every built call
     * has a start time.
     */
    private final PbTimeOfDay startTime;

    /**
     * Time of day the call was answered, or empty when none was recorded. It takes no part in the
     * midnight rule of getEndDateTime(), so no calendar day can be derived for it in this class;
     * only its time of day is kept.
     */
    private final PbOptional<PbTimeOfDay> connectTime;

    /**
     * Required end time of day. Only its order relative to startTime affects the date: an end
     * strictly earlier than the start places the end on the day after date, and any other end
     * stays on date.
     */
    private final PbTimeOfDay endTime;

    /**
     * Optional epoch-based start instant, kept beside the day-relative startTime. store() writes
     * it as a long only when it is present and writes no placeholder, so an empty value leaves the
     * key out of the store.
     */
    private final PbOptional<PbEpochTimestamp> startTimestamp;

    /**
     * Optional epoch-based connect instant. It is held independently of connectTime, and nothing
     * in this class compares the two or derives one from the other.
     */
    private final PbOptional<PbEpochTimestamp> connectTimestamp;

    /**
     * Optional epoch-based end instant. It does not depend on the record's single date, so it
     * needs no midnight handling, unlike endTime in getEndDateTime().
     */
    private final PbOptional<PbEpochTimestamp> endTimestamp;

    /**
     * Required total length of the call. It is the starting value in getConnectingDuration(), and
     * store() persists it through intValue(), so the stored form is the int that method returns.
     */
    private final PbDuration duration;

    /**
     * Optional connected part of the call. When present, getConnectingDuration() subtracts it from
     * duration; when empty, that method also returns empty. store() writes it only when present.
     */
    private final PbOptional<PbDuration> connectDuration;

    // route information

    private final PbOptional<AnmMonitorCallHistoryCallResult> result;

    /**
     * Optional node text whose type keeps it non-empty when present. store() writes no key at all
     * when it is empty, and restore() rebuilds it with PbNotEmptyString.fromString.
     */
    private final PbOptional<PbNotEmptyString> node;

    /**
     * Optional record name of the node. It is written only when present. The Builder also accepts
     * a plain String, converted with CsObjectRecordName.newInstance.
     */
    private final PbOptional<CsObjectRecordName> nodeObjectName;

    /**
     * Optional route text. Unlike node, an empty route is still written, as "", and on restore
     * PbNotEmptyString.fromString decides whether that text gives a value.
     */
    private final PbOptional<PbNotEmptyString> route;

    /**
     * Optional plain string. A present empty string cannot survive a store and restore round trip,
     * because restore() treats "" under this key the same as a missing value.
     */
    private final PbOptional<String> usedRegistrationClientName;

    /**
     * Plain, non-optional text where "" means no value. store() always writes it and restore()
     * takes any stored text, so "" round-trips as "" and does not become absent.
     */
    private final String usedTransportIri;

    /**
     * Plain text that defaults to "" in the Builder. It is stored and restored verbatim, with no
     * parsing step.
     */
    private final String remoteUserAgent;

    // TEL

    private final String telLocalNumber;

    /**
     * Each telephone party is a triple of number, name and tag set. All three are non-null plain
     * values that default to "" or the empty tag set instead of being optional, so a party that is
     * not involved in the call is represented by blank values.
     */
    private final String telLocalName;

    /**
     * Held as a PbTagSet but persisted as the text from encode() and turned back with
     * PbTagSet.decode() on restore. The default is PbTagSet.getEmptyInstance(), never null.
     */
    private final PbTagSet telLocalTagSet;

    /**
     * Remote party triple. The asserted, referrer, first redirect, last redirect and Elin triples
     * below follow the same pattern in store(), restore(), equals() and hashCode().
     */
    private final String telRemoteNumber;

    private final String telRemoteName;

    private final PbTagSet telRemoteTagSet;

    private final String telAssertedNumber;

    private final String telAssertedName;

    private final PbTagSet telAssertedTagSet;

    private final String telReferrerNumber;

    private final String telReferrerName;

    private final PbTagSet telReferrerTagSet;

    private final String telFirstRedirectNumber;

    private final String telFirstRedirectName;

    private final PbTagSet telFirstRedirectTagSet;

    private final String telLastRedirectNumber;

    private final String telLastRedirectName;

    private final PbTagSet telLastRedirectTagSet;

    private final String telElinNumber;

    private final String telElinName;

    private final PbTagSet telElinTagSet;

    // SIP

    private final PbOptional<SipbnSipIri> sipLocalUri;

    /**
     * Each SIP party pairs an optional URI with a plain name. The URI is optional because it
     * exists only as a parsed SipbnSipIri, while the name is plain text with "" meaning none.
     */
    private final String sipLocalName;

    private final PbOptional<SipbnSipIri> sipRemoteUri;

    private final String sipRemoteName;

    private final PbOptional<SipbnSipIri> sipAssertedUri;

    private final String sipAssertedName;

    private final PbOptional<SipbnSipIri> sipReferrerUri;

    private final String sipReferrerName;

    private final PbOptional<SipbnSipIri> sipFirstRedirectUri;

    private final String sipFirstRedirectName;

    private final PbOptional<SipbnSipIri> sipLastRedirectUri;

    private final String sipLastRedirectName;

    /**
     * Optional JSON object. It is persisted as its toString() text and parsed again on restore, so
     * restoring it depends on that text parsing back into an object.
     */
    private final PbOptional<JsonObject> sipCustomHeaders;

    /**
     * Optional SIP status code. It is persisted as an int when present and read back with
     * SipsnStatusCode.fromInt.
     */
    private final PbOptional<SipsnStatusCode> sipEndReason;

    // protocols

    private final PbOptional<AnmMonitorTransportProtocol> transportProtocol;

    /**
     * Optional signaling protocol. Like transportProtocol, it is written as "" when empty and
     * parsed with the enum's fromString on restore.
     */
    private final PbOptional<AnmMonitorSignalingProtocol> signalingProtocol;

    /**
     * Optional side that ended the call. When it is empty no key is written, so the store has
     * nothing under its key and restore() leaves the Builder's empty default.
     */
    private final PbOptional<AnmMonitorCallTerminationOriginator> terminatedBy;

    // media

    private final PbOptional<AnmMonitorMediaCodec> mediaSendCodec;

    private final PbOptional<AnmMonitorMediaCodec> mediaReceiveCodec;

    /**
     * The RTP counters are optional unsigned ints. Each one is written with setValueInt only when
     * present and restored through PbIntUnsigned.fromInt, so an absent counter leaves no key
     * behind.
     */
    private final PbOptional<PbIntUnsigned> rtpPacketsLost;

    private final PbOptional<PbIntUnsigned> rtpPacketLossOccurrences;

    private final PbOptional<PbIntUnsigned> rtpSendPacketsLost;

    private final PbOptional<PbIntUnsigned> rtpSendPacketLossOccurrences;

    private final PbOptional<PbIntUnsigned> rtpReceiveTotalPackets;

    private final PbOptional<PbIntUnsigned> rtpSendTotalPackets;

    /**
     * The send and receive RTP profiles, like the two codecs, are written as the text "unknown"
     * when empty, not as "".
     */
    private final PbOptional<AnmMonitorRtpProfile> rtpSendProfile;

    private final PbOptional<AnmMonitorRtpProfile> rtpReceiveProfile;

    // recording

    private final PbOptional<ResName> recordXzResourceName;

    /**
     * The recording resource names are optional and are written as "" when empty.
     * ResName.fromString on restore decides what that text turns into.
     */
    private final PbOptional<ResName> recordWavResourceName;

    private final PbOptional<ResName> recordG711ResourceName;

    /**
     * Optional recording outcome. store() writes it only when present, with no placeholder.
     */
    private final PbOptional<AnmMonitorRecordingResult> recordingResult;

    // teams

    private final PbOptional<AnmMonitorTeamsMode> teamsMode;

    // misc

    private final String geoLocationOne;

    /**
     * The two geolocation texts and userToUserInfo are plain strings that default to "" and are
     * always written.
     */
    private final String geoLocationTwo;

    private final String userToUserInfo;

    /**
     * Optional string written only when present. Unlike usedRegistrationClientName, restore()
     * keeps any stored text here, "" included, so a present empty id survives a round trip.
     */
    private final PbOptional<String> sipCallId;

    /**
     * Optional correlation id with the same storage rules as sipCallId: written only when present,
     * restored verbatim.
     */
    private final PbOptional<String> msCorrelationId;

    /**
     * Non-optional attestation level that defaults to NONE in the Builder. It is stored through
     * toString() and read back with fromString, and when that parse gives nothing restore() keeps
     * the NONE default.
     */
    private final AnmMonitorCallHistoryStirAttestLevel stirAttest;

    /**
     * Cached hash code, where 0 means not computed yet. Caching is valid because every other field
     * is final and is never reassigned. If the hash really is 0, it is recomputed on each call,
     * which costs time but gives the same result.
     */
    private int hash;

    /**
     * Reads a call back from a store written by store(). It throws PbRestorationException when
     * date, start time, end time or duration cannot be read.
     */
    public static AnmMonitorCallHistoryCall restore(final PbStore store) throws PbRestorationException {
        // Delegates all parsing and the required-field checks to Builder.restore() and builds
        // immediately. Callers that want to adjust values before building can call
        // Builder.restore() themselves and build later.
        return Builder.restore(store).build();
    }

    /**
     * Every field is copied here one by one. Each field is also listed explicitly in the copying
     * Builder constructor, store(), Builder.restore(), equals() and hashCode(), so a new field
     * needs an entry in each of these or it will be lost in copies or round trips, or ignored by
     * comparisons.
     */
    @SuppressWarnings("PMD.ExcessiveMethodLength")
    private AnmMonitorCallHistoryCall(final Builder builder) {
        // This constructor is reached only from Builder.build(). The builder's setters have
        // already rejected nulls, so no field is checked again here.
        PbArguments.checkNotNull(builder, "builder");

        this.date = builder.date;

        this.startTime = builder.startTime;

        this.connectTime = builder.connectTime;

        this.endTime = builder.endTime;

        this.startTimestamp = builder.startTimestamp;

        this.connectTimestamp = builder.connectTimestamp;

        this.endTimestamp = builder.endTimestamp;

        this.duration = builder.duration;

        this.connectDuration = builder.connectDuration;

        this.result = builder.result;

        this.node = builder.node;

        this.nodeObjectName = builder.nodeObjectName;

        this.route = builder.route;

        this.usedRegistrationClientName = builder.usedRegistrationClientName;

        this.usedTransportIri = builder.usedTransportIri;

        this.remoteUserAgent = builder.remoteUserAgent;

        this.telLocalNumber = builder.telLocalNumber;

        this.telLocalName = builder.telLocalName;

        this.telLocalTagSet = builder.telLocalTagSet;

        this.telRemoteNumber = builder.telRemoteNumber;

        this.telRemoteName = builder.telRemoteName;

        this.telRemoteTagSet = builder.telRemoteTagSet;

        this.telAssertedNumber = builder.telAssertedNumber;

        this.telAssertedName = builder.telAssertedName;

        this.telAssertedTagSet = builder.telAssertedTagSet;

        this.telReferrerNumber = builder.telReferrerNumber;

        this.telReferrerName = builder.telReferrerName;

        this.telReferrerTagSet = builder.telReferrerTagSet;

        this.telFirstRedirectNumber = builder.telFirstRedirectNumber;

        this.telFirstRedirectName = builder.telFirstRedirectName;

        this.telFirstRedirectTagSet = builder.telFirstRedirectTagSet;

        this.telLastRedirectNumber = builder.telLastRedirectNumber;

        this.telLastRedirectName = builder.telLastRedirectName;

        this.telLastRedirectTagSet = builder.telLastRedirectTagSet;

        this.telElinNumber = builder.telElinNumber;

        this.telElinName = builder.telElinName;

        this.telElinTagSet = builder.telElinTagSet;

        this.sipLocalUri = builder.sipLocalUri;

        this.sipLocalName = builder.sipLocalName;

        this.sipRemoteUri = builder.sipRemoteUri;

        this.sipRemoteName = builder.sipRemoteName;

        this.sipAssertedUri = builder.sipAssertedUri;

        this.sipAssertedName = builder.sipAssertedName;

        this.sipReferrerUri = builder.sipReferrerUri;

        this.sipReferrerName = builder.sipReferrerName;

        this.sipFirstRedirectUri = builder.sipFirstRedirectUri;

        this.sipFirstRedirectName = builder.sipFirstRedirectName;

        this.sipLastRedirectUri = builder.sipLastRedirectUri;

        this.sipLastRedirectName = builder.sipLastRedirectName;

        this.sipCustomHeaders = builder.sipCustomHeaders;

        this.sipEndReason = builder.sipEndReason;

        this.transportProtocol = builder.transportProtocol;

        this.signalingProtocol = builder.signalingProtocol;

        this.terminatedBy = builder.terminatedBy;

        this.mediaSendCodec = builder.mediaSendCodec;

        this.mediaReceiveCodec = builder.mediaReceiveCodec;

        this.rtpPacketsLost = builder.rtpPacketsLost;

        this.rtpPacketLossOccurrences = builder.rtpPacketLossOccurrences;

        this.rtpSendPacketsLost = builder.rtpSendPacketsLost;

        this.rtpSendPacketLossOccurrences = builder.rtpSendPacketLossOccurrences;

        this.rtpReceiveTotalPackets = builder.rtpReceiveTotalPackets;

        this.rtpSendTotalPackets = builder.rtpSendTotalPackets;

        this.rtpSendProfile = builder.rtpSendProfile;

        this.rtpReceiveProfile = builder.rtpReceiveProfile;

        this.recordXzResourceName = builder.recordXzResourceName;

        this.recordWavResourceName = builder.recordWavResourceName;

        this.recordG711ResourceName = builder.recordG711ResourceName;

        this.recordingResult = builder.recordingResult;

        this.teamsMode = builder.teamsMode;

        this.geoLocationOne = builder.geoLocationOne;

        this.geoLocationTwo = builder.geoLocationTwo;

        this.userToUserInfo = builder.userToUserInfo;

        this.sipCallId = builder.sipCallId;

        this.msCorrelationId = builder.msCorrelationId;

        this.stirAttest = builder.stirAttest;
    }

    public PbDate getDate() {
        return date;
    }

    public PbTimeOfDay getStartTime() {
        return startTime;
    }

    /**
     * Combines the record's date with startTime with no day adjustment, because date is the start
     * day. getEndDateTime() is the one that may move to the next day.
     */
    public DateTime getStartDateTime() {
        return DateTime.newInstance(date, startTime);
    }

    public PbOptional<PbTimeOfDay> getConnectTime() {
        return connectTime;
    }

    public PbTimeOfDay getEndTime() {
        return endTime;
    }

    /**
     * The record holds one date but two times of day. An end time earlier than the start time
     * means the call crossed midnight, so the end moves to the next day. For example, a call
     * starting 23:50 and ending 00:10 on day D ends at 00:10 on D+1. Equal times stay on the same
     * day.
     */
    public DateTime getEndDateTime() {
        // Begins with date plus endTime and adds a day only afterwards. For a same-day call from
        // 09:00 to 10:30 the comparison below is false and the result stays on the record's date
        // at 10:30.
        DateTime result = DateTime.newInstance(date, endTime);
        // Only a strictly later start counts as a day wrap. A call that starts and ends at the
        // same time of day is treated as lasting under a day.
        if (startTime.compareTo(endTime) > 0) {

            // Exactly one day is added. Only times of day are compared, so a call that lasted
            // longer than a full day cannot be told apart from one that wrapped once.
            result = result.addDays(1);
        }
        return result;
    }

    public PbOptional<PbEpochTimestamp> getStartTimestamp() {
        return startTimestamp;
    }

    public PbOptional<PbEpochTimestamp> getConnectTimestamp() {
        return connectTimestamp;
    }

    public PbOptional<PbEpochTimestamp> getEndTimestamp() {
        return endTimestamp;
    }

    public PbDuration getDuration() {
        return duration;
    }

    public PbOptional<PbDuration> getConnectDuration() {
        return connectDuration;
    }

    /**
     * Time spent before the call connected, taken as the total duration minus the connected part.
     * For example, a duration of 90 with a connect duration of 60 gives 30. The result is empty
     * when no connect duration is recorded.
     */
    public PbOptional<PbDuration> getConnectingDuration() {
        final PbOptional<PbDuration> connectDuration = getConnectDuration();
        // A missing connect duration is read as unknown, not as zero, so the result is empty
        // rather than the full duration.
        if (!connectDuration.isPresent()) {

            return PbOptional.empty();
        }
        // The order is total minus connected. If both are 300, the result is a present zero, not
        // empty. The two values are not compared before the subtraction, so PbDuration.sub alone
        // decides the outcome when the connected part is larger than the total.
        return PbOptional.of(duration.sub(connectDuration.get()));
    }

    /**
     * The same value as getConnectDuration(), offered under a name that pairs with
     * getConnectingDuration().
     */
    public PbOptional<PbDuration> getConnectedDuration() {
        return getConnectDuration();
    }

    public PbOptional<AnmMonitorCallHistoryCallResult> getResult() {
        return result;
    }

    public PbOptional<PbNotEmptyString> getNode() {
        return node;
    }

    public PbOptional<CsObjectRecordName> getNodeObjectName() {
        return nodeObjectName;
    }

    public PbOptional<PbNotEmptyString> getRoute() {
        return route;
    }

    public PbOptional<String> getUsedRegistrationClientName() {
        return usedRegistrationClientName;
    }

    public String getUsedTransportIri() {
        return usedTransportIri;
    }

    public String getRemoteUserAgent() {
        return remoteUserAgent;
    }

    public String getTelLocalNumber() {
        return telLocalNumber;
    }

    public String getTelLocalName() {
        return telLocalName;
    }

    public PbTagSet getTelLocalTagSet() {
        return telLocalTagSet;
    }

    public String getTelRemoteNumber() {
        return telRemoteNumber;
    }

    public String getTelRemoteName() {
        return telRemoteName;
    }

    public PbTagSet getTelRemoteTagSet() {
        return telRemoteTagSet;
    }

    public String getTelAssertedNumber() {
        return telAssertedNumber;
    }

    public String getTelAssertedName() {
        return telAssertedName;
    }

    public PbTagSet getTelAssertedTagSet() {
        return telAssertedTagSet;
    }

    public String getTelReferrerNumber() {
        return telReferrerNumber;
    }

    public String getTelReferrerName() {
        return telReferrerName;
    }

    public PbTagSet getTelReferrerTagSet() {
        return telReferrerTagSet;
    }

    public String getTelFirstRedirectNumber() {
        return telFirstRedirectNumber;
    }

    public String getTelFirstRedirectName() {
        return telFirstRedirectName;
    }

    public PbTagSet getTelFirstRedirectTagSet() {
        return telFirstRedirectTagSet;
    }

    public String getTelLastRedirectNumber() {
        return telLastRedirectNumber;
    }

    public String getTelLastRedirectName() {
        return telLastRedirectName;
    }

    public PbTagSet getTelLastRedirectTagSet() {
        return telLastRedirectTagSet;
    }

    public String getTelElinNumber() {
        return telElinNumber;
    }

    public String getTelElinName() {
        return telElinName;
    }

    public PbTagSet getTelElinTagSet() {
        return telElinTagSet;
    }

    public PbOptional<SipbnSipIri> getSipLocalUri() {
        return sipLocalUri;
    }

    public String getSipLocalName() {
        return sipLocalName;
    }

    public PbOptional<SipbnSipIri> getSipRemoteUri() {
        return sipRemoteUri;
    }

    public String getSipRemoteName() {
        return sipRemoteName;
    }

    public PbOptional<SipbnSipIri> getSipAssertedUri() {
        return sipAssertedUri;
    }

    public String getSipAssertedName() {
        return sipAssertedName;
    }

    public PbOptional<SipbnSipIri> getSipReferrerUri() {
        return sipReferrerUri;
    }

    public String getSipReferrerName() {
        return sipReferrerName;
    }

    public PbOptional<SipbnSipIri> getSipFirstRedirectUri() {
        return sipFirstRedirectUri;
    }

    public String getSipFirstRedirectName() {
        return sipFirstRedirectName;
    }

    public PbOptional<SipbnSipIri> getSipLastRedirectUri() {
        return sipLastRedirectUri;
    }

    public String getSipLastRedirectName() {
        return sipLastRedirectName;
    }

    public PbOptional<JsonObject> getSipCustomHeaders() {
        return sipCustomHeaders;
    }

    public PbOptional<SipsnStatusCode> getSipEndReason() {
        return sipEndReason;
    }

    public PbOptional<AnmMonitorTransportProtocol> getTransportProtocol() {
        return transportProtocol;
    }

    public PbOptional<AnmMonitorSignalingProtocol> getSignalingProtocol() {
        return signalingProtocol;
    }

    public PbOptional<AnmMonitorCallTerminationOriginator> getTerminatedBy() {
        return terminatedBy;
    }

    public PbOptional<AnmMonitorMediaCodec> getMediaSendCodec() {
        return mediaSendCodec;
    }

    public PbOptional<AnmMonitorMediaCodec> getMediaReceiveCodec() {
        return mediaReceiveCodec;
    }

    public PbOptional<PbIntUnsigned> getRtpPacketsLost() {
        return rtpPacketsLost;
    }

    public PbOptional<PbIntUnsigned> getRtpPacketLossOccurrences() {
        return rtpPacketLossOccurrences;
    }

    public PbOptional<PbIntUnsigned> getRtpSendPacketsLost() {
        return rtpSendPacketsLost;
    }

    public PbOptional<PbIntUnsigned> getRtpSendPacketLossOccurrences() {
        return rtpSendPacketLossOccurrences;
    }

    public PbOptional<PbIntUnsigned> getRtpReceiveTotalPackets() {
        return rtpReceiveTotalPackets;
    }

    public PbOptional<PbIntUnsigned> getRtpSendTotalPackets() {
        return rtpSendTotalPackets;
    }

    public PbOptional<AnmMonitorRtpProfile> getRtpSendProfile() {
        return rtpSendProfile;
    }

    public PbOptional<AnmMonitorRtpProfile> getRtpReceiveProfile() {
        return rtpReceiveProfile;
    }

    public PbOptional<ResName> getRecordXzResourceName() {
        return recordXzResourceName;
    }

    public PbOptional<ResName> getRecordWavResourceName() {
        return recordWavResourceName;
    }

    public PbOptional<ResName> getRecordG711ResourceName() {
        return recordG711ResourceName;
    }

    public PbOptional<AnmMonitorRecordingResult> getRecordingResult() {
        return recordingResult;
    }

    public PbOptional<AnmMonitorTeamsMode> getTeamsMode() {
        return teamsMode;
    }

    public String getGeoLocationOne() {
        return geoLocationOne;
    }

    public String getGeoLocationTwo() {
        return geoLocationTwo;
    }

    public String getUserToUserInfo() {
        return userToUserInfo;
    }

    public PbOptional<String> getSipCallId() {
        return sipCallId;
    }

    public PbOptional<String> getMsCorrelationId() {
        return msCorrelationId;
    }

    /**
     * The STIR/SHAKEN attestation level of the call; NONE when the call was not attested.
     */
    public AnmMonitorCallHistoryStirAttestLevel getStirAttest() {
        return stirAttest;
    }

    @SuppressWarnings("PMD.ExcessiveMethodLength")
    public PbStore store() {
        // A fresh store builder is created on each call, so every invocation produces its own
        // PbStore and leaves the call unchanged.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // The date is written through AnmMonitorDateUtils.toString and read back through
        // AnmMonitorDateUtils.fromString in restore(). Both must agree on the format, because a
        // date that does not parse makes restore() throw.
        storeBuilder.setValue(Values.DATE.getAddress(), AnmMonitorDateUtils.toString(date));

        // Start and end times use the AnmMonitorTimeUtils pair in the same way. A format mismatch
        // would make restore() throw for these required keys.
        storeBuilder.setValue(Values.START_TIME.getAddress(), AnmMonitorTimeUtils.toString(startTime));

        if (connectTime.isPresent()) {

            storeBuilder.setValue(Values.CONNECT_TIME.getAddress(), AnmMonitorTimeUtils.toString(connectTime.get()));
        } else {

            // An absent connect time is stored as "". On restore it only becomes present if
            // AnmMonitorTimeUtils parses it.
            storeBuilder.setValue(Values.CONNECT_TIME.getAddress(), "");
        }

        storeBuilder.setValue(Values.END_TIME.getAddress(), AnmMonitorTimeUtils.toString(endTime));

        if (startTimestamp.isPresent()) {

            // Epoch timestamps are stored as longs and read back with getValueLong.
            storeBuilder.setValueLong(Values.START_TIMESTAMP.getAddress(), startTimestamp.get().getValue());
        }

        if (connectTimestamp.isPresent()) {

            storeBuilder.setValueLong(Values.CONNECT_TIMESTAMP.getAddress(), connectTimestamp.get().getValue());
        }

        if (endTimestamp.isPresent()) {

            storeBuilder.setValueLong(Values.END_TIMESTAMP.getAddress(), endTimestamp.get().getValue());
        }

        // The duration is stored as an int. Restore rebuilds it with PbDuration.fromInt from the
        // same key.
        storeBuilder.setValueInt(Values.DURATION.getAddress(), duration.intValue());

        if (connectDuration.isPresent()) {

            storeBuilder.setValueInt(Values.CONNECT_DURATION.getAddress(), connectDuration.get().intValue());
        }

        // A present result is written as the value itself. An empty one is written as the text
        // "unknown" in the else branch, so this key is always present in the store.
        if (result.isPresent()) {

            storeBuilder.setValue(Values.RESULT.getAddress(), result.get());
        } else {

            // A missing result is stored as the text "unknown". Whether that restores as present
            // or empty depends on AnmMonitorCallHistoryCallResult.fromString.
            storeBuilder.setValue(Values.RESULT.getAddress(), "unknown");
        }

        // Node and node object name have no placeholder. After restore their keys are simply
        // missing and both fields stay empty.
        if (node.isPresent()) {

            storeBuilder.setValue(Values.NODE.getAddress(), node.get());
        }

        if (nodeObjectName.isPresent()) {

            storeBuilder.setValue(Values.NODE_OBJECT_NAME.getAddress(), nodeObjectName.get());
        }

        // Route, unlike node, always gets a key, and "" marks an empty route.
        if (route.isPresent()) {

            storeBuilder.setValue(Values.ROUTE.getAddress(), route.get());
        } else {

            storeBuilder.setValue(Values.ROUTE.getAddress(), "");
        }

        if (usedRegistrationClientName.isPresent()) {

            storeBuilder.setValue(Values.USED_REGISTRATION_CLIENT_NAME.getAddress(), usedRegistrationClientName.get());
        } else {

            // An absent registration client name is stored as "". restore() drops empty strings
            // for this key, so the round trip gives back an absent value. A present but empty name
            // would also come back as absent.
            storeBuilder.setValue(Values.USED_REGISTRATION_CLIENT_NAME.getAddress(), "");
        }

        // From here the plain String fields are written unconditionally. They are never null, and
        // "" is a valid stored value for them.
        storeBuilder.setValue(Values.USED_TRANSPORT_IRI.getAddress(), usedTransportIri);

        storeBuilder.setValue(Values.REMOTE_USER_AGENT.getAddress(), remoteUserAgent);

        storeBuilder.setValue(Values.TEL_LOCAL_NUMBER.getAddress(), telLocalNumber);

        storeBuilder.setValue(Values.TEL_LOCAL_NAME.getAddress(), telLocalName);

        // Tag sets are stored in their encoded text form. restore() turns them back into sets with
        // PbTagSet.decode.
        storeBuilder.setValue(Values.TEL_LOCAL_TAG_SET.getAddress(), telLocalTagSet.encode());

        storeBuilder.setValue(Values.TEL_REMOTE_NUMBER.getAddress(), telRemoteNumber);

        storeBuilder.setValue(Values.TEL_REMOTE_NAME.getAddress(), telRemoteName);

        storeBuilder.setValue(Values.TEL_REMOTE_TAG_SET.getAddress(), telRemoteTagSet.encode());

        storeBuilder.setValue(Values.TEL_ASSERTED_NUMBER.getAddress(), telAssertedNumber);

        storeBuilder.setValue(Values.TEL_ASSERTED_NAME.getAddress(), telAssertedName);

        storeBuilder.setValue(Values.TEL_ASSERTED_TAG_SET.getAddress(), telAssertedTagSet.encode());

        storeBuilder.setValue(Values.TEL_REFERRER_NUMBER.getAddress(), telReferrerNumber);

        storeBuilder.setValue(Values.TEL_REFERRER_NAME.getAddress(), telReferrerName);

        storeBuilder.setValue(Values.TEL_REFERRER_TAG_SET.getAddress(), telReferrerTagSet.encode());

        storeBuilder.setValue(Values.TEL_FIRST_REDIRECT_NUMBER.getAddress(), telFirstRedirectNumber);

        storeBuilder.setValue(Values.TEL_FIRST_REDIRECT_NAME.getAddress(), telFirstRedirectName);

        storeBuilder.setValue(Values.TEL_FIRST_REDIRECT_TAG_SET.getAddress(), telFirstRedirectTagSet.encode());

        storeBuilder.setValue(Values.TEL_LAST_REDIRECT_NUMBER.getAddress(), telLastRedirectNumber);

        storeBuilder.setValue(Values.TEL_LAST_REDIRECT_NAME.getAddress(), telLastRedirectName);

        storeBuilder.setValue(Values.TEL_LAST_REDIRECT_TAG_SET.getAddress(), telLastRedirectTagSet.encode());

        storeBuilder.setValue(Values.TEL_ELIN_NUMBER.getAddress(), telElinNumber);

        storeBuilder.setValue(Values.TEL_ELIN_NAME.getAddress(), telElinName);

        storeBuilder.setValue(Values.TEL_ELIN_TAG_SET.getAddress(), telElinTagSet.encode());

        // Each SIP party writes its URI first, with "" for an empty one, then its name. restore()
        // reads the same pairs, and each URI is set only if SipbnSipIri.fromString gives a value.
        if (sipLocalUri.isPresent()) {

            storeBuilder.setValue(Values.SIP_LOCAL_URI.getAddress(), sipLocalUri.get());
        } else {

            storeBuilder.setValue(Values.SIP_LOCAL_URI.getAddress(), "");
        }

        storeBuilder.setValue(Values.SIP_LOCAL_NAME.getAddress(), sipLocalName);

        if (sipRemoteUri.isPresent()) {

            storeBuilder.setValue(Values.SIP_REMOTE_URI.getAddress(), sipRemoteUri.get());
        } else {

            storeBuilder.setValue(Values.SIP_REMOTE_URI.getAddress(), "");
        }

        storeBuilder.setValue(Values.SIP_REMOTE_NAME.getAddress(), sipRemoteName);

        if (sipAssertedUri.isPresent()) {

            storeBuilder.setValue(Values.SIP_ASSERTED_URI.getAddress(), sipAssertedUri.get());
        } else {

            storeBuilder.setValue(Values.SIP_ASSERTED_URI.getAddress(), "");
        }

        storeBuilder.setValue(Values.SIP_ASSERTED_NAME.getAddress(), sipAssertedName);

        if (sipReferrerUri.isPresent()) {

            storeBuilder.setValue(Values.SIP_REFERRER_URI.getAddress(), sipReferrerUri.get());
        } else {

            storeBuilder.setValue(Values.SIP_REFERRER_URI.getAddress(), "");
        }

        storeBuilder.setValue(Values.SIP_REFERRER_NAME.getAddress(), sipReferrerName);

        if (sipFirstRedirectUri.isPresent()) {

            storeBuilder.setValue(Values.SIP_FIRST_REDIRECT_URI.getAddress(), sipFirstRedirectUri.get());
        } else {

            storeBuilder.setValue(Values.SIP_FIRST_REDIRECT_URI.getAddress(), "");
        }

        storeBuilder.setValue(Values.SIP_FIRST_REDIRECT_NAME.getAddress(), sipFirstRedirectName);

        if (sipLastRedirectUri.isPresent()) {

            storeBuilder.setValue(Values.SIP_LAST_REDIRECT_URI.getAddress(), sipLastRedirectUri.get());
        } else {

            storeBuilder.setValue(Values.SIP_LAST_REDIRECT_URI.getAddress(), "");
        }

        storeBuilder.setValue(Values.SIP_LAST_REDIRECT_NAME.getAddress(), sipLastRedirectName);

        if (sipCustomHeaders.isPresent()) {

            // Custom headers are stored as the JSON object's text form and parsed back with
            // PbJsonObject.fromString.
            storeBuilder.setValue(Values.SIP_CUSTOM_HEADERS.getAddress(), sipCustomHeaders.get().toString());
        } else {

            storeBuilder.setValue(Values.SIP_CUSTOM_HEADERS.getAddress(), "");
        }

        if (sipEndReason.isPresent()) {

            // A present end reason is stored as an int, while an absent one is stored as "".
            // restore() reads the key with getValueInt, so only the numeric form yields a value.
            storeBuilder.setValueInt(Values.SIP_END_REASON.getAddress(), sipEndReason.get().intValue());
        } else {

            storeBuilder.setValue(Values.SIP_END_REASON.getAddress(), "");
        }

        // Both protocol fields write "" when empty. On restore that text goes to the matching
        // fromString, and the field becomes present again only if the parse gives a value.
        if (transportProtocol.isPresent()) {

            storeBuilder.setValue(Values.TRANSPORT_PROTOCOL.getAddress(), transportProtocol.get());
        } else {

            storeBuilder.setValue(Values.TRANSPORT_PROTOCOL.getAddress(), "");
        }

        if (signalingProtocol.isPresent()) {

            storeBuilder.setValue(Values.SIGNALING_PROTOCOL.getAddress(), signalingProtocol.get());
        } else {

            storeBuilder.setValue(Values.SIGNALING_PROTOCOL.getAddress(), "");
        }

        if (terminatedBy.isPresent()) {

            // This value is written under the key "terminateBy", not the field name. restore()
            // reads the same key back.
            storeBuilder.setValue(Values.TERMINATE_BY.getAddress(), terminatedBy.get());
        }

        if (mediaSendCodec.isPresent()) {

            storeBuilder.setValue(Values.MEDIA_SEND_CODEC.getAddress(), mediaSendCodec.get());
        } else {

            // Codecs and RTP profiles use "unknown" as the absent marker, not "". The matching
            // fromString decides what that restores to.
            storeBuilder.setValue(Values.MEDIA_SEND_CODEC.getAddress(), "unknown");
        }

        if (mediaReceiveCodec.isPresent()) {

            storeBuilder.setValue(Values.MEDIA_RECEIVE_CODEC.getAddress(), mediaReceiveCodec.get());
        } else {

            storeBuilder.setValue(Values.MEDIA_RECEIVE_CODEC.getAddress(), "unknown");
        }

        // Packet counters are written only when present. Because no placeholder exists for them, a
        // missing key and an absent counter mean the same thing in the store.
        if (rtpPacketsLost.isPresent()) {

            storeBuilder.setValueInt(Values.RTP_PACKETS_LOST.getAddress(), rtpPacketsLost.get().intValue());
        }

        if (rtpPacketLossOccurrences.isPresent()) {

            storeBuilder.setValueInt(Values.RTP_PACKET_LOSS_OCCURRENCES.getAddress(), rtpPacketLossOccurrences.get().intValue());
        }

        if (rtpSendPacketsLost.isPresent()) {

            storeBuilder.setValueInt(Values.RTP_SEND_PACKETS_LOST.getAddress(), rtpSendPacketsLost.get().intValue());
        }

        if (rtpSendPacketLossOccurrences.isPresent()) {

            storeBuilder.setValueInt(Values.RTP_SEND_PACKET_LOSS_OCCURRENCES.getAddress(),
                                     rtpSendPacketLossOccurrences.get().intValue());
        }

        if (rtpReceiveTotalPackets.isPresent()) {

            storeBuilder.setValueInt(Values.RTP_RECEIVE_TOTAL_PACKETS.getAddress(), rtpReceiveTotalPackets.get().intValue());
        }

        if (rtpSendTotalPackets.isPresent()) {

            storeBuilder.setValueInt(Values.RTP_SEND_TOTAL_PACKETS.getAddress(), rtpSendTotalPackets.get().intValue());
        }

        if (rtpSendProfile.isPresent()) {

            storeBuilder.setValue(Values.RTP_SEND_PROFILE.getAddress(), rtpSendProfile.get());
        } else {

            storeBuilder.setValue(Values.RTP_SEND_PROFILE.getAddress(), "unknown");
        }

        if (rtpReceiveProfile.isPresent()) {

            storeBuilder.setValue(Values.RTP_RECEIVE_PROFILE.getAddress(), rtpReceiveProfile.get());
        } else {

            storeBuilder.setValue(Values.RTP_RECEIVE_PROFILE.getAddress(), "unknown");
        }

        // Recording resource names use "" as their placeholder, as the SIP URIs do.
        if (recordXzResourceName.isPresent()) {

            storeBuilder.setValue(Values.RECORD_XZ_RESOURCE_NAME.getAddress(), recordXzResourceName.get());
        } else {

            storeBuilder.setValue(Values.RECORD_XZ_RESOURCE_NAME.getAddress(), "");
        }

        if (recordWavResourceName.isPresent()) {

            storeBuilder.setValue(Values.RECORD_WAV_RESOURCE_NAME.getAddress(), recordWavResourceName.get());
        } else {

            storeBuilder.setValue(Values.RECORD_WAV_RESOURCE_NAME.getAddress(), "");
        }

        if (recordG711ResourceName.isPresent()) {

            storeBuilder.setValue(Values.RECORD_G711_RESOURCE_NAME.getAddress(), recordG711ResourceName.get());
        } else {

            storeBuilder.setValue(Values.RECORD_G711_RESOURCE_NAME.getAddress(), "");
        }

        // Recording result and Teams mode are written only when present, so their keys may be
        // missing from a stored record.
        if (recordingResult.isPresent()) {

            storeBuilder.setValue(Values.RECORDING_RESULT.getAddress(), recordingResult.get());
        }

        if (teamsMode.isPresent()) {

            storeBuilder.setValue(Values.TEAMS_MODE.getAddress(), teamsMode.get());
        }

        storeBuilder.setValue(Values.GEO_LOCATION_ONE.getAddress(), geoLocationOne);

        storeBuilder.setValue(Values.GEO_LOCATION_TWO.getAddress(), geoLocationTwo);

        storeBuilder.setValue(Values.USER_TO_USER_INFO.getAddress(), userToUserInfo);

        // Call id and correlation id have no placeholder. A present "" is still written and comes
        // back present, because restore() accepts any text for these keys.
        if (sipCallId.isPresent()) {

            storeBuilder.setValue(Values.SIP_CALL_ID.getAddress(), sipCallId.get());
        }

        if (msCorrelationId.isPresent()) {

            storeBuilder.setValue(Values.MS_CORRELATION_ID.getAddress(), msCorrelationId.get());
        }

        // stirAttest is never null, so its toString() form is always written. restore() reads it
        // back with AnmMonitorCallHistoryStirAttestLevel.fromString.
        storeBuilder.setValue(Values.STIR_ATTEST.getAddress(), stirAttest.toString());

        // The finished store goes to the caller, and the call keeps no reference to it, so each
        // invocation stands on its own.
        return storeBuilder.build();
    }

    /**
     * Starts a builder preloaded with every field of this call, so that callers can change single
     * fields and build a new call.
     */
    public Builder newBuilder() {

        return Builder.copyOf(this);
    }

    /**
     * Calls that are equal under equals() produce the same value, because every term folded here
     * comes from a field that equals() also compares.
     */
    @SuppressWarnings("PMD.ExcessiveMethodLength")
    @Override
    public int hashCode() {
        // Computed lazily on first use and kept in hash. Any thread computes the same value from
        // the same final fields.
        int result = hash;

        if (result == 0) {
            // This uses the usual 31-multiplier fold. The order of the terms matters for the
            // value, so do not reorder them casually.
            final int prime = 31;
            result = 1;

            // Each step multiplies the running value by 31 and adds the next field's hash,
            // wrapping on int overflow. With only two terms a and b the value would be 31 * (31 *
            // 1 + a) + b, which is 961 + 31a + b.
            result = prime * result + date.hashCode();

            result = prime * result + startTime.hashCode();

            result = prime * result + connectTime.hashCode();

            result = prime * result + endTime.hashCode();

            result = prime * result + startTimestamp.hashCode();

            result = prime * result + connectTimestamp.hashCode();

            result = prime * result + endTimestamp.hashCode();

            result = prime * result + duration.hashCode();

            result = prime * result + connectDuration.hashCode();

            // this.result names the field. The bare result in this method is the local accumulator
            // that shadows it.
            result = prime * result + this.result.hashCode();

            result = prime * result + node.hashCode();

            result = prime * result + nodeObjectName.hashCode();

            result = prime * result + route.hashCode();

            result = prime * result + usedRegistrationClientName.hashCode();

            result = prime * result + usedTransportIri.hashCode();

            result = prime * result + remoteUserAgent.hashCode();

            result = prime * result + telLocalNumber.hashCode();

            result = prime * result + telLocalName.hashCode();

            result = prime * result + telLocalTagSet.hashCode();

            result = prime * result + telRemoteNumber.hashCode();

            result = prime * result + telRemoteName.hashCode();

            result = prime * result + telRemoteTagSet.hashCode();

            result = prime * result + telAssertedNumber.hashCode();

            result = prime * result + telAssertedName.hashCode();

            result = prime * result + telAssertedTagSet.hashCode();

            result = prime * result + telReferrerNumber.hashCode();

            result = prime * result + telReferrerName.hashCode();

            result = prime * result + telReferrerTagSet.hashCode();

            result = prime * result + telFirstRedirectNumber.hashCode();

            result = prime * result + telFirstRedirectName.hashCode();

            result = prime * result + telFirstRedirectTagSet.hashCode();

            result = prime * result + telLastRedirectNumber.hashCode();

            result = prime * result + telLastRedirectName.hashCode();

            result = prime * result + telLastRedirectTagSet.hashCode();

            result = prime * result + telElinNumber.hashCode();

            result = prime * result + telElinName.hashCode();

            result = prime * result + telElinTagSet.hashCode();

            result = prime * result + sipLocalUri.hashCode();

            result = prime * result + sipLocalName.hashCode();

            result = prime * result + sipRemoteUri.hashCode();

            result = prime * result + sipRemoteName.hashCode();

            result = prime * result + sipAssertedUri.hashCode();

            result = prime * result + sipAssertedName.hashCode();

            result = prime * result + sipReferrerUri.hashCode();

            result = prime * result + sipReferrerName.hashCode();

            result = prime * result + sipFirstRedirectUri.hashCode();

            result = prime * result + sipFirstRedirectName.hashCode();

            result = prime * result + sipLastRedirectUri.hashCode();

            result = prime * result + sipLastRedirectName.hashCode();

            result = prime * result + sipCustomHeaders.hashCode();

            result = prime * result + sipEndReason.hashCode();

            result = prime * result + transportProtocol.hashCode();

            result = prime * result + signalingProtocol.hashCode();

            result = prime * result + terminatedBy.hashCode();

            result = prime * result + mediaSendCodec.hashCode();

            result = prime * result + mediaReceiveCodec.hashCode();

            result = prime * result + rtpPacketsLost.hashCode();

            result = prime * result + rtpPacketLossOccurrences.hashCode();

            result = prime * result + rtpSendPacketsLost.hashCode();

            result = prime * result + rtpSendPacketLossOccurrences.hashCode();

            result = prime * result + rtpReceiveTotalPackets.hashCode();

            result = prime * result + rtpSendTotalPackets.hashCode();

            result = prime * result + rtpSendProfile.hashCode();

            result = prime * result + rtpReceiveProfile.hashCode();

            result = prime * result + recordXzResourceName.hashCode();

            result = prime * result + recordWavResourceName.hashCode();

            result = prime * result + recordG711ResourceName.hashCode();

            result = prime * result + recordingResult.hashCode();

            result = prime * result + teamsMode.hashCode();

            result = prime * result + geoLocationTwo.hashCode();

            result = prime * result + geoLocationTwo.hashCode();

            result = prime * result + userToUserInfo.hashCode();

            result = prime * result + sipCallId.hashCode();

            result = prime * result + msCorrelationId.hashCode();

            result = prime * result + stirAttest.hashCode();

            // The write is a plain int assignment with no synchronization. Int writes are atomic
            // in Java, so another thread sees either 0 and recomputes, or the finished value.
            hash = result;
        }

        return result;
    }

    /**
     * Returns true only when every field matches. The required timing fields are checked first,
     * and the first mismatch returns false.
     */
    @SuppressWarnings("PMD.ExcessiveMethodLength")
    @Override
    public boolean equals(final Object obj) {
        // Fields are compared one by one. All of them are final, so equal calls stay equal.
        if (this == obj) {

            return true;
        }

        // instanceof is false for null, so this also handles a null argument. The class is final,
        // so no subclass can make the comparison asymmetric.
        if (!(obj instanceof AnmMonitorCallHistoryCall)) {

            return false;
        }
        final AnmMonitorCallHistoryCall other = (AnmMonitorCallHistoryCall) obj;

        // This is a quick rejection that applies only when both hashes are already cached. A hash
        // of 0 means "not computed" and never decides the outcome.
        if ((hash != 0) && (other.hash != 0) && (hash != other.hash)) {

            return false;
        }

        // Each field is compared with its own equals. Optional fields are compared as whole
        // PbOptional values, and plain strings and tag sets directly.
        if (!date.equals(other.date)) {

            return false;
        }

        if (!startTime.equals(other.startTime)) {

            return false;
        }

        if (!connectTime.equals(other.connectTime)) {

            return false;
        }

        if (!endTime.equals(other.endTime)) {

            return false;
        }

        if (!startTimestamp.equals(other.startTimestamp)) {

            return false;
        }

        if (!connectTimestamp.equals(other.connectTimestamp)) {

            return false;
        }

        if (!endTimestamp.equals(other.endTimestamp)) {

            return false;
        }

        if (!duration.equals(other.duration)) {

            return false;
        }

        if (!connectDuration.equals(other.connectDuration)) {

            return false;
        }

        // result here is the field. Unlike hashCode(), equals() has no local variable of that
        // name.
        if (!result.equals(other.result)) {

            return false;
        }

        if (!node.equals(other.node)) {

            return false;
        }

        if (!nodeObjectName.equals(other.nodeObjectName)) {

            return false;
        }

        if (!route.equals(other.route)) {

            return false;
        }

        if (!usedRegistrationClientName.equals(other.usedRegistrationClientName)) {

            return false;
        }

        if (!usedTransportIri.equals(other.usedTransportIri)) {

            return false;
        }

        if (!remoteUserAgent.equals(other.remoteUserAgent)) {

            return false;
        }

        if (!telLocalNumber.equals(other.telLocalNumber)) {

            return false;
        }

        if (!telLocalName.equals(other.telLocalName)) {

            return false;
        }

        if (!telLocalTagSet.equals(other.telLocalTagSet)) {

            return false;
        }

        if (!telRemoteNumber.equals(other.telRemoteNumber)) {

            return false;
        }

        if (!telRemoteName.equals(other.telRemoteName)) {

            return false;
        }

        if (!telRemoteTagSet.equals(other.telRemoteTagSet)) {

            return false;
        }

        if (!telAssertedNumber.equals(other.telAssertedNumber)) {

            return false;
        }

        if (!telAssertedName.equals(other.telAssertedName)) {

            return false;
        }

        if (!telAssertedTagSet.equals(other.telAssertedTagSet)) {

            return false;
        }

        if (!telReferrerNumber.equals(other.telReferrerNumber)) {

            return false;
        }

        if (!telReferrerName.equals(other.telReferrerName)) {

            return false;
        }

        if (!telReferrerTagSet.equals(other.telReferrerTagSet)) {

            return false;
        }

        if (!telFirstRedirectNumber.equals(other.telFirstRedirectNumber)) {

            return false;
        }

        if (!telFirstRedirectName.equals(other.telFirstRedirectName)) {

            return false;
        }

        if (!telFirstRedirectTagSet.equals(other.telFirstRedirectTagSet)) {

            return false;
        }

        if (!telLastRedirectNumber.equals(other.telLastRedirectNumber)) {

            return false;
        }

        if (!telLastRedirectName.equals(other.telLastRedirectName)) {

            return false;
        }

        if (!telLastRedirectTagSet.equals(other.telLastRedirectTagSet)) {

            return false;
        }

        if (!telElinNumber.equals(other.telElinNumber)) {

            return false;
        }

        if (!telElinName.equals(other.telElinName)) {

            return false;
        }

        if (!telElinTagSet.equals(other.telElinTagSet)) {

            return false;
        }

        if (!sipLocalUri.equals(other.sipLocalUri)) {

            return false;
        }

        if (!sipLocalName.equals(other.sipLocalName)) {

            return false;
        }

        if (!sipRemoteUri.equals(other.sipRemoteUri)) {

            return false;
        }

        if (!sipRemoteName.equals(other.sipRemoteName)) {

            return false;
        }

        if (!sipAssertedUri.equals(other.sipAssertedUri)) {

            return false;
        }

        if (!sipAssertedName.equals(other.sipAssertedName)) {

            return false;
        }

        if (!sipReferrerUri.equals(other.sipReferrerUri)) {

            return false;
        }

        if (!sipReferrerName.equals(other.sipReferrerName)) {

            return false;
        }

        if (!sipFirstRedirectUri.equals(other.sipFirstRedirectUri)) {

            return false;
        }

        if (!sipFirstRedirectName.equals(other.sipFirstRedirectName)) {

            return false;
        }

        if (!sipLastRedirectUri.equals(other.sipLastRedirectUri)) {

            return false;
        }

        if (!sipLastRedirectName.equals(other.sipLastRedirectName)) {

            return false;
        }

        if (!sipCustomHeaders.equals(other.sipCustomHeaders)) {

            return false;
        }

        if (!sipEndReason.equals(other.sipEndReason)) {

            return false;
        }

        if (!transportProtocol.equals(other.transportProtocol)) {

            return false;
        }

        if (!signalingProtocol.equals(other.signalingProtocol)) {

            return false;
        }

        if (!terminatedBy.equals(other.terminatedBy)) {

            return false;
        }

        if (!mediaSendCodec.equals(other.mediaSendCodec)) {

            return false;
        }

        if (!mediaReceiveCodec.equals(other.mediaReceiveCodec)) {

            return false;
        }

        if (!rtpPacketsLost.equals(other.rtpPacketsLost)) {

            return false;
        }

        if (!rtpPacketLossOccurrences.equals(other.rtpPacketLossOccurrences)) {

            return false;
        }

        if (!rtpSendPacketsLost.equals(other.rtpSendPacketsLost)) {

            return false;
        }

        if (!rtpSendPacketLossOccurrences.equals(other.rtpSendPacketLossOccurrences)) {

            return false;
        }

        if (!rtpReceiveTotalPackets.equals(other.rtpReceiveTotalPackets)) {

            return false;
        }

        if (!rtpSendTotalPackets.equals(other.rtpSendTotalPackets)) {

            return false;
        }

        if (!rtpSendProfile.equals(other.rtpSendProfile)) {

            return false;
        }

        if (!rtpReceiveProfile.equals(other.rtpReceiveProfile)) {

            return false;
        }

        if (!recordXzResourceName.equals(other.recordXzResourceName)) {

            return false;
        }

        if (!recordWavResourceName.equals(other.recordWavResourceName)) {

            return false;
        }

        if (!recordG711ResourceName.equals(other.recordG711ResourceName)) {

            return false;
        }

        if (!recordingResult.equals(other.recordingResult)) {

            return false;
        }

        if (!teamsMode.equals(other.teamsMode)) {

            return false;
        }

        if (!geoLocationOne.equals(other.geoLocationOne)) {

            return false;
        }

        if (!geoLocationTwo.equals(other.geoLocationTwo)) {

            return false;
        }

        if (!userToUserInfo.equals(other.userToUserInfo)) {

            return false;
        }

        if (!sipCallId.equals(other.sipCallId)) {

            return false;
        }

        if (!msCorrelationId.equals(other.msCorrelationId)) {

            return false;
        }

        if (!stirAttest.equals(other.stirAttest)) {

            return false;
        }

        // Reached only when every compared field matched.
        return true;
    }

    /**
     * Each call serializes the whole record into a new store, so toString() costs as much as
     * store().
     */
    @Override
    public String toString() {

        // Uses the stored form, so the text shows the same keys and placeholder values as the
        // persisted record.
        return store().toString();
    }

    /**
     * Mutable builder for a call. Date, start time, end time and duration are required and are set
     * on creation. Every other field starts as empty, "" or the empty tag set.
     */
    public static final class Builder {

        /**
         * Creates a builder with the four fields that restore() also treats as mandatory.
         */
        public static Builder newInstance(final PbDate date,
                                          final PbTimeOfDay startTime,
                                          final PbTimeOfDay endTime,
                                          final PbDuration duration) {

            return new Builder(date, startTime, endTime, duration);
        }

        /**
         * Copies field references from an existing call. This is enough because the call never
         * changes them.
         */
        public static Builder copyOf(final AnmMonitorCallHistoryCall source) {

            return new Builder(source);
        }

        /**
         * Required fields are read first because the builder cannot be created without them. Each
         * optional field is set only when its key is present and parses. Otherwise the builder's
         * default remains.
         */
        public static Builder restore(final PbStore store) throws PbRestorationException {
            // A null store is rejected before any key is read.
            PbArguments.checkNotNull(store, "store");

            PbOptional<PbDate> date = null;

            // A date that is missing and a date that does not parse are both reported as a missing
            // address.
            date = AnmMonitorDateUtils.fromString(store.getValue(Values.DATE.getAddress()));
            // Required fields are checked in the order date, start time, end time, duration. When
            // several are bad, the exception names the first one in that order.
            if (!date.isPresent()) {

                throw PbRestorationException.newMissingAddressInstance(Values.DATE.getAddress());
            }

            PbOptional<PbTimeOfDay> startTime = null;

            // Start and end times go through AnmMonitorTimeUtils.fromString, the counterpart of
            // the toString used in store().
            startTime = AnmMonitorTimeUtils.fromString(store.getValue(Values.START_TIME.getAddress()));
            if (!startTime.isPresent()) {

                throw PbRestorationException.newMissingAddressInstance(Values.START_TIME.getAddress());
            }

            PbOptional<PbTimeOfDay> endTime = null;

            endTime = AnmMonitorTimeUtils.fromString(store.getValue(Values.END_TIME.getAddress()));
            if (!endTime.isPresent()) {

                throw PbRestorationException.newMissingAddressInstance(Values.END_TIME.getAddress());
            }

            PbOptional<PbDuration> duration = null;

            // A duration that is missing and a duration that fromInt rejects are both reported as
            // a missing address.
            duration = PbDuration.fromInt(store.getValueInt(Values.DURATION.getAddress()));
            if (!duration.isPresent()) {

                throw PbRestorationException.newMissingAddressInstance(Values.DURATION.getAddress());
            }

            // All four required optionals were checked just above, so get() cannot fail here.
            final Builder builder = newInstance(date.get(), startTime.get(), endTime.get(), duration.get());

            // The checks below never throw anything themselves. Each sets a field only when its
            // parser gives a value and otherwise leaves the Builder's default.
            PbOptional<PbTimeOfDay> connectTime = null;

            connectTime = AnmMonitorTimeUtils.fromString(store.getValue(Values.CONNECT_TIME.getAddress()));
            // An empty or unparsable connect time, such as the "" written by store(), leaves the
            // connect time absent.
            if (connectTime.isPresent()) {

                builder.setConnectTime(connectTime);
            }

            PbOptional<PbDuration> connectDuration = null;

            // The connect duration is read with getValueInt, matching setValueInt in store(). When
            // PbDuration.fromInt gives no value, the builder keeps its empty default.
            connectDuration = PbDuration.fromInt(store.getValueInt(Values.CONNECT_DURATION.getAddress()));
            if (connectDuration.isPresent()) {

                builder.setConnectDuration(connectDuration);
            }

            PbOptional<PbEpochTimestamp> startTimestamp = null;

            // Timestamps are read as longs, matching setValueLong in store(), and converted with
            // PbEpochTimestamp.fromLong.
            startTimestamp = PbEpochTimestamp.fromLong(store.getValueLong(Values.START_TIMESTAMP.getAddress()));
            if (startTimestamp.isPresent()) {

                builder.setStartTimestamp(startTimestamp);
            }

            PbOptional<PbEpochTimestamp> connectTimestamp = null;

            connectTimestamp = PbEpochTimestamp.fromLong(store.getValueLong(Values.CONNECT_TIMESTAMP.getAddress()));
            if (connectTimestamp.isPresent()) {

                builder.setConnectTimestamp(connectTimestamp);
            }

            PbOptional<PbEpochTimestamp> endTimestamp = null;

            endTimestamp = PbEpochTimestamp.fromLong(store.getValueLong(Values.END_TIMESTAMP.getAddress()));
            if (endTimestamp.isPresent()) {

                builder.setEndTimestamp(endTimestamp);
            }

            PbOptional<AnmMonitorCallHistoryCallResult> result = null;

            // The "unknown" text that store() writes for an absent result is parsed like any other
            // value here. The field is set only if AnmMonitorCallHistoryCallResult.fromString
            // gives a value.
            result = AnmMonitorCallHistoryCallResult.fromString(store.getValue(Values.RESULT.getAddress()));
            if (result.isPresent()) {

                builder.setResult(result);
            }

            PbOptional<PbNotEmptyString> node = null;

            // PbNotEmptyString.fromString decides here. Stored text it rejects leaves node empty
            // and does not stop the restore.
            node = PbNotEmptyString.fromString(store.getValue(Values.NODE.getAddress()));
            if (node.isPresent()) {

                builder.setNode(node);
            }

            PbOptional<CsObjectRecordName> nodeObjectName = null;

            nodeObjectName = CsObjectRecordName.fromString(store.getValue(Values.NODE_OBJECT_NAME.getAddress()));
            if (nodeObjectName.isPresent()) {

                builder.setNodeObjectName(nodeObjectName);
            }

            PbOptional<PbNotEmptyString> route = null;

            route = PbNotEmptyString.fromString(store.getValue(Values.ROUTE.getAddress()));
            if (route.isPresent()) {

                builder.setRoute(route);
            }

            PbOptional<String> usedRegistrationClientName = null;

            usedRegistrationClientName = store.getValue(Values.USED_REGISTRATION_CLIENT_NAME.getAddress());
            // The empty-string check is what turns the "" placeholder written by store() back into
            // an absent name.
            if (usedRegistrationClientName.isPresent() && !usedRegistrationClientName.get().isEmpty()) {

                builder.setUsedRegistrationClientName(usedRegistrationClientName);
            }

            PbOptional<String> usedTransportIri = null;

            usedTransportIri = store.getValue(Values.USED_TRANSPORT_IRI.getAddress());
            // Plain string fields take whatever text is stored, "" included. The default is used
            // only when the key is missing.
            if (usedTransportIri.isPresent()) {

                builder.setUsedTransportIri(usedTransportIri.get());
            }

            PbOptional<String> remoteUserAgent = null;

            remoteUserAgent = store.getValue(Values.REMOTE_USER_AGENT.getAddress());
            if (remoteUserAgent.isPresent()) {

                builder.setRemoteUserAgent(remoteUserAgent.get());
            }

            PbOptional<String> telLocalNumber = null;

            telLocalNumber = store.getValue(Values.TEL_LOCAL_NUMBER.getAddress());
            if (telLocalNumber.isPresent()) {

                builder.setTelLocalNumber(telLocalNumber.get());
            }

            PbOptional<String> telLocalName = null;

            telLocalName = store.getValue(Values.TEL_LOCAL_NAME.getAddress());
            if (telLocalName.isPresent()) {

                builder.setTelLocalName(telLocalName.get());
            }

            PbOptional<String> telLocalTagSet = null;

            telLocalTagSet = store.getValue(Values.TEL_LOCAL_TAG_SET.getAddress());
            if (telLocalTagSet.isPresent()) {

                // Decoding happens only when the key is present. A missing key keeps the empty tag
                // set.
                builder.setTelLocalTagSet(PbTagSet.decode(telLocalTagSet.get()));
            }

            PbOptional<String> telRemoteNumber = null;

            telRemoteNumber = store.getValue(Values.TEL_REMOTE_NUMBER.getAddress());
            if (telRemoteNumber.isPresent()) {

                builder.setTelRemoteNumber(telRemoteNumber.get());
            }

            PbOptional<String> telRemoteName = null;

            telRemoteName = store.getValue(Values.TEL_REMOTE_NAME.getAddress());
            if (telRemoteName.isPresent()) {

                builder.setTelRemoteName(telRemoteName.get());
            }

            PbOptional<String> telRemoteTagSet = null;

            telRemoteTagSet = store.getValue(Values.TEL_REMOTE_TAG_SET.getAddress());
            if (telRemoteTagSet.isPresent()) {

                builder.setTelRemoteTagSet(PbTagSet.decode(telRemoteTagSet.get()));
            }

            PbOptional<String> telAssertedNumber = null;

            telAssertedNumber = store.getValue(Values.TEL_ASSERTED_NUMBER.getAddress());
            if (telAssertedNumber.isPresent()) {

                builder.setTelAssertedNumber(telAssertedNumber.get());
            }

            PbOptional<String> telAssertedName = null;

            telAssertedName = store.getValue(Values.TEL_ASSERTED_NAME.getAddress());
            if (telAssertedName.isPresent()) {

                builder.setTelAssertedName(telAssertedName.get());
            }

            PbOptional<String> telAssertedTagSet = null;

            telAssertedTagSet = store.getValue(Values.TEL_ASSERTED_TAG_SET.getAddress());
            if (telAssertedTagSet.isPresent()) {

                builder.setTelAssertedTagSet(PbTagSet.decode(telAssertedTagSet.get()));
            }

            PbOptional<String> telReferrerNumber = null;

            telReferrerNumber = store.getValue(Values.TEL_REFERRER_NUMBER.getAddress());
            if (telReferrerNumber.isPresent()) {

                builder.setTelReferrerNumber(telReferrerNumber.get());
            }

            PbOptional<String> telReferrerName = null;

            telReferrerName = store.getValue(Values.TEL_REFERRER_NAME.getAddress());
            if (telReferrerName.isPresent()) {

                builder.setTelReferrerName(telReferrerName.get());
            }

            PbOptional<String> telReferrerTagSet = null;

            telReferrerTagSet = store.getValue(Values.TEL_REFERRER_TAG_SET.getAddress());
            if (telReferrerTagSet.isPresent()) {

                builder.setTelReferrerTagSet(PbTagSet.decode(telReferrerTagSet.get()));
            }

            PbOptional<String> telFirstRedirectNumber = null;

            telFirstRedirectNumber = store.getValue(Values.TEL_FIRST_REDIRECT_NUMBER.getAddress());
            if (telFirstRedirectNumber.isPresent()) {

                builder.setTelFirstRedirectNumber(telFirstRedirectNumber.get());
            }

            PbOptional<String> telFirstRedirectName = null;

            telFirstRedirectName = store.getValue(Values.TEL_FIRST_REDIRECT_NAME.getAddress());
            if (telFirstRedirectName.isPresent()) {

                builder.setTelFirstRedirectName(telFirstRedirectName.get());
            }

            PbOptional<String> telFirstRedirectTagSet = null;

            telFirstRedirectTagSet = store.getValue(Values.TEL_FIRST_REDIRECT_TAG_SET.getAddress());
            if (telFirstRedirectTagSet.isPresent()) {

                builder.setTelFirstRedirectTagSet(PbTagSet.decode(telFirstRedirectTagSet.get()));
            }

            PbOptional<String> telLastRedirectNumber = null;

            telLastRedirectNumber = store.getValue(Values.TEL_LAST_REDIRECT_NUMBER.getAddress());
            if (telLastRedirectNumber.isPresent()) {

                builder.setTelLastRedirectNumber(telLastRedirectNumber.get());
            }

            PbOptional<String> telLastRedirectName = null;

            telLastRedirectName = store.getValue(Values.TEL_LAST_REDIRECT_NAME.getAddress());
            if (telLastRedirectName.isPresent()) {

                builder.setTelLastRedirectName(telLastRedirectName.get());
            }

            PbOptional<String> telLastRedirectTagSet = null;

            telLastRedirectTagSet = store.getValue(Values.TEL_LAST_REDIRECT_TAG_SET.getAddress());
            if (telLastRedirectTagSet.isPresent()) {

                builder.setTelLastRedirectTagSet(PbTagSet.decode(telLastRedirectTagSet.get()));
            }

            PbOptional<String> telElinNumber = null;

            telElinNumber = store.getValue(Values.TEL_ELIN_NUMBER.getAddress());
            if (telElinNumber.isPresent()) {

                builder.setTelElinNumber(telElinNumber.get());
            }

            PbOptional<String> telElinName = null;

            telElinName = store.getValue(Values.TEL_ELIN_NAME.getAddress());
            if (telElinName.isPresent()) {

                builder.setTelElinName(telElinName.get());
            }

            PbOptional<String> telElinTagSet = null;

            telElinTagSet = store.getValue(Values.TEL_ELIN_TAG_SET.getAddress());
            if (telElinTagSet.isPresent()) {

                builder.setTelElinTagSet(PbTagSet.decode(telElinTagSet.get()));
            }

            PbOptional<SipbnSipIri> sipLocalUri = null;

            // The "" written for an absent URI is expected to fail parsing, which leaves the URI
            // absent.
            sipLocalUri = SipbnSipIri.fromString(store.getValue(Values.SIP_LOCAL_URI.getAddress()));
            if (sipLocalUri.isPresent()) {

                builder.setSipLocalUri(sipLocalUri);
            }

            PbOptional<String> sipLocalName = null;

            // Names are plain strings, so they are taken exactly as stored, including "".
            sipLocalName = store.getValue(Values.SIP_LOCAL_NAME.getAddress());
            if (sipLocalName.isPresent()) {

                builder.setSipLocalName(sipLocalName.get());
            }

            PbOptional<SipbnSipIri> sipRemoteUri = null;

            sipRemoteUri = SipbnSipIri.fromString(store.getValue(Values.SIP_REMOTE_URI.getAddress()));
            if (sipRemoteUri.isPresent()) {

                builder.setSipRemoteUri(sipRemoteUri);
            }

            PbOptional<String> sipRemoteName = null;

            sipRemoteName = store.getValue(Values.SIP_REMOTE_NAME.getAddress());
            if (sipRemoteName.isPresent()) {

                builder.setSipRemoteName(sipRemoteName.get());
            }

            PbOptional<SipbnSipIri> sipAssertedUri = null;

            sipAssertedUri = SipbnSipIri.fromString(store.getValue(Values.SIP_ASSERTED_URI.getAddress()));
            if (sipAssertedUri.isPresent()) {

                builder.setSipAssertedUri(sipAssertedUri);
            }

            PbOptional<String> sipAssertedName = null;

            sipAssertedName = store.getValue(Values.SIP_ASSERTED_NAME.getAddress());
            if (sipAssertedName.isPresent()) {

                builder.setSipAssertedName(sipAssertedName.get());
            }

            PbOptional<SipbnSipIri> sipReferrerUri = null;

            sipReferrerUri = SipbnSipIri.fromString(store.getValue(Values.SIP_REFERRER_URI.getAddress()));
            if (sipReferrerUri.isPresent()) {

                builder.setSipReferrerUri(sipReferrerUri);
            }

            PbOptional<String> sipReferrerName = null;

            sipReferrerName = store.getValue(Values.SIP_REFERRER_NAME.getAddress());
            if (sipReferrerName.isPresent()) {

                builder.setSipReferrerName(sipReferrerName.get());
            }

            PbOptional<SipbnSipIri> sipFirstRedirectUri = null;

            sipFirstRedirectUri = SipbnSipIri.fromString(store.getValue(Values.SIP_FIRST_REDIRECT_URI.getAddress()));
            if (sipFirstRedirectUri.isPresent()) {

                builder.setSipFirstRedirectUri(sipFirstRedirectUri);
            }

            PbOptional<String> sipFirstRedirectName = null;

            sipFirstRedirectName = store.getValue(Values.SIP_FIRST_REDIRECT_NAME.getAddress());
            if (sipFirstRedirectName.isPresent()) {

                builder.setSipFirstRedirectName(sipFirstRedirectName.get());
            }

            PbOptional<SipbnSipIri> sipLastRedirectUri = null;

            sipLastRedirectUri = SipbnSipIri.fromString(store.getValue(Values.SIP_LAST_REDIRECT_URI.getAddress()));
            if (sipLastRedirectUri.isPresent()) {

                builder.setSipLastRedirectUri(sipLastRedirectUri);
            }

            PbOptional<String> sipLastRedirectName = null;

            sipLastRedirectName = store.getValue(Values.SIP_LAST_REDIRECT_NAME.getAddress());
            if (sipLastRedirectName.isPresent()) {

                builder.setSipLastRedirectName(sipLastRedirectName.get());
            }

            PbOptional<JsonObject> sipCustomHeaders = null;

            // The headers' text from store() and the "" placeholder go through the same parser.
            // The field is set only when that parser gives a value.
            sipCustomHeaders = JsonObject.fromString(store.getValue(Values.SIP_CUSTOM_HEADERS.getAddress()));
            if (sipCustomHeaders.isPresent()) {

                builder.setSipCustomHeaders(sipCustomHeaders);
            }

            PbOptional<SipsnStatusCode> sipEndReason = null;

            // A value stored as "" has no int value, so it leaves the end reason absent.
            sipEndReason = SipsnStatusCode.fromInt(store.getValueInt(Values.SIP_END_REASON.getAddress()));
            if (sipEndReason.isPresent()) {

                builder.setSipEndReason(sipEndReason);
            }

            PbOptional<AnmMonitorTransportProtocol> transportProtocol = null;

            transportProtocol = AnmMonitorTransportProtocol.fromString(store.getValue(Values.TRANSPORT_PROTOCOL.getAddress()));
            if (transportProtocol.isPresent()) {

                builder.setTransportProtocol(transportProtocol);
            }

            PbOptional<AnmMonitorSignalingProtocol> signalingProtocol = null;

            signalingProtocol = AnmMonitorSignalingProtocol.fromString(store.getValue(Values.SIGNALING_PROTOCOL.getAddress()));
            if (signalingProtocol.isPresent()) {

                builder.setSignalingProtocol(signalingProtocol);
            }

            PbOptional<AnmMonitorCallTerminationOriginator> terminatedBy = null;

            // This must use the same "terminateBy" key that store() writes.
            terminatedBy = AnmMonitorCallTerminationOriginator.fromString(store.getValue(Values.TERMINATE_BY.getAddress()));
            if (terminatedBy.isPresent()) {

                builder.setTerminatedBy(terminatedBy);
            }

            PbOptional<AnmMonitorMediaCodec> mediaSendCodec = null;

            // For an absent codec the parser receives the "unknown" placeholder. The field is set
            // only when fromString gives a value.
            mediaSendCodec = AnmMonitorMediaCodec.fromString(store.getValue(Values.MEDIA_SEND_CODEC.getAddress()));
            if (mediaSendCodec.isPresent()) {

                builder.setMediaSendCodec(mediaSendCodec);
            }

            PbOptional<AnmMonitorMediaCodec> mediaReceiveCodec = null;

            mediaReceiveCodec = AnmMonitorMediaCodec.fromString(store.getValue(Values.MEDIA_RECEIVE_CODEC.getAddress()));
            if (mediaReceiveCodec.isPresent()) {

                builder.setMediaReceiveCodec(mediaReceiveCodec);
            }

            PbOptional<PbIntUnsigned> rtpPacketsLost = null;

            // PbIntUnsigned.fromInt decides which stored ints are accepted. A rejected or missing
            // value leaves the counter absent.
            rtpPacketsLost = PbIntUnsigned.fromInt(store.getValueInt(Values.RTP_PACKETS_LOST.getAddress()));
            if (rtpPacketsLost.isPresent()) {

                builder.setRtpPacketsLost(rtpPacketsLost);
            }

            PbOptional<PbIntUnsigned> rtpPacketLossOccurrences = null;

            rtpPacketLossOccurrences =
                    PbIntUnsigned.fromInt(store.getValueInt(Values.RTP_PACKET_LOSS_OCCURRENCES.getAddress()));
            if (rtpPacketLossOccurrences.isPresent()) {

                builder.setRtpPacketLossOccurrences(rtpPacketLossOccurrences);
            }

            PbOptional<PbIntUnsigned> rtpSendPacketsLost = null;

            rtpSendPacketsLost = PbIntUnsigned.fromInt(store.getValueInt(Values.RTP_SEND_PACKETS_LOST.getAddress()));
            if (rtpSendPacketsLost.isPresent()) {

                builder.setRtpSendPacketsLost(rtpSendPacketsLost);
            }

            PbOptional<PbIntUnsigned> rtpSendPacketLossOccurrences = null;

            rtpSendPacketLossOccurrences =
                    PbIntUnsigned.fromInt(store.getValueInt(Values.RTP_SEND_PACKET_LOSS_OCCURRENCES.getAddress()));
            if (rtpSendPacketLossOccurrences.isPresent()) {

                builder.setRtpSendPacketLossOccurrences(rtpSendPacketLossOccurrences);
            }

            PbOptional<PbIntUnsigned> rtpReceiveTotalPackets = null;

            rtpReceiveTotalPackets =
                    PbIntUnsigned.fromInt(store.getValueInt(Values.RTP_RECEIVE_TOTAL_PACKETS.getAddress()));
            if (rtpReceiveTotalPackets.isPresent()) {

                builder.setRtpReceiveTotalPackets(rtpReceiveTotalPackets);
            }

            PbOptional<PbIntUnsigned> rtpSendTotalPackets = null;

            rtpSendTotalPackets = PbIntUnsigned.fromInt(store.getValueInt(Values.RTP_SEND_TOTAL_PACKETS.getAddress()));
            if (rtpSendTotalPackets.isPresent()) {

                builder.setRtpSendTotalPackets(rtpSendTotalPackets);
            }

            PbOptional<AnmMonitorRtpProfile> rtpSendProfile = null;

            rtpSendProfile = AnmMonitorRtpProfile.fromString(store.getValue(Values.RTP_SEND_PROFILE.getAddress()));
            if (rtpSendProfile.isPresent()) {

                builder.setRtpSendProfile(rtpSendProfile);
            }

            PbOptional<AnmMonitorRtpProfile> rtpReceiveProfile = null;

            rtpReceiveProfile = AnmMonitorRtpProfile.fromString(store.getValue(Values.RTP_RECEIVE_PROFILE.getAddress()));
            if (rtpReceiveProfile.isPresent()) {

                builder.setRtpReceiveProfile(rtpReceiveProfile);
            }

            PbOptional<ResName> recordXzResourceName = null;

            // Recording names go through ResName.fromString, which also receives the ""
            // placeholder for empty names.
            recordXzResourceName = ResName.fromString(store.getValue(Values.RECORD_XZ_RESOURCE_NAME.getAddress()));
            if (recordXzResourceName.isPresent()) {

                builder.setRecordXzResourceName(recordXzResourceName);
            }

            PbOptional<ResName> recordWavResourceName = null;

            recordWavResourceName = ResName.fromString(store.getValue(Values.RECORD_WAV_RESOURCE_NAME.getAddress()));
            if (recordWavResourceName.isPresent()) {

                builder.setRecordWavResourceName(recordWavResourceName);
            }

            PbOptional<ResName> recordG711ResourceName = null;

            recordG711ResourceName =
                    ResName.fromString(store.getValue(Values.RECORD_G711_RESOURCE_NAME.getAddress()));
            if (recordG711ResourceName.isPresent()) {

                builder.setRecordG711ResourceName(recordG711ResourceName);
            }

            PbOptional<AnmMonitorRecordingResult> recordingResult = null;

            // No placeholder is written for the recording result. When the stored call had none,
            // the key is missing and the field stays empty.
            recordingResult = AnmMonitorRecordingResult.fromString(store.getValue(Values.RECORDING_RESULT.getAddress()));
            if (recordingResult.isPresent()) {

                builder.setRecordingResult(recordingResult);
            }

            PbOptional<AnmMonitorTeamsMode> teamsMode = null;

            teamsMode = AnmMonitorTeamsMode.fromString(store.getValue(Values.TEAMS_MODE.getAddress()));
            if (teamsMode.isPresent()) {

                builder.setTeamsMode(teamsMode);
            }

            PbOptional<String> geoLocationOne = null;

            // The geolocation and user-to-user texts are taken verbatim.
            geoLocationOne = store.getValue(Values.GEO_LOCATION_ONE.getAddress());
            if (geoLocationOne.isPresent()) {

                builder.setGeoLocationOne(geoLocationOne.get());
            }

            PbOptional<String> geoLocationTwo = null;

            geoLocationTwo = store.getValue(Values.GEO_LOCATION_TWO.getAddress());
            if (geoLocationTwo.isPresent()) {

                builder.setGeoLocationTwo(geoLocationTwo.get());
            }

            PbOptional<String> userToUserInfo = null;

            userToUserInfo = store.getValue(Values.USER_TO_USER_INFO.getAddress());
            if (userToUserInfo.isPresent()) {

                builder.setUserToUserInfo(userToUserInfo.get());
            }

            PbOptional<String> sipCallId = null;

            // Any stored text, "" included, becomes a present call id. There is no empty check
            // here, unlike for usedRegistrationClientName.
            sipCallId = store.getValue(Values.SIP_CALL_ID.getAddress());
            if (sipCallId.isPresent()) {

                builder.setSipCallId(sipCallId.get());
            }

            PbOptional<String> msCorrelationId = null;

            msCorrelationId = store.getValue(Values.MS_CORRELATION_ID.getAddress());
            if (msCorrelationId.isPresent()) {

                builder.setMsCorrelationId(msCorrelationId.get());
            }

            // If fromString gives nothing, the builder keeps NONE, so a record without this key
            // restores as not attested.
            final PbOptional<AnmMonitorCallHistoryStirAttestLevel> stirAttest =
                    AnmMonitorCallHistoryStirAttestLevel.fromString(store.getValue(Values.STIR_ATTEST.getAddress()));
            if (stirAttest.isPresent()) {

                builder.setStirAttest(stirAttest.get());
            }

            // The builder is returned unbuilt, so callers of Builder.restore() can change fields
            // before building. The outer restore() builds it at once.
            return builder;
        }

        /**
         * Required fields have no initializer. Both constructors assign them before the builder is
         * handed out, so build() never reads null from them.
         */
        private PbDate date;

        private PbTimeOfDay startTime;

        /**
         * Optional fields start as PbOptional.empty() rather than null, so store(), equals and
         * hashCode can call methods on them without null checks.
         */
        private PbOptional<PbTimeOfDay> connectTime = PbOptional.empty();

        private PbTimeOfDay endTime;

        private PbOptional<PbEpochTimestamp> startTimestamp = PbOptional.empty();

        private PbOptional<PbEpochTimestamp> connectTimestamp = PbOptional.empty();

        private PbOptional<PbEpochTimestamp> endTimestamp = PbOptional.empty();

        private PbDuration duration;

        private PbOptional<PbDuration> connectDuration = PbOptional.empty();

        private PbOptional<AnmMonitorCallHistoryCallResult> result = PbOptional.empty();

        private PbOptional<PbNotEmptyString> node = PbOptional.empty();

        private PbOptional<CsObjectRecordName> nodeObjectName = PbOptional.empty();

        private PbOptional<PbNotEmptyString> route = PbOptional.empty();

        private PbOptional<String> usedRegistrationClientName = PbOptional.empty();

        /**
         * Plain text fields start as "", which store() writes as is.
         */
        private String usedTransportIri = "";

        private String remoteUserAgent = "";

        private String telLocalNumber = "";

        private String telLocalName = "";

        /**
         * Tag sets start as PbTagSet.getEmptyInstance(). Its encode() form is what store() writes
         * for a party with no tags.
         */
        private PbTagSet telLocalTagSet = PbTagSet.getEmptyInstance();

        private String telRemoteNumber = "";

        private String telRemoteName = "";

        private PbTagSet telRemoteTagSet = PbTagSet.getEmptyInstance();

        private String telAssertedNumber = "";

        private String telAssertedName = "";

        private PbTagSet telAssertedTagSet = PbTagSet.getEmptyInstance();

        private String telReferrerNumber = "";

        private String telReferrerName = "";

        private PbTagSet telReferrerTagSet = PbTagSet.getEmptyInstance();

        private String telFirstRedirectNumber = "";

        private String telFirstRedirectName = "";

        private PbTagSet telFirstRedirectTagSet = PbTagSet.getEmptyInstance();

        private String telLastRedirectNumber = "";

        private String telLastRedirectName = "";

        private PbTagSet telLastRedirectTagSet = PbTagSet.getEmptyInstance();

        private String telElinNumber = "";

        private String telElinName = "";

        private PbTagSet telElinTagSet = PbTagSet.getEmptyInstance();

        private PbOptional<SipbnSipIri> sipLocalUri = PbOptional.empty();

        private String sipLocalName = "";

        private PbOptional<SipbnSipIri> sipRemoteUri = PbOptional.empty();

        private String sipRemoteName = "";

        private PbOptional<SipbnSipIri> sipAssertedUri = PbOptional.empty();

        private String sipAssertedName = "";

        private PbOptional<SipbnSipIri> sipReferrerUri = PbOptional.empty();

        private String sipReferrerName = "";

        private PbOptional<SipbnSipIri> sipFirstRedirectUri = PbOptional.empty();

        private String sipFirstRedirectName = "";

        private PbOptional<SipbnSipIri> sipLastRedirectUri = PbOptional.empty();

        private String sipLastRedirectName = "";

        private PbOptional<JsonObject> sipCustomHeaders = PbOptional.empty();

        private PbOptional<SipsnStatusCode> sipEndReason = PbOptional.empty();

        private PbOptional<AnmMonitorTransportProtocol> transportProtocol = PbOptional.empty();

        private PbOptional<AnmMonitorSignalingProtocol> signalingProtocol = PbOptional.empty();

        private PbOptional<AnmMonitorCallTerminationOriginator> terminatedBy = PbOptional.empty();

        private PbOptional<AnmMonitorMediaCodec> mediaSendCodec = PbOptional.empty();

        private PbOptional<AnmMonitorMediaCodec> mediaReceiveCodec = PbOptional.empty();

        private PbOptional<PbIntUnsigned> rtpPacketsLost = PbOptional.empty();

        private PbOptional<PbIntUnsigned> rtpPacketLossOccurrences = PbOptional.empty();

        private PbOptional<PbIntUnsigned> rtpSendPacketsLost = PbOptional.empty();

        private PbOptional<PbIntUnsigned> rtpSendPacketLossOccurrences = PbOptional.empty();

        private PbOptional<PbIntUnsigned> rtpReceiveTotalPackets = PbOptional.empty();

        private PbOptional<PbIntUnsigned> rtpSendTotalPackets = PbOptional.empty();

        private PbOptional<AnmMonitorRtpProfile> rtpSendProfile = PbOptional.empty();

        private PbOptional<AnmMonitorRtpProfile> rtpReceiveProfile = PbOptional.empty();

        private PbOptional<ResName> recordXzResourceName = PbOptional.empty();

        private PbOptional<ResName> recordWavResourceName = PbOptional.empty();

        private PbOptional<ResName> recordG711ResourceName = PbOptional.empty();

        private PbOptional<AnmMonitorRecordingResult> recordingResult = PbOptional.empty();

        private PbOptional<AnmMonitorTeamsMode> teamsMode = PbOptional.empty();

        private String geoLocationOne = "";

        private String geoLocationTwo = "";

        private String userToUserInfo = "";

        private PbOptional<String> sipCallId = PbOptional.empty();

        private PbOptional<String> msCorrelationId = PbOptional.empty();

        /**
         * NONE is the level used when neither the caller nor the store supplies one.
         */
        private AnmMonitorCallHistoryStirAttestLevel stirAttest = AnmMonitorCallHistoryStirAttestLevel.NONE;

        /**
         * Goes through the setters so that the null checks apply to the required fields as well.
         */
        @SuppressWarnings("PMD.ExcessiveMethodLength")
        private Builder(final PbDate date,
                        final PbTimeOfDay startTime,
                        final PbTimeOfDay endTime,
                        final PbDuration duration) {

            // The required values go through their setters in a fixed order. A null in any of them
            // fails in its setter, so a half-filled builder is never returned.
            setDate(date);

            setStartTime(startTime);

            setEndTime(endTime);

            setDuration(duration);
        }

        /**
         * Fields are assigned directly here, without the setters. The source's fields were checked
         * when it was built, so none of them can be null.
         */
        @SuppressWarnings("PMD.ExcessiveMethodLength")
        private Builder(final AnmMonitorCallHistoryCall source) {
            // Field references are shared with the source. All shared values are held by the
            // immutable call.
            PbArguments.checkNotNull(source, "source");

            this.date = source.date;

            this.startTime = source.startTime;

            this.connectTime = source.connectTime;

            this.endTime = source.endTime;

            this.startTimestamp = source.startTimestamp;

            this.connectTimestamp = source.connectTimestamp;

            this.endTimestamp = source.endTimestamp;

            this.duration = source.duration;

            this.connectDuration = source.connectDuration;

            this.result = source.result;

            this.node = source.node;

            this.nodeObjectName = source.nodeObjectName;

            this.route = source.route;

            this.usedRegistrationClientName = source.usedRegistrationClientName;

            this.usedTransportIri = source.usedTransportIri;

            this.remoteUserAgent = source.remoteUserAgent;

            this.telLocalNumber = source.telLocalNumber;

            this.telLocalName = source.telLocalName;

            this.telLocalTagSet = source.telLocalTagSet;

            this.telRemoteNumber = source.telRemoteNumber;

            this.telRemoteName = source.telRemoteName;

            this.telRemoteTagSet = source.telRemoteTagSet;

            this.telAssertedNumber = source.telAssertedNumber;

            this.telAssertedName = source.telAssertedName;

            this.telAssertedTagSet = source.telAssertedTagSet;

            this.telReferrerNumber = source.telReferrerNumber;

            this.telReferrerName = source.telReferrerName;

            this.telReferrerTagSet = source.telReferrerTagSet;

            this.telFirstRedirectNumber = source.telFirstRedirectNumber;

            this.telFirstRedirectName = source.telFirstRedirectName;

            this.telFirstRedirectTagSet = source.telFirstRedirectTagSet;

            this.telLastRedirectNumber = source.telLastRedirectNumber;

            this.telLastRedirectName = source.telLastRedirectName;

            this.telLastRedirectTagSet = source.telLastRedirectTagSet;

            this.telElinNumber = source.telElinNumber;

            this.telElinName = source.telElinName;

            this.telElinTagSet = source.telElinTagSet;

            this.sipLocalUri = source.sipLocalUri;

            this.sipLocalName = source.sipLocalName;

            this.sipRemoteUri = source.sipRemoteUri;

            this.sipRemoteName = source.sipRemoteName;

            this.sipAssertedUri = source.sipAssertedUri;

            this.sipAssertedName = source.sipAssertedName;

            this.sipReferrerUri = source.sipReferrerUri;

            this.sipReferrerName = source.sipReferrerName;

            this.sipFirstRedirectUri = source.sipFirstRedirectUri;

            this.sipFirstRedirectName = source.sipFirstRedirectName;

            this.sipLastRedirectUri = source.sipLastRedirectUri;

            this.sipLastRedirectName = source.sipLastRedirectName;

            this.sipCustomHeaders = source.sipCustomHeaders;

            this.sipEndReason = source.sipEndReason;

            this.transportProtocol = source.transportProtocol;

            this.signalingProtocol = source.signalingProtocol;

            this.terminatedBy = source.terminatedBy;

            this.mediaSendCodec = source.mediaSendCodec;

            this.mediaReceiveCodec = source.mediaReceiveCodec;

            this.rtpPacketsLost = source.rtpPacketsLost;

            this.rtpPacketLossOccurrences = source.rtpPacketLossOccurrences;

            this.rtpSendPacketsLost = source.rtpSendPacketsLost;

            this.rtpSendPacketLossOccurrences = source.rtpSendPacketLossOccurrences;

            this.rtpReceiveTotalPackets = source.rtpReceiveTotalPackets;

            this.rtpSendTotalPackets = source.rtpSendTotalPackets;

            this.rtpSendProfile = source.rtpSendProfile;

            this.rtpReceiveProfile = source.rtpReceiveProfile;

            this.recordXzResourceName = source.recordXzResourceName;

            this.recordWavResourceName = source.recordWavResourceName;

            this.recordG711ResourceName = source.recordG711ResourceName;

            this.recordingResult = source.recordingResult;

            this.teamsMode = source.teamsMode;

            this.geoLocationOne = source.geoLocationOne;

            this.geoLocationTwo = source.geoLocationTwo;

            this.userToUserInfo = source.userToUserInfo;

            this.sipCallId = source.sipCallId;

            this.msCorrelationId = source.msCorrelationId;

            this.stirAttest = source.stirAttest;
        }

        public PbDate getDate() {
            return date;
        }

        public Builder setDate(final PbDate date) {
            // Setters return this so calls can be chained, for example newInstance(d, s, e,
            // dur).setRoute(r).build().
            PbArguments.checkNotNull(date, "date");
            this.date = date;
            return this;
        }

        public PbTimeOfDay getStartTime() {
            return startTime;
        }

        public Builder setStartTime(final PbTimeOfDay startTime) {
            PbArguments.checkNotNull(startTime, "startTime");
            this.startTime = startTime;
            return this;
        }

        public PbOptional<PbTimeOfDay> getConnectTime() {
            return connectTime;
        }

        /**
         * The optional form replaces the current value. Passing PbOptional.empty() clears a
         * connect time set earlier.
         */
        public Builder setConnectTime(final PbOptional<PbTimeOfDay> connectTime) {
            PbArguments.checkNotNull(connectTime, "connectTime");
            this.connectTime = connectTime;
            return this;
        }

        public Builder setConnectTime(final PbTimeOfDay connectTime) {

            // This overload always makes the value present. To clear it, pass PbOptional.empty()
            // to the optional overload.
            return setConnectTime(PbOptional.of(connectTime));
        }

        public PbTimeOfDay getEndTime() {
            return endTime;
        }

        public Builder setEndTime(final PbTimeOfDay endTime) {
            PbArguments.checkNotNull(endTime, "endTime");
            this.endTime = endTime;
            return this;
        }

        public PbOptional<PbEpochTimestamp> getStartTimestamp() {
            return startTimestamp;
        }

        public Builder setStartTimestamp(final PbOptional<PbEpochTimestamp> startTimestamp) {
            PbArguments.checkNotNull(startTimestamp, "startTimestamp");
            this.startTimestamp = startTimestamp;
            return this;
        }

        public Builder setStartTimestamp(final PbEpochTimestamp startTimestamp) {

            return setStartTimestamp(PbOptional.of(startTimestamp));
        }

        public PbOptional<PbEpochTimestamp> getConnectTimestamp() {
            return connectTimestamp;
        }

        public Builder setConnectTimestamp(final PbOptional<PbEpochTimestamp> connectTimestamp) {
            PbArguments.checkNotNull(connectTimestamp, "connectTimestamp");
            this.connectTimestamp = connectTimestamp;
            return this;
        }

        public Builder setConnectTimestamp(final PbEpochTimestamp connectTimestamp) {

            return setConnectTimestamp(PbOptional.of(connectTimestamp));
        }

        public PbOptional<PbEpochTimestamp> getEndTimestamp() {
            return endTimestamp;
        }

        public Builder setEndTimestamp(final PbOptional<PbEpochTimestamp> endTimestamp) {
            PbArguments.checkNotNull(endTimestamp, "endTimestamp");
            this.endTimestamp = endTimestamp;
            return this;
        }

        public Builder setEndTimestamp(final PbEpochTimestamp endTimestamp) {

            return setEndTimestamp(PbOptional.of(endTimestamp));
        }

        public PbDuration getDuration() {
            return duration;
        }

        public Builder setDuration(final PbDuration duration) {
            // A null duration is rejected here. The constructor calls this setter too, so the
            // check also covers newInstance.
            PbArguments.checkNotNull(duration, "duration");
            this.duration = duration;
            return this;
        }

        public PbOptional<PbDuration> getConnectDuration() {
            return connectDuration;
        }

        public Builder setConnectDuration(final PbOptional<PbDuration> connectDuration) {
            PbArguments.checkNotNull(connectDuration, "connectDuration");
            this.connectDuration = connectDuration;
            return this;
        }

        public Builder setConnectDuration(final PbDuration connectDuration) {

            return setConnectDuration(PbOptional.of(connectDuration));
        }

        /**
         * Convenience overload that turns an int into a PbDuration with PbDuration.valueOf.
         */
        public Builder setConnectDuration(final int connectDuration) {

            return setConnectDuration(PbDuration.valueOf(connectDuration));
        }

        public PbOptional<AnmMonitorCallHistoryCallResult> getResult() {
            return result;
        }

        public Builder setResult(final PbOptional<AnmMonitorCallHistoryCallResult> result) {
            PbArguments.checkNotNull(result, "result");
            this.result = result;
            return this;
        }

        public Builder setResult(final AnmMonitorCallHistoryCallResult result) {

            return setResult(PbOptional.of(result));
        }

        public PbOptional<PbNotEmptyString> getNode() {
            return node;
        }

        public Builder setNode(final PbOptional<PbNotEmptyString> node) {
            PbArguments.checkNotNull(node, "node");
            this.node = node;
            return this;
        }

        public Builder setNode(final PbNotEmptyString node) {

            return setNode(PbOptional.of(node));
        }

        public PbOptional<CsObjectRecordName> getNodeObjectName() {
            return nodeObjectName;
        }

        public Builder setNodeObjectName(final PbOptional<CsObjectRecordName> nodeObjectName) {
            PbArguments.checkNotNull(nodeObjectName, "nodeObjectName");
            this.nodeObjectName = nodeObjectName;
            return this;
        }

        public Builder setNodeObjectName(final CsObjectRecordName nodeObjectName) {

            return setNodeObjectName(PbOptional.of(nodeObjectName));
        }

        /**
         * Convenience overload that builds the record name with CsObjectRecordName.newInstance.
         */
        public Builder setNodeObjectName(final String nodeObjectName) {

            return setNodeObjectName(CsObjectRecordName.newInstance(nodeObjectName));
        }

        public PbOptional<PbNotEmptyString> getRoute() {
            return route;
        }

        public Builder setRoute(final PbOptional<PbNotEmptyString> route) {
            PbArguments.checkNotNull(route, "route");
            this.route = route;
            return this;
        }

        public Builder setRoute(final PbNotEmptyString route) {

            return setRoute(PbOptional.of(route));
        }

        public PbOptional<String> getUsedRegistrationClientName() {
            return usedRegistrationClientName;
        }

        public Builder setUsedRegistrationClientName(final PbOptional<String> usedRegistrationClientName) {
            // The null check applies to the optional container. PbOptional.empty() passes and
            // clears the name.
            PbArguments.checkNotNull(usedRegistrationClientName, "usedRegistrationClientName");
            this.usedRegistrationClientName = usedRegistrationClientName;
            return this;
        }

        /**
         * Wraps the name as present even when it is "". Such a name is stored as "" and comes back
         * absent after restore().
         */
        public Builder setUsedRegistrationClientName(final String usedRegistrationClientName) {

            return setUsedRegistrationClientName(PbOptional.of(usedRegistrationClientName));
        }

        public String getUsedTransportIri() {
            return usedTransportIri;
        }

        public Builder setUsedTransportIri(final String usedTransportIri) {
            // Plain text setters reject only null. "" is accepted and is also the default.
            PbArguments.checkNotNull(usedTransportIri, "usedTransportIri");
            this.usedTransportIri = usedTransportIri;
            return this;
        }

        public String getRemoteUserAgent() {
            return remoteUserAgent;
        }

        public Builder setRemoteUserAgent(final String remoteUserAgent) {
            PbArguments.checkNotNull(remoteUserAgent, "remoteUserAgent");
            this.remoteUserAgent = remoteUserAgent;
            return this;
        }

        public String getTelLocalNumber() {
            return telLocalNumber;
        }

        public Builder setTelLocalNumber(final String telLocalNumber) {
            PbArguments.checkNotNull(telLocalNumber, "telLocalNumber");
            this.telLocalNumber = telLocalNumber;
            return this;
        }

        public String getTelLocalName() {
            return telLocalName;
        }

        public Builder setTelLocalName(final String telLocalName) {
            PbArguments.checkNotNull(telLocalName, "telLocalName");
            this.telLocalName = telLocalName;
            return this;
        }

        public PbTagSet getTelLocalTagSet() {
            return telLocalTagSet;
        }

        public Builder setTelLocalTagSet(final PbTagSet telLocalTagSet) {
            // The tag set is kept by reference, and store() later calls encode() on it.
            PbArguments.checkNotNull(telLocalTagSet, "telLocalTagSet");
            this.telLocalTagSet = telLocalTagSet;
            return this;
        }

        public String getTelRemoteNumber() {
            return telRemoteNumber;
        }

        public Builder setTelRemoteNumber(final String telRemoteNumber) {
            PbArguments.checkNotNull(telRemoteNumber, "telRemoteNumber");
            this.telRemoteNumber = telRemoteNumber;
            return this;
        }

        public String getTelRemoteName() {
            return telRemoteName;
        }

        public Builder setTelRemoteName(final String telRemoteName) {
            PbArguments.checkNotNull(telRemoteName, "telRemoteName");
            this.telRemoteName = telRemoteName;
            return this;
        }

        public PbTagSet getTelRemoteTagSet() {
            return telRemoteTagSet;
        }

        public Builder setTelRemoteTagSet(final PbTagSet telRemoteTagSet) {
            PbArguments.checkNotNull(telRemoteTagSet, "telRemoteTagSet");
            this.telRemoteTagSet = telRemoteTagSet;
            return this;
        }

        public String getTelAssertedNumber() {
            return telAssertedNumber;
        }

        public Builder setTelAssertedNumber(final String telAssertedNumber) {
            PbArguments.checkNotNull(telAssertedNumber, "telAssertedNumber");
            this.telAssertedNumber = telAssertedNumber;
            return this;
        }

        public String getTelAssertedName() {
            return telAssertedName;
        }

        public Builder setTelAssertedName(final String telAssertedName) {
            PbArguments.checkNotNull(telAssertedName, "telAssertedName");
            this.telAssertedName = telAssertedName;
            return this;
        }

        public PbTagSet getTelAssertedTagSet() {
            return telAssertedTagSet;
        }

        public Builder setTelAssertedTagSet(final PbTagSet telAssertedTagSet) {
            PbArguments.checkNotNull(telAssertedTagSet, "telAssertedTagSet");
            this.telAssertedTagSet = telAssertedTagSet;
            return this;
        }

        public String getTelReferrerNumber() {
            return telReferrerNumber;
        }

        public Builder setTelReferrerNumber(final String telReferrerNumber) {
            PbArguments.checkNotNull(telReferrerNumber, "telReferrerNumber");
            this.telReferrerNumber = telReferrerNumber;
            return this;
        }

        public String getTelReferrerName() {
            return telReferrerName;
        }

        public Builder setTelReferrerName(final String telReferrerName) {
            PbArguments.checkNotNull(telReferrerName, "telReferrerName");
            this.telReferrerName = telReferrerName;
            return this;
        }

        public PbTagSet getTelReferrerTagSet() {
            return telReferrerTagSet;
        }

        public Builder setTelReferrerTagSet(final PbTagSet telReferrerTagSet) {
            PbArguments.checkNotNull(telReferrerTagSet, "telReferrerTagSet");
            this.telReferrerTagSet = telReferrerTagSet;
            return this;
        }

        public String getTelFirstRedirectNumber() {
            return telFirstRedirectNumber;
        }

        public Builder setTelFirstRedirectNumber(final String telFirstRedirectNumber) {
            PbArguments.checkNotNull(telFirstRedirectNumber, "telFirstRedirectNumber");
            this.telFirstRedirectNumber = telFirstRedirectNumber;
            return this;
        }

        public String getTelFirstRedirectName() {
            return telFirstRedirectName;
        }

        public Builder setTelFirstRedirectName(final String telFirstRedirectName) {
            PbArguments.checkNotNull(telFirstRedirectName, "telFirstRedirectName");
            this.telFirstRedirectName = telFirstRedirectName;
            return this;
        }

        public PbTagSet getTelFirstRedirectTagSet() {
            return telFirstRedirectTagSet;
        }

        public Builder setTelFirstRedirectTagSet(final PbTagSet telFirstRedirectTagSet) {
            PbArguments.checkNotNull(telFirstRedirectTagSet, "telFirstRedirectTagSet");
            this.telFirstRedirectTagSet = telFirstRedirectTagSet;
            return this;
        }

        public String getTelLastRedirectNumber() {
            return telLastRedirectNumber;
        }

        public Builder setTelLastRedirectNumber(final String telLastRedirectNumber) {
            PbArguments.checkNotNull(telLastRedirectNumber, "telLastRedirectNumber");
            this.telLastRedirectNumber = telLastRedirectNumber;
            return this;
        }

        public String getTelLastRedirectName() {
            return telLastRedirectName;
        }

        public Builder setTelLastRedirectName(final String telLastRedirectName) {
            PbArguments.checkNotNull(telLastRedirectName, "telLastRedirectName");
            this.telLastRedirectName = telLastRedirectName;
            return this;
        }

        public PbTagSet getTelLastRedirectTagSet() {
            return telLastRedirectTagSet;
        }

        public Builder setTelLastRedirectTagSet(final PbTagSet telLastRedirectTagSet) {
            PbArguments.checkNotNull(telLastRedirectTagSet, "telLastRedirectTagSet");
            this.telLastRedirectTagSet = telLastRedirectTagSet;
            return this;
        }

        public String getTelElinNumber() {
            return telElinNumber;
        }

        public Builder setTelElinNumber(final String telElinNumber) {
            PbArguments.checkNotNull(telElinNumber, "telElinNumber");
            this.telElinNumber = telElinNumber;
            return this;
        }

        public String getTelElinName() {
            return telElinName;
        }

        public Builder setTelElinName(final String telElinName) {
            PbArguments.checkNotNull(telElinName, "telElinName");
            this.telElinName = telElinName;
            return this;
        }

        public PbTagSet getTelElinTagSet() {
            return telElinTagSet;
        }

        public Builder setTelElinTagSet(final PbTagSet telElinTagSet) {
            PbArguments.checkNotNull(telElinTagSet, "telElinTagSet");
            this.telElinTagSet = telElinTagSet;
            return this;
        }

        public PbOptional<SipbnSipIri> getSipLocalUri() {
            return sipLocalUri;
        }

        public Builder setSipLocalUri(final PbOptional<SipbnSipIri> sipLocalUri) {
            // PbOptional.empty() is accepted. It is the same state restore() leaves when the
            // stored URI does not parse.
            PbArguments.checkNotNull(sipLocalUri, "sipLocalUri");
            this.sipLocalUri = sipLocalUri;
            return this;
        }

        public Builder setSipLocalUri(final SipbnSipIri sipLocalUri) {

            return setSipLocalUri(PbOptional.of(sipLocalUri));
        }

        public String getSipLocalName() {
            return sipLocalName;
        }

        public Builder setSipLocalName(final String sipLocalName) {
            PbArguments.checkNotNull(sipLocalName, "sipLocalName");
            this.sipLocalName = sipLocalName;
            return this;
        }

        public PbOptional<SipbnSipIri> getSipRemoteUri() {
            return sipRemoteUri;
        }

        public Builder setSipRemoteUri(final PbOptional<SipbnSipIri> sipRemoteUri) {
            PbArguments.checkNotNull(sipRemoteUri, "sipRemoteUri");
            this.sipRemoteUri = sipRemoteUri;
            return this;
        }

        public Builder setSipRemoteUri(final SipbnSipIri sipRemoteUri) {

            return setSipRemoteUri(PbOptional.of(sipRemoteUri));
        }

        public String getSipRemoteName() {
            return sipRemoteName;
        }

        public Builder setSipRemoteName(final String sipRemoteName) {
            PbArguments.checkNotNull(sipRemoteName, "sipRemoteName");
            this.sipRemoteName = sipRemoteName;
            return this;
        }

        public PbOptional<SipbnSipIri> getSipAssertedUri() {
            return sipAssertedUri;
        }

        public Builder setSipAssertedUri(final PbOptional<SipbnSipIri> sipAssertedUri) {
            PbArguments.checkNotNull(sipAssertedUri, "sipAssertedUri");
            this.sipAssertedUri = sipAssertedUri;
            return this;
        }

        public Builder setSipAssertedUri(final SipbnSipIri sipAssertedUri) {

            return setSipAssertedUri(PbOptional.of(sipAssertedUri));
        }

        public String getSipAssertedName() {
            return sipAssertedName;
        }

        public Builder setSipAssertedName(final String sipAssertedName) {
            PbArguments.checkNotNull(sipAssertedName, "sipAssertedName");
            this.sipAssertedName = sipAssertedName;
            return this;
        }

        public PbOptional<SipbnSipIri> getSipReferrerUri() {
            return sipReferrerUri;
        }

        public Builder setSipReferrerUri(final PbOptional<SipbnSipIri> sipReferrerUri) {
            PbArguments.checkNotNull(sipReferrerUri, "sipReferrerUri");
            this.sipReferrerUri = sipReferrerUri;
            return this;
        }

        public Builder setSipReferrerUri(final SipbnSipIri sipReferrerUri) {

            return setSipReferrerUri(PbOptional.of(sipReferrerUri));
        }

        public String getSipReferrerName() {
            return sipReferrerName;
        }

        public Builder setSipReferrerName(final String sipReferrerName) {
            PbArguments.checkNotNull(sipReferrerName, "sipReferrerName");
            this.sipReferrerName = sipReferrerName;
            return this;
        }

        public PbOptional<SipbnSipIri> getSipFirstRedirectUri() {
            return sipFirstRedirectUri;
        }

        public Builder setSipFirstRedirectUri(final PbOptional<SipbnSipIri> sipFirstRedirectUri) {
            PbArguments.checkNotNull(sipFirstRedirectUri, "sipFirstRedirectUri");
            this.sipFirstRedirectUri = sipFirstRedirectUri;
            return this;
        }

        public Builder setSipFirstRedirectUri(final SipbnSipIri sipFirstRedirectUri) {

            return setSipFirstRedirectUri(PbOptional.of(sipFirstRedirectUri));
        }

        public String getSipFirstRedirectName() {
            return sipFirstRedirectName;
        }

        public Builder setSipFirstRedirectName(final String sipFirstRedirectName) {
            PbArguments.checkNotNull(sipFirstRedirectName, "sipFirstRedirectName");
            this.sipFirstRedirectName = sipFirstRedirectName;
            return this;
        }

        public PbOptional<SipbnSipIri> getSipLastRedirectUri() {
            return sipLastRedirectUri;
        }

        public Builder setSipLastRedirectUri(final PbOptional<SipbnSipIri> sipLastRedirectUri) {
            PbArguments.checkNotNull(sipLastRedirectUri, "sipLastRedirectUri");
            this.sipLastRedirectUri = sipLastRedirectUri;
            return this;
        }

        public Builder setSipLastRedirectUri(final SipbnSipIri sipLastRedirectUri) {

            return setSipLastRedirectUri(PbOptional.of(sipLastRedirectUri));
        }

        public String getSipLastRedirectName() {
            return sipLastRedirectName;
        }

        public Builder setSipLastRedirectName(final String sipLastRedirectName) {
            PbArguments.checkNotNull(sipLastRedirectName, "sipLastRedirectName");
            this.sipLastRedirectName = sipLastRedirectName;
            return this;
        }

        public PbOptional<JsonObject> getSipCustomHeaders() {
            return sipCustomHeaders;
        }

        public Builder setSipCustomHeaders(final PbOptional<JsonObject> sipCustomHeaders) {
            // Either overload replaces any headers set before. Nothing is merged.
            PbArguments.checkNotNull(sipCustomHeaders, "sipCustomHeaders");
            this.sipCustomHeaders = sipCustomHeaders;
            return this;
        }

        public Builder setSipCustomHeaders(final JsonObject sipCustomHeaders) {

            return setSipCustomHeaders(PbOptional.of(sipCustomHeaders));
        }

        public PbOptional<SipsnStatusCode> getSipEndReason() {
            return sipEndReason;
        }

        public Builder setSipEndReason(final PbOptional<SipsnStatusCode> sipEndReason) {
            // The end reason is persisted through intValue(), so the code set here determines the
            // stored int.
            PbArguments.checkNotNull(sipEndReason, "sipEndReason");
            this.sipEndReason = sipEndReason;
            return this;
        }

        public Builder setSipEndReason(final SipsnStatusCode sipEndReason) {

            return setSipEndReason(PbOptional.of(sipEndReason));
        }

        public PbOptional<AnmMonitorTransportProtocol> getTransportProtocol() {
            return transportProtocol;
        }

        public Builder setTransportProtocol(final PbOptional<AnmMonitorTransportProtocol> transportProtocol) {
            PbArguments.checkNotNull(transportProtocol, "transportProtocol");
            this.transportProtocol = transportProtocol;
            return this;
        }

        public Builder setTransportProtocol(final AnmMonitorTransportProtocol transportProtocol) {

            return setTransportProtocol(PbOptional.of(transportProtocol));
        }

        public PbOptional<AnmMonitorSignalingProtocol> getSignalingProtocol() {
            return signalingProtocol;
        }

        public Builder setSignalingProtocol(final PbOptional<AnmMonitorSignalingProtocol> signalingProtocol) {
            PbArguments.checkNotNull(signalingProtocol, "signalingProtocol");
            this.signalingProtocol = signalingProtocol;
            return this;
        }

        public Builder setSignalingProtocol(final AnmMonitorSignalingProtocol signalingProtocol) {

            return setSignalingProtocol(PbOptional.of(signalingProtocol));
        }

        public PbOptional<AnmMonitorCallTerminationOriginator> getTerminatedBy() {
            return terminatedBy;
        }

        public Builder setTerminatedBy(final PbOptional<AnmMonitorCallTerminationOriginator> terminatedBy) {
            // Clearing with PbOptional.empty() makes store() write no key for this value.
            PbArguments.checkNotNull(terminatedBy, "terminatedBy");
            this.terminatedBy = terminatedBy;
            return this;
        }

        public Builder setTerminatedBy(final AnmMonitorCallTerminationOriginator terminatedBy) {

            return setTerminatedBy(PbOptional.of(terminatedBy));
        }

        public PbOptional<AnmMonitorMediaCodec> getMediaSendCodec() {
            return mediaSendCodec;
        }

        public Builder setMediaSendCodec(final PbOptional<AnmMonitorMediaCodec> mediaSendCodec) {
            PbArguments.checkNotNull(mediaSendCodec, "mediaSendCodec");
            this.mediaSendCodec = mediaSendCodec;
            return this;
        }

        public Builder setMediaSendCodec(final AnmMonitorMediaCodec mediaSendCodec) {

            return setMediaSendCodec(PbOptional.of(mediaSendCodec));
        }

        public PbOptional<AnmMonitorMediaCodec> getMediaReceiveCodec() {
            return mediaReceiveCodec;
        }

        public Builder setMediaReceiveCodec(final PbOptional<AnmMonitorMediaCodec> mediaReceiveCodec) {
            PbArguments.checkNotNull(mediaReceiveCodec, "mediaReceiveCodec");
            this.mediaReceiveCodec = mediaReceiveCodec;
            return this;
        }

        public Builder setMediaReceiveCodec(final AnmMonitorMediaCodec mediaReceiveCodec) {

            return setMediaReceiveCodec(PbOptional.of(mediaReceiveCodec));
        }

        public PbOptional<PbIntUnsigned> getRtpPacketsLost() {
            return rtpPacketsLost;
        }

        public Builder setRtpPacketsLost(final PbOptional<PbIntUnsigned> rtpPacketsLost) {
            // The optional form is kept as given. Only the int overloads go through
            // PbIntUnsigned.valueOf.
            PbArguments.checkNotNull(rtpPacketsLost, "rtpPacketsLost");
            this.rtpPacketsLost = rtpPacketsLost;
            return this;
        }

        public Builder setRtpPacketsLost(final PbIntUnsigned rtpPacketsLost) {

            return setRtpPacketsLost(PbOptional.of(rtpPacketsLost));
        }

        /**
         * Convenience overload that converts an int with PbIntUnsigned.valueOf, which decides what
         * happens to negative input.
         */
        public Builder setRtpPacketsLost(final int rtpPacketsLost) {

            return setRtpPacketsLost(PbIntUnsigned.valueOf(rtpPacketsLost));
        }

        public PbOptional<PbIntUnsigned> getRtpPacketLossOccurrences() {
            return rtpPacketLossOccurrences;
        }

        public Builder setRtpPacketLossOccurrences(final PbOptional<PbIntUnsigned> rtpPacketLossOccurrences) {
            PbArguments.checkNotNull(rtpPacketLossOccurrences, "rtpPacketLossOccurrences");
            this.rtpPacketLossOccurrences = rtpPacketLossOccurrences;
            return this;
        }

        public Builder setRtpPacketLossOccurrences(final PbIntUnsigned rtpPacketLossOccurrences) {

            return setRtpPacketLossOccurrences(PbOptional.of(rtpPacketLossOccurrences));
        }

        public Builder setRtpPacketLossOccurrences(final int rtpPacketLossOccurrences) {

            // Same int conversion as setRtpPacketsLost(int). PbIntUnsigned.valueOf decides how
            // out-of-range input is handled.
            return setRtpPacketLossOccurrences(PbIntUnsigned.valueOf(rtpPacketLossOccurrences));
        }

        public PbOptional<PbIntUnsigned> getRtpSendPacketsLost() {
            return rtpSendPacketsLost;
        }

        public Builder setRtpSendPacketsLost(final PbOptional<PbIntUnsigned> rtpSendPacketsLost) {
            PbArguments.checkNotNull(rtpSendPacketsLost, "rtpSendPacketsLost");
            this.rtpSendPacketsLost = rtpSendPacketsLost;
            return this;
        }

        public Builder setRtpSendPacketsLost(final PbIntUnsigned rtpSendPacketsLost) {

            return setRtpSendPacketsLost(PbOptional.of(rtpSendPacketsLost));
        }

        public Builder setRtpSendPacketsLost(final int rtpSendPacketsLost) {

            return setRtpSendPacketsLost(PbIntUnsigned.valueOf(rtpSendPacketsLost));
        }

        public PbOptional<PbIntUnsigned> getRtpSendPacketLossOccurrences() {
            return rtpSendPacketLossOccurrences;
        }

        public Builder setRtpSendPacketLossOccurrences(final PbOptional<PbIntUnsigned> rtpSendPacketLossOccurrences) {
            PbArguments.checkNotNull(rtpSendPacketLossOccurrences, "rtpSendPacketLossOccurrences");
            this.rtpSendPacketLossOccurrences = rtpSendPacketLossOccurrences;
            return this;
        }

        public Builder setRtpSendPacketLossOccurrences(final PbIntUnsigned rtpSendPacketLossOccurrences) {

            return setRtpSendPacketLossOccurrences(PbOptional.of(rtpSendPacketLossOccurrences));
        }

        public Builder setRtpSendPacketLossOccurrences(final int rtpSendPacketLossOccurrences) {

            return setRtpSendPacketLossOccurrences(PbIntUnsigned.valueOf(rtpSendPacketLossOccurrences));
        }

        public PbOptional<PbIntUnsigned> getRtpReceiveTotalPackets() {
            return rtpReceiveTotalPackets;
        }

        public Builder setRtpReceiveTotalPackets(final PbOptional<PbIntUnsigned> rtpReceiveTotalPackets) {
            PbArguments.checkNotNull(rtpReceiveTotalPackets, "rtpReceiveTotalPackets");
            this.rtpReceiveTotalPackets = rtpReceiveTotalPackets;
            return this;
        }

        public Builder setRtpReceiveTotalPackets(final PbIntUnsigned rtpReceiveTotalPackets) {

            return setRtpReceiveTotalPackets(PbOptional.of(rtpReceiveTotalPackets));
        }

        public Builder setRtpReceiveTotalPackets(final int rtpReceiveTotalPackets) {

            return setRtpReceiveTotalPackets(PbIntUnsigned.valueOf(rtpReceiveTotalPackets));
        }

        public PbOptional<PbIntUnsigned> getRtpSendTotalPackets() {
            return rtpSendTotalPackets;
        }

        public Builder setRtpSendTotalPackets(final PbOptional<PbIntUnsigned> rtpSendTotalPackets) {
            PbArguments.checkNotNull(rtpSendTotalPackets, "rtpSendTotalPackets");
            this.rtpSendTotalPackets = rtpSendTotalPackets;
            return this;
        }

        public Builder setRtpSendTotalPackets(final PbIntUnsigned rtpSendTotalPackets) {

            return setRtpSendTotalPackets(PbOptional.of(rtpSendTotalPackets));
        }

        public Builder setRtpSendTotalPackets(final int rtpSendTotalPackets) {

            return setRtpSendTotalPackets(PbIntUnsigned.valueOf(rtpSendTotalPackets));
        }

        public PbOptional<AnmMonitorRtpProfile> getRtpSendProfile() {
            return rtpSendProfile;
        }

        public Builder setRtpSendProfile(final PbOptional<AnmMonitorRtpProfile> rtpSendProfile) {
            // An empty profile is written as "unknown" by store().
            PbArguments.checkNotNull(rtpSendProfile, "rtpSendProfile");
            this.rtpSendProfile = rtpSendProfile;
            return this;
        }

        public Builder setRtpSendProfile(final AnmMonitorRtpProfile rtpSendProfile) {

            return setRtpSendProfile(PbOptional.of(rtpSendProfile));
        }

        public PbOptional<AnmMonitorRtpProfile> getRtpReceiveProfile() {
            return rtpReceiveProfile;
        }

        public Builder setRtpReceiveProfile(final PbOptional<AnmMonitorRtpProfile> rtpReceiveProfile) {
            PbArguments.checkNotNull(rtpReceiveProfile, "rtpReceiveProfile");
            this.rtpReceiveProfile = rtpReceiveProfile;
            return this;
        }

        public Builder setRtpReceiveProfile(final AnmMonitorRtpProfile rtpReceiveProfile) {

            return setRtpReceiveProfile(PbOptional.of(rtpReceiveProfile));
        }

        public PbOptional<ResName> getRecordXzResourceName() {
            return recordXzResourceName;
        }

        public Builder setRecordXzResourceName(final PbOptional<ResName> recordXzResourceName) {
            // An empty resource name is written as "" by store().
            PbArguments.checkNotNull(recordXzResourceName, "recordXzResourceName");
            this.recordXzResourceName = recordXzResourceName;
            return this;
        }

        public Builder setRecordXzResourceName(final ResName recordXzResourceName) {

            return setRecordXzResourceName(PbOptional.of(recordXzResourceName));
        }

        public PbOptional<ResName> getRecordWavResourceName() {
            return recordWavResourceName;
        }

        public Builder setRecordWavResourceName(final PbOptional<ResName> recordWavResourceName) {
            PbArguments.checkNotNull(recordWavResourceName, "recordWavResourceName");
            this.recordWavResourceName = recordWavResourceName;
            return this;
        }

        public Builder setRecordWavResourceName(final ResName recordWavResourceName) {

            return setRecordWavResourceName(PbOptional.of(recordWavResourceName));
        }

        public PbOptional<ResName> getRecordG711ResourceName() {
            return recordG711ResourceName;
        }

        public Builder setRecordG711ResourceName(final PbOptional<ResName> recordG711ResourceName) {
            PbArguments.checkNotNull(recordG711ResourceName, "recordG711ResourceName");
            this.recordG711ResourceName = recordG711ResourceName;
            return this;
        }

        public Builder setRecordG711ResourceName(final ResName recordG711ResourceName) {

            return setRecordG711ResourceName(PbOptional.of(recordG711ResourceName));
        }

        public PbOptional<AnmMonitorRecordingResult> getRecordingResult() {
            return recordingResult;
        }

        public Builder setRecordingResult(final PbOptional<AnmMonitorRecordingResult> recordingResult) {
            // An empty recording result leaves its key out of the store.
            PbArguments.checkNotNull(recordingResult, "recordingResult");
            this.recordingResult = recordingResult;
            return this;
        }

        public Builder setRecordingResult(final AnmMonitorRecordingResult recordingResult) {

            return setRecordingResult(PbOptional.of(recordingResult));
        }

        public PbOptional<AnmMonitorTeamsMode> getTeamsMode() {
            return teamsMode;
        }

        public Builder setTeamsMode(final PbOptional<AnmMonitorTeamsMode> teamsMode) {
            PbArguments.checkNotNull(teamsMode, "teamsMode");
            this.teamsMode = teamsMode;
            return this;
        }

        public Builder setTeamsMode(final AnmMonitorTeamsMode teamsMode) {

            return setTeamsMode(PbOptional.of(teamsMode));
        }

        public String getGeoLocationOne() {
            return geoLocationOne;
        }

        public Builder setGeoLocationOne(final String geoLocationOne) {
            // Null is rejected. "" is a normal value and is the builder's starting value.
            PbArguments.checkNotNull(geoLocationOne, "geoLocationOne");
            this.geoLocationOne = geoLocationOne;
            return this;
        }

        public String getGeoLocationTwo() {
            return geoLocationTwo;
        }

        public Builder setGeoLocationTwo(final String geoLocationTwo) {
            PbArguments.checkNotNull(geoLocationTwo, "geoLocationTwo");
            this.geoLocationTwo = geoLocationTwo;
            return this;
        }

        public String getUserToUserInfo() {
            return userToUserInfo;
        }

        public Builder setUserToUserInfo(final String userToUserInfo) {
            PbArguments.checkNotNull(userToUserInfo, "userToUserInfo");
            this.userToUserInfo = userToUserInfo;
            return this;
        }

        public PbOptional<String> getSipCallId() {
            return sipCallId;
        }

        public Builder setSipCallId(final PbOptional<String> sipCallId) {
            // The optional form lets a caller clear the call id. The String overload always makes
            // it present, even for "".
            PbArguments.checkNotNull(sipCallId, "sipCallId");
            this.sipCallId = sipCallId;
            return this;
        }

        public Builder setSipCallId(final String sipCallId) {

            return setSipCallId(PbOptional.of(sipCallId));
        }

        public PbOptional<String> getMsCorrelationId() {
            return msCorrelationId;
        }

        public Builder setMsCorrelationId(final PbOptional<String> msCorrelationId) {
            PbArguments.checkNotNull(msCorrelationId, "msCorrelationId");
            this.msCorrelationId = msCorrelationId;
            return this;
        }

        public Builder setMsCorrelationId(final String msCorrelationId) {

            return setMsCorrelationId(PbOptional.of(msCorrelationId));
        }

        public AnmMonitorCallHistoryStirAttestLevel getStirAttest() {
            return stirAttest;
        }

        public Builder setStirAttest(final AnmMonitorCallHistoryStirAttestLevel stirAttest) {
            // There is no optional form here. A call always carries a level, NONE when nothing
            // else is set.
            PbArguments.checkNotNull(stirAttest, "stirAttest");
            this.stirAttest = stirAttest;
            return this;
        }

        /**
         * Each call builds a new immutable call from the current state. Later setter calls do not
         * affect calls already built.
         */
        public AnmMonitorCallHistoryCall build() {

            return new AnmMonitorCallHistoryCall(this);
        }

        /**
         * Builds a full call on every use, so it reflects the current builder state.
         */
        public PbStore store() {

            return build().store();
        }

        /**
         * Each call builds a full call first. This copies every field on every use, and unlike the
         * call's own hash the result is not cached.
         */
        @Override
        public int hashCode() {

            // Hash and equality are those of the call the builder would produce. Two builders are
            // equal when they would build equal calls. A builder used as a map key must not be
            // changed afterwards.
            return build().hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            // Identity is checked first, so comparing a builder with itself builds nothing.
            if (this == obj) {

                return true;
            }

            // A builder never equals a built call, even the one it would produce, because the
            // types differ.
            if (!(obj instanceof Builder)) {

                return false;
            }
            final Builder other = (Builder) obj;

            // Both sides are built and the results compared, so each comparison costs two full
            // builds.
            return build().equals(other.build());
        }

        /**
         * Shows the stored form of the call this builder would build at this moment.
         */
        @Override
        public String toString() {

            return build().toString();
        }
    }

    /**
     * Store keys for each field. The key strings are the persisted format, so renaming one means
     * records stored under the old key will no longer be found on restore.
     */
    private static enum Values implements PbStoreField {

        /**
         * Constant names are used only in code. The string arguments are the keys that end up in
         * each store.
         */
        DATE("date"),

        START_TIME("startTime"),

        CONNECT_TIME("connectTime"),

        END_TIME("endTime"),

        START_TIMESTAMP("startTimestamp"),

        CONNECT_TIMESTAMP("connectTimestamp"),

        END_TIMESTAMP("endTimestamp"),

        DURATION("duration"),

        CONNECT_DURATION("connectDuration"),

        RESULT("result"),

        NODE("node"),

        NODE_OBJECT_NAME("nodeObjectName"),

        ROUTE("route"),

        USED_REGISTRATION_CLIENT_NAME("usedRegistrationClientName"),

        USED_TRANSPORT_IRI("usedTransportIri"),

        REMOTE_USER_AGENT("remoteUserAgent"),

        TEL_LOCAL_NUMBER("telLocalNumber"),

        TEL_LOCAL_NAME("telLocalName"),

        TEL_LOCAL_TAG_SET("telLocalTagSet"),

        TEL_REMOTE_NUMBER("telRemoteNumber"),

        TEL_REMOTE_NAME("telRemoteName"),

        TEL_REMOTE_TAG_SET("telRemoteTagSet"),

        TEL_ASSERTED_NUMBER("telAssertedNumber"),

        TEL_ASSERTED_NAME("telAssertedName"),

        TEL_ASSERTED_TAG_SET("telAssertedTagSet"),

        TEL_REFERRER_NUMBER("telReferrerNumber"),

        TEL_REFERRER_NAME("telReferrerName"),

        TEL_REFERRER_TAG_SET("telReferrerTagSet"),

        TEL_FIRST_REDIRECT_NUMBER("telFirstRedirectNumber"),

        TEL_FIRST_REDIRECT_NAME("telFirstRedirectName"),

        TEL_FIRST_REDIRECT_TAG_SET("telFirstRedirectTagSet"),

        TEL_LAST_REDIRECT_NUMBER("telLastRedirectNumber"),

        TEL_LAST_REDIRECT_NAME("telLastRedirectName"),

        TEL_LAST_REDIRECT_TAG_SET("telLastRedirectTagSet"),

        TEL_ELIN_NUMBER("telElinNumber"),

        TEL_ELIN_NAME("telElinName"),

        TEL_ELIN_TAG_SET("telElinTagSet"),

        SIP_LOCAL_URI("sipLocalUri"),

        SIP_LOCAL_NAME("sipLocalName"),

        SIP_REMOTE_URI("sipRemoteUri"),

        SIP_REMOTE_NAME("sipRemoteName"),

        SIP_ASSERTED_URI("sipAssertedUri"),

        SIP_ASSERTED_NAME("sipAssertedName"),

        SIP_REFERRER_URI("sipReferrerUri"),

        SIP_REFERRER_NAME("sipReferrerName"),

        SIP_FIRST_REDIRECT_URI("sipFirstRedirectUri"),

        SIP_FIRST_REDIRECT_NAME("sipFirstRedirectName"),

        SIP_LAST_REDIRECT_URI("sipLastRedirectUri"),

        SIP_LAST_REDIRECT_NAME("sipLastRedirectName"),

        SIP_CUSTOM_HEADERS("sipCustomHeaders"),

        SIP_END_REASON("sipEndReason"),

        TRANSPORT_PROTOCOL("transportProtocol"),

        SIGNALING_PROTOCOL("signalingProtocol"),

        /**
         * The key text "terminateBy" differs from the field name terminatedBy. Changing it would
         * stop older stored records from restoring this value.
         */
        TERMINATE_BY("terminateBy"),

        MEDIA_SEND_CODEC("mediaSendCodec"),

        MEDIA_RECEIVE_CODEC("mediaReceiveCodec"),

        RTP_PACKETS_LOST("rtpPacketsLost"),

        RTP_PACKET_LOSS_OCCURRENCES("rtpPacketLossOccurrences"),

        RTP_SEND_PACKETS_LOST("rtpSendPacketsLost"),

        RTP_SEND_PACKET_LOSS_OCCURRENCES("rtpSendPacketLossOccurrences"),

        RTP_RECEIVE_TOTAL_PACKETS("rtpReceiveTotalPackets"),

        RTP_SEND_TOTAL_PACKETS("rtpSendTotalPackets"),

        RTP_SEND_PROFILE("rtpSendProfile"),

        RTP_RECEIVE_PROFILE("rtpReceiveProfile"),

        RECORD_XZ_RESOURCE_NAME("recordXzResourceName"),

        RECORD_WAV_RESOURCE_NAME("recordWavResourceName"),

        RECORD_G711_RESOURCE_NAME("recordG711ResourceName"),

        RECORDING_RESULT("recordingResult"),

        TEAMS_MODE("teamsMode"),

        GEO_LOCATION_ONE("geoLocationOne"),

        GEO_LOCATION_TWO("geoLocationTwo"),

        USER_TO_USER_INFO("userToUserInfo"),

        SIP_CALL_ID("sipCallId"),

        MS_CORRELATION_ID("msCorrelationId"),

        STIR_ATTEST("stirAttest");

        private final PbStoreAddress address;

        private Values(final String address) {
            // A null key text would fail here while the enum is initialised, so the error would
            // appear on the first use of Values.
            PbArguments.checkNotNull(address, "address");

            // The address object is created once per constant and reused for every store and
            // restore.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress() {

            // Returns the same instance on every call, so store() and restore() address each field
            // through identical keys.
            return address;
        }
    }
}
