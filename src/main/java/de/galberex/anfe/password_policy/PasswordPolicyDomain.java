/*
 * Lists the two domains a password policy can belong to; toString returns each constant's fixed
 * string, and both fromString overloads map text back through Enums.fromString, returning an
 * optional.
 */
package de.galberex.anfe.password_policy;

import de.galberex.base.Enums;
import de.galberex.pb.PbOptional;

public enum PasswordPolicyDomain {

	USER_MANAGEMENT("USER_MANAGEMENT"),
	CONFIG_USER_DIRECTORY("CONFIG_USER_DIRECTORY");

	private final String name;

	private PasswordPolicyDomain(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

	public static PbOptional<PasswordPolicyDomain> fromString(String value) {
		return Enums.fromString(value, values());
	}

	public static PbOptional<PasswordPolicyDomain> fromString(PbOptional<String> value) {
		return Enums.fromString(value, values());
	}
}
