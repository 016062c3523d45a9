/*
 * Holds one immutable record: a required xzwoName plus an optional condition name and an optional
 * IpAddressAndPrefix. Builder is the only way in: newInstance, restore and the copy made by
 * newBuilder all create a Builder, set its fields, and call build, which copies the Builder's
 * current fields into a new config. store writes the fields under the keys in Values, and
 * Builder.restore reads those same keys back. Ordering, equality and hashing all cover the same
 * three fields, so compareTo returns 0 exactly when equals is true.
 */
package de.galberex.anfe.network_interface_configs;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.cs.object.CsObjectRecordName;

/**
 * Immutable assignment of an optional condition and an optional address to the item named by
 * xzwoName, built through Builder.
 */
public class NetworkInterfaceAddressAssignmentConfig
	implements Comparable<NetworkInterfaceAddressAssignmentConfig>
{

	/**
	 * Fails with PbRestorationException only when the name is missing or cannot be parsed. A bad
	 * condition or address is dropped instead, so the result can hold less than was stored.
	 */
	public static NetworkInterfaceAddressAssignmentConfig restore(final PbStore store)
		throws PbRestorationException
	{
		return Builder.restore(store).build();
	}

	/**
	 * Both optional fields start empty, because the Builder initialises them to
	 * PbOptional.empty().
	 */
	public static NetworkInterfaceAddressAssignmentConfig newInstance(final CsObjectRecordName xzwoName)
	{
		return Builder.newInstance(xzwoName).build();
	}

	/**
	 * Store keys; renaming these strings makes previously stored configs unreadable.
	 */
	private enum Values
		implements PbStoreField
	{
		XZWO_NAME("xzwoName"),
		CONDITION_NAME("conditionName"),
		IP_ADDRESS_AND_PREFIX("ipAddressAndPrefix");

		private final PbStoreAddress address;

		Values(final String address)
		{
			PbArguments.checkNotNull(address, "address");
			// Each constant builds its PbStoreAddress once, when the enum is initialised, so
			// getAddress returns the same object on every call.
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public final PbStoreAddress getAddress()
		{
			return address;
		}
	}

	/**
	 * No nested stores are defined; the empty enum only keeps the same field pattern.
	 */
	private enum Stores
		implements PbStoreField
	{
		;

		private final PbStoreAddress address;

		Stores(final String address)
		{
			PbArguments.checkNotNull(address, "address");
			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public final PbStoreAddress getAddress()
		{
			return address;
		}
	}

	/**
	 * Never null, because both the Builder constructor and setXzwoName check it.
	 */
	private final CsObjectRecordName xzwoName;

	/**
	 * Holds PbOptional.empty() rather than null when there is no condition, because the Builder's
	 * default and setConditionName both keep it non-null.
	 */
	private final PbOptional<CsObjectRecordName> conditionName;

	/**
	 * Same rule as conditionName: empty, never null, when no address is assigned.
	 */
	private final PbOptional<IpAddressAndPrefix> ipAddressAndPrefix;

	/**
	 * Caches the hash; a computed value of 0 is simply recomputed each time, which stays correct.
	 */
	private int hash; // 0 until computed

	/**
	 * Copies the three references, so setters called on the Builder afterwards reassign only the
	 * Builder's own fields and leave this config unchanged.
	 */
	private NetworkInterfaceAddressAssignmentConfig(final Builder builder)
	{
		PbArguments.checkNotNull(builder, "builder");
		this.xzwoName = builder.xzwoName;
		this.conditionName = builder.conditionName;
		this.ipAddressAndPrefix = builder.ipAddressAndPrefix;
	}

	public CsObjectRecordName getXzwoName()
	{
		return xzwoName;
	}

	public PbOptional<CsObjectRecordName> getConditionName()
	{
		return conditionName;
	}

	public PbOptional<IpAddressAndPrefix> getIpAddressAndPrefix()
	{
		return ipAddressAndPrefix;
	}

	/**
	 * Absent optionals are omitted rather than written empty, and restore treats a missing key as
	 * absent.
	 */
	public PbStore store()
	{
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		// The name is written unconditionally, because restore refuses a store without it.
		storeBuilder.setValue(Values.XZWO_NAME.getAddress(), xzwoName);
		if (conditionName.isPresent()) {
			storeBuilder.setValue(Values.CONDITION_NAME.getAddress(), conditionName.get());
		}
		if (ipAddressAndPrefix.isPresent()) {
			storeBuilder.setValue(Values.IP_ADDRESS_AND_PREFIX.getAddress(), ipAddressAndPrefix.get());
		}
		return storeBuilder.build();
	}

	public Builder newBuilder()
	{
		return Builder.copyOf(this);
	}

	@Override
	public int compareTo(final NetworkInterfaceAddressAssignmentConfig other)
	{
		// Compares the name first, so a sorted collection of configs groups them by name. For
		// example, two configs with the same name and condition are ordered only by their
		// addresses.
		int result = xzwoName.compareTo(other.xzwoName);
		if (result != 0) return result;
		result = PbOptional.compare(conditionName, other.conditionName);
		if (result != 0) return result;
		result = PbOptional.compare(ipAddressAndPrefix, other.ipAddressAndPrefix);
		if (result != 0) return result;
		return 0;
	}

	@Override
	public int hashCode()
	{
		// Reading hash into a local means the method returns the value it saw or computed, even if
		// another thread writes the field at the same time. Every thread computes the same value
		// from the same final fields, so a repeated computation is harmless.
		int result = hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;
			result = prime * result + xzwoName.hashCode();
			result = prime * result + conditionName.hashCode();
			result = prime * result + ipAddressAndPrefix.hashCode();
			hash = result;
		}
		return result;
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof NetworkInterfaceAddressAssignmentConfig)) {
			return false;
		}
		final NetworkInterfaceAddressAssignmentConfig other
			= (NetworkInterfaceAddressAssignmentConfig) obj;
		// Differing cached hashes prove inequality cheaply; when either hash is still 0 the check
		// is skipped.
		if (hash != 0 && other.hash != 0 && hash != other.hash) {
			return false;
		}
		if (!xzwoName.equals(other.xzwoName)) {
			return false;
		}
		if (!conditionName.equals(other.conditionName)) {
			return false;
		}
		if (!ipAddressAndPrefix.equals(other.ipAddressAndPrefix)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString()
	{
		// Builds a fresh PbStore on every call, so the text shows the same keys that store writes.
		return this.store().toString();
	}

	public static final class Builder
	{

		public static Builder newInstance(final CsObjectRecordName xzwoName)
		{
			return new Builder(xzwoName);
		}

		public static Builder copyOf(final NetworkInterfaceAddressAssignmentConfig source)
		{
			return new Builder(source);
		}

		/**
		 * Only xzwoName is required; an unparseable condition or address is silently dropped
		 * instead of failing the restore.
		 */
		public static Builder restore(final PbStore store) throws PbRestorationException
		{
			PbArguments.checkNotNull(store, "store");
			// The stored value is handed over as an optional, so a missing key and an unparseable
			// value both produce an empty name and reach the same exception.
			final PbOptional<CsObjectRecordName> xzwoName = CsObjectRecordName.fromString(
				store.getValue(Values.XZWO_NAME.getAddress()));
			if (!xzwoName.isPresent()) {
				throw PbRestorationException.newInstance("Identifier is missing");
			}
			// Setting the name first gives the Builder its one required field before the optional
			// ones are considered.
			final Builder builder = newInstance(xzwoName.get());
			final PbOptional<CsObjectRecordName> conditionName = CsObjectRecordName.fromString(
				store.getValue(Values.CONDITION_NAME.getAddress()));
			if (conditionName.isPresent()) {
				// The call is guarded so an unparseable value never replaces the builder's empty
				// default.
				builder.setConditionName(conditionName);
			}
			final PbOptional<IpAddressAndPrefix> ipAddressAndPrefix = IpAddressAndPrefix.fromString(
				store.getValue(Values.IP_ADDRESS_AND_PREFIX.getAddress()));
			if (ipAddressAndPrefix.isPresent()) {
				builder.setIpAddressAndPrefix(ipAddressAndPrefix);
			}
			return builder;
		}

		private CsObjectRecordName xzwoName;

		private PbOptional<CsObjectRecordName> conditionName = PbOptional.empty();

		private PbOptional<IpAddressAndPrefix> ipAddressAndPrefix = PbOptional.empty();

		private Builder(final CsObjectRecordName xzwoName)
		{
			super();
			PbArguments.checkNotNull(xzwoName, "xzwoName");
			this.xzwoName = xzwoName;
		}

		/**
		 * Takes over all three fields, so a Builder from newBuilder builds a config equal to its
		 * source until a setter is called.
		 */
		private Builder(final NetworkInterfaceAddressAssignmentConfig source)
		{
			super();
			PbArguments.checkNotNull(source, "source");
			this.xzwoName = source.xzwoName;
			this.conditionName = source.conditionName;
			this.ipAddressAndPrefix = source.ipAddressAndPrefix;
		}

		public CsObjectRecordName getXzwoName()
		{
			return xzwoName;
		}

		public Builder setXzwoName(final CsObjectRecordName xzwoName)
		{
			PbArguments.checkNotNull(xzwoName, "xzwoName");
			this.xzwoName = xzwoName;
			return this;
		}

		public Builder setXzwoName(final String xzwoName)
		{
			return setXzwoName(CsObjectRecordName.newInstance(xzwoName));
		}

		public PbOptional<CsObjectRecordName> getConditionName()
		{
			return conditionName;
		}

		/**
		 * Passing PbOptional.empty() removes a condition that was set earlier; passing null fails
		 * the check.
		 */
		public Builder setConditionName(final PbOptional<CsObjectRecordName> conditionName)
		{
			PbArguments.checkNotNull(conditionName, "conditionName");
			this.conditionName = conditionName;
			return this;
		}

		public PbOptional<IpAddressAndPrefix> getIpAddressAndPrefix()
		{
			return ipAddressAndPrefix;
		}

		/**
		 * Passing PbOptional.empty() removes the address; the table's getIpAddressAndPrefixList
		 * then leaves this entry out.
		 */
		public Builder setIpAddressAndPrefix(final PbOptional<IpAddressAndPrefix> ipAddressAndPrefix)
		{
			PbArguments.checkNotNull(ipAddressAndPrefix, "ipAddressAndPrefix");
			this.ipAddressAndPrefix = ipAddressAndPrefix;
			return this;
		}

		public Builder setIpAddressAndPrefix(final IpAddressAndPrefix ipAddressAndPrefix)
		{
			return this.setIpAddressAndPrefix(PbOptional.of(ipAddressAndPrefix));
		}

		public Builder setConditionName(final CsObjectRecordName conditionName)
		{
			return this.setConditionName(PbOptional.of(conditionName));
		}

		public Builder setConditionName(final String conditionName)
		{
			return this.setConditionName(CsObjectRecordName.newInstance(conditionName));
		}

		/**
		 * The Builder stays usable after build, and each call returns a new config that reflects
		 * the fields at that moment.
		 */
		public NetworkInterfaceAddressAssignmentConfig build()
		{
			return new NetworkInterfaceAddressAssignmentConfig(this);
		}

		public PbStore store()
		{
			return this.build().store();
		}

		/**
		 * Equality and hashing build a config each time, so two builders are equal exactly when
		 * their current contents are.
		 */
		@Override
		public int hashCode()
		{
			// Because the hash follows the Builder's current contents, a Builder that is changed
			// after being put in a hash-based collection will no longer be found under its old
			// hash.
			return this.build().hashCode();
		}

		@Override
		public boolean equals(final Object obj)
		{
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}
			final Builder other = (Builder) obj;
			// Compares the two built configs, which brings in the cached-hash shortcut and the
			// field-by-field equality of the config class.
			return this.build().equals(other.build());
		}

		@Override
		public String toString()
		{
			return this.build().toString();
		}

	}

}
