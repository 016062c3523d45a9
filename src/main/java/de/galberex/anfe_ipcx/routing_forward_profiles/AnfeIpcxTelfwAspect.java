package de.galberex.anfe_ipcx.routing_forward_profiles;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * This enum comprises all aspects that can be removed/included in/from the information that is logged for a particular call/forward or signaled out by control mechanisms
 * (e.g. which is send with an action menu).
 */
public enum AnfeIpcxTelfwAspect implements PbIdEnum {
  /**
   * The information regarding the session state proceeding side of the source is logged.
   */
  SESSION_STATE_PROCEEDING("PROCEEDING", 0x0L),
 /**
  * The information regarding the session state ringing side of the source is logged.
  */
  SESSION_STATE_RINGING("RINGING", 0x1L),
  /**
   * The information regarding the session state proceeding and ringing side of the source is logged.
   */
  SESSION_STATE_PROCEEDING_RINGING("PROCEEDING_RINGING", 0x2L),
  /**
   * The information regarding the hold state of the source is logged.
   */
  SESSION_STATE_HOLD("HOLD", 0x3L),
  /**
   * The information regarding the ISDN end reason of the source is logged.
   */
  SESSION_STATE_END_REASON("END_REASON", 0x4L),
  /**
   * The information regarding the SIP end reason of the source is logged.
   */
  SESSION_STATE_SIP_END_REASON("SIP_END_REASON", 0x5L),

  /**
   * The information regarding the address of the source is logged.
   */
  SESSION_SIDE_ADDRESS("ADDRESS", 0x6L),
  /**
   * The information regarding the asserted address of the source is logged.
   */
  SESSION_SIDE_ASSERTED_ADDRESS("ASSERTED_ADDRESS", 0x7L),
  /**
   * The information regarding the destination address of the source is logged.
   */
  SESSION_SIDE_DESTINATION_ADDRESS("DESTINATION_ADDRESS", 0x8L),
  /**
   * The information regarding the emergency identification number of the source is logged.
   */
  SESSION_SIDE_ELIN_ADDRESS("ELIN_ADDRESS", 0x9L),
  /**
   * The information regarding the redirection history of the source is logged.
   */
  SESSION_SIDE_REDIRECT_HISTORY("REDIRECT_HISTORY", 0xaL),
  /**
   * The information regarding the address of the side that issued a transfer is logged.
   */
  SESSION_SIDE_TRANSFERRER_ADDRESS("TRANSFERRER_ADDRESS", 0xbL),
  /**
   * The information regarding the user of the source is logged.
   */
  SESSION_SIDE_USER("USER", 0xcL),
  /**
   * The information regarding user/number of the destination of the source is logged.
   */
  SESSION_SIDE_DESTINATION_USER("DESTINATION_USER", 0xdL),
  /**
   * The information indicating the active apparent state of the source is logged.
   */
  SESSION_SIDE_ACTIVE_APPARENT_STATE("ACTIVE_APPARENT_STATE", 0xeL),
  /**
   * The information indicating the priority of the source is logged.
   */
  SESSION_SIDE_PRIORITY("PRIORITY", 0xfL),

  /**
   * The information regarding the known SIP address of the source is logged, this includes any Contact and URI address attributes.
   */
  SESSION_SIDE_SIP_ADDRESS("SIP_ADDRESS", 0x10L),
  /**
   * The information regarding the asserted address of the source is logged.
   */
  SESSION_SIDE_SIP_ASSERTED_ADDRESS("SIP_ASSERTED_ADDRESS", 0x11L),
  /**
   * The information regarding the destination SIP address of the source is logged.
   */
  SESSION_SIDE_SIP_DESTINATION_ADDRESS("SIP_DESTINATION_ADDRESS", 0x12L),
  /**
   * The information regarding the emergency identification number of the source is logged.
   */
  SIP_ELIN_ADDRESS("SIP_ELIN_ADDRESS", 0x13L),
  /**
   * The information regarding the redirection history of the source is logged.
   */
  SESSION_SIDE_SIP_REDIRECT_HISTORY("SIP_REDIRECT_HISTORY", 0x14L),
  /**
   * The information regarding the referrer address of the source is logged.
   */
  SESSION_SIDE_SIP_REFERRER_ADDRESS("SIP_REFERRER_ADDRESS", 0x15L),
  /**
   * The information indicating the priority of the source is logged.
   */
  SESSION_SIDE_SIP_PRIORITY("SIP_PRIORITY", 0x16L),
  /**
   * The information indicating the privacy setting of the source is logged.
   */
  SESSION_SIDE_SIP_PRIVACY("SIP_PRIVACY", 0x17L),

  /**
   * The contents of any Call-Info header received or transmitted from the source is logged.
   */
  SESSION_SIDE_SIP_HEADER_CALL_INFO("SIP_HEADER_CALL_INFO", 0x18L),
  /**
   * The contents of any Diversion header received or transmitted from the source is logged.
   */
  SESSION_SIDE_SIP_HEADER_DIVERSION("SIP_HEADER_DIVERSION", 0x19L),
  /**
   * The contents of any History-info header received or transmitted from the source is logged.
   */
  SESSION_SIDE_SIP_HEADER_HISTORY_INFO("SIP_HEADER_HISTORY_INFO", 0x1aL),
  /**
   * The contents of any Organization header received or transmitted from the source is logged.
   */
  SESSION_SIDE_SIP_HEADER_ORGANIZATION("SIP_HEADER_ORGANIZATION", 0x1bL),
  /**
   * The contents of any P-Asserted-Identity header received or transmitted from the source is logged.
   */
  SESSION_SIDE_SIP_HEADER_P_ASSERTED_IDENTITY("SIP_HEADER_P_ASSERTED_IDENTITY", 0x1cL),
  /**
   * The contents of any P-Called-Party-Id header received or transmitted from the source is logged.
   */
  SESSION_SIDE_SIP_HEADER_P_CALLED_PARTY_ID("SIP_HEADER_P_CALLED_PARTY_ID", 0x1dL),
  /**
   * The contents of any P-Preferred-Identity header received or transmitted from the source is logged.
   */
  SESSION_SIDE_SIP_HEADER_P_PREFERRED_IDENTITY("SIP_HEADER_P_PREFERRED_IDENTITY", 0x1eL),
  /**
   * The contents of any Priority header received or transmitted from the source is logged.
   */
  SESSION_SIDE_SIP_HEADER_PRIORITY("SIP_HEADER_PRIORITY", 0x1fL),
  /**
   * The contents of any Privacy header received or transmitted from the source is logged.
   */
  SESSION_SIDE_SIP_HEADER_PRIVACY("SIP_HEADER_PRIVACY", 0x20L),
  /**
   * The contents of any Referred-By header received or transmitted from the source is logged.
   */
  SESSION_SIDE_SIP_HEADER_REFERRED_BY("SIP_HEADER_REFERRED_BY", 0x21L),
  /**
   * The contents of any Remote-Party-ID header received or transmitted from the source is logged.
   */
  SESSION_SIDE_SIP_HEADER_REMOTE_PARTY_ID("SIP_HEADER_REMOTE_PARTY_ID", 0x22L),
  /**
   * The contents of any Server header received or transmitted from the source is logged.
   */
  SESSION_SIDE_SIP_HEADER_SERVER("SIP_HEADER_SERVER", 0x23L),
  /**
   * The contents of any Subject header received or transmitted from the source is logged.
   */
  SESSION_SIDE_SIP_HEADER_SUBJECT("SIP_HEADER_SUBJECT", 0x24L),
  /**
   * The contents of any User-Agent header received or transmitted from the source is logged.
   */
  SESSION_SIDE_SIP_HEADER_USER_AGENT("SIP_HEADER_USER_AGENT", 0x25L),
  /**
   * The contents of any P-Access-Network-Info header received or transmitted from the source is logged.
   */
  SESSION_SIDE_SIP_SIPSNX_HEADER_P_ACCESS_NETWORK_INFO("SIP_SIPSNX_HEADER_P_ACCESS_NETWORK_INFO", 0x26L),
  /**
   * Any SIPGEO event received or transmitted from the source is logged.
   */
  SIP_SIPGEO_MESSAGE("SIP_SIPGEO_MESSAGE", 0x27L),

  /**
   * The contents of any NOTIFY SIP INFO received from the source is logged.
   */
  NOTIFY_SIP_INFO("NOTIFY_SIP_INFO", 0x28L),
  /**
   * The contents of any NOTIFY SIP REFER received from the source is logged, this includes the Referred-By, Replaces and User-To-User header.
   */
  NOTIFY_SIP_REFER("NOTIFY_SIP_REFER", 0x29L),
  /**
   * The destination SIP address of any NOTIFY SIP REFER received from the source is logged.
   */
  NOTIFY_SIP_REFER_SIP_DESTINATION_ADDRESS("NOTIFY_SIP_REFER_SIP_DESTINATION_ADDRESS", 0x2aL),
  /**
   * The contents of any NOTIFY SIP REFER Replaces header received from the source is logged.
   */
  NOTIFY_SIP_REFER_SIP_HEADER_REPLACES("NOTIFY_SIP_REFER_SIP_HEADER_REPLACES", 0x2bL),
  /**
   * The contents of any NOTIFY SIP REFER Referred-By header received from the source is logged.
   */
  NOTIFY_SIP_REFER_SIP_HEADER_REFERRED_BY("NOTIFY_SIP_REFER_SIP_HEADER_REFERRED_BY", 0x2cL),
  /**
   * The contents of any NOTIFY SIP REFER User-To-User header received from the source is logged.
   */
  NOTIFY_SIP_REFER_SIP_HEADER_USER_TO_USER("NOTIFY_SIP_REFER_SIP_HEADER_USER_TO_USER", 0x2dL),

  /**
   * The contents of any MWI request received or transmitted from the source is logged.
   */
  MWI_REQUEST_SIP_SOURCE_ADDRESS("MWI_REQUEST_SIP_SOURCE_ADDRESS", 0x2eL),
  /**
   * The contents of any MWI request received or transmitted from the adressee is logged.
   */
  MWI_REQUEST_SIP_DESTINATION_ADDRESS("MWI_REQUEST_SIP_DESTINATION_ADDRESS", 0x2fL),
  /**
   * The contents of any MWI reason response received or transmitted from the source is logged.
   */
  MWI_RESPONSE_REASON("MWI_RESPONSE_REASON", 0x30L),
  /**
   * The contents of any MWI SIP reason response received or transmitted from the source is logged.
   */
  MWI_RESPONSE_SIP_REASON("MWI_RESPONSE_SIP_REASON", 0x31L),
  /**
   * Each constant carries a string name and a numeric id; both are part of the stored or exchanged
   * form, so renaming or renumbering a constant changes what existing data decodes to.
   */
  ;

  private final String name;
  private final long id;

  private AnfeIpcxTelfwAspect(String name, long id) {
    this.name = name;
    this.id = id;
  }

  @Override
  public String toString() {
    // Returns the short external name, not the constant name, for example "RINGING" for
    // SESSION_STATE_RINGING; AnfeIpcxTelfwAspectSelection stores this string.
    return this.name;
  }

  @Override
  public long id() {
    return this.id;
  }

  /**
   * Lookup uses the value list of this enum; a string that matches no constant gives an absent
   * optional rather than an exception.
   */
  public static PbOptional<AnfeIpcxTelfwAspect> fromString(String value) {
    return PbIdEnums.fromString(value, values());
  }

  /**
   * Overload for values read from a store, where the field itself may be absent.
   */
  public static PbOptional<AnfeIpcxTelfwAspect> fromString(PbOptional<String> value) {
    return PbIdEnums.fromString(value, values());
  }

  /**
   * Normalize the values of this enumeration type.
   *
   * @param values
   *          any set of values of the enumeration type
   *
   * @return set with identical elements without duplicates
   */
  public static ImmutableSet<AnfeIpcxTelfwAspect> normalize(Iterable<AnfeIpcxTelfwAspect> values) {
    PbArguments.checkNotNull(values, "values");
    // The enum set removes duplicates and keeps the result in declaration order, whatever order
    // the input had.
    return Sets.immutableEnumSet(values);
  }
}
