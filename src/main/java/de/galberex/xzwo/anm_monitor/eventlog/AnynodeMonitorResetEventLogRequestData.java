/*
 * Carries a required user name and host name, and converts them to and from a PbStore under the
 * "user" and "host" addresses. The constructor rejects null for either value. restore throws a
 * restoration exception that names the missing address, checking user before host. store writes
 * both strings back under the same addresses. Hashing and equality use both strings in that order,
 * and toString shows the stored form.
 */
package de.galberex.xzwo.anm_monitor.eventlog;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;

public final class AnynodeMonitorResetEventLogRequestData {

	private enum Values implements PbStoreField {
		USER("user"), HOST("host");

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
	 * There is no builder, so both values must be known up front; the private constructor rejects
	 * null for either.
	 */
	public static AnynodeMonitorResetEventLogRequestData newInstance(
			final String user, final String host) {
		return new AnynodeMonitorResetEventLogRequestData(user, host);
	}

	public static AnynodeMonitorResetEventLogRequestData restore(
			final PbStore store) throws PbRestorationException {
		PbArguments.checkNotNull(store, "store");

		final PbOptional<String> user = store.getValue(Values.USER
				.getAddress());
		// When both addresses are missing, only the user address is reported, because its check
		// runs first.
		if (!user.isPresent())
			throw PbRestorationException.newMissingAddressInstance(Values.USER
					.getAddress());

		final PbOptional<String> host = store.getValue(Values.HOST
				.getAddress());
		if (!host.isPresent())
			throw PbRestorationException.newMissingAddressInstance(Values.HOST
					.getAddress());

		return new AnynodeMonitorResetEventLogRequestData(user.get(),
				host.get());
	}

	private final String user;
	private final String host;

	private AnynodeMonitorResetEventLogRequestData(final String user,
			final String host) {
		PbArguments.checkNotNull(user, "user");
		PbArguments.checkNotNull(host, "host");
		this.user = user;
		this.host = host;
	}

	public String getUser() {
		return user;
	}

	public String getHost() {
		return host;
	}

	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.USER.getAddress(), user);
		storeBuilder.setValue(Values.HOST.getAddress(), host);
		return storeBuilder.build();
	}

	/**
	 * A lazily cached hash in which zero means "not yet computed".
	 */
	private int hash;

	@Override
	public int hashCode() {
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + user.hashCode();
			result = prime * result + host.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof AnynodeMonitorResetEventLogRequestData))
			return false;

		final AnynodeMonitorResetEventLogRequestData other = (AnynodeMonitorResetEventLogRequestData) obj;
		// This shortcut applies only when both hashes are cached. Different hashes prove
		// inequality without comparing the strings.
		if ((hash != 0) && (other.hash != 0) && (hash != other.hash))
			return false;
		if (!user.equals(other.user))
			return false;
		if (!host.equals(other.host))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// The text form is the store form, so it lists the same user and host addresses that
		// restore reads.
		final PbStore store = store();
		return store.toString();
	}
}
