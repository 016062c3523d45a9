/*
 * Immutable value holding the user name, password and authentication backend name sent with a
 * login call. store writes each value as a string under the address of its Values constant, and
 * restore reads the same three addresses back, so the two must stay in step. toString also renders
 * through store. Equality and the cached hash code cover all three fields.
 */
package de.galberex.usr_ipcx;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbRestoreOptions;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.pb.PbStoreOptions;
import de.galberex.usr.UsrPassword;
import de.galberex.usr.UsrUserName;
import de.galberex.usr.auth.UsrAuthBackendName;

public final class UsrIpcxLoginOptions {

	/**
	 * Each constant names one store address, shared by store and restore. Changing its string
	 * changes the stored form, and stores written before the change will no longer restore.
	 */
	private enum Values implements PbStoreField {

		USER_NAME("userName"),
		PASSWORD("password"),
		BACKEND_NAME("backendName");

		private final PbStoreAddress address;

		private Values(String address) {
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return address;
		}

	}

	public static UsrIpcxLoginOptions newInstance(UsrUserName userName, UsrPassword password,
			UsrAuthBackendName backendName) {
		return new UsrIpcxLoginOptions(userName, password, backendName);
	}

	public static UsrIpcxLoginOptions restore(PbStore store, PbRestoreOptions options)
			throws PbRestorationException {
		PbArguments.checkNotNull(store, "store");

		// An empty optional from fromString, whatever its cause, is reported as a missing address.
		// The fields are checked in the order user name, password, backend name, so only the first
		// absent one is named.
		final PbOptional<UsrUserName> userName = UsrUserName.fromString(store.getValue(
				Values.USER_NAME.getAddress()));
		if (!userName.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Values.USER_NAME.getAddress());
		}
		final PbOptional<UsrPassword> password = UsrPassword.fromString(store.getValue(
				Values.PASSWORD.getAddress()));
		if (!password.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Values.PASSWORD.getAddress());
		}
		final PbOptional<UsrAuthBackendName> backendName = UsrAuthBackendName.fromString(
				store.getValue(Values.BACKEND_NAME.getAddress()));
		if (!backendName.isPresent()) {
			throw PbRestorationException.newMissingAddressInstance(Values.BACKEND_NAME.getAddress());
		}

		return newInstance(userName.get(), password.get(), backendName.get());
	}

	private final UsrUserName userName;

	private final UsrPassword password;

	private final UsrAuthBackendName backendName;

	/**
	 * Caches hashCode, with zero meaning not yet computed. A combination whose hash really is zero
	 * is therefore recomputed on every call.
	 */
	private int hash;

	private UsrIpcxLoginOptions(UsrUserName userName, UsrPassword password,
			UsrAuthBackendName backendName) {
		PbArguments.checkNotNull(userName, "userName");
		PbArguments.checkNotNull(password, "password");
		PbArguments.checkNotNull(backendName, "backendName");

		this.userName = userName;
		this.password = password;
		this.backendName = backendName;
	}

	public UsrUserName getUserName() {
		return userName;
	}

	public UsrPassword getPassword() {
		return password;
	}

	public UsrAuthBackendName getBackendName() {
		return backendName;
	}

	public PbStore store(PbStoreOptions options) {
		PbArguments.checkNotNull(options, "options");

		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.USER_NAME.getAddress(), userName.toString());
		storeBuilder.setValue(Values.PASSWORD.getAddress(), password.toString());
		storeBuilder.setValue(Values.BACKEND_NAME.getAddress(), backendName.toString());

		return storeBuilder.build();
	}

	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + userName.hashCode();
			result = prime * result + password.hashCode();
			result = prime * result + backendName.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof UsrIpcxLoginOptions)) {
			return false;
		}
		UsrIpcxLoginOptions other = (UsrIpcxLoginOptions)obj;

		// This shortcut applies only once both objects have cached a hash. Differing hashes prove
		// inequality, while equal or uncomputed hashes fall through to the field comparison.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}

		if (!userName.equals(other.userName)) {
			return false;
		}
		if (!password.equals(other.password)) {
			return false;
		}
		if (!backendName.equals(other.backendName)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		// The text form is built by store with the to-string options rather than being assembled
		// by hand.
		return store(PbStoreOptions.TO_STRING_INSTANCE).toString();
	}

}
