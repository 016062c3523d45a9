/*
 * Pairs an object record name with a free-text comment as an immutable value and converts it to
 * and from a PbStore under the name and comment addresses. restore() requires the name and throws
 * a restoration exception without it, while a missing comment becomes an empty string. Both
 * creation paths end in the private constructor, which rejects null for either field. Equality and
 * hashing use the name and comment, and the hash is cached after its first computation.
 */
package de.galberex.anfe.config.config_status.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/** General {@link ConfigStatusObjectRecord} identity. */
public final class ConfigStatusObjectRecordIdentity {

	public static ConfigStatusObjectRecordIdentity newInstance(CsObjectRecordName name, String comment) {
		return new ConfigStatusObjectRecordIdentity(name, comment);
	}

	public static ConfigStatusObjectRecordIdentity restore(PbStore store) throws PbRestorationException {
		PbArguments.checkNotNull(store, "store");
		PbOptional<CsObjectRecordName> name = CsObjectRecordName.fromString(store
				.getValue(Values.NAME.getAddress()));
		// Only the name is mandatory; a missing one is reported as a missing-address failure, and
		// table restoring skips such an entry.
		if (!name.isPresent()) {
			throw PbRestorationException
					.newMissingAddressInstance(Values.NAME.getAddress());
		}
		PbOptional<String> comment = store.getValue(Values.COMMENT.getAddress());
		return newInstance(name.get(), comment.orElse(""));
	}

	// -- Operations ------------------------------------------------------

	/** Name. */
	public CsObjectRecordName getName() {
		return name;
	}

	/** Comment. */
	public String getComment() {
		return comment;
	}

	/** Returns a {@link Store} which represents {@code this}. */
	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		storeBuilder.setValue(Values.NAME.getAddress(), name);
		storeBuilder.setValue(Values.COMMENT.getAddress(), comment);
		return storeBuilder.build();
	}

	@Override
	@SuppressWarnings("null") // NOTE cache<hash>
	public int hashCode() {
		// 0 marks an uncomputed hash, and the 31-based fold starts at 1; for example, a name hash
		// of 2 and a comment hash of 3 give (31*1+2)*31+3 = 1026.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + name.hashCode();
			result = prime * result + comment.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ConfigStatusObjectRecordIdentity)) {
			return false;
		}
		ConfigStatusObjectRecordIdentity other = (ConfigStatusObjectRecordIdentity) obj;

		// The cached hashes can only shortcut a mismatch; equal or uncomputed hashes still go
		// through the field comparisons.
		if (hash != 0 && other.hash != 0) {
			if (hash != other.hash) {
				return false;
			}
		}

		if (!name.equals(other.name)) {
			return false;
		}
		if (!comment.equals(other.comment)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		return store().toString();
	}

	// -- Inner Classes ---------------------------------------------------

	@SuppressWarnings("synthetic-access") // NOTE build factory
	private static enum Values implements PbStoreField {
		NAME("name"),
		COMMENT("comment"), ;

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

	// -- Internal Operations --------------------------------------------

	private ConfigStatusObjectRecordIdentity(CsObjectRecordName name, String comment) {
		super();
		PbArguments.checkNotNull(name, "name");
		PbArguments.checkNotNull(comment, "comment");

		this.name = name;
		this.comment = comment;
	}

	// -- Fields ----------------------------------------------------------

	private final CsObjectRecordName name;
	private final String comment;

	private int hash;
}
