/*
 * Holds the state of the migration 20210910 to-do task, namely whether it is running plus an
 * optional error message, and converts it to and from a PbStore. The newInstance methods build
 * values directly, and restore reads back what store() wrote, requiring the running flag. equals
 * and hashCode compare both fields, with the hash cached lazily.
 */
package de.galberex.anfe.planned_migrations.migration20210910;

import de.galberex.anfe.to_do_task.PermissionsToDoTaskOptions;
import de.galberex.anfe.to_do_task.ToDoTaskOptionsUtils;
import de.galberex.anfe.user_management.AccessPrivilege;
import de.galberex.anfe.user_management.Permissions;
import de.galberex.anfe.user_management.ReadWriteAccessPrivilege;
import de.galberex.pb.PbArguments;
import de.galberex.base.Booleans;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

/**
 * Migration 20210910 is running.
 * 
 * Options of the to-do task of the migration 20210910.
 */
public final class Migration20210910ToDoTaskOptions implements
		PermissionsToDoTaskOptions {
	/**
	 * Store keys for the two persisted fields; store() and restore() both go through these, so an
	 * instance written by store() restores to an equal one.
	 */
	private enum Values implements PbStoreField {
		RUNNING("running"), ERROR_MESSAGE("errorMessage");

		private final PbStoreAddress address;

		private Values(final String address) {
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}
	}

	/**
	 * Built once and returned by getMinimumPermissions for every instance, regardless of running
	 * state or error.
	 */
	private static final Permissions MINIMUM_PERMISSIONS;
	static {
		MINIMUM_PERMISSIONS =
				Permissions.Builder.newInstance()
						.setUserInterface(AccessPrivilege.ACCESS)
						.setConfigurationMode(
								ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
						.setBackends(ReadWriteAccessPrivilege.READ_WRITE_ACCESS)
						.build();
	}

	public static Migration20210910ToDoTaskOptions newInstance(
			final boolean running) {
		return new Migration20210910ToDoTaskOptions(running,
				PbOptional.<String> empty());
	}

	public static Migration20210910ToDoTaskOptions newInstance(
			final boolean running, final String errorMessage) {
		PbArguments.checkNotNull(errorMessage, "errorMessage");

		return new Migration20210910ToDoTaskOptions(running,
				PbOptional.of(errorMessage));
	}

	public static Migration20210910ToDoTaskOptions restore(final PbStore store)
			throws PbRestorationException {
		PbArguments.checkNotNull(store, "store");

		PbOptional<Boolean> running = store.getValueBool(Values.RUNNING.getAddress());
		// A store without the running flag cannot be restored and fails, while a missing error
		// message is accepted and yields an empty optional.
		if (!running.isPresent()) {
			throw PbRestorationException
					.newMissingAddressInstance(Values.RUNNING.getAddress());
		}

		final PbOptional<String> errorMessage =
				store.getValue(Values.ERROR_MESSAGE.getAddress());
		return new Migration20210910ToDoTaskOptions(running.get(),
				errorMessage);
	}

	private final boolean running;
	private final PbOptional<String> errorMessage;
	private int hash;

	private Migration20210910ToDoTaskOptions(final boolean running,
			final PbOptional<String> errorMessage) {
		this.running = running;
		this.errorMessage = errorMessage;
	}

	public boolean isRunning() {
		return running;
	}

	public PbOptional<String> getErrorMessage() {
		return errorMessage;
	}

	@Override
	public final String getOptionsType() {
		return "MIGRATION_20210910";
	}

	@Override
	public boolean isImportant() {
		return false;
	}

	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// Writes the same type string that getOptionsType returns, so the stored form carries its
		// own type alongside the field values.
		ToDoTaskOptionsUtils.storeOptionsType(storeBuilder,
				"MIGRATION_20210910");
		storeBuilder.setValueBool(Values.RUNNING.getAddress(), this.running);
		// The error message key is left out when empty, which restore reads back as an empty
		// optional, keeping store and restore symmetric.
		if (errorMessage.isPresent()) {
			storeBuilder.setValue(Values.ERROR_MESSAGE.getAddress(),
					errorMessage.get());
		}

		return storeBuilder.build();
	}

	@Override
	public int hashCode() {
		int h = hash;
		// Zero means not yet computed; if the combined hash happens to be 0 it is simply
		// recomputed on every call, which costs time but not correctness.
		if (h == 0) {
			final int prime = 31;
			h = 1;
			h = prime * h + Booleans.hashCode(running);
			h = prime * h + errorMessage.hashCode();

			hash = h;
		}
		return h;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Migration20210910ToDoTaskOptions)) {
			return false;
		}

		Migration20210910ToDoTaskOptions other = (Migration20210910ToDoTaskOptions) obj;
		// Cached hashes are used only when both sides have computed one; a difference proves
		// inequality, but equal hashes still need the field checks below.
		if (hash != 0 && other.hash != 0) {
			if (hash != other.hash) {
				return false;
			}
		}
		if (running != other.running) {
			return false;
		}
		if (!errorMessage.equals(other.errorMessage)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// The text form is the stored form, so it shows the options type and only the fields that
		// are present.
		return store().toString();
	}

	@Override
	public Permissions getMinimumPermissions() {
		return MINIMUM_PERMISSIONS;
	}
}
