package de.galberex.xzwo.mns.transport;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

/**
 * Transport options.
 */
public enum MnsTransportFlag implements PbIdEnum
{
  /**
   * Reject security negotiation failures.
   * <p> Default is to ignore failures.
   * <p> For REQ type transactions only.
   */
  REJECT_ON_SECURITY_NEGOTIATION_FAILURE ("MNS_TRANSPORT_FLAG_REJECT_ON_SECURITY_NEGOTIATION_FAILURE",0),

  /**
   * Reject if no common real time protocols in SDP.
   * <p> Default is to ignore the test.
   * <p> For REQ type transactions only.
   */
  REJECT_ON_EMPTY_RTP_FORMATS ("MNS_TRANSPORT_FLAG_REJECT_ON_EMPTY_RTP_FORMATS",1),

  /**
   * NULL if no common real time protocols in SDP.
   * <p> Default is to ignore the test.
   * <p> For RES type transactions only.
   */
  NULL_ON_SDP_PROTOCOL_MISMATCH ("MNS_TRANSPORT_FLAG_NULL_ON_SDP_PROTOCOL_MISMATCH",2),

  /**
   * NULL if Remote Connection is zero.
   * <p> Default is to ignore the test.
   * <p> For RES type transactions only.
   */
  NULL_ON_REMOTE_CONNECTION_ZERO ("MNS_TRANSPORT_FLAG_NULL_ON_REMOTE_CONNECTION_ZERO",3),

  /**
   * NULL if Remote Port is zero.
   * <p> Default is to ignore the test.
   * <p> For RES type transactions only.
   */
  NULL_ON_REMOTE_PORT_ZERO ("MNS_TRANSPORT_FLAG_NULL_ON_REMOTE_PORT_ZERO",4),

  /**
   * NULL on security negotiation failures.
   * <p> Default is to ignore failures.
   * <p> For RES type transactions only.
   */
  NULL_ON_SECURITY_NEGOTIATION_FAILURE ("MNS_TRANSPORT_FLAG_NULL_ON_SECURITY_NEGOTIATION_FAILURE",5),

  /**
   * NULL on security ambiguity.
   * <p> Default is to ignore ambiguity.
   * <p> For RES type transactions only.
   */
  NULL_ON_SECURITY_AMBIGUITY ("MNS_TRANSPORT_FLAG_NULL_ON_SECURITY_AMBIGUITY",6),

  /**
   * Force SDES rekey when sending SDP while SDES is active.
   * <p> Default is that when SDES is active, then rekey does not generate new keys.
   * <p> For REQ type transactions only.
   */
  SDES_FORCE_REKEY ("MNS_TRANSPORT_FLAG_SDES_FORCE_REKEY",7),

  /**
   * Flip roles of RTP sender/receiver while SDES is active.
   * As a side effect this causes forced SDES rekeying.
   * <p> Default is that when SDES is active, then rekey does not change roles.
   * <p> For REQ transactions only.
   */
  SDES_FLIP_SETUPS ("MNS_TRANSPORT_FLAG_SDES_FLIP_SETUPS",8),

  /**
   * Re-order m-lines in outgoing SDP to match current media modes.
   * <p> Default is to not re-order m-lines. 
   * <p> For REQ transactions only.
   */
  M_LINE_REORDERING ("MNS_TRANSPORT_FLAG_M_LINE_REORDERING",9),

  /**
   * Accepts SDP with no audio but video and vice versa.
   * <p> Default is to match audio with audio and video with video.
   * <p> For RES type transactions only.
   */
  M_LINE_RELAXED_COUNT ("MNS_TRANSPORT_FLAG_M_LINE_RELAXED_COUNT",10),

  /**
   * Use separate counters for audio and video mline order processing.
   * <p> Default is to use single m line index for any kind of media.
   * <p> For RES type transactions only.
   */
  M_LINE_SEPARATE_COUNTERS ("MNS_TRANSPORT_FLAG_M_LINE_SEPARATE_COUNTERS",11),

  /**
   * Allow session-level C_LINE for legacy endpoints.
   * <p> Default is to require a C_LINE in each m section.
   * <p> For REQ type transactions only.
   */
  C_LINE_SESSION_LEVEL ("MNS_TRANSPORT_FLAG_C_LINE_SESSION_LEVEL",12),

  /**
   * Reuse transport channels during transport.
   */
  REUSE_TRANSPORT_CHANNELS("MNS_TRANSPORT_FLAG_REUSE_TRANSPORT_CHANNELS", 13);


  /**
   * The external constant name, such as "MNS_TRANSPORT_FLAG_M_LINE_REORDERING", which is what
   * toString returns and what fromString matches against.
   */
  private final String name;

  private final long id;


  /**
   * The bit position is turned into the flag's id by PbIdEnumSets.id, so each constant needs its
   * own bit for flags to be combined into a set without clashing; a new flag takes the next free
   * bit, 14.
   */
  private MnsTransportFlag(final String name, final int bit) {
    this.name = name;
    this.id = PbIdEnumSets.id(bit);
  }


  /**
   * Returns the prefixed constant name rather than the Java enum name, so text produced here can
   * be read back with fromString.
   */
  @Override
  public String toString() {
    return this.name;
  }


  @Override
  public long id() {
    return this.id;
  }


  /**
   * Turns this string into a transport flag.
   * 
   * @param s
   *          Must be a valid flag name.
   */
  public static PbOptional<MnsTransportFlag> fromString(final String s) {
    // Resolves the text against values(), so only names that toString produces for some constant
    // can resolve; the result is a PbOptional.
    return PbIdEnums.fromString(s,values());
  }


  /**
   * Turns this string into a transport flag.
   * 
   * @param s
   *          Must be a valid flag name.
   */
  public static PbOptional<MnsTransportFlag> fromString(
      final PbOptional<String> s) {
    // Variant for text that may be absent; delegates to PbIdEnums with the same values() table as
    // the plain string form.
    return PbIdEnums.fromString(s,values());
  }


  /**
   * Turns an iterable of transport flags into an immutable set of the flags.
   * 
   * @param values
   *          The flags.
   */
  public static ImmutableSet<MnsTransportFlag> normalize(
      final Iterable<MnsTransportFlag> values) {
    // A null iterable is rejected here before it reaches Guava.
    PbArguments.checkNotNull(values,"values");
    // Guava's immutable enum set drops duplicates and iterates in declaration order, so two inputs
    // holding the same flags give equal sets.
    return Sets.immutableEnumSet(values);
  }
}
