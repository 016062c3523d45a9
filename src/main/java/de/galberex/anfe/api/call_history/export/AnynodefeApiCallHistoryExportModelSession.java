/*
 * Builds a template-facing view of one call history entry. newInstance turns the master or
 * incoming call into at most one inbound call model, and the slave plus the remaining outgoings
 * into an ordered list; every call gets the same concealment counts and base URL. The private
 * constructor resolves the start, end and optional connect times into template dates once, so
 * those getters only read fields. The other getters read the wrapped monitor session on each call,
 * turn absent values into null or a boxed Integer, and translate monitor enums through the export
 * mapping utilities.
 */
package de.galberex.anfe.api.call_history.export;

import static de.galberex.pb.PbArguments.checkNotNull;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbDuration;
import de.galberex.pb.PbOptional;
import de.galberex.http.url.Url;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorCallHistoryCall;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorCallHistoryEntry;
import de.galberex.xzwo.anm_monitor.call_history.AnmMonitorCallHistorySession;

import freemarker.template.SimpleDate;
import freemarker.template.TemplateDateModel;

import java.util.Date;

/**
 * Template model for one call history session. Getters return null rather than an empty Optional
 * so templates can test for absence directly.
 */
public final class AnynodefeApiCallHistoryExportModelSession {
  /**
   * Most getters query this monitor session on every call; only the three time fields are computed
   * from it in advance.
   */
  private final AnmMonitorCallHistorySession session;
  /**
   * Empty when the entry had neither a master nor an incoming call; getIncomingCall and the four
   * Inbound getters check this before reading it.
   */
  private final PbOptional<AnynodefeApiCallHistoryExportModelCall> incomingCall;
  /**
   * Holds the slave first, if there is one, then the entry's outgoings in iteration order; it may
   * be empty.
   */
  private final ImmutableList<AnynodefeApiCallHistoryExportModelCall> outgoingCalls;
  private final SimpleDate startDateTime;
  private final SimpleDate endDateTime;
  /**
   * Kept as an Optional internally and turned into null only inside getConnectDateTime.
   */
  private final PbOptional<SimpleDate> connectDateTime;

  /**
   * The master call, when present, takes the place of the incoming call; the slave call, when
   * present, always comes first among the outgoing calls. All calls share the same concealment
   * counts and base URL.
   */
  public static AnynodefeApiCallHistoryExportModelSession newInstance (
    final AnmMonitorCallHistoryEntry entry,
    final PbIntUnsigned concealedSourceDialStringChars,
    final PbIntUnsigned concealedDestinationDialStringChars,
    final PbIntUnsigned concealedAssertedDialStringChars,
    final PbIntUnsigned concealedReferrerDialStringChars,
    final PbIntUnsigned concealedFirstRedirectDialStringChars,
    final PbIntUnsigned concealedLastRedirectDialStringChars,
    final PbIntUnsigned concealedElinDialStringChars,
    final Url requestBaseUrl) {
    final PbOptional<AnynodefeApiCallHistoryExportModelCall> incomingCall;
    // Master wins over incoming. If both are present, the incoming call is dropped from this
    // model.
    if (entry.getMaster().isPresent()) {
      // The boolean argument is true for the master and slave calls and false for plain incoming
      // and outgoing calls, while the Type argument picks the side.
      incomingCall = PbOptional.of(AnynodefeApiCallHistoryExportModelCall.newInstance(entry.getMaster().get(), AnynodefeApiCallHistoryExportModelCall.Type.INCOMING_CALL, true,
                                                                                    concealedSourceDialStringChars, concealedDestinationDialStringChars,
                                                                                    concealedAssertedDialStringChars, concealedReferrerDialStringChars,
                                                                                    concealedFirstRedirectDialStringChars, concealedLastRedirectDialStringChars,
                                                                                    concealedElinDialStringChars, requestBaseUrl));
    } else if (entry.getIncoming().isPresent()) {
      incomingCall = PbOptional.of(AnynodefeApiCallHistoryExportModelCall.newInstance(entry.getIncoming().get(), AnynodefeApiCallHistoryExportModelCall.Type.INCOMING_CALL, false,
                                                                                    concealedSourceDialStringChars, concealedDestinationDialStringChars,
                                                                                    concealedAssertedDialStringChars, concealedReferrerDialStringChars,
                                                                                    concealedFirstRedirectDialStringChars, concealedLastRedirectDialStringChars,
                                                                                    concealedElinDialStringChars, requestBaseUrl));
    } else {
      incomingCall = PbOptional.empty();
    }
    // Order matters: the slave comes before the other outgoings, so getOutgoingCall and the
    // Outbound getters show the slave when there is one.
    final ImmutableList.Builder<AnynodefeApiCallHistoryExportModelCall> outgoingCallsBuilder = ImmutableList.builder();
    // Example: an entry with slave S and outgoings A and B gives the list [S, A, B]; with no slave
    // it gives [A, B]; with neither, the list is empty and every Outbound getter returns null.
    if (entry.getSlave().isPresent()) {
      outgoingCallsBuilder.add(AnynodefeApiCallHistoryExportModelCall.newInstance(entry.getSlave().get(), AnynodefeApiCallHistoryExportModelCall.Type.OUTGOING_CALL, true,
                                                                                  concealedSourceDialStringChars, concealedDestinationDialStringChars,
                                                                                  concealedAssertedDialStringChars, concealedReferrerDialStringChars,
                                                                                  concealedFirstRedirectDialStringChars, concealedLastRedirectDialStringChars,
                                                                                  concealedElinDialStringChars, requestBaseUrl));
    }
    for (final AnmMonitorCallHistoryCall outgoing : entry.getOutgoings()) {
      outgoingCallsBuilder.add(AnynodefeApiCallHistoryExportModelCall.newInstance(outgoing, AnynodefeApiCallHistoryExportModelCall.Type.OUTGOING_CALL, false,
                                                                                  concealedSourceDialStringChars, concealedDestinationDialStringChars,
                                                                                  concealedAssertedDialStringChars, concealedReferrerDialStringChars,
                                                                                  concealedFirstRedirectDialStringChars, concealedLastRedirectDialStringChars,
                                                                                  concealedElinDialStringChars, requestBaseUrl));
    }
    // build yields an immutable list, so getOutgoingCalls can hand out this field directly without
    // callers being able to change the model.
    final ImmutableList<AnynodefeApiCallHistoryExportModelCall> outgoingCalls = outgoingCallsBuilder.build();

    // Only the session and the two call fields are passed to the constructor; the date fields are
    // derived there from the session.
    return new AnynodefeApiCallHistoryExportModelSession(entry.getSession(), incomingCall, outgoingCalls);
  }

  private AnynodefeApiCallHistoryExportModelSession (final AnmMonitorCallHistorySession session,
                                                     final PbOptional<AnynodefeApiCallHistoryExportModelCall> incomingCall,
                                                     final ImmutableList<AnynodefeApiCallHistoryExportModelCall> outgoingCalls) {
    // These checks run before assignment and before the date work below, which dereferences
    // session.
    checkNotNull(session, "session");
    checkNotNull(incomingCall, "incomingCall");
    checkNotNull(outgoingCalls, "outgoingCalls");
    this.session = session;
    this.incomingCall = incomingCall;
    this.outgoingCalls = outgoingCalls;
    // A raw timestamp, when present, is preferred over the date-time value. Start and end always
    // resolve to a date; connect may stay absent.
    final Date startDate;
    if (session.getStartTimestamp().isPresent()) {
      // new Date treats its argument as milliseconds since the epoch, so the timestamp value is
      // read as such a count.
      startDate = new Date(session.getStartTimestamp().get().getValue());
    } else {
      startDate = session.getStartDateTime().toDate();
    }
    final Date endDate;
    if (session.getEndTimestamp().isPresent()) {
      endDate = new Date(session.getEndTimestamp().get().getValue());
    } else {
      endDate = session.getEndDateTime().toDate();
    }
    // DATETIME tells the template engine to format both date and time parts.
    startDateTime = new SimpleDate(startDate, TemplateDateModel.DATETIME);
    endDateTime = new SimpleDate(endDate, TemplateDateModel.DATETIME);
    // Stays null when the session never connected; the template then sees null.
    Date connectDate = null;
    // Follows the same precedence as start and end, but both sources are optional here; when
    // neither is present, connectDate stays null.
    if (session.getConnectTimestamp().isPresent()) {
      connectDate = new Date(session.getConnectTimestamp().get().getValue());
    } else if (session.getConnectDateTime().isPresent()) {
      connectDate = session.getConnectDateTime().get().toDate();
    }
    if (connectDate != null) {
      connectDateTime = PbOptional.of(new SimpleDate(connectDate, TemplateDateModel.DATETIME));
    } else {
      connectDateTime = PbOptional.empty();
    }
  }

  /**
   * Null when the entry had neither a master nor an incoming call.
   */
  public AnynodefeApiCallHistoryExportModelCall getIncomingCall () {
    return incomingCall.orElse(null);
  }

  /**
   * Returns only the first outgoing call, which is the slave when present. Returns null when there
   * are none.
   */
  public AnynodefeApiCallHistoryExportModelCall getOutgoingCall () {
    // Checking isEmpty first keeps get(0) from throwing on an empty list.
    if (outgoingCalls.isEmpty()) {
      return null;
    } else {
      return outgoingCalls.get(0);
    }
  }

  /**
   * Returns the field itself; because the list is immutable, it can be shared with templates as
   * is.
   */
  public ImmutableList<AnynodefeApiCallHistoryExportModelCall> getOutgoingCalls () {
    return outgoingCalls;
  }

  public TemplateDateModel getStartDateTime () {
    return startDateTime;
  }

  public TemplateDateModel getConnectDateTime () {
    // Returns null when the constructor found neither a connect timestamp nor a connect date-time.
    return connectDateTime.orElse(null);
  }

  public TemplateDateModel getEndDateTime () {
    return endDateTime;
  }

  /**
   * Unlike the connecting and connected durations, this one is always present. It is narrowed to
   * int for the template.
   */
  public int getDuration () {
    return session.getDuration().intValue();
  }

  /**
   * Null when the session has no connecting phase recorded.
   */
  public Integer getConnectingDuration () {
    Integer result = null;
    final PbOptional<PbDuration> connectingDuration = session.getConnectingDuration();
    if (connectingDuration.isPresent()) {
      // Narrowed with intValue, as in getDuration; the boxed Integer lets null stand for an absent
      // phase.
      result = connectingDuration.get().intValue();
    }
    return result;
  }

  public Integer getConnectedDuration () {
    Integer result = null;
    final PbOptional<PbDuration> connectedDuration = session.getConnectedDuration();
    if (connectedDuration.isPresent()) {
      result = connectedDuration.get().intValue();
    }
    return result;
  }

  public AnynodefeApiCallHistoryExportCallResult getResult () {
    // Translation is delegated to the call result mapping utility, with no presence check here,
    // unlike the optional fields further down.
    return AnynodefeApiCallHistoryExportCallResultMappingUtils.from(session.getResult());
  }

  public AnynodefeApiCallHistoryExportPriority getPriority () {
    // The priority mapping never returns null: its Optional overload gives UNKNOWN when the
    // priority is absent, and its other overload returns one of the three real levels.
    return AnynodefeApiCallHistoryExportPriorityMappingUtils.from(session.getPriority());
  }

  public String getNode () {
    // Node and route are passed to the template as their toString text rather than as the
    // monitor's own types.
    if (!session.getNode().isPresent()) {
      return null;
    }
    return session.getNode().get().toString();
  }

  public String getRoute () {
    if (!session.getRoute().isPresent()) {
      return null;
    }
    return session.getRoute().get().toString();
  }

  public AnynodefeApiCallHistoryExportRouteEstablishType getRouteEstablishType () {
    if (!session.getRouteEstablishType().isPresent()) {
      return null;
    }
    return AnynodefeApiCallHistoryExportRouteEstablishTypeMappingUtils.from(session.getRouteEstablishType().get());
  }

  public boolean getUsesRouteSupervision () {
    return session.isUsesRouteSupervision();
  }

  public String getInboundSourceDialString () {
    // incomingCall may hold the master call, so the Inbound getters show master data whenever the
    // entry had a master, even if it also had an incoming call.
    if (!incomingCall.isPresent()) {
      return null;
    }
    return incomingCall.get().getSourceDialString();
  }

  public String getInboundSourceDisplayName () {
    if (!incomingCall.isPresent()) {
      return null;
    }
    return incomingCall.get().getSourceDisplayName();
  }

  public String getInboundDestinationDialString () {
    if (!incomingCall.isPresent()) {
      return null;
    }
    return incomingCall.get().getDestinationDialString();
  }

  public String getInboundDestinationDisplayName () {
    if (!incomingCall.isPresent()) {
      return null;
    }
    return incomingCall.get().getDestinationDisplayName();
  }

  /**
   * The four Outbound getters read only the first outgoing call; any further outgoings appear only
   * through getOutgoingCalls.
   */
  public String getOutboundSourceDialString () {
    if (outgoingCalls.isEmpty()) {
      return null;
    }
    return outgoingCalls.get(0).getSourceDialString();
  }

  public String getOutboundSourceDisplayName () {
    if (outgoingCalls.isEmpty()) {
      return null;
    }
    return outgoingCalls.get(0).getSourceDisplayName();
  }

  public String getOutboundDestinationDialString () {
    if (outgoingCalls.isEmpty()) {
      return null;
    }
    return outgoingCalls.get(0).getDestinationDialString();
  }

  public String getOutboundDestinationDisplayName () {
    if (outgoingCalls.isEmpty()) {
      return null;
    }
    return outgoingCalls.get(0).getDestinationDisplayName();
  }

  public AnynodefeApiCallHistoryExportMediaForwarderMode getMediaForwarderMode () {
    if (!session.getMediaForwarderMode().isPresent()) {
      return null;
    }
    // Uses the inverse table of the media forwarder mapping; for example, monitor TERMINATE is
    // shown as PASSTHROUGH and monitor PASSTHROUGH as BYPASS.
    return AnynodefeApiCallHistoryExportMediaForwarderModeMappingUtils.from(session.getMediaForwarderMode().get());
  }

  public AnynodefeApiCallHistoryExportSessionTerminationOriginator getTerminatedBy () {
    if (!session.getTerminatedBy().isPresent()) {
      return null;
    }
    return AnynodefeApiCallHistoryExportSessionTerminationOriginatorMappingUtils.from(session.getTerminatedBy().get());
  }

  public String getAnynodeVersion () {
    return session.getAnynodeVersion();
  }

  public boolean getUsesRegistration () {
    return session.isUsesRegistration();
  }

  public Integer getCpuUsagePeak () {
    Integer result = null;
    final PbOptional<PbIntUnsigned> cpuUsagePeak = session.getCpuUsagePeak();
    if (cpuUsagePeak.isPresent()) {
      // The resource figures follow the same pattern as the duration getters: absent becomes null,
      // and a present value is narrowed with intValue.
      result = cpuUsagePeak.get().intValue();
    }
    return result;
  }

  public Integer getCpuUsageAverage () {
    Integer result = null;
    final PbOptional<PbIntUnsigned> cpuUsageAverage = session.getCpuUsageAverage();
    if (cpuUsageAverage.isPresent()) {
      result = cpuUsageAverage.get().intValue();
    }
    return result;
  }

  public Integer getMemoryUsagePeak () {
    Integer result = null;
    final PbOptional<PbIntUnsigned> memoryUsagePeak = session.getMemoryUsagePeak();
    if (memoryUsagePeak.isPresent()) {
      result = memoryUsagePeak.get().intValue();
    }
    return result;
  }

  public Integer getMemoryUsageAverage () {
    Integer result = null;
    final PbOptional<PbIntUnsigned> memoryUsageAverage = session.getMemoryUsageAverage();
    if (memoryUsageAverage.isPresent()) {
      result = memoryUsageAverage.get().intValue();
    }
    return result;
  }

  public Integer getInUseSessions () {
    Integer result = null;
    final PbOptional<PbIntUnsigned> inUseSessions = session.getInUseSessions();
    if (inUseSessions.isPresent()) {
      result = inUseSessions.get().intValue();
    }
    return result;
  }

  public String getSystemIdentifier () {
    // These identifiers are already Optional strings, so orElse(null) applies the class's rule
    // that absent values are returned as null.
    return session.getSystemIdentifier().orElse(null);
  }

  public String getSessionIdentifier () {
    return session.getSessionIdentifier().orElse(null);
  }

  public String getInitiatingIpAddress () {
    String result = null;
    if (session.getInitiatingIpAddress().isPresent()) {
      // The address is given to the template as its toString text, or as null when none was
      // recorded.
      result = session.getInitiatingIpAddress().get().toString();
    }
    return result;
  }

  /**
   * An empty redirect target is reported as null, so templates treat "not redirected" the same way
   * as the other absent fields.
   */
  public String getRedirectedTo () {
    final String result = session.getRedirectTo();
    if (result.isEmpty()) {
      return null;
    } else {
      return result;
    }
  }

  /**
   * Hashes the same three fields that equals compares; the derived date fields follow from
   * session.
   */
  @Override
  public int hashCode () {
    // Standard 31-multiplier mix: with component hashes h1, h2 and h3 the result is
    // 31*(31*(31+h1)+h2)+h3, and int overflow simply wraps around.
    final int prime = 31;
    int result = 1;
    result = prime * result + session.hashCode();
    result = prime * result + incomingCall.hashCode();
    result = prime * result + outgoingCalls.hashCode();
    return result;
  }

  @Override
  public boolean equals (final Object obj) {
    if (this == obj) {
      return true;
    }
    // instanceof also returns false for null; since the class is final, no subclass can make the
    // comparison asymmetric.
    if (!(obj instanceof AnynodefeApiCallHistoryExportModelSession)) {
      return false;
    }
    final AnynodefeApiCallHistoryExportModelSession other = (AnynodefeApiCallHistoryExportModelSession)obj;
    // Checks exactly the three fields that hashCode mixes, so equal models always produce the same
    // hash.
    if (!session.equals(other.session)) {
      return false;
    }
    if (!incomingCall.equals(other.incomingCall)) {
      return false;
    }
    if (!outgoingCalls.equals(other.outgoingCalls)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString () {
    // Fixed text, so logging a session does not print dial strings.
    return "[Session]";
  }

}
