/*
 * Pairs an address filter, which is either the any-address filter or one concrete address, with an
 * optional prefix length. Values are created by the newInstance overloads, by parsing
 * "address/prefix" text, or by restoring from a PbStore, and each of these ends in the private
 * constructor. The text form writes an absent prefix as -1, and fromString turns a parsed -1 back
 * into an absent prefix. store() leaves out the fields for any-address and for an absent prefix.
 * Equality, hashing and ordering use both fields.
 */
package de.galberex.anfe.config.network_controller;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.pb.PbIntegers;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;
import de.galberex.pb.PbStoreField;
import de.galberex.xzwo.in.InAddress;
import de.galberex.xzwo.in.InAddressFilter;
import de.galberex.in.InNetwork;

public final class IpAddressFilterAndPrefix implements Comparable<IpAddressFilterAndPrefix> {
	/**
	 * Any-address filter with no prefix; isAnyAddress compares against this by equals, so an
	 * any-address filter that carries a prefix is not reported as any.
	 */
	private static final IpAddressFilterAndPrefix ANY_INSTANCE;

	static {
		ANY_INSTANCE = newInstance(InAddressFilter.getAnyAddressInstance());
	}

	public static IpAddressFilterAndPrefix newInstance(InAddress address) {
		return newInstance(InAddressFilter.newInstance(address));
	}

	public static IpAddressFilterAndPrefix newInstance(InAddress address, PbIntUnsigned prefixLength) {
		return newInstance(InAddressFilter.newInstance(address), prefixLength);
	}

	public static IpAddressFilterAndPrefix newInstance(InAddress address, int prefixLength) {
		return newInstance(InAddressFilter.newInstance(address), prefixLength);
	}

	public static IpAddressFilterAndPrefix newInstance(InAddress address, PbOptional<PbIntUnsigned> prefixLength) {
		return newInstance(InAddressFilter.newInstance(address), prefixLength);
	}

	public static IpAddressFilterAndPrefix newInstance(InAddressFilter addressFilter) {
		// Omitting the prefix stores an empty optional rather than a default length.
		return newInstance(addressFilter, PbOptional.empty());
	}

	public static IpAddressFilterAndPrefix newInstance(InAddressFilter addressFilter, PbIntUnsigned prefixLength) {
		return newInstance(addressFilter, PbOptional.of(prefixLength));
	}

	public static IpAddressFilterAndPrefix newInstance(InAddressFilter addressFilter, int prefixLength) {
		return newInstance(addressFilter, PbIntUnsigned.valueOf(prefixLength));
	}

	public static IpAddressFilterAndPrefix newInstance(InAddressFilter addressFilter, PbOptional<PbIntUnsigned> prefixLength) {
		return new IpAddressFilterAndPrefix(addressFilter, prefixLength);
	}

	public static IpAddressFilterAndPrefix getAnyAddressInstance() {
		return ANY_INSTANCE;
	}

	public static PbOptional<IpAddressFilterAndPrefix> fromString(String str) {
		PbArguments.checkNotNull(str, "str");

		int solidusPos = str.indexOf("/");
		if (solidusPos < 1)
			return PbOptional.empty();

		String addressStr = str.substring(0, solidusPos);
		InAddressFilter addressFilter = InAddressFilter.fromString(addressStr);

		String prefixLengthStr = str.substring(solidusPos + 1);
		PbOptional<PbIntegers.ParseResult> prefixLengthResult = PbIntegers.parse(prefixLengthStr, 10);

		if (!prefixLengthResult.isPresent())
			return PbOptional.empty();

		if (prefixLengthResult.get().getCharsRead() != prefixLengthStr.length())
			return PbOptional.empty();

		int prefixLengthInt = prefixLengthResult.get().intValue();
		PbOptional<PbIntUnsigned> prefixLength;
		// A parsed -1 means no prefix, matching what the toString methods write for an absent
		// prefix. Any other value that PbIntUnsigned rejects makes the whole parse empty.
		if (PbIntUnsigned.isOk(prefixLengthInt)) {
			prefixLength = PbOptional.of(PbIntUnsigned.valueOf(prefixLengthInt));
		} else if (prefixLengthInt != -1) {
			return PbOptional.empty();
		} else {
			prefixLength = PbOptional.empty();
		}

		return PbOptional.of(newInstance(addressFilter, prefixLength));
	}

	public static PbOptional<IpAddressFilterAndPrefix> fromString(PbOptional<String> str) {
		PbArguments.checkNotNull(str, "str");

		// An absent string gives an empty result instead of reaching the String overload's null
		// check.
		if (!str.isPresent())
			return PbOptional.empty();

		return fromString(str.get());
	}

	public static IpAddressFilterAndPrefix restore(PbStore store) {
		// Reads the two fields that store() writes; store() writes neither field for an
		// any-address filter without a prefix.
		InAddressFilter addressFilter = InAddressFilter.fromString(store.getValue(Values.ADDRESS_FILTER.getAddress()));
		PbOptional<PbIntUnsigned> prefixLength = PbIntUnsigned.fromInt(store.getValueInt(Values.PREFIX_LENGTH.getAddress()));

		return new IpAddressFilterAndPrefix(addressFilter, prefixLength);
	}

	private final InAddressFilter addressFilter;
	private final PbOptional<PbIntUnsigned> prefixLength;

	private IpAddressFilterAndPrefix(InAddressFilter addressFilter, PbOptional<PbIntUnsigned> prefixLength) {
		PbArguments.checkNotNull(addressFilter, "addressFilter");
		PbArguments.checkNotNull(prefixLength, "prefixLength");

		this.addressFilter = addressFilter;
		this.prefixLength = prefixLength;
	}

	public boolean isAnyAddress() {
		return this.equals(ANY_INSTANCE);
	}

	public InAddressFilter getAddress() {
		return this.addressFilter;
	}

	public PbOptional<PbIntUnsigned> getPrefixLength() {
		return this.prefixLength;
	}

	public boolean containsAddress(InAddress address) {
		// Any-address contains every address, whatever the prefix. With a prefix of 0 every
		// address also matches, because any match count is at least 0.
		if (this.addressFilter.isAnyAddress())
			return true;

		// Without a prefix only the filter's own address is contained. With prefix 24, the first
		// 24 bits must match.
		if (!this.prefixLength.isPresent())
			return this.addressFilter.get().equals(address);
		return this.addressFilter.get().getMatchingBits(address) >= this.prefixLength.get().intValue();
	}

	public PbOptional<InNetwork> asInNetwork() {
		if (this.addressFilter.isAnyAddress())
			return PbOptional.empty();

		// Only a concrete address with a prefix yields a network. The address is cut down to its
		// first prefix bits and keeps the same prefix; without a prefix the result is empty.
		if (this.prefixLength.isPresent())
			return PbOptional.of(InNetwork.newInstance(this.addressFilter.get().keepOnlyFirstBits(this.prefixLength.get()), this.prefixLength));

		return PbOptional.empty();
	}

	public String toStringShrink() {
		// Any-address renders as an empty string, even when a prefix is present, so that prefix
		// does not appear in the text.
		if (this.addressFilter.isAnyAddress())
			return "";

		return this.addressFilter.get().toStringShrink() + "/" + (this.prefixLength.isPresent() ? this.prefixLength.get().intValue() : -1);
	}

	public String toStringShrink(boolean grayedOutPrefix) {
		if (this.addressFilter.isAnyAddress())
			return "";

		// Only the "/prefix" part is wrapped in a gray HTML span; the address text is the same as
		// in the plain form.
		if (grayedOutPrefix)
			return this.addressFilter.get().toStringShrink() + "<span style=\"color:gray\">/" + (this.prefixLength.isPresent() ? this.prefixLength.get().intValue() : -1) + "</span>";
		else
			return this.addressFilter.get().toStringShrink() + "/" + (this.prefixLength.isPresent() ? this.prefixLength.get().intValue() : -1);
	}

	public String toStringExpand() {
		// Same layout as toStringShrink, but the address is rendered with its toStringExpand form.
		if (this.addressFilter.isAnyAddress())
			return "";

		return this.addressFilter.get().toStringExpand() + "/" + (this.prefixLength.isPresent() ? this.prefixLength.get().intValue() : -1);
	}

	public String toStringExpand(boolean grayedOutPrefix) {
		if (this.addressFilter.isAnyAddress())
			return "";

		if (grayedOutPrefix)
			return this.addressFilter.get().toStringExpand() + "<span style=\"color:gray\">/" + (this.prefixLength.isPresent() ? this.prefixLength.get().intValue() : -1) + "</span>";
		else
			return this.addressFilter.get().toStringExpand() + "/" + (this.prefixLength.isPresent() ? this.prefixLength.get().intValue() : -1);
	}

	public PbStore store() {
		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();

		// Leaving fields out keeps the any-address instance with no prefix as an empty store.
		if (!this.addressFilter.isAnyAddress())
			storeBuilder.setValue(Values.ADDRESS_FILTER.getAddress(), this.addressFilter);
		if (this.prefixLength.isPresent())
			storeBuilder.setValueInt(Values.PREFIX_LENGTH.getAddress(), this.prefixLength.get().intValue());

		return storeBuilder.build();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Combines the same two fields that equals compares, so equal values hash alike.
		result = prime * result + this.addressFilter.hashCode();
		result = prime * result + this.prefixLength.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof IpAddressFilterAndPrefix))
			return false;
		IpAddressFilterAndPrefix other = (IpAddressFilterAndPrefix) obj;
		if (!addressFilter.equals(other.addressFilter))
			return false;
		if (!prefixLength.equals(other.prefixLength))
			return false;
		return true;
	}

	@Override
	public int compareTo(IpAddressFilterAndPrefix o) {
		// Addresses decide the order first, and prefix lengths only break ties between equal
		// filters.
		int result = this.addressFilter.compareTo(o.addressFilter);
		if (result != 0)
			return result;

		return PbOptional.compare(this.prefixLength, o.prefixLength);
	}

	@Override
	public String toString() {
		// Uses the shrink form, so the any-address instance prints as an empty string.
		return this.toStringShrink();
	}

	/**
	 * Field names under which store() writes and restore reads; renaming one means restore no
	 * longer finds data written under the old name.
	 */
	private static enum Values implements PbStoreField {
		ADDRESS_FILTER("addressFilter"),
		PREFIX_LENGTH("prefixLength"),
		;

		private final PbStoreAddress address;

		private Values(String address) {
			PbArguments.checkNotNull(address, "address");

			this.address = PbStoreAddress.newInstance(address);
		}

		@Override
		public PbStoreAddress getAddress() {
			return this.address;
		}
	}
}
