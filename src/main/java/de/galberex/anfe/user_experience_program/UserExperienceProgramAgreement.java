package de.galberex.anfe.user_experience_program;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

/**
 * User experience program agreement.
 *
 */
public enum UserExperienceProgramAgreement
{
	/**
	 * Agreed.
	 */
	AGREED("AGREED"),
	/**
	 * Declined.
	 */
	DECLINED("DECLINED");

	/**
	 * The name.
	 */
	private final String name;

	/**
	 * Regular object constructor.
	 *
	 * @param name the name
	 */
	private UserExperienceProgramAgreement(String name)
	{
		// The stored name is the external string form parsed back by fromString.
		this.name = name;
	}

	@Override
	public String toString()
	{
		return name;
	}

	/**
	 * @see #toString()
	 */
	public static PbOptional<UserExperienceProgramAgreement> fromString(String value)
	{
		// Lookup is by toString of each constant, so renaming a constant's name string changes
		// what is accepted.
		return Enums.fromString(value, UserExperienceProgramAgreement.values());
	}

	/**
	 * @see #toString()
	 */
	public static PbOptional<UserExperienceProgramAgreement> fromString(PbOptional<String> value)
	{
		return Enums.fromString(value, UserExperienceProgramAgreement.values());
	}
}
