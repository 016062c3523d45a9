/*
 * Describes a to-do task option that carries no data of its own. getInstance and restore both hand
 * out one shared instance. Its stored form holds only the options type, and it needs
 * user-interface and administration access as its minimum permissions. Equality is identity-based.
 */
package de.galberex.anfe.user_experience_program;

import de.galberex.anfe.to_do_task.PermissionsToDoTaskOptions;
import de.galberex.anfe.to_do_task.ToDoTaskOptionsUtils;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbStore;

/**
 * The user experience program agreement to do task options.
 *
 */
public final class UserExperienceProgramAgreementToDoTaskOptions implements PermissionsToDoTaskOptions
{
	/**
	 * Minimum permissions required.
	 */
	private static final Permissions MINIMUM_PERMISSIONS = Permissions.Builder.newInstance()
			.setUserInterface(AccessPrivilege.ACCESS)
			.setAdministration(AccessPrivilege.ACCESS)
			.build();

	/**
	 * The instance.
	 */
	private static final UserExperienceProgramAgreementToDoTaskOptions INSTANCE = new UserExperienceProgramAgreementToDoTaskOptions();

	/**
	 * Gets the instance.
	 * 
	 * @return the instance
	 */
	public static UserExperienceProgramAgreementToDoTaskOptions getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Restores an instance.
	 *
	 * @param store the store to restore from
	 * @return the instance
	 */
	public static UserExperienceProgramAgreementToDoTaskOptions restore(PbStore store)
	{
		// The store's contents are never read; only null is rejected, so any non-null store
		// restores the shared instance.
		PbArguments.checkNotNull(store, "store");

		// NOP.

		return INSTANCE;
	}

	@Override
	public final String getOptionsType()
	{
		return "USER_EXPERIENCE_PROGRAM_AGREEMENT_TASK";
	}

	@Override
	public boolean isImportant()
	{
		return false;
	}

	public final PbStore store()
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// The type string written here is the same literal getOptionsType returns, so keep the two
		// identical.
		ToDoTaskOptionsUtils.storeOptionsType(storeBuilder, "USER_EXPERIENCE_PROGRAM_AGREEMENT_TASK");
		return storeBuilder.build();
	}

	@Override
	public final int hashCode()
	{
		// Identity hash, consistent with the identity-based equals below.
		return super.hashCode();
	}

	@Override
	public final boolean equals(Object obj)
	{
		// Object identity: results of getInstance and restore are equal to each other because both
		// return the same instance.
		return super.equals(obj);
	}

	@Override
	public final String toString()
	{
		// Renders the stored form, which holds just the options type entry.
		return store().toString();
	}

	@Override
	public Permissions getMinimumPermissions()
	{
		// This shared constant requires ACCESS for both the user interface and administration.
		return MINIMUM_PERMISSIONS;
	}
}
