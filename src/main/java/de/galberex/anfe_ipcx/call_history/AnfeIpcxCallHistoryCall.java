package de.galberex.anfe_ipcx.call_history;

import de.galberex.xzwo.cs.object.CsObjectRecordName;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbConversionException;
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
import de.galberex.pb.PbStoreOptions;
import de.galberex.pb.PbTimeOfDay;
import de.galberex.pb.PbToStoreConvertible;
import de.galberex.pb.tag.PbTagSet;
import de.galberex.xzwo.res.ResName;
import de.galberex.xzwo.anm_monitor.AnmMonitorCallTerminationOriginator;
import de.galberex.xzwo.anm_monitor.AnmMonitorMediaCodec;
import de.galberex.xzwo.anm_monitor.AnmMonitorRecordingResult;
import de.galberex.xzwo.anm_monitor.AnmMonitorRtpProfile;
import de.galberex.xzwo.anm_monitor.AnmMonitorSignalingProtocol;
import de.galberex.xzwo.anm_monitor.AnmMonitorTeamsMode;
import de.galberex.xzwo.anm_monitor.AnmMonitorTimeUtils;
import de.galberex.xzwo.anm_monitor.AnmMonitorTransportProtocol;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorCallHistoryCall;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorCallHistoryCallResult;
import de.galberex.xzwo.sipbn.SipbnSipIri;
import de.galberex.xzwo.sipsn.SipsnStatusCode;

/**
 * <p>
 * AnfeIPCx call history list call
 * </p>
 */
public class AnfeIpcxCallHistoryCall
		implements
		PbToStoreConvertible
{

	private final PbDate										date;
	private final PbTimeOfDay									startTime;
	private final PbOptional<PbTimeOfDay>						connectTime;
	private final PbTimeOfDay									endTime;
	private final PbOptional<PbEpochTimestamp>					startTimestamp;
	private final PbOptional<PbEpochTimestamp>					connectTimestamp;
	private final PbOptional<PbEpochTimestamp>					endTimestamp;
	private final PbDuration									duration;
	private final PbOptional<PbDuration>						connectDuration;
	private final PbOptional<AnmMonitorCallHistoryCallResult>	result;
	private final PbOptional<PbNotEmptyString>					node;
	private final PbOptional<CsObjectRecordName>				nodeObjectName;
	private final PbOptional<String>							route;
	private final PbOptional<String>							usedRegistrationClientName;
	private final String										usedTransportIri;
	private final String										remoteUserAgent;
	private final String										telLocalNumber;
	private final String										telLocalName;
	private final PbTagSet										telLocalTagSet;
	private final String										telRemoteNumber;
	private final String										telRemoteName;
	private final PbTagSet										telRemoteTagSet;
	private final String										telAssertedNumber;
	private final String										telAssertedName;
	private final PbTagSet										telAssertedTagSet;
	private final String										telReferrerNumber;
	private final String										telReferrerName;
	private final PbTagSet										telReferrerTagSet;
	private final String										telFirstRedirectNumber;
	private final String										telFirstRedirectName;
	private final PbTagSet										telFirstRedirectTagSet;
	private final String										telLastRedirectNumber;
	private final String										telLastRedirectName;
	private final PbTagSet										telLastRedirectTagSet;
	private final String										telElinNumber;
	private final String										telElinName;
	private final PbTagSet										telElinTagSet;
	private final PbOptional<SipbnSipIri>						sipLocalUri;
	private final String										sipLocalName;
	private final PbOptional<SipbnSipIri>						sipRemoteUri;
	private final String										sipRemoteName;
	private final PbOptional<SipbnSipIri>						sipAssertedUri;
	private final String										sipAssertedName;
	private final PbOptional<SipbnSipIri>						sipReferrerUri;
	private final String										sipReferrerName;
	private final PbOptional<SipbnSipIri>						sipFirstRedirectUri;
	private final String										sipFirstRedirectName;
	private final PbOptional<SipbnSipIri>						sipLastRedirectUri;
	private final String										sipLastRedirectName;
	private final PbStore										sipCustomHeaders;
	private final PbOptional<SipsnStatusCode>					sipEndReason;
	private final PbOptional<AnmMonitorTransportProtocol>		transportProtocol;
	private final PbOptional<AnmMonitorSignalingProtocol>		signalingProtocol;
	private final PbOptional<AnmMonitorCallTerminationOriginator> terminatedBy;
	private final PbOptional<AnmMonitorMediaCodec>				mediaSendCodec;
	private final PbOptional<AnmMonitorMediaCodec>				mediaReceiveCodec;
	private final PbOptional<PbIntUnsigned>						rtpPacketsLost;
	private final PbOptional<PbIntUnsigned>						rtpPacketLossOccurrences;
	private final PbOptional<PbIntUnsigned>						rtpSendPacketsLost;
	private final PbOptional<PbIntUnsigned>						rtpSendPacketLossOccurrences;
	private final PbOptional<PbIntUnsigned>						rtpReceiveTotalPackets;
	private final PbOptional<PbIntUnsigned>						rtpSendTotalPackets;
	private final PbOptional<AnmMonitorRtpProfile>				rtpSendProfile;
	private final PbOptional<AnmMonitorRtpProfile>				rtpReceiveProfile;
	private final PbOptional<ResName>							recordXzResourceName;
	private final PbOptional<ResName>							recordWavResourceName;
	private final PbOptional<ResName>							recordG711ResourceName;
	private final PbOptional<AnmMonitorRecordingResult>			recordingResult;
	private final PbOptional<AnmMonitorTeamsMode>				teamsMode;
	private final String										geoLocationOne;
	private final String										geoLocationTwo;
	private final String										userToUserInfo;
	private final PbOptional<String>							sipCallId;
	private final PbOptional<String>							msCorrelationId;
	private final AnfeIpcxCallHistoryStirAttestLevel			stirAttestLevel;

	/**
	 * Lazily computed hash code. The value 0 means "not computed yet". A call whose real hash is 0
	 * is therefore recomputed on every hashCode call, which costs time but still gives the right
	 * answer. The field is not final, so concurrent first calls may each compute it. They all
	 * write the same int, so the result does not change.
	 */
	private int													hash;

	/**
	 * <h5>Anfe IPCx call object (default instance)</h5>
	 *
	 * @return Default instance
	 */
	public static AnfeIpcxCallHistoryCall getDefaultInstance()
	{
		// Always returns the same shared instance. It was built from a fresh Builder, so only the
		// Builder defaults are set.
		return DEFAULT_INSTANCE;
	}

	/**
	 * This initializer runs during class initialization. It therefore relies on
	 * Builder.newInstance and on the constructor needing nothing from this class's other statics.
	 */
	private final static AnfeIpcxCallHistoryCall DEFAULT_INSTANCE =
			new AnfeIpcxCallHistoryCall(Builder.newInstance());

	/**
	 * <h5>Anfe IPCx call object (from XZwo proto-buffer object)</h5>
	 *
	 * @param source XZwo source object
	 * @return Anfe IPCx call object
	 * @throws PbConversionException thrown if a datum value could not be
	 *         converted.
	 */
	public static AnfeIpcxCallHistoryCall fromXzwo(AnmMonitorCallHistoryCall source)
			throws PbConversionException
	{
		// Shortcut for Builder.fromXzwo followed by build. Any PbConversionException comes from
		// the conversion step; build itself adds no checks.
		return AnfeIpcxCallHistoryCall.Builder.fromXzwo(source).build();
	}

	/**
	 * <h5>Anfe IPCx call object (from store)</h5>
	 *
	 * @param store PbStore with call data values
	 * @return Anfe IPCx call object
	 * @throws PbRestorationException thrown if a required address value is
	 *         missing or a value could not be restored.
	 */
	public static AnfeIpcxCallHistoryCall restore(PbStore store)
			throws PbRestorationException
	{
		// Shortcut for Builder.restore followed by build. A store without date, start time, end
		// time or duration fails with a missing-address PbRestorationException before any object
		// is built.
		return AnfeIpcxCallHistoryCall.Builder.restore(store).build();
	}

	/**
	 * Copies each Builder field one to one and does not check the values. Not-null rules are
	 * enforced only by the Builder setters. The fields share references with the Builder, so the
	 * Builder can keep being changed without affecting this instance: setters replace a reference
	 * rather than mutating the object it points to.
	 */
	public AnfeIpcxCallHistoryCall(Builder builder)
	{
		// Rejects a null builder before the first getter call, so the error names the argument
		// instead of surfacing as a NullPointerException further in.
		PbArguments.checkNotNull(builder, "builder");

		this.date = builder.getDate();
		this.startTime = builder.getStartTime();
		this.connectTime = builder.getConnectTime();
		this.endTime = builder.getEndTime();
		this.startTimestamp = builder.getStartTimestamp();
		this.connectTimestamp = builder.getConnectTimestamp();
		this.endTimestamp = builder.getEndTimestamp();
		this.duration = builder.getDuration();
		this.connectDuration = builder.getConnectDuration();
		this.result = builder.getResult();
		this.node = builder.getNode();
		this.nodeObjectName = builder.getNodeObjectName();
		this.route = builder.getRoute();
		this.usedRegistrationClientName =
				builder.getUsedRegistrationClientName();
		this.usedTransportIri = builder.getUsedTransportIri();
		this.remoteUserAgent = builder.getRemoteUserAgent();
		this.telLocalNumber = builder.getTelLocalNumber();
		this.telLocalName = builder.getTelLocalName();
		this.telLocalTagSet = builder.getTelLocalTagSet();
		this.telRemoteNumber = builder.getTelRemoteNumber();
		this.telRemoteName = builder.getTelRemoteName();
		this.telRemoteTagSet = builder.getTelRemoteTagSet();
		this.telAssertedNumber = builder.getTelAssertedNumber();
		this.telAssertedName = builder.getTelAssertedName();
		this.telAssertedTagSet = builder.getTelAssertedTagSet();
		this.telReferrerNumber = builder.getTelReferrerNumber();
		this.telReferrerName = builder.getTelReferrerName();
		this.telReferrerTagSet = builder.getTelReferrerTagSet();
		this.telFirstRedirectNumber = builder.getTelFirstRedirectNumber();
		this.telFirstRedirectName = builder.getTelFirstRedirectName();
		this.telFirstRedirectTagSet = builder.getTelFirstRedirectTagSet();
		this.telLastRedirectNumber = builder.getTelLastRedirectNumber();
		this.telLastRedirectName = builder.getTelLastRedirectName();
		this.telLastRedirectTagSet = builder.getTelLastRedirectTagSet();
		this.telElinNumber = builder.getTelElinNumber();
		this.telElinName = builder.getTelElinName();
		this.telElinTagSet = builder.getTelElinTagSet();
		this.sipLocalUri = builder.getSipLocalUri();
		this.sipLocalName = builder.getSipLocalName();
		this.sipRemoteUri = builder.getSipRemoteUri();
		this.sipRemoteName = builder.getSipRemoteName();
		this.sipAssertedUri = builder.getSipAssertedUri();
		this.sipAssertedName = builder.getSipAssertedName();
		this.sipReferrerUri = builder.getSipReferrerUri();
		this.sipReferrerName = builder.getSipReferrerName();
		this.sipFirstRedirectUri = builder.getSipFirstRedirectUri();
		this.sipFirstRedirectName = builder.getSipFirstRedirectName();
		this.sipLastRedirectUri = builder.getSipLastRedirectUri();
		this.sipLastRedirectName = builder.getSipLastRedirectName();
		this.sipCustomHeaders = builder.getSipCustomHeaders();
		this.sipEndReason = builder.getSipEndReason();
		this.transportProtocol = builder.getTransportProtocol();
		this.signalingProtocol = builder.getSignalingProtocol();
		this.terminatedBy = builder.getTerminatedBy();
		this.mediaSendCodec = builder.getMediaSendCodec();
		this.mediaReceiveCodec = builder.getMediaReceiveCodec();
		this.rtpPacketsLost = builder.getRtpPacketsLost();
		this.rtpPacketLossOccurrences = builder.getRtpPacketLossOccurrences();
		this.rtpSendPacketsLost = builder.getRtpSendPacketsLost();
		this.rtpSendPacketLossOccurrences =
				builder.getRtpSendPacketLossOccurrences();
		this.rtpReceiveTotalPackets = builder.getRtpReceiveTotalPackets();
		this.rtpSendTotalPackets = builder.getRtpSendTotalPackets();
		this.rtpSendProfile = builder.getRtpSendProfile();
		this.rtpReceiveProfile = builder.getRtpReceiveProfile();
		this.recordXzResourceName = builder.getRecordXzResourceName();
		this.recordWavResourceName = builder.getRecordWavResourceName();
		this.recordG711ResourceName = builder.getRecordG711ResourceName();
		this.recordingResult = builder.getRecordingResult();
		this.teamsMode = builder.getTeamsMode();
		this.geoLocationOne = builder.getGeoLocationOne();
		this.geoLocationTwo = builder.getGeoLocationTwo();
		this.userToUserInfo = builder.getUserToUserInfo();
		this.sipCallId = builder.getSipCallId();
		this.msCorrelationId = builder.getMsCorrelationId();
		this.stirAttestLevel = builder.getStirAttestLevel();
	}

	/**
	 * <h5>Date</h5>
	 *
	 * @return Date
	 */
	public PbDate getDate()
	{
		return this.date;
	}

	/**
	 * <h5>Start time</h5>
	 *
	 * @return Start time
	 */
	public PbTimeOfDay getStartTime()
	{
		return this.startTime;
	}

	/**
	 * <h5>Connect time</h5>
	 *
	 * @return Connect time
	 */
	public PbOptional<PbTimeOfDay> getConnectTime()
	{
		return this.connectTime;
	}

	/**
	 * <h5>End time</h5>
	 *
	 * @return End time
	 */
	public PbTimeOfDay getEndTime()
	{
		return this.endTime;
	}

	/**
	 * <h5>Start timestamp</h5>
	 *
	 * @return Start timestamp
	 */
	public PbOptional<PbEpochTimestamp> getStartTimestamp()
	{
		return this.startTimestamp;
	}

	/**
	 * <h5>Connect timestamp</h5>
	 *
	 * @return Connect timestamp
	 */
	public PbOptional<PbEpochTimestamp> getConnectTimestamp()
	{
		return this.connectTimestamp;
	}

	/**
	 * <h5>End timestamp</h5>
	 *
	 * @return End timestamp
	 */
	public PbOptional<PbEpochTimestamp> getEndTimestamp()
	{
		return this.endTimestamp;
	}

	/**
	 * <h5>Duration</h5>
	 *
	 * @return Duration
	 */
	public PbDuration getDuration()
	{
		return this.duration;
	}

	/**
	 * <h5>Connect duration</h5>
	 *
	 * @return Connect duration
	 */
	public PbOptional<PbDuration> getConnectDuration()
	{
		return this.connectDuration;
	}

	/**
	 * <h5>Result</h5>
	 *
	 * @return Result
	 */
	public PbOptional<AnmMonitorCallHistoryCallResult> getResult()
	{
		return this.result;
	}

	/**
	 * <h5>Node</h5>
	 *
	 * @return Node
	 */
	public PbOptional<PbNotEmptyString> getNode()
	{
		return this.node;
	}

	/**
	 * <h5>Node object name</h5>
	 *
	 * @return Node object name
	 */
	public PbOptional<CsObjectRecordName> getNodeObjectName()
	{
		return this.nodeObjectName;
	}

	/**
	 * <h5>Route</h5>
	 *
	 * @return Route
	 */
	public PbOptional<String> getRoute()
	{
		return this.route;
	}

	/**
	 * <h5>Used registration client name</h5>
	 *
	 * @return Used registration client name
	 */
	public PbOptional<String> getUsedRegistrationClientName()
	{
		return this.usedRegistrationClientName;
	}

	/**
	 * <h5>Used transport Iri</h5>
	 *
	 * @return Used transport Iri
	 */
	public String getUsedTransportIri()
	{
		return this.usedTransportIri;
	}

	/**
	 * <h5>Remote UA (User-Agent or Server)</h5>
	 *
	 * @return Remote UA (User-Agent or Server)
	 */
	public String getRemoteUserAgent()
	{
		return this.remoteUserAgent;
	}

	/**
	 * <h5>TEL local number</h5>
	 *
	 * @return TEL local number
	 */
	public String getTelLocalNumber()
	{
		return this.telLocalNumber;
	}

	/**
	 * <h5>TEL local name</h5>
	 *
	 * @return TEL local name
	 */
	public String getTelLocalName()
	{
		return this.telLocalName;
	}

	/**
	 * <h5>TEL local tag set</h5>
	 *
	 * @return TEL local tag set
	 */
	public PbTagSet getTelLocalTagSet()
	{
		return this.telLocalTagSet;
	}

	/**
	 * <h5>TEL remote number</h5>
	 *
	 * @return TEL remote number
	 */
	public String getTelRemoteNumber()
	{
		return this.telRemoteNumber;
	}

	/**
	 * <h5>TEL remote name</h5>
	 *
	 * @return TEL remote name
	 */
	public String getTelRemoteName()
	{
		return this.telRemoteName;
	}

	/**
	 * <h5>TEL remote tag set</h5>
	 *
	 * @return TEL remote tag set
	 */
	public PbTagSet getTelRemoteTagSet()
	{
		return this.telRemoteTagSet;
	}

	/**
	 * <h5>TEL asserted number</h5>
	 *
	 * @return TEL asserted number
	 */
	public String getTelAssertedNumber()
	{
		return this.telAssertedNumber;
	}

	/**
	 * <h5>TEL asserted name</h5>
	 *
	 * @return TEL asserted name
	 */
	public String getTelAssertedName()
	{
		return this.telAssertedName;
	}

	/**
	 * <h5>TEL asserted tag set</h5>
	 *
	 * @return TEL asserted tag set
	 */
	public PbTagSet getTelAssertedTagSet()
	{
		return this.telAssertedTagSet;
	}

	/**
	 * <h5>TEL referrer number</h5>
	 *
	 * @return TEL referrer number
	 */
	public String getTelReferrerNumber()
	{
		return this.telReferrerNumber;
	}

	/**
	 * <h5>TEL referrer name</h5>
	 *
	 * @return TEL referrer name
	 */
	public String getTelReferrerName()
	{
		return this.telReferrerName;
	}

	/**
	 * <h5>TEL referrer tag set</h5>
	 *
	 * @return TEL referrer tag set
	 */
	public PbTagSet getTelReferrerTagSet()
	{
		return this.telReferrerTagSet;
	}

	/**
	 * <h5>TEL first-redirect number</h5>
	 *
	 * @return TEL first-redirect number
	 */
	public String getTelFirstRedirectNumber()
	{
		return this.telFirstRedirectNumber;
	}

	/**
	 * <h5>TEL first-redirect name</h5>
	 *
	 * @return TEL first-redirect name
	 */
	public String getTelFirstRedirectName()
	{
		return this.telFirstRedirectName;
	}

	/**
	 * <h5>TEL first-redirect tag set</h5>
	 *
	 * @return TEL first-redirect tag set
	 */
	public PbTagSet getTelFirstRedirectTagSet()
	{
		return this.telFirstRedirectTagSet;
	}

	/**
	 * <h5>TEL last-redirect number</h5>
	 *
	 * @return TEL last-redirect number
	 */
	public String getTelLastRedirectNumber()
	{
		return this.telLastRedirectNumber;
	}

	/**
	 * <h5>TEL last-redirect name</h5>
	 *
	 * @return TEL last-redirect name
	 */
	public String getTelLastRedirectName()
	{
		return this.telLastRedirectName;
	}

	/**
	 * <h5>TEL last-redirect tag set</h5>
	 *
	 * @return TEL last-redirect tag set
	 */
	public PbTagSet getTelLastRedirectTagSet()
	{
		return this.telLastRedirectTagSet;
	}

	/**
	 * <h5>TEL ELIN number</h5>
	 *
	 * @return TEL ELIN number
	 */
	public String getTelElinNumber()
	{
		return this.telElinNumber;
	}

	/**
	 * <h5>TEL ELIN name</h5>
	 *
	 * @return TEL ELIN name
	 */
	public String getTelElinName()
	{
		return this.telElinName;
	}

	/**
	 * <h5>TEL ELIN tag set</h5>
	 *
	 * @return TEL ELIN tag set
	 */
	public PbTagSet getTelElinTagSet()
	{
		return this.telElinTagSet;
	}

	/**
	 * <h5>SIP local URI</h5>
	 *
	 * @return SIP local URI
	 */
	public PbOptional<SipbnSipIri> getSipLocalUri()
	{
		return this.sipLocalUri;
	}

	/**
	 * <h5>SIP local name</h5>
	 *
	 * @return SIP local name
	 */
	public String getSipLocalName()
	{
		return this.sipLocalName;
	}

	/**
	 * <h5>SIP remote URI</h5>
	 *
	 * @return SIP remote URI
	 */
	public PbOptional<SipbnSipIri> getSipRemoteUri()
	{
		return this.sipRemoteUri;
	}

	/**
	 * <h5>SIP remote name</h5>
	 *
	 * @return SIP remote name
	 */
	public String getSipRemoteName()
	{
		return this.sipRemoteName;
	}

	/**
	 * <h5>SIP asserted URI</h5>
	 *
	 * @return SIP asserted URI
	 */
	public PbOptional<SipbnSipIri> getSipAssertedUri()
	{
		return this.sipAssertedUri;
	}

	/**
	 * <h5>SIP asserted name</h5>
	 *
	 * @return SIP asserted name
	 */
	public String getSipAssertedName()
	{
		return this.sipAssertedName;
	}

	/**
	 * <h5>SIP referrer URI</h5>
	 *
	 * @return SIP referrer URI
	 */
	public PbOptional<SipbnSipIri> getSipReferrerUri()
	{
		return this.sipReferrerUri;
	}

	/**
	 * <h5>SIP referrer name</h5>
	 *
	 * @return SIP referrer name
	 */
	public String getSipReferrerName()
	{
		return this.sipReferrerName;
	}

	/**
	 * <h5>SIP first-redirect URI</h5>
	 *
	 * @return SIP first-redirect URI
	 */
	public PbOptional<SipbnSipIri> getSipFirstRedirectUri()
	{
		return this.sipFirstRedirectUri;
	}

	/**
	 * <h5>SIP first-redirect name</h5>
	 *
	 * @return SIP first-redirect name
	 */
	public String getSipFirstRedirectName()
	{
		return this.sipFirstRedirectName;
	}

	/**
	 * <h5>SIP last-redirect URI</h5>
	 *
	 * @return SIP last-redirect URI
	 */
	public PbOptional<SipbnSipIri> getSipLastRedirectUri()
	{
		return this.sipLastRedirectUri;
	}

	/**
	 * <h5>SIP last-redirect name</h5>
	 *
	 * @return SIP last-redirect name
	 */
	public String getSipLastRedirectName()
	{
		return this.sipLastRedirectName;
	}

	/**
	 * <h5>SIP custom headers</h5>
	 *
	 * @return SIP custom headers
	 */
	public PbStore getSipCustomHeaders()
	{
		return this.sipCustomHeaders;
	}

	/**
	 * <h5>SIP end reason</h5>
	 *
	 * @return SIP end reason
	 */
	public PbOptional<SipsnStatusCode> getSipEndReason()
	{
		return this.sipEndReason;
	}

	/**
	 * <h5>Transport protocol</h5>
	 *
	 * @return Transport protocol
	 */
	public PbOptional<AnmMonitorTransportProtocol> getTransportProtocol()
	{
		return this.transportProtocol;
	}

	/**
	 * <h5>Signaling protocol</h5>
	 *
	 * @return Signaling protocol
	 */
	public PbOptional<AnmMonitorSignalingProtocol> getSignalingProtocol()
	{
		return this.signalingProtocol;
	}

	/**
	 * <h5>Call termination originator</h5>
	 *
	 * @return Call termination originator
	 */
	public PbOptional<AnmMonitorCallTerminationOriginator> getTerminatedBy()
	{
		return this.terminatedBy;
	}

	/**
	 * <h5>Send codec</h5>
	 *
	 * @return Send codec
	 */
	public PbOptional<AnmMonitorMediaCodec> getMediaSendCodec()
	{
		return this.mediaSendCodec;
	}

	/**
	 * <h5>Receive codec</h5>
	 *
	 * @return Receive codec
	 */
	public PbOptional<AnmMonitorMediaCodec> getMediaReceiveCodec()
	{
		return this.mediaReceiveCodec;
	}

	/**
	 * <h5>RTP packets lost</h5>
	 *
	 * @return RTP packets lost
	 */
	public PbOptional<PbIntUnsigned> getRtpPacketsLost()
	{
		return this.rtpPacketsLost;
	}

	/**
	 * <h5>RTP packet loss occurrences</h5>
	 *
	 * @return RTP packet loss occurrences
	 */
	public PbOptional<PbIntUnsigned> getRtpPacketLossOccurrences()
	{
		return this.rtpPacketLossOccurrences;
	}

	/**
	 * <h5>RTP send packets lost</h5>
	 *
	 * @return RTP send packets lost
	 */
	public PbOptional<PbIntUnsigned> getRtpSendPacketsLost()
	{
		return this.rtpSendPacketsLost;
	}

	/**
	 * <h5>RTP send packet loss occurrences</h5>
	 *
	 * @return RTP send packet loss occurrences
	 */
	public PbOptional<PbIntUnsigned> getRtpSendPacketLossOccurrences()
	{
		return this.rtpSendPacketLossOccurrences;
	}

	/**
	 * <h5>RTP receive total packets</h5>
	 *
	 * @return RTP receive total packets
	 */
	public PbOptional<PbIntUnsigned> getRtpReceiveTotalPackets()
	{
		return this.rtpReceiveTotalPackets;
	}

	/**
	 * <h5>RTP send total packets</h5>
	 *
	 * @return RTP send total packets
	 */
	public PbOptional<PbIntUnsigned> getRtpSendTotalPackets()
	{
		return this.rtpSendTotalPackets;
	}

	/**
	 * <h5>RTP send profile</h5>
	 *
	 * @return RTP send profile
	 */
	public PbOptional<AnmMonitorRtpProfile> getRtpSendProfile()
	{
		return this.rtpSendProfile;
	}

	/**
	 * <h5>RTP receive profile</h5>
	 *
	 * @return RTP receive profile
	 */
	public PbOptional<AnmMonitorRtpProfile> getRtpReceiveProfile()
	{
		return this.rtpReceiveProfile;
	}

	/**
	 * <h5>Record XZ resource name</h5>
	 *
	 * @return Record XZ resource name
	 */
	public PbOptional<ResName> getRecordXzResourceName()
	{
		return this.recordXzResourceName;
	}

	/**
	 * <h5>Record WAV resource name</h5>
	 *
	 * @return Record WAV resource name
	 */
	public PbOptional<ResName> getRecordWavResourceName()
	{
		return this.recordWavResourceName;
	}

	/**
	 * <h5>Record G.711 resource name</h5>
	 *
	 * @return Record G.711 resource name
	 */
	public PbOptional<ResName> getRecordG711ResourceName()
	{
		return this.recordG711ResourceName;
	}

	/**
	 * <h5>Recording result</h5>
	 *
	 * @return Recording result
	 */
	public PbOptional<AnmMonitorRecordingResult> getRecordingResult()
	{
		return this.recordingResult;
	}

	/**
	 * <h5>TEAMS mode</h5>
	 *
	 * @return TEAMS mode
	 */
	public PbOptional<AnmMonitorTeamsMode> getTeamsMode()
	{
		return this.teamsMode;
	}

	/**
	 * <h5>Geo location #1</h5>
	 *
	 * @return Geo location #1
	 */
	public String getGeoLocationOne()
	{
		return this.geoLocationOne;
	}

	/**
	 * <h5>Geo location #2</h5>
	 *
	 * @return Geo location #2
	 */
	public String getGeoLocationTwo()
	{
		return this.geoLocationTwo;
	}

	/**
	 * <h5>User to user info</h5>
	 *
	 * @return User to user info
	 */
	public String getUserToUserInfo()
	{
		return this.userToUserInfo;
	}

	/**
	 * <h5>SIP call ID</h5>
	 *
	 * @return SIP call ID
	 */
	public PbOptional<String> getSipCallId()
	{
		return this.sipCallId;
	}

	/**
	 * <h5>MS correlation ID</h5>
	 *
	 * @return MS correlation ID
	 */
	public PbOptional<String> getMsCorrelationId()
	{
		return this.msCorrelationId;
	}

	/**
	 * <h5>STIR attest level</h5>
	 *
	 * @return STIR attest level
	 */
	public AnfeIpcxCallHistoryStirAttestLevel getStirAttestLevel()
	{
		return this.stirAttestLevel;
	}

	/**
	 * Writes each field under its fixed address from Values or Stores. Empty optionals are left
	 * out entirely, so restore sees them as missing and keeps the Builder default. Plain strings
	 * are always written, even when empty, so an empty string survives the round trip as an empty
	 * string.
	 */
	@Override
	public PbStore store(PbStoreOptions storeOptions)
	{
		// A fresh store builder on every call. Nothing is cached, because the stored form is cheap
		// to rebuild and the object is immutable.
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// Date and the three times are stored as their string forms. Restore parses them back with
		// PbDate.fromString and AnmMonitorTimeUtils.fromString, so any change to their toString
		// format must stay readable by those parsers.
		storeBuilder.setValue(Values.DATE.getAddress(), date.toString());
		storeBuilder.setValue(Values.START_TIME.getAddress(),
				startTime.toString());

		// Connect time is optional, unlike start and end time. It is written only when present.
		if (connectTime.isPresent())
		{
			storeBuilder.setValue(Values.CONNECT_TIME.getAddress(),
					connectTime.get().toString());
		}

		storeBuilder.setValue(Values.END_TIME.getAddress(), endTime.toString());

		// Timestamps are written as longs, matching the getValueLong and PbEpochTimestamp.fromLong
		// reads in restore.
		if (startTimestamp.isPresent())
		{
			storeBuilder.setValueLong(Values.START_TIMESTAMP.getAddress(),
					startTimestamp.get().getValue());
		}

		if (connectTimestamp.isPresent())
		{
			storeBuilder.setValueLong(Values.CONNECT_TIMESTAMP.getAddress(),
					connectTimestamp.get().getValue());
		}

		if (endTimestamp.isPresent())
		{
			storeBuilder.setValueLong(Values.END_TIMESTAMP.getAddress(),
					endTimestamp.get().getValue());
		}

		// Duration is written as an int via intValue, and restore reads it back with getValueInt
		// and PbDuration.fromInt. The unit is whatever PbDuration.intValue yields; both directions
		// must keep using the same unit.
		storeBuilder.setValueInt(Values.DURATION.getAddress(),
				duration.intValue());

		if (connectDuration.isPresent())
		{
			storeBuilder.setValueInt(Values.CONNECT_DURATION.getAddress(),
					connectDuration.get().intValue());
		}

		// Enum-like values are stored by their toString form. Restore maps them back with the
		// matching fromString, so the string and the parser must stay in step.
		if (result.isPresent())
		{
			storeBuilder.setValue(Values.RESULT.getAddress(),
					result.get().toString());
		}

		// The node is optional; when present it is a PbNotEmptyString. Restore goes through
		// PbNotEmptyString.fromString, which yields an empty optional where the not-empty rule
		// rejects the value.
		if (node.isPresent())
		{
			storeBuilder.setValue(Values.NODE.getAddress(),
					node.get().toString());
		}

		if (nodeObjectName.isPresent())
		{
			storeBuilder.setValue(Values.NODE_OBJECT_NAME.getAddress(),
					nodeObjectName.get().toString());
		}

		// The route is already a String here. Its conversion from the source type happens once, in
		// fromXzwo.
		if (route.isPresent())
		{
			storeBuilder.setValue(Values.ROUTE.getAddress(), route.get());
		}

		if (usedRegistrationClientName.isPresent())
		{
			storeBuilder.setValue(
					Values.USED_REGISTRATION_CLIENT_NAME.getAddress(),
					usedRegistrationClientName.get());
		}

		// The required-string fields below are written unconditionally. The Builder defaults them
		// to an empty string, so they are never null at this point.
		storeBuilder.setValue(Values.USED_TRANSPORT_IRI.getAddress(),
				usedTransportIri);
		storeBuilder.setValue(Values.REMOTE_USER_AGENT.getAddress(),
				remoteUserAgent);
		storeBuilder.setValue(Values.TEL_LOCAL_NUMBER.getAddress(),
				telLocalNumber);
		storeBuilder.setValue(Values.TEL_LOCAL_NAME.getAddress(), telLocalName);
		// Tag sets go in as nested stores under the Stores addresses rather than as values.
		// Restore reads them with getStore and PbTagSet.restore.
		storeBuilder.setStore(Stores.TEL_LOCAL_TAG_SET.getAddress(),
				telLocalTagSet.store());
		storeBuilder.setValue(Values.TEL_REMOTE_NUMBER.getAddress(),
				telRemoteNumber);

		storeBuilder.setValue(Values.TEL_REMOTE_NAME.getAddress(),
				telRemoteName);
		storeBuilder.setStore(Stores.TEL_REMOTE_TAG_SET.getAddress(),
				telRemoteTagSet.store());
		storeBuilder.setValue(Values.TEL_ASSERTED_NUMBER.getAddress(),
				telAssertedNumber);

		storeBuilder.setValue(Values.TEL_ASSERTED_NAME.getAddress(),
				telAssertedName);
		storeBuilder.setStore(Stores.TEL_ASSERTED_TAG_SET.getAddress(),
				telAssertedTagSet.store());
		storeBuilder.setValue(Values.TEL_REFERRER_NUMBER.getAddress(),
				telReferrerNumber);

		storeBuilder.setValue(Values.TEL_REFERRER_NAME.getAddress(),
				telReferrerName);
		storeBuilder.setStore(Stores.TEL_REFERRER_TAG_SET.getAddress(),
				telReferrerTagSet.store());
		storeBuilder.setValue(Values.TEL_FIRST_REDIRECT_NUMBER.getAddress(),
				telFirstRedirectNumber);

		storeBuilder.setValue(Values.TEL_FIRST_REDIRECT_NAME.getAddress(),
				telFirstRedirectName);
		storeBuilder.setStore(Stores.TEL_FIRST_REDIRECT_TAG_SET.getAddress(),
				telFirstRedirectTagSet.store());
		storeBuilder.setValue(Values.TEL_LAST_REDIRECT_NUMBER.getAddress(),
				telLastRedirectNumber);

		storeBuilder.setValue(Values.TEL_LAST_REDIRECT_NAME.getAddress(),
				telLastRedirectName);
		storeBuilder.setStore(Stores.TEL_LAST_REDIRECT_TAG_SET.getAddress(),
				telLastRedirectTagSet.store());
		storeBuilder.setValue(Values.TEL_ELIN_NUMBER.getAddress(),
				telElinNumber);

		storeBuilder.setValue(Values.TEL_ELIN_NAME.getAddress(), telElinName);
		storeBuilder.setStore(Stores.TEL_ELIN_TAG_SET.getAddress(),
				telElinTagSet.store());

		// Each SIP URI is optional and stored as its string form, while its paired name is always
		// stored. The URI and the name are therefore independent; a name may exist without a URI.
		if (sipLocalUri.isPresent())
		{
			storeBuilder.setValue(Values.SIP_LOCAL_URI.getAddress(),
					sipLocalUri.get().toString());
		}

		storeBuilder.setValue(Values.SIP_LOCAL_NAME.getAddress(), sipLocalName);

		if (sipRemoteUri.isPresent())
		{
			storeBuilder.setValue(Values.SIP_REMOTE_URI.getAddress(),
					sipRemoteUri.get().toString());
		}

		storeBuilder.setValue(Values.SIP_REMOTE_NAME.getAddress(),
				sipRemoteName);

		if (sipAssertedUri.isPresent())
		{
			storeBuilder.setValue(Values.SIP_ASSERTED_URI.getAddress(),
					sipAssertedUri.get().toString());
		}

		storeBuilder.setValue(Values.SIP_ASSERTED_NAME.getAddress(),
				sipAssertedName);

		if (sipReferrerUri.isPresent())
		{
			storeBuilder.setValue(Values.SIP_REFERRER_URI.getAddress(),
					sipReferrerUri.get().toString());
		}

		storeBuilder.setValue(Values.SIP_REFERRER_NAME.getAddress(),
				sipReferrerName);

		if (sipFirstRedirectUri.isPresent())
		{
			storeBuilder.setValue(Values.SIP_FIRST_REDIRECT_URI.getAddress(),
					sipFirstRedirectUri.get().toString());
		}

		storeBuilder.setValue(Values.SIP_FIRST_REDIRECT_NAME.getAddress(),
				sipFirstRedirectName);

		if (sipLastRedirectUri.isPresent())
		{
			storeBuilder.setValue(Values.SIP_LAST_REDIRECT_URI.getAddress(),
					sipLastRedirectUri.get().toString());
		}

		storeBuilder.setValue(Values.SIP_LAST_REDIRECT_NAME.getAddress(),
				sipLastRedirectName);
		// Custom headers are kept as a raw PbStore and nested as is. The Builder default is the
		// empty store, so an empty nested store is still written.
		storeBuilder.setStore(Stores.SIP_CUSTOM_HEADERS.getAddress(),
				sipCustomHeaders);

		// The SIP end reason is stored as its integer status code, matching
		// SipsnStatusCode.fromInt in restore.
		if (sipEndReason.isPresent())
		{
			storeBuilder.setValueInt(Values.SIP_END_REASON.getAddress(),
					sipEndReason.get().intValue());
		}

		if (transportProtocol.isPresent())
		{
			storeBuilder.setValue(Values.TRANSPORT_PROTOCOL.getAddress(),
					transportProtocol.get().toString());
		}

		if (signalingProtocol.isPresent())
		{
			storeBuilder.setValue(Values.SIGNALING_PROTOCOL.getAddress(),
					signalingProtocol.get().toString());
		}

		if (terminatedBy.isPresent())
		{
			storeBuilder.setValue(Values.TERMINATED_BY.getAddress(),
					terminatedBy.get().toString());
		}

		if (mediaSendCodec.isPresent())
		{
			storeBuilder.setValue(Values.MEDIA_SEND_CODEC.getAddress(),
					mediaSendCodec.get().toString());
		}

		if (mediaReceiveCodec.isPresent())
		{
			storeBuilder.setValue(Values.MEDIA_RECEIVE_CODEC.getAddress(),
					mediaReceiveCodec.get().toString());
		}

		// RTP counters are written via intValue and read back through PbIntUnsigned.fromInt. A
		// counter that the store int cannot hold, or that fromInt rejects, comes back as absent.
		if (rtpPacketsLost.isPresent())
		{
			storeBuilder.setValueInt(Values.RTP_PACKETS_LOST.getAddress(),
					rtpPacketsLost.get().intValue());
		}

		if (rtpPacketLossOccurrences.isPresent())
		{
			storeBuilder.setValueInt(
					Values.RTP_PACKET_LOSS_OCCURRENCES.getAddress(),
					rtpPacketLossOccurrences.get().intValue());
		}

		if (rtpSendPacketsLost.isPresent())
		{
			storeBuilder.setValueInt(Values.RTP_SEND_PACKETS_LOST.getAddress(),
					rtpSendPacketsLost.get().intValue());
		}

		if (rtpSendPacketLossOccurrences.isPresent())
		{
			storeBuilder.setValueInt(
					Values.RTP_SEND_PACKET_LOSS_OCCURRENCES.getAddress(),
					rtpSendPacketLossOccurrences.get().intValue());
		}

		if (rtpReceiveTotalPackets.isPresent())
		{
			storeBuilder.setValueInt(
					Values.RTP_RECEIVE_TOTAL_PACKETS.getAddress(),
					rtpReceiveTotalPackets.get().intValue());
		}

		if (rtpSendTotalPackets.isPresent())
		{
			storeBuilder.setValueInt(Values.RTP_SEND_TOTAL_PACKETS.getAddress(),
					rtpSendTotalPackets.get().intValue());
		}

		if (rtpSendProfile.isPresent())
		{
			storeBuilder.setValue(Values.RTP_SEND_PROFILE.getAddress(),
					rtpSendProfile.get().toString());
		}

		if (rtpReceiveProfile.isPresent())
		{
			storeBuilder.setValue(Values.RTP_RECEIVE_PROFILE.getAddress(),
					rtpReceiveProfile.get().toString());
		}

		if (recordXzResourceName.isPresent())
		{
			storeBuilder.setValue(
					Values.RECORD_XZ_RESOURCE_NAME.getAddress(),
					recordXzResourceName.get().toString());
		}

		if (recordWavResourceName.isPresent())
		{
			storeBuilder.setValue(
					Values.RECORD_WAV_RESOURCE_NAME.getAddress(),
					recordWavResourceName.get().toString());
		}

		if (recordG711ResourceName.isPresent())
		{
			storeBuilder.setValue(
					Values.RECORD_G711_RESOURCE_NAME.getAddress(),
					recordG711ResourceName.get().toString());
		}

		if (recordingResult.isPresent())
		{
			storeBuilder.setValue(Values.RECORDING_RESULT.getAddress(),
					recordingResult.get().toString());
		}

		if (teamsMode.isPresent())
		{
			storeBuilder.setValue(Values.TEAMS_MODE.getAddress(),
					teamsMode.get().toString());
		}

		storeBuilder.setValue(Values.GEO_LOCATION_ONE.getAddress(),
				geoLocationOne);
		storeBuilder.setValue(Values.GEO_LOCATION_TWO.getAddress(),
				geoLocationTwo);
		storeBuilder.setValue(Values.USER_TO_USER_INFO.getAddress(),
				userToUserInfo);

		if (sipCallId.isPresent())
		{
			storeBuilder.setValue(Values.SIP_CALL_ID.getAddress(),
					sipCallId.get());
		}

		if (msCorrelationId.isPresent())
		{
			storeBuilder.setValue(Values.MS_CORRELATION_ID.getAddress(),
					msCorrelationId.get());
		}

		// The STIR attest level is always written, because it is never empty: the Builder defaults
		// it to NONE.
		storeBuilder.setValue(Values.STIR_ATTEST_LEVEL.getAddress(),
				stirAttestLevel.toString());

		// A new PbStore is returned on every call.
		return storeBuilder.build();
	}

	/**
	 * <h5>New anfe IPCx call builder instance (copy)</h5>
	 *
	 * @return New anfe IPCx call builder
	 */
	public Builder newBuilder()
	{
		// The new builder starts with every field of this instance. Changing the builder never
		// changes this object.
		return AnfeIpcxCallHistoryCall.Builder.copyOf(this);
	}

	/**
	 * Mixes all fields with the usual 31-multiplier scheme, in declaration order. Every field that
	 * equals compares must also be mixed in here, and in both places, or equal objects may get
	 * different hashes.
	 */
	@Override
	public int hashCode()
	{
		// Copies the cache into a local, so the field is read only once per call.
		int result = hash;

		// 0 is the "not yet computed" marker; see the hash field.
		if (result == 0)
		{
			final int prime = 31;
			// Each step is result = 31 * result + field hash, with int overflow wrapping silently.
			// For example, with two fields hashing to 5 and 7 the result is 31 * (31 * 1 + 5) + 7
			// = 1123.
			result = 1;
			result = prime * result + date.hashCode();
			result = prime * result + startTime.hashCode();
			result = prime * result + connectTime.hashCode();
			result = prime * result + endTime.hashCode();
			result = prime * result + startTimestamp.hashCode();
			result = prime * result + connectTimestamp.hashCode();
			result = prime * result + endTimestamp.hashCode();
			result = prime * result + duration.hashCode();
			result = prime * result + connectDuration.hashCode();
			// Written as this.result because the local variable result shadows the field.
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
			result = prime * result + geoLocationOne.hashCode();
			result = prime * result + geoLocationTwo.hashCode();
			result = prime * result + userToUserInfo.hashCode();
			result = prime * result + sipCallId.hashCode();
			result = prime * result + msCorrelationId.hashCode();
			result = prime * result + stirAttestLevel.hashCode();
			// Cached only after the full computation, so a partly mixed value is never stored.
			this.hash = result;
		}

		return result;
	}

	/**
	 * Field-by-field equality over every field, including the optionals and the tag sets. It
	 * returns false at the first difference.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}

		// instanceof also rejects null.
		if ((obj instanceof AnfeIpcxCallHistoryCall) == false)
		{
			return false;
		}

		final AnfeIpcxCallHistoryCall other = (AnfeIpcxCallHistoryCall) obj;

		// Uses the cached hashes as a quick negative test. It applies only when both sides have
		// already computed a hash. Unequal hashes prove inequality; equal or uncomputed hashes
		// fall through to the full comparison.
		if (this.hash != 0 && other.hash != 0
				&& this.hash != other.hash)
		{
			return false;
		}

		if (this.date.equals(other.date) == false)
		{
			return false;
		}

		if (this.startTime.equals(other.startTime) == false)
		{
			return false;
		}

		if (this.connectTime.equals(other.connectTime) == false)
		{
			return false;
		}

		if (this.endTime.equals(other.endTime) == false)
		{
			return false;
		}

		if (this.startTimestamp.equals(other.startTimestamp) == false)
		{
			return false;
		}

		if (this.connectTimestamp.equals(other.connectTimestamp) == false)
		{
			return false;
		}

		if (this.endTimestamp.equals(other.endTimestamp) == false)
		{
			return false;
		}

		if (this.duration.equals(other.duration) == false)
		{
			return false;
		}

		if (this.connectDuration.equals(other.connectDuration) == false)
		{
			return false;
		}

		if (this.result.equals(other.result) == false)
		{
			return false;
		}

		if (this.node.equals(other.node) == false)
		{
			return false;
		}

		if (this.nodeObjectName.equals(other.nodeObjectName) == false)
		{
			return false;
		}

		if (this.route.equals(other.route) == false)
		{
			return false;
		}

		if (this.usedRegistrationClientName.equals(
				other.usedRegistrationClientName) == false)
		{
			return false;
		}

		if (this.usedTransportIri.equals(other.usedTransportIri) == false)
		{
			return false;
		}

		if (this.remoteUserAgent.equals(other.remoteUserAgent) == false)
		{
			return false;
		}

		if (this.telLocalNumber.equals(other.telLocalNumber) == false)
		{
			return false;
		}

		if (this.telLocalName.equals(other.telLocalName) == false)
		{
			return false;
		}

		if (this.telLocalTagSet.equals(other.telLocalTagSet) == false)
		{
			return false;
		}

		if (this.telRemoteNumber.equals(other.telRemoteNumber) == false)
		{
			return false;
		}

		if (this.telRemoteName.equals(other.telRemoteName) == false)
		{
			return false;
		}

		if (this.telRemoteTagSet.equals(other.telRemoteTagSet) == false)
		{
			return false;
		}

		if (this.telAssertedNumber.equals(other.telAssertedNumber) == false)
		{
			return false;
		}

		if (this.telAssertedName.equals(other.telAssertedName) == false)
		{
			return false;
		}

		if (this.telAssertedTagSet.equals(other.telAssertedTagSet) == false)
		{
			return false;
		}

		if (this.telReferrerNumber.equals(other.telReferrerNumber) == false)
		{
			return false;
		}

		if (this.telReferrerName.equals(other.telReferrerName) == false)
		{
			return false;
		}

		if (this.telReferrerTagSet.equals(other.telReferrerTagSet) == false)
		{
			return false;
		}

		if (this.telFirstRedirectNumber.equals(
				other.telFirstRedirectNumber) == false)
		{
			return false;
		}

		if (this.telFirstRedirectName.equals(other.telFirstRedirectName) == false)
		{
			return false;
		}

		if (this.telFirstRedirectTagSet.equals(
				other.telFirstRedirectTagSet) == false)
		{
			return false;
		}

		if (this.telLastRedirectNumber.equals(other.telLastRedirectNumber) == false)
		{
			return false;
		}

		if (this.telLastRedirectName.equals(other.telLastRedirectName) == false)
		{
			return false;
		}

		if (this.telLastRedirectTagSet.equals(other.telLastRedirectTagSet) == false)
		{
			return false;
		}

		if (this.telElinNumber.equals(other.telElinNumber) == false)
		{
			return false;
		}

		if (this.telElinName.equals(other.telElinName) == false)
		{
			return false;
		}

		if (this.telElinTagSet.equals(other.telElinTagSet) == false)
		{
			return false;
		}

		if (this.sipLocalUri.equals(other.sipLocalUri) == false)
		{
			return false;
		}

		if (this.sipLocalName.equals(other.sipLocalName) == false)
		{
			return false;
		}

		if (this.sipRemoteUri.equals(other.sipRemoteUri) == false)
		{
			return false;
		}

		if (this.sipRemoteName.equals(other.sipRemoteName) == false)
		{
			return false;
		}

		if (this.sipAssertedUri.equals(other.sipAssertedUri) == false)
		{
			return false;
		}

		if (this.sipAssertedName.equals(other.sipAssertedName) == false)
		{
			return false;
		}

		if (this.sipReferrerUri.equals(other.sipReferrerUri) == false)
		{
			return false;
		}

		if (this.sipReferrerName.equals(other.sipReferrerName) == false)
		{
			return false;
		}

		if (this.sipFirstRedirectUri.equals(other.sipFirstRedirectUri) == false)
		{
			return false;
		}

		if (this.sipFirstRedirectName.equals(
				other.sipFirstRedirectName) == false)
		{
			return false;
		}

		if (this.sipLastRedirectUri.equals(other.sipLastRedirectUri) == false)
		{
			return false;
		}

		if (this.sipLastRedirectName.equals(other.sipLastRedirectName) == false)
		{
			return false;
		}

		if (this.sipCustomHeaders.equals(other.sipCustomHeaders) == false)
		{
			return false;
		}

		if (this.sipEndReason.equals(other.sipEndReason) == false)
		{
			return false;
		}

		if (this.transportProtocol.equals(other.transportProtocol) == false)
		{
			return false;
		}

		if (this.signalingProtocol.equals(other.signalingProtocol) == false)
		{
			return false;
		}

		if (this.terminatedBy.equals(other.terminatedBy) == false)
		{
			return false;
		}

		if (this.mediaSendCodec.equals(other.mediaSendCodec) == false)
		{
			return false;
		}

		if (this.mediaReceiveCodec.equals(other.mediaReceiveCodec) == false)
		{
			return false;
		}

		if (this.rtpPacketsLost.equals(other.rtpPacketsLost) == false)
		{
			return false;
		}

		if (this.rtpPacketLossOccurrences.equals(
				other.rtpPacketLossOccurrences) == false)
		{
			return false;
		}

		if (this.rtpSendPacketsLost.equals(other.rtpSendPacketsLost) == false)
		{
			return false;
		}

		if (this.rtpSendPacketLossOccurrences.equals(
				other.rtpSendPacketLossOccurrences) == false)
		{
			return false;
		}

		if (this.rtpReceiveTotalPackets.equals(
				other.rtpReceiveTotalPackets) == false)
		{
			return false;
		}

		if (this.rtpSendTotalPackets.equals(other.rtpSendTotalPackets) == false)
		{
			return false;
		}

		if (this.rtpSendProfile.equals(other.rtpSendProfile) == false)
		{
			return false;
		}

		if (this.rtpReceiveProfile.equals(other.rtpReceiveProfile) == false)
		{
			return false;
		}

		if (this.recordXzResourceName.equals(other.recordXzResourceName) == false)
		{
			return false;
		}

		if (this.recordWavResourceName.equals(other.recordWavResourceName) == false)
		{
			return false;
		}

		if (this.recordG711ResourceName.equals(other.recordG711ResourceName) == false)
		{
			return false;
		}

		if (this.recordingResult.equals(other.recordingResult) == false)
		{
			return false;
		}

		if (this.teamsMode.equals(other.teamsMode) == false)
		{
			return false;
		}

		if (this.geoLocationOne.equals(other.geoLocationOne) == false)
		{
			return false;
		}

		if (this.geoLocationTwo.equals(other.geoLocationTwo) == false)
		{
			return false;
		}

		if (this.userToUserInfo.equals(other.userToUserInfo) == false)
		{
			return false;
		}

		if (this.sipCallId.equals(other.sipCallId) == false)
		{
			return false;
		}

		if (this.msCorrelationId.equals(other.msCorrelationId) == false)
		{
			return false;
		}

		if (this.stirAttestLevel.equals(other.stirAttestLevel) == false)
		{
			return false;
		}

		return true;
	}

	@Override
	public String toString()
	{
		// The text form is the stored form, made with the to-string store options. Changes to
		// store therefore change toString output too.
		return this.store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

	/**
	 * <p>
	 * Builder of anfe IPCx call object
	 * </p>
	 */
	public final static class Builder
	{

		/**
		 * <h5>New instance</h5>
		 *
		 * @return Anfe IPCx call builder
		 */
		public static Builder newInstance()
		{
			// A fresh builder filled with defaults.
			return new Builder();
		}

		/**
		 * <h5>New instance (copy)</h5>
		 *
		 * @param source Anfe IPCx call object
		 * @return Anfe IPCx call builder
		 */
		public static Builder copyOf(
				AnfeIpcxCallHistoryCall source)
		{
			// Goes through the private copy constructor, which rejects a null source.
			return new AnfeIpcxCallHistoryCall.Builder(source);
		}

		/**
		 * <h5>New instance (from XZwo proto-buffer object)</h5>
		 *
		 * @param source XZwo source object
		 * @return Anfe IPCx call builder
		 * @throws PbConversionException thrown if a datum value could not be
		 *         converted.
		 */
		public static Builder fromXzwo(AnmMonitorCallHistoryCall source)
				throws PbConversionException
		{
			// Rejects a null source before any getter is called on it.
			PbArguments.checkNotNull(source, "source");

			Builder builder = Builder.newInstance();

			// The chained setters each run their own not-null check, so a null from the source
			// fails here and names the field.
			builder.setDate(source.getDate())
					.setStartTime(source.getStartTime())
					.setConnectTime(source.getConnectTime())
					.setEndTime(source.getEndTime())
					.setStartTimestamp(source.getStartTimestamp())
					.setConnectTimestamp(source.getConnectTimestamp())
					.setEndTimestamp(source.getEndTimestamp())
					.setDuration(source.getDuration())
					.setConnectDuration(source.getConnectDuration())
					.setResult(source.getResult())
					.setNode(source.getNode())
					.setNodeObjectName(source.getNodeObjectName());

			// The route is set only when the source has one, and it is converted to a String. When
			// it is absent, the Builder keeps its empty default.
			if (source.getRoute().isPresent())
			{
				builder.setRoute(source.getRoute().get().toString());
			}

			builder.setUsedRegistrationClientName(
					source.getUsedRegistrationClientName())
					.setUsedTransportIri(source.getUsedTransportIri())
					.setRemoteUserAgent(source.getRemoteUserAgent())
					.setTelLocalNumber(source.getTelLocalNumber())
					.setTelLocalName(source.getTelLocalName())
					.setTelLocalTagSet(source.getTelLocalTagSet())
					.setTelRemoteNumber(source.getTelRemoteNumber())
					.setTelRemoteName(source.getTelRemoteName())
					.setTelRemoteTagSet(source.getTelRemoteTagSet())
					.setTelAssertedNumber(source.getTelAssertedNumber())
					.setTelAssertedName(source.getTelAssertedName())
					.setTelAssertedTagSet(source.getTelAssertedTagSet())
					.setTelReferrerNumber(source.getTelReferrerNumber())
					.setTelReferrerName(source.getTelReferrerName())
					.setTelReferrerTagSet(source.getTelReferrerTagSet())
					.setTelFirstRedirectNumber(source.getTelFirstRedirectNumber())
					.setTelFirstRedirectName(source.getTelFirstRedirectName())
					.setTelFirstRedirectTagSet(source.getTelFirstRedirectTagSet())
					.setTelLastRedirectNumber(source.getTelLastRedirectNumber())
					.setTelLastRedirectName(source.getTelLastRedirectName())
					.setTelLastRedirectTagSet(source.getTelLastRedirectTagSet())
					.setTelElinNumber(source.getTelElinNumber())
					.setTelElinName(source.getTelElinName())
					.setTelElinTagSet(source.getTelElinTagSet())
					.setSipLocalUri(source.getSipLocalUri())
					.setSipLocalName(source.getSipLocalName())
					.setSipRemoteUri(source.getSipRemoteUri())
					.setSipRemoteName(source.getSipRemoteName())
					.setSipAssertedUri(source.getSipAssertedUri())
					.setSipAssertedName(source.getSipAssertedName())
					.setSipReferrerUri(source.getSipReferrerUri())
					.setSipReferrerName(source.getSipReferrerName())
					.setSipFirstRedirectUri(source.getSipFirstRedirectUri())
					.setSipFirstRedirectName(source.getSipFirstRedirectName())
					.setSipLastRedirectUri(source.getSipLastRedirectUri())
					.setSipLastRedirectName(source.getSipLastRedirectName());

			// Custom headers are copied only when present. Otherwise the empty-store default
			// stays, because the field here is a plain PbStore, not an optional.
			if (source.getSipCustomHeaders().isPresent())
			{
				builder.setSipCustomHeaders(source.getSipCustomHeaders()
						.get().toStoreIgnoreNonIgnoreConvertibles());
			}

			// The remaining fields are copied straight through, optional for optional.
			builder.setSipEndReason(source.getSipEndReason())
					.setTransportProtocol(source.getTransportProtocol())
					.setSignalingProtocol(source.getSignalingProtocol())
					.setTerminatedBy(source.getTerminatedBy())
					.setMediaSendCodec(source.getMediaSendCodec())
					.setMediaReceiveCodec(source.getMediaReceiveCodec())
					.setRtpPacketsLost(source.getRtpPacketsLost())
					.setRtpPacketLossOccurrences(
							source.getRtpPacketLossOccurrences())
					.setRtpSendPacketsLost(source.getRtpSendPacketsLost())
					.setRtpSendPacketLossOccurrences(
							source.getRtpSendPacketLossOccurrences())
					.setRtpReceiveTotalPackets(source.getRtpReceiveTotalPackets())
					.setRtpSendTotalPackets(source.getRtpSendTotalPackets())
					.setRtpSendProfile(source.getRtpSendProfile())
					.setRtpReceiveProfile(source.getRtpReceiveProfile())
					.setRecordXzResourceName(source.getRecordXzResourceName())
					.setRecordWavResourceName(
							source.getRecordWavResourceName())
					.setRecordG711ResourceName(
							source.getRecordG711ResourceName())
					.setRecordingResult(source.getRecordingResult())
					.setTeamsMode(source.getTeamsMode())
					.setGeoLocationOne(source.getGeoLocationOne())
					.setGeoLocationTwo(source.getGeoLocationTwo())
					.setUserToUserInfo(source.getUserToUserInfo())
					.setSipCallId(source.getSipCallId())
					.setMsCorrelationId(source.getMsCorrelationId())
					.setStirAttestLevel(AnfeIpcxCallHistoryStirAttestLevel.fromXzwo(
							source.getStirAttest()));

			return builder;
		}

		/**
		 * <h5>New instance (from store)</h5>
		 *
		 * @param source Source store
		 * @return Anfe IPCx call builder
		 * @throws PbRestorationException thrown if a required address value is
		 *         missing or a value could not be restored.
		 */
		public static Builder restore(PbStore source)
				throws PbRestorationException
		{
			// The argument is named "store" in the error message, although the parameter is called
			// source.
			PbArguments.checkNotNull(source, "store");

			Builder builder = Builder.newInstance();

			// Date is required. A missing value and an unparsable one both end up as an empty
			// optional and are reported the same way, as a missing address.
			PbOptional<PbDate> optionalDate = PbDate.fromString(
					source.getValue(Values.DATE.getAddress()));

			if (optionalDate.isPresent())
			{
				builder.setDate(optionalDate.get());
			}
			else
			{
				throw PbRestorationException.newMissingAddressInstance(
						Values.DATE.getAddress());
			}

			// Start time is required, with the same rule as date.
			PbOptional<PbTimeOfDay> optionalStartTime =
					AnmMonitorTimeUtils.fromString(source.getValue(
							Values.START_TIME.getAddress()));

			if (optionalStartTime.isPresent())
			{
				builder.setStartTime(optionalStartTime.get());
			}
			else
			{
				throw PbRestorationException.newMissingAddressInstance(
						Values.START_TIME.getAddress());
			}

			// Connect time is optional. When it is missing or unparsable, the Builder keeps its
			// empty default.
			PbOptional<PbTimeOfDay> optionalConnectTime =
					AnmMonitorTimeUtils.fromString(source.getValue(
							Values.CONNECT_TIME.getAddress()));

			if (optionalConnectTime.isPresent())
			{
				builder.setConnectTime(optionalConnectTime.get());
			}

			// End time is required, with the same rule as date.
			PbOptional<PbTimeOfDay> optionalEndTime =
					AnmMonitorTimeUtils.fromString(source.getValue(
							Values.END_TIME.getAddress()));

			if (optionalEndTime.isPresent())
			{
				builder.setEndTime(optionalEndTime.get());
			}
			else
			{
				throw PbRestorationException.newMissingAddressInstance(
						Values.END_TIME.getAddress());
			}

			// All three timestamps are optional and are read as longs.
			PbOptional<PbEpochTimestamp> optionalStartTimestamp =
					PbEpochTimestamp.fromLong(source.getValueLong(
							Values.START_TIMESTAMP.getAddress()));

			if (optionalStartTimestamp.isPresent())
			{
				builder.setStartTimestamp(optionalStartTimestamp.get());
			}

			PbOptional<PbEpochTimestamp> optionalConnectTimestamp =
					PbEpochTimestamp.fromLong(source.getValueLong(
							Values.CONNECT_TIMESTAMP.getAddress()));

			if (optionalConnectTimestamp.isPresent())
			{
				builder.setConnectTimestamp(optionalConnectTimestamp.get());
			}

			PbOptional<PbEpochTimestamp> optionalEndTimestamp =
					PbEpochTimestamp.fromLong(source.getValueLong(
							Values.END_TIMESTAMP.getAddress()));

			if (optionalEndTimestamp.isPresent())
			{
				builder.setEndTimestamp(optionalEndTimestamp.get());
			}

			// Duration is required. A missing or rejected int value throws a missing-address
			// exception.
			PbOptional<PbDuration> optionalDuration = PbDuration.fromInt(
					source.getValueInt(Values.DURATION.getAddress()));

			if (optionalDuration.isPresent())
			{
				builder.setDuration(optionalDuration.get());
			}
			else
			{
				throw PbRestorationException.newMissingAddressInstance(
						Values.DURATION.getAddress());
			}

			// Connect duration is optional and uses the same int form as duration.
			PbOptional<PbDuration> optionalConnectDuration = PbDuration.fromInt(
					source.getValueInt(Values.CONNECT_DURATION.getAddress()));

			if (optionalConnectDuration.isPresent())
			{
				builder.setConnectDuration(optionalConnectDuration.get());
			}

			PbOptional<AnmMonitorCallHistoryCallResult> optionalResult =
					AnmMonitorCallHistoryCallResult.fromString(source.getValue(
							Values.RESULT.getAddress()));

			if (optionalResult.isPresent())
			{
				builder.setResult(optionalResult.get());
			}

			PbOptional<PbNotEmptyString> optionalNode =
					PbNotEmptyString.fromString(source.getValue(
							Values.NODE.getAddress()));

			if (optionalNode.isPresent())
			{
				builder.setNode(optionalNode.get());
			}

			PbOptional<CsObjectRecordName> optionalNodeObjectName =
					CsObjectRecordName.fromString(source.getValue(
							Values.NODE_OBJECT_NAME.getAddress()));

			if (optionalNodeObjectName.isPresent())
			{
				builder.setNodeObjectName(optionalNodeObjectName.get());
			}

			// Plain string fields need no parsing. A value that is absent leaves the Builder
			// default in place: empty for optionals, "" for required strings.
			PbOptional<String> optionalRoute =
					source.getValue(Values.ROUTE.getAddress());

			if (optionalRoute.isPresent())
			{
				builder.setRoute(optionalRoute.get());
			}

			PbOptional<String> optionalUsedRegistrationClientName = source.getValue(
					Values.USED_REGISTRATION_CLIENT_NAME.getAddress());

			if (optionalUsedRegistrationClientName.isPresent())
			{
				builder.setUsedRegistrationClientName(
						optionalUsedRegistrationClientName.get());
			}

			PbOptional<String> optionalUsedTransportIri =
					source.getValue(Values.USED_TRANSPORT_IRI.getAddress());

			if (optionalUsedTransportIri.isPresent())
			{
				builder.setUsedTransportIri(optionalUsedTransportIri.get());
			}

			PbOptional<String> optionalRemoteUserAgent =
					source.getValue(Values.REMOTE_USER_AGENT.getAddress());

			if (optionalRemoteUserAgent.isPresent())
			{
				builder.setRemoteUserAgent(optionalRemoteUserAgent.get());
			}

			PbOptional<String> optionalTelLocalNumber =
					source.getValue(Values.TEL_LOCAL_NUMBER.getAddress());

			if (optionalTelLocalNumber.isPresent())
			{
				builder.setTelLocalNumber(optionalTelLocalNumber.get());
			}

			PbOptional<String> optionalTelLocalName =
					source.getValue(Values.TEL_LOCAL_NAME.getAddress());

			if (optionalTelLocalName.isPresent())
			{
				builder.setTelLocalName(optionalTelLocalName.get());
			}

			// PbTagSet.restore can throw PbRestorationException on a malformed nested store. That
			// exception passes straight out of this method.
			PbOptional<PbStore> optionalTelLocalTagSetStore =
					source.getStore(Stores.TEL_LOCAL_TAG_SET.getAddress());

			if (optionalTelLocalTagSetStore.isPresent())
			{
				builder.setTelLocalTagSet(PbTagSet.restore(
						optionalTelLocalTagSetStore.get()));
			}

			PbOptional<String> optionalTelRemoteNumber =
					source.getValue(Values.TEL_REMOTE_NUMBER.getAddress());

			if (optionalTelRemoteNumber.isPresent())
			{
				builder.setTelRemoteNumber(optionalTelRemoteNumber.get());
			}

			PbOptional<String> optionalTelRemoteName =
					source.getValue(Values.TEL_REMOTE_NAME.getAddress());

			if (optionalTelRemoteName.isPresent())
			{
				builder.setTelRemoteName(optionalTelRemoteName.get());
			}

			PbOptional<PbStore> optionalTelRemoteTagSetStore =
					source.getStore(Stores.TEL_REMOTE_TAG_SET.getAddress());

			if (optionalTelRemoteTagSetStore.isPresent())
			{
				builder.setTelRemoteTagSet(PbTagSet.restore(
						optionalTelRemoteTagSetStore.get()));
			}

			PbOptional<String> optionalTelAssertedNumber =
					source.getValue(Values.TEL_ASSERTED_NUMBER.getAddress());

			if (optionalTelAssertedNumber.isPresent())
			{
				builder.setTelAssertedNumber(optionalTelAssertedNumber.get());
			}

			PbOptional<String> optionalTelAssertedName =
					source.getValue(Values.TEL_ASSERTED_NAME.getAddress());

			if (optionalTelAssertedName.isPresent())
			{
				builder.setTelAssertedName(optionalTelAssertedName.get());
			}

			PbOptional<PbStore> optionalTelAssertedTagSetStore =
					source.getStore(Stores.TEL_ASSERTED_TAG_SET.getAddress());

			if (optionalTelAssertedTagSetStore.isPresent())
			{
				builder.setTelAssertedTagSet(PbTagSet.restore(
						optionalTelAssertedTagSetStore.get()));
			}

			PbOptional<String> optionalTelReferrerNumber =
					source.getValue(Values.TEL_REFERRER_NUMBER.getAddress());

			if (optionalTelReferrerNumber.isPresent())
			{
				builder.setTelReferrerNumber(optionalTelReferrerNumber.get());
			}

			PbOptional<String> optionalTelReferrerName =
					source.getValue(Values.TEL_REFERRER_NAME.getAddress());

			if (optionalTelReferrerName.isPresent())
			{
				builder.setTelReferrerName(optionalTelReferrerName.get());
			}

			PbOptional<PbStore> optionalTelReferrerTagSetStore =
					source.getStore(Stores.TEL_REFERRER_TAG_SET.getAddress());

			if (optionalTelReferrerTagSetStore.isPresent())
			{
				builder.setTelReferrerTagSet(PbTagSet.restore(
						optionalTelReferrerTagSetStore.get()));
			}

			PbOptional<String> optionalTelFirstRedirectNumber = source.getValue(
					Values.TEL_FIRST_REDIRECT_NUMBER.getAddress());

			if (optionalTelFirstRedirectNumber.isPresent())
			{
				builder.setTelFirstRedirectNumber(
						optionalTelFirstRedirectNumber.get());
			}

			PbOptional<String> optionalTelFirstRedirectName =
					source.getValue(Values.TEL_FIRST_REDIRECT_NAME.getAddress());

			if (optionalTelFirstRedirectName.isPresent())
			{
				builder.setTelFirstRedirectName(optionalTelFirstRedirectName.get());
			}

			PbOptional<PbStore> optionalTelFirstRedirectTagSetStore =
					source.getStore(Stores.TEL_FIRST_REDIRECT_TAG_SET.getAddress());

			if (optionalTelFirstRedirectTagSetStore.isPresent())
			{
				builder.setTelFirstRedirectTagSet(PbTagSet.restore(
						optionalTelFirstRedirectTagSetStore.get()));
			}

			PbOptional<String> optionalTelLastRedirectNumber =
					source.getValue(Values.TEL_LAST_REDIRECT_NUMBER.getAddress());

			if (optionalTelLastRedirectNumber.isPresent())
			{
				builder.setTelLastRedirectNumber(
						optionalTelLastRedirectNumber.get());
			}

			PbOptional<String> optionalTelLastRedirectName =
					source.getValue(Values.TEL_LAST_REDIRECT_NAME.getAddress());

			if (optionalTelLastRedirectName.isPresent())
			{
				builder.setTelLastRedirectName(optionalTelLastRedirectName.get());
			}

			PbOptional<PbStore> optionalTelLastRedirectTagSetStore =
					source.getStore(Stores.TEL_LAST_REDIRECT_TAG_SET.getAddress());

			if (optionalTelLastRedirectTagSetStore.isPresent())
			{
				builder.setTelLastRedirectTagSet(PbTagSet.restore(
						optionalTelLastRedirectTagSetStore.get()));
			}

			PbOptional<String> optionalTelElinNumber =
					source.getValue(Values.TEL_ELIN_NUMBER.getAddress());

			if (optionalTelElinNumber.isPresent())
			{
				builder.setTelElinNumber(optionalTelElinNumber.get());
			}

			PbOptional<String> optionalTelElinName =
					source.getValue(Values.TEL_ELIN_NAME.getAddress());

			if (optionalTelElinName.isPresent())
			{
				builder.setTelElinName(optionalTelElinName.get());
			}

			PbOptional<PbStore> optionalTelElinTagSetStore =
					source.getStore(Stores.TEL_ELIN_TAG_SET.getAddress());

			if (optionalTelElinTagSetStore.isPresent())
			{
				builder.setTelElinTagSet(PbTagSet.restore(
						optionalTelElinTagSetStore.get()));
			}

			// A URI string that SipbnSipIri.fromString cannot parse is dropped quietly, without
			// raising an error.
			PbOptional<SipbnSipIri> optionalSipLocalUri =
					SipbnSipIri.fromString(source.getValue(
							Values.SIP_LOCAL_URI.getAddress()));

			if (optionalSipLocalUri.isPresent())
			{
				builder.setSipLocalUri(optionalSipLocalUri.get());
			}

			PbOptional<String> optionalSipLocalName =
					source.getValue(Values.SIP_LOCAL_NAME.getAddress());

			if (optionalSipLocalName.isPresent())
			{
				builder.setSipLocalName(optionalSipLocalName.get());
			}

			PbOptional<SipbnSipIri> optionalSipRemoteUri =
					SipbnSipIri.fromString(source.getValue(
							Values.SIP_REMOTE_URI.getAddress()));

			if (optionalSipRemoteUri.isPresent())
			{
				builder.setSipRemoteUri(optionalSipRemoteUri.get());
			}

			PbOptional<String> optionalSipRemoteName =
					source.getValue(Values.SIP_REMOTE_NAME.getAddress());

			if (optionalSipRemoteName.isPresent())
			{
				builder.setSipRemoteName(optionalSipRemoteName.get());
			}

			PbOptional<SipbnSipIri> optionalSipAssertedUri =
					SipbnSipIri.fromString(source.getValue(
							Values.SIP_ASSERTED_URI.getAddress()));

			if (optionalSipAssertedUri.isPresent())
			{
				builder.setSipAssertedUri(optionalSipAssertedUri.get());
			}

			PbOptional<String> optionalSipAssertedName = source.getValue(
					Values.SIP_ASSERTED_NAME.getAddress());

			if (optionalSipAssertedName.isPresent())
			{
				builder.setSipAssertedName(optionalSipAssertedName.get());
			}

			PbOptional<SipbnSipIri> optionalSipReferrerUri =
					SipbnSipIri.fromString(source.getValue(
							Values.SIP_REFERRER_URI.getAddress()));

			if (optionalSipReferrerUri.isPresent())
			{
				builder.setSipReferrerUri(optionalSipReferrerUri.get());
			}

			PbOptional<String> optionalSipReferrerName =
					source.getValue(Values.SIP_REFERRER_NAME.getAddress());

			if (optionalSipReferrerName.isPresent())
			{
				builder.setSipReferrerName(optionalSipReferrerName.get());
			}

			PbOptional<SipbnSipIri> optionalSipFirstRedirectUri =
					SipbnSipIri.fromString(source.getValue(
							Values.SIP_FIRST_REDIRECT_URI.getAddress()));

			if (optionalSipFirstRedirectUri.isPresent())
			{
				builder.setSipFirstRedirectUri(optionalSipFirstRedirectUri.get());
			}

			PbOptional<String> optionalSipFirstRedirectName =
					source.getValue(Values.SIP_FIRST_REDIRECT_NAME.getAddress());

			if (optionalSipFirstRedirectName.isPresent())
			{
				builder.setSipFirstRedirectName(optionalSipFirstRedirectName.get());
			}

			PbOptional<SipbnSipIri> optionalSipLastRedirectUri =
					SipbnSipIri.fromString(source.getValue(
							Values.SIP_LAST_REDIRECT_URI.getAddress()));

			if (optionalSipLastRedirectUri.isPresent())
			{
				builder.setSipLastRedirectUri(optionalSipLastRedirectUri.get());
			}

			PbOptional<String> optionalSipLastRedirectName = source.getValue(
					Values.SIP_LAST_REDIRECT_NAME.getAddress());

			if (optionalSipLastRedirectName.isPresent())
			{
				builder.setSipLastRedirectName(optionalSipLastRedirectName.get());
			}

			// The nested store is taken as is. Its contents are not checked here.
			PbOptional<PbStore> optionalSipCustomHeadersStore =
					source.getStore(Stores.SIP_CUSTOM_HEADERS.getAddress());

			if (optionalSipCustomHeadersStore.isPresent())
			{
				builder.setSipCustomHeaders(optionalSipCustomHeadersStore.get());
			}

			// SipsnStatusCode.fromInt returns an empty optional for missing or rejected ints, and
			// the end reason then stays empty.
			PbOptional<SipsnStatusCode> optionalSipEndReason =
					SipsnStatusCode.fromInt(source.getValueInt(
							Values.SIP_END_REASON.getAddress()));

			if (optionalSipEndReason.isPresent())
			{
				builder.setSipEndReason(optionalSipEndReason.get());
			}

			PbOptional<AnmMonitorTransportProtocol> optionalTransportProtocol =
					AnmMonitorTransportProtocol.fromString(source.getValue(
							Values.TRANSPORT_PROTOCOL.getAddress()));

			if (optionalTransportProtocol.isPresent())
			{
				builder.setTransportProtocol(optionalTransportProtocol.get());
			}

			PbOptional<AnmMonitorSignalingProtocol> optionalSignalingProtocol =
					AnmMonitorSignalingProtocol.fromString(source.getValue(
							Values.SIGNALING_PROTOCOL.getAddress()));

			if (optionalSignalingProtocol.isPresent())
			{
				builder.setSignalingProtocol(optionalSignalingProtocol.get());
			}

			PbOptional<AnmMonitorCallTerminationOriginator> optionalTerminatedBy =
					AnmMonitorCallTerminationOriginator.fromString(source.getValue(
							Values.TERMINATED_BY.getAddress()));

			if (optionalTerminatedBy.isPresent())
			{
				builder.setTerminatedBy(optionalTerminatedBy.get());
			}

			PbOptional<AnmMonitorMediaCodec> optionalMediaSendCodec =
					AnmMonitorMediaCodec.fromString(source.getValue(
							Values.MEDIA_SEND_CODEC.getAddress()));

			if (optionalMediaSendCodec.isPresent())
			{
				builder.setMediaSendCodec(optionalMediaSendCodec.get());
			}

			PbOptional<AnmMonitorMediaCodec> optionalMediaReceiveCodec =
					AnmMonitorMediaCodec.fromString(source.getValue(
							Values.MEDIA_RECEIVE_CODEC.getAddress()));

			if (optionalMediaReceiveCodec.isPresent())
			{
				builder.setMediaReceiveCodec(optionalMediaReceiveCodec.get());
			}

			// PbIntUnsigned.fromInt gives an empty optional when the value is missing or not
			// accepted as unsigned.
			PbOptional<PbIntUnsigned> optionalRtpPacketsLost = PbIntUnsigned.fromInt(
					source.getValueInt(Values.RTP_PACKETS_LOST.getAddress()));

			if (optionalRtpPacketsLost.isPresent())
			{
				builder.setRtpPacketsLost(optionalRtpPacketsLost.get());
			}

			PbOptional<PbIntUnsigned> optionalRtpPacketLossOccurrences = PbIntUnsigned.fromInt(
					source.getValueInt(Values.RTP_PACKET_LOSS_OCCURRENCES.getAddress()));

			if (optionalRtpPacketLossOccurrences.isPresent())
			{
				builder.setRtpPacketLossOccurrences(optionalRtpPacketLossOccurrences.get());
			}

			PbOptional<PbIntUnsigned> optionalRtpSendPacketsLost = PbIntUnsigned.fromInt(
					source.getValueInt(Values.RTP_SEND_PACKETS_LOST.getAddress()));

			if (optionalRtpSendPacketsLost.isPresent())
			{
				builder.setRtpSendPacketsLost(optionalRtpSendPacketsLost.get());
			}

			PbOptional<PbIntUnsigned> optionalRtpSendPacketLossOccurrences = PbIntUnsigned.fromInt(
					source.getValueInt(Values.RTP_SEND_PACKET_LOSS_OCCURRENCES.getAddress()));

			if (optionalRtpSendPacketLossOccurrences.isPresent())
			{
				builder.setRtpSendPacketLossOccurrences(optionalRtpSendPacketLossOccurrences.get());
			}

			PbOptional<PbIntUnsigned> optionalRtpReceiveTotalPackets = PbIntUnsigned.fromInt(
					source.getValueInt(Values.RTP_RECEIVE_TOTAL_PACKETS.getAddress()));

			if (optionalRtpReceiveTotalPackets.isPresent())
			{
				builder.setRtpReceiveTotalPackets(optionalRtpReceiveTotalPackets.get());
			}

			PbOptional<PbIntUnsigned> optionalRtpSendTotalPackets = PbIntUnsigned.fromInt(
					source.getValueInt(Values.RTP_SEND_TOTAL_PACKETS.getAddress()));

			if (optionalRtpSendTotalPackets.isPresent())
			{
				builder.setRtpSendTotalPackets(optionalRtpSendTotalPackets.get());
			}

			PbOptional<AnmMonitorRtpProfile> optionalRtpSendProfile =
					AnmMonitorRtpProfile.fromString(source.getValue(
							Values.RTP_SEND_PROFILE.getAddress()));

			if (optionalRtpSendProfile.isPresent())
			{
				builder.setRtpSendProfile(optionalRtpSendProfile.get());
			}

			PbOptional<AnmMonitorRtpProfile> optionalRtpReceiveProfile =
					AnmMonitorRtpProfile.fromString(source.getValue(
							Values.RTP_RECEIVE_PROFILE.getAddress()));

			if (optionalRtpReceiveProfile.isPresent())
			{
				builder.setRtpReceiveProfile(optionalRtpReceiveProfile.get());
			}

			PbOptional<ResName> optionalRecordXzResourceName =
					ResName.fromString(source.getValue(
							Values.RECORD_XZ_RESOURCE_NAME.getAddress()));

			if (optionalRecordXzResourceName.isPresent())
			{
				builder.setRecordXzResourceName(optionalRecordXzResourceName.get());
			}

			PbOptional<ResName> optionalRecordWavResourceName =
					ResName.fromString(source.getValue(
							Values.RECORD_WAV_RESOURCE_NAME.getAddress()));

			if (optionalRecordWavResourceName.isPresent())
			{
				builder.setRecordWavResourceName(optionalRecordWavResourceName
						.get());
			}

			PbOptional<ResName> optionalRecordG711ResourceName =
					ResName.fromString(source.getValue(
							Values.RECORD_G711_RESOURCE_NAME.getAddress()));

			if (optionalRecordG711ResourceName.isPresent())
			{
				builder.setRecordG711ResourceName(optionalRecordG711ResourceName
						.get());
			}

			PbOptional<AnmMonitorRecordingResult> optionalRecordingResult =
					AnmMonitorRecordingResult.fromString(source.getValue(
							Values.RECORDING_RESULT.getAddress()));

			if (optionalRecordingResult.isPresent())
			{
				builder.setRecordingResult(optionalRecordingResult.get());
			}

			PbOptional<AnmMonitorTeamsMode> optionalTeamsMode =
					AnmMonitorTeamsMode.fromString(source.getValue(
							Values.TEAMS_MODE.getAddress()));

			if (optionalTeamsMode.isPresent())
			{
				builder.setTeamsMode(optionalTeamsMode.get());
			}

			PbOptional<String> optionalGeoLocationOne =
					source.getValue(Values.GEO_LOCATION_ONE.getAddress());

			if (optionalGeoLocationOne.isPresent())
			{
				builder.setGeoLocationOne(optionalGeoLocationOne.get());
			}

			PbOptional<String> optionalGeoLocationTwo =
					source.getValue(Values.GEO_LOCATION_TWO.getAddress());

			if (optionalGeoLocationTwo.isPresent())
			{
				builder.setGeoLocationTwo(optionalGeoLocationTwo.get());
			}

			PbOptional<String> optionalUserToUserInfo =
					source.getValue(Values.USER_TO_USER_INFO.getAddress());

			if (optionalUserToUserInfo.isPresent())
			{
				builder.setUserToUserInfo(optionalUserToUserInfo.get());
			}

			PbOptional<String> optionalSipCallId =
					source.getValue(Values.SIP_CALL_ID.getAddress());

			if (optionalSipCallId.isPresent())
			{
				builder.setSipCallId(optionalSipCallId.get());
			}

			PbOptional<String> optionalMsCorrelationId =
					source.getValue(Values.MS_CORRELATION_ID.getAddress());

			if (optionalMsCorrelationId.isPresent())
			{
				builder.setMsCorrelationId(optionalMsCorrelationId.get());
			}

			// When the level is missing or unknown, the Builder's NONE default stays. Stored data
			// written before this field existed therefore restores as NONE.
			PbOptional<AnfeIpcxCallHistoryStirAttestLevel> optionalStirAttestLevel =
					AnfeIpcxCallHistoryStirAttestLevel.fromString(source.getValue(
							Values.STIR_ATTEST_LEVEL.getAddress()));

			if (optionalStirAttestLevel.isPresent())
			{
				builder.setStirAttestLevel(optionalStirAttestLevel.get());
			}

			// The returned builder can still be changed before build is called.
			return builder;
		}

		/**
		 * Mutable mirror of the call's fields. Every one gets its default in the constructor.
		 */
		private PbDate										date;
		private PbTimeOfDay									startTime;
		private PbOptional<PbTimeOfDay>						connectTime;
		private PbTimeOfDay									endTime;
		private PbOptional<PbEpochTimestamp>				startTimestamp;
		private PbOptional<PbEpochTimestamp>				connectTimestamp;
		private PbOptional<PbEpochTimestamp>				endTimestamp;
		private PbDuration									duration;
		private PbOptional<PbDuration>						connectDuration;
		private PbOptional<AnmMonitorCallHistoryCallResult>	result;
		private PbOptional<PbNotEmptyString>				node;
		private PbOptional<CsObjectRecordName>				nodeObjectName;
		private PbOptional<String>							route;
		private PbOptional<String>							usedRegistrationClientName;
		private String										usedTransportIri;
		private String										remoteUserAgent;
		private String										telLocalNumber;
		private String										telLocalName;
		private PbTagSet									telLocalTagSet;
		private String										telRemoteNumber;
		private String										telRemoteName;
		private PbTagSet									telRemoteTagSet;
		private String										telAssertedNumber;
		private String										telAssertedName;
		private PbTagSet									telAssertedTagSet;
		private String										telReferrerNumber;
		private String										telReferrerName;
		private PbTagSet									telReferrerTagSet;
		private String										telFirstRedirectNumber;
		private String										telFirstRedirectName;
		private PbTagSet									telFirstRedirectTagSet;
		private String										telLastRedirectNumber;
		private String										telLastRedirectName;
		private PbTagSet									telLastRedirectTagSet;
		private String										telElinNumber;
		private String										telElinName;
		private PbTagSet									telElinTagSet;
		private PbOptional<SipbnSipIri>						sipLocalUri;
		private String										sipLocalName;
		private PbOptional<SipbnSipIri>						sipRemoteUri;
		private String										sipRemoteName;
		private PbOptional<SipbnSipIri>						sipAssertedUri;
		private String										sipAssertedName;
		private PbOptional<SipbnSipIri>						sipReferrerUri;
		private String										sipReferrerName;
		private PbOptional<SipbnSipIri>						sipFirstRedirectUri;
		private String										sipFirstRedirectName;
		private PbOptional<SipbnSipIri>						sipLastRedirectUri;
		private String										sipLastRedirectName;
		private PbStore										sipCustomHeaders;
		private PbOptional<SipsnStatusCode>					sipEndReason;
		private PbOptional<AnmMonitorTransportProtocol>		transportProtocol;
		private PbOptional<AnmMonitorSignalingProtocol>		signalingProtocol;
		private PbOptional<AnmMonitorCallTerminationOriginator> terminatedBy;
		private PbOptional<AnmMonitorMediaCodec>			mediaSendCodec;
		private PbOptional<AnmMonitorMediaCodec>			mediaReceiveCodec;
		private PbOptional<PbIntUnsigned>					rtpPacketsLost;
		private PbOptional<PbIntUnsigned>					rtpPacketLossOccurrences;
		private PbOptional<PbIntUnsigned>					rtpSendPacketsLost;
		private PbOptional<PbIntUnsigned>					rtpSendPacketLossOccurrences;
		private PbOptional<PbIntUnsigned>					rtpReceiveTotalPackets;
		private PbOptional<PbIntUnsigned>					rtpSendTotalPackets;
		private PbOptional<AnmMonitorRtpProfile>			rtpSendProfile;
		private PbOptional<AnmMonitorRtpProfile>			rtpReceiveProfile;
		private PbOptional<ResName>							recordXzResourceName;
		private PbOptional<ResName>							recordWavResourceName;
		private PbOptional<ResName>							recordG711ResourceName;
		private PbOptional<AnmMonitorRecordingResult>		recordingResult;
		private PbOptional<AnmMonitorTeamsMode>				teamsMode;
		private String										geoLocationOne;
		private String										geoLocationTwo;
		private String										userToUserInfo;
		private PbOptional<String>							sipCallId;
		private PbOptional<String>							msCorrelationId;
		private AnfeIpcxCallHistoryStirAttestLevel			stirAttestLevel;

		/**
		 * Sets the defaults that restore and fromXzwo rely on. Date, times and duration start as
		 * the default date, midnight and 0, optionals start empty, strings start as "", tag sets
		 * and custom headers start as the shared empty instances, and the attest level starts as
		 * NONE.
		 */
		private Builder()
		{
			this.date = PbDate.getDefaultInstance();
			this.startTime = PbTimeOfDay.MIDNIGHT;
			this.endTime = PbTimeOfDay.MIDNIGHT;
			this.duration = PbDuration.valueOf(0);
			this.connectTime = PbOptional.empty();
			this.startTimestamp = PbOptional.empty();
			this.connectTimestamp = PbOptional.empty();
			this.endTimestamp = PbOptional.empty();
			this.connectDuration = PbOptional.empty();
			this.result = PbOptional.empty();
			this.node = PbOptional.empty();
			this.nodeObjectName = PbOptional.empty();
			this.route = PbOptional.empty();
			this.usedRegistrationClientName = PbOptional.empty();
			this.usedTransportIri = "";
			this.remoteUserAgent = "";
			this.telLocalNumber = "";
			this.telLocalName = "";
			this.telLocalTagSet = PbTagSet.getEmptyInstance();
			this.telRemoteNumber = "";
			this.telRemoteName = "";
			this.telRemoteTagSet = PbTagSet.getEmptyInstance();
			this.telAssertedNumber = "";
			this.telAssertedName = "";
			this.telAssertedTagSet = PbTagSet.getEmptyInstance();
			this.telReferrerNumber = "";
			this.telReferrerName = "";
			this.telReferrerTagSet = PbTagSet.getEmptyInstance();
			this.telFirstRedirectNumber = "";
			this.telFirstRedirectName = "";
			this.telFirstRedirectTagSet = PbTagSet.getEmptyInstance();
			this.telLastRedirectNumber = "";
			this.telLastRedirectName = "";
			this.telLastRedirectTagSet = PbTagSet.getEmptyInstance();
			this.telElinNumber = "";
			this.telElinName = "";
			this.telElinTagSet = PbTagSet.getEmptyInstance();
			this.sipLocalUri = PbOptional.empty();
			this.sipLocalName = "";
			this.sipRemoteUri = PbOptional.empty();
			this.sipRemoteName = "";
			this.sipAssertedUri = PbOptional.empty();
			this.sipAssertedName = "";
			this.sipReferrerUri = PbOptional.empty();
			this.sipReferrerName = "";
			this.sipFirstRedirectUri = PbOptional.empty();
			this.sipFirstRedirectName = "";
			this.sipLastRedirectUri = PbOptional.empty();
			this.sipLastRedirectName = "";
			this.sipCustomHeaders = PbStore.getEmptyInstance();
			this.sipEndReason = PbOptional.empty();
			this.transportProtocol = PbOptional.empty();
			this.signalingProtocol = PbOptional.empty();
			this.terminatedBy = PbOptional.empty();
			this.mediaSendCodec = PbOptional.empty();
			this.mediaReceiveCodec = PbOptional.empty();
			this.rtpPacketsLost = PbOptional.empty();
			this.rtpPacketLossOccurrences = PbOptional.empty();
			this.rtpSendPacketsLost = PbOptional.empty();
			this.rtpSendPacketLossOccurrences = PbOptional.empty();
			this.rtpReceiveTotalPackets = PbOptional.empty();
			this.rtpSendTotalPackets = PbOptional.empty();
			this.rtpSendProfile = PbOptional.empty();
			this.rtpReceiveProfile = PbOptional.empty();
			this.recordXzResourceName = PbOptional.empty();
			this.recordWavResourceName = PbOptional.empty();
			this.recordG711ResourceName = PbOptional.empty();
			this.recordingResult = PbOptional.empty();
			this.teamsMode = PbOptional.empty();
			this.geoLocationOne = "";
			this.geoLocationTwo = "";
			this.userToUserInfo = "";
			this.sipCallId = PbOptional.empty();
			this.msCorrelationId = PbOptional.empty();
			// NONE is the default, so the attest level is never null, even for a builder whose
			// value was never set.
			this.stirAttestLevel = AnfeIpcxCallHistoryStirAttestLevel.NONE;
		}

		/**
		 * Copies references only. The values are immutable, so the copy and the source share them
		 * without either affecting the other.
		 */
		private Builder(AnfeIpcxCallHistoryCall source)
		{
			PbArguments.checkNotNull(source, "source");

			this.date = source.getDate();
			this.startTime = source.getStartTime();
			this.connectTime = source.getConnectTime();
			this.endTime = source.getEndTime();
			this.startTimestamp = source.getStartTimestamp();
			this.connectTimestamp = source.getConnectTimestamp();
			this.endTimestamp = source.getEndTimestamp();
			this.duration = source.getDuration();
			this.connectDuration = source.getConnectDuration();
			this.result = source.getResult();
			this.node = source.getNode();
			this.nodeObjectName = source.getNodeObjectName();
			this.route = source.getRoute();
			this.usedRegistrationClientName = source.getUsedRegistrationClientName();
			this.usedTransportIri = source.getUsedTransportIri();
			this.remoteUserAgent = source.getRemoteUserAgent();
			this.telLocalNumber = source.getTelLocalNumber();
			this.telLocalName = source.getTelLocalName();
			this.telLocalTagSet = source.getTelLocalTagSet();
			this.telRemoteNumber = source.getTelRemoteNumber();
			this.telRemoteName = source.getTelRemoteName();
			this.telRemoteTagSet = source.getTelRemoteTagSet();
			this.telAssertedNumber = source.getTelAssertedNumber();
			this.telAssertedName = source.getTelAssertedName();
			this.telAssertedTagSet = source.getTelAssertedTagSet();
			this.telReferrerNumber = source.getTelReferrerNumber();
			this.telReferrerName = source.getTelReferrerName();
			this.telReferrerTagSet = source.getTelReferrerTagSet();
			this.telFirstRedirectNumber = source.getTelFirstRedirectNumber();
			this.telFirstRedirectName = source.getTelFirstRedirectName();
			this.telFirstRedirectTagSet = source.getTelFirstRedirectTagSet();
			this.telLastRedirectNumber = source.getTelLastRedirectNumber();
			this.telLastRedirectName = source.getTelLastRedirectName();
			this.telLastRedirectTagSet = source.getTelLastRedirectTagSet();
			this.telElinNumber = source.getTelElinNumber();
			this.telElinName = source.getTelElinName();
			this.telElinTagSet = source.getTelElinTagSet();
			this.sipLocalUri = source.getSipLocalUri();
			this.sipLocalName = source.getSipLocalName();
			this.sipRemoteUri = source.getSipRemoteUri();
			this.sipRemoteName = source.getSipRemoteName();
			this.sipAssertedUri = source.getSipAssertedUri();
			this.sipAssertedName = source.getSipAssertedName();
			this.sipReferrerUri = source.getSipReferrerUri();
			this.sipReferrerName = source.getSipReferrerName();
			this.sipFirstRedirectUri = source.getSipFirstRedirectUri();
			this.sipFirstRedirectName = source.getSipFirstRedirectName();
			this.sipLastRedirectUri = source.getSipLastRedirectUri();
			this.sipLastRedirectName = source.getSipLastRedirectName();
			this.sipCustomHeaders = source.getSipCustomHeaders();
			this.sipEndReason = source.getSipEndReason();
			this.transportProtocol = source.getTransportProtocol();
			this.signalingProtocol = source.getSignalingProtocol();
			this.terminatedBy = source.getTerminatedBy();
			this.mediaSendCodec = source.getMediaSendCodec();
			this.mediaReceiveCodec = source.getMediaReceiveCodec();
			this.rtpPacketsLost = source.getRtpPacketsLost();
			this.rtpPacketLossOccurrences = source.getRtpPacketLossOccurrences();
			this.rtpSendPacketsLost = source.getRtpSendPacketsLost();
			this.rtpSendPacketLossOccurrences = source.getRtpSendPacketLossOccurrences();
			this.rtpReceiveTotalPackets = source.getRtpReceiveTotalPackets();
			this.rtpSendTotalPackets = source.getRtpSendTotalPackets();
			this.rtpSendProfile = source.getRtpSendProfile();
			this.rtpReceiveProfile = source.getRtpReceiveProfile();
			this.recordXzResourceName = source.getRecordXzResourceName();
			this.recordWavResourceName = source.getRecordWavResourceName();
			this.recordG711ResourceName = source.getRecordG711ResourceName();
			this.recordingResult = source.getRecordingResult();
			this.teamsMode = source.getTeamsMode();
			this.geoLocationOne = source.getGeoLocationOne();
			this.geoLocationTwo = source.getGeoLocationTwo();
			this.userToUserInfo = source.getUserToUserInfo();
			this.sipCallId = source.getSipCallId();
			this.msCorrelationId = source.getMsCorrelationId();
			this.stirAttestLevel = source.getStirAttestLevel();

		}

		/**
		 * <h5>Date</h5>
		 *
		 * @return Date
		 */
		public PbDate getDate()
		{
			return this.date;
		}

		/**
		 * <h5>Set date</h5>
		 *
		 * @param date Date (not null)
		 * @return This builder instance
		 */
		public Builder setDate(PbDate date)
		{
			// Every setter rejects null. Absence is expressed with an empty PbOptional or an empty
			// string, never with null.
			PbArguments.checkNotNull(date, "date");

			this.date = date;

			return this;
		}

		/**
		 * <h5>Start time</h5>
		 *
		 * @return Start time
		 */
		public PbTimeOfDay getStartTime()
		{
			return this.startTime;
		}

		/**
		 * <h5>Set start time</h5>
		 *
		 * @param startTime Start time (not null)
		 * @return This builder instance
		 */
		public Builder setStartTime(PbTimeOfDay startTime)
		{
			PbArguments.checkNotNull(startTime, "startTime");

			this.startTime = startTime;

			return this;
		}

		/**
		 * <h5>Connect time</h5>
		 *
		 * @return Connect time
		 */
		public PbOptional<PbTimeOfDay> getConnectTime()
		{
			return this.connectTime;
		}

		/**
		 * <h5>Set connect time (optional)</h5>
		 *
		 * @param connectTime Connect time (optional not null)
		 * @return This builder instance
		 */
		public Builder setConnectTime(PbOptional<PbTimeOfDay> connectTime)
		{
			PbArguments.checkNotNull(connectTime, "connectTime");

			this.connectTime = connectTime;

			return this;
		}

		/**
		 * <h5>Set connect time (present)</h5>
		 *
		 * @param connectTime Connect time (not null)
		 * @return This builder instance
		 */
		public Builder setConnectTime(PbTimeOfDay connectTime)
		{
			// The "present" overload wraps the value in PbOptional.of. Use the optional overload
			// with PbOptional.empty() to clear the field.
			return setConnectTime(PbOptional.of(connectTime));
		}

		/**
		 * <h5>End time</h5>
		 *
		 * @return End time
		 */
		public PbTimeOfDay getEndTime()
		{
			return this.endTime;
		}

		/**
		 * <h5>Set end time</h5>
		 *
		 * @param endTime End time (not null)
		 * @return This builder instance
		 */
		public Builder setEndTime(PbTimeOfDay endTime)
		{
			PbArguments.checkNotNull(endTime, "endTime");

			this.endTime = endTime;

			return this;
		}

		/**
		 * <h5>Start timestamp</h5>
		 *
		 * @return Start timestamp
		 */
		public PbOptional<PbEpochTimestamp> getStartTimestamp()
		{
			return this.startTimestamp;
		}

		/**
		 * <h5>Set start timestamp</h5>
		 *
		 * @param startTimestamp Start timestamp (optional not null)
		 * @return This builder instance
		 */
		public Builder setStartTimestamp(
				PbOptional<PbEpochTimestamp> startTimestamp)
		{
			PbArguments.checkNotNull(startTimestamp, "startTimestamp");

			this.startTimestamp = startTimestamp;

			return this;
		}

		/**
		 * <h5>Set start timestamp</h5>
		 *
		 * @param startTimestamp Start timestamp (not null)
		 * @return This builder instance
		 */
		public Builder setStartTimestamp(PbEpochTimestamp startTimestamp)
		{
			// Same wrapping as setConnectTime(PbTimeOfDay); the optional overload still runs the
			// not-null check.
			return setStartTimestamp(PbOptional.of(startTimestamp));
		}

		/**
		 * <h5>Connect timestamp</h5>
		 *
		 * @return Connect timestamp
		 */
		public PbOptional<PbEpochTimestamp> getConnectTimestamp()
		{
			return this.connectTimestamp;
		}

		/**
		 * <h5>Set connect timestamp (optional)</h5>
		 *
		 * @param connectTimestamp Connect timestamp (optional not null)
		 * @return This builder instance
		 */
		public Builder setConnectTimestamp(
				PbOptional<PbEpochTimestamp> connectTimestamp)
		{
			PbArguments.checkNotNull(connectTimestamp, "connectTimestamp");

			this.connectTimestamp = connectTimestamp;

			return this;
		}

		/**
		 * <h5>Set connect timestamp (present)</h5>
		 *
		 * @param connectTimestamp Connect timestamp (not null)
		 * @return This builder instance
		 */
		public Builder setConnectTimestamp(PbEpochTimestamp connectTimestamp)
		{
			return setConnectTimestamp(PbOptional.of(connectTimestamp));
		}

		/**
		 * <h5>End timestamp</h5>
		 *
		 * @return End timestamp
		 */
		public PbOptional<PbEpochTimestamp> getEndTimestamp()
		{
			return this.endTimestamp;
		}

		/**
		 * <h5>Set end timestamp</h5>
		 *
		 * @param endTimestamp End timestamp (optional not null)
		 * @return This builder instance
		 */
		public Builder setEndTimestamp(
				PbOptional<PbEpochTimestamp> endTimestamp)
		{
			PbArguments.checkNotNull(endTimestamp, "endTimestamp");

			this.endTimestamp = endTimestamp;

			return this;
		}

		/**
		 * <h5>Set end timestamp</h5>
		 *
		 * @param endTimestamp End timestamp (not null)
		 * @return This builder instance
		 */
		public Builder setEndTimestamp(PbEpochTimestamp endTimestamp)
		{
			return setEndTimestamp(PbOptional.of(endTimestamp));
		}

		/**
		 * <h5>Duration</h5>
		 *
		 * @return Duration
		 */
		public PbDuration getDuration()
		{
			return this.duration;
		}

		/**
		 * <h5>Set duration</h5>
		 *
		 * @param duration Duration (not null)
		 * @return This builder instance
		 */
		public Builder setDuration(PbDuration duration)
		{
			PbArguments.checkNotNull(duration, "duration");

			this.duration = duration;

			return this;
		}

		/**
		 * <h5>Connect duration</h5>
		 *
		 * @return Connect duration
		 */
		public PbOptional<PbDuration> getConnectDuration()
		{
			return this.connectDuration;
		}

		/**
		 * <h5>Set connect duration (optional)</h5>
		 *
		 * @param connectDuration Connect duration (optional not null)
		 * @return This builder instance
		 */
		public Builder setConnectDuration(
				PbOptional<PbDuration> connectDuration)
		{
			PbArguments.checkNotNull(connectDuration, "connectDuration");

			this.connectDuration = connectDuration;

			return this;
		}

		/**
		 * <h5>Set connect duration (present)</h5>
		 *
		 * @param connectDuration Connect duration (not null)
		 * @return This builder instance
		 */
		public Builder setConnectDuration(PbDuration connectDuration)
		{
			return setConnectDuration(PbOptional.of(connectDuration));
		}

		/**
		 * <h5>Result</h5>
		 *
		 * @return Result
		 */
		public PbOptional<AnmMonitorCallHistoryCallResult> getResult()
		{
			return this.result;
		}

		/**
		 * <h5>Set result (optional)</h5>
		 *
		 * @param result Result (optional not null)
		 * @return This builder instance
		 */
		public Builder setResult(PbOptional<AnmMonitorCallHistoryCallResult> result)
		{
			PbArguments.checkNotNull(result, "result");

			this.result = result;

			return this;
		}

		/**
		 * <h5>Set result (present)</h5>
		 *
		 * @param result Result (not null)
		 * @return This builder instance
		 */
		public Builder setResult(AnmMonitorCallHistoryCallResult result)
		{
			return setResult(PbOptional.of(result));
		}

		/**
		 * <h5>Node</h5>
		 *
		 * @return Node
		 */
		public PbOptional<PbNotEmptyString> getNode()
		{
			return this.node;
		}

		/**
		 * <h5>Set node (optional)</h5>
		 *
		 * @param node Node (optional not null)
		 * @return This builder instance
		 */
		public Builder setNode(PbOptional<PbNotEmptyString> node)
		{
			PbArguments.checkNotNull(node, "node");

			this.node = node;

			return this;
		}

		/**
		 * <h5>Set node (present)</h5>
		 *
		 * @param node Node (not null)
		 * @return This builder instance
		 */
		public Builder setNode(PbNotEmptyString node)
		{
			return setNode(PbOptional.of(node));
		}

		/**
		 * <h5>Node object name</h5>
		 *
		 * @return Node object name
		 */
		public PbOptional<CsObjectRecordName> getNodeObjectName()
		{
			return this.nodeObjectName;
		}

		/**
		 * <h5>Set node object name (optional)</h5>
		 *
		 * @param nodeObjectName Node object name (optional not null)
		 * @return This builder instance
		 */
		public Builder setNodeObjectName(
				PbOptional<CsObjectRecordName> nodeObjectName)
		{
			PbArguments.checkNotNull(nodeObjectName, "nodeObjectName");

			this.nodeObjectName = nodeObjectName;

			return this;
		}

		/**
		 * <h5>Set node object name (present)</h5>
		 *
		 * @param nodeObjectName Node object name (not null)
		 * @return This builder instance
		 */
		public Builder setNodeObjectName(CsObjectRecordName nodeObjectName)
		{
			return setNodeObjectName(PbOptional.of(nodeObjectName));
		}

		/**
		 * <h5>Route</h5>
		 *
		 * @return Route
		 */
		public PbOptional<String> getRoute()
		{
			return this.route;
		}

		/**
		 * <h5>Set route (optional)</h5>
		 *
		 * @param route Route (optional not null)
		 * @return This builder instance
		 */
		public Builder setRoute(PbOptional<String> route)
		{
			PbArguments.checkNotNull(route, "route");

			this.route = route;

			return this;
		}

		/**
		 * <h5>Set route (present)</h5>
		 *
		 * @param route Route (not null)
		 * @return This builder instance
		 */
		public Builder setRoute(String route)
		{
			return setRoute(PbOptional.of(route));
		}

		/**
		 * <h5>Used registration client name</h5>
		 *
		 * @return Used registration client name
		 */
		public PbOptional<String> getUsedRegistrationClientName()
		{
			return this.usedRegistrationClientName;
		}

		/**
		 * <h5>Set used registration client name (optional)</h5>
		 *
		 * @param usedRegistrationClientName Used registration client name
		 *        (optional not null)
		 * @return This builder instance
		 */
		public Builder setUsedRegistrationClientName(
				PbOptional<String> usedRegistrationClientName)
		{
			PbArguments.checkNotNull(usedRegistrationClientName, "usedRegistrationClientName");

			this.usedRegistrationClientName = usedRegistrationClientName;

			return this;
		}

		/**
		 * <h5>Set used registration client name (present)</h5>
		 *
		 * @param usedRegistrationClientName Used registration client name (not
		 *        null)
		 * @return This builder instance
		 */
		public Builder setUsedRegistrationClientName(String usedRegistrationClientName)
		{
			return setUsedRegistrationClientName(PbOptional.of(usedRegistrationClientName));
		}

		/**
		 * <h5>Used transport Iri</h5>
		 *
		 * @return Used transport Iri
		 */
		public String getUsedTransportIri()
		{
			return this.usedTransportIri;
		}

		/**
		 * <h5>Set used transport Iri</h5>
		 *
		 * @param usedTransportIri Used transport Iri (not null)
		 * @return This builder instance
		 */
		public Builder setUsedTransportIri(String usedTransportIri)
		{
			PbArguments.checkNotNull(usedTransportIri, "usedTransportIri");

			this.usedTransportIri = usedTransportIri;

			return this;
		}

		/**
		 * <h5>Remote UA (User-Agent or Server)</h5>
		 *
		 * @return Remote UA (User-Agent or Server)
		 */
		public String getRemoteUserAgent()
		{
			return this.remoteUserAgent;
		}

		/**
		 * <h5>Set remote UA (User-Agent or server)</h5>
		 *
		 * @param remoteUserAgent Remote UA (User-Agent or Server) (not null)
		 * @return This builder instance
		 */
		public Builder setRemoteUserAgent(String remoteUserAgent)
		{
			PbArguments.checkNotNull(remoteUserAgent, "remoteUserAgent");

			this.remoteUserAgent = remoteUserAgent;

			return this;
		}

		/**
		 * <h5>TEL local number</h5>
		 *
		 * @return TEL local number
		 */
		public String getTelLocalNumber()
		{
			return this.telLocalNumber;
		}

		/**
		 * <h5>Set TEL local number</h5>
		 *
		 * @param telLocalNumber TEL local number (not null)
		 * @return This builder instance
		 */
		public Builder setTelLocalNumber(String telLocalNumber)
		{
			PbArguments.checkNotNull(telLocalNumber, "telLocalNumber");

			this.telLocalNumber = telLocalNumber;

			return this;
		}

		/**
		 * <h5>TEL local name</h5>
		 *
		 * @return TEL local name
		 */
		public String getTelLocalName()
		{
			return this.telLocalName;
		}

		/**
		 * <h5>Set TEL local name</h5>
		 *
		 * @param telLocalName TEL local name (not null)
		 * @return This builder instance
		 */
		public Builder setTelLocalName(String telLocalName)
		{
			PbArguments.checkNotNull(telLocalName, "telLocalName");

			this.telLocalName = telLocalName;

			return this;
		}

		/**
		 * <h5>TEL local tag set</h5>
		 *
		 * @return TEL local tag set
		 */
		public PbTagSet getTelLocalTagSet()
		{
			return this.telLocalTagSet;
		}

		/**
		 * <h5>Set TEL local tag set</h5>
		 *
		 * @param telLocalTagSet TEL local tag set (not null)
		 * @return This builder instance
		 */
		public Builder setTelLocalTagSet(PbTagSet telLocalTagSet)
		{
			PbArguments.checkNotNull(telLocalTagSet, "telLocalTagSet");

			this.telLocalTagSet = telLocalTagSet;

			return this;
		}

		/**
		 * <h5>TEL remote number</h5>
		 *
		 * @return TEL remote number
		 */
		public String getTelRemoteNumber()
		{
			return this.telRemoteNumber;
		}

		/**
		 * <h5>Set TEL remote number</h5>
		 *
		 * @param telRemoteNumber TEL remote number (not null)
		 * @return This builder instance
		 */
		public Builder setTelRemoteNumber(String telRemoteNumber)
		{
			PbArguments.checkNotNull(telRemoteNumber, "telRemoteNumber");

			this.telRemoteNumber = telRemoteNumber;

			return this;
		}

		/**
		 * <h5>TEL remote name</h5>
		 *
		 * @return TEL remote name
		 */
		public String getTelRemoteName()
		{
			return this.telRemoteName;
		}

		/**
		 * <h5>Set TEL remote name</h5>
		 *
		 * @param telRemoteName TEL remote name (not null)
		 * @return This builder instance
		 */
		public Builder setTelRemoteName(String telRemoteName)
		{
			PbArguments.checkNotNull(telRemoteName, "telRemoteName");

			this.telRemoteName = telRemoteName;

			return this;
		}

		/**
		 * <h5>TEL remote tag set</h5>
		 *
		 * @return TEL remote tag set
		 */
		public PbTagSet getTelRemoteTagSet()
		{
			return this.telRemoteTagSet;
		}

		/**
		 * <h5>Set TEL remote tag set</h5>
		 *
		 * @param telRemoteTagSet TEL remote tag set (not null)
		 * @return This builder instance
		 */
		public Builder setTelRemoteTagSet(PbTagSet telRemoteTagSet)
		{
			PbArguments.checkNotNull(telRemoteTagSet, "telRemoteTagSet");

			this.telRemoteTagSet = telRemoteTagSet;

			return this;
		}

		/**
		 * <h5>TEL asserted number</h5>
		 *
		 * @return TEL asserted number
		 */
		public String getTelAssertedNumber()
		{
			return this.telAssertedNumber;
		}

		/**
		 * <h5>Set TEL asserted number</h5>
		 *
		 * @param telAssertedNumber TEL asserted number (not null)
		 * @return This builder instance
		 */
		public Builder setTelAssertedNumber(String telAssertedNumber)
		{
			PbArguments.checkNotNull(telAssertedNumber, "telAssertedNumber");

			this.telAssertedNumber = telAssertedNumber;

			return this;
		}

		/**
		 * <h5>TEL asserted name</h5>
		 *
		 * @return TEL asserted name
		 */
		public String getTelAssertedName()
		{
			return this.telAssertedName;
		}

		/**
		 * <h5>Set TEL asserted name</h5>
		 *
		 * @param telAssertedName TEL asserted name (not null)
		 * @return This builder instance
		 */
		public Builder setTelAssertedName(String telAssertedName)
		{
			PbArguments.checkNotNull(telAssertedName, "telAssertedName");

			this.telAssertedName = telAssertedName;

			return this;
		}

		/**
		 * <h5>TEL asserted tag set</h5>
		 *
		 * @return TEL asserted tag set
		 */
		public PbTagSet getTelAssertedTagSet()
		{
			return this.telAssertedTagSet;
		}

		/**
		 * <h5>Set TEL asserted tag set</h5>
		 *
		 * @param telAssertedTagSet TEL asserted tag set (not null)
		 * @return This builder instance
		 */
		public Builder setTelAssertedTagSet(PbTagSet telAssertedTagSet)
		{
			PbArguments.checkNotNull(telAssertedTagSet, "telAssertedTagSet");

			this.telAssertedTagSet = telAssertedTagSet;

			return this;
		}

		/**
		 * <h5>TEL referrer number</h5>
		 *
		 * @return TEL referrer number
		 */
		public String getTelReferrerNumber()
		{
			return this.telReferrerNumber;
		}

		/**
		 * <h5>Set TEL referrer number</h5>
		 *
		 * @param telReferrerNumber TEL referrer number (not null)
		 * @return This builder instance
		 */
		public Builder setTelReferrerNumber(String telReferrerNumber)
		{
			PbArguments.checkNotNull(telReferrerNumber, "telReferrerNumber");

			this.telReferrerNumber = telReferrerNumber;

			return this;
		}

		/**
		 * <h5>TEL referrer name</h5>
		 *
		 * @return TEL referrer name
		 */
		public String getTelReferrerName()
		{
			return this.telReferrerName;
		}

		/**
		 * <h5>Set TEL referrer name</h5>
		 *
		 * @param telReferrerName TEL referrer name (not null)
		 * @return This builder instance
		 */
		public Builder setTelReferrerName(String telReferrerName)
		{
			PbArguments.checkNotNull(telReferrerName, "telReferrerName");

			this.telReferrerName = telReferrerName;

			return this;
		}

		/**
		 * <h5>TEL referrer tag set</h5>
		 *
		 * @return TEL referrer tag set
		 */
		public PbTagSet getTelReferrerTagSet()
		{
			return this.telReferrerTagSet;
		}

		/**
		 * <h5>Set TEL referrer tag set</h5>
		 *
		 * @param telReferrerTagSet TEL referrer tag set (not null)
		 * @return This builder instance
		 */
		public Builder setTelReferrerTagSet(PbTagSet telReferrerTagSet)
		{
			PbArguments.checkNotNull(telReferrerTagSet, "telReferrerTagSet");

			this.telReferrerTagSet = telReferrerTagSet;

			return this;
		}

		/**
		 * <h5>TEL first-redirect number</h5>
		 *
		 * @return TEL first-redirect number
		 */
		public String getTelFirstRedirectNumber()
		{
			return this.telFirstRedirectNumber;
		}

		/**
		 * <h5>Set TEL first-redirect number</h5>
		 *
		 * @param telFirstRedirectNumber TEL first-redirect number (not null)
		 * @return This builder instance
		 */
		public Builder setTelFirstRedirectNumber(String telFirstRedirectNumber)
		{
			PbArguments.checkNotNull(telFirstRedirectNumber, "telFirstRedirectNumber");

			this.telFirstRedirectNumber = telFirstRedirectNumber;

			return this;
		}

		/**
		 * <h5>TEL first-redirect name</h5>
		 *
		 * @return TEL first-redirect name
		 */
		public String getTelFirstRedirectName()
		{
			return this.telFirstRedirectName;
		}

		/**
		 * <h5>Set first-redirect name</h5>
		 *
		 * @param telFirstRedirectName TEL first-redirect name (not null)
		 * @return This builder instance
		 */
		public Builder setTelFirstRedirectName(String telFirstRedirectName)
		{
			PbArguments.checkNotNull(telFirstRedirectName, "telFirstRedirectName");

			this.telFirstRedirectName = telFirstRedirectName;

			return this;
		}

		/**
		 * <h5>TEL first-redirect tag set</h5>
		 *
		 * @return TEL first-redirect tag set
		 */
		public PbTagSet getTelFirstRedirectTagSet()
		{
			return this.telFirstRedirectTagSet;
		}

		/**
		 * <h5>Set TEL first-redirect tag set</h5>
		 *
		 * @param telFirstRedirectTagSet TEL first-redirect tag set (not null)
		 * @return This builder instance
		 */
		public Builder setTelFirstRedirectTagSet(PbTagSet telFirstRedirectTagSet)
		{
			PbArguments.checkNotNull(telFirstRedirectTagSet, "telFirstRedirectTagSet");

			this.telFirstRedirectTagSet = telFirstRedirectTagSet;

			return this;
		}

		/**
		 * <h5>TEL last-redirect number</h5>
		 *
		 * @return TEL last-redirect number
		 */
		public String getTelLastRedirectNumber()
		{
			return this.telLastRedirectNumber;
		}

		/**
		 * <h5>Set TEL last-redirect number</h5>
		 *
		 * @param telLastRedirectNumber TEL last-redirect number (not null)
		 * @return This builder instance
		 */
		public Builder setTelLastRedirectNumber(String telLastRedirectNumber)
		{
			PbArguments.checkNotNull(telLastRedirectNumber, "telLastRedirectNumber");

			this.telLastRedirectNumber = telLastRedirectNumber;

			return this;
		}

		/**
		 * <h5>TEL last-redirect name</h5>
		 *
		 * @return TEL last-redirect name
		 */
		public String getTelLastRedirectName()
		{
			return this.telLastRedirectName;
		}

		/**
		 * <h5>Set TEL last-redirect name</h5>
		 *
		 * @param telLastRedirectName TEL last-redirect name (not null)
		 * @return This builder instance
		 */
		public Builder setTelLastRedirectName(String telLastRedirectName)
		{
			PbArguments.checkNotNull(telLastRedirectName, "telLastRedirectName");

			this.telLastRedirectName = telLastRedirectName;

			return this;
		}

		/**
		 * <h5>TEL last-redirect tag set</h5>
		 *
		 * @return TEL last-redirect tag set
		 */
		public PbTagSet getTelLastRedirectTagSet()
		{
			return this.telLastRedirectTagSet;
		}

		/**
		 * <h5>Set TEL last-redirect tag set</h5>
		 *
		 * @param telLastRedirectTagSet TEL last-redirect tag set (not null)
		 * @return This builder instance
		 */
		public Builder setTelLastRedirectTagSet(PbTagSet telLastRedirectTagSet)
		{
			PbArguments.checkNotNull(telLastRedirectTagSet, "telLastRedirectTagSet");

			this.telLastRedirectTagSet = telLastRedirectTagSet;

			return this;
		}

		/**
		 * <h5>TEL ELIN number</h5>
		 *
		 * @return TEL ELIN number
		 */
		public String getTelElinNumber()
		{
			return this.telElinNumber;
		}

		/**
		 * <h5>Set TEL ELIN number</h5>
		 *
		 * @param telElinNumber TEL ELIN number (not null)
		 * @return This builder instance
		 */
		public Builder setTelElinNumber(String telElinNumber)
		{
			PbArguments.checkNotNull(telElinNumber, "telElinNumber");

			this.telElinNumber = telElinNumber;

			return this;
		}

		/**
		 * <h5>TEL ELIN name</h5>
		 *
		 * @return TEL ELIN name
		 */
		public String getTelElinName()
		{
			return this.telElinName;
		}

		/**
		 * <h5>Set TEL ELIN name</h5>
		 *
		 * @param telElinName TEL ELIN name (not null)
		 * @return This builder instance
		 */
		public Builder setTelElinName(String telElinName)
		{
			PbArguments.checkNotNull(telElinName, "telElinName");

			this.telElinName = telElinName;

			return this;
		}

		/**
		 * <h5>TEL ELIN tag set</h5>
		 *
		 * @return TEL ELIN tag set
		 */
		public PbTagSet getTelElinTagSet()
		{
			return this.telElinTagSet;
		}

		/**
		 * <h5>Set TEL ELIN tag set</h5>
		 *
		 * @param telElinTagSet TEL ELIN tag set (not null)
		 * @return This builder instance
		 */
		public Builder setTelElinTagSet(PbTagSet telElinTagSet)
		{
			PbArguments.checkNotNull(telElinTagSet, "telElinTagSet");

			this.telElinTagSet = telElinTagSet;

			return this;
		}

		/**
		 * <h5>SIP local URI</h5>
		 *
		 * @return SIP local URI
		 */
		public PbOptional<SipbnSipIri> getSipLocalUri()
		{
			return this.sipLocalUri;
		}

		/**
		 * <h5>Set SIP local URI</h5>
		 *
		 * @param sipLocalUri SIP local URI (optional not null)
		 * @return This builder instance
		 */
		public Builder setSipLocalUri(PbOptional<SipbnSipIri> sipLocalUri)
		{
			PbArguments.checkNotNull(sipLocalUri, "sipLocalUri");

			this.sipLocalUri = sipLocalUri;

			return this;
		}

		/**
		 * <h5>Set SIP local URI (present)</h5>
		 *
		 * @param sipLocalUri SIP local URI (not null)
		 * @return This builder instance
		 */
		public Builder setSipLocalUri(SipbnSipIri sipLocalUri)
		{
			return setSipLocalUri(PbOptional.of(sipLocalUri));
		}

		/**
		 * <h5>SIP local name</h5>
		 *
		 * @return SIP local name
		 */
		public String getSipLocalName()
		{
			return this.sipLocalName;
		}

		/**
		 * <h5>Set SIP local name</h5>
		 *
		 * @param sipLocalName SIP local name (not null)
		 * @return This builder instance
		 */
		public Builder setSipLocalName(String sipLocalName)
		{
			PbArguments.checkNotNull(sipLocalName, "sipLocalName");

			this.sipLocalName = sipLocalName;

			return this;
		}

		/**
		 * <h5>SIP remote URI</h5>
		 *
		 * @return SIP remote URI
		 */
		public PbOptional<SipbnSipIri> getSipRemoteUri()
		{
			return this.sipRemoteUri;
		}

		/**
		 * <h5>Set SIP remote URI</h5>
		 *
		 * @param sipRemoteUri SIP remote URI (optional not null)
		 * @return This builder instance
		 */
		public Builder setSipRemoteUri(PbOptional<SipbnSipIri> sipRemoteUri)
		{
			PbArguments.checkNotNull(sipRemoteUri, "sipRemoteUri");

			this.sipRemoteUri = sipRemoteUri;

			return this;
		}

		/**
		 * <h5>Set SIP remote URI (present)</h5>
		 *
		 * @param sipRemoteUri SIP remote URI (not null)
		 * @return This builder instance
		 */
		public Builder setSipRemoteUri(SipbnSipIri sipRemoteUri)
		{
			return setSipRemoteUri(PbOptional.of(sipRemoteUri));
		}

		/**
		 * <h5>SIP remote name</h5>
		 *
		 * @return SIP remote name
		 */
		public String getSipRemoteName()
		{
			return this.sipRemoteName;
		}

		/**
		 * <h5>Set SIP remote name</h5>
		 *
		 * @param sipRemoteName SIP remote name (not null)
		 * @return This builder instance
		 */
		public Builder setSipRemoteName(String sipRemoteName)
		{
			PbArguments.checkNotNull(sipRemoteName, "sipRemoteName");

			this.sipRemoteName = sipRemoteName;

			return this;
		}

		/**
		 * <h5>SIP asserted URI</h5>
		 *
		 * @return SIP asserted URI
		 */
		public PbOptional<SipbnSipIri> getSipAssertedUri()
		{
			return this.sipAssertedUri;
		}

		/**
		 * <h5>Set SIP asserted URI</h5>
		 *
		 * @param sipAssertedUri SIP asserted URI (optional not null)
		 * @return This builder instance
		 */
		public Builder setSipAssertedUri(PbOptional<SipbnSipIri> sipAssertedUri)
		{
			PbArguments.checkNotNull(sipAssertedUri, "sipAssertedUri");

			this.sipAssertedUri = sipAssertedUri;

			return this;
		}

		/**
		 * <h5>Set SIP asserted URI (present)</h5>
		 *
		 * @param sipAssertedUri SIP asserted URI (not null)
		 * @return This builder instance
		 */
		public Builder setSipAssertedUri(SipbnSipIri sipAssertedUri)
		{
			return setSipAssertedUri(PbOptional.of(sipAssertedUri));
		}

		/**
		 * <h5>SIP asserted name</h5>
		 *
		 * @return SIP asserted name
		 */
		public String getSipAssertedName()
		{
			return this.sipAssertedName;
		}

		/**
		 * <h5>Set SIP asserted name</h5>
		 *
		 * @param sipAssertedName SIP asserted name (not null)
		 * @return This builder instance
		 */
		public Builder setSipAssertedName(String sipAssertedName)
		{
			PbArguments.checkNotNull(sipAssertedName, "sipAssertedName");

			this.sipAssertedName = sipAssertedName;

			return this;
		}

		/**
		 * <h5>SIP referrer URI</h5>
		 *
		 * @return SIP referrer URI
		 */
		public PbOptional<SipbnSipIri> getSipReferrerUri()
		{
			return this.sipReferrerUri;
		}

		/**
		 * <h5>Set SIP referrer URI</h5>
		 *
		 * @param sipReferrerUri SIP referrer URI (optional not null)
		 * @return This builder instance
		 */
		public Builder setSipReferrerUri(PbOptional<SipbnSipIri> sipReferrerUri)
		{
			PbArguments.checkNotNull(sipReferrerUri, "sipReferrerUri");

			this.sipReferrerUri = sipReferrerUri;

			return this;
		}

		/**
		 * <h5>Set SIP referrer URI (present)</h5>
		 *
		 * @param sipReferrerUri SIP referrer URI (not null)
		 * @return This builder instance
		 */
		public Builder setSipReferrerUri(SipbnSipIri sipReferrerUri)
		{
			return setSipReferrerUri(PbOptional.of(sipReferrerUri));
		}

		/**
		 * <h5>SIP referrer name</h5>
		 *
		 * @return SIP referrer name
		 */
		public String getSipReferrerName()
		{
			return this.sipReferrerName;
		}

		/**
		 * <h5>Set SIP referrer name</h5>
		 *
		 * @param sipReferrerName SIP referrer name (not null)
		 * @return This builder instance
		 */
		public Builder setSipReferrerName(String sipReferrerName)
		{
			PbArguments.checkNotNull(sipReferrerName, "sipReferrerName");

			this.sipReferrerName = sipReferrerName;

			return this;
		}

		/**
		 * <h5>SIP first-redirect URI</h5>
		 *
		 * @return SIP first-redirect URI
		 */
		public PbOptional<SipbnSipIri> getSipFirstRedirectUri()
		{
			return this.sipFirstRedirectUri;
		}

		/**
		 * <h5>Set SIP first-redirect URI</h5>
		 *
		 * @param sipFirstRedirectUri SIP first-redirect URI (optional not null)
		 * @return This builder instance
		 */
		public Builder setSipFirstRedirectUri(
				PbOptional<SipbnSipIri> sipFirstRedirectUri)
		{
			PbArguments.checkNotNull(sipFirstRedirectUri, "sipFirstRedirectUri");

			this.sipFirstRedirectUri = sipFirstRedirectUri;

			return this;
		}

		/**
		 * <h5>Set SIP first-redirect URI (present)</h5>
		 *
		 * @param sipFirstRedirectUri SIP first-redirect URI (not null)
		 * @return This builder instance
		 */
		public Builder setSipFirstRedirectUri(SipbnSipIri sipFirstRedirectUri)
		{
			return setSipFirstRedirectUri(PbOptional.of(sipFirstRedirectUri));
		}

		/**
		 * <h5>SIP first-redirect name</h5>
		 *
		 * @return SIP first-redirect name
		 */
		public String getSipFirstRedirectName()
		{
			return this.sipFirstRedirectName;
		}

		/**
		 * <h5>Set SIP first-redirect name</h5>
		 *
		 * @param sipFirstRedirectName SIP first-redirect name (not null)
		 * @return This builder instance
		 */
		public Builder setSipFirstRedirectName(String sipFirstRedirectName)
		{
			PbArguments.checkNotNull(sipFirstRedirectName, "sipFirstRedirectName");

			this.sipFirstRedirectName = sipFirstRedirectName;

			return this;
		}

		/**
		 * <h5>SIP last-redirect URI</h5>
		 *
		 * @return SIP last-redirect URI
		 */
		public PbOptional<SipbnSipIri> getSipLastRedirectUri()
		{
			return this.sipLastRedirectUri;
		}

		/**
		 * <h5>Set SIP last-redirect URI</h5>
		 *
		 * @param sipLastRedirectUri SIP last-redirect URI (optional not null)
		 * @return This builder instance
		 */
		public Builder setSipLastRedirectUri(
				PbOptional<SipbnSipIri> sipLastRedirectUri)
		{
			PbArguments.checkNotNull(sipLastRedirectUri, "sipLastRedirectUri");

			this.sipLastRedirectUri = sipLastRedirectUri;

			return this;
		}

		/**
		 * <h5>Set SIP last-redirect URI (present)</h5>
		 *
		 * @param sipLastRedirectUri SIP last-redirect URI (not null)
		 * @return This builder instance
		 */
		public Builder setSipLastRedirectUri(SipbnSipIri sipLastRedirectUri)
		{
			return setSipLastRedirectUri(PbOptional.of(sipLastRedirectUri));
		}

		/**
		 * <h5>SIP last-redirect name</h5>
		 *
		 * @return SIP last-redirect name
		 */
		public String getSipLastRedirectName()
		{
			return this.sipLastRedirectName;
		}

		/**
		 * <h5>Set SIP last-redirect name</h5>
		 *
		 * @param sipLastRedirectName SIP last-redirect name (not null)
		 * @return This builder instance
		 */
		public Builder setSipLastRedirectName(String sipLastRedirectName)
		{
			PbArguments.checkNotNull(sipLastRedirectName, "sipLastRedirectName");

			this.sipLastRedirectName = sipLastRedirectName;

			return this;
		}

		/**
		 * <h5>SIP custom headers</h5>
		 *
		 * @return SIP custom headers
		 */
		public PbStore getSipCustomHeaders()
		{
			return this.sipCustomHeaders;
		}

		/**
		 * <h5>Set SIP custom headers</h5>
		 *
		 * @param sipCustomHeaders SIP custom headers (not null)
		 * @return This builder instance
		 */
		public Builder setSipCustomHeaders(PbStore sipCustomHeaders)
		{
			PbArguments.checkNotNull(sipCustomHeaders, "sipCustomHeaders");

			this.sipCustomHeaders = sipCustomHeaders;

			return this;
		}

		/**
		 * <h5>SIP end reason</h5>
		 *
		 * @return SIP end reason
		 */
		public PbOptional<SipsnStatusCode> getSipEndReason()
		{
			return this.sipEndReason;
		}

		/**
		 * <h5>Set SIP end reason (optional)</h5>
		 *
		 * @param sipEndReason SIP end reason (optional not null)
		 * @return This builder instance
		 */
		public Builder setSipEndReason(PbOptional<SipsnStatusCode> sipEndReason)
		{
			PbArguments.checkNotNull(sipEndReason, "sipEndReason");

			this.sipEndReason = sipEndReason;

			return this;
		}

		/**
		 * <h5>Set SIP end reason (present)</h5>
		 *
		 * @param sipEndReason SIP end reason (not null)
		 * @return This builder instance
		 */
		public Builder setSipEndReason(SipsnStatusCode sipEndReason)
		{
			return setSipEndReason(PbOptional.of(sipEndReason));
		}

		/**
		 * <h5>Transport protocol</h5>
		 *
		 * @return Transport protocol
		 */
		public PbOptional<AnmMonitorTransportProtocol> getTransportProtocol()
		{
			return this.transportProtocol;
		}

		/**
		 * <h5>Set transport protocol (optional)</h5>
		 *
		 * @param transportProtocol Transport protocol (optional not null)
		 * @return This builder instance
		 */
		public Builder setTransportProtocol(PbOptional<AnmMonitorTransportProtocol> transportProtocol)
		{
			PbArguments.checkNotNull(transportProtocol, "transportProtocol");

			this.transportProtocol = transportProtocol;

			return this;
		}

		/**
		 * <h5>Set transport protocol (present)</h5>
		 *
		 * @param transportProtocol Transport protocol (not null)
		 * @return This builder instance
		 */
		public Builder setTransportProtocol(AnmMonitorTransportProtocol transportProtocol)
		{
			return setTransportProtocol(PbOptional.of(transportProtocol));
		}

		/**
		 * <h5>Signaling protocol</h5>
		 *
		 * @return Signaling protocol
		 */
		public PbOptional<AnmMonitorSignalingProtocol> getSignalingProtocol()
		{
			return this.signalingProtocol;
		}

		/**
		 * <h5>Set signaling protocol (optional)</h5>
		 *
		 * @param signalingProtocol Signaling protocol (optional not null)
		 * @return This builder instance
		 */
		public Builder setSignalingProtocol(PbOptional<AnmMonitorSignalingProtocol> signalingProtocol)
		{
			PbArguments.checkNotNull(signalingProtocol, "signalingProtocol");

			this.signalingProtocol = signalingProtocol;

			return this;
		}

		/**
		 * <h5>Set signaling protocol (present)</h5>
		 *
		 * @param signalingProtocol Signaling protocol (not null)
		 * @return This builder instance
		 */
		public Builder setSignalingProtocol(AnmMonitorSignalingProtocol signalingProtocol)
		{
			return setSignalingProtocol(PbOptional.of(signalingProtocol));
		}

		/**
		 * <h5>Call termination originator</h5>
		 *
		 * @return Call termination originator
		 */
		public PbOptional<AnmMonitorCallTerminationOriginator> getTerminatedBy()
		{
			return this.terminatedBy;
		}

		/**
		 * <h5>Set call termination originator (optional)</h5>
		 * 
		 * @param terminatedBy Call termination originator (optional not null)
		 * @return This builder instance
		 */
		public Builder setTerminatedBy(PbOptional<AnmMonitorCallTerminationOriginator> terminatedBy)
		{
			PbArguments.checkNotNull(terminatedBy, "terminatedBy");

			this.terminatedBy = terminatedBy;

			return this;
		}

		/**
		 * <h5>Set call termination originator (present)</h5>
		 *
		 * @param terminatedBy Call termination originator (not null)
		 * @return This builder instance
		 */
		public Builder setTerminatedBy(AnmMonitorCallTerminationOriginator terminatedBy)
		{
			return setTerminatedBy(PbOptional.of(terminatedBy));
		}

		/**
		 * <h5>Send codec</h5>
		 *
		 * @return Send codec
		 */
		public PbOptional<AnmMonitorMediaCodec> getMediaSendCodec()
		{
			return this.mediaSendCodec;
		}

		/**
		 * <h5>Set send codec (optional)</h5>
		 *
		 * @param mediaSendCodec Send codec (optional not null)
		 * @return This builder instance
		 */
		public Builder setMediaSendCodec(
				PbOptional<AnmMonitorMediaCodec> mediaSendCodec)
		{
			PbArguments.checkNotNull(mediaSendCodec, "mediaSendCodec");

			this.mediaSendCodec = mediaSendCodec;

			return this;
		}

		/**
		 * <h5>Set send codec (present)</h5>
		 *
		 * @param mediaSendCodec Send codec (not null)
		 * @return This builder instance
		 */
		public Builder setMediaSendCodec(AnmMonitorMediaCodec mediaSendCodec)
		{
			return setMediaSendCodec(PbOptional.of(mediaSendCodec));
		}

		/**
		 * <h5>Receive codec</h5>
		 *
		 * @return Receive codec
		 */
		public PbOptional<AnmMonitorMediaCodec> getMediaReceiveCodec()
		{
			return this.mediaReceiveCodec;
		}

		/**
		 * <h5>Set receive codec (optional)</h5>
		 *
		 * @param mediaReceiveCodec Receive codec (optional not null)
		 * @return This builder instance
		 */
		public Builder setMediaReceiveCodec(PbOptional<AnmMonitorMediaCodec> mediaReceiveCodec)
		{
			PbArguments.checkNotNull(mediaReceiveCodec, "mediaReceiveCodec");

			this.mediaReceiveCodec = mediaReceiveCodec;

			return this;
		}

		/**
		 * <h5>Set receive codec (present)</h5>
		 *
		 * @param mediaReceiveCodec Receive codec (not null)
		 * @return This builder instance
		 */
		public Builder setMediaReceiveCodec(AnmMonitorMediaCodec mediaReceiveCodec)
		{
			return setMediaReceiveCodec(PbOptional.of(mediaReceiveCodec));
		}

		/**
		 * <h5>RTP packets lost</h5>
		 *
		 * @return RTP packets lost
		 */
		public PbOptional<PbIntUnsigned> getRtpPacketsLost()
		{
			return this.rtpPacketsLost;
		}

		/**
		 * <h5>Set RTP packets lost (optional)</h5>
		 *
		 * @param rtpPacketsLost RTP packets lost (optional not null)
		 * @return This builder instance
		 */
		public Builder setRtpPacketsLost(PbOptional<PbIntUnsigned> rtpPacketsLost)
		{
			PbArguments.checkNotNull(rtpPacketsLost, "rtpPacketsLost");

			this.rtpPacketsLost = rtpPacketsLost;

			return this;
		}

		/**
		 * <h5>Set RTP packets lost (present)</h5>
		 *
		 * @param rtpPacketsLost RTP packets lost (not null)
		 * @return This builder instance
		 */
		public Builder setRtpPacketsLost(PbIntUnsigned rtpPacketsLost)
		{
			return setRtpPacketsLost(PbOptional.of(rtpPacketsLost));
		}

		/**
		 * <h5>RTP packet loss occurrences</h5>
		 *
		 * @return RTP packet loss occurrences
		 */
		public PbOptional<PbIntUnsigned> getRtpPacketLossOccurrences()
		{
			return this.rtpPacketLossOccurrences;
		}

		/**
		 * <h5>Set RTP packet loss occurrences (optional)</h5>
		 *
		 * @param rtpPacketLossOccurrences RTP packet loss occurrences (optional
		 *        not null)
		 * @return This builder instance
		 */
		public Builder setRtpPacketLossOccurrences(PbOptional<PbIntUnsigned> rtpPacketLossOccurrences)
		{
			PbArguments.checkNotNull(rtpPacketLossOccurrences, "rtpPacketLossOccurrences");

			this.rtpPacketLossOccurrences = rtpPacketLossOccurrences;

			return this;
		}

		/**
		 * <h5>Set RTP packet loss occurrences (present)</h5>
		 *
		 * @param rtpPacketLossOccurrences RTP packet loss occurrences (not null)
		 * @return This builder instance
		 */
		public Builder setRtpPacketLossOccurrences(PbIntUnsigned rtpPacketLossOccurrences)
		{
			return setRtpPacketLossOccurrences(PbOptional.of(rtpPacketLossOccurrences));
		}

		/**
		 * <h5>RTP send packets lost</h5>
		 *
		 * @return RTP send packets lost
		 */
		public PbOptional<PbIntUnsigned> getRtpSendPacketsLost()
		{
			return this.rtpSendPacketsLost;
		}

		/**
		 * <h5>Set RTP send packets lost (optional)</h5>
		 *
		 * @param rtpSendPacketsLost RTP send packets lost (optional not null)
		 * @return This builder instance
		 */
		public Builder setRtpSendPacketsLost(PbOptional<PbIntUnsigned> rtpSendPacketsLost)
		{
			PbArguments.checkNotNull(rtpSendPacketsLost, "rtpSendPacketsLost");

			this.rtpSendPacketsLost = rtpSendPacketsLost;

			return this;
		}

		/**
		 * <h5>Set RTP send packets lost (present)</h5>
		 *
		 * @param rtpSendPacketsLost RTP send packets lost (not null)
		 * @return This builder instance
		 */
		public Builder setRtpSendPacketsLost(PbIntUnsigned rtpSendPacketsLost)
		{
			return setRtpSendPacketsLost(PbOptional.of(rtpSendPacketsLost));
		}

		/**
		 * <h5>RTP send packet loss occurrences</h5>
		 *
		 * @return RTP send packet loss occurrences
		 */
		public PbOptional<PbIntUnsigned> getRtpSendPacketLossOccurrences()
		{
			return this.rtpSendPacketLossOccurrences;
		}

		/**
		 * <h5>Set RTP send packet loss occurrences (optional)</h5>
		 *
		 * @param rtpSendPacketLossOccurrences RTP send packet loss occurrences
		 *        (optional not null)
		 * @return This builder instance
		 */
		public Builder setRtpSendPacketLossOccurrences(PbOptional<PbIntUnsigned> rtpSendPacketLossOccurrences)
		{
			PbArguments.checkNotNull(rtpSendPacketLossOccurrences, "rtpSendPacketLossOccurrences");

			this.rtpSendPacketLossOccurrences = rtpSendPacketLossOccurrences;

			return this;
		}

		/**
		 * <h5>Set RTP send packet loss occurrences (present)</h5>
		 *
		 * @param rtpSendPacketLossOccurrences RTP send packet loss occurrences
		 *        (not null)
		 * @return This builder instance
		 */
		public Builder setRtpSendPacketLossOccurrences(PbIntUnsigned rtpSendPacketLossOccurrences)
		{
			return setRtpSendPacketLossOccurrences(PbOptional.of(rtpSendPacketLossOccurrences));
		}

		/**
		 * <h5>RTP receive total packets</h5>
		 *
		 * @return RTP receive total packets
		 */
		public PbOptional<PbIntUnsigned> getRtpReceiveTotalPackets()
		{
			return this.rtpReceiveTotalPackets;
		}

		/**
		 * <h5>Set RTP receive total packets (optional)</h5>
		 *
		 * @param rtpReceiveTotalPackets RTP receive total packets (optional not
		 *        null)
		 * @return This builder instance
		 */
		public Builder setRtpReceiveTotalPackets(PbOptional<PbIntUnsigned> rtpReceiveTotalPackets)
		{
			PbArguments.checkNotNull(rtpReceiveTotalPackets, "rtpReceiveTotalPackets");

			this.rtpReceiveTotalPackets = rtpReceiveTotalPackets;

			return this;
		}

		/**
		 * <h5>Set RTP receive total packets (present)</h5>
		 *
		 * @param rtpReceiveTotalPackets RTP receive total packets (not null)
		 * @return This builder instance
		 */
		public Builder setRtpReceiveTotalPackets(PbIntUnsigned rtpReceiveTotalPackets)
		{
			return setRtpReceiveTotalPackets(PbOptional.of(rtpReceiveTotalPackets));
		}

		/**
		 * <h5>RTP send total packets</h5>
		 *
		 * @return RTP send total packets
		 */
		public PbOptional<PbIntUnsigned> getRtpSendTotalPackets()
		{
			return this.rtpSendTotalPackets;
		}

		/**
		 * <h5>Set RTP send total packets (optional)</h5>
		 *
		 * @param rtpSendTotalPackets RTP send total packets (optional not null)
		 * @return This builder instance
		 */
		public Builder setRtpSendTotalPackets(PbOptional<PbIntUnsigned> rtpSendTotalPackets)
		{
			PbArguments.checkNotNull(rtpSendTotalPackets, "rtpSendTotalPackets");

			this.rtpSendTotalPackets = rtpSendTotalPackets;

			return this;
		}

		/**
		 * <h5>Set RTP send total packets (present)</h5>
		 *
		 * @param rtpSendTotalPackets RTP send total packets (not null)
		 * @return This builder instance
		 */
		public Builder setRtpSendTotalPackets(PbIntUnsigned rtpSendTotalPackets)
		{
			return setRtpSendTotalPackets(PbOptional.of(rtpSendTotalPackets));
		}

		/**
		 * <h5>RTP send profile</h5>
		 *
		 * @return RTP send profile
		 */
		public PbOptional<AnmMonitorRtpProfile> getRtpSendProfile()
		{
			return this.rtpSendProfile;
		}

		/**
		 * <h5>Set RTP send profile (optional)</h5>
		 *
		 * @param rtpSendProfile RTP send profile (optional not null)
		 * @return This builder instance
		 */
		public Builder setRtpSendProfile(PbOptional<AnmMonitorRtpProfile> rtpSendProfile)
		{
			PbArguments.checkNotNull(rtpSendProfile, "rtpSendProfile");

			this.rtpSendProfile = rtpSendProfile;

			return this;
		}

		/**
		 * <h5>Set RTP send profile (present)</h5>
		 *
		 * @param rtpSendProfile RTP send profile (not null)
		 * @return This builder instance
		 */
		public Builder setRtpSendProfile(AnmMonitorRtpProfile rtpSendProfile)
		{
			return setRtpSendProfile(PbOptional.of(rtpSendProfile));
		}

		/**
		 * <h5>RTP receive profile</h5>
		 *
		 * @return RTP receive profile
		 */
		public PbOptional<AnmMonitorRtpProfile> getRtpReceiveProfile()
		{
			return this.rtpReceiveProfile;
		}

		/**
		 * <h5>Set RTP receive profile (optional)</h5>
		 *
		 * @param rtpReceiveProfile RTP receive profile (optional not null)
		 * @return This builder instance
		 */
		public Builder setRtpReceiveProfile(PbOptional<AnmMonitorRtpProfile> rtpReceiveProfile)
		{
			PbArguments.checkNotNull(rtpReceiveProfile, "rtpReceiveProfile");

			this.rtpReceiveProfile = rtpReceiveProfile;

			return this;
		}

		/**
		 * <h5>Set RTP receive profile (present)</h5>
		 *
		 * @param rtpReceiveProfile RTP receive profile (not null)
		 * @return This builder instance
		 */
		public Builder setRtpReceiveProfile(AnmMonitorRtpProfile rtpReceiveProfile)
		{
			return setRtpReceiveProfile(PbOptional.of(rtpReceiveProfile));
		}

		/**
		 * <h5>Record XZ resource name</h5>
		 *
		 * @return Record XZ resource name
		 */
		public PbOptional<ResName> getRecordXzResourceName()
		{
			return this.recordXzResourceName;
		}

		/**
		 * <h5>Set record XZ resource name (optional)</h5>
		 *
		 * @param recordXzResourceName Record XZ resource name (optional not
		 *        null)
		 * @return This builder instance
		 */
		public Builder setRecordXzResourceName(PbOptional<ResName> recordXzResourceName)
		{
			PbArguments.checkNotNull(recordXzResourceName, "recordXzResourceName");

			this.recordXzResourceName = recordXzResourceName;

			return this;
		}

		/**
		 * <h5>Set record XZ resource name (present)</h5>
		 *
		 * @param recordXzResourceName Record XZ resource name (not null)
		 * @return This builder instance
		 */
		public Builder setRecordXzResourceName(ResName recordXzResourceName)
		{
			return setRecordXzResourceName(PbOptional.of(recordXzResourceName));
		}

		/**
		 * <h5>Record WAV resource name</h5>
		 *
		 * @return Record WAV resource name
		 */
		public PbOptional<ResName> getRecordWavResourceName()
		{
			return this.recordWavResourceName;
		}

		/**
		 * <h5>Set record WAV resource name</h5>
		 *
		 * @param recordWavResourceName Record WAV resource name (optional not
		 *        null)
		 * @return This builder instance
		 */
		public Builder setRecordWavResourceName(PbOptional<ResName> recordWavResourceName)
		{
			PbArguments.checkNotNull(recordWavResourceName, "recordWavResourceName");

			this.recordWavResourceName = recordWavResourceName;

			return this;
		}

		/**
		 * <h5>Set record WAV resource name (present)</h5>
		 *
		 * @param recordWavResourceName Record WAV resource name (not null)
		 * @return This builder instance
		 */
		public Builder setRecordWavResourceName(ResName recordWavResourceName)
		{
			return setRecordWavResourceName(PbOptional.of(recordWavResourceName));
		}

		/**
		 * <h5>Record G.711 resource name</h5>
		 *
		 * @return Record G.711 resource name
		 */
		public PbOptional<ResName> getRecordG711ResourceName()
		{
			return this.recordG711ResourceName;
		}

		/**
		 * <h5>Set record G.711 resource name (optional)</h5>
		 *
		 * @param recordG711ResourceName Record G.711 resource name (optional
		 *        not null)
		 * @return This builder instance
		 */
		public Builder setRecordG711ResourceName(
				PbOptional<ResName> recordG711ResourceName)
		{
			PbArguments.checkNotNull(recordG711ResourceName, "recordG711ResourceName");

			this.recordG711ResourceName = recordG711ResourceName;

			return this;
		}

		/**
		 * <h5>Set record G.711 resource name (present)</h5>
		 *
		 * @param recordG711ResourceName Record G.711 resource name (not null)
		 * @return This builder instance
		 */
		public Builder setRecordG711ResourceName(ResName recordG711ResourceName)
		{
			return setRecordG711ResourceName(PbOptional.of(recordG711ResourceName));
		}

		/**
		 * <h5>Recording result</h5>
		 *
		 * @return Recording result
		 */
		public PbOptional<AnmMonitorRecordingResult> getRecordingResult()
		{
			return this.recordingResult;
		}

		/**
		 * <h5>Set recording result (optional)</h5>
		 *
		 * @param recordingResult Recording result (optional not null)
		 * @return This builder instance
		 */
		public Builder setRecordingResult(PbOptional<AnmMonitorRecordingResult> recordingResult)
		{
			PbArguments.checkNotNull(recordingResult, "recordingResult");

			this.recordingResult = recordingResult;

			return this;
		}

		/**
		 * <h5>Set recording result (present)</h5>
		 *
		 * @param recordingResult Recording result (not null)
		 * @return This builder instance
		 */
		public Builder setRecordingResult(AnmMonitorRecordingResult recordingResult)
		{
			return setRecordingResult(PbOptional.of(recordingResult));
		}

		/**
		 * <h5>TEAMS mode</h5>
		 *
		 * @return TEAMS mode
		 */
		public PbOptional<AnmMonitorTeamsMode> getTeamsMode()
		{
			return this.teamsMode;
		}

		/**
		 * <h5>Set TEAMS mode</h5>
		 *
		 * @param teamsMode TEAMS mode (optional not null)
		 * @return This builder instance
		 */
		public Builder setTeamsMode(PbOptional<AnmMonitorTeamsMode> teamsMode)
		{
			PbArguments.checkNotNull(teamsMode, "teamsMode");

			this.teamsMode = teamsMode;

			return this;
		}

		/**
		 * <h5>Set TEAMS mode (present)</h5>
		 *
		 * @param teamsMode TEAMS mode (not null)
		 * @return This builder instance
		 */
		public Builder setTeamsMode(AnmMonitorTeamsMode teamsMode)
		{
			return setTeamsMode(PbOptional.of(teamsMode));
		}

		/**
		 * <h5>Geo location #1</h5>
		 *
		 * @return Geo location #1
		 */
		public String getGeoLocationOne()
		{
			return this.geoLocationOne;
		}

		/**
		 * <h5>Set geo location #1</h5>
		 *
		 * @param geoLocationOne Geo location #1 (not null)
		 * @return This builder instance
		 */
		public Builder setGeoLocationOne(String geoLocationOne)
		{
			PbArguments.checkNotNull(geoLocationOne, "geoLocationOne");

			this.geoLocationOne = geoLocationOne;

			return this;
		}

		/**
		 * <h5>Geo location #2</h5>
		 *
		 * @return Geo location #2
		 */
		public String getGeoLocationTwo()
		{
			return this.geoLocationTwo;
		}

		/**
		 * <h5>Set geo location #2</h5>
		 *
		 * @param geoLocationTwo Geo location #2 (not null)
		 * @return This builder instance
		 */
		public Builder setGeoLocationTwo(String geoLocationTwo)
		{
			PbArguments.checkNotNull(geoLocationTwo, "geoLocationTwo");

			this.geoLocationTwo = geoLocationTwo;

			return this;
		}

		/**
		 * <h5>User to user info</h5>
		 *
		 * @return User to user info
		 */
		public String getUserToUserInfo()
		{
			return this.userToUserInfo;
		}

		/**
		 * <h5>Set user to user info</h5>
		 *
		 * @param userToUserInfo User to user info (not null)
		 * @return This builder instance
		 */
		public Builder setUserToUserInfo(String userToUserInfo)
		{
			PbArguments.checkNotNull(userToUserInfo, "userToUserInfo");

			this.userToUserInfo = userToUserInfo;

			return this;
		}

		/**
		 * <h5>SIP call ID</h5>
		 *
		 * @return SIP call ID
		 */
		public PbOptional<String> getSipCallId()
		{
			return this.sipCallId;
		}

		/**
		 * <h5>Set SIP call ID (optional)</h5>
		 *
		 * @param sipCallId SIP call ID (optional not null)
		 * @return This builder instance
		 */
		public Builder setSipCallId(PbOptional<String> sipCallId)
		{
			PbArguments.checkNotNull(sipCallId, "sipCallId");

			this.sipCallId = sipCallId;

			return this;
		}

		/**
		 * <h5>Set SIP call ID (present)</h5>
		 *
		 * @param sipCallId SIP call ID (not null)
		 * @return This builder instance
		 */
		public Builder setSipCallId(String sipCallId)
		{
			return setSipCallId(PbOptional.of(sipCallId));
		}

		/**
		 * <h5>MS correlation ID</h5>
		 *
		 * @return MS correlation ID
		 */
		public PbOptional<String> getMsCorrelationId()
		{
			return this.msCorrelationId;
		}

		/**
		 * <h5>Set MS correlation ID (optional)</h5>
		 *
		 * @param msCorrelationId MS correlation ID (optional not null)
		 * @return This builder instance
		 */
		public Builder setMsCorrelationId(PbOptional<String> msCorrelationId)
		{
			PbArguments.checkNotNull(msCorrelationId, "msCorrelationId");

			this.msCorrelationId = msCorrelationId;

			return this;
		}

		/**
		 * <h5>Set MS correlation ID (present)</h5>
		 *
		 * @param msCorrelationId MS correlation ID (not null)
		 * @return This builder instance
		 */
		public Builder setMsCorrelationId(String msCorrelationId)
		{
			return setMsCorrelationId(PbOptional.of(msCorrelationId));
		}

		/**
		 * <h5>STIR attest level</h5>
		 *
		 * @return STIR attest level
		 */
		public AnfeIpcxCallHistoryStirAttestLevel getStirAttestLevel()
		{
			return this.stirAttestLevel;
		}

		/**
		 * <h5>Set STIR attest level</h5>
		 *
		 * @param stirAttestLevel STIR attest level (not null)
		 * @return This builder instance
		 */
		public Builder setStirAttestLevel(AnfeIpcxCallHistoryStirAttestLevel stirAttestLevel)
		{
			PbArguments.checkNotNull(stirAttestLevel, "stirAttestLevel");

			this.stirAttestLevel = stirAttestLevel;

			return this;
		}

		/**
		 * <h5>Build anfe IPCx call object (of builder)</h5>
		 *
		 * @return Anfe IPCx call object
		 */
		public AnfeIpcxCallHistoryCall build()
		{
			// Each call builds a new immutable instance. The builder can go on being used and
			// changed afterwards.
			return new AnfeIpcxCallHistoryCall(this);
		}

		/**
		 * <h5>Store (of builder)</h5>
		 *
		 * @param storeOptions Store options (not null)
		 * @return Anfe IPCx call store
		 */
		public PbStore store(PbStoreOptions storeOptions)
		{
			// Builds a throwaway instance just to store it, so the result always matches what
			// build would produce.
			return build().store(storeOptions);
		}

		@Override
		public int hashCode()
		{
			// Builds a new instance on every call, so the cached hash of that instance gives no
			// saving here. The value changes whenever a setter changes a field, so a builder must
			// not be changed while it is a key in a hashed collection.
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
			{
				return true;
			}

			// Builders equal only other builders, never a built AnfeIpcxCallHistoryCall.
			if ((obj instanceof AnfeIpcxCallHistoryCall.Builder) == false)
			{
				return false;
			}

			AnfeIpcxCallHistoryCall.Builder other =
					(AnfeIpcxCallHistoryCall.Builder)obj;

			// Compares the built snapshots, so two builders are equal exactly when their current
			// field values are equal.
			return this.build().equals(other.build());
		}

		@Override
		public String toString()
		{
			// Builds a snapshot on every call; the output matches the toString of the built
			// object.
			return build().toString();
		}

	}

	/**
	 * Values
	 */
	private enum Values
			implements
			PbStoreField
	{

		/**
		 * The address strings are the keys in persisted stores. Renaming one orphans the values
		 * already stored under the old key: restore will then treat them as missing.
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
		TEL_REMOTE_NUMBER("telRemoteNumber"),
		TEL_REMOTE_NAME("telRemoteName"),
		TEL_ASSERTED_NUMBER("telAssertedNumber"),
		TEL_ASSERTED_NAME("telAssertedName"),
		TEL_REFERRER_NUMBER("telReferrerNumber"),
		TEL_REFERRER_NAME("telReferrerName"),
		TEL_FIRST_REDIRECT_NUMBER("telFirstRedirectNumber"),
		TEL_FIRST_REDIRECT_NAME("telFirstRedirectName"),
		TEL_LAST_REDIRECT_NUMBER("telLastRedirectNumber"),
		TEL_LAST_REDIRECT_NAME("telLastRedirectName"),
		TEL_ELIN_NUMBER("telElinNumber"),
		TEL_ELIN_NAME("telElinName"),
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
		SIP_END_REASON("sipEndReason"),
		TRANSPORT_PROTOCOL("transportProtocol"),
		SIGNALING_PROTOCOL("signalingProtocol"),
		TERMINATED_BY("terminatedBy"),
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
		STIR_ATTEST_LEVEL("stirAttestLevel");

		private final PbStoreAddress address;

		/**
		 * Each address is created once, when the enum is initialized, and then reused for every
		 * store and restore.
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

	/**
	 * Stores
	 */
	private enum Stores
			implements
			PbStoreField
	{

		/**
		 * These addresses hold nested stores rather than single values. They must stay distinct
		 * from the names in Values so that the two kinds never collide in one store.
		 */
		TEL_LOCAL_TAG_SET("telLocalTagSet"),
		TEL_REMOTE_TAG_SET("telRemoteTagSet"),
		TEL_ASSERTED_TAG_SET("telAssertedTagSet"),
		TEL_REFERRER_TAG_SET("telReferrerTagSet"),
		TEL_FIRST_REDIRECT_TAG_SET("telFirstRedirectTagSet"),
		TEL_LAST_REDIRECT_TAG_SET("telLastRedirectTagSet"),
		TEL_ELIN_TAG_SET("telElinTagSet"),
		SIP_CUSTOM_HEADERS("sipCustomHeaders");

		private final PbStoreAddress address;

		private Stores(String address)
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
