/*
 * Defines the fixed set of audio events, silence plus sixteen DTMF tones, and gives each one a
 * stored string name and a numeric id. Lookups by string go through PbIdEnums against values(),
 * and normalize turns any iterable of events into an immutable enum set.
 */
package de.galberex.xzwo.media.audio_event;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

public enum MediaAudioEvent implements PbIdEnum
{
	/**
	 * The ids here run from 0 to 16 in declaration order, so today they match the ordinals. Code
	 * that needs the number must still call id(), because inserting a constant shifts ordinals but
	 * leaves these ids as written.
	 */
	SILENCE                  ("MEDIA_AUDIO_EVENT_SILENCE"                ,  0),

	DTMF_0                   ("MEDIA_AUDIO_EVENT_DTMF_0"                 ,  1),
	DTMF_1                   ("MEDIA_AUDIO_EVENT_DTMF_1"                 ,  2),
	DTMF_2                   ("MEDIA_AUDIO_EVENT_DTMF_2"                 ,  3),
	DTMF_3                   ("MEDIA_AUDIO_EVENT_DTMF_3"                 ,  4),
	DTMF_4                   ("MEDIA_AUDIO_EVENT_DTMF_4"                 ,  5),
	DTMF_5                   ("MEDIA_AUDIO_EVENT_DTMF_5"                 ,  6),
	DTMF_6                   ("MEDIA_AUDIO_EVENT_DTMF_6"                 ,  7),
	DTMF_7                   ("MEDIA_AUDIO_EVENT_DTMF_7"                 ,  8),
	DTMF_8                   ("MEDIA_AUDIO_EVENT_DTMF_8"                 ,  9),
	DTMF_9                   ("MEDIA_AUDIO_EVENT_DTMF_9"                 , 10),
	DTMF_A                   ("MEDIA_AUDIO_EVENT_DTMF_A"                 , 11),
	DTMF_B                   ("MEDIA_AUDIO_EVENT_DTMF_B"                 , 12),
	DTMF_C                   ("MEDIA_AUDIO_EVENT_DTMF_C"                 , 13),
	DTMF_D                   ("MEDIA_AUDIO_EVENT_DTMF_D"                 , 14),
	DTMF_ASTERISK            ("MEDIA_AUDIO_EVENT_DTMF_ASTERISK"          , 15),
	DTMF_NUMBER_SIGN         ("MEDIA_AUDIO_EVENT_DTMF_NUMBER_SIGN"       , 16);


	private final String name;
	private final long   id;


	private MediaAudioEvent(final String name, final long id)
	{
		this.name = name;
		this.id   = id;
	}


	/**
	 * Returns the prefixed name rather than name(), so DTMF_5 prints as MEDIA_AUDIO_EVENT_DTMF_5.
	 */
	@Override
	public String toString()
	{
		return this.name;
	}


	@Override
	public long id()
	{
		return this.id;
	}


	public static PbOptional<MediaAudioEvent> fromString(final String value)
	{
		return PbIdEnums.fromString(value, values());
	}

	public static PbOptional<MediaAudioEvent> fromString(final PbOptional<String> value)
	{
		return PbIdEnums.fromString(value, values());
	}


	/**
	 * Guava's immutableEnumSet drops duplicates and iterates in declaration order, so [DTMF_1,
	 * SILENCE, DTMF_1] becomes {SILENCE, DTMF_1}, and an empty iterable yields an empty set.
	 */
	public static ImmutableSet<MediaAudioEvent> normalize(final Iterable<MediaAudioEvent> values)
	{
		PbArguments.checkNotNull(values, "values");

		return Sets.immutableEnumSet(values);
	}
}
