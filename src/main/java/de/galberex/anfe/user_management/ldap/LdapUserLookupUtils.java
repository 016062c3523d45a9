/*
 * Starts a directory search for a single user. The user name is escaped and combined with an
 * optional extra filter, and only the attributes needed to build a lookup result are requested.
 * The connection's PbFutureResult is returned unchanged to the caller.
 */
package de.galberex.anfe.user_management.ldap;

import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbFutureResult;
import de.galberex.pb.PbIntPositive;
import de.galberex.pb.PbOptional;
import de.galberex.crypt.auth.X500Name;
import de.galberex.ldap.LdapConnection;
import de.galberex.ldap.LdapSearchResult;
import de.galberex.ldap.LdapSearchScope;

import java.util.HashSet;

public final class LdapUserLookupUtils {

	public static PbFutureResult<LdapSearchResult, de.galberex.ldap.LdapException> searchUser(
			final LdapConnection ldapConnection, final X500Name baseDN, final LdapSearchScope searchScope,
			final String filter, final PbOptional<PbIntPositive> timeoutSeconds, final String userNameAttribute,
			final PbOptional<String> userDisplayNameAttribute, final PbOptional<String> userEmailAddressAttribute,
			final LdapUserName username) {

		final String filterWithUser;

		final String escapedUsername = escapeFilterValue(username.toString());

		// The filter is inserted unescaped, so it must be empty or a complete parenthesized
		// filter. For example, with attribute uid, user a*b and filter (objectClass=person), the
		// result is (&(uid=a\2ab)(objectClass=person)).
		if (filter.isEmpty()) {

			filterWithUser = '(' + userNameAttribute + '=' + escapedUsername + ')';

		} else {

			filterWithUser = "(&(" + userNameAttribute + '=' + escapedUsername + ')' + filter + ')';

		}

		// A HashSet removes duplicates, for example when the display-name attribute is the same as
		// the user-name attribute. Attribute order in the request is not fixed.
		final HashSet<String> attributes = new HashSet<>();

		attributes.add(userNameAttribute);

		if (userDisplayNameAttribute.isPresent()) {

			attributes.add(userDisplayNameAttribute.get());

		}

		if (userEmailAddressAttribute.isPresent()) {

			attributes.add(userEmailAddressAttribute.get());

		}

		attributes.add("distinguishedName");

		return ldapConnection.search(baseDN, searchScope, filterWithUser, timeoutSeconds, PbOptional.empty(),
				PbIntUnsigned.valueOf(2),

				attributes.toArray(new String[attributes.size()]));

	}

	/**
	 * Replaces backslash, asterisk, both parentheses and NUL with a backslash plus two hex digits,
	 * and copies every other character unchanged. For example, "x(y)" becomes "x\28y\29".
	 */
	private static String escapeFilterValue(final String value) {

		final StringBuilder sb = new StringBuilder(value.length());

		for (int i = 0; i < value.length(); i++) {

			final char c = value.charAt(i);

			switch (c) {
			case '\\':
				sb.append("\\5c");
				break;
			case '*':
				sb.append("\\2a");
				break;
			case '(':
				sb.append("\\28");
				break;
			case ')':
				sb.append("\\29");
				break;
			case '\0':
				sb.append("\\00");
				break;
			default:
				sb.append(c);
				break;
			}

		}

		return sb.toString();

	}

}
