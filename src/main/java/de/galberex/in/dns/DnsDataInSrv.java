/*
 * Represents one SRV record's data (priority, weight, port and target), built from typed values,
 * from plain ints and a string, from the space-separated text form, or from a PbStore. parse
 * checks each numeric part with PbShortUnsigned.isOk before converting it and reads the target
 * through IdnaDomainName.fromAscii. restore reads the same four fields under the Values enum
 * addresses that store() writes. toString prints the fields space-separated in the order parse
 * reads them. Ordering sorts by priority, weight, target, then port, while equality and hashing
 * compare all four fields.
 */
package de.galberex.in.dns;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbShortUnsigned;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.in.dns.simplification.IdnaDomainName;

/**
 * Immutable data structure that represents {@code IN SRV} resource record in DNS zone.
 *
 */
public final class DnsDataInSrv implements Comparable<DnsDataInSrv> {

	public static DnsDataInSrv newInstance(final PbShortUnsigned priority, final PbShortUnsigned weight, final PbShortUnsigned port,
			final IdnaDomainName target) {

		return new DnsDataInSrv(priority, weight, port, target);

	}

	/**
	 * Converts each int through PbShortUnsigned.valueOf and the target through
	 * IdnaDomainName.newInstance, unlike parse, which checks ranges first and reports failures as
	 * PbParsingException.
	 */
	public static DnsDataInSrv newInstance(final int priority, final int weight, final int port, final String target) {

		return DnsDataInSrv.newInstance(PbShortUnsigned.valueOf(priority), PbShortUnsigned.valueOf(weight), PbShortUnsigned.valueOf(port),
				IdnaDomainName.newInstance(target));

	}

	public static DnsDataInSrv parse(final String srvStr) throws PbParsingException {

		PbArguments.checkNotNull(srvStr, "srvStr");

		// Splits on single spaces: "10 5 5060 a.b" gives four parts, while a double space inserts
		// an empty part and fails the count check. Trailing spaces are dropped by String.split.
		final String[] srvParts = srvStr.split(" ");

		if (srvParts.length != 4) {

			throw PbParsingException.newInstance("Invalid part count: " + srvStr);

		}

		final int priorityInt;

		try {

			// Integer.parseInt accepts a sign, so "-1" parses here and then meets the isOk range
			// check, which reports it as out of range rather than as a format error.
			priorityInt = Integer.parseInt(srvParts[0]);

		}
		catch (final NumberFormatException e) {

			throw PbParsingException.newInstance("Invalid priority: " + srvParts[0], e);

		}

		if (!PbShortUnsigned.isOk(priorityInt)) {

			throw PbParsingException.newInstance("Out of range priority: " + priorityInt);

		}

		final int weightInt;

		try {

			weightInt = Integer.parseInt(srvParts[1]);

		}
		catch (final NumberFormatException e) {

			throw PbParsingException.newInstance("Invalid weight: " + srvParts[1], e);

		}

		if (!PbShortUnsigned.isOk(weightInt)) {

			throw PbParsingException.newInstance("Out of range weight: " + weightInt);

		}

		final int portInt;

		try {

			portInt = Integer.parseInt(srvParts[2]);

		}
		catch (final NumberFormatException e) {

			throw PbParsingException.newInstance("Invalid port: " + srvParts[2], e);

		}

		if (!PbShortUnsigned.isOk(portInt)) {

			throw PbParsingException.newInstance("Out of range port: " + portInt);

		}

		// fromAscii returns empty for text it does not accept, and that case becomes a
		// PbParsingException naming the raw part.
		final PbOptional<IdnaDomainName> target = IdnaDomainName.fromAscii(srvParts[3]);

		if (!target.isPresent()) {

			throw PbParsingException.newInstance("Invalid target: " + srvParts[3]);

		}

		return DnsDataInSrv.newInstance(PbShortUnsigned.valueOf(priorityInt), PbShortUnsigned.valueOf(weightInt),
				PbShortUnsigned.valueOf(portInt), target.get());

	}

	public static DnsDataInSrv restore(final PbStore store) throws PbRestorationException {

		PbArguments.checkNotNull(store, "store");

		// Whatever makes fromInt return empty for a field is reported as a missing address for
		// that field; the same pattern repeats for weight, port and target.
		final PbOptional<PbShortUnsigned> priority = PbShortUnsigned.fromInt(store.getValueInt(Values.PRIORITY.getAddress()));

		if (!priority.isPresent()) {

			throw PbRestorationException.newMissingAddressInstance(Values.PRIORITY.getAddress());

		}

		final PbOptional<PbShortUnsigned> weight = PbShortUnsigned.fromInt(store.getValueInt(Values.WEIGHT.getAddress()));

		if (!weight.isPresent()) {

			throw PbRestorationException.newMissingAddressInstance(Values.WEIGHT.getAddress());

		}

		final PbOptional<PbShortUnsigned> port = PbShortUnsigned.fromInt(store.getValueInt(Values.PORT.getAddress()));

		if (!port.isPresent()) {

			throw PbRestorationException.newMissingAddressInstance(Values.PORT.getAddress());

		}

		final PbOptional<IdnaDomainName> target = IdnaDomainName.fromString(store.getValue(Values.TARGET.getAddress()));

		if (!target.isPresent()) {

			throw PbRestorationException.newMissingAddressInstance(Values.TARGET.getAddress());

		}

		return DnsDataInSrv.newInstance(priority.get(), weight.get(), port.get(), target.get());

	}

	private final PbShortUnsigned priority;
	private final PbShortUnsigned weight;
	private final PbShortUnsigned port;
	private final IdnaDomainName target;
	/**
	 * Cached hash code where 0 means not yet computed.
	 */
	private int hash;

	private DnsDataInSrv(final PbShortUnsigned priority, final PbShortUnsigned weight, final PbShortUnsigned port, final IdnaDomainName target) {

		PbArguments.checkNotNull(priority, "priority");
		PbArguments.checkNotNull(weight, "weight");
		PbArguments.checkNotNull(port, "port");
		PbArguments.checkNotNull(target, "target");

		this.priority = priority;
		this.weight = weight;
		this.port = port;
		this.target = target;

	}

	public PbShortUnsigned getPriority() {

		return this.priority;

	}

	public PbShortUnsigned getWeight() {

		return this.weight;

	}

	public PbShortUnsigned getPort() {

		return this.port;

	}

	public IdnaDomainName getTarget() {

		return this.target;

	}

	public PbStore store() {

		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// Writes under the same Values addresses that restore reads, with numbers stored as plain
		// ints via intValue.
		storeBuilder.setValueInt(Values.PRIORITY.getAddress(), this.priority.intValue());
		storeBuilder.setValueInt(Values.WEIGHT.getAddress(), this.weight.intValue());
		storeBuilder.setValueInt(Values.PORT.getAddress(), this.port.intValue());
		storeBuilder.setValue(Values.TARGET.getAddress(), this.target);

		return storeBuilder.build();

	}

	@Override
	public int hashCode() {

		int result = this.hash;

		if (result == 0) {

			// Combines the four fields with the 31 multiplier in the same order that equals
			// compares them.
			final int prime = 31;
			result = 1;
			result = (prime * result) + this.priority.hashCode();
			result = (prime * result) + this.weight.hashCode();
			result = (prime * result) + this.port.hashCode();
			result = (prime * result) + this.target.hashCode();

			this.hash = result;

		}

		return result;

	}

	@Override
	public boolean equals(final Object obj) {

		if (this == obj) {

			return true;

		}

		if (!(obj instanceof DnsDataInSrv)) {

			return false;

		}

		final DnsDataInSrv other = (DnsDataInSrv) obj;

		// If both hashes are cached and differ, the records cannot be equal; a 0 on either side
		// skips this shortcut.
		if ((this.hash != 0) && (other.hash != 0) && (this.hash != other.hash)) {

			return false;

		}

		if (!this.priority.equals(other.priority)) {

			return false;

		}

		if (!this.weight.equals(other.weight)) {

			return false;

		}

		if (!this.port.equals(other.port)) {

			return false;

		}

		if (!this.target.equals(other.target)) {

			return false;

		}

		return true;

	}

	@Override
	public String toString() {

		return this.priority + " " + this.weight + " " + this.port + " " + this.target;

	}

	@Override
	public int compareTo(final DnsDataInSrv o) {

		// Orders by priority, then weight, then target, with port last. For example, "10 5 443 a"
		// sorts before "10 5 80 b" because the targets decide before the ports are compared.
		int result = this.priority.compareTo(o.priority);

		if (result != 0) {

			return result;

		}

		result = this.weight.compareTo(o.weight);

		if (result != 0) {

			return result;

		}

		result = this.target.compareTo(o.target);

		if (result != 0) {

			return result;

		}

		result = this.port.compareTo(o.port);

		return result;

	}

	/**
	 * Field names used as store keys. Renaming one changes the key that store() writes, so stores
	 * written under the old name would no longer restore.
	 */
	private enum Values implements PbStoreField {

		PRIORITY("priority"),
		WEIGHT("weight"),
		PORT("port"),
		TARGET("target");

		private final PbStoreAddress address;

		private Values(final String address) {

			PbArguments.checkNotNull(address, "address");

			// Each constant builds its PbStoreAddress once, when the enum is initialised.
			this.address = PbStoreAddress.newInstance(address);

		}

		@Override
		public PbStoreAddress getAddress() {

			return this.address;

		}

	}

}
