package de.galberex.anfe_ipcx.call_history;

import de.galberex.xzwo.in.InAddress;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbDate;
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
import de.galberex.xzwo.anm_monitor.AnmMonitorMediaForwarderMode;
import de.galberex.xzwo.anm_monitor.AnmMonitorRecordingMode;
import de.galberex.xzwo.anm_monitor.AnmMonitorSessionTerminationOriginator;
import de.galberex.xzwo.anm_monitor.AnmMonitorTimeUtils;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorCallHistoryRouteEstablishType;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorCallHistorySession;
import de.galberex.xzwo.sipbn.SipbnSipIri;

/**
 * Call history session data.
 */
public class AnfeIpcxCallHistorySession implements Comparable<AnfeIpcxCallHistorySession>
{

    /**
     * Session default instance
     */
    private static final AnfeIpcxCallHistorySession DEFAULT_INSTANCE = new AnfeIpcxCallHistorySession(Builder.newInstance());


    /**
     * Returns default instance.
     *
     * @return the default instance.
     */
    public static AnfeIpcxCallHistorySession getDefaultInstance()
    {
        return DEFAULT_INSTANCE;
    }


    /**
     * Makes an ANFE session instance from XZWO session.
     *
     * @param source XZWO session.
     * @return AnfeIpcxCallHistorySession instance.
     */
    public static AnfeIpcxCallHistorySession fromXzwo(AnmMonitorCallHistorySession source)
    {
        return Builder.fromXzwo(source).build();
    }


    /**
     * Restores an instance.
     *
     * @param store the store.
     * @return AnfeIpcxCallHistorySession instance.
     * @throws PbRestorationException if restoration fails.
     */
    public static AnfeIpcxCallHistorySession restore(PbStore store) throws PbRestorationException
    {
        return Builder.restore(store).build();
    }


    /**
     * Defines addresses for values stored in an image.
     */
    private enum Values implements PbStoreField
    {
        /**
         * These strings are the keys in persisted stores. Renaming one makes previously stored
         * sessions fail to restore, or lose that field.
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
        TERMINATED_BY("terminatedBy"),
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
        RECORDING_MODE("recordingMode"),
        SIP_MESSAGES_AVAILABLE("sipMessagesAvailable");

        /**
         * Address.
         */
        private final PbStoreAddress address;


        /**
         * Creates an instance.
         *
         * @param address the address.
         */
        Values(final String address)
        {
            // Each constant converts its key to a store address once, when the enum is
            // initialised.
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }


        /**
         * {@inheritDoc}
         */
        @Override
        public PbStoreAddress getAddress()
        {
            return this.address;
        }

    }


    /**
     * Defines addresses for sections stored in an image.
     */
    private enum Stores implements PbStoreField {
        /**
         * Section keys, like value keys, are persisted. Changing one orphans tag data that is
         * already stored.
         */
        ADDRESS_TAGS("addressTags");

        /**
         * Address.
         */
        private final PbStoreAddress address;


        /**
         * Creates an instance.
         *
         * @param address the address.
         */
        Stores(final String address) {
            PbArguments.checkNotNull(address, "address");
            this.address = PbStoreAddress.newInstance(address);
        }


        /**
         * {@inheritDoc}
         */
        @Override
        public PbStoreAddress getAddress() {
            return this.address;
        }
    }


    /**
     * Date
     */
    private final PbDate date;


    /**
     * Start time.
     */
    private final PbTimeOfDay startTime;


    /**
     * Connect time.
     */
    private final PbOptional<PbTimeOfDay> connectTime;


    /**
     * End time.
     */
    private final PbTimeOfDay endTime;


    /**
     * Start UNIX time.
     */
    private final PbOptional<PbEpochTimestamp> startTimestamp;


    /**
     * Connect UNIX time.
     */
    private final PbOptional<PbEpochTimestamp> connectTimestamp;


    /**
     * End UNIX time.
     */
    private final PbOptional<PbEpochTimestamp> endTimestamp;


    /**
     * Timezone in seconds for start time.
     */
    private final PbIntUnsigned startTimezoneSeconds;


    /**
     * Timezone in seconds for connect time.
     */
    private final PbIntUnsigned connectTimezoneSeconds;


    /**
     * Timezone in seconds for end time.
     */
    private final PbIntUnsigned endTimezoneSeconds;


    /**
     * Call duration.
     */
    private final PbDuration duration;


    /**
     * Connect duration.
     */
    private final PbOptional<PbDuration> connectDuration;


    /**
     * Result.
     */
    private final PbOptional<AnfeIpcxCallHistoryCallResult> result;


    /**
     * Responsible node.
     */
    private final PbOptional<String> node;


    /**
     * Next route, if transferred call.
     */
    private final PbOptional<PbNotEmptyString> route;


    /**
     * Call establish type.
     */
    private final PbOptional<AnmMonitorCallHistoryRouteEstablishType> routeEstablishType;


    /**
     * Route supervision?
     */
    private final Boolean usesRouteSupervision;


    /**
     * Inbound from.
     */
    private final PbOptional<SipbnSipIri> inFromUri;


    /**
     * Inbound from name.
     */
    private final String inFromName;


    /**
     * Inbound to.
     */
    private final PbOptional<SipbnSipIri> inToUri;


    /**
     * Inbound to name.
     */
    private final String inToName;


    /**
     * Outbound from.
     */
    private final PbOptional<SipbnSipIri> outFromUri;


    /**
     * Outbound from name.
     */
    private final String outFromName;


    /**
     * Outbound to.
     */
    private final PbOptional<SipbnSipIri> outToUri;


    /**
     * Outbound to name.
     */
    private final String outToName;


    /**
     * Media forwarder mode.
     */
    private final PbOptional<AnmMonitorMediaForwarderMode> mediaForwarderMode;


    /**
     * Terminated by.
     */
    private final PbOptional<AnmMonitorSessionTerminationOriginator> terminatedBy;


    /**
     * Anynode version.
     */
    private final String anynodeVersion;


    /**
     * Registration in use?
     */
    private final Boolean usesRegistration;


    /**
     * CPU usage peak.
     */
    private final PbOptional<PbIntUnsigned> cpuUsagePeak;


    /**
     * CPU usage average.
     */
    private final PbOptional<PbIntUnsigned> cpuUsageAverage;


    /**
     * Memory usage peak
     */
    private final PbOptional<PbIntUnsigned> memoryUsagePeak;


    /**
     * Memory usage average.
     */
    private final PbOptional<PbIntUnsigned> memoryUsageAverage;


    /**
     * In-use sessions.
     */
    private final PbOptional<PbIntUnsigned> inUseSessions;


    /**
     * System identifier.
     */
    private final PbOptional<String> systemIdentifier;


    /**
     * Session identifier.
     */
    private final PbOptional<String> sessionIdentifier;


    /**
     * Initiating IP address.
     */
    private final PbOptional<InAddress> initiatingIpAddress;


    /**
     * Redirect to.
     */
    private final String redirectTo;


    /**
     * Call priority.
     */
    private final PbOptional<AnfeIpcxCallHistoryCallPriority> priority;


    /**
     * Recording mode.
     */
    private final PbOptional<AnmMonitorRecordingMode> recordingMode;


    /**
     * Address tags.
     */
    private final PbOptional<PbTagDefinitionSet> addressTags;


    /**
     * SIP messages available.
     */
    private final PbIntUnsigned sipMessagesAvailable;


    /**
     * Hash code.
     */
    private int hash;


    /**
     * Creates an instance.
     *
     * @param builder the builder.
     */
    public AnfeIpcxCallHistorySession(final Builder builder)
    {
        // Fields are copied by reference from the builder. Later changes to the builder do not
        // affect this instance, because the builder only reassigns its fields.
        PbArguments.checkNotNull(builder, "builder");
        this.date = builder.date;
        this.startTime = builder.startTime;
        this.connectTime = builder.connectTime;
        this.endTime = builder.endTime;
        this.startTimestamp = builder.startTimestamp;
        this.connectTimestamp = builder.connectTimestamp;
        this.endTimestamp = builder.endTimestamp;
        this.startTimezoneSeconds = builder.startTimezoneSeconds;
        this.connectTimezoneSeconds = builder.connectTimezoneSeconds;
        this.endTimezoneSeconds = builder.endTimezoneSeconds;
        this.duration = builder.duration;
        this.connectDuration = builder.connectDuration;
        this.result = builder.result;
        this.node = builder.node;
        this.route = builder.route;
        this.routeEstablishType = builder.routeEstablishType;
        this.usesRouteSupervision = builder.usesRouteSupervision;
        this.inFromUri = builder.inFromUri;
        this.inFromName = builder.inFromName;
        this.inToUri = builder.inToUri;
        this.inToName = builder.inToName;
        this.outFromUri = builder.outFromUri;
        this.outFromName = builder.outFromName;
        this.outToUri = builder.outToUri;
        this.outToName = builder.outToName;
        this.mediaForwarderMode = builder.mediaForwarderMode;
        this.terminatedBy = builder.terminatedBy;
        this.anynodeVersion = builder.anynodeVersion;
        this.usesRegistration = builder.usesRegistration;
        this.cpuUsagePeak = builder.cpuUsagePeak;
        this.cpuUsageAverage = builder.cpuUsageAverage;
        this.memoryUsagePeak = builder.memoryUsagePeak;
        this.memoryUsageAverage = builder.memoryUsageAverage;
        this.inUseSessions = builder.inUseSessions;
        this.systemIdentifier = builder.systemIdentifier;
        this.sessionIdentifier = builder.sessionIdentifier;
        this.initiatingIpAddress = builder.initiatingIpAddress;
        this.redirectTo = builder.redirectTo;
        this.priority = builder.priority;
        this.recordingMode = builder.recordingMode;
        this.addressTags = builder.addressTags;
        this.sipMessagesAvailable = builder.sipMessagesAvailable;
    }


    /**
     * Returns the date
     *
     * @return the date.
     */
    public PbDate getDate()
    {
        return this.date;
    }


    /**
     * Returns the start time.
     *
     * @return the start time.
     */
    public PbTimeOfDay getStartTime()
    {
        return this.startTime;
    }


    /**
     * Returns the connect time.
     *
     * @return the connect time.
     */
    public PbOptional<PbTimeOfDay> getConnectTime()
    {
        return this.connectTime;
    }


    /**
     * Returns the end time.
     *
     * @return the end time.
     */
    public PbTimeOfDay getEndTime()
    {
        return this.endTime;
    }


    /**
     * Returns the start epoch timestamp.
     *
     * @return the start epoch timestamp.
     */
    public PbOptional<PbEpochTimestamp> getStartTimestamp()
    {
        return this.startTimestamp;
    }


    /**
     * Returns the connect epoch timestamp.
     *
     * @return the connect epoch timestamp.
     */
    public PbOptional<PbEpochTimestamp> getConnectTimestamp()
    {
        return this.connectTimestamp;
    }


    /**
     * Returns the end epoch timestamp.
     *
     * @return the end epoch timestamp.
     */
    public PbOptional<PbEpochTimestamp> getEndTimestamp()
    {
        return this.endTimestamp;
    }


    /**
     * Returns the start timezone seconds.
     *
     * @return the start timezone seconds.
     */
    public PbIntUnsigned getStartTimezoneSeconds()
    {
        return this.startTimezoneSeconds;
    }


    /**
     * Returns the connect timezone seconds.
     *
     * @return the connect timezone seconds.
     */
    public PbIntUnsigned getConnectTimezoneSeconds()
    {
        return this.connectTimezoneSeconds;
    }


    /**
     * Returns the end timezone seconds.
     *
     * @return the end timezone seconds.
     */
    public PbIntUnsigned getEndTimezoneSeconds()
    {
        return this.endTimezoneSeconds;
    }


    /**
     * Returns the duration.
     *
     * @return the duration.
     */
    public PbDuration getDuration()
    {
        return this.duration;
    }


    /**
     * Returns the connect duration.
     *
     * @return the connect duration.
     */
    public PbOptional<PbDuration> getConnectDuration()
    {
        return this.connectDuration;
    }


    /**
     * Returns the call result.
     *
     * @return the call result.
     */
    public PbOptional<AnfeIpcxCallHistoryCallResult> getResult()
    {
        return this.result;
    }


    /**
     * Returns the responsible node.
     *
     * @return the responsible node.
     */
    public PbOptional<String> getNode()
    {
        return this.node;
    }


    /**
     * Returns the route, if the call was forwarded.
     *
     * @return the route, if the call was forwarded.
     */
    public PbOptional<PbNotEmptyString> getRoute()
    {
        return this.route;
    }


    /**
     * Returns the route establish type.
     *
     * @return the route establish type.
     */
    public PbOptional<AnmMonitorCallHistoryRouteEstablishType> getRouteEstablishType()
    {
        return this.routeEstablishType;
    }


    /**
     * Returns whether a route supervision is in use.
     *
     * @return {@code true} if a route supervision is in use.
     */
    public Boolean getUsesRouteSupervision()
    {
        return this.usesRouteSupervision;
    }


    /**
     * Returns the inbound From.
     *
     * @return the inbound From.
     */
    public PbOptional<SipbnSipIri> getInFromUri()
    {
        return this.inFromUri;
    }


    /**
     * Returns the inbound From name.
     *
     * @return the inbound From name.
     */
    public String getInFromName()
    {
        return this.inFromName;
    }


    /**
     * Returns the inbound To.
     *
     * @return the inbound To.
     */
    public PbOptional<SipbnSipIri> getInToUri()
    {
        return this.inToUri;
    }


    /**
     * Returns the inbound To name.
     *
     * @return the inbound To name.
     */
    public String getInToName()
    {
        return this.inToName;
    }


    /**
     * Returns the outbound From.
     *
     * @return the outbound From.
     */
    public PbOptional<SipbnSipIri> getOutFromUri()
    {
        return this.outFromUri;
    }


    /**
     * Returns the outbound From name.
     *
     * @return the outbound From name.
     */
    public String getOutFromName()
    {
        return this.outFromName;
    }


    /**
     * Returns the outbound To.
     *
     * @return the outbound To.
     */
    public PbOptional<SipbnSipIri> getOutToUri()
    {
        return this.outToUri;
    }


    /**
     * Returns the outbound To name.
     *
     * @return the outbound To name.
     */
    public String getOutToName()
    {
        return this.outToName;
    }


    /**
     * Returns media forwarder mode.
     *
     * @return media forwarder mode.
     */
    public PbOptional<AnmMonitorMediaForwarderMode> getMediaForwarderMode()
    {
        return this.mediaForwarderMode;
    }


    /**
     * Returns by whom the call was terminated.
     *
     * @return by whom the call was terminated.
     */
    public PbOptional<AnmMonitorSessionTerminationOriginator> getTerminatedBy()
    {
        return this.terminatedBy;
    }


    /**
     * Returns anynode version.
     *
     * @return anynode version.
     */
    public String getAnynodeVersion()
    {
        return this.anynodeVersion;
    }


    /**
     * Returns whether registration is in use.
     *
     * @return {@code true} if registration is in use.
     */
    public Boolean getUsesRegistration()
    {
        return this.usesRegistration;
    }


    /**
     * Returns the peak percentage used by the application.
     *
     * @return the peak percentage used by the application.
     */
    public PbOptional<PbIntUnsigned> getCpuUsagePeak()
    {
        return this.cpuUsagePeak;
    }


    /**
     * Returns the average percentage used by the application.
     *
     * @return the average percentage used by the application.
     */
    public PbOptional<PbIntUnsigned> getCpuUsageAverage()
    {
        return this.cpuUsageAverage;
    }


    /**
     * Returns the peak amount of memory used by the application.
     *
     * @return the peak amount of memory used by the application.
     */
    public PbOptional<PbIntUnsigned> getMemoryUsagePeak()
    {
        return this.memoryUsagePeak;
    }


    /**
     * Returns the average amount of memory used by the application.
     *
     * @return the average amount of memory used by the application.
     */
    public PbOptional<PbIntUnsigned> getMemoryUsageAverage()
    {
        return this.memoryUsageAverage;
    }


    /**
     * Returns the number of sessions that were in use when the call was
     * terminated.
     *
     * @return the number of sessions.
     */
    public PbOptional<PbIntUnsigned> getInUseSessions()
    {
        return this.inUseSessions;
    }


    /**
     * Returns the remote system identifier.
     *
     * @return the remote system identifier.
     */
    public PbOptional<String> getSystemIdentifier()
    {
        return this.systemIdentifier;
    }


    /**
     * Returns the session identifier.
     *
     * @return the session identifier.
     */
    public PbOptional<String> getSessionIdentifier()
    {
        return this.sessionIdentifier;
    }


    /**
     * Returns the initiating IP address.
     *
     * @return the initiating IP address.
     */
    public PbOptional<InAddress> getInitiatingIpAddress()
    {
        return this.initiatingIpAddress;
    }


    /**
     * Returns the redirect to.
     *
     * @return the redirect to.
     */
    public String getRedirectTo()
    {
        return this.redirectTo;
    }


    /**
     * Returns the call priority.
     *
     * @return the call priority.
     */
    public PbOptional<AnfeIpcxCallHistoryCallPriority> getPriority()
    {
        return this.priority;
    }


    /**
     * Returns the recording mode.
     *
     * @return the recording mode.
     */
    public PbOptional<AnmMonitorRecordingMode> getRecordingMode()
    {
        return this.recordingMode;
    }


    /**
     * Returns address tags.
     *
     * @return address tags.
     */
    public PbOptional<PbTagDefinitionSet> getAddressTags()
    {
        return this.addressTags;
    }


    /**
     * Returns if SIP messages are available.
     *
     * @return if SIP messages are available.
     */
    public PbIntUnsigned getSipMessagesAvailable()
    {
        return this.sipMessagesAvailable;
    }


    /**
     * Stores the instance into a store.
     *
     * @return pb store instance.
     */
    public PbStore store()
    {
        // Optional fields are written only when present, so absence is encoded by a missing
        // address. restore() relies on this to leave them empty.
        final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
        // Date, times, routes, enums, URIs and addresses are written as their toString() text.
        // restore() parses that text back with the matching fromString, so the two formats must
        // stay in step.
        storeBuilder.setValue(Values.DATE.getAddress(), this.date.toString());
        storeBuilder.setValue(Values.START_TIME.getAddress(), this.startTime.toString());
        if (this.connectTime.isPresent()) {
            storeBuilder.setValue(Values.CONNECT_TIME.getAddress(), this.connectTime.get().toString());
        }
        storeBuilder.setValue(Values.END_TIME.getAddress(), this.endTime.toString());
        if (this.startTimestamp.isPresent()) {
            // Epoch timestamps are written as longs. The timezone seconds, durations and usage
            // figures are written as ints.
            storeBuilder.setValueLong(Values.START_TIMESTAMP.getAddress(), this.startTimestamp.get().getValue());
        }
        if (this.connectTimestamp.isPresent()) {
            storeBuilder.setValueLong(Values.CONNECT_TIMESTAMP.getAddress(), this.connectTimestamp.get().getValue());
        }
        if (this.endTimestamp.isPresent()) {
            storeBuilder.setValueLong(Values.END_TIMESTAMP.getAddress(), this.endTimestamp.get().getValue());
        }
        storeBuilder.setValueInt(Values.START_TIMEZONE_SECONDS.getAddress(), this.startTimezoneSeconds.intValue());
        storeBuilder.setValueInt(Values.CONNECT_TIMEZONE_SECONDS.getAddress(), this.connectTimezoneSeconds.intValue());
        storeBuilder.setValueInt(Values.END_TIMEZONE_SECONDS.getAddress(), this.endTimezoneSeconds.intValue());
        storeBuilder.setValueInt(Values.DURATION.getAddress(), this.duration.intValue());
        if (this.connectDuration.isPresent()) {
            storeBuilder.setValueInt(Values.CONNECT_DURATION.getAddress(), this.connectDuration.get().intValue());
        }
        if (this.result.isPresent()) {
            storeBuilder.setValue(Values.RESULT.getAddress(), this.result.get().toString());
        }
        if (this.node.isPresent()) {
            storeBuilder.setValue(Values.NODE.getAddress(), this.node.get());
        }
        if (this.route.isPresent()) {
            storeBuilder.setValue(Values.ROUTE.getAddress(), this.route.get().toString());
        }
        if (this.routeEstablishType.isPresent()) {
            storeBuilder.setValue(Values.ROUTE_ESTABLISH_TYPE.getAddress(), this.routeEstablishType.get().toString());
        }
        // Both booleans are always written, because restore() treats them as required.
        storeBuilder.setValueBool(Values.USES_ROUTE_SUPERVISION.getAddress(), this.usesRouteSupervision.booleanValue());
        if (this.inFromUri.isPresent()) {
            storeBuilder.setValue(Values.IN_FROM_URI.getAddress(), this.inFromUri.get().toString());
        }
        // The name, version and redirect strings are always written, even when "", because
        // restore() treats them as required.
        storeBuilder.setValue(Values.IN_FROM_NAME.getAddress(), this.inFromName);
        if (this.inToUri.isPresent()) {
            storeBuilder.setValue(Values.IN_TO_URI.getAddress(), this.inToUri.get().toString());
        }
        storeBuilder.setValue(Values.IN_TO_NAME.getAddress(), this.inToName);
        if (this.outFromUri.isPresent()) {
            storeBuilder.setValue(Values.OUT_FROM_URI.getAddress(), this.outFromUri.get().toString());
        }
        storeBuilder.setValue(Values.OUT_FROM_NAME.getAddress(), this.outFromName);
        if (this.outToUri.isPresent()) {
            storeBuilder.setValue(Values.OUT_TO_URI.getAddress(), this.outToUri.get().toString());
        }
        storeBuilder.setValue(Values.OUT_TO_NAME.getAddress(), this.outToName);
        if (this.mediaForwarderMode.isPresent()) {
            storeBuilder.setValue(Values.MEDIA_FORWARDER_MODE.getAddress(), this.mediaForwarderMode.get().toString());
        }
        if (this.terminatedBy.isPresent()) {
            storeBuilder.setValue(Values.TERMINATED_BY.getAddress(), this.terminatedBy.get().toString());
        }
        storeBuilder.setValue(Values.ANYNODE_VERSION.getAddress(), this.anynodeVersion);
        storeBuilder.setValueBool(Values.USES_REGISTRATION.getAddress(), this.usesRegistration.booleanValue());
        if (this.cpuUsagePeak.isPresent()) {
            storeBuilder.setValueInt(Values.CPU_USAGE_PEAK.getAddress(), this.cpuUsagePeak.get().intValue());
        }
        if (this.cpuUsageAverage.isPresent()) {
            storeBuilder.setValueInt(Values.CPU_USAGE_AVERAGE.getAddress(), this.cpuUsageAverage.get().intValue());
        }
        if (this.memoryUsagePeak.isPresent()) {
            storeBuilder.setValueInt(Values.MEMORY_USAGE_PEAK.getAddress(), this.memoryUsagePeak.get().intValue());
        }
        if (this.memoryUsageAverage.isPresent()) {
            storeBuilder.setValueInt(Values.MEMORY_USAGE_AVERAGE.getAddress(), this.memoryUsageAverage.get().intValue());
        }
        if (this.inUseSessions.isPresent()) {
            storeBuilder.setValueInt(Values.IN_USE_SESSIONS.getAddress(), this.inUseSessions.get().intValue());
        }
        if (this.systemIdentifier.isPresent()) {
            storeBuilder.setValue(Values.SYSTEM_IDENTIFIER.getAddress(), this.systemIdentifier.get());
        }
        if (this.sessionIdentifier.isPresent()) {
            storeBuilder.setValue(Values.SESSION_IDENTIFIER.getAddress(), this.sessionIdentifier.get());
        }
        if (this.initiatingIpAddress.isPresent()) {
            storeBuilder.setValue(Values.INITIATING_IP_ADDRESS.getAddress(), this.initiatingIpAddress.get().toString());
        }
        storeBuilder.setValue(Values.REDIRECT_TO.getAddress(), this.redirectTo);
        if (this.priority.isPresent()) {
            storeBuilder.setValue(Values.PRIORITY.getAddress(), this.priority.get().toString());
        }
        if (this.recordingMode.isPresent()) {
            storeBuilder.setValue(Values.RECORDING_MODE.getAddress(), this.recordingMode.get().toString());
        }
        if (this.addressTags.isPresent()) {
            // Address tags are nested as a sub-store under the section address.
            storeBuilder.setStore(Stores.ADDRESS_TAGS.getAddress(), this.addressTags.get().store());
        }
        storeBuilder.setValueInt(Values.SIP_MESSAGES_AVAILABLE.getAddress(), this.sipMessagesAvailable.intValue());
        // Every field has to appear here with the same address that restore() reads.
        return storeBuilder.build();
    }


    /**
     * Returns a builder based on this instance.
     *
     * @return the builder.
     */
    public Builder newBuilder()
    {
        // The returned builder starts with every field of this session. Changing the builder
        // leaves this instance untouched.
        return Builder.copyOf(this);
    }


    /**
     * Builds instances.
     */
    public static final class Builder
    {

        /**
         * Creates an instance.
         *
         * @return the instance.
         */
        public static Builder newInstance()
        {
            return new Builder();
        }


        /**
         * Creates a builder which is initialized for a source.
         *
         * @param source the source.
         * @return the builder.
         */
        public static Builder fromXzwo(final AnmMonitorCallHistorySession source)
        {
            // The source session is mapped field by field. The result and priority are converted
            // to this package's own types.
            PbArguments.checkNotNull(source, "source");
            final Builder builder = Builder.newInstance();
            builder.setDate(source.getDate())
                    .setStartTime(source.getStartTime())
                    .setConnectTime(source.getConnectTime())
                    .setEndTime(source.getEndTime())
                    .setStartTimestamp(source.getStartTimestamp())
                    .setConnectTimestamp(source.getConnectTimestamp())
                    .setEndTimestamp(source.getEndTimestamp())
                    .setStartTimezoneSeconds(PbIntUnsigned.valueOf(source.getStartTimezoneSeconds()))
                    .setConnectTimezoneSeconds(PbIntUnsigned.valueOf(source.getConnectTimezoneSeconds()))
                    .setEndTimezoneSeconds(PbIntUnsigned.valueOf(source.getEndTimezoneSeconds()))
                    .setDuration(source.getDuration())
                    .setConnectDuration(source.getConnectDuration())
                    .setResult(AnfeIpcxCallHistoryCallResult.fromXzwo(source.getResult()))
                    .setNode(source.getNode())
                    .setRoute(source.getRoute())
                    .setRouteEstablishType(source.getRouteEstablishType())
                    .setUsesRouteSupervision(source.isUsesRouteSupervision())
                    .setInFromUri(source.getInFromUri())
                    .setInFromName(source.getInFromName())
                    .setInToUri(source.getInToUri())
                    .setInToName(source.getInToName())
                    .setOutFromUri(source.getOutFromUri())
                    .setOutFromName(source.getOutFromName())
                    .setOutToUri(source.getOutToUri())
                    .setOutToName(source.getOutToName())
                    .setMediaForwarderMode(source.getMediaForwarderMode())
                    .setTerminatedBy(source.getTerminatedBy())
                    .setAnynodeVersion(source.getAnynodeVersion())
                    .setUsesRegistration(source.isUsesRegistration())
                    .setCpuUsagePeak(source.getCpuUsagePeak())
                    .setCpuUsageAverage(source.getCpuUsageAverage())
                    .setMemoryUsagePeak(source.getMemoryUsagePeak())
                    .setMemoryUsageAverage(source.getMemoryUsageAverage())
                    .setInUseSessions(source.getInUseSessions())
                    .setSystemIdentifier(source.getSystemIdentifier())
                    .setSessionIdentifier(source.getSessionIdentifier())
                    .setInitiatingIpAddress(source.getInitiatingIpAddress())
                    .setRedirectTo(source.getRedirectTo())
                    .setPriority(AnfeIpcxCallHistoryCallPriority.fromXzwo(source.getPriority()))
                    .setRecordingMode(source.getRecordingMode())
                    .setSipMessagesAvailable(source.getSipMessagesAvailable());
            // Address tags are copied only when the source holds a non-default value. Otherwise
            // the builder keeps its empty default, and store() then writes no address-tag section.
            if (!source.getAddressTags().isDefault()) {
                builder.setAddressTags(source.getAddressTags().get());
            }
            return builder;
        }


        /**
         * Creates a builder which is initialized for a source.
         *
         * @param source the source.
         * @return the builder.
         */
        public static Builder copyOf(final AnfeIpcxCallHistorySession source)
        {
            return new Builder(source);
        }


        /**
         * Creates a builder which is initialized from a store.
         *
         * @param store the store.
         * @return the builder.
         * @throws PbRestorationException if restoration fails.
         */
        public static Builder restore(final PbStore store) throws PbRestorationException
        {
            // Required fields raise a missing-address error whenever their conversion yields
            // nothing. These are date, start, end and the three timezone seconds, duration, both
            // booleans, the four name strings, the anynode version, redirect-to and SIP messages
            // available. Optional fields simply keep the builder's empty default.
            PbArguments.checkNotNull(store, "store");
            final Builder builder = Builder.newInstance();
            // Required fields are checked in this order, so the first one that is missing is the
            // one named in the exception.
            final PbOptional<PbDate> date = PbDate.fromString(store.getValue(Values.DATE.getAddress()));
            if (date.isPresent()) {
                builder.setDate(date.get());
            } else {
                throw PbRestorationException.newMissingAddressInstance(Values.DATE.getAddress());
            }
            final PbOptional<PbTimeOfDay> startTime = AnmMonitorTimeUtils.fromString(store.getValue(Values.START_TIME.getAddress()));
            if (startTime.isPresent()) {
                builder.setStartTime(startTime.get());
            } else {
                throw PbRestorationException.newMissingAddressInstance(Values.START_TIME.getAddress());
            }
            // Connect time is optional, matching store(), which writes it only when present.
            final PbOptional<PbTimeOfDay> connectTime = AnmMonitorTimeUtils.fromString(store.getValue(Values.CONNECT_TIME.getAddress()));
            if (connectTime.isPresent()) {
                builder.setConnectTime(connectTime.get());
            }
            final PbOptional<PbTimeOfDay> endTime = AnmMonitorTimeUtils.fromString(store.getValue(Values.END_TIME.getAddress()));
            if (endTime.isPresent()) {
                builder.setEndTime(endTime.get());
            } else {
                throw PbRestorationException.newMissingAddressInstance(Values.END_TIME.getAddress());
            }
            // The epoch timestamps are optional. Any that were not written by store() stay empty.
            final PbOptional<PbEpochTimestamp> startTimestamp = PbEpochTimestamp.fromLong(store.getValueLong(Values.START_TIMESTAMP.getAddress()));
            if (startTimestamp.isPresent()) {
                builder.setStartTimestamp(startTimestamp.get());
            }
            final PbOptional<PbEpochTimestamp> connectTimestamp = PbEpochTimestamp.fromLong(store.getValueLong(Values.CONNECT_TIMESTAMP.getAddress()));
            if (connectTimestamp.isPresent()) {
                builder.setConnectTimestamp(connectTimestamp.get());
            }
            final PbOptional<PbEpochTimestamp> endTimestamp = PbEpochTimestamp.fromLong(store.getValueLong(Values.END_TIMESTAMP.getAddress()));
            if (endTimestamp.isPresent()) {
                builder.setEndTimestamp(endTimestamp.get());
            }
            final PbOptional<PbIntUnsigned> startTimezoneSeconds = PbIntUnsigned.fromInt(store.getValueInt(Values.START_TIMEZONE_SECONDS.getAddress()));
            if (startTimezoneSeconds.isPresent()) {
                builder.setStartTimezoneSeconds(startTimezoneSeconds.get());
            } else {
                throw PbRestorationException.newMissingAddressInstance(Values.START_TIMEZONE_SECONDS.getAddress());
            }
            final PbOptional<PbIntUnsigned> connectTimezoneSeconds = PbIntUnsigned.fromInt(store.getValueInt(Values.CONNECT_TIMEZONE_SECONDS.getAddress()));
            if (connectTimezoneSeconds.isPresent()) {
                builder.setConnectTimezoneSeconds(connectTimezoneSeconds.get());
            } else {
                throw PbRestorationException.newMissingAddressInstance(Values.CONNECT_TIMEZONE_SECONDS.getAddress());
            }
            final PbOptional<PbIntUnsigned> endTimezoneSeconds = PbIntUnsigned.fromInt(store.getValueInt(Values.END_TIMEZONE_SECONDS.getAddress()));
            if (endTimezoneSeconds.isPresent()) {
                builder.setEndTimezoneSeconds(endTimezoneSeconds.get());
            } else {
                throw PbRestorationException.newMissingAddressInstance(Values.END_TIMEZONE_SECONDS.getAddress());
            }
            // Duration is read as an int, matching store(), which writes intValue().
            final PbOptional<PbDuration> duration = PbDuration.fromInt(store.getValueInt(Values.DURATION.getAddress()));
            if (duration.isPresent()) {
                builder.setDuration(duration.get());
            } else {
                throw PbRestorationException.newMissingAddressInstance(Values.DURATION.getAddress());
            }
            // Connect duration is optional. When absent, the builder's empty default stays.
            final PbOptional<PbDuration> connectDuration = PbDuration.fromInt(store.getValueInt(Values.CONNECT_DURATION.getAddress()));
            if (connectDuration.isPresent()) {
                builder.setConnectDuration(connectDuration.get());
            }
            final PbOptional<AnfeIpcxCallHistoryCallResult> result = AnfeIpcxCallHistoryCallResult.fromString(store.getValue(Values.RESULT.getAddress()));
            if (result.isPresent()) {
                builder.setResult(result.get());
            }
            final PbOptional<String> node = store.getValue(Values.NODE.getAddress());
            if (node.isPresent()) {
                builder.setNode(node.get());
            }
            final PbOptional<PbNotEmptyString> route = PbNotEmptyString.fromString(store.getValue(Values.ROUTE.getAddress()));
            if (route.isPresent()) {
                builder.setRoute(route.get());
            }
            final PbOptional<AnmMonitorCallHistoryRouteEstablishType> routeEstablishType = AnmMonitorCallHistoryRouteEstablishType.fromString(store.getValue(Values.ROUTE_ESTABLISH_TYPE.getAddress()));
            if (routeEstablishType.isPresent()) {
                builder.setRouteEstablishType(routeEstablishType.get());
            }
            final PbOptional<Boolean> usesRouteSupervision = store.getValueBool(Values.USES_ROUTE_SUPERVISION.getAddress());
            if (usesRouteSupervision.isPresent()) {
                builder.setUsesRouteSupervision(usesRouteSupervision.get());
            } else {
                throw PbRestorationException.newMissingAddressInstance(Values.USES_ROUTE_SUPERVISION.getAddress());
            }
            final PbOptional<SipbnSipIri> inFromUri = SipbnSipIri.fromString(store.getValue(Values.IN_FROM_URI.getAddress()));
            if (inFromUri.isPresent()) {
                builder.setInFromUri(inFromUri.get());
            }
            final PbOptional<String> inFromName = store.getValue(Values.IN_FROM_NAME.getAddress());
            if (inFromName.isPresent()) {
                builder.setInFromName(inFromName.get());
            } else {
                throw PbRestorationException.newMissingAddressInstance(Values.IN_FROM_NAME.getAddress());
            }
            final PbOptional<SipbnSipIri> inToUri = SipbnSipIri.fromString(store.getValue(Values.IN_TO_URI.getAddress()));
            if (inToUri.isPresent()) {
                builder.setInToUri(inToUri.get());
            }
            final PbOptional<String> inToName = store.getValue(Values.IN_TO_NAME.getAddress());
            if (inToName.isPresent()) {
                builder.setInToName(inToName.get());
            } else {
                throw PbRestorationException.newMissingAddressInstance(Values.IN_TO_NAME.getAddress());
            }
            final PbOptional<SipbnSipIri> outFromUri = SipbnSipIri.fromString(store.getValue(Values.OUT_FROM_URI.getAddress()));
            if (outFromUri.isPresent()) {
                builder.setOutFromUri(outFromUri.get());
            }
            final PbOptional<String> outFromName = store.getValue(Values.OUT_FROM_NAME.getAddress());
            if (outFromName.isPresent()) {
                builder.setOutFromName(outFromName.get());
            } else {
                throw PbRestorationException.newMissingAddressInstance(Values.OUT_FROM_NAME.getAddress());
            }
            final PbOptional<SipbnSipIri> outToUri = SipbnSipIri.fromString(store.getValue(Values.OUT_TO_URI.getAddress()));
            if (outToUri.isPresent()) {
                builder.setOutToUri(outToUri.get());
            }
            final PbOptional<String> outToName = store.getValue(Values.OUT_TO_NAME.getAddress());
            if (outToName.isPresent()) {
                builder.setOutToName(outToName.get());
            } else {
                throw PbRestorationException.newMissingAddressInstance(Values.OUT_TO_NAME.getAddress());
            }
            final PbOptional<AnmMonitorMediaForwarderMode> mediaForwarderMode = AnmMonitorMediaForwarderMode.fromString(store.getValue(Values.MEDIA_FORWARDER_MODE.getAddress()));
            if (mediaForwarderMode.isPresent()) {
                builder.setMediaForwarderMode(mediaForwarderMode.get());
            }
            final PbOptional<AnmMonitorSessionTerminationOriginator> terminatedBy = AnmMonitorSessionTerminationOriginator.fromString(store.getValue(Values.TERMINATED_BY.getAddress()));
            if (terminatedBy.isPresent()) {
                builder.setTerminatedBy(terminatedBy.get());
            }
            final PbOptional<String> anynodeVersion = store.getValue(Values.ANYNODE_VERSION.getAddress());
            if (anynodeVersion.isPresent()) {
                builder.setAnynodeVersion(anynodeVersion.get());
            } else {
                throw PbRestorationException.newMissingAddressInstance(Values.ANYNODE_VERSION.getAddress());
            }
            final PbOptional<Boolean> usesRegistration = store.getValueBool(Values.USES_REGISTRATION.getAddress());
            if (usesRegistration.isPresent()) {
                builder.setUsesRegistration(usesRegistration.get());
            } else {
                throw PbRestorationException.newMissingAddressInstance(Values.USES_REGISTRATION.getAddress());
            }
            final PbOptional<PbIntUnsigned> cpuUsagePeak = PbIntUnsigned.fromInt(store.getValueInt(Values.CPU_USAGE_PEAK.getAddress()));
            if (cpuUsagePeak.isPresent()) {
                builder.setCpuUsagePeak(cpuUsagePeak.get());
            }
            final PbOptional<PbIntUnsigned> cpuUsageAverage = PbIntUnsigned.fromInt(store.getValueInt(Values.CPU_USAGE_AVERAGE.getAddress()));
            if (cpuUsageAverage.isPresent()) {
                builder.setCpuUsageAverage(cpuUsageAverage.get());
            }
            final PbOptional<PbIntUnsigned> memoryUsagePeak = PbIntUnsigned.fromInt(store.getValueInt(Values.MEMORY_USAGE_PEAK.getAddress()));
            if (memoryUsagePeak.isPresent()) {
                builder.setMemoryUsagePeak(memoryUsagePeak.get());
            }
            final PbOptional<PbIntUnsigned> memoryUsageAverage = PbIntUnsigned.fromInt(store.getValueInt(Values.MEMORY_USAGE_AVERAGE.getAddress()));
            if (memoryUsageAverage.isPresent()) {
                builder.setMemoryUsageAverage(memoryUsageAverage.get());
            }
            final PbOptional<PbIntUnsigned> inUseSessions = PbIntUnsigned.fromInt(store.getValueInt(Values.IN_USE_SESSIONS.getAddress()));
            if (inUseSessions.isPresent()) {
                builder.setInUseSessions(inUseSessions.get());
            }
            final PbOptional<String> systemIdentifier = store.getValue(Values.SYSTEM_IDENTIFIER.getAddress());
            if (systemIdentifier.isPresent()) {
                builder.setSystemIdentifier(systemIdentifier.get());
            }
            final PbOptional<String> sessionIdentifier = store.getValue(Values.SESSION_IDENTIFIER.getAddress());
            if (sessionIdentifier.isPresent()) {
                builder.setSessionIdentifier(sessionIdentifier.get());
            }
            final PbOptional<InAddress> initiatingIpAddress = InAddress.fromString(store.getValue(Values.INITIATING_IP_ADDRESS.getAddress()));
            if (initiatingIpAddress.isPresent()) {
                builder.setInitiatingIpAddress(initiatingIpAddress.get());
            }
            final PbOptional<String> redirectTo = store.getValue(Values.REDIRECT_TO.getAddress());
            if (redirectTo.isPresent()) {
                builder.setRedirectTo(redirectTo.get());
            } else {
                throw PbRestorationException.newMissingAddressInstance(Values.REDIRECT_TO.getAddress());
            }
            final PbOptional<AnfeIpcxCallHistoryCallPriority> priority = AnfeIpcxCallHistoryCallPriority.fromString(store.getValue(Values.PRIORITY.getAddress()));
            if (priority.isPresent()) {
                builder.setPriority(priority.get());
            }
            final PbOptional<AnmMonitorRecordingMode> recordingMode = AnmMonitorRecordingMode.fromString(store.getValue(Values.RECORDING_MODE.getAddress()));
            if (recordingMode.isPresent()) {
                builder.setRecordingMode(recordingMode.get());
            }
            // Address tags live in a nested store under their own section address, not as a plain
            // value.
            final PbOptional<PbStore> addressTagsStore = store.getStore(Stores.ADDRESS_TAGS.getAddress());
            if (addressTagsStore.isPresent()) {
                // A tag store that is present but fails to restore propagates its own restoration
                // failure.
                builder.setAddressTags(PbTagDefinitionSet.restore(addressTagsStore.get()));
            }
            // This count is required even though its getter's wording reads like a flag. It is
            // stored as an unsigned int.
            final PbOptional<PbIntUnsigned> sipMessagesAvailable = PbIntUnsigned.fromInt(store.getValueInt(Values.SIP_MESSAGES_AVAILABLE.getAddress()));
            if (sipMessagesAvailable.isPresent()) {
                builder.setSipMessagesAvailable(sipMessagesAvailable.get());
            } else {
                throw PbRestorationException.newMissingAddressInstance(Values.SIP_MESSAGES_AVAILABLE.getAddress());
            }
            return builder;
        }


        /**
         * Date
         */
        private PbDate date;


        /**
         * Start time.
         */
        private PbTimeOfDay startTime;


        /**
         * Connect time.
         */
        private PbOptional<PbTimeOfDay> connectTime;


        /**
         * End time.
         */
        private PbTimeOfDay endTime;


        /**
         * Start UNIX time.
         */
        private PbOptional<PbEpochTimestamp> startTimestamp;


        /**
         * Connect UNIX time.
         */
        private PbOptional<PbEpochTimestamp> connectTimestamp;


        /**
         * End UNIX time.
         */
        private PbOptional<PbEpochTimestamp> endTimestamp;


        /**
         * Timezone in seconds for start time.
         */
        private PbIntUnsigned startTimezoneSeconds;


        /**
         * Timezone in seconds for connect time.
         */
        private PbIntUnsigned connectTimezoneSeconds;


        /**
         * Timezone in seconds for end time.
         */
        private PbIntUnsigned endTimezoneSeconds;


        /**
         * Call duration.
         */
        private PbDuration duration;


        /**
         * Connect duration.
         */
        private PbOptional<PbDuration> connectDuration;


        /**
         * Result.
         */
        private PbOptional<AnfeIpcxCallHistoryCallResult> result;


        /**
         * Responsible node.
         */
        private PbOptional<String> node;


        /**
         * Next route, if transferred call.
         */
        private PbOptional<PbNotEmptyString> route;


        /**
         * Call establish type.
         */
        private PbOptional<AnmMonitorCallHistoryRouteEstablishType> routeEstablishType;


        /**
         * Route supervision?
         */
        private Boolean usesRouteSupervision;


        /**
         * Inbound from.
         */
        private PbOptional<SipbnSipIri> inFromUri;


        /**
         * Inbound from name.
         */
        private String inFromName;


        /**
         * Inbound to.
         */
        private PbOptional<SipbnSipIri> inToUri;


        /**
         * Inbound to name.
         */
        private String inToName;


        /**
         * Outbound from.
         */
        private PbOptional<SipbnSipIri> outFromUri;


        /**
         * Outbound from name.
         */
        private String outFromName;


        /**
         * Outbound to.
         */
        private PbOptional<SipbnSipIri> outToUri;


        /**
         * Outbound to name.
         */
        private String outToName;


        /**
         * Media forwarder mode.
         */
        private PbOptional<AnmMonitorMediaForwarderMode> mediaForwarderMode;


        /**
         * Terminated by.
         */
        private PbOptional<AnmMonitorSessionTerminationOriginator> terminatedBy;


        /**
         * Anynode version.
         */
        private String anynodeVersion;


        /**
         * Registration in use?
         */
        private Boolean usesRegistration;


        /**
         * CPU usage peak.
         */
        private PbOptional<PbIntUnsigned> cpuUsagePeak;


        /**
         * CPU usage average.
         */
        private PbOptional<PbIntUnsigned> cpuUsageAverage;


        /**
         * Memory usage peak
         */
        private PbOptional<PbIntUnsigned> memoryUsagePeak;


        /**
         * Memory usage average.
         */
        private PbOptional<PbIntUnsigned> memoryUsageAverage;


        /**
         * In-use sessions.
         */
        private PbOptional<PbIntUnsigned> inUseSessions;


        /**
         * System identifier.
         */
        private PbOptional<String> systemIdentifier;


        /**
         * Session identifier.
         */
        private PbOptional<String> sessionIdentifier;


        /**
         * Initiating IP address.
         */
        private PbOptional<InAddress> initiatingIpAddress;


        /**
         * Redirect to.
         */
        private String redirectTo;


        /**
         * Call priority.
         */
        private PbOptional<AnfeIpcxCallHistoryCallPriority> priority;


        /**
         * Recording mode.
         */
        private PbOptional<AnmMonitorRecordingMode> recordingMode;


        /**
         * Address tags.
         */
        private PbOptional<PbTagDefinitionSet> addressTags;


        /**
         * SIP messages available.
         */
        private PbIntUnsigned sipMessagesAvailable;


        /**
         * Creates an empty instance.
         */
        private Builder()
        {
            // Date, times and duration start as the default date, midnight and 0, optional fields
            // start empty, the timezone seconds and SIP count start at 0, and the booleans start
            // false. The name, version and redirect strings start as "".
            this.date = PbDate.getDefaultInstance();
            this.startTime = PbTimeOfDay.MIDNIGHT;
            this.endTime = PbTimeOfDay.MIDNIGHT;
            this.duration = PbDuration.valueOf(0);
            this.connectTime = PbOptional.empty();
            this.startTimestamp = PbOptional.empty();
            this.connectTimestamp = PbOptional.empty();
            this.endTimestamp = PbOptional.empty();
            this.startTimezoneSeconds = PbIntUnsigned.valueOf(0);
            this.connectTimezoneSeconds = PbIntUnsigned.valueOf(0);
            this.endTimezoneSeconds = PbIntUnsigned.valueOf(0);
            this.connectDuration = PbOptional.empty();
            this.result = PbOptional.empty();
            this.node = PbOptional.empty();
            this.route = PbOptional.empty();
            this.routeEstablishType = PbOptional.empty();
            this.usesRouteSupervision = Boolean.valueOf(false);
            this.inFromUri = PbOptional.empty();
            this.inFromName = "";
            this.inToUri = PbOptional.empty();
            this.inToName = "";
            this.outFromUri = PbOptional.empty();
            this.outFromName = "";
            this.outToUri = PbOptional.empty();
            this.outToName = "";
            this.mediaForwarderMode = PbOptional.empty();
            this.terminatedBy = PbOptional.empty();
            this.anynodeVersion = "";
            this.usesRegistration = Boolean.valueOf(false);
            this.cpuUsagePeak = PbOptional.empty();
            this.cpuUsageAverage = PbOptional.empty();
            this.memoryUsagePeak = PbOptional.empty();
            this.memoryUsageAverage = PbOptional.empty();
            this.inUseSessions = PbOptional.empty();
            this.systemIdentifier = PbOptional.empty();
            this.sessionIdentifier = PbOptional.empty();
            this.initiatingIpAddress = PbOptional.empty();
            this.redirectTo = "";
            this.priority = PbOptional.empty();
            this.recordingMode = PbOptional.empty();
            this.addressTags = PbOptional.empty();
            this.sipMessagesAvailable = PbIntUnsigned.valueOf(0);
        }


        /**
         * Creates an instance with existing data.
         *
         * @param source the data source.
         */
        private Builder(final AnfeIpcxCallHistorySession source)
        {
            // References are shared with the source. This is harmless because the builder only
            // reassigns its fields and never mutates the objects they point to.
            PbArguments.checkNotNull(source, "source");
            this.date = source.date;
            this.startTime = source.startTime;
            this.connectTime = source.connectTime;
            this.endTime = source.endTime;
            this.startTimestamp = source.startTimestamp;
            this.connectTimestamp = source.connectTimestamp;
            this.endTimestamp = source.endTimestamp;
            this.startTimezoneSeconds = source.startTimezoneSeconds;
            this.connectTimezoneSeconds = source.connectTimezoneSeconds;
            this.endTimezoneSeconds = source.endTimezoneSeconds;
            this.duration = source.duration;
            this.connectDuration = source.connectDuration;
            this.result = source.result;
            this.node = source.node;
            this.route = source.route;
            this.routeEstablishType = source.routeEstablishType;
            this.usesRouteSupervision = source.usesRouteSupervision;
            this.inFromUri = source.inFromUri;
            this.inFromName = source.inFromName;
            this.inToUri = source.inToUri;
            this.inToName = source.inToName;
            this.outFromUri = source.outFromUri;
            this.outFromName = source.outFromName;
            this.outToUri = source.outToUri;
            this.outToName = source.outToName;
            this.mediaForwarderMode = source.mediaForwarderMode;
            this.terminatedBy = source.terminatedBy;
            this.anynodeVersion = source.anynodeVersion;
            this.usesRegistration = source.usesRegistration;
            this.cpuUsagePeak = source.cpuUsagePeak;
            this.cpuUsageAverage = source.cpuUsageAverage;
            this.memoryUsagePeak = source.memoryUsagePeak;
            this.memoryUsageAverage = source.memoryUsageAverage;
            this.inUseSessions = source.inUseSessions;
            this.systemIdentifier = source.systemIdentifier;
            this.sessionIdentifier = source.sessionIdentifier;
            this.initiatingIpAddress = source.initiatingIpAddress;
            this.redirectTo = source.redirectTo;
            this.priority = source.priority;
            this.recordingMode = source.recordingMode;
            this.addressTags = source.addressTags;
            this.sipMessagesAvailable = source.sipMessagesAvailable;
        }


        /**
         * Returns the date
         *
         * @return the date.
         */
        public PbDate getDate()
        {
            return this.date;
        }


        /**
         * Sets the date
         *
         * @param date the date.
         * @return the builder.
         */
        public Builder setDate(final PbDate date)
        {
            PbArguments.checkNotNull(date, "date");
            this.date = date;
            return this;
        }


        /**
         * Returns the start time.
         *
         * @return the start time.
         */
        public PbTimeOfDay getStartTime()
        {
            return this.startTime;
        }


        /**
         * Sets the start time.
         *
         * @param startTime the start time.
         * @return the builder.
         */
        public Builder setStartTime(final PbTimeOfDay startTime)
        {
            PbArguments.checkNotNull(startTime, "startTime");
            this.startTime = startTime;
            return this;
        }


        /**
         * Returns the connect time.
         *
         * @return the connect time.
         */
        public PbOptional<PbTimeOfDay> getConnectTime()
        {
            return this.connectTime;
        }


        /**
         * Sets the connect time.
         *
         * @param connectTime the connect time.
         * @return the builder.
         */
        public Builder setConnectTime(final PbOptional<PbTimeOfDay> connectTime)
        {
            PbArguments.checkNotNull(connectTime, "connectTime");
            this.connectTime = connectTime;
            return this;
        }


        /**
         * Sets the connect time.
         *
         * @param connectTime the connect time.
         * @return the builder.
         */
        public Builder setConnectTime(final PbTimeOfDay connectTime)
        {
            // The plain-value overloads wrap their argument in PbOptional.of. To clear a field
            // back to absent, use the PbOptional overload with an empty value.
            return setConnectTime(PbOptional.of(connectTime));
        }


        /**
         * Returns the end time.
         *
         * @return the end time.
         */
        public PbTimeOfDay getEndTime()
        {
            return this.endTime;
        }


        /**
         * Sets the end time.
         *
         * @param endTime the end time.
         * @return the builder.
         */
        public Builder setEndTime(final PbTimeOfDay endTime)
        {
            PbArguments.checkNotNull(endTime, "endTime");
            this.endTime = endTime;
            return this;
        }


        /**
         * Returns the start epoch timestamp.
         *
         * @return the start epoch timestamp.
         */
        public PbOptional<PbEpochTimestamp> getStartTimestamp()
        {
            return this.startTimestamp;
        }


        /**
         * Sets the start epoch timestamp.
         *
         * @param startTimestamp the start epoch timestamp.
         * @return the builder.
         */
        public Builder setStartTimestamp(final PbOptional<PbEpochTimestamp> startTimestamp)
        {
            PbArguments.checkNotNull(startTimestamp, "startTimestamp");
            this.startTimestamp = startTimestamp;
            return this;
        }


        /**
         * Sets the start epoch timestamp.
         *
         * @param startTimestamp the start epoch timestamp.
         * @return the builder.
         */
        public Builder setStartTimestamp(final PbEpochTimestamp startTimestamp)
        {
            return setStartTimestamp(PbOptional.of(startTimestamp));
        }


        /**
         * Returns the connect epoch timestamp.
         *
         * @return the connect epoch timestamp.
         */
        public PbOptional<PbEpochTimestamp> getConnectTimestamp()
        {
            return this.connectTimestamp;
        }


        /**
         * Sets the connect epoch timestamp.
         *
         * @param connectTimestamp the connect epoch timestamp.
         * @return the builder.
         */
        public Builder setConnectTimestamp(final PbOptional<PbEpochTimestamp> connectTimestamp)
        {
            PbArguments.checkNotNull(connectTimestamp, "connectTimestamp");
            this.connectTimestamp = connectTimestamp;
            return this;
        }


        /**
         * Sets the connect epoch timestamp.
         *
         * @param connectTimestamp the connect epoch timestamp.
         * @return the builder.
         */
        public Builder setConnectTimestamp(final PbEpochTimestamp connectTimestamp)
        {
            return setConnectTimestamp(PbOptional.of(connectTimestamp));
        }


        /**
         * Returns the end epoch timestamp.
         *
         * @return the end epoch timestamp.
         */
        public PbOptional<PbEpochTimestamp> getEndTimestamp()
        {
            return this.endTimestamp;
        }


        /**
         * Sets the end epoch timestamp.
         *
         * @param endTimestamp the end epoch timestamp.
         * @return the builder.
         */
        public Builder setEndTimestamp(final PbOptional<PbEpochTimestamp> endTimestamp)
        {
            PbArguments.checkNotNull(endTimestamp, "endTimestamp");
            this.endTimestamp = endTimestamp;
            return this;
        }


        /**
         * Sets the end epoch timestamp.
         *
         * @param endTimestamp the end epoch timestamp.
         * @return the builder.
         */
        public Builder setEndTimestamp(final PbEpochTimestamp endTimestamp)
        {
            return setEndTimestamp(PbOptional.of(endTimestamp));
        }


        /**
         * Returns the start timezone seconds.
         *
         * @return the start timezone seconds.
         */
        public PbIntUnsigned getStartTimezoneSeconds()
        {
            return this.startTimezoneSeconds;
        }


        /**
         * Sets the start timezone seconds.
         *
         * @param startTimezoneSeconds the start timezone seconds.
         * @return the builder.
         */
        public Builder setStartTimezoneSeconds(final PbIntUnsigned startTimezoneSeconds)
        {
            PbArguments.checkNotNull(startTimezoneSeconds, "startTimezoneSeconds");
            this.startTimezoneSeconds = startTimezoneSeconds;
            return this;
        }


        /**
         * Returns the connect timezone seconds.
         *
         * @return the connect timezone seconds.
         */
        public PbIntUnsigned getConnectTimezoneSeconds()
        {
            return this.connectTimezoneSeconds;
        }


        /**
         * Sets the connect timezone seconds.
         *
         * @param connectTimezoneSeconds the connect timezone seconds.
         * @return the builder.
         */
        public Builder setConnectTimezoneSeconds(final PbIntUnsigned connectTimezoneSeconds)
        {
            PbArguments.checkNotNull(connectTimezoneSeconds, "connectTimezoneSeconds");
            this.connectTimezoneSeconds = connectTimezoneSeconds;
            return this;
        }


        /**
         * Returns the end timezone seconds.
         *
         * @return the end timezone seconds.
         */
        public PbIntUnsigned getEndTimezoneSeconds()
        {
            return this.endTimezoneSeconds;
        }


        /**
         * Sets the end timezone seconds.
         *
         * @param endTimezoneSeconds the end timezone seconds.
         * @return the builder.
         */
        public Builder setEndTimezoneSeconds(final PbIntUnsigned endTimezoneSeconds)
        {
            PbArguments.checkNotNull(endTimezoneSeconds, "endTimezoneSeconds");
            this.endTimezoneSeconds = endTimezoneSeconds;
            return this;
        }


        /**
         * Returns the duration.
         *
         * @return the duration.
         */
        public PbDuration getDuration()
        {
            return this.duration;
        }


        /**
         * Sets the duration.
         *
         * @param duration the duration.
         * @return the builder.
         */
        public Builder setDuration(final PbDuration duration)
        {
            PbArguments.checkNotNull(duration, "duration");
            this.duration = duration;
            return this;
        }


        /**
         * Returns the connect duration.
         *
         * @return the connect duration.
         */
        public PbOptional<PbDuration> getConnectDuration()
        {
            return this.connectDuration;
        }


        /**
         * Sets the connect duration.
         *
         * @param connectDuration the connect duration.
         * @return the builder.
         */
        public Builder setConnectDuration(final PbOptional<PbDuration> connectDuration)
        {
            PbArguments.checkNotNull(connectDuration, "connectDuration");
            this.connectDuration = connectDuration;
            return this;
        }


        /**
         * Sets the connect duration.
         *
         * @param connectDuration the connect duration.
         * @return the builder.
         */
        public Builder setConnectDuration(final PbDuration connectDuration)
        {
            return setConnectDuration(PbOptional.of(connectDuration));
        }


        /**
         * Returns the call result.
         *
         * @return the call result.
         */
        public PbOptional<AnfeIpcxCallHistoryCallResult> getResult()
        {
            return this.result;
        }


        /**
         * Sets the call result.
         *
         * @param result the call result.
         * @return the builder.
         */
        public Builder setResult(final PbOptional<AnfeIpcxCallHistoryCallResult> result)
        {
            PbArguments.checkNotNull(result, "result");
            this.result = result;
            return this;
        }


        /**
         * Sets the call result.
         *
         * @param result the call result.
         * @return the builder.
         */
        public Builder setResult(final AnfeIpcxCallHistoryCallResult result)
        {
            return setResult(PbOptional.of(result));
        }


        /**
         * Returns the responsible node.
         *
         * @return the responsible node.
         */
        public PbOptional<String> getNode()
        {
            return this.node;
        }


        /**
         * Sets the responsible node.
         *
         * @param node the responsible node.
         * @return the builder.
         */
        public Builder setNode(final PbOptional<String> node)
        {
            PbArguments.checkNotNull(node, "node");
            this.node = node;
            return this;
        }


        /**
         * Sets the responsible node.
         *
         * @param node the responsible node.
         * @return the builder.
         */
        public Builder setNode(final String node)
        {
            return setNode(PbOptional.of(node));
        }


        /**
         * Returns the route, if the call was forwarded.
         *
         * @return the route, if the call was forwarded.
         */
        public PbOptional<PbNotEmptyString> getRoute()
        {
            return this.route;
        }


        /**
         * Sets the route, if the call was forwarded.
         *
         * @param route the route, if the call was forwarded.
         * @return the builder.
         */
        public Builder setRoute(final PbOptional<PbNotEmptyString> route)
        {
            PbArguments.checkNotNull(route, "route");
            this.route = route;
            return this;
        }


        /**
         * Sets the route, if the call was forwarded.
         *
         * @param route the route, if the call was forwarded.
         * @return the builder.
         */
        public Builder setRoute(final PbNotEmptyString route)
        {
            return setRoute(PbOptional.of(route));
        }


        /**
         * Returns the route establish type.
         *
         * @return the route establish type.
         */
        public PbOptional<AnmMonitorCallHistoryRouteEstablishType> getRouteEstablishType()
        {
            return this.routeEstablishType;
        }


        /**
         * Sets the route establish type.
         *
         * @param routeEstablishType the route establish type.
         * @return the builder.
         */
        public Builder setRouteEstablishType(final PbOptional<AnmMonitorCallHistoryRouteEstablishType> routeEstablishType)
        {
            PbArguments.checkNotNull(routeEstablishType, "routeEstablishType");
            this.routeEstablishType = routeEstablishType;
            return this;
        }


        /**
         * Sets the route establish type.
         *
         * @param routeEstablishType the route establish type.
         * @return the builder.
         */
        public Builder setRouteEstablishType(final AnmMonitorCallHistoryRouteEstablishType routeEstablishType)
        {
            return setRouteEstablishType(PbOptional.of(routeEstablishType));
        }


        /**
         * Returns whether a route supervision is in use.
         *
         * @return {@code true} if a route supervision is in use.
         */
        public Boolean getUsesRouteSupervision()
        {
            return this.usesRouteSupervision;
        }


        /**
         * Sets whether a route supervision is in use.
         *
         * @param usesRouteSupervision {@code true} if a route supervision is in
         * use.
         * @return the builder.
         */
        public Builder setUsesRouteSupervision(final Boolean usesRouteSupervision)
        {
            PbArguments.checkNotNull(usesRouteSupervision, "usesRouteSupervision");
            this.usesRouteSupervision = usesRouteSupervision;
            return this;
        }


        /**
         * Returns the inbound From.
         *
         * @return the inbound From.
         */
        public PbOptional<SipbnSipIri> getInFromUri()
        {
            return this.inFromUri;
        }


        /**
         * Sets the inbound From.
         *
         * @param inFromUri the inbound From.
         * @return the builder.
         */
        public Builder setInFromUri(final PbOptional<SipbnSipIri> inFromUri)
        {
            PbArguments.checkNotNull(inFromUri, "inFromUri");
            this.inFromUri = inFromUri;
            return this;
        }


        /**
         * Sets the inbound From.
         *
         * @param inFromUri the inbound From.
         * @return the builder.
         */
        public Builder setInFromUri(final SipbnSipIri inFromUri)
        {
            return setInFromUri(PbOptional.of(inFromUri));
        }


        /**
         * Returns the inbound From name.
         *
         * @return the inbound From name.
         */
        public String getInFromName()
        {
            return this.inFromName;
        }


        /**
         * Sets the inbound From name.
         *
         * @param inFromName the inbound From name.
         * @return the builder.
         */
        public Builder setInFromName(final String inFromName)
        {
            PbArguments.checkNotNull(inFromName, "inFromName");
            this.inFromName = inFromName;
            return this;
        }


        /**
         * Returns the inbound To.
         *
         * @return the inbound To.
         */
        public PbOptional<SipbnSipIri> getInToUri()
        {
            return this.inToUri;
        }


        /**
         * Sets the inbound To.
         *
         * @param inToUri the inbound To.
         * @return the builder.
         */
        public Builder setInToUri(final PbOptional<SipbnSipIri> inToUri)
        {
            PbArguments.checkNotNull(inToUri, "inToUri");
            this.inToUri = inToUri;
            return this;
        }


        /**
         * Sets the inbound To.
         *
         * @param inToUri the inbound To.
         * @return the builder.
         */
        public Builder setInToUri(final SipbnSipIri inToUri)
        {
            return setInToUri(PbOptional.of(inToUri));
        }


        /**
         * Returns the inbound To name.
         *
         * @return the inbound To name.
         */
        public String getInToName()
        {
            return this.inToName;
        }


        /**
         * Sets the inbound To name.
         *
         * @param inToName the inbound To name.
         * @return the builder.
         */
        public Builder setInToName(final String inToName)
        {
            PbArguments.checkNotNull(inToName, "inToName");
            this.inToName = inToName;
            return this;
        }


        /**
         * Returns the outbound From.
         *
         * @return the outbound From.
         */
        public PbOptional<SipbnSipIri> getOutFromUri()
        {
            return this.outFromUri;
        }


        /**
         * Sets the outbound From.
         *
         * @param outFromUri the outbound From.
         * @return the builder.
         */
        public Builder setOutFromUri(final PbOptional<SipbnSipIri> outFromUri)
        {
            PbArguments.checkNotNull(outFromUri, "outFromUri");
            this.outFromUri = outFromUri;
            return this;
        }


        /**
         * Sets the outbound From.
         *
         * @param outFromUri the outbound From.
         * @return the builder.
         */
        public Builder setOutFromUri(final SipbnSipIri outFromUri)
        {
            return setOutFromUri(PbOptional.of(outFromUri));
        }


        /**
         * Returns the outbound From name.
         *
         * @return the outbound From name.
         */
        public String getOutFromName()
        {
            return this.outFromName;
        }


        /**
         * Sets the outbound From name.
         *
         * @param outFromName the outbound From name.
         * @return the builder.
         */
        public Builder setOutFromName(final String outFromName)
        {
            PbArguments.checkNotNull(outFromName, "outFromName");
            this.outFromName = outFromName;
            return this;
        }


        /**
         * Returns the outbound To.
         *
         * @return the outbound To.
         */
        public PbOptional<SipbnSipIri> getOutToUri()
        {
            return this.outToUri;
        }


        /**
         * Sets the outbound To.
         *
         * @param outToUri the outbound To.
         * @return the builder.
         */
        public Builder setOutToUri(final PbOptional<SipbnSipIri> outToUri)
        {
            PbArguments.checkNotNull(outToUri, "outToUri");
            this.outToUri = outToUri;
            return this;
        }


        /**
         * Sets the outbound To.
         *
         * @param outToUri the outbound To.
         * @return the builder.
         */
        public Builder setOutToUri(final SipbnSipIri outToUri)
        {
            return setOutToUri(PbOptional.of(outToUri));
        }


        /**
         * Returns the outbound To name.
         *
         * @return the outbound To name.
         */
        public String getOutToName()
        {
            return this.outToName;
        }


        /**
         * Sets the outbound To name.
         *
         * @param outToName the outbound To name.
         * @return the builder.
         */
        public Builder setOutToName(final String outToName)
        {
            PbArguments.checkNotNull(outToName, "outToName");
            this.outToName = outToName;
            return this;
        }


        /**
         * Returns media forwarder mode.
         *
         * @return media forwarder mode.
         */
        public PbOptional<AnmMonitorMediaForwarderMode> getMediaForwarderMode()
        {
            return this.mediaForwarderMode;
        }


        /**
         * Sets media forwarder mode.
         *
         * @param mediaForwarderMode media forwarder mode.
         * @return the builder.
         */
        public Builder setMediaForwarderMode(final PbOptional<AnmMonitorMediaForwarderMode> mediaForwarderMode)
        {
            PbArguments.checkNotNull(mediaForwarderMode, "mediaForwarderMode");
            this.mediaForwarderMode = mediaForwarderMode;
            return this;
        }


        /**
         * Sets media forwarder mode.
         *
         * @param mediaForwarderMode media forwarder mode.
         * @return the builder.
         */
        public Builder setMediaForwarderMode(final AnmMonitorMediaForwarderMode mediaForwarderMode)
        {
            return setMediaForwarderMode(PbOptional.of(mediaForwarderMode));
        }


        /**
         * Returns by whom the call was terminated.
         *
         * @return by whom the call was terminated.
         */
        public PbOptional<AnmMonitorSessionTerminationOriginator> getTerminatedBy()
        {
            return this.terminatedBy;
        }


        /**
         * Sets by whom the call was terminated.
         *
         * @param terminatedBy by whom the call was terminated.
         * @return the builder.
         */
        public Builder setTerminatedBy(final PbOptional<AnmMonitorSessionTerminationOriginator> terminatedBy)
        {
            PbArguments.checkNotNull(terminatedBy, "terminatedBy");
            this.terminatedBy = terminatedBy;
            return this;
        }


        /**
         * Sets by whom the call was terminated.
         *
         * @param terminatedBy by whom the call was terminated.
         * @return the builder.
         */
        public Builder setTerminatedBy(final AnmMonitorSessionTerminationOriginator terminatedBy)
        {
            return setTerminatedBy(PbOptional.of(terminatedBy));
        }


        /**
         * Returns anynode version.
         *
         * @return anynode version.
         */
        public String getAnynodeVersion()
        {
            return this.anynodeVersion;
        }


        /**
         * Sets anynode version.
         *
         * @param anynodeVersion anynode version.
         * @return the builder.
         */
        public Builder setAnynodeVersion(final String anynodeVersion)
        {
            PbArguments.checkNotNull(anynodeVersion, "anynodeVersion");
            this.anynodeVersion = anynodeVersion;
            return this;
        }


        /**
         * Returns whether registration is in use.
         *
         * @return {@code true} if registration is in use.
         */
        public Boolean getUsesRegistration()
        {
            return this.usesRegistration;
        }


        /**
         * Sets whether registration is in use.
         *
         * @param usesRegistration {@code true} if registration is in use.
         * @return the builder.
         */
        public Builder setUsesRegistration(final Boolean usesRegistration)
        {
            PbArguments.checkNotNull(usesRegistration, "usesRegistration");
            this.usesRegistration = usesRegistration;
            return this;
        }


        /**
         * Returns the peak percentage used by the application.
         *
         * @return the peak percentage used by the application.
         */
        public PbOptional<PbIntUnsigned> getCpuUsagePeak()
        {
            return this.cpuUsagePeak;
        }


        /**
         * Sets the peak percentage used by the application.
         *
         * @param cpuUsagePeak the peak percentage used by the application.
         * @return the builder.
         */
        public Builder setCpuUsagePeak(final PbOptional<PbIntUnsigned> cpuUsagePeak)
        {
            PbArguments.checkNotNull(cpuUsagePeak, "cpuUsagePeak");
            this.cpuUsagePeak = cpuUsagePeak;
            return this;
        }


        /**
         * Sets the peak percentage used by the application.
         *
         * @param cpuUsagePeak the peak percentage used by the application.
         * @return the builder.
         */
        public Builder setCpuUsagePeak(final PbIntUnsigned cpuUsagePeak)
        {
            return setCpuUsagePeak(PbOptional.of(cpuUsagePeak));
        }


        /**
         * Returns the average percentage used by the application.
         *
         * @return the average percentage used by the application.
         */
        public PbOptional<PbIntUnsigned> getCpuUsageAverage()
        {
            return this.cpuUsageAverage;
        }


        /**
         * Sets the average percentage used by the application.
         *
         * @param cpuUsageAverage the average percentage used by the
         * application.
         * @return the builder.
         */
        public Builder setCpuUsageAverage(final PbOptional<PbIntUnsigned> cpuUsageAverage)
        {
            PbArguments.checkNotNull(cpuUsageAverage, "cpuUsageAverage");
            this.cpuUsageAverage = cpuUsageAverage;
            return this;
        }


        /**
         * Sets the average percentage used by the application.
         *
         * @param cpuUsageAverage the average percentage used by the
         * application.
         * @return the builder.
         */
        public Builder setCpuUsageAverage(final PbIntUnsigned cpuUsageAverage)
        {
            return setCpuUsageAverage(PbOptional.of(cpuUsageAverage));
        }


        /**
         * Returns the peak amount of memory used by the application.
         *
         * @return the peak amount of memory used by the application.
         */
        public PbOptional<PbIntUnsigned> getMemoryUsagePeak()
        {
            return this.memoryUsagePeak;
        }


        /**
         * Sets the peak amount of memory used by the application.
         *
         * @param memoryUsagePeak the peak amount of memory used by the
         * application.
         * @return the builder.
         */
        public Builder setMemoryUsagePeak(final PbOptional<PbIntUnsigned> memoryUsagePeak)
        {
            PbArguments.checkNotNull(memoryUsagePeak, "memoryUsagePeak");
            this.memoryUsagePeak = memoryUsagePeak;
            return this;
        }


        /**
         * Sets the peak amount of memory used by the application.
         *
         * @param memoryUsagePeak the peak amount of memory used by the
         * application.
         * @return the builder.
         */
        public Builder setMemoryUsagePeak(final PbIntUnsigned memoryUsagePeak)
        {
            return setMemoryUsagePeak(PbOptional.of(memoryUsagePeak));
        }


        /**
         * Returns the average amount of memory used by the application.
         *
         * @return the average amount of memory used by the application.
         */
        public PbOptional<PbIntUnsigned> getMemoryUsageAverage()
        {
            return this.memoryUsageAverage;
        }


        /**
         * Sets the average amount of memory used by the application.
         *
         * @param memoryUsageAverage the average amount of memory used by the
         * application.
         * @return the builder.
         */
        public Builder setMemoryUsageAverage(final PbOptional<PbIntUnsigned> memoryUsageAverage)
        {
            PbArguments.checkNotNull(memoryUsageAverage, "memoryUsageAverage");
            this.memoryUsageAverage = memoryUsageAverage;
            return this;
        }


        /**
         * Sets the average amount of memory used by the application.
         *
         * @param memoryUsageAverage the average amount of memory used by the
         * application.
         * @return the builder.
         */
        public Builder setMemoryUsageAverage(final PbIntUnsigned memoryUsageAverage)
        {
            return setMemoryUsageAverage(PbOptional.of(memoryUsageAverage));
        }


        /**
         * Returns the number of sessions that were in use when the call was
         * terminated.
         *
         * @return the number of sessions.
         */
        public PbOptional<PbIntUnsigned> getInUseSessions()
        {
            return this.inUseSessions;
        }


        /**
         * Sets the number of sessions that were in use when the call was
         * terminated.
         *
         * @param inUseSessions the number of sessions that were in use when the
         * call was terminated.
         * @return the builder.
         */
        public Builder setInUseSessions(final PbOptional<PbIntUnsigned> inUseSessions)
        {
            PbArguments.checkNotNull(inUseSessions, "inUseSessions");
            this.inUseSessions = inUseSessions;
            return this;
        }


        /**
         * Sets the number of sessions that were in use when the call was
         * terminated.
         *
         * @param inUseSessions the number of sessions that were in use when the
         * call was terminated.
         * @return the builder.
         */
        public Builder setInUseSessions(final PbIntUnsigned inUseSessions)
        {
            return setInUseSessions(PbOptional.of(inUseSessions));
        }


        /**
         * Returns the remote system identifier.
         *
         * @return the remote system identifier.
         */
        public PbOptional<String> getSystemIdentifier()
        {
            return this.systemIdentifier;
        }


        /**
         * Sets the remote system identifier.
         *
         * @param systemIdentifier the remote system identifier.
         * @return the builder.
         */
        public Builder setSystemIdentifier(final PbOptional<String> systemIdentifier)
        {
            PbArguments.checkNotNull(systemIdentifier, "systemIdentifier");
            this.systemIdentifier = systemIdentifier;
            return this;
        }


        /**
         * Sets the remote system identifier.
         *
         * @param systemIdentifier the remote system identifier.
         * @return the builder.
         */
        public Builder setSystemIdentifier(final String systemIdentifier)
        {
            return setSystemIdentifier(PbOptional.of(systemIdentifier));
        }


        /**
         * Returns the session identifier.
         *
         * @return the session identifier.
         */
        public PbOptional<String> getSessionIdentifier()
        {
            return this.sessionIdentifier;
        }


        /**
         * Sets the session identifier.
         *
         * @param sessionIdentifier the session identifier.
         * @return the builder.
         */
        public Builder setSessionIdentifier(final PbOptional<String> sessionIdentifier)
        {
            PbArguments.checkNotNull(sessionIdentifier, "sessionIdentifier");
            this.sessionIdentifier = sessionIdentifier;
            return this;
        }


        /**
         * Sets the session identifier.
         *
         * @param sessionIdentifier the session identifier.
         * @return the builder.
         */
        public Builder setSessionIdentifier(final String sessionIdentifier)
        {
            return setSessionIdentifier(PbOptional.of(sessionIdentifier));
        }


        /**
         * Returns the initiating IP address.
         *
         * @return the initiating IP address.
         */
        public PbOptional<InAddress> getInitiatingIpAddress()
        {
            return this.initiatingIpAddress;
        }


        /**
         * Sets the initiating IP address.
         *
         * @param initiatingIpAddress the initiating IP address.
         * @return the builder.
         */
        public Builder setInitiatingIpAddress(final PbOptional<InAddress> initiatingIpAddress)
        {
            PbArguments.checkNotNull(initiatingIpAddress, "initiatingIpAddress");
            this.initiatingIpAddress = initiatingIpAddress;
            return this;
        }


        /**
         * Sets the initiating IP address.
         *
         * @param initiatingIpAddress the initiating IP address.
         * @return the builder.
         */
        public Builder setInitiatingIpAddress(final InAddress initiatingIpAddress)
        {
            return setInitiatingIpAddress(PbOptional.of(initiatingIpAddress));
        }


        /**
         * Returns the redirect to.
         *
         * @return the redirect to.
         */
        public String getRedirectTo()
        {
            return this.redirectTo;
        }


        /**
         * Sets the redirect to.
         *
         * @param redirectTo the redirect to.
         * @return the builder.
         */
        public Builder setRedirectTo(final String redirectTo)
        {
            PbArguments.checkNotNull(redirectTo, "redirectTo");
            this.redirectTo = redirectTo;
            return this;
        }


        /**
         * Returns the call priority.
         *
         * @return the call priority.
         */
        public PbOptional<AnfeIpcxCallHistoryCallPriority> getPriority()
        {
            return this.priority;
        }


        /**
         * Sets the call priority.
         *
         * @param priority the call priority.
         * @return the builder.
         */
        public Builder setPriority(final PbOptional<AnfeIpcxCallHistoryCallPriority> priority)
        {
            PbArguments.checkNotNull(priority, "priority");
            this.priority = priority;
            return this;
        }


        /**
         * Sets the call priority.
         *
         * @param priority the call priority.
         * @return the builder.
         */
        public Builder setPriority(final AnfeIpcxCallHistoryCallPriority priority)
        {
            return setPriority(PbOptional.of(priority));
        }


        /**
         * Returns the recording mode.
         *
         * @return the recording mode.
         */
        public PbOptional<AnmMonitorRecordingMode> getRecordingMode()
        {
            return this.recordingMode;
        }


        /**
         * Sets the recording mode.
         *
         * @param recordingMode the recording mode.
         * @return the builder.
         */
        public Builder setRecordingMode(final PbOptional<AnmMonitorRecordingMode> recordingMode)
        {
            PbArguments.checkNotNull(recordingMode, "recordingMode");
            this.recordingMode = recordingMode;
            return this;
        }


        /**
         * Sets the recording mode.
         *
         * @param recordingMode the recording mode.
         * @return the builder.
         */
        public Builder setRecordingMode(final AnmMonitorRecordingMode recordingMode)
        {
            return setRecordingMode(PbOptional.of(recordingMode));
        }


        /**
         * Returns address tags.
         *
         * @return address tags.
         */
        public PbOptional<PbTagDefinitionSet> getAddressTags()
        {
            return this.addressTags;
        }


        /**
         * Sets address tags.
         *
         * @param addressTags address tags.
         * @return the builder.
         */
        public Builder setAddressTags(final PbOptional<PbTagDefinitionSet> addressTags)
        {
            PbArguments.checkNotNull(addressTags, "addressTags");
            this.addressTags = addressTags;
            return this;
        }


        /**
         * Sets address tags.
         *
         * @param addressTags address tags.
         * @return the builder.
         */
        public Builder setAddressTags(final PbTagDefinitionSet addressTags)
        {
            return setAddressTags(PbOptional.of(addressTags));
        }


        /**
         * Returns if SIP messages are available.
         *
         * @return if SIP messages are available.
         */
        public PbIntUnsigned getSipMessagesAvailable()
        {
            return this.sipMessagesAvailable;
        }


        /**
         * Sets if SIP messages are available.
         *
         * @param sipMessagesAvailable if SIP messages are available.
         * @return the builder.
         */
        public Builder setSipMessagesAvailable(final PbIntUnsigned sipMessagesAvailable)
        {
            PbArguments.checkNotNull(sipMessagesAvailable, "sipMessagesAvailable");
            this.sipMessagesAvailable = sipMessagesAvailable;
            return this;
        }


        /**
         * Builds an instance.
         *
         * @return the instance.
         */
        public AnfeIpcxCallHistorySession build()
        {
            return new AnfeIpcxCallHistorySession(this);
        }


        /**
         * Builds a store.
         *
         * @return the store.
         */
        public PbStore store()
        {
            // This builds a session first, so a store reflects the builder's state at call time.
            return this.build().store();
        }


        /**
         * {@inheritDoc}
         */
        @Override
        public int hashCode()
        {
            // A fresh session is built on each call, so the builder's hash follows its current
            // state. Only fields set at the moment of the call count.
            return build().hashCode();
        }


        /**
         * {@inheritDoc}
         */
        @Override
        public boolean equals(final Object obj)
        {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Builder)) {
                return false;
            }
            final Builder other = (Builder) obj;
            // Two builders are equal exactly when the sessions they would build now are equal.
            // This is reevaluated on every call, because builders are mutable.
            return this.build().equals(other.build());
        }


        /**
         * {@inheritDoc}
         */
        @Override
        public String toString()
        {
            // The text is that of a freshly built session.
            return this.build().toString();
        }

    }


    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        // The hash is computed once and cached, and 0 means "not yet computed". A session whose
        // fields happen to hash to 0 is recomputed on every call, which costs time but gives the
        // same result. All hashed fields are final, so two threads racing here store the same
        // value.
        int result = this.hash;
        if (result == 0) {
            final int prime = 31;
            result = 1;
            result = prime * result + this.date.hashCode();
            result = prime * result + this.startTime.hashCode();
            result = prime * result + this.connectTime.hashCode();
            result = prime * result + this.endTime.hashCode();
            result = prime * result + this.startTimestamp.hashCode();
            result = prime * result + this.connectTimestamp.hashCode();
            result = prime * result + this.endTimestamp.hashCode();
            result = prime * result + this.startTimezoneSeconds.hashCode();
            result = prime * result + this.connectTimezoneSeconds.hashCode();
            result = prime * result + this.endTimezoneSeconds.hashCode();
            result = prime * result + this.duration.hashCode();
            result = prime * result + this.connectDuration.hashCode();
            result = prime * result + this.result.hashCode();
            result = prime * result + this.node.hashCode();
            result = prime * result + this.route.hashCode();
            result = prime * result + this.routeEstablishType.hashCode();
            result = prime * result + this.usesRouteSupervision.hashCode();
            result = prime * result + this.inFromUri.hashCode();
            result = prime * result + this.inFromName.hashCode();
            result = prime * result + this.inToUri.hashCode();
            result = prime * result + this.inToName.hashCode();
            result = prime * result + this.outFromUri.hashCode();
            result = prime * result + this.outFromName.hashCode();
            result = prime * result + this.outToUri.hashCode();
            result = prime * result + this.outToName.hashCode();
            result = prime * result + this.mediaForwarderMode.hashCode();
            result = prime * result + this.terminatedBy.hashCode();
            result = prime * result + this.anynodeVersion.hashCode();
            result = prime * result + this.usesRegistration.hashCode();
            result = prime * result + this.cpuUsagePeak.hashCode();
            result = prime * result + this.cpuUsageAverage.hashCode();
            result = prime * result + this.memoryUsagePeak.hashCode();
            result = prime * result + this.memoryUsageAverage.hashCode();
            result = prime * result + this.inUseSessions.hashCode();
            result = prime * result + this.systemIdentifier.hashCode();
            result = prime * result + this.sessionIdentifier.hashCode();
            result = prime * result + this.initiatingIpAddress.hashCode();
            result = prime * result + this.redirectTo.hashCode();
            result = prime * result + this.priority.hashCode();
            result = prime * result + this.recordingMode.hashCode();
            result = prime * result + this.addressTags.hashCode();
            result = prime * result + this.sipMessagesAvailable.hashCode();
            this.hash = result;
        }
        return result;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AnfeIpcxCallHistorySession)) {
            return false;
        }
        final AnfeIpcxCallHistorySession other = (AnfeIpcxCallHistorySession) obj;
        // This shortcut only uses hashes that both sides have already cached. Differing cached
        // hashes prove the sessions differ, so the field-by-field comparison below can be skipped.
        // A 0 means "not cached", so it never decides the result.
        if (this.hash != 0 && other.hash != 0 && this.hash != other.hash) {
            return false;
        }
        if (!this.date.equals(other.date)) {
            return false;
        }
        if (!this.startTime.equals(other.startTime)) {
            return false;
        }
        if (!this.connectTime.equals(other.connectTime)) {
            return false;
        }
        if (!this.endTime.equals(other.endTime)) {
            return false;
        }
        if (!this.startTimestamp.equals(other.startTimestamp)) {
            return false;
        }
        if (!this.connectTimestamp.equals(other.connectTimestamp)) {
            return false;
        }
        if (!this.endTimestamp.equals(other.endTimestamp)) {
            return false;
        }
        if (!this.startTimezoneSeconds.equals(other.startTimezoneSeconds)) {
            return false;
        }
        if (!this.connectTimezoneSeconds.equals(other.connectTimezoneSeconds)) {
            return false;
        }
        if (!this.endTimezoneSeconds.equals(other.endTimezoneSeconds)) {
            return false;
        }
        if (!this.duration.equals(other.duration)) {
            return false;
        }
        if (!this.connectDuration.equals(other.connectDuration)) {
            return false;
        }
        if (!this.result.equals(other.result)) {
            return false;
        }
        if (!this.node.equals(other.node)) {
            return false;
        }
        if (!this.route.equals(other.route)) {
            return false;
        }
        if (!this.routeEstablishType.equals(other.routeEstablishType)) {
            return false;
        }
        if (!this.usesRouteSupervision.equals(other.usesRouteSupervision)) {
            return false;
        }
        if (!this.inFromUri.equals(other.inFromUri)) {
            return false;
        }
        if (!this.inFromName.equals(other.inFromName)) {
            return false;
        }
        if (!this.inToUri.equals(other.inToUri)) {
            return false;
        }
        if (!this.inToName.equals(other.inToName)) {
            return false;
        }
        if (!this.outFromUri.equals(other.outFromUri)) {
            return false;
        }
        if (!this.outFromName.equals(other.outFromName)) {
            return false;
        }
        if (!this.outToUri.equals(other.outToUri)) {
            return false;
        }
        if (!this.outToName.equals(other.outToName)) {
            return false;
        }
        if (!this.mediaForwarderMode.equals(other.mediaForwarderMode)) {
            return false;
        }
        if (!this.terminatedBy.equals(other.terminatedBy)) {
            return false;
        }
        if (!this.anynodeVersion.equals(other.anynodeVersion)) {
            return false;
        }
        if (!this.usesRegistration.equals(other.usesRegistration)) {
            return false;
        }
        if (!this.cpuUsagePeak.equals(other.cpuUsagePeak)) {
            return false;
        }
        if (!this.cpuUsageAverage.equals(other.cpuUsageAverage)) {
            return false;
        }
        if (!this.memoryUsagePeak.equals(other.memoryUsagePeak)) {
            return false;
        }
        if (!this.memoryUsageAverage.equals(other.memoryUsageAverage)) {
            return false;
        }
        if (!this.inUseSessions.equals(other.inUseSessions)) {
            return false;
        }
        if (!this.systemIdentifier.equals(other.systemIdentifier)) {
            return false;
        }
        if (!this.sessionIdentifier.equals(other.sessionIdentifier)) {
            return false;
        }
        if (!this.initiatingIpAddress.equals(other.initiatingIpAddress)) {
            return false;
        }
        if (!this.redirectTo.equals(other.redirectTo)) {
            return false;
        }
        if (!this.priority.equals(other.priority)) {
            return false;
        }
        if (!this.recordingMode.equals(other.recordingMode)) {
            return false;
        }
        if (!this.addressTags.equals(other.addressTags)) {
            return false;
        }
        if (!this.sipMessagesAvailable.equals(other.sipMessagesAvailable)) {
            return false;
        }
        return true;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public int compareTo(final AnfeIpcxCallHistorySession o)
    {
        // Ordering uses only date, then start time, then connect time. Two sessions can therefore
        // compare as 0 while equals() returns false, which matters for sorted sets and maps.
        int result = this.date.compareTo(o.date);
        if (result == 0) {
            result = this.startTime.compareTo(o.startTime);
        }
        if (result == 0) {
            // Ordering of an empty connect time against a present one is left to
            // PbOptional.compare.
            result = PbOptional.compare(this.connectTime, o.connectTime);
        }
        return result;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        // The text form is the store's text form, so every field that store() writes shows up
        // here. This also means it needs the same fields to be set that store() needs.
        return this.store().toString();
    }
}
