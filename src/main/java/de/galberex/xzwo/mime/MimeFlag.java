/*
 * Defines MIME handling flags, each with a text name and a distinct single-bit id, and parses
 * names back to flags through PbIdEnums. The normalize method turns any collection of flags into
 * an immutable set in which RFC 2231 header generation and unicode header generation never both
 * appear.
 */
package de.galberex.xzwo.mime;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbEnumSets;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

import java.util.EnumSet;

public enum MimeFlag implements PbIdEnum {
	PARSE_RFC2231_HEADERS("MIME_FLAG_PARSE_RFC2231_HEADERS", 0x0001L),
	GENERATE_RFC2231_HEADERS("MIME_FLAG_GENERATE_RFC2231_HEADERS", 0x0002L),
	GENERATE_UNICODE_HEADERS("MIME_FLAG_GENERATE_UNICODE_HEADERS", 0x0004L),
	GENERATE_EIGHT_BIT_BODY("MIME_FLAG_GENERATE_EIGHT_BIT_BODY", 0x0008L),
	GENERATE_DISABLE_QUOTED_PRINTABLE("MIME_FLAG_GENERATE_DISABLE_QUOTED_PRINTABLE", 0x0010L);
	
	private final String name;
	private final long id;
	
	private MimeFlag(
		String name,
		long id
		)
	{
		this.name = name;
		this.id = id;
	}
	
	@Override
	public String toString() {
		return name;
	}
	
	public long id() {
		return id;
	}
	
	public static PbOptional<MimeFlag> fromString(
		String value
		)
	{
		return PbIdEnums.<MimeFlag>fromString(value, values());
	}
	
	public static PbOptional<MimeFlag> fromString(
		PbOptional<String> value
		)
	{
		return PbIdEnums.<MimeFlag>fromString(value, values());
	}

	public static ImmutableSet<MimeFlag> normalize(
		Iterable<MimeFlag> values
		)
	{
		PbArguments.checkNotNull(values, "values");
		
		// Copying into an EnumSet drops duplicates and allows a removal without changing the
		// caller's input.
		EnumSet<MimeFlag> newValues = PbEnumSets.copyOf(values, MimeFlag.class);
		
		// RFC 2231 header generation takes precedence over unicode headers
		if (newValues.contains(GENERATE_RFC2231_HEADERS)) {
			// For example, the input {GENERATE_RFC2231_HEADERS, GENERATE_UNICODE_HEADERS} becomes
			// {GENERATE_RFC2231_HEADERS}.
			newValues.remove(GENERATE_UNICODE_HEADERS);
		}
		
		// A Set input equal to the normalized copy is passed as it is. Any other input, such as a
		// List or a set that lost the unicode flag, uses the copy instead.
		return Sets.immutableEnumSet(newValues.equals(values) ? values : newValues);
	}
}
