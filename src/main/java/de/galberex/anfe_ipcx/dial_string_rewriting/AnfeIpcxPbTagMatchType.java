/*
 * Lists the four tag match kinds, each with a text name used by toString and fromString and a
 * numeric id. It also converts from PbTagMatchType one value at a time.
 */
package de.galberex.anfe_ipcx.dial_string_rewriting;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;
import de.galberex.base.UnimplementedEnumError;
import de.galberex.xzwo.pb.tag.PbTagMatchType;

public enum AnfeIpcxPbTagMatchType implements PbIdEnum
{
	OR("or", 0),	XOR("xor", 1),
	AND("and", 2),	NOT("not", 3);

	private AnfeIpcxPbTagMatchType(String name, long id)
	{
		this.name = name;
		this.id = id;
	}

	@Override
	public String toString()
	{
		return name;
	}

	public long id()
	{
		return id;
	}

	public static PbOptional<AnfeIpcxPbTagMatchType> fromString(String value)
	{
		return PbIdEnums.fromString(value, AnfeIpcxPbTagMatchType.values());
	}

	public static PbOptional<AnfeIpcxPbTagMatchType> fromString(PbOptional<String> value)
	{
		return PbIdEnums.fromString(value, AnfeIpcxPbTagMatchType.values());
	}

	/**
	 * Maps each constant by identity to the one with the same name. Any other value, null
	 * included, reaches the error branch, so a new PbTagMatchType constant needs its own branch
	 * here.
	 */
	public static AnfeIpcxPbTagMatchType fromPbTagMatchType(PbTagMatchType type)
	{
		if (type == PbTagMatchType.AND)
		{
			return AND;
		}
		else if (type == PbTagMatchType.OR)
		{
			return OR;
		}
		else if (type == PbTagMatchType.NOT)
		{
			return NOT;
		}
		else if (type == PbTagMatchType.XOR)
		{
			return XOR;
		}
		else
		{
			throw new UnimplementedEnumError(type);
		}
	}

	/**
	 * Collapses duplicates into an immutable enum set that iterates in declaration order: OR, XOR,
	 * AND, NOT.
	 */
	public static ImmutableSet<AnfeIpcxPbTagMatchType> normalize(Iterable<AnfeIpcxPbTagMatchType> values)
	{
		PbArguments.checkNotNull(values, "values");
		return Sets.immutableEnumSet(values);
	}

	private final String name;
	private final long id;
}
