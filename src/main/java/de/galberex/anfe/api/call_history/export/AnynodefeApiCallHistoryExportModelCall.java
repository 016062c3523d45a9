/*
 * Wraps one call-history record as a view for export templates, using FreeMarker's SimpleDate and
 * TemplateDateModel types for the start and end times. The constructor works out those times and
 * the three recording URL maps once, while the other getters read the wrapped call each time they
 * are invoked. The Type value decides which side of the call, local or remote, counts as source
 * and which as destination. For each party there is a conceal count: when it is nonzero, the
 * trailing characters of that party's dial string and SIP user part become 'X' and its display
 * names become "XXX". Equality and hashing use only the call, the type and the connected flag.
 */
package de.galberex.anfe.api.call_history.export;

import com.google.common.collect.ImmutableSortedMap;

import de.galberex.anfe.monitor.call_history.CallHistoryCallUtils;
import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDuration;
import de.galberex.base.EncodingException;
import de.galberex.pb.PbEpochTimestamp;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbNotEmptyString;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.http.url.Url;
import de.galberex.xzwo.anm_monitor.AnmMonitorCallTerminationOriginator;
import de.galberex.xzwo.anm_monitor.AnmMonitorMediaCodec;
import de.galberex.xzwo.anm_monitor.AnmMonitorRecordingResult;
import de.galberex.xzwo.anm_monitor.AnmMonitorRtpProfile;
import de.galberex.xzwo.anm_monitor.AnmMonitorSignalingProtocol;
import de.galberex.xzwo.anm_monitor.AnmMonitorTeamsMode;
import de.galberex.xzwo.anm_monitor.AnmMonitorTransportProtocol;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorCallHistoryCall;
import de.galberex.xzwo.res.ResNameComponent;
import de.galberex.xzwo.sipbn.SipbnSipIri;
import de.galberex.xzwo.sipsn.SipsnStatusCode;

import freemarker.template.SimpleDate;
import freemarker.template.TemplateDateModel;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * All fields are final; the dates and recording maps are fixed at construction, while the other
 * values come from the wrapped call whenever a getter runs.
 */
public final class AnynodefeApiCallHistoryExportModelCall {
    
    /**
     * Selects the perspective for the source and destination getters: INCOMING_CALL maps source to
     * the remote party and destination to the local one, and OUTGOING_CALL swaps them.
     */
    public static enum Type {
        INCOMING_CALL,
        OUTGOING_CALL
    }
    
    /**
     * Wrapped history record; it is the input to nearly every getter and is one of the three
     * fields used by equals and hashCode.
     */
    private final AnmMonitorCallHistoryCall call;
    
    private final Type type;
    /**
     * Supplied by the caller rather than derived from the call record; getConnected returns it
     * unchanged, and equals and hashCode include it.
     */
    private final boolean connected;
    /**
     * Each concealed count is the number of trailing characters of the matching dial string to
     * overwrite with 'X'; zero leaves the string, its display names and its SIP URI user part
     * untouched.
     */
    private final PbIntUnsigned concealedSourceDialStringChars;
    private final PbIntUnsigned concealedDestinationDialStringChars;
    private final PbIntUnsigned concealedAssertedDialStringChars;
    private final PbIntUnsigned concealedReferrerDialStringChars;
    private final PbIntUnsigned concealedFirstRedirectDialStringChars;
    private final PbIntUnsigned concealedLastRedirectDialStringChars;
    private final PbIntUnsigned concealedElinDialStringChars;
    /**
     * Both times are stored as DATETIME models so a template can format the date part and the time
     * part from the same value.
     */
    private final SimpleDate startDateTime;
    private final SimpleDate endDateTime;
    /**
     * Recording maps keyed by the name component's string form with the encoded URL as value, kept
     * in natural String order.
     */
    private final ImmutableSortedMap<String, String> xzrecRecordings;
    private final ImmutableSortedMap<String, String> wavRecordings;
    private final ImmutableSortedMap<String, String> g711Recordings;
    
    /**
     * Only public way to build an instance; forwards every argument unchanged to the private
     * constructor, which performs the null checks and computes the derived fields.
     */
    public static AnynodefeApiCallHistoryExportModelCall newInstance(
            final AnmMonitorCallHistoryCall call,
            final Type type,
            final boolean connected,
            final PbIntUnsigned concealedSourceDialStringChars,
            final PbIntUnsigned concealedDestinationDialStringChars,
            final PbIntUnsigned concealedAssertedDialStringChars,
            final PbIntUnsigned concealedReferrerDialStringChars,
            final PbIntUnsigned concealedFirstRedirectDialStringChars,
            final PbIntUnsigned concealedLastRedirectDialStringChars,
            final PbIntUnsigned concealedElinDialStringChars,
            final Url requestBaseUrl)
    {
        return new AnynodefeApiCallHistoryExportModelCall(
                call,
                type,
                connected,
                concealedSourceDialStringChars,
                concealedDestinationDialStringChars,
                concealedAssertedDialStringChars,
                concealedReferrerDialStringChars,
                concealedFirstRedirectDialStringChars,
                concealedLastRedirectDialStringChars,
                concealedElinDialStringChars,
                requestBaseUrl);
    }
    
    /**
     * Converts each name-to-URL entry into two strings; an entry whose URL throws
     * EncodingException is skipped, so three input recordings with one failing encode give a
     * two-entry result rather than an exception.
     */
    @Nonnull
    private static ImmutableSortedMap<String, String> recordingUrlsToStringMap(@Nonnull final ImmutableSortedMap<ResNameComponent, Url> recordingUrls) {
        PbArguments.checkNotNull(recordingUrls, "recordingUrls");
        
        final TreeMap<String, String> result = new TreeMap<>();
        for (final Map.Entry<ResNameComponent, Url> entry : recordingUrls.entrySet()) {
            try {
                final String key = entry.getKey().toString();
                final String value = entry.getValue().encode();
                result.put(key, value);
            }
            catch (final EncodingException e) {
                // NOP
            }
        }
        // copyOfSorted keeps the TreeMap's natural String ordering, so templates iterate the
        // recordings in key order.
        return ImmutableSortedMap.copyOfSorted(result);
    }
    
    private AnynodefeApiCallHistoryExportModelCall(
            @Nonnull final AnmMonitorCallHistoryCall call,
            @Nonnull final Type type,
            final boolean connected,
            @Nonnull final PbIntUnsigned concealedSourceDialStringChars,
            @Nonnull final PbIntUnsigned concealedDestinationDialStringChars,
            @Nonnull final PbIntUnsigned concealedAssertedDialStringChars,
            @Nonnull final PbIntUnsigned concealedReferrerDialStringChars,
            @Nonnull final PbIntUnsigned concealedFirstRedirectDialStringChars,
            @Nonnull final PbIntUnsigned concealedLastRedirectDialStringChars,
            @Nonnull final PbIntUnsigned concealedElinDialStringChars,
            @Nonnull final Url requestBaseUrl)
    {
        PbArguments.checkNotNull(call, "call");
        PbArguments.checkNotNull(concealedSourceDialStringChars, "concealedSourceDialStringChars");
        PbArguments.checkNotNull(concealedDestinationDialStringChars, "concealedDestinationDialStringChars");
        PbArguments.checkNotNull(concealedAssertedDialStringChars, "concealedAssertedDialStringChars");
        PbArguments.checkNotNull(concealedReferrerDialStringChars, "concealedReferrerDialStringChars");
        PbArguments.checkNotNull(concealedFirstRedirectDialStringChars, "concealedFirstRedirectDialStringChars");
        PbArguments.checkNotNull(concealedLastRedirectDialStringChars, "concealedLastRedirectDialStringChars");
        PbArguments.checkNotNull(concealedElinDialStringChars, "concealedElinDialStringChars");
        PbArguments.checkNotNull(requestBaseUrl, "requestBaseUrl");
        
        this.call = call;
        this.type = type;
        this.connected = connected;
        this.concealedSourceDialStringChars = concealedSourceDialStringChars;
        this.concealedDestinationDialStringChars = concealedDestinationDialStringChars;
        this.concealedAssertedDialStringChars = concealedAssertedDialStringChars;
        this.concealedReferrerDialStringChars = concealedReferrerDialStringChars;
        this.concealedFirstRedirectDialStringChars = concealedFirstRedirectDialStringChars;
        this.concealedLastRedirectDialStringChars = concealedLastRedirectDialStringChars;
        this.concealedElinDialStringChars = concealedElinDialStringChars;
        
        // The epoch timestamp is preferred when present and passed to Date(long), which treats it
        // as milliseconds since the epoch; otherwise the record's date-time value is converted
        // with toDate.
        final Date startDate;
        if (call.getStartTimestamp().isPresent()) {
            startDate = new Date(call.getStartTimestamp().get().getValue());
        }
        else {
            startDate = call.getStartDateTime().toDate();
        }
        // Same choice as for the start time, made independently, so a record may take its start
        // from the timestamp and its end from the date-time value.
        final Date endDate;
        if (call.getEndTimestamp().isPresent()) {
            endDate = new Date(call.getEndTimestamp().get().getValue());
        }
        else {
            endDate = call.getEndDateTime().toDate();
        }
        this.startDateTime = new SimpleDate(startDate, TemplateDateModel.DATETIME);
        this.endDateTime = new SimpleDate(endDate, TemplateDateModel.DATETIME);
        
        // Recording URLs are resolved against requestBaseUrl here, once, so the base URL is not
        // kept as a field and later getters do not need it.
        this.xzrecRecordings = recordingUrlsToStringMap(CallHistoryCallUtils.getXzrecRecordingUrls(call, requestBaseUrl));
        this.wavRecordings = recordingUrlsToStringMap(CallHistoryCallUtils.getWavRecordingUrls(call, requestBaseUrl));
        this.g711Recordings = recordingUrlsToStringMap(CallHistoryCallUtils.getG711RecordingUrls(call, requestBaseUrl));
    }
    
    public TemplateDateModel getStartDateTime() {
        return startDateTime;
    }
    
    public TemplateDateModel getEndDateTime() {
        return endDateTime;
    }
    
    /**
     * Always returns a value; the call's duration is narrowed to int through intValue.
     */
    public int getDuration() {
        return call.getDuration().intValue();
    }

    /**
     * Returns null instead of zero when the record has no connecting duration, so a template can
     * tell a missing value from a zero-length one.
     */
    @Nullable
    public Integer getConnectingDuration() {
        Integer result = null;
        final PbOptional<PbDuration> connectingDurationOpt = call.getConnectingDuration();
        if (connectingDurationOpt.isPresent()) {
            result = connectingDurationOpt.get().intValue();
        }
        return result;
    }
    
    /**
     * Same pattern as getConnectingDuration: null when absent, otherwise the int value of the
     * connected duration.
     */
    @Nullable
    public Integer getConnectedDuration() {
        Integer result = null;
        final PbOptional<PbDuration> connectedDurationOpt = call.getConnectedDuration();
        if (connectedDurationOpt.isPresent()) {
            result = connectedDurationOpt.get().intValue();
        }
        return result;
    }

    /**
     * Translates the record's result into the export enum through the mapping helper on every
     * call.
     */
    @Nonnull
    public AnynodefeApiCallHistoryExportCallResult getResult() {
        return AnynodefeApiCallHistoryExportCallResultMappingUtils.from(call.getResult());
    }
    
    /**
     * An absent node becomes null; a present one is a non-empty string, so the result is never an
     * empty string.
     */
    @Nullable
    public String getNode() {
        String result = null;
        final PbOptional<PbNotEmptyString> nodeOpt = call.getNode();
        if (nodeOpt.isPresent()) {
            result = nodeOpt.get().toString();
        }
        return result;
    }
    
    /**
     * Same absent-to-null mapping as getNode, applied to the route.
     */
    @Nullable
    public String getRoute() {
        String result = null;
        final PbOptional<PbNotEmptyString> routeOpt = call.getRoute();
        if (routeOpt.isPresent()) {
            result = routeOpt.get().toString();
        }
        return result;
    }
    
    /**
     * The record's optional name is unwrapped to null when empty.
     */
    @Nullable
    public String getRegistrationClientName() {
        return call.getUsedRegistrationClientName().orElse(null);
    }
    
    /**
     * Passes through the record's used transport IRI string unchanged.
     */
    public String getTransportConnectionUri() {
        return call.getUsedTransportIri();
    }

    public String getRemoteUserAgent() {
        return call.getRemoteUserAgent();
    }

    /**
     * Incoming calls take the remote number and outgoing calls the local one, then apply the
     * source conceal count; for example "0301234567" with a count of 3 becomes "0301234XXX".
     */
    @Nonnull
    public String getSourceDialString() {
        @Nonnull final String result;
        switch (type) {
            case INCOMING_CALL:
                result = concealDialStringChars(call.getTelRemoteNumber(), concealedSourceDialStringChars);
                break;
            case OUTGOING_CALL:
                result = concealDialStringChars(call.getTelLocalNumber(), concealedSourceDialStringChars);
                break;
            default:
                // Unreachable with the two current constants; a constant added to Type without a
                // branch here throws instead of yielding an unassigned result.
                throw new UnimplementedEnumError(type);   
        }
        return result;
    }

    /**
     * Any nonzero source conceal count hides the whole name as "XXX", whatever the count, because
     * a name cannot be partly masked by position; only a count of zero reads the real name.
     */
    @Nonnull
    public String getSourceDisplayName() {
        @Nonnull final String result;
        if (concealedSourceDialStringChars.intValue() != 0) {
            result = "XXX";
        }
        else {
            switch (type) {
                case INCOMING_CALL:
                    result = call.getTelRemoteName();
                    break;
                case OUTGOING_CALL:
                    result = call.getTelLocalName();
                    break;
                default:
                    throw new UnimplementedEnumError(type);
            }
        }
        return result;
    }

    /**
     * Tag sets are never concealed, even when the matching dial string is.
     */
    @Nonnull
    public String getSourceTagset() {
        @Nonnull final String result;
        // The tag set follows the same mapping as the dial string in getSourceDialString: an
        // incoming call takes the remote tag set, an outgoing call the local one.
        switch (type) {
            case INCOMING_CALL:
                result = call.getTelRemoteTagSet().encode();
                break;
            case OUTGOING_CALL:
                result = call.getTelLocalTagSet().encode();
                break;
            default:
                throw new UnimplementedEnumError(type);
        }
        return result;
    }

    /**
     * Mirror of getSourceDialString: an incoming call's destination is the local number and an
     * outgoing call's is the remote number, masked with the destination count.
     */
    @Nonnull
    public String getDestinationDialString() {
        @Nonnull final String result;
        switch (type) {
            case INCOMING_CALL:
                result = concealDialStringChars(call.getTelLocalNumber(), concealedDestinationDialStringChars);
                break;
            case OUTGOING_CALL:
                result = concealDialStringChars(call.getTelRemoteNumber(), concealedDestinationDialStringChars);
                break;
            default:
                throw new UnimplementedEnumError(type);
        }
        return result;
    }

    @Nonnull
    public String getDestinationTagset() {
        @Nonnull final String result;
        // This is the mirror of getSourceTagset. The incoming-call case reads the local tag set.
        switch (type) {
            case INCOMING_CALL:
                result = call.getTelLocalTagSet().encode();
                break;
            case OUTGOING_CALL:
                result = call.getTelRemoteTagSet().encode();
                break;
            default:
                throw new UnimplementedEnumError(type);
        }
        return result;
    }

    /**
     * Uses the destination conceal count both to decide on "XXX" and, when it is zero, picks the
     * local name for incoming calls and the remote name for outgoing calls.
     */
    @Nonnull
    public String getDestinationDisplayName() {
        @Nonnull final String result;
        if (concealedDestinationDialStringChars.intValue() != 0) {
            result = "XXX";
        }
        else {
            switch (type) {
                case INCOMING_CALL:
                    result = call.getTelLocalName();
                    break;
                case OUTGOING_CALL:
                    result = call.getTelRemoteName();
                    break;
                default:
                    throw new UnimplementedEnumError(type);
            }
        }
        return result;
    }

    /**
     * The asserted, referrer, redirect and ELIN identities do not depend on Type; each is read
     * directly and masked with its own conceal count.
     */
    @Nonnull
    public String getAssertedDialString() {
        return concealDialStringChars(call.getTelAssertedNumber(), concealedAssertedDialStringChars);
    }

    /**
     * Returned encoded and unmasked regardless of the asserted conceal count.
     */
    @Nonnull
    public String getAssertedTagset() {
        return call.getTelAssertedTagSet().encode();
    }

    /**
     * A nonzero asserted count replaces the name with "XXX"; otherwise the record's asserted name
     * is returned as is.
     */
    @Nonnull
    public String getAssertedDisplayName() {
        @Nonnull final String result;
        if (concealedAssertedDialStringChars.intValue() != 0) {
            result = "XXX";
        }
        else {
            result = call.getTelAssertedName();
        }
        return result;
    }

    @Nonnull
    public String getReferrerDialString() {
        return concealDialStringChars(call.getTelReferrerNumber(), concealedReferrerDialStringChars);
    }

    @Nonnull
    public String getReferrerTagset() {
        return call.getTelReferrerTagSet().encode();
    }

    @Nonnull
    public String getReferrerDisplayName() {
        @Nonnull final String result;
        if (concealedReferrerDialStringChars.intValue() != 0) {
            result = "XXX";
        }
        else {
            result = call.getTelReferrerName();
        }
        return result;
    }

    /**
     * The first and last redirect identities each have their own conceal count, so one can be
     * masked while the other is shown in full.
     */
    @Nonnull
    public String getFirstRedirectDialString() {
        return concealDialStringChars(call.getTelFirstRedirectNumber(), concealedFirstRedirectDialStringChars);
    }

    @Nonnull
    public String getFirstRedirectTagset() {
        return call.getTelFirstRedirectTagSet().encode();
    }

    @Nonnull
    public String getFirstRedirectDisplayName() {
        @Nonnull final String result;
        if (concealedFirstRedirectDialStringChars.intValue() != 0) {
            result = "XXX";
        }
        else {
            result = call.getTelFirstRedirectName();
        }
        return result;
    }

    @Nonnull
    public String getLastRedirectDialString() {
        return concealDialStringChars(call.getTelLastRedirectNumber(), concealedLastRedirectDialStringChars);
    }

    @Nonnull
    public String getLastRedirectTagset() {
        return call.getTelLastRedirectTagSet().encode();
    }

    @Nonnull
    public String getLastRedirectDisplayName() {
        @Nonnull final String result;
        if (concealedLastRedirectDialStringChars.intValue() != 0) {
            result = "XXX";
        }
        else {
            result = call.getTelLastRedirectName();
        }
        return result;
    }
    
    /**
     * Masked with the ELIN count the same way as the other dial strings.
     */
    @Nullable
    public String getElinDialString() {
        return concealDialStringChars(call.getTelElinNumber(), concealedElinDialStringChars);
    }

    @Nullable
    public String getElinTagset() {
        return call.getTelElinTagSet().encode();
    }

    /**
     * Follows the same "XXX" rule as the other display names, keyed on the ELIN conceal count.
     */
    @Nullable
    public String getElinDisplayName() {
        @Nonnull final String result;
        if (concealedElinDialStringChars.intValue() != 0) {
            result = "XXX";
        }
        else {
            result = call.getTelElinName();
        }
        return result;
    }
    
    /**
     * Picks the remote URI for incoming calls and the local one for outgoing calls, returns null
     * if it is absent, the full string if the source count is zero, and otherwise a copy whose
     * user part is masked; a user "alice123" with a count of 3 becomes "alice" followed by "XXX".
     */
    @Nullable
    public String getSipSourceUri() {
        final PbOptional<SipbnSipIri> iriOpt;
        switch (type) {
            case INCOMING_CALL:
                iriOpt = call.getSipRemoteUri();
                break;
            case OUTGOING_CALL:
                iriOpt = call.getSipLocalUri();
                break;
            default:
                throw new UnimplementedEnumError(type);
        }
        
        final String result;
        if (!iriOpt.isPresent()) {
            result = null;
        }
        else {
            if (concealedSourceDialStringChars.intValue() == 0) {
                result = iriOpt.get().toString();
            }
            else {
                // Only the user component is replaced through the builder; the masked value comes
                // from the same helper used for the dial strings, so its length stays the same.
                result = iriOpt.get().newBuilder().setUser(
                        concealDialStringChars(
                                iriOpt.get().getUser().toString(),
                                concealedSourceDialStringChars))
                .toString();
            }
        } 
        return result;
    }
    
    /**
     * The SIP display name is hidden by the same source count as the tel dial string, so a single
     * count masks the source across the tel and SIP fields.
     */
    @Nonnull
    public String getSipSourceDisplayName() {
        @Nonnull final String result;
        if (concealedSourceDialStringChars.intValue() != 0) {
            result = "XXX";
        }
        else {
            switch (type) {
                case INCOMING_CALL:
                    result = call.getSipRemoteName();
                    break;
                case OUTGOING_CALL:
                    result = call.getSipLocalName();
                    break;
                default:
                    throw new UnimplementedEnumError(type);   
            }
        }
        return result;
    }
    
    /**
     * Mirror of getSipSourceUri with local and remote swapped and the destination conceal count
     * applied to the user part.
     */
    @Nullable
    public String getSipDestinationUri() {
        final PbOptional<SipbnSipIri> iriOpt;
        switch (type) {
            case INCOMING_CALL:
                iriOpt = call.getSipLocalUri();
                break;
            case OUTGOING_CALL:
                iriOpt = call.getSipRemoteUri();
                break;
            default:
                throw new UnimplementedEnumError(type);   
        }
        
        final String result;
        if (!iriOpt.isPresent()) {
            result = null;
        }
        else {
            if (concealedDestinationDialStringChars.intValue() == 0) {
                result = iriOpt.get().toString();
            }
            else {
                result = iriOpt.get().newBuilder().setUser(
                        concealDialStringChars(
                                iriOpt.get().getUser().toString(),
                                concealedDestinationDialStringChars))
                .toString();
            }
        } 
        return result;
    }
    
    /**
     * Destination SIP name, replaced by "XXX" whenever the destination count is nonzero.
     */
    @Nonnull
    public String getSipDestinationDisplayName() {
        @Nonnull final String result;
        if (concealedDestinationDialStringChars.intValue() != 0) {
            result = "XXX";
        }
        else {
            switch (type) {
                case INCOMING_CALL:
                    result = call.getSipLocalName();
                    break;
                case OUTGOING_CALL:
                    result = call.getSipRemoteName();
                    break;
                default:
                    throw new UnimplementedEnumError(type);
            }
        }
        return result;
    }
    
    /**
     * No Type switch here: the asserted URI is read directly, then returned as null, in full, or
     * with its user part masked according to the asserted count.
     */
    @Nullable
    public String getSipAssertedUri() {
        final PbOptional<SipbnSipIri> iriOpt = call.getSipAssertedUri();
        
        final String result;
        if (!iriOpt.isPresent()) {
            result = null;
        }
        else {
            if (concealedAssertedDialStringChars.intValue() == 0) {
                result = iriOpt.get().toString();
            }
            else {
                result = iriOpt.get().newBuilder().setUser(
                        concealDialStringChars(
                                iriOpt.get().getUser().toString(),
                                concealedAssertedDialStringChars))
                .toString();
            }
        }
        return result;
    }
    
    @Nonnull
    public String getSipAssertedDisplayName() {
        @Nonnull final String result;
        if (concealedAssertedDialStringChars.intValue() != 0) {
            result = "XXX";
        }
        else {
            result = call.getSipAssertedName();
        }
        return result;
    }
    
    /**
     * Same three-way rule as the asserted URI, using the referrer URI and the referrer conceal
     * count.
     */
    @Nullable
    public String getSipReferrerUri() {
        final PbOptional<SipbnSipIri> iriOpt = call.getSipReferrerUri();
        
        final String result;
        if (!iriOpt.isPresent()) {
            result = null;
        }
        else {
            if (concealedReferrerDialStringChars.intValue() == 0) {
                result = iriOpt.get().toString();
            }
            else {
                result = iriOpt.get().newBuilder().setUser(
                        concealDialStringChars(
                                iriOpt.get().getUser().toString(),
                                concealedReferrerDialStringChars))
                .toString();
            }
        }
        return result;
    }
    
    @Nonnull
    public String getSipReferrerDisplayName() {
        @Nonnull final String result;
        if (concealedReferrerDialStringChars.intValue() != 0) {
            result = "XXX";
        }
        else {
            result = call.getSipReferrerName();
        }
        return result;
    }
    
    /**
     * Same three-way rule, using the first redirect URI and its own conceal count.
     */
    @Nullable
    public String getSipFirstRedirectUri() {
        final PbOptional<SipbnSipIri> iriOpt = call.getSipFirstRedirectUri();
        
        final String result;
        if (!iriOpt.isPresent()) {
            result = null;
        }
        else {
            if (concealedFirstRedirectDialStringChars.intValue() == 0) {
                result = iriOpt.get().toString();
            }
            else {
                result = iriOpt.get().newBuilder().setUser(
                        concealDialStringChars(
                                iriOpt.get().getUser().toString(),
                                concealedFirstRedirectDialStringChars))
                        .toString();
            }
        }
        return result;
    }
    
    /**
     * Masked to "XXX" by the first redirect count; otherwise the record's first redirect name.
     */
    public String getSipFirstRedirectDisplayName() {
        @Nonnull final String result;
        if (concealedFirstRedirectDialStringChars.intValue() != 0) {
            result = "XXX";
        }
        else {
            result = call.getSipFirstRedirectName();
        }
        return result;
    }
    
    /**
     * Same three-way rule, using the last redirect URI and its own conceal count.
     */
    @Nullable
    public String getSipLastRedirectUri() {
        final PbOptional<SipbnSipIri> iriOpt = call.getSipLastRedirectUri();
        
        final String result;
        if (!iriOpt.isPresent()) {
            result = null;
        }
        else {
            if (concealedLastRedirectDialStringChars.intValue() == 0) {
                result = iriOpt.get().toString();
            }
            else {
                result = iriOpt.get().newBuilder().setUser(
                        concealDialStringChars(
                                iriOpt.get().getUser().toString(),
                                concealedLastRedirectDialStringChars))
                        .toString();
            }
        }
        return result;
    }
    
    @Nonnull
    public String getSipLastRedirectDisplayName() {
        @Nonnull final String result;
        if (concealedLastRedirectDialStringChars.intValue() != 0) {
            result = "XXX";
        }
        else {
            result = call.getSipLastRedirectName();
        }
        return result;
    }
    
    /**
     * Null when the record has no custom headers; otherwise their toString form, unmasked.
     */
    @Nullable
    public String getSipCustomHeaders() {
        if (!call.getSipCustomHeaders().isPresent()) {
            return null;
        }
        
        return call.getSipCustomHeaders().get().toString();
    }

    /**
     * Yields only the reason phrase, so the result is null both when there is no end reason and
     * when the end reason carries no phrase.
     */
    @Nullable
    public String getSipEndReason() {
        if (!call.getSipEndReason().isPresent()) {
            return null;
        }
        
        return call.getSipEndReason().get().getReasonPhrase().orElse(null);
    }

    /**
     * Reads the same end reason as getSipEndReason but returns its numeric status code, so a code
     * can be present while the phrase is null.
     */
    @Nullable
    public Integer getSipEndStatusCode() {
        if (!call.getSipEndReason().isPresent()) {
            return null;
        }
        
        return call.getSipEndReason().get().intValue();
    }

    /**
     * This getter and the following protocol, originator and codec getters return null when the
     * record lacks the value and otherwise translate it to the export enum through the matching
     * mapping helper.
     */
    @Nullable
    public AnynodefeApiCallHistoryExportTransportProtocol getTransportProtocol() {
        if (!call.getTransportProtocol().isPresent()) {
            return null;
        }
        
        return AnynodefeApiCallHistoryExportTransportProtocolMappingUtils.from(call.getTransportProtocol().get());
    }

    @Nullable
    public AnynodefeApiCallHistoryExportSignalingProtocol getSignalingProtocol() {
        if (!call.getSignalingProtocol().isPresent()) {
            return null;
        }
        
        return AnynodefeApiCallHistoryExportSignalingProtocolMappingUtils.from(call.getSignalingProtocol().get());
    }

    @Nullable
    public AnynodefeApiCallHistoryExportCallTerminationOriginator getTerminatedBy() {
        if (!call.getTerminatedBy().isPresent()) {
            return null;
        }
        
        return AnynodefeApiCallHistoryExportCallTerminationOriginatorMappingUtils.from(call.getTerminatedBy().get());
    }

    @Nullable
    public AnynodefeApiCallHistoryExportMediaCodec getMediaSendCodec() {
        if (!call.getMediaSendCodec().isPresent()) {
            return null;
        }
        
        return AnynodefeApiCallHistoryExportMediaCodecMappingUtils.from(call.getMediaSendCodec().get());
    }

    @Nullable
    public AnynodefeApiCallHistoryExportMediaCodec getMediaReceiveCodec() {
        if (!call.getMediaReceiveCodec().isPresent()) {
            return null;
        }
        
        return AnynodefeApiCallHistoryExportMediaCodecMappingUtils.from(call.getMediaReceiveCodec().get());
    }

    /**
     * Reads the record's getRtpPacketsLost, which the export exposes as the receive-side loss
     * counter; null when absent.
     */
    @Nullable
    public Integer getRtpReceivePacketsLost() {
        if (!call.getRtpPacketsLost().isPresent()) {
            return null;
        }
        
        return call.getRtpPacketsLost().get().intValue();
    }

    @Nullable
    public Integer getRtpReceivePacketLossOccurrences() {
        if (!call.getRtpPacketLossOccurrences().isPresent()) {
            return null;
        }
        
        return call.getRtpPacketLossOccurrences().get().intValue();
    }

    /**
     * The receive and send RTP counters each follow the same rule: null when absent, otherwise
     * narrowed to int.
     */
    @Nullable
    public Integer getRtpReceiveTotalPackets() {
        if (!call.getRtpReceiveTotalPackets().isPresent()) {
            return null;
        }
        
        return call.getRtpReceiveTotalPackets().get().intValue();
    }

    @Nullable
    public Integer getRtpSendPacketsLost() {
        if (!call.getRtpSendPacketsLost().isPresent()) {
            return null;
        }
        
        return call.getRtpSendPacketsLost().get().intValue();
    }

    @Nullable
    public Integer getRtpSendPacketLossOccurrences() {
        if (!call.getRtpSendPacketLossOccurrences().isPresent()) {
            return null;
        }
        
        return call.getRtpSendPacketLossOccurrences().get().intValue();
    }

    @Nullable
    public Integer getRtpSendTotalPackets() {
        if (!call.getRtpSendTotalPackets().isPresent()) {
            return null;
        }
        
        return call.getRtpSendTotalPackets().get().intValue();
    }

    /**
     * The send and receive RTP profiles share one mapping helper but are read from separate
     * optional fields.
     */
    @Nullable
    public AnynodefeApiCallHistoryExportRtpProfile getRtpSendProfile() {
        if (!call.getRtpSendProfile().isPresent()) {
            return null;
        }
        
        return AnynodefeApiCallHistoryExportRtpProfileMappingUtils.from(call.getRtpSendProfile().get());
    }

    @Nullable
    public AnynodefeApiCallHistoryExportRtpProfile getRtpReceiveProfile() {
        if (!call.getRtpReceiveProfile().isPresent()) {
            return null;
        }
        
        return AnynodefeApiCallHistoryExportRtpProfileMappingUtils.from(call.getRtpReceiveProfile().get());
    }

    /**
     * The recording map getters return the immutable maps built in the constructor, so callers
     * cannot change them and the same instance comes back on every call.
     */
    @Nonnull
    public ImmutableSortedMap<String, String> getXzrecRecordings() {
        return xzrecRecordings;
    }
    
    @Nonnull
    public ImmutableSortedMap<String, String> getWavRecordings() {
        return wavRecordings;
    }

    @Nonnull
    public ImmutableSortedMap<String, String> getG711Recordings() {
        return g711Recordings;
    }

    /**
     * The geo-location and user-to-user values are passed through from the record without masking.
     */
    @Nullable
    public String getGeoLocationOne() {
        return call.getGeoLocationOne();
    }

    @Nullable
    public String getGeoLocationTwo() {
        return call.getGeoLocationTwo();
    }

    @Nullable
    public String getUserToUserInfo() {
        return call.getUserToUserInfo();
    }

    /**
     * Unlike most optional getters here, an absent Teams mode gives an empty string rather than
     * null, so a template can print it without a null check.
     */
    @Nonnull
    public String getTeamsMode() {
        return call.getTeamsMode().isPresent() ? call.getTeamsMode().get().toString() : "";
    }
    
    /**
     * An absent SIP call ID becomes an empty string, matching getMsCorrelationId and
     * getRecordingResult.
     */
    @Nonnull
    public String getSipCallId() {
        return call.getSipCallId().orElse("");
    }

    @Nonnull
    public String getMsCorrelationId() {
        return call.getMsCorrelationId().orElse("");
    }
    
    /**
     * Present recording results are exported through the enum's toString; absent ones become an
     * empty string.
     */
    @Nonnull
    public String getRecordingResult() {
        return call.getRecordingResult().isPresent() ? call.getRecordingResult().get().toString() : "";
    }
    
    public boolean getConnected() {
        return connected;
    }
    
    /**
     * Uses only call, type and connected, the same fields equals compares, so the conceal counts
     * and recording maps do not affect the hash.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + call.hashCode();
        result = prime * result + type.hashCode();
        result = prime * result + Booleans.hashCode(connected);
        return result;
    }
    
    /**
     * Two views of the same call with the same type and connected flag are equal even if their
     * conceal counts differ, so a set or map keyed on these objects treats differently masked
     * views of one call as duplicates.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnynodefeApiCallHistoryExportModelCall)) {
            return false;
        }
        final AnynodefeApiCallHistoryExportModelCall other = (AnynodefeApiCallHistoryExportModelCall) obj;
        if (!call.equals(other.call)) {
            return false;
        }
        if (!type.equals(other.type)) {
            return false;
        }
        if (connected != other.connected) {
            return false;
        }
        return true;
    }
    
    /**
     * Returns a fixed label, so logging an instance never prints dial strings, names or URIs.
     */
    @Override
    public String toString() {
        return "[Call]";
    }
    
    // Helper methods
    
    private String concealDialStringChars(
            final String dialString,
            final PbIntUnsigned charCount)
    {
        PbArguments.checkNotNull(dialString, "dialString");
        PbArguments.checkNotNull(charCount, "charCount");

        // The capacity equals the input length because every input character yields exactly one
        // output character.
        final StringBuilder sb = new StringBuilder(dialString.length());
        // Positions at or past length minus count become 'X'. With "12345" and a count of 2 the
        // index is 3, giving "123XX"; a count of 0 gives index 5 and no change; with "12" and a
        // count of 5 the index is -3, so every character is masked ("XX"); an empty string stays
        // empty.
        final int obliterationIndex = dialString.length() - charCount.intValue();
        
        for (int i = 0; i < dialString.length(); i++) {
            if (i >= obliterationIndex) {
                sb.append('X');
            }
            else {
                sb.append(dialString.charAt(i));
            }
        }
        
        return sb.toString();
    }
}
