/*
 * Models an RTP payload type number from 0 to 127 as an immutable value, with named constants for
 * several audiovisual, RTCP and dynamic-range numbers. A static block fills a 128-slot cache with
 * the named constants first and fresh instances for every other number, so newInstance and fromInt
 * return the named constant object itself where one exists. newInstance throws on out-of-range
 * numbers, while fromInt returns an empty optional. Equality, hashing, ordering and toString all
 * use the plain number.
 */
package de.galberex.xzwo.rtp;

import com.google.common.collect.ImmutableSortedSet;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;

public final class RtpPayloadType implements Comparable<RtpPayloadType> {

    /**
     * - MUST be >= 0
     * - MUST be <= 127
     */
    public static final int MIN_VALUE = 0x00;
    public static final int MAX_VALUE = 0x7f;

    public static final RtpPayloadType AUDIOVISUAL_PCMU_8000_1      = new RtpPayloadType (0x00);
    public static final RtpPayloadType AUDIOVISUAL_PCMA_8000_1      = new RtpPayloadType (0x08);
    public static final RtpPayloadType AUDIOVISUAL_G722_16000_1     = new RtpPayloadType (0x09);
    public static final RtpPayloadType AUDIOVISUAL_L16_44100_2      = new RtpPayloadType (0x0A);
    public static final RtpPayloadType AUDIOVISUAL_L16_44100_1      = new RtpPayloadType (0x0B);
    public static final RtpPayloadType AUDIOVISUAL_CN_8000          = new RtpPayloadType (0x0D);// comfort noise
    public static final RtpPayloadType AUDIOVISUAL_G729_8000_1      = new RtpPayloadType (0x12);


    public static final RtpPayloadType RTCP_SR                      = new RtpPayloadType (0x48);
    public static final RtpPayloadType RTCP_RR                      = new RtpPayloadType (0x49);
    public static final RtpPayloadType RTCP_SDES                    = new RtpPayloadType (0x4a);
    public static final RtpPayloadType RTCP_BYE                     = new RtpPayloadType (0x4b);
    public static final RtpPayloadType RTCP_APP                     = new RtpPayloadType (0x4c);

    public static final RtpPayloadType DYNAMIC_FIRST                = new RtpPayloadType (0x60);// by default, dynamic payload types should start by this
    public static final RtpPayloadType DYNAMIC_LAST                 = new RtpPayloadType (0x7f);

    /**
     * Sorted sets order their members through compareTo, so AUDIOVISUALS and RTCPS iterate by
     * ascending number; they only need the constants declared above, which are already built here.
     */
    public static final ImmutableSortedSet<RtpPayloadType> AUDIOVISUALS                         = ImmutableSortedSet.of(
            RtpPayloadType.AUDIOVISUAL_PCMU_8000_1          ,
            RtpPayloadType.AUDIOVISUAL_PCMA_8000_1          ,
            RtpPayloadType.AUDIOVISUAL_G722_16000_1         ,
            RtpPayloadType.AUDIOVISUAL_L16_44100_2          ,
            RtpPayloadType.AUDIOVISUAL_L16_44100_1          ,
            RtpPayloadType.AUDIOVISUAL_CN_8000              ,
            RtpPayloadType.AUDIOVISUAL_G729_8000_1          );
    public static final ImmutableSortedSet<RtpPayloadType> RTCPS                                = ImmutableSortedSet.of(
            RtpPayloadType.RTCP_SR                          ,
            RtpPayloadType.RTCP_RR                          ,
            RtpPayloadType.RTCP_SDES                        ,
            RtpPayloadType.RTCP_BYE                         ,
            RtpPayloadType.RTCP_APP                         );
    /**
     * Assigned at the end of the static block below, once CACHE is complete; it then holds all 128
     * values 0 to 127 in ascending order.
     */
    public static final ImmutableSortedSet<RtpPayloadType> ALL;

    /**
     * Index equals the payload number, so MAX_VALUE + 1 = 128 slots cover 0 through 127.
     */
    private static final RtpPayloadType[] CACHE = new RtpPayloadType[MAX_VALUE+1];
    static {
        // The named constants go in before the fill loop so that their slots keep the constant
        // objects; newInstance(8) then returns AUDIOVISUAL_PCMA_8000_1 itself rather than an equal
        // copy. Static initialization runs in textual order, so the constants used here already
        // exist.
        CACHE[RtpPayloadType.AUDIOVISUAL_PCMU_8000_1         .intValue()] = RtpPayloadType.AUDIOVISUAL_PCMU_8000_1         ;
        CACHE[RtpPayloadType.AUDIOVISUAL_PCMA_8000_1         .intValue()] = RtpPayloadType.AUDIOVISUAL_PCMA_8000_1         ;
        CACHE[RtpPayloadType.AUDIOVISUAL_G722_16000_1        .intValue()] = RtpPayloadType.AUDIOVISUAL_G722_16000_1        ;
        CACHE[RtpPayloadType.AUDIOVISUAL_L16_44100_2         .intValue()] = RtpPayloadType.AUDIOVISUAL_L16_44100_2         ;
        CACHE[RtpPayloadType.AUDIOVISUAL_L16_44100_1         .intValue()] = RtpPayloadType.AUDIOVISUAL_L16_44100_1         ;
        CACHE[RtpPayloadType.AUDIOVISUAL_CN_8000             .intValue()] = RtpPayloadType.AUDIOVISUAL_CN_8000             ;
        CACHE[RtpPayloadType.AUDIOVISUAL_G729_8000_1         .intValue()] = RtpPayloadType.AUDIOVISUAL_G729_8000_1         ;
        CACHE[RtpPayloadType.RTCP_SR                         .intValue()] = RtpPayloadType.RTCP_SR                         ;
        CACHE[RtpPayloadType.RTCP_RR                         .intValue()] = RtpPayloadType.RTCP_RR                         ;
        CACHE[RtpPayloadType.RTCP_SDES                       .intValue()] = RtpPayloadType.RTCP_SDES                       ;
        CACHE[RtpPayloadType.RTCP_BYE                        .intValue()] = RtpPayloadType.RTCP_BYE                        ;
        CACHE[RtpPayloadType.RTCP_APP                        .intValue()] = RtpPayloadType.RTCP_APP                        ;
        CACHE[RtpPayloadType.DYNAMIC_FIRST                   .intValue()] = RtpPayloadType.DYNAMIC_FIRST                   ;
        CACHE[RtpPayloadType.DYNAMIC_LAST                    .intValue()] = RtpPayloadType.DYNAMIC_LAST                    ;

        // Every slot still empty gets a new instance, leaving no null for newInstance to return
        // and none for ImmutableSortedSet.copyOf, which rejects null elements.
        for (int i=0; i<CACHE.length; ++i) {
            if (CACHE[i]==null) {
                CACHE[i] = new RtpPayloadType(i);
            }
        }

        ALL = ImmutableSortedSet.copyOf(CACHE);
    }

    /**
     * The range is checked before indexing, so 128 or -1 throws IllegalArgumentException rather
     * than ArrayIndexOutOfBoundsException.
     */
    public static final RtpPayloadType newInstance(int payloadType) {
        if (!isOk(payloadType)) {
            throw new IllegalArgumentException("Invalid status code: "+payloadType);
        }
        return CACHE[payloadType];
    }

    public static PbOptional<RtpPayloadType> fromInt(PbOptional<Integer> payloadType) {
        PbArguments.checkNotNull(payloadType, "payloadType");
        if (payloadType.isPresent()) {
            return fromInt( payloadType.get() );
        }
        return PbOptional.empty();
    }

    /**
     * Example: fromInt(9) gives an optional holding AUDIOVISUAL_G722_16000_1; fromInt(200) gives
     * an empty optional.
     */
    public static final PbOptional<RtpPayloadType> fromInt(int payloadType) {
        if (isOk(payloadType)) {
            return PbOptional.of(newInstance(payloadType));
        }
        return PbOptional.empty();
    }

    public static final boolean isOk(int payloadType) {
        return MIN_VALUE<=payloadType && payloadType<=MAX_VALUE;
    }

    private final int payloadType;

    /**
     * Repeats the range check so that no instance, cached or constant, can carry a number outside
     * 0 to 127.
     */
    private RtpPayloadType(int payloadType) {
        if (!isOk(payloadType)) {
            throw new IllegalArgumentException("Invalid payload type: "+payloadType);
        }
        this.payloadType = payloadType;
    }

    public int intValue() {
        return payloadType;
    }

    /**
     * Covers 0x48 to 0x4c, that is 72 to 76, exactly the numbers of RTCP_SR through RTCP_APP.
     */
    public boolean isRtcp() {
        return payloadType>=0x48 && payloadType<=0x4c;
    }

    /**
     * Covers 0x60 to 0x7f, that is 96 to 127, from DYNAMIC_FIRST to DYNAMIC_LAST inclusive.
     */
    public boolean isDynamic() {
        return payloadType>=0x60 && payloadType<=0x7f;
    }

    @Override
    public int hashCode() {
        return payloadType;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)                return true ;
        if (!(obj instanceof  RtpPayloadType)) return false;
        RtpPayloadType other =  (RtpPayloadType)obj;
        if (payloadType!=other.payloadType) return false;
        return true;
    }

    @Override
    public String toString() {
        return Integer.toString(payloadType);
    }

    /**
     * Ordering by number is what gives AUDIOVISUALS, RTCPS and ALL their ascending iteration
     * order.
     */
    @Override
    public int compareTo(RtpPayloadType other) {
        return PbIntegers.compare(payloadType, other.payloadType);
    }

}
