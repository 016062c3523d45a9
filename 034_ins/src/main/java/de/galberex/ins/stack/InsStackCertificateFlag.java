/*
 * Defines the certificate-handling flags of a stack, each with the name returned by toString and
 * an id derived from its bit position through PbIdEnumSets.id. Both fromString overloads resolve a
 * name against all constants through PbIdEnums. normalize builds an immutable flag set and drops
 * DONT_DEMAND_CLIENT whenever DONT_REQUEST_CLIENT is also given.
 */
package de.galberex.ins.stack;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIdEnum;
import de.galberex.pb.PbIdEnumSets;
import de.galberex.pb.PbIdEnums;
import de.galberex.pb.PbOptional;

import java.util.HashSet;
import java.util.Set;

/**
 * Stack certificate flag.
 */
public enum InsStackCertificateFlag implements PbIdEnum
{
	DONT_REQUEST_CLIENT("INS_STACK_CERTIFICATE_FLAG_DONT_REQUEST_CLIENT", 0),
	DONT_DEMAND_CLIENT("INS_STACK_CERTIFICATE_FLAG_DONT_DEMAND_CLIENT", 1),
	DONT_VALIDATE_CLIENT("INS_STACK_CERTIFICATE_FLAG_DONT_VALIDATE_CLIENT", 2),
	DONT_VALIDATE_SERVER("INS_STACK_CERTIFICATE_FLAG_DONT_VALIDATE_SERVER", 3),
	DISABLE_SUBJECT_CHECKS("INS_STACK_CERTIFICATE_FLAG_DISABLE_SUBJECT_CHECKS", 4),
	LENIENT_IP_ADDRESS_SUBJECT_CHECKS("INS_STACK_CERTIFICATE_FLAG_LENIENT_IP_ADDRESS_SUBJECT_CHECKS", 5),
	DISABLE_WILDCARD_PROCESSING("INS_STACK_CERTIFICATE_FLAG_DISABLE_WILDCARD_PROCESSING", 6),
	;

	/**
	 * The bit argument is a position, not the id itself; the stored id comes from PbIdEnumSets.id,
	 * as in InsStackFlag.
	 */
	InsStackCertificateFlag(final String name, final int bit)
	{
		this.name = name;
		this.id = PbIdEnumSets.id(bit);
	}

	@Override
	public String toString() {return name;}
	private final String name;

	public long id() {return id;}
	private final long id;

	public static PbOptional<InsStackCertificateFlag> fromString(String value)
	{
		return PbIdEnums.fromString(value, InsStackCertificateFlag.values());
	}
	public static PbOptional<InsStackCertificateFlag> fromString(PbOptional<String> value)
	{
		return PbIdEnums.fromString(value, InsStackCertificateFlag.values());
	}
	
	/**
	 * Returns a normalized set of stack certificate flags.
	 * 
	 * <p>
	 * The following normalizations are applied:<br>
	 * <ul>
	 * <li>{@code DONT_DEMAND_CLIENT} is removed if {@code DONT_REQUEST_CLIENT} is present
	 *     in values</li>
	 * </ul>
	 */
	public static ImmutableSet<InsStackCertificateFlag> normalize(Iterable<InsStackCertificateFlag> values)
	{
		// contract
		PbArguments.checkNotNull(values, "values");

		// The HashSet collapses duplicates before the final copy, so DONT_DEMAND_CLIENT,
		// DONT_REQUEST_CLIENT, DONT_DEMAND_CLIENT yields only DONT_REQUEST_CLIENT.
		Set<InsStackCertificateFlag> setBuilder = new HashSet<>();

		boolean containsDontRequestClient = false;
		for (InsStackCertificateFlag flag : values)
		{
			if (flag == InsStackCertificateFlag.DONT_REQUEST_CLIENT)
			{
				containsDontRequestClient = true;
			}
			setBuilder.add(flag);
		}

		// The removal waits until the whole input has been read, so the result is the same whether
		// DONT_REQUEST_CLIENT comes before or after DONT_DEMAND_CLIENT.
		if (containsDontRequestClient)
		{
			setBuilder.remove(InsStackCertificateFlag.DONT_DEMAND_CLIENT);
		}

		// Guava copies into an immutable enum set, which iterates in declaration order whatever
		// the input order was.
		return Sets.immutableEnumSet(setBuilder);
	}
}
