/*
 * Defines the fixed set of telephony status codes for this package and translates them to and from
 * the TelStatus enum used elsewhere. Each constant carries a text name and a numeric id. The name
 * is returned by toString and matched by fromString when parsing text. The id is exposed through
 * the PbIdEnum interface. The two static converters pair constants by identical names, so a status
 * keeps its meaning when it crosses between the enums; neither converter keeps any state.
 */
package de.galberex.anfe_ipcx.xzwo.tel;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.tel.TelStatus;

/**
 * Ids run from 0 for SUCCESS to 32 for DOMAIN_SPECIFIC_19 in declaration order, so for the
 * constants shown id() equals ordinal(). A new constant needs its own id and a case in both switch
 * statements below, or the converters throw UnimplementedEnumError for it.
 */
public enum AnfeIpcxTelStatus implements PbIdEnum
{
	//@formatter:off
	SUCCESS               ("SUCCESS"               ,  0L) , 
	DIAL_STRING           ("DIAL_STRING"           ,  1L) , 
	NETWORK_PERMISSION    ("NETWORK_PERMISSION"    ,  2L) , 
	NETWORK_CONGESTION    ("NETWORK_CONGESTION"    ,  3L) , 
	NETWORK_EQUIPMENT     ("NETWORK_EQUIPMENT"     ,  4L) , 
	USER_BUSY             ("USER_BUSY"             ,  5L) , 
	USER_REDIRECTED       ("USER_REDIRECTED"       ,  6L) , 
	USER_NOT_RESPONDING   ("USER_NOT_RESPONDING"   ,  7L) , 
	USER_NOT_SELECTED     ("USER_NOT_SELECTED"     ,  8L) , 
	USER_REJECTED         ("USER_REJECTED"         ,  9L) , 
	USER_TERMINATED       ("USER_TERMINATED"       , 10L) , 
	MEDIA_NEGOTIATION     ("MEDIA_NEGOTIATION"     , 11L) , 
	ERROR                 ("ERROR"                 , 12L) , 
	DOMAIN_SPECIFIC_0     ("DOMAIN_SPECIFIC_0"     , 13L) , 
	DOMAIN_SPECIFIC_1     ("DOMAIN_SPECIFIC_1"     , 14L) , 
	DOMAIN_SPECIFIC_2     ("DOMAIN_SPECIFIC_2"     , 15L) , 
	DOMAIN_SPECIFIC_3     ("DOMAIN_SPECIFIC_3"     , 16L) , 
	DOMAIN_SPECIFIC_4     ("DOMAIN_SPECIFIC_4"     , 17L) , 
	DOMAIN_SPECIFIC_5     ("DOMAIN_SPECIFIC_5"     , 18L) , 
	DOMAIN_SPECIFIC_6     ("DOMAIN_SPECIFIC_6"     , 19L) , 
	DOMAIN_SPECIFIC_7     ("DOMAIN_SPECIFIC_7"     , 20L) , 
	DOMAIN_SPECIFIC_8     ("DOMAIN_SPECIFIC_8"     , 21L) , 
	DOMAIN_SPECIFIC_9     ("DOMAIN_SPECIFIC_9"     , 22L) , 
	DOMAIN_SPECIFIC_10    ("DOMAIN_SPECIFIC_10"    , 23L) , 
	DOMAIN_SPECIFIC_11    ("DOMAIN_SPECIFIC_11"    , 24L) , 
	DOMAIN_SPECIFIC_12    ("DOMAIN_SPECIFIC_12"    , 25L) , 
	DOMAIN_SPECIFIC_13    ("DOMAIN_SPECIFIC_13"    , 26L) , 
	DOMAIN_SPECIFIC_14    ("DOMAIN_SPECIFIC_14"    , 27L) , 
	DOMAIN_SPECIFIC_15    ("DOMAIN_SPECIFIC_15"    , 28L) , 
	DOMAIN_SPECIFIC_16    ("DOMAIN_SPECIFIC_16"    , 29L) , 
	DOMAIN_SPECIFIC_17    ("DOMAIN_SPECIFIC_17"    , 30L) , 
	DOMAIN_SPECIFIC_18    ("DOMAIN_SPECIFIC_18"    , 31L) , 
	DOMAIN_SPECIFIC_19    ("DOMAIN_SPECIFIC_19"    , 32L) 
	//@formatter:on
	;

	/**
	 * Text form of the constant; each one repeats the Java constant name exactly, so toString
	 * gives the same text as name().
	 */
	private final String name;

	/**
	 * Numeric id returned by id(); it is fixed per constant in the declarations above rather than
	 * computed from position.
	 */
	private final long id;

	private AnfeIpcxTelStatus(String name, long id)
	{
		this.name = name;
		this.id = id;
	}

	@Override
	public String toString()
	{
		return this.name;
	}

	public long id()
	{
		return this.id;
	}

	/**
	 * Parses text by handing all 33 constants to PbIdEnums, so any declared status can match. The
	 * result is a PbOptional, which callers such as the list builder's restore check with
	 * isPresent before use.
	 */
	public static PbOptional<AnfeIpcxTelStatus> fromString(String value)
	{
		return PbIdEnums.fromString(value, values());
	}

	/**
	 * Overload for text that may itself be absent; it passes the optional straight to PbIdEnums
	 * with the same constant array.
	 */
	public static PbOptional<AnfeIpcxTelStatus> fromString(PbOptional<String> value)
	{
		return PbIdEnums.fromString(value, values());
	}

	/**
	 * Maps a TelStatus onto the constant with the same name; for example TelStatus.USER_BUSY
	 * becomes USER_BUSY, whose id is 5. A null argument is rejected by PbArguments before the
	 * switch. Any TelStatus constant without a case here falls to the default and raises
	 * UnimplementedEnumError instead of returning null.
	 */
	public static AnfeIpcxTelStatus fromXzwo(TelStatus xzwoStatus)
	{
		PbArguments.checkNotNull(xzwoStatus, "xzwoStatus");
//@formatter:off
		switch (xzwoStatus)
		{
			case SUCCESS             : return SUCCESS;
			case DIAL_STRING         : return DIAL_STRING;
			case NETWORK_PERMISSION  : return NETWORK_PERMISSION;
			case NETWORK_CONGESTION  : return NETWORK_CONGESTION;
			case NETWORK_EQUIPMENT   : return NETWORK_EQUIPMENT;
			case USER_BUSY           : return USER_BUSY;
			case USER_REDIRECTED     : return USER_REDIRECTED;
			case USER_NOT_RESPONDING : return USER_NOT_RESPONDING;
			case USER_NOT_SELECTED   : return USER_NOT_SELECTED;
			case USER_REJECTED       : return USER_REJECTED;
			case USER_TERMINATED     : return USER_TERMINATED;
			case MEDIA_NEGOTIATION   : return MEDIA_NEGOTIATION;
			case ERROR               : return ERROR;
			case DOMAIN_SPECIFIC_0   : return DOMAIN_SPECIFIC_0;
			case DOMAIN_SPECIFIC_1   : return DOMAIN_SPECIFIC_1;
			case DOMAIN_SPECIFIC_2   : return DOMAIN_SPECIFIC_2;
			case DOMAIN_SPECIFIC_3   : return DOMAIN_SPECIFIC_3;
			case DOMAIN_SPECIFIC_4   : return DOMAIN_SPECIFIC_4;
			case DOMAIN_SPECIFIC_5   : return DOMAIN_SPECIFIC_5;
			case DOMAIN_SPECIFIC_6   : return DOMAIN_SPECIFIC_6;
			case DOMAIN_SPECIFIC_7   : return DOMAIN_SPECIFIC_7;
			case DOMAIN_SPECIFIC_8   : return DOMAIN_SPECIFIC_8;
			case DOMAIN_SPECIFIC_9   : return DOMAIN_SPECIFIC_9;
			case DOMAIN_SPECIFIC_10  : return DOMAIN_SPECIFIC_10;
			case DOMAIN_SPECIFIC_11  : return DOMAIN_SPECIFIC_11;
			case DOMAIN_SPECIFIC_12  : return DOMAIN_SPECIFIC_12;
			case DOMAIN_SPECIFIC_13  : return DOMAIN_SPECIFIC_13;
			case DOMAIN_SPECIFIC_14  : return DOMAIN_SPECIFIC_14;
			case DOMAIN_SPECIFIC_15  : return DOMAIN_SPECIFIC_15;
			case DOMAIN_SPECIFIC_16  : return DOMAIN_SPECIFIC_16;
			case DOMAIN_SPECIFIC_17  : return DOMAIN_SPECIFIC_17;
			case DOMAIN_SPECIFIC_18  : return DOMAIN_SPECIFIC_18;
			case DOMAIN_SPECIFIC_19  : return DOMAIN_SPECIFIC_19;			
			//@formatter:on
			default:
				throw new UnimplementedEnumError(xzwoStatus);
		}
	}

	/**
	 * Reverse of fromXzwo: it returns the TelStatus of the same name, so toXzwo(fromXzwo(s)) gives
	 * s back for every case listed there. Every constant of this enum has a case, so the default
	 * branch is reached only if a constant is added above without a matching line here. Null is
	 * again rejected first.
	 */
	public static TelStatus toXzwo(AnfeIpcxTelStatus status)
	{
		PbArguments.checkNotNull(status, "status");
//@formatter:off
		switch (status)
		{
			case SUCCESS            :  return TelStatus.SUCCESS             ;
			case DIAL_STRING        :  return TelStatus.DIAL_STRING         ;
			case NETWORK_PERMISSION :  return TelStatus.NETWORK_PERMISSION  ;
			case NETWORK_CONGESTION :  return TelStatus.NETWORK_CONGESTION  ;
			case NETWORK_EQUIPMENT  :  return TelStatus.NETWORK_EQUIPMENT   ;
			case USER_BUSY          :  return TelStatus.USER_BUSY           ;
			case USER_REDIRECTED    :  return TelStatus.USER_REDIRECTED     ;
			case USER_NOT_RESPONDING:  return TelStatus.USER_NOT_RESPONDING ;
			case USER_NOT_SELECTED  :  return TelStatus.USER_NOT_SELECTED   ;
			case USER_REJECTED      :  return TelStatus.USER_REJECTED       ;
			case USER_TERMINATED    :  return TelStatus.USER_TERMINATED     ;
			case MEDIA_NEGOTIATION  :  return TelStatus.MEDIA_NEGOTIATION   ;
			case ERROR              :  return TelStatus.ERROR               ;
			case DOMAIN_SPECIFIC_0  :  return TelStatus.DOMAIN_SPECIFIC_0   ;
			case DOMAIN_SPECIFIC_1  :  return TelStatus.DOMAIN_SPECIFIC_1   ;
			case DOMAIN_SPECIFIC_2  :  return TelStatus.DOMAIN_SPECIFIC_2   ;
			case DOMAIN_SPECIFIC_3  :  return TelStatus.DOMAIN_SPECIFIC_3   ;
			case DOMAIN_SPECIFIC_4  :  return TelStatus.DOMAIN_SPECIFIC_4   ;
			case DOMAIN_SPECIFIC_5  :  return TelStatus.DOMAIN_SPECIFIC_5   ;
			case DOMAIN_SPECIFIC_6  :  return TelStatus.DOMAIN_SPECIFIC_6   ;
			case DOMAIN_SPECIFIC_7  :  return TelStatus.DOMAIN_SPECIFIC_7   ;
			case DOMAIN_SPECIFIC_8  :  return TelStatus.DOMAIN_SPECIFIC_8   ;
			case DOMAIN_SPECIFIC_9  :  return TelStatus.DOMAIN_SPECIFIC_9   ;
			case DOMAIN_SPECIFIC_10 :  return TelStatus.DOMAIN_SPECIFIC_10  ;
			case DOMAIN_SPECIFIC_11 :  return TelStatus.DOMAIN_SPECIFIC_11  ;
			case DOMAIN_SPECIFIC_12 :  return TelStatus.DOMAIN_SPECIFIC_12  ;
			case DOMAIN_SPECIFIC_13 :  return TelStatus.DOMAIN_SPECIFIC_13  ;
			case DOMAIN_SPECIFIC_14 :  return TelStatus.DOMAIN_SPECIFIC_14  ;
			case DOMAIN_SPECIFIC_15 :  return TelStatus.DOMAIN_SPECIFIC_15  ;
			case DOMAIN_SPECIFIC_16 :  return TelStatus.DOMAIN_SPECIFIC_16  ;
			case DOMAIN_SPECIFIC_17 :  return TelStatus.DOMAIN_SPECIFIC_17  ;
			case DOMAIN_SPECIFIC_18 :  return TelStatus.DOMAIN_SPECIFIC_18  ;
			case DOMAIN_SPECIFIC_19 :  return TelStatus.DOMAIN_SPECIFIC_19  ;

			//@formatter:on
			default:
				throw new UnimplementedEnumError(status);
		}
	}
}
