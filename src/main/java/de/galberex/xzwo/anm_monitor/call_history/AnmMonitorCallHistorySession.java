/*
 * Keeps everything recorded about one call session, including its times, durations, outcome,
 * route, SIP endpoints, resource figures and address tags, as an immutable value object. A session
 * is made through the nested Builder, either from the four values no session can lack (date, start
 * time, end time, duration) or by restoring a PbStore. Builder.restore() and store() read and
 * write the same keys, which the Values and Stores enums hold, so the two must be changed
 * together. The date-time getters join the session date with a time of day and move connect or end
 * to the next day when it falls before the start. Equality, hashing and text form cover every
 * field, and the builder's versions delegate to a freshly built session.
 */
package de.galberex.xzwo.anm_monitor.call_history;

import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbDate;
import de.galberex.base.DateTime;
import de.galberex.pb.PbDefaultable;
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
import de.galberex.pb.tag.PbTagDefinitionSet;
import de.galberex.xzwo.anm_monitor.AnmMonitorDateUtils;
import de.galberex.xzwo.anm_monitor.AnmMonitorMediaForwarderMode;
import de.galberex.xzwo.anm_monitor.AnmMonitorPriority;
import de.galberex.xzwo.anm_monitor.AnmMonitorRecordingMode;
import de.galberex.xzwo.anm_monitor.AnmMonitorSessionTerminationOriginator;
import de.galberex.xzwo.anm_monitor.AnmMonitorTimeUtils;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.sipbn.SipbnSipIri;

/**
 * Immutable record of one finished call session. Every instance comes from a Builder, and every
 * field is copied out of it once. The persistent form is a PbStore: store() writes it and
 * restore() reads it back. Optional fields are held as PbOptional, and text fields that may be
 * absent default to the empty string.
 */
public final class AnmMonitorCallHistorySession
{

    /**
     * Calendar day of the session. Connect and end are placed on this day or the next one, and
     * never on an earlier day.
     */
    private final PbDate date;
    /**
     * Start time of day, the anchor that the connect and end getters compare against to detect a
     * crossing of midnight. It is required, so it is never absent.
     */
    private final PbTimeOfDay startTime;
    /**
     * Optional, unlike start and end. getConnectDateTime() returns empty when this is empty, and
     * store() writes an empty string for it rather than leaving the key out.
     */
    private final PbOptional<PbTimeOfDay> connectTime;
    private final PbTimeOfDay endTime;
    /**
     * Epoch timestamps kept beside the times of day. Nothing in this class compares them with
     * date, startTime or endTime, so the two sets of values may differ.
     */
    private final PbOptional<PbEpochTimestamp> startTimestamp;
    private final PbOptional<PbEpochTimestamp> connectTimestamp;
    private final PbOptional<PbEpochTimestamp> endTimestamp;
    /**
     * Timezone offsets in seconds as plain ints. They default to zero, and the date-time getters
     * do not use them. A zero that was set and a zero that was never set look the same, both here
     * and in the store.
     */
    private final int startTimezoneSeconds;
    private final int connectTimezoneSeconds;
    private final int endTimezoneSeconds;
    /**
     * Total length of the session, always present. getConnectingDuration() subtracts
     * connectDuration from it, and store() writes it as an int.
     */
    private final PbDuration duration;
    private final PbOptional<PbDuration> connectDuration;
    /**
     * Outcome of the call. When it is absent, store() writes the text "unknown" rather than
     * leaving the key out.
     */
    private final PbOptional<AnmMonitorCallHistoryCallResult> result;
    private final PbOptional<String> node;
    /**
     * Held as PbNotEmptyString inside the optional, so a present route carries that type's value
     * rather than a plain String.
     */
    private final PbOptional<PbNotEmptyString> route;
    private final PbOptional<AnmMonitorCallHistoryRouteEstablishType> routeEstablishType;
    private final boolean usesRouteSupervision;
    /**
     * Each endpoint has a URI and a display name. The URI is optional, while the name is a plain
     * String whose default is the empty string. store() writes an empty string for an absent URI
     * and always writes the name.
     */
    private final PbOptional<SipbnSipIri> inFromUri;
    private final String inFromName;
    private final PbOptional<SipbnSipIri> inToUri;
    private final String inToName;
    private final PbOptional<SipbnSipIri> outFromUri;
    private final String outFromName;
    private final PbOptional<SipbnSipIri> outToUri;
    private final String outToName;
    private final PbOptional<AnmMonitorMediaForwarderMode> mediaForwarderMode;
    private final PbOptional<AnmMonitorSessionTerminationOriginator> terminatedBy;
    /**
     * Plain String with the empty string as default, always written by store() and restored as any
     * present string.
     */
    private final String anynodeVersion;
    private final boolean usesRegistration;
    /**
     * Resource figures held as unsigned ints. Each is optional, is written with intValue() only
     * when present, and is read back with PbIntUnsigned.fromInt().
     */
    private final PbOptional<PbIntUnsigned> cpuUsagePeak;
    private final PbOptional<PbIntUnsigned> cpuUsageAverage;
    private final PbOptional<PbIntUnsigned> memoryUsagePeak;
    private final PbOptional<PbIntUnsigned> memoryUsageAverage;
    private final PbOptional<PbIntUnsigned> inUseSessions;
    private final PbOptional<String> systemIdentifier;
    private final PbOptional<String> sessionIdentifier;
    private final PbOptional<InAddress> initiatingIpAddress;
    /**
     * Plain String with the empty string as default, written on every store() call.
     */
    private final String redirectTo;
    private final PbOptional<AnmMonitorPriority> priority;
    private final PbOptional<AnmMonitorRecordingMode> recordingMode;
    /**
     * A count that is always present and defaults to zero. There is no optional form, so it cannot
     * be cleared to absence.
     */
    private final PbIntUnsigned sipMessagesAvailable;
    /**
     * PbDefaultable separates tags set explicitly from the default state. store() writes a nested
     * store only for explicitly set tags, and equals() treats the two states as different.
     */
    private final PbDefaultable<PbTagDefinitionSet> addressTags;

    /**
     * Reads a session back from a store by way of Builder.restore(). It fails with
     * PbRestorationException when the date, start time, end time or duration cannot be read.
     */
    public static AnmMonitorCallHistorySession restore(final PbStore store) throws PbRestorationException
    {
        // build() is called at once on the builder that restore produced, so that builder is not
        // handed to the caller and later changes cannot reach the result.
        return Builder.restore(store).build();
    }

    /**
     * Takes a snapshot of the builder's current values. Later changes to the builder do not reach
     * this instance, but the referenced value objects are shared, not copied.
     */
    private AnmMonitorCallHistorySession(final Builder builder)
    {
        // Only Builder.build() calls this constructor, and it passes itself. The check guards the
        // contract of the private constructor.
        PbArguments.checkNotNull(builder, "builder");

        // No value is validated here. Each one already passed a builder setter's null check or was
        // copied from an existing session by copyOf(). A new field has to be added here, in the
        // builder's copy constructor, store(), restore(), equals() and hashCode().
        date = builder.getDate();
        startTime = builder.getStartTime();
        connectTime = builder.getConnectTime();
        endTime = builder.getEndTime();
        startTimestamp = builder.getStartTimestamp();
        connectTimestamp = builder.getConnectTimestamp();
        endTimestamp = builder.getEndTimestamp();
        startTimezoneSeconds = builder.getStartTimezoneSeconds();
        connectTimezoneSeconds = builder.getConnectTimezoneSeconds();
        endTimezoneSeconds = builder.getEndTimezoneSeconds();
        duration = builder.getDuration();
        connectDuration = builder.getConnectDuration();
        result = builder.getResult();
        node = builder.getNode();
        route = builder.getRoute();
        routeEstablishType = builder.getRouteEstablishType();
        usesRouteSupervision = builder.isUsesRouteSupervision();
        inFromUri = builder.getInFromUri();
        inFromName = builder.getInFromName();
        inToUri = builder.getInToUri();
        inToName = builder.getInToName();
        outFromUri = builder.getOutFromUri();
        outFromName = builder.getOutFromName();
        outToUri = builder.getOutToUri();
        outToName = builder.getOutToName();
        mediaForwarderMode = builder.getMediaForwarderMode();
        terminatedBy = builder.getTerminatedBy();
        anynodeVersion = builder.getAnynodeVersion();
        usesRegistration = builder.isUsesRegistration();
        cpuUsagePeak = builder.getCpuUsagePeak();
        cpuUsageAverage = builder.getCpuUsageAverage();
        memoryUsagePeak = builder.getMemoryUsagePeak();
        memoryUsageAverage = builder.getMemoryUsageAverage();
        inUseSessions = builder.getInUseSessions();
        systemIdentifier = builder.getSystemIdentifier();
        sessionIdentifier = builder.getSessionIdentifier();
        initiatingIpAddress = builder.getInitiatingIpAddress();
        redirectTo = builder.getRedirectTo();
        priority = builder.getPriority();
        recordingMode = builder.getRecordingMode();
        sipMessagesAvailable = builder.getSipMessagesAvailable();
        addressTags = builder.getAddressTags();
    }

    public PbDate getDate()
    {
        return date;
    }

    public PbTimeOfDay getStartTime()
    {
        return startTime;
    }

    /**
     * Combines the session date with the start time. The start is the anchor that
     * getConnectDateTime() and getEndDateTime() compare against, so it never rolls over.
     */
    public DateTime getStartDateTime()
    {
        // The timezone offset fields are not passed, so the result is the stored local date and
        // time as they are.
        return DateTime.newInstance(date, startTime);
    }

    public PbOptional<PbTimeOfDay> getConnectTime()
    {
        return connectTime;
    }

    /**
     * The connect time of day is placed on the session date unless it is earlier than the start
     * time. In that case the call is taken to have crossed midnight and one day is added. Example:
     * start 23:50 and connect 00:05 on date D give a connect of D+1 00:05. An empty connect time
     * gives an empty result.
     */
    public PbOptional<DateTime> getConnectDateTime()
    {
        // This returns before any date arithmetic, so connectTime.get() below is only reached when
        // a value exists.
        if (!connectTime.isPresent())
        {
            return PbOptional.empty();
        }

        // The connect time is first put on the session date, and the comparison below then decides
        // whether to move it forward.
        final DateTime connectDateTime = DateTime.newInstance(date, connectTime.get());

        // A connect time equal to the start time stays on the same day. Only a strictly earlier
        // time of day moves it to the next day.
        if (startTime.compareTo(connectTime.get()) <= 0)
        {
            return PbOptional.of(connectDateTime);
        }

        // At most one day is added. A connect more than twenty-four hours after the start cannot
        // be represented by a time of day, so it would land on the wrong day.
        return PbOptional.of(connectDateTime.addDays(1));
    }

    public PbTimeOfDay getEndTime()
    {
        return endTime;
    }

    /**
     * The end time is placed on the session date like the connect time. An end time earlier than
     * the start time is read as the next day. Example: start 22:00 and end 01:30 on date D give
     * D+1 01:30. A spread of more than one day cannot be shown, because only times of day are
     * kept.
     */
    public DateTime getEndDateTime()
    {
        // The end time is built on the session date first, just as in getConnectDateTime().
        final DateTime endDateTime = DateTime.newInstance(date, endTime);

        // Equal start and end times mean the end is on the same day. This is the zero-length case,
        // not a full day.
        if (startTime.compareTo(endTime) <= 0)
        {
            return endDateTime;
        }

        // One second before the start also counts as the next day. Example: start 10:00 and end
        // 09:59 on date D give D+1 09:59, a span of almost a day.
        return endDateTime.addDays(1);
    }

    public PbOptional<PbEpochTimestamp> getStartTimestamp()
    {
        return startTimestamp;
    }

    public PbOptional<PbEpochTimestamp> getConnectTimestamp()
    {
        return connectTimestamp;
    }

    public PbOptional<PbEpochTimestamp> getEndTimestamp()
    {
        return endTimestamp;
    }

    public int getStartTimezoneSeconds()
    {
        return startTimezoneSeconds;
    }

    public int getConnectTimezoneSeconds()
    {
        return connectTimezoneSeconds;
    }

    public int getEndTimezoneSeconds()
    {
        return endTimezoneSeconds;
    }

    public PbDuration getDuration()
    {
        return duration;
    }

    public PbOptional<PbDuration> getConnectDuration()
    {
        return connectDuration;
    }

    /**
     * The time spent before the connection, taken as the whole duration minus the connected
     * duration. Example: a duration of 120 with a connect duration of 90 gives 30. This is empty
     * whenever no connect duration was recorded.
     */
    public PbOptional<PbDuration> getConnectingDuration()
    {
        // This local shadows the field of the same name and reads it through the getter. The two
        // are the same value, so the behaviour is unchanged.
        final PbOptional<PbDuration> connectDuration = getConnectDuration();

        if (!connectDuration.isPresent())
        {
            return PbOptional.empty();
        }

        // duration.sub() works on the two PbDuration values, and its result is wrapped in a new
        // optional. Example: a duration of 120 with a connect duration of 120 gives zero time
        // spent connecting.
        return PbOptional.of(duration.sub(connectDuration.get()));
    }

    /**
     * Returns the same value as getConnectDuration(). The connect duration is the connected part
     * of the session, which is what getConnectingDuration() subtracts from the total.
     */
    public PbOptional<PbDuration> getConnectedDuration()
    {
        // This is an alias only. It adds no computation and shares the empty case of
        // getConnectDuration().
        return getConnectDuration();
    }

    public PbOptional<AnmMonitorCallHistoryCallResult> getResult()
    {
        return result;
    }

    public PbOptional<String> getNode()
    {
        return node;
    }

    public PbOptional<PbNotEmptyString> getRoute()
    {
        return route;
    }

    public PbOptional<AnmMonitorCallHistoryRouteEstablishType> getRouteEstablishType()
    {
        return routeEstablishType;
    }

    public boolean isUsesRouteSupervision()
    {
        return usesRouteSupervision;
    }

    public PbOptional<SipbnSipIri> getInFromUri()
    {
        return inFromUri;
    }

    public String getInFromName()
    {
        return inFromName;
    }

    public PbOptional<SipbnSipIri> getInToUri()
    {
        return inToUri;
    }

    public String getInToName()
    {
        return inToName;
    }

    public PbOptional<SipbnSipIri> getOutFromUri()
    {
        return outFromUri;
    }

    public String getOutFromName()
    {
        return outFromName;
    }

    public PbOptional<SipbnSipIri> getOutToUri()
    {
        return outToUri;
    }

    public String getOutToName()
    {
        return outToName;
    }

    public PbOptional<AnmMonitorMediaForwarderMode> getMediaForwarderMode()
    {
        return mediaForwarderMode;
    }

    public PbOptional<AnmMonitorSessionTerminationOriginator> getTerminatedBy()
    {
        return terminatedBy;
    }

    public String getAnynodeVersion()
    {
        return anynodeVersion;
    }

    public boolean isUsesRegistration()
    {
        return usesRegistration;
    }

    public PbOptional<PbIntUnsigned> getCpuUsagePeak()
    {
        return cpuUsagePeak;
    }

    public PbOptional<PbIntUnsigned> getCpuUsageAverage()
    {
        return cpuUsageAverage;
    }

    public PbOptional<PbIntUnsigned> getMemoryUsagePeak()
    {
        return memoryUsagePeak;
    }

    public PbOptional<PbIntUnsigned> getMemoryUsageAverage()
    {
        return memoryUsageAverage;
    }

    public PbOptional<PbIntUnsigned> getInUseSessions()
    {
        return inUseSessions;
    }

    public PbOptional<String> getSystemIdentifier()
    {
        return systemIdentifier;
    }

    public PbOptional<String> getSessionIdentifier()
    {
        return sessionIdentifier;
    }

    public PbOptional<InAddress> getInitiatingIpAddress()
    {
        return initiatingIpAddress;
    }

    public String getRedirectTo()
    {
        return redirectTo;
    }

    public PbOptional<AnmMonitorPriority> getPriority()
    {
        return priority;
    }

    public PbOptional<AnmMonitorRecordingMode> getRecordingMode()
    {
        return recordingMode;
    }

    /**
     * The number of SIP messages of the session kept in the message history.
     */
    public PbIntUnsigned getSipMessagesAvailable()
    {
        return sipMessagesAvailable;
    }

    public PbDefaultable<PbTagDefinitionSet> getAddressTags()
    {
        return addressTags;
    }

    /**
     * Writes every field under its key. Some absent values are written as a placeholder instead of
     * being left out. Connect time, route and the four URIs become an empty string. Result, route
     * establish type and media forwarder mode become "unknown". Other absent optionals are simply
     * not written. Builder.restore() only sets a field when parsing the stored text yields a
     * value.
     */
    public PbStore store()
    {
        // A new store builder is made on each call, so every call returns its own store and
        // nothing is shared between calls.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

        // Date and times are written as text through AnmMonitorDateUtils and AnmMonitorTimeUtils.
        // Builder.restore() parses them with the fromString() methods of the same helpers, so the
        // text formats must stay in step.
        storeBuilder.setValue(Values.DATE.getAddress(), AnmMonitorDateUtils.toString(date));
        storeBuilder.setValue(Values.START_TIME.getAddress(), AnmMonitorTimeUtils.toString(startTime));

        if (connectTime.isPresent())
        {
            storeBuilder.setValue(Values.CONNECT_TIME.getAddress(), AnmMonitorTimeUtils.toString(connectTime.get()));
        }
        else
        {
            // An empty string is written so the connect time key is always present. On restore the
            // field is only set if AnmMonitorTimeUtils.fromString() produces a time from it.
            storeBuilder.setValue(Values.CONNECT_TIME.getAddress(), "");
        }

        // The end time is written unconditionally because the field is required. restore() throws
        // if this key does not parse back.
        storeBuilder.setValue(Values.END_TIME.getAddress(), AnmMonitorTimeUtils.toString(endTime));

        if (startTimestamp.isPresent())
        {
            // Timestamps are written as longs only when present. On restore a missing key leaves
            // the builder's empty default in place.
            storeBuilder.setValueLong(Values.START_TIMESTAMP.getAddress(), startTimestamp.get().getValue());
        }
        if (connectTimestamp.isPresent())
        {
            storeBuilder.setValueLong(Values.CONNECT_TIMESTAMP.getAddress(), connectTimestamp.get().getValue());
        }
        if (endTimestamp.isPresent())
        {
            storeBuilder.setValueLong(Values.END_TIMESTAMP.getAddress(), endTimestamp.get().getValue());
        }
        // The timezone offsets are plain ints and are always written, even when zero. Zero is also
        // the builder's default when the key is missing on restore.
        storeBuilder.setValueInt(Values.START_TIMEZONE_SECONDS.getAddress(), startTimezoneSeconds);
        storeBuilder.setValueInt(Values.CONNECT_TIMEZONE_SECONDS.getAddress(), connectTimezoneSeconds);
        storeBuilder.setValueInt(Values.END_TIMEZONE_SECONDS.getAddress(), endTimezoneSeconds);

        // The duration is stored as an int through intValue(). Restore reads it back with
        // PbDuration.fromInt(), and a missing value there is treated as fatal.
        storeBuilder.setValueInt(Values.DURATION.getAddress(), duration.intValue());

        if (connectDuration.isPresent())
        {
            // Unlike the total duration, the connect duration is left out entirely when absent,
            // and restore() then keeps the builder's empty default.
            storeBuilder.setValueInt(Values.CONNECT_DURATION.getAddress(), connectDuration.get().intValue());
        }
        if (result.isPresent())
        {
            // The enum value itself goes to setValue(). restore() reads the text back through
            // AnmMonitorCallHistoryCallResult.fromString().
            storeBuilder.setValue(Values.RESULT.getAddress(), result.get());
        }
        else
        {
            // "unknown" is written for an absent result. On restore the result is set only if
            // AnmMonitorCallHistoryCallResult.fromString() returns a value for that text.
            storeBuilder.setValue(Values.RESULT.getAddress(), "unknown");
        }
        if (node.isPresent())
        {
            // The node is left out when absent. On restore any present string becomes the node,
            // including an empty one, because no parsing is applied to it.
            storeBuilder.setValue(Values.NODE.getAddress(), node.get());
        }

        if (route.isPresent())
        {
            storeBuilder.setValue(Values.ROUTE.getAddress(), route.get());
        }
        else
        {
            // An absent route is written as an empty string. On restore it is set only if
            // PbNotEmptyString.fromString() returns a value.
            storeBuilder.setValue(Values.ROUTE.getAddress(), "");
        }

        if (routeEstablishType.isPresent())
        {
            // The route establish type is passed as the enum value and read back with
            // AnmMonitorCallHistoryRouteEstablishType.fromString().
            storeBuilder.setValue(Values.ROUTE_ESTABLISH_TYPE.getAddress(), routeEstablishType.get());
        }
        else
        {
            // This is the same "unknown" placeholder as for the result. On restore the type is set
            // only if fromString() yields a value for that text.
            storeBuilder.setValue(Values.ROUTE_ESTABLISH_TYPE.getAddress(), "unknown");
        }

        // The boolean flag is written on every call. Its default of false is also what restore()
        // keeps when the key is missing or unreadable.
        storeBuilder.setValue(Values.USES_ROUTE_SUPERVISION.getAddress(), usesRouteSupervision);

        if (inFromUri.isPresent())
        {
            storeBuilder.setValue(Values.IN_FROM_URI.getAddress(), inFromUri.get());
        }
        else
        {
            // Absent URIs are written as empty strings, while the matching name fields are always
            // written as they are. On restore each URI is set only if SipbnSipIri.fromString()
            // returns a value.
            storeBuilder.setValue(Values.IN_FROM_URI.getAddress(), "");
        }

        // Names are never absent, so they are written as they are, even when empty. On restore any
        // present string is taken back unchanged.
        storeBuilder.setValue(Values.IN_FROM_NAME.getAddress(), inFromName);

        if (inToUri.isPresent())
        {
            storeBuilder.setValue(Values.IN_TO_URI.getAddress(), inToUri.get());
        }
        else
        {
            storeBuilder.setValue(Values.IN_TO_URI.getAddress(), "");
        }

        storeBuilder.setValue(Values.IN_TO_NAME.getAddress(), inToName);

        if (outFromUri.isPresent())
        {
            storeBuilder.setValue(Values.OUT_FROM_URI.getAddress(), outFromUri.get());
        }
        else
        {
            storeBuilder.setValue(Values.OUT_FROM_URI.getAddress(), "");
        }

        storeBuilder.setValue(Values.OUT_FROM_NAME.getAddress(), outFromName);

        if (outToUri.isPresent())
        {
            storeBuilder.setValue(Values.OUT_TO_URI.getAddress(), outToUri.get());
        }
        else
        {
            storeBuilder.setValue(Values.OUT_TO_URI.getAddress(), "");
        }

        storeBuilder.setValue(Values.OUT_TO_NAME.getAddress(), outToName);

        if (mediaForwarderMode.isPresent())
        {
            // The media forwarder mode is passed as the enum value and read back with
            // AnmMonitorMediaForwarderMode.fromString().
            storeBuilder.setValue(Values.MEDIA_FORWARDER_MODE.getAddress(), mediaForwarderMode.get());
        }
        else
        {
            // An absent mode gets the "unknown" placeholder, as the result and the route establish
            // type do.
            storeBuilder.setValue(Values.MEDIA_FORWARDER_MODE.getAddress(), "unknown");
        }

        if (terminatedBy.isPresent())
        {
            // No placeholder is used here, so an absent originator leaves the key out. The key
            // text for this field is terminateBy, as declared in Values.
            storeBuilder.setValue(Values.TERMINATE_BY.getAddress(), terminatedBy.get());
        }

        // The version string is written on every call, and the empty string when it was never set.
        storeBuilder.setValue(Values.ANYNODE_VERSION.getAddress(), anynodeVersion);

        // Registration use is written with setValueBool(). Route supervision, above, goes through
        // setValue() with a boolean, but both are read back with getValueBool().
        storeBuilder.setValueBool(Values.USES_REGISTRATION.getAddress(), usesRegistration);

        if (cpuUsagePeak.isPresent())
        {
            // Each usage figure goes through intValue() only when present. restore() turns the int
            // back into an unsigned value with PbIntUnsigned.fromInt(), and absent figures simply
            // have no key.
            storeBuilder.setValueInt(Values.CPU_USAGE_PEAK.getAddress(), cpuUsagePeak.get().intValue());
        }

        if (cpuUsageAverage.isPresent())
        {
            storeBuilder.setValueInt(Values.CPU_USAGE_AVERAGE.getAddress(), cpuUsageAverage.get().intValue());
        }

        if (memoryUsagePeak.isPresent())
        {
            storeBuilder.setValueInt(Values.MEMORY_USAGE_PEAK.getAddress(), memoryUsagePeak.get().intValue());
        }

        if (memoryUsageAverage.isPresent())
        {
            storeBuilder.setValueInt(Values.MEMORY_USAGE_AVERAGE.getAddress(), memoryUsageAverage.get().intValue());
        }

        if (inUseSessions.isPresent())
        {
            storeBuilder.setValueInt(Values.IN_USE_SESSIONS.getAddress(), inUseSessions.get().intValue());
        }

        if (systemIdentifier.isPresent())
        {
            // The identifiers are plain optional strings and are left out when absent. On restore
            // any present string sets them, with no parsing.
            storeBuilder.setValue(Values.SYSTEM_IDENTIFIER.getAddress(), systemIdentifier.get());
        }

        if (sessionIdentifier.isPresent())
        {
            storeBuilder.setValue(Values.SESSION_IDENTIFIER.getAddress(), sessionIdentifier.get());
        }

        if (initiatingIpAddress.isPresent())
        {
            // The address object goes to setValue(), and restore() parses the text back with
            // InAddress.fromString().
            storeBuilder.setValue(Values.INITIATING_IP_ADDRESS.getAddress(), initiatingIpAddress.get());
        }

        // The redirect target defaults to the empty string and is written on every call.
        storeBuilder.setValue(Values.REDIRECT_TO.getAddress(), redirectTo);

        if (priority.isPresent())
        {
            // Priority and recording mode are left out when absent. Each is read back through the
            // fromString() of its own type.
            storeBuilder.setValue(Values.PRIORITY.getAddress(), priority.get());
        }

        if (recordingMode.isPresent())
        {
            storeBuilder.setValue(Values.RECORDING_MODE.getAddress(), recordingMode.get());
        }

        // The count is not optional, so this key is written on every call, even when it is zero.
        storeBuilder.setValueInt(Values.SIP_MESSAGES_AVAILABLE.getAddress(), sipMessagesAvailable.intValue());

        // Address tags are written as a nested store only when they were set explicitly. A default
        // value writes nothing, and restore then keeps the builder's default.
        if (!addressTags.isDefault())
        {
            storeBuilder.setStore(Stores.ADDRESS_TAGS.getAddress(), addressTags.get().store());
        }

        // The built store holds only what this call wrote. Keys skipped above are absent from it
        // rather than empty.
        return storeBuilder.build();
    }

    /**
     * Returns a builder that starts with all values of this session, for changing a few fields
     * while keeping the rest.
     */
    public Builder newBuilder()
    {
        // Every field of this session, including the default state of the address tags, is carried
        // into the new builder.
        return Builder.copyOf(this);
    }

    /**
     * Mixes every field in the same order as equals(). A field added to the class must be added
     * here and in equals(), or equal sessions could hash differently.
     */
    @Override
    public int hashCode()
    {
        // Uses the usual multiply-by-31 mixing. Each step multiplies the running value by 31 and
        // adds the next field's hash, so the field order shapes the result, and int overflow
        // simply wraps.
        final int prime = 31;

        int result = 1;

        // Reference fields are called without null checks. The builder's setters reject null, and
        // its defaults are all non-null values.
        result = prime * result + date.hashCode();
        result = prime * result + startTime.hashCode();
        result = prime * result + connectTime.hashCode();
        result = prime * result + endTime.hashCode();
        result = prime * result + startTimestamp.hashCode();
        result = prime * result + connectTimestamp.hashCode();
        result = prime * result + endTimestamp.hashCode();
        // The int fields are added directly, and the booleans go through PbBooleans.hashCode().
        result = prime * result + startTimezoneSeconds;
        result = prime * result + connectTimezoneSeconds;
        result = prime * result + endTimezoneSeconds;
        result = prime * result + duration.hashCode();
        result = prime * result + connectDuration.hashCode();
        // this.result is used because the local accumulator is also named result.
        result = prime * result + this.result.hashCode();
        result = prime * result + node.hashCode();
        result = prime * result + route.hashCode();
        result = prime * result + routeEstablishType.hashCode();
        // Booleans.hashCode() maps each flag to an int so it can enter the same running sum as the
        // object hashes.
        result = prime * result + Booleans.hashCode(usesRouteSupervision);
        result = prime * result + inFromUri.hashCode();
        result = prime * result + inFromName.hashCode();
        result = prime * result + inToUri.hashCode();
        result = prime * result + inToName.hashCode();
        result = prime * result + outFromUri.hashCode();
        result = prime * result + outFromName.hashCode();
        result = prime * result + outToUri.hashCode();
        result = prime * result + outToName.hashCode();
        result = prime * result + mediaForwarderMode.hashCode();
        result = prime * result + terminatedBy.hashCode();
        result = prime * result + anynodeVersion.hashCode();
        result = prime * result + Booleans.hashCode(usesRegistration);
        result = prime * result + cpuUsagePeak.hashCode();
        result = prime * result + cpuUsageAverage.hashCode();
        result = prime * result + memoryUsagePeak.hashCode();
        result = prime * result + memoryUsageAverage.hashCode();
        result = prime * result + inUseSessions.hashCode();
        result = prime * result + systemIdentifier.hashCode();
        result = prime * result + sessionIdentifier.hashCode();
        result = prime * result + initiatingIpAddress.hashCode();
        result = prime * result + redirectTo.hashCode();
        result = prime * result + priority.hashCode();
        result = prime * result + recordingMode.hashCode();
        // The count and the tag wrapper are hashed last, matching their position at the end of
        // equals().
        result = prime * result + sipMessagesAvailable.hashCode();
        result = prime * result + addressTags.hashCode();

        return result;
    }

    /**
     * Two sessions are equal only when all fields match, including every optional's presence and
     * the tag set's default state. For example, an explicitly set tag set that equals the default
     * value still differs from the default.
     */
    @Override
    public boolean equals(final Object obj)
    {
        // Identity is checked first to skip the field-by-field walk when a session is compared
        // with itself.
        if (this == obj)
        {
            return true;
        }
        // instanceof also rejects null. Because the class is final, no subclass can break the
        // symmetry of the comparison.
        if (!(obj instanceof AnmMonitorCallHistorySession))
        {
            return false;
        }

        final AnmMonitorCallHistorySession other = (AnmMonitorCallHistorySession) obj;

        // Fields are compared in declaration order, and the first mismatch returns false. The
        // fields are non-null, so equals() is called on them directly.
        if (!date.equals(other.date))
        {
            return false;
        }
        if (!startTime.equals(other.startTime))
        {
            return false;
        }
        if (!connectTime.equals(other.connectTime))
        {
            return false;
        }
        if (!endTime.equals(other.endTime))
        {
            return false;
        }
        if (!startTimestamp.equals(other.startTimestamp))
        {
            return false;
        }
        if (!connectTimestamp.equals(other.connectTimestamp))
        {
            return false;
        }
        if (!endTimestamp.equals(other.endTimestamp))
        {
            return false;
        }
        // The timezone offsets are primitive ints and are compared with != rather than equals().
        if (startTimezoneSeconds != other.startTimezoneSeconds)
        {
            return false;
        }
        if (connectTimezoneSeconds != other.connectTimezoneSeconds)
        {
            return false;
        }
        if (endTimezoneSeconds != other.endTimezoneSeconds)
        {
            return false;
        }
        if (!duration.equals(other.duration))
        {
            return false;
        }
        if (!connectDuration.equals(other.connectDuration))
        {
            return false;
        }
        // Here result is the field, because no local variable shadows it in this method.
        if (!result.equals(other.result))
        {
            return false;
        }
        if (!node.equals(other.node))
        {
            return false;
        }
        if (!route.equals(other.route))
        {
            return false;
        }
        if (!routeEstablishType.equals(other.routeEstablishType))
        {
            return false;
        }
        // The flags are compared as primitive booleans.
        if (usesRouteSupervision != other.usesRouteSupervision)
        {
            return false;
        }
        if (!inFromUri.equals(other.inFromUri))
        {
            return false;
        }
        if (!inFromName.equals(other.inFromName))
        {
            return false;
        }
        if (!inToUri.equals(other.inToUri))
        {
            return false;
        }
        if (!inToName.equals(other.inToName))
        {
            return false;
        }
        if (!outFromUri.equals(other.outFromUri))
        {
            return false;
        }
        if (!outFromName.equals(other.outFromName))
        {
            return false;
        }
        if (!outToUri.equals(other.outToUri))
        {
            return false;
        }
        if (!outToName.equals(other.outToName))
        {
            return false;
        }
        if (!mediaForwarderMode.equals(other.mediaForwarderMode))
        {
            return false;
        }
        if (!terminatedBy.equals(other.terminatedBy))
        {
            return false;
        }
        if (!anynodeVersion.equals(other.anynodeVersion))
        {
            return false;
        }
        if (usesRegistration != other.usesRegistration)
        {
            return false;
        }
        if (!cpuUsagePeak.equals(other.cpuUsagePeak))
        {
            return false;
        }
        if (!cpuUsageAverage.equals(other.cpuUsageAverage))
        {
            return false;
        }
        if (!memoryUsagePeak.equals(other.memoryUsagePeak))
        {
            return false;
        }
        if (!memoryUsageAverage.equals(other.memoryUsageAverage))
        {
            return false;
        }
        if (!inUseSessions.equals(other.inUseSessions))
        {
            return false;
        }
        if (!systemIdentifier.equals(other.systemIdentifier))
        {
            return false;
        }
        if (!sessionIdentifier.equals(other.sessionIdentifier))
        {
            return false;
        }
        if (!initiatingIpAddress.equals(other.initiatingIpAddress))
        {
            return false;
        }
        if (!redirectTo.equals(other.redirectTo))
        {
            return false;
        }
        if (!priority.equals(other.priority))
        {
            return false;
        }
        if (!recordingMode.equals(other.recordingMode))
        {
            return false;
        }
        if (!sipMessagesAvailable.equals(other.sipMessagesAvailable))
        {
            return false;
        }
        // PbDefaultable equality includes the default state, as the method comment describes.
        if (!addressTags.equals(other.addressTags))
        {
            return false;
        }

        return true;
    }

    /**
     * Renders the stored form, so the output shows the same placeholders that store() writes.
     */
    @Override
    public String toString()
    {
        // Each call builds a complete store, so it costs as much as store().
        return store().toString();
    }

    /**
     * Mutable builder. The date, start time, end time and duration are required by the factory,
     * and everything else starts empty, false, zero or as the empty string. The setters reject
     * null. Each optional field has an overload taking the bare value, which wraps it with
     * PbOptional.of().
     */
    public static final class Builder
    {
        /**
         * The four arguments are the fields a session cannot be built without. They pass through
         * the null-checking setters.
         */
        public static Builder newInstance(final PbDate date, final PbTimeOfDay startTime, final PbTimeOfDay endTime, final PbDuration duration)
        {
            // The four required values pass through the setters' null checks in the private
            // constructor before the builder is returned.
            return new Builder(date, startTime, endTime, duration);
        }

        public static Builder copyOf(final AnmMonitorCallHistorySession source)
        {
            // A null source is rejected by the check in the private copy constructor.
            return new Builder(source);
        }

        /**
         * The four required fields are read first, because the builder cannot be created without
         * them. Each one throws a missing-address exception when its key is absent or does not
         * parse. All other fields are set only when reading and parsing succeed, so an absent or
         * unreadable optional value keeps the builder's default instead of failing.
         */
        public static Builder restore(final PbStore store) throws PbRestorationException
        {
            // A null store fails here, before any key is read.
            PbArguments.checkNotNull(store, "store");

            // The required keys are checked in a fixed order, so when several are unusable the
            // exception names the first one among date, start time, end time and duration.
            final PbOptional<PbDate> date = AnmMonitorDateUtils.fromString(store.getValue(Values.DATE.getAddress()));
            if (!date.isPresent())
            {
                throw PbRestorationException.newMissingAddressInstance(Values.DATE.getAddress());
            }

            final PbOptional<PbTimeOfDay> startTime = AnmMonitorTimeUtils.fromString(store.getValue(Values.START_TIME.getAddress()));
            if (!startTime.isPresent())
            {
                throw PbRestorationException.newMissingAddressInstance(Values.START_TIME.getAddress());
            }

            final PbOptional<PbTimeOfDay> endTime = AnmMonitorTimeUtils.fromString(store.getValue(Values.END_TIME.getAddress()));
            if (!endTime.isPresent())
            {
                throw PbRestorationException.newMissingAddressInstance(Values.END_TIME.getAddress());
            }

            // The duration is read as an int to match store()'s intValue() and is then converted
            // with PbDuration.fromInt().
            final PbOptional<PbDuration> duration = PbDuration.fromInt(store.getValueInt(Values.DURATION.getAddress()));
            if (!duration.isPresent())
            {
                throw PbRestorationException.newMissingAddressInstance(Values.DURATION.getAddress());
            }

            // From here on, nothing makes restore fail except PbTagDefinitionSet.restore() at the
            // end.
            final Builder builder = Builder.newInstance(date.get(), startTime.get(), endTime.get(), duration.get());

            // Timestamps are read as longs to match setValueLong() in store(). The optional-taking
            // setter receives the whole PbOptional rather than the bare value.
            final PbOptional<PbEpochTimestamp> startTimestamp = PbEpochTimestamp.fromLong(store.getValueLong(Values.START_TIMESTAMP.getAddress()));
            if (startTimestamp.isPresent())
            {
                builder.setStartTimestamp(startTimestamp);
            }

            final PbOptional<PbEpochTimestamp> connectTimestamp = PbEpochTimestamp.fromLong(store.getValueLong(Values.CONNECT_TIMESTAMP.getAddress()));
            if (connectTimestamp.isPresent())
            {
                builder.setConnectTimestamp(connectTimestamp);
            }

            final PbOptional<PbEpochTimestamp> endTimestamp = PbEpochTimestamp.fromLong(store.getValueLong(Values.END_TIMESTAMP.getAddress()));
            if (endTimestamp.isPresent())
            {
                builder.setEndTimestamp(endTimestamp);
            }

            // A missing timezone offset leaves the default of zero, which is the same value a
            // session would have if it was built with no offset set.
            final PbOptional<Integer> startTimezoneSeconds = store.getValueInt(Values.START_TIMEZONE_SECONDS.getAddress());
            if (startTimezoneSeconds.isPresent())
            {
                builder.setStartTimezoneSeconds(startTimezoneSeconds.get());
            }

            final PbOptional<Integer> connectTimezoneSeconds = store.getValueInt(Values.CONNECT_TIMEZONE_SECONDS.getAddress());
            if (connectTimezoneSeconds.isPresent())
            {
                builder.setConnectTimezoneSeconds(connectTimezoneSeconds.get());
            }

            final PbOptional<Integer> endTimezoneSeconds = store.getValueInt(Values.END_TIMEZONE_SECONDS.getAddress());
            if (endTimezoneSeconds.isPresent())
            {
                builder.setEndTimezoneSeconds(endTimezoneSeconds.get());
            }

            // An empty stored connect time, as written by store() for an absent value, is only set
            // when the time parser accepts it.
            final PbOptional<PbTimeOfDay> connectTime = AnmMonitorTimeUtils.fromString(store.getValue(Values.CONNECT_TIME.getAddress()));
            if (connectTime.isPresent())
            {
                builder.setConnectTime(connectTime);
            }

            // The connect duration is read as an int like the total duration, but a missing or
            // unusable value only leaves it empty instead of failing.
            final PbOptional<PbDuration> connectDuration = PbDuration.fromInt(store.getValueInt(Values.CONNECT_DURATION.getAddress()));
            if (connectDuration.isPresent())
            {
                builder.setConnectDuration(connectDuration);
            }

            final PbOptional<AnmMonitorCallHistoryCallResult> result = AnmMonitorCallHistoryCallResult
                .fromString(store.getValue(Values.RESULT.getAddress()));
            if (result.isPresent())
            {
                builder.setResult(result);
            }

            // Any present string becomes the node, including an empty one, because no parser sits
            // between the store and the setter.
            final PbOptional<String> node = store.getValue(Values.NODE.getAddress());
            if (node.isPresent())
            {
                builder.setNode(node);
            }

            final PbOptional<PbNotEmptyString> route = PbNotEmptyString.fromString(store.getValue(Values.ROUTE.getAddress()));
            if (route.isPresent())
            {
                builder.setRoute(route);
            }

            final PbOptional<AnmMonitorCallHistoryRouteEstablishType> routeEstablishType = AnmMonitorCallHistoryRouteEstablishType
                .fromString(store.getValue(Values.ROUTE_ESTABLISH_TYPE.getAddress()));
            if (routeEstablishType.isPresent())
            {
                builder.setRouteEstablishType(routeEstablishType);
            }

            // A missing or unreadable flag leaves the builder's default of false.
            final PbOptional<Boolean> usesRouteSupervision = store.getValueBool(Values.USES_ROUTE_SUPERVISION.getAddress());
            if (usesRouteSupervision.isPresent())
            {
                builder.setUsesRouteSupervision(usesRouteSupervision.get());
            }

            final PbOptional<SipbnSipIri> inFromUri = SipbnSipIri.fromString(store.getValue(Values.IN_FROM_URI.getAddress()));
            if (inFromUri.isPresent())
            {
                builder.setInFromUri(inFromUri);
            }

            // Names take any present string, and a missing key keeps the empty-string default.
            final PbOptional<String> inFromName = store.getValue(Values.IN_FROM_NAME.getAddress());
            if (inFromName.isPresent())
            {
                builder.setInFromName(inFromName.get());
            }

            final PbOptional<SipbnSipIri> inToUri = SipbnSipIri.fromString(store.getValue(Values.IN_TO_URI.getAddress()));
            if (inToUri.isPresent())
            {
                builder.setInToUri(inToUri);
            }

            final PbOptional<String> inToName = store.getValue(Values.IN_TO_NAME.getAddress());
            if (inToName.isPresent())
            {
                builder.setInToName(inToName.get());
            }

            final PbOptional<SipbnSipIri> outFromUri = SipbnSipIri.fromString(store.getValue(Values.OUT_FROM_URI.getAddress()));
            if (outFromUri.isPresent())
            {
                builder.setOutFromUri(outFromUri);
            }

            final PbOptional<String> outFromName = store.getValue(Values.OUT_FROM_NAME.getAddress());
            if (outFromName.isPresent())
            {
                builder.setOutFromName(outFromName.get());
            }

            final PbOptional<SipbnSipIri> outToUri = SipbnSipIri.fromString(store.getValue(Values.OUT_TO_URI.getAddress()));
            if (outToUri.isPresent())
            {
                builder.setOutToUri(outToUri);
            }

            final PbOptional<String> outToName = store.getValue(Values.OUT_TO_NAME.getAddress());
            if (outToName.isPresent())
            {
                builder.setOutToName(outToName.get());
            }

            final PbOptional<AnmMonitorMediaForwarderMode> mediaForwarderMode = AnmMonitorMediaForwarderMode
                .fromString(store.getValue(Values.MEDIA_FORWARDER_MODE.getAddress()));
            if (mediaForwarderMode.isPresent())
            {
                builder.setMediaForwarderMode(mediaForwarderMode);
            }

            // This reads the terminateBy key, the text declared for TERMINATE_BY, which is the
            // same key store() writes.
            final PbOptional<AnmMonitorSessionTerminationOriginator> terminatedBy = AnmMonitorSessionTerminationOriginator
                .fromString(store.getValue(Values.TERMINATE_BY.getAddress()));
            if (terminatedBy.isPresent())
            {
                builder.setTerminatedBy(terminatedBy);
            }

            // The version is restored as any present string, and a missing key keeps the empty
            // default.
            final PbOptional<String> anynodeVersion = store.getValue(Values.ANYNODE_VERSION.getAddress());
            if (anynodeVersion.isPresent())
            {
                builder.setAnynodeVersion(anynodeVersion.get());
            }

            // This flag is read with getValueBool() like route supervision, and a missing key
            // leaves false.
            final PbOptional<Boolean> usesRegistration = store.getValueBool(Values.USES_REGISTRATION.getAddress());
            if (usesRegistration.isPresent())
            {
                builder.setUsesRegistration(usesRegistration.get());
            }

            // getValueInt() yields an optional int, which PbIntUnsigned.fromInt() turns into an
            // unsigned value. The other usage figures and the session count follow the same
            // pattern.
            final PbOptional<PbIntUnsigned> cpuUsagePeak = PbIntUnsigned.fromInt(store.getValueInt(Values.CPU_USAGE_PEAK.getAddress()));
            if (cpuUsagePeak.isPresent())
            {
                builder.setCpuUsagePeak(cpuUsagePeak);
            }

            final PbOptional<PbIntUnsigned> cpuUsageAverage = PbIntUnsigned.fromInt(store.getValueInt(Values.CPU_USAGE_AVERAGE.getAddress()));
            if (cpuUsageAverage.isPresent())
            {
                builder.setCpuUsageAverage(cpuUsageAverage);
            }

            final PbOptional<PbIntUnsigned> memoryUsagePeak = PbIntUnsigned.fromInt(store.getValueInt(Values.MEMORY_USAGE_PEAK.getAddress()));
            if (memoryUsagePeak.isPresent())
            {
                builder.setMemoryUsagePeak(memoryUsagePeak);
            }

            final PbOptional<PbIntUnsigned> memoryUsageAverage = PbIntUnsigned.fromInt(store.getValueInt(Values.MEMORY_USAGE_AVERAGE.getAddress()));
            if (memoryUsageAverage.isPresent())
            {
                builder.setMemoryUsageAverage(memoryUsageAverage);
            }

            final PbOptional<PbIntUnsigned> inUseSessions = PbIntUnsigned.fromInt(store.getValueInt(Values.IN_USE_SESSIONS.getAddress()));
            if (inUseSessions.isPresent())
            {
                builder.setInUseSessions(inUseSessions);
            }

            // The identifiers are taken as present strings without parsing, and empty strings are
            // kept.
            final PbOptional<String> systemIdentifier = store.getValue(Values.SYSTEM_IDENTIFIER.getAddress());
            if (systemIdentifier.isPresent())
            {
                builder.setSystemIdentifier(systemIdentifier);
            }

            final PbOptional<String> sessionIdentifier = store.getValue(Values.SESSION_IDENTIFIER.getAddress());
            if (sessionIdentifier.isPresent())
            {
                builder.setSessionIdentifier(sessionIdentifier);
            }

            // An unparseable or missing address leaves the field empty rather than failing the
            // restore.
            final PbOptional<InAddress> initiatingIpAddress = InAddress.fromString(store.getValue(Values.INITIATING_IP_ADDRESS.getAddress()));
            if (initiatingIpAddress.isPresent())
            {
                builder.setInitiatingIpAddress(initiatingIpAddress);
            }

            // The redirect target is taken as any present string, and a missing key keeps the
            // empty default.
            final PbOptional<String> redirectTo = store.getValue(Values.REDIRECT_TO.getAddress());
            if (redirectTo.isPresent())
            {
                builder.setRedirectTo(redirectTo.get());
            }

            // Priority and recording mode each go through their own fromString(). Text that does
            // not map to a value leaves the field empty.
            final PbOptional<AnmMonitorPriority> priority = AnmMonitorPriority.fromString(store.getValue(Values.PRIORITY.getAddress()));
            if (priority.isPresent())
            {
                builder.setPriority(priority);
            }

            final PbOptional<AnmMonitorRecordingMode> recordingMode = AnmMonitorRecordingMode
                .fromString(store.getValue(Values.RECORDING_MODE.getAddress()));
            if (recordingMode.isPresent())
            {
                builder.setRecordingMode(recordingMode);
            }

            // Unlike the optional counts, this setter takes the bare value, so .get() is passed. A
            // missing key keeps zero.
            final PbOptional<PbIntUnsigned> sipMessagesAvailable = PbIntUnsigned
                .fromInt(store.getValueInt(Values.SIP_MESSAGES_AVAILABLE.getAddress()));
            if (sipMessagesAvailable.isPresent())
            {
                builder.setSipMessagesAvailable(sipMessagesAvailable.get());
            }

            // The nested tag store is restored only when present. Errors from
            // PbTagDefinitionSet.restore() propagate to the caller.
            final PbOptional<PbStore> addressTagsStore = store.getStore(Stores.ADDRESS_TAGS.getAddress());
            if (addressTagsStore.isPresent())
            {
                builder.setAddressTags(PbTagDefinitionSet.restore(addressTagsStore.get()));
            }

            // The builder is returned unbuilt, so a caller can still change fields before calling
            // build().
            return builder;
        }

        /**
         * Defaults that a session gets for any field not set. The four required fields are left
         * null here and are always filled by one of the two constructors.
         */
        private PbDate date;
        private PbTimeOfDay startTime;
        /**
         * Optional fields start as PbOptional.empty(), so a session built without setting them
         * reports them as absent and store() writes either nothing or its placeholder for them.
         */
        private PbOptional<PbTimeOfDay> connectTime = PbOptional.empty();
        private PbTimeOfDay endTime;
        private PbOptional<PbEpochTimestamp> startTimestamp = PbOptional.empty();
        private PbOptional<PbEpochTimestamp> connectTimestamp = PbOptional.empty();
        private PbOptional<PbEpochTimestamp> endTimestamp = PbOptional.empty();
        /**
         * The int fields start at Java's default of zero, which matches what restore() keeps for a
         * missing offset.
         */
        private int startTimezoneSeconds;
        private int connectTimezoneSeconds;
        private int endTimezoneSeconds;
        private PbDuration duration;
        private PbOptional<PbDuration> connectDuration = PbOptional.empty();
        private PbOptional<AnmMonitorCallHistoryCallResult> result = PbOptional.empty();
        private PbOptional<String> node = PbOptional.empty();
        private PbOptional<PbNotEmptyString> route = PbOptional.empty();
        private PbOptional<AnmMonitorCallHistoryRouteEstablishType> routeEstablishType = PbOptional.empty();
        /**
         * Flags start as false, the same value restore() keeps for a missing key.
         */
        private boolean usesRouteSupervision = false;
        private PbOptional<SipbnSipIri> inFromUri = PbOptional.empty();
        /**
         * The empty string is used rather than null, so store() can write names without a check
         * and equals() and hashCode() can call methods on them.
         */
        private String inFromName = "";
        private PbOptional<SipbnSipIri> inToUri = PbOptional.empty();
        private String inToName = "";
        private PbOptional<SipbnSipIri> outFromUri = PbOptional.empty();
        private String outFromName = "";
        private PbOptional<SipbnSipIri> outToUri = PbOptional.empty();
        private String outToName = "";
        private PbOptional<AnmMonitorMediaForwarderMode> mediaForwarderMode = PbOptional.empty();
        private PbOptional<AnmMonitorSessionTerminationOriginator> terminatedBy = PbOptional.empty();
        private String anynodeVersion = "";
        private boolean usesRegistration = false;
        private PbOptional<PbIntUnsigned> cpuUsagePeak = PbOptional.empty();
        private PbOptional<PbIntUnsigned> cpuUsageAverage = PbOptional.empty();
        private PbOptional<PbIntUnsigned> memoryUsagePeak = PbOptional.empty();
        private PbOptional<PbIntUnsigned> memoryUsageAverage = PbOptional.empty();
        private PbOptional<PbIntUnsigned> inUseSessions = PbOptional.empty();
        private PbOptional<String> systemIdentifier = PbOptional.empty();
        private PbOptional<String> sessionIdentifier = PbOptional.empty();
        private PbOptional<InAddress> initiatingIpAddress = PbOptional.empty();
        private String redirectTo = "";
        private PbOptional<AnmMonitorPriority> priority = PbOptional.empty();
        private PbOptional<AnmMonitorRecordingMode> recordingMode = PbOptional.empty();
        /**
         * Zero rather than absent, because this count has no optional form.
         */
        private PbIntUnsigned sipMessagesAvailable = PbIntUnsigned.valueOf(0);
        /**
         * Starts in the default state, for which store() writes no tag sub-store.
         */
        private PbDefaultable<PbTagDefinitionSet> addressTags = PbDefaultable.getDefault();

        /**
         * The values go through the setters so the null checks apply to the required fields.
         */
        private Builder(final PbDate date, final PbTimeOfDay startTime, final PbTimeOfDay endTime, final PbDuration duration)
        {
            // A null argument fails at the first setter that receives it. The half-built builder
            // is never returned in that case.
            setDate(date);
            setStartTime(startTime);
            setEndTime(endTime);
            setDuration(duration);
        }

        /**
         * Copies field references from the source without checks, because the source was itself
         * built from checked values.
         */
        private Builder(final AnmMonitorCallHistorySession source)
        {
            PbArguments.checkNotNull(source, "source");

            // References are copied as they are. Every value is shared with the source session,
            // and the builder does not clone any of them.
            date = source.date;
            startTime = source.startTime;
            connectTime = source.connectTime;
            endTime = source.endTime;
            startTimestamp = source.startTimestamp;
            connectTimestamp = source.connectTimestamp;
            endTimestamp = source.endTimestamp;
            startTimezoneSeconds = source.startTimezoneSeconds;
            connectTimezoneSeconds = source.connectTimezoneSeconds;
            endTimezoneSeconds = source.endTimezoneSeconds;
            duration = source.duration;
            connectDuration = source.connectDuration;
            result = source.result;
            node = source.node;
            route = source.route;
            routeEstablishType = source.routeEstablishType;
            usesRouteSupervision = source.usesRouteSupervision;
            inFromUri = source.inFromUri;
            inFromName = source.inFromName;
            inToUri = source.inToUri;
            inToName = source.inToName;
            outFromUri = source.outFromUri;
            outFromName = source.outFromName;
            outToUri = source.outToUri;
            outToName = source.outToName;
            mediaForwarderMode = source.mediaForwarderMode;
            terminatedBy = source.terminatedBy;
            anynodeVersion = source.anynodeVersion;
            usesRegistration = source.usesRegistration;
            cpuUsagePeak = source.cpuUsagePeak;
            cpuUsageAverage = source.cpuUsageAverage;
            memoryUsagePeak = source.memoryUsagePeak;
            memoryUsageAverage = source.memoryUsageAverage;
            inUseSessions = source.inUseSessions;
            systemIdentifier = source.systemIdentifier;
            sessionIdentifier = source.sessionIdentifier;
            initiatingIpAddress = source.initiatingIpAddress;
            redirectTo = source.redirectTo;
            priority = source.priority;
            recordingMode = source.recordingMode;
            sipMessagesAvailable = source.sipMessagesAvailable;
            addressTags = source.addressTags;
        }

        public PbDate getDate()
        {
            return date;
        }

        public Builder setDate(final PbDate date)
        {
            // Each setter returns this so that calls can be chained. Setters for reference types
            // reject null through PbArguments.checkNotNull().
            PbArguments.checkNotNull(date, "date");

            this.date = date;

            return this;
        }

        public PbTimeOfDay getStartTime()
        {
            return startTime;
        }

        public Builder setStartTime(final PbTimeOfDay startTime)
        {
            PbArguments.checkNotNull(startTime, "startTime");

            this.startTime = startTime;

            return this;
        }

        public PbOptional<PbTimeOfDay> getConnectTime()
        {
            return connectTime;
        }

        public Builder setConnectTime(final PbOptional<PbTimeOfDay> connectTime)
        {
            // Taking the optional itself lets a caller clear the connect time by passing
            // PbOptional.empty(). The bare-value overload can only set a value.
            PbArguments.checkNotNull(connectTime, "connectTime");

            this.connectTime = connectTime;

            return this;
        }

        public Builder setConnectTime(final PbTimeOfDay connectTime)
        {
            // This delegates to the optional setter, so its null check also runs on the wrapped
            // result.
            return setConnectTime(PbOptional.of(connectTime));
        }

        public PbTimeOfDay getEndTime()
        {
            return endTime;
        }

        public Builder setEndTime(final PbTimeOfDay endTime)
        {
            // The end time is required and cannot be cleared. It can only be replaced with another
            // non-null value.
            PbArguments.checkNotNull(endTime, "endTime");

            this.endTime = endTime;

            return this;
        }

        public PbOptional<PbEpochTimestamp> getStartTimestamp()
        {
            return startTimestamp;
        }

        public Builder setStartTimestamp(final PbOptional<PbEpochTimestamp> startTimestamp)
        {
            PbArguments.checkNotNull(startTimestamp, "startTimestamp");

            // restore() calls this overload with the optional it already parsed, so no rewrapping
            // happens on that path.
            this.startTimestamp = startTimestamp;

            return this;
        }

        public Builder setStartTimestamp(final PbEpochTimestamp startTimestamp)
        {
            return setStartTimestamp(PbOptional.of(startTimestamp));
        }

        public PbOptional<PbEpochTimestamp> getConnectTimestamp()
        {
            return connectTimestamp;
        }

        public Builder setConnectTimestamp(final PbOptional<PbEpochTimestamp> connectTimestamp)
        {
            PbArguments.checkNotNull(connectTimestamp, "connectTimestamp");

            this.connectTimestamp = connectTimestamp;

            return this;
        }

        public Builder setConnectTimestamp(final PbEpochTimestamp connectTimestamp)
        {
            return setConnectTimestamp(PbOptional.of(connectTimestamp));
        }

        public PbOptional<PbEpochTimestamp> getEndTimestamp()
        {
            return endTimestamp;
        }

        public Builder setEndTimestamp(final PbOptional<PbEpochTimestamp> endTimestamp)
        {
            PbArguments.checkNotNull(endTimestamp, "endTimestamp");

            this.endTimestamp = endTimestamp;

            return this;
        }

        public Builder setEndTimestamp(final PbEpochTimestamp endTimestamp)
        {
            return setEndTimestamp(PbOptional.of(endTimestamp));
        }

        public int getStartTimezoneSeconds()
        {
            return startTimezoneSeconds;
        }

        public Builder setStartTimezoneSeconds(final int startTimezoneSeconds)
        {
            // Any int is accepted, including negative values and zero. There is no range check
            // here, and store() writes the value as it is.
            this.startTimezoneSeconds = startTimezoneSeconds;

            return this;
        }

        public int getConnectTimezoneSeconds()
        {
            return connectTimezoneSeconds;
        }

        public Builder setConnectTimezoneSeconds(final int connectTimezoneSeconds)
        {
            this.connectTimezoneSeconds = connectTimezoneSeconds;

            return this;
        }

        public int getEndTimezoneSeconds()
        {
            return endTimezoneSeconds;
        }

        public Builder setEndTimezoneSeconds(final int endTimezoneSeconds)
        {
            this.endTimezoneSeconds = endTimezoneSeconds;

            return this;
        }

        public PbDuration getDuration()
        {
            return duration;
        }

        public Builder setDuration(final PbDuration duration)
        {
            // The total duration is required, so there is no optional overload and it cannot be
            // cleared.
            PbArguments.checkNotNull(duration, "duration");

            this.duration = duration;

            return this;
        }

        public PbOptional<PbDuration> getConnectDuration()
        {
            return connectDuration;
        }

        public Builder setConnectDuration(final PbOptional<PbDuration> connectDuration)
        {
            PbArguments.checkNotNull(connectDuration, "connectDuration");

            // An empty optional clears the connect duration, and getConnectingDuration() then
            // returns empty too.
            this.connectDuration = connectDuration;

            return this;
        }

        public Builder setConnectDuration(final PbDuration connectDuration)
        {
            return setConnectDuration(PbOptional.of(connectDuration));
        }

        /**
         * Convenience overload that converts an int with PbDuration.valueOf(). Any validation of
         * the number is left to that method.
         */
        public Builder setConnectDuration(final int connectDuration)
        {
            return setConnectDuration(PbDuration.valueOf(connectDuration));
        }

        public PbOptional<AnmMonitorCallHistoryCallResult> getResult()
        {
            return result;
        }

        public Builder setResult(final PbOptional<AnmMonitorCallHistoryCallResult> result)
        {
            PbArguments.checkNotNull(result, "result");

            // An empty optional clears the result, and store() will then write the "unknown"
            // placeholder for it.
            this.result = result;

            return this;
        }

        public Builder setResult(final AnmMonitorCallHistoryCallResult result)
        {
            return setResult(PbOptional.of(result));
        }

        public PbOptional<String> getNode()
        {
            return node;
        }

        public Builder setNode(final PbOptional<String> node)
        {
            PbArguments.checkNotNull(node, "node");

            this.node = node;

            return this;
        }

        public Builder setNode(final String node)
        {
            // This wraps the string with PbOptional.of(). To clear the node, pass
            // PbOptional.empty() to the other overload.
            return setNode(PbOptional.of(node));
        }

        public PbOptional<PbNotEmptyString> getRoute()
        {
            return route;
        }

        public Builder setRoute(final PbOptional<PbNotEmptyString> route)
        {
            PbArguments.checkNotNull(route, "route");

            // An empty optional clears the route, and store() then writes an empty string under
            // its key.
            this.route = route;

            return this;
        }

        public Builder setRoute(final PbNotEmptyString route)
        {
            return setRoute(PbOptional.of(route));
        }

        public PbOptional<AnmMonitorCallHistoryRouteEstablishType> getRouteEstablishType()
        {
            return routeEstablishType;
        }

        public Builder setRouteEstablishType(final PbOptional<AnmMonitorCallHistoryRouteEstablishType> routeEstablishType)
        {
            PbArguments.checkNotNull(routeEstablishType, "routeEstablishType");

            // An empty optional clears the type, and store() then writes the "unknown" placeholder
            // for it.
            this.routeEstablishType = routeEstablishType;

            return this;
        }

        public Builder setRouteEstablishType(final AnmMonitorCallHistoryRouteEstablishType routeEstablishType)
        {
            return setRouteEstablishType(PbOptional.of(routeEstablishType));
        }

        public boolean isUsesRouteSupervision()
        {
            return usesRouteSupervision;
        }

        public Builder setUsesRouteSupervision(final boolean usesRouteSupervision)
        {
            // Primitive flag, so there is no null check.
            this.usesRouteSupervision = usesRouteSupervision;

            return this;
        }

        public PbOptional<SipbnSipIri> getInFromUri()
        {
            return inFromUri;
        }

        public Builder setInFromUri(final PbOptional<SipbnSipIri> inFromUri)
        {
            PbArguments.checkNotNull(inFromUri, "inFromUri");

            this.inFromUri = inFromUri;

            return this;
        }

        public Builder setInFromUri(final SipbnSipIri inFromUri)
        {
            return setInFromUri(PbOptional.of(inFromUri));
        }

        public String getInFromName()
        {
            return inFromName;
        }

        public Builder setInFromName(final String inFromName)
        {
            // Null is rejected. Passing the empty string restores the default.
            PbArguments.checkNotNull(inFromName, "inFromName");

            this.inFromName = inFromName;

            return this;
        }

        public PbOptional<SipbnSipIri> getInToUri()
        {
            return inToUri;
        }

        public Builder setInToUri(final PbOptional<SipbnSipIri> inToUri)
        {
            PbArguments.checkNotNull(inToUri, "inToUri");

            // An empty optional clears the URI, and store() then writes an empty string for it.
            this.inToUri = inToUri;

            return this;
        }

        public String getInToName()
        {
            return inToName;
        }

        public Builder setInToName(final String inToName)
        {
            PbArguments.checkNotNull(inToName, "inToName");

            this.inToName = inToName;

            return this;
        }

        public PbOptional<SipbnSipIri> getOutFromUri()
        {
            return outFromUri;
        }

        public Builder setOutFromUri(final PbOptional<SipbnSipIri> outFromUri)
        {
            PbArguments.checkNotNull(outFromUri, "outFromUri");

            this.outFromUri = outFromUri;

            return this;
        }

        public String getOutFromName()
        {
            return outFromName;
        }

        public Builder setOutFromName(final String outFromName)
        {
            PbArguments.checkNotNull(outFromName, "outFromName");

            this.outFromName = outFromName;

            return this;
        }

        public PbOptional<SipbnSipIri> getOutToUri()
        {
            return outToUri;
        }

        public Builder setOutToUri(final PbOptional<SipbnSipIri> outToUri)
        {
            PbArguments.checkNotNull(outToUri, "outToUri");

            this.outToUri = outToUri;

            return this;
        }

        public Builder setOutToUri(final SipbnSipIri outToUri)
        {
            return setOutToUri(PbOptional.of(outToUri));
        }

        public String getOutToName()
        {
            return outToName;
        }

        public Builder setOutToName(final String outToName)
        {
            PbArguments.checkNotNull(outToName, "outToName");

            this.outToName = outToName;

            return this;
        }

        public PbOptional<AnmMonitorMediaForwarderMode> getMediaForwarderMode()
        {
            return mediaForwarderMode;
        }

        public Builder setMediaForwarderMode(final PbOptional<AnmMonitorMediaForwarderMode> mediaForwarderMode)
        {
            PbArguments.checkNotNull(mediaForwarderMode, "mediaForwarderMode");

            // An empty optional clears the mode, and store() then writes the "unknown"
            // placeholder.
            this.mediaForwarderMode = mediaForwarderMode;

            return this;
        }

        public Builder setMediaForwarderMode(final AnmMonitorMediaForwarderMode mediaForwarderMode)
        {
            return setMediaForwarderMode(PbOptional.of(mediaForwarderMode));
        }

        public PbOptional<AnmMonitorSessionTerminationOriginator> getTerminatedBy()
        {
            return terminatedBy;
        }

        public Builder setTerminatedBy(final PbOptional<AnmMonitorSessionTerminationOriginator> terminatedBy)
        {
            PbArguments.checkNotNull(terminatedBy, "terminatedBy");

            // An empty optional clears the originator, and store() then leaves its key out.
            this.terminatedBy = terminatedBy;

            return this;
        }

        public Builder setTerminatedBy(final AnmMonitorSessionTerminationOriginator terminatedBy)
        {
            return setTerminatedBy(PbOptional.of(terminatedBy));
        }

        public String getAnynodeVersion()
        {
            return anynodeVersion;
        }

        public Builder setAnynodeVersion(final String anynodeVersion)
        {
            // Null is rejected. The empty string is the default that store() writes when nothing
            // was set.
            PbArguments.checkNotNull(anynodeVersion, "anynodeVersion");

            this.anynodeVersion = anynodeVersion;

            return this;
        }

        public boolean isUsesRegistration()
        {
            return usesRegistration;
        }

        public Builder setUsesRegistration(final boolean usesRegistration)
        {
            this.usesRegistration = usesRegistration;

            return this;
        }

        public PbOptional<PbIntUnsigned> getCpuUsagePeak()
        {
            return cpuUsagePeak;
        }

        public Builder setCpuUsagePeak(final PbOptional<PbIntUnsigned> cpuUsagePeak)
        {
            PbArguments.checkNotNull(cpuUsagePeak, "cpuUsagePeak");

            // An empty optional clears the figure, and store() then leaves its key out.
            this.cpuUsagePeak = cpuUsagePeak;

            return this;
        }

        public Builder setCpuUsagePeak(final PbIntUnsigned cpuUsagePeak)
        {
            return setCpuUsagePeak(PbOptional.of(cpuUsagePeak));
        }

        /**
         * Converts the int with PbIntUnsigned.valueOf(). The same applies to the other int
         * overloads for usage figures and session counts.
         */
        public Builder setCpuUsagePeak(final int cpuUsagePeak)
        {
            return setCpuUsagePeak(PbIntUnsigned.valueOf(cpuUsagePeak));
        }

        public PbOptional<PbIntUnsigned> getCpuUsageAverage()
        {
            return cpuUsageAverage;
        }

        public Builder setCpuUsageAverage(final PbOptional<PbIntUnsigned> cpuUsageAverage)
        {
            PbArguments.checkNotNull(cpuUsageAverage, "cpuUsageAverage");

            this.cpuUsageAverage = cpuUsageAverage;

            return this;
        }

        public Builder setCpuUsageAverage(final PbIntUnsigned cpuUsageAverage)
        {
            return setCpuUsageAverage(PbOptional.of(cpuUsageAverage));
        }

        public Builder setCpuUsageAverage(final int cpuUsageAverage)
        {
            // This converts with PbIntUnsigned.valueOf(), the same conversion as the other int
            // overloads.
            return setCpuUsageAverage(PbIntUnsigned.valueOf(cpuUsageAverage));
        }

        public PbOptional<PbIntUnsigned> getMemoryUsagePeak()
        {
            return memoryUsagePeak;
        }

        public Builder setMemoryUsagePeak(final PbOptional<PbIntUnsigned> memoryUsagePeak)
        {
            PbArguments.checkNotNull(memoryUsagePeak, "memoryUsagePeak");

            this.memoryUsagePeak = memoryUsagePeak;

            return this;
        }

        public Builder setMemoryUsagePeak(final PbIntUnsigned memoryUsagePeak)
        {
            return setMemoryUsagePeak(PbOptional.of(memoryUsagePeak));
        }

        public Builder setMemoryUsagePeak(final int memoryUsagePeak)
        {
            return setMemoryUsagePeak(PbIntUnsigned.valueOf(memoryUsagePeak));
        }

        public PbOptional<PbIntUnsigned> getMemoryUsageAverage()
        {
            return memoryUsageAverage;
        }

        public Builder setMemoryUsageAverage(final PbOptional<PbIntUnsigned> memoryUsageAverage)
        {
            PbArguments.checkNotNull(memoryUsageAverage, "memoryUsageAverage");

            this.memoryUsageAverage = memoryUsageAverage;

            return this;
        }

        public Builder setMemoryUsageAverage(final PbIntUnsigned memoryUsageAverage)
        {
            return setMemoryUsageAverage(PbOptional.of(memoryUsageAverage));
        }

        public Builder setMemoryUsageAverage(final int memoryUsageAverage)
        {
            return setMemoryUsageAverage(PbIntUnsigned.valueOf(memoryUsageAverage));
        }

        public PbOptional<PbIntUnsigned> getInUseSessions()
        {
            return inUseSessions;
        }

        public Builder setInUseSessions(final PbOptional<PbIntUnsigned> inUseSessions)
        {
            PbArguments.checkNotNull(inUseSessions, "inUseSessions");

            // An empty optional clears the count, and store() then leaves its key out.
            this.inUseSessions = inUseSessions;

            return this;
        }

        public Builder setInUseSessions(final PbIntUnsigned inUseSessions)
        {
            return setInUseSessions(PbOptional.of(inUseSessions));
        }

        public Builder setInUseSessions(final int inUseSessions)
        {
            return setInUseSessions(PbIntUnsigned.valueOf(inUseSessions));
        }

        public PbOptional<String> getSystemIdentifier()
        {
            return systemIdentifier;
        }

        public Builder setSystemIdentifier(final PbOptional<String> systemIdentifier)
        {
            PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");

            // An empty optional clears the identifier. A present empty string is kept as a value
            // and is written by store().
            this.systemIdentifier = systemIdentifier;

            return this;
        }

        public Builder setSystemIdentifier(final String systemIdentifier)
        {
            return setSystemIdentifier(PbOptional.of(systemIdentifier));
        }

        public PbOptional<String> getSessionIdentifier()
        {
            return sessionIdentifier;
        }

        public Builder setSessionIdentifier(final PbOptional<String> sessionIdentifier)
        {
            PbArguments.checkNotNull(sessionIdentifier, "sessionIdentifier");

            this.sessionIdentifier = sessionIdentifier;

            return this;
        }

        public Builder setSessionIdentifier(final String sessionIdentifier)
        {
            return setSessionIdentifier(PbOptional.of(sessionIdentifier));
        }

        public PbOptional<InAddress> getInitiatingIpAddress()
        {
            return initiatingIpAddress;
        }

        public Builder setInitiatingIpAddress(final PbOptional<InAddress> initiatingIpAddress)
        {
            PbArguments.checkNotNull(initiatingIpAddress, "initiatingIpAddress");

            // An empty optional clears the address, and store() then leaves its key out.
            this.initiatingIpAddress = initiatingIpAddress;

            return this;
        }

        public Builder setInitiatingIpAddress(final InAddress initiatingIpAddress)
        {
            return setInitiatingIpAddress(PbOptional.of(initiatingIpAddress));
        }

        public String getRedirectTo()
        {
            return redirectTo;
        }

        public Builder setRedirectTo(final String redirectTo)
        {
            // Null is rejected. The empty string restores the default.
            PbArguments.checkNotNull(redirectTo, "redirectTo");

            this.redirectTo = redirectTo;

            return this;
        }

        public PbOptional<AnmMonitorPriority> getPriority()
        {
            return priority;
        }

        public Builder setPriority(final PbOptional<AnmMonitorPriority> priority)
        {
            PbArguments.checkNotNull(priority, "priority");

            // An empty optional clears the priority, and store() then leaves its key out.
            this.priority = priority;

            return this;
        }

        public Builder setPriority(final AnmMonitorPriority priority)
        {
            return setPriority(PbOptional.of(priority));
        }

        public PbOptional<AnmMonitorRecordingMode> getRecordingMode()
        {
            return recordingMode;
        }

        public Builder setRecordingMode(final PbOptional<AnmMonitorRecordingMode> recordingMode)
        {
            PbArguments.checkNotNull(recordingMode, "recordingMode");

            // An empty optional clears the recording mode, and store() then leaves its key out.
            this.recordingMode = recordingMode;

            return this;
        }

        public Builder setRecordingMode(final AnmMonitorRecordingMode recordingMode)
        {
            return setRecordingMode(PbOptional.of(recordingMode));
        }

        public PbIntUnsigned getSipMessagesAvailable()
        {
            return sipMessagesAvailable;
        }

        public Builder setSipMessagesAvailable(final PbIntUnsigned sipMessagesAvailable)
        {
            // There is no optional form, so the count can be changed but never cleared to absence.
            PbArguments.checkNotNull(sipMessagesAvailable, "sipMessagesAvailable");
            this.sipMessagesAvailable = sipMessagesAvailable;
            return this;
        }

        public PbDefaultable<PbTagDefinitionSet> getAddressTags()
        {
            return addressTags;
        }

        public Builder setAddressTags(final PbDefaultable<PbTagDefinitionSet> addressTags)
        {
            // Taking a PbDefaultable directly allows PbDefaultable.getDefault() to be passed,
            // which returns the tags to the default state so store() writes nothing for them.
            PbArguments.checkNotNull(addressTags, "addressTags");

            this.addressTags = addressTags;

            return this;
        }

        public Builder setAddressTags(final PbTagDefinitionSet addressTags)
        {
            // PbDefaultable.of() marks the tags as set explicitly, so store() writes them even
            // when the set matches the default, and equals() separates them from the default.
            return setAddressTags(PbDefaultable.of(addressTags));
        }

        /**
         * Each call creates a new immutable session from the current values. Further changes to
         * the builder do not affect sessions already built.
         */
        public AnmMonitorCallHistorySession build()
        {
            // Each call makes a new session that shares the builder's current value references.
            return new AnmMonitorCallHistorySession(this);
        }

        /**
         * Builds a session first, so the stored form is the same as for a built session.
         */
        public PbStore store()
        {
            // The stored form depends only on the session that would be built, so a builder and
            // its session store the same keys.
            return build().store();
        }

        /**
         * Hashes a freshly built session, so the value changes whenever a field of the builder
         * changes. A builder should not be kept in a hashed collection while it is being modified.
         */
        @Override
        public int hashCode()
        {
            // Every call builds a full session, so each call costs a complete copy of all fields.
            return build().hashCode();
        }

        /**
         * Builders are equal when the sessions they would build are equal. A builder never equals
         * a session object.
         */
        @Override
        public boolean equals(final Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            if (!(obj instanceof Builder))
            {
                return false;
            }

            final Builder other = (Builder) obj;

            // Both builders build a session, and the two sessions are compared field by field.
            return build().equals(other.build());
        }

        @Override
        public String toString()
        {
            // Shows the stored form of the session this builder would build, placeholders
            // included.
            return build().toString();
        }
    }

    /**
     * Keys under which each scalar field is written by store() and read by Builder.restore().
     * Renaming a key string changes the stored format, so stores written earlier no longer restore
     * that field.
     */
    private static enum Values implements PbStoreField
    {
        /**
         * Each entry pairs a constant with the text key used in the store. The key text matches
         * the field name, except for TERMINATE_BY, which uses terminateBy.
         */
        DATE("date"),
        START_TIME("startTime"),
        CONNECT_TIME("connectTime"),
        END_TIME("endTime"),
        START_TIMESTAMP("startTimestamp"),
        CONNECT_TIMESTAMP("connectTimestamp"),
        END_TIMESTAMP("endTimestamp"),
        START_TIMEZONE_SECONDS("startTimezoneSeconds"),
        CONNECT_TIMEZONE_SECONDS("connectTimezoneSeconds"),
        END_TIMEZONE_SECONDS("endTimezoneSeconds"),
        DURATION("duration"),
        CONNECT_DURATION("connectDuration"),
        RESULT("result"),
        NODE("node"),
        ROUTE("route"),
        ROUTE_ESTABLISH_TYPE("routeEstablishType"),
        USES_ROUTE_SUPERVISION("usesRouteSupervision"),
        IN_FROM_URI("inFromUri"),
        IN_FROM_NAME("inFromName"),
        IN_TO_URI("inToUri"),
        IN_TO_NAME("inToName"),
        OUT_FROM_URI("outFromUri"),
        OUT_FROM_NAME("outFromName"),
        OUT_TO_URI("outToUri"),
        OUT_TO_NAME("outToName"),
        MEDIA_FORWARDER_MODE("mediaForwarderMode"),
        TERMINATE_BY("terminateBy"),
        ANYNODE_VERSION("anynodeVersion"),
        USES_REGISTRATION("usesRegistration"),
        CPU_USAGE_PEAK("cpuUsagePeak"),
        CPU_USAGE_AVERAGE("cpuUsageAverage"),
        MEMORY_USAGE_PEAK("memoryUsagePeak"),
        MEMORY_USAGE_AVERAGE("memoryUsageAverage"),
        IN_USE_SESSIONS("inUseSessions"),
        SYSTEM_IDENTIFIER("systemIdentifier"),
        SESSION_IDENTIFIER("sessionIdentifier"),
        INITIATING_IP_ADDRESS("initiatingIpAddress"),
        REDIRECT_TO("redirectTo"),
        PRIORITY("priority"),
        RECORDING_RESULT("recordingResult"),
        RECORDING_MODE("recordingMode"),
        SIP_MESSAGES_AVAILABLE("sipMessagesAvailable");

        /**
         * The address is built once per constant and returned on every getAddress() call.
         */
        private final PbStoreAddress address;

        /**
         * The key string becomes a PbStoreAddress once, when the enum class is initialised.
         */
        private Values(final String address)
        {
            PbArguments.checkNotNull(address, "address");

            // PbStoreAddress.newInstance() runs during enum initialisation, so any problem with a
            // key text shows up when the enum class is first used.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return address;
        }
    }

    /**
     * Keys for nested sub-stores, kept apart from the scalar keys in Values because they are
     * written with setStore() and read with getStore().
     */
    private static enum Stores implements PbStoreField
    {
        /**
         * The single nested key, written by store() only when the address tags are not in their
         * default state.
         */
        ADDRESS_TAGS("addressTags");

        private final PbStoreAddress address;

        private Stores(final String address)
        {
            PbArguments.checkNotNull(address, "address");

            // Built once per constant, like the scalar keys in Values.
            this.address = PbStoreAddress.newInstance(address);
        }

        @Override
        public PbStoreAddress getAddress()
        {
            return address;
        }
    }
}
