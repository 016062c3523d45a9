/*
 * Converts a UserTemplate to and from a JSON object, and reads an IPCX user template by storing
 * it, turning that store into JSON and restoring from the JSON. toJson writes the defaultable
 * flags only when they are set or when includeDefaults is true. It always writes the display name,
 * local username and local password, and it puts custom role ids and built-in role names into one
 * shared "roleIds" array. copyWithJson lays the JSON over a builder copied from an existing
 * template, and fromJson starts from the default template. Restoring fails when the display name
 * is missing or blank, or when local login is in effect but the local username or password is
 * absent.
 */
package de.galberex.anfe.rest.users.add_user_tools;

import de.galberex.anfe.rest.DateTimeIsoFormat;
import de.galberex.anfe.rest.users.LdapUserListRest;
import de.galberex.anfe.rest.users.RoleIdSetRest;
import de.galberex.anfe.user_management.LocalUserName;
import de.galberex.anfe.user_management.RoleBuiltIn;
import de.galberex.anfe.user_management.RoleBuiltInSet;
import de.galberex.anfe.user_management.RoleId;
import de.galberex.anfe.user_management.RoleIdSet;
import de.galberex.anfe.user_management.ldap.LdapUserList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbDefaultable;
import de.galberex.base.JsonArray;
import de.galberex.base.JsonElement;
import de.galberex.base.JsonObject;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.anfe.rest.RestIpcxStoreUtils;
import de.galberex.anfe_ipcx.users.AnfeIpcxUserTemplate;
import de.galberex.pb.PbStoreOptions;

/**
 * Restoration and serialization of a {@link UserTemplate} with {@link JsonObject}.
 * 
 * @see JsonObject
 * @see UserTemplate
 */
public final class UserTemplateRest
{
	public static JsonElement toJson(final UserTemplate source, final boolean includeDefaults)
	{
		return toJson(source, includeDefaults, DateTimeIsoFormat.getDefault());
	}

	public static JsonElement toJson(final UserTemplate source, final boolean includeDefaults, final DateTimeIsoFormat iso)
	{
		PbArguments.checkNotNull(source, "source");

		final JsonObject.Builder builder = JsonObject.Builder.newInstance();

		// Each defaultable field follows the same rule: it is skipped while unset unless
		// includeDefaults is true, and when it is written an unset value is swapped for the
		// template default, so the JSON always holds a concrete value.
		final PbDefaultable<Boolean> loginLocally = source.isLoginLocally();
		if (!loginLocally.isDefault() || includeDefaults)
		{
			builder.putBool(Values.LOGIN_LOCALLY.toString(), loginLocally.orDefault(UserTemplate.isLoginLocallyDefault()));
		}
		final PbDefaultable<Boolean> ldapLogin = source.isLdapLogin();
		if (!ldapLogin.isDefault() || includeDefaults)
		{
			builder.putBool(Values.LDAP_LOGIN.toString(), ldapLogin.orDefault(UserTemplate.getLdapLoginDefault()));
		}
		final String displayName = source.getDisplayName();
		// The display name, local username and local password are written whether or not local
		// login is enabled.
		builder.putString(Values.DISPLAY_NAME.toString(), displayName);
		final PbOptional<String> emailAddress = source.getEmailAddress();
		if (emailAddress.isPresent())
		{
			builder.putString(Values.EMAIL_ADDRESS.toString(), emailAddress.get());
		}
		final PbDefaultable<Boolean> enabled = source.isEnabled();
		if (!enabled.isDefault() || includeDefaults)
		{
			builder.putBool(Values.ENABLED.toString(), enabled.orDefault(UserTemplate.isEnabledDefault()));
		}
		final LocalUserName localUsername = source.getLocalUsername();
		builder.putString(Values.LOCAL_USERNAME.toString(), localUsername.toString());
		final String localPassword = source.getLocalPassword();
		builder.putString(Values.LOCAL_PASSWORD.toString(), localPassword);
		final PbDefaultable<UserTemplate.PasswordChange> passwordChange = source.getPasswordChange();
		if (!passwordChange.isDefault() || includeDefaults)
		{
			builder.putString(
					Values.PASSWORD_CHANGE.toString(),
					passwordChange.orDefault(UserTemplate.getPasswordChangeDefault()).toString());
		}

		final LdapUserList ldapAuthentications = source.getLdapAuthentications();
		builder.putArray(Stores.LDAP_AUTHENTICATIONS.toString(), LdapUserListRest.toJsonList(ldapAuthentications));

		final RoleIdSet roleIdSet = source.getRoleIdSet();
		// Custom role ids go first, then the name() of each built-in role is appended to the same
		// array. copyWithJson separates them again by checking each entry against the built-in
		// names before trying RoleId.
		final JsonArray.Builder rolesStoreBuilder = RoleIdSetRest.toJsonList(roleIdSet).newBuilder();
		final RoleBuiltInSet roleBuiltInSet = source.getRoleBuiltInSet();
		for (final RoleBuiltIn roleBuiltIn : roleBuiltInSet)
		{
			rolesStoreBuilder.add(roleBuiltIn.name());
		}
		builder.putArray(Stores.ROLE_IDS.toString(), rolesStoreBuilder.build());

		return builder.build();
	}

	public static UserTemplate fromJson(final JsonObject object) throws PbRestorationException
	{
		// Starting from the default template means any key absent from the JSON keeps its default
		// value.
		return copyWithJson(UserTemplate.getDefaultInstance(), object);
	}

	public static UserTemplate copyWithJson(final UserTemplate source, final JsonObject object) throws PbRestorationException
	{
		PbArguments.checkNotNull(source, "source");
		PbArguments.checkNotNull(object, "object");

		// Keys absent from the JSON keep the value from source, so only the keys that are present
		// override it.
		final UserTemplate.Builder builder = source.newBuilder();

		final PbOptional<Boolean> loginLocally = object.getBool(Values.LOGIN_LOCALLY.toString());
		if (loginLocally.isPresent())
		{
			builder.setLoginLocally(loginLocally.get());
		}
		final PbOptional<Boolean> ldapLogin = object.getBool(Values.LDAP_LOGIN.toString());
		if (ldapLogin.isPresent())
		{
			builder.setLdapLogin(ldapLogin.get());
		}
		final PbOptional<String> displayName = object.getString(Values.DISPLAY_NAME.toString());
		// The name is stored trimmed, so "  Ann " becomes "Ann". A missing value, or one that is
		// only whitespace such as "   ", throws a missing-address exception.
		if (displayName.isPresent() && !displayName.get().trim().isEmpty())
		{
			builder.setDisplayName(displayName.get().trim());
		}
		else
		{
			throw PbRestorationException.newMissingAddressInstance(Values.DISPLAY_NAME.toString());
		}
		final PbOptional<String> emailAddress = object.getString(Values.EMAIL_ADDRESS.toString());
		if (emailAddress.isPresent())
		{
			builder.setEmailAddress(emailAddress.get());
		}
		final PbOptional<Boolean> enabled = object.getBool(Values.ENABLED.toString());
		if (enabled.isPresent())
		{
			builder.setEnabled(enabled.get());
		}

		// loginLocally is applied to the builder before this point, so the check below uses the
		// value from the JSON when it is present, and otherwise the source value or the default. A
		// missing username is an error only when local login is in effect.
		final PbOptional<LocalUserName> localUsername = LocalUserName.fromString(object.getString(Values.LOCAL_USERNAME.toString()));
		if (localUsername.isPresent())
		{
			builder.setLocalUsername(localUsername.get());
		}
		else if (builder.isLoginLocally().orDefault(UserTemplate.isLoginLocallyDefault()))
		{
			throw PbRestorationException.newMissingAddressInstance(Values.LOCAL_USERNAME.toString());
		}
		// This follows the same rule as the username: a missing password is tolerated only when
		// local login is off.
		final PbOptional<String> localPassword = object.getString(Values.LOCAL_PASSWORD.toString());
		if (localPassword.isPresent())
		{
			builder.setLocalPassword(localPassword.get());
		}
		else if (builder.isLoginLocally().orDefault(UserTemplate.isLoginLocallyDefault()))
		{
			throw PbRestorationException.newMissingAddressInstance(Values.LOCAL_PASSWORD.toString());
		}

		// When fromString yields no value, the builder keeps its existing password change setting.
		final PbOptional<UserTemplate.PasswordChange> passwordChange = UserTemplate.PasswordChange.fromString(object
				.getString(Values.PASSWORD_CHANGE.toString()));
		if (passwordChange.isPresent())
		{
			builder.setPasswordChange(passwordChange.get());
		}

		final PbOptional<JsonArray> ldapAuthentications = object.tryGetArray(Stores.LDAP_AUTHENTICATIONS.toString());
		if (ldapAuthentications.isPresent())
		{
			builder.setLdapAuthentications(LdapUserListRest.fromJson(ldapAuthentications.get()));
		}

		// When the array is present, both role sets are replaced as a whole, so an empty array
		// clears every role. Each entry is tried as a built-in role name first and then as a
		// RoleId, and an entry that matches neither is dropped. A null entry fails the assertion.
		final PbOptional<JsonArray> roleIds = object.tryGetArray(Stores.ROLE_IDS.toString());
		if (roleIds.isPresent())
		{
			final RoleBuiltInSet.Builder roleBuiltInSetBuilder = RoleBuiltInSet.Builder.newInstance();
			final RoleIdSet.Builder roleIdSetBuilder = RoleIdSet.Builder.newInstance();

			for (final Object roleIdString : roleIds.get())
			{
				PbAsserts.assertNotNull(roleIdString, "roleIdString");
				final PbOptional<RoleBuiltIn> roleBuiltIn = RoleBuiltIn.fromString(roleIdString.toString());
				if (roleBuiltIn.isPresent())
				{
					roleBuiltInSetBuilder.add(roleBuiltIn.get());
				}
				else
				{
					final PbOptional<RoleId> roleId = RoleId.fromString(roleIdString.toString());
					if (roleId.isPresent())
					{
						roleIdSetBuilder.add(roleId.get());
					}
				}
			}

			builder.setRoleBuiltInSet(roleBuiltInSetBuilder.build());
			builder.setRoleIdSet(roleIdSetBuilder.build());
		}

		return builder.build();
	}

	/**
	 * These are the JSON keys of the scalar entries, and toString returns the key text.
	 */
	private enum Values
	{
		LOGIN_LOCALLY("loginLocally"),
		LDAP_LOGIN("ldapLogin"),
		DISPLAY_NAME("displayName"),
		EMAIL_ADDRESS("emailAddress"),
		ENABLED("enabled"),
		LOCAL_USERNAME("localUsername"),
		LOCAL_PASSWORD("localPassword"),
		PASSWORD_CHANGE("passwordChange"),
		;

		private final String name;

		private Values(final String name)
		{
			PbArguments.checkNotNull(name, "name");
			this.name = name;
		}

		@Override
		public String toString()
		{
			return this.name;
		}
	}

	/**
	 * These are the JSON keys of the array-valued entries.
	 */
	private enum Stores
	{
		// Array
		LDAP_AUTHENTICATIONS("ldapAuthentications"),
		ROLE_IDS("roleIds"),
		;

		private final String name;

		private Stores(final String name)
		{
			PbArguments.checkNotNull(name, "name");
			this.name = name;
		}

		@Override
		public String toString()
		{
			return this.name;
		}
	}

	/**
	 * The class only has static members and is not meant to be instantiated.
	 */
	private UserTemplateRest()
	{
	}

	/**
	 * Reads the IPCX struct as the JSON form it is the store of.
	 */
	public static UserTemplate fromIpcxStruct(final AnfeIpcxUserTemplate source) throws PbRestorationException {
		// The struct is stored with the serialization options, converted to a JSON object and
		// restored over the default template, so every validation rule of copyWithJson applies
		// here too.
		return fromJson(RestIpcxStoreUtils.toJsonObject(source.store(PbStoreOptions.SERIALIZATION_INSTANCE)));
	}
}
