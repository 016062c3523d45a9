package de.galberex.crypt.auth;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbStoreAddress;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/** List of relative distinguished names. This class is similar in concept to
 * javax.security.auth.x500.X500Principal, with the ability to handle
 * duplicates or empty values in names.
 *
 * An X.500 distinguished name as defined in RFC 1779/2253 in most common
 * cases looks like this:
 * CN=Test, C=DE, L=Darmstadt
 *
 * @threadsafe This class is immutable. Its only mutable state is a
 *             cached hash code used for optimisation purposes.
 * @see AttributeTypeAndValue
 * @see RelativeDistinguishedName
 */
public final class X500Name implements Iterable<RelativeDistinguishedName> {

	/**
	 * This is the shared result for every empty name. copyOf and parse return it, so empty names
	 * are often the same object.
	 */
	private static final X500Name EMPTY_INSTANCE = new X500Name(ImmutableList.of());

	public static X500Name getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Creates a new instance for the given string str. Whitespaces in str
	 * around the edges of rdns and attributes will be trimmed. The rdns
	 * have to be connected either by a ',' (comma) or a ';' (semicolon)
	 * Quotation marks ("") and escape characters ('\') are supported.
	 * Escaped quotation marks are preserved.
	 *
	 * Examples:
	 *
	 *   CN="Test\"Test\"\"\\",ST=Darmstadt;C=DE
	 *   O=Google\ Inc.,L=Mountain\ View,ST=California,C=US
	 *   CN=\#A1\ 231993213\+123\ Oh\ No,OU\=123=Unit
	 *
	 * @param str The x500 name as a string.
	 * @return A new object.
	 * @throws NullPointerException `str` is `null`.
	 * @throws IllegalArgumentException The string cannot be
	 *           parsed. See `X500Name.parse(String)` for details.
	 */
	public static X500Name newInstance(String str) {
		// parse declares a checked exception. It is converted here so callers that expect valid
		// input need no try block.
		try {

			return parse(str);

		} catch(PbParsingException e) {

			// The input text becomes the exception message, and the parse failure is kept as the
			// cause.
			throw new IllegalArgumentException(str, e);
		}

	}

	/**
	 * Creates a new instance only containing a single common name.
	 *
	 * @param commonName The common name to use for this name.
	 * @return A new instance.
	 * @throws NullPointerException `commonName` is `null`.
	 * @see X500Name.Builder
	 * @see AttributeTypeAndValue
	 * @see #fromCommonName(String)
	 */
	public static X500Name newCommonNameInstance(String commonName) {

		Builder subjectBuilder = Builder.newInstance();
		// The result always has one RDN holding one CN attribute.
		subjectBuilder.add(RelativeDistinguishedName.newInstance(AttributeTypeAndValue.newInstance(ObjectIdentifier.X500_NAME_COMMON_NAME, commonName)));
		return subjectBuilder.build();
	}

	/**
	 * Creates a new instance from a copy of the elements from the given
	 * list. The empty instance is returned for an empty list.
	 *
	 * @param rdns The elements to copy.
	 * @return A new instance.
	 * @throws NullPointerException `rdns` is `null`.
	 * @see Builder
	 */
	public static X500Name copyOf(List<RelativeDistinguishedName> rdns) {

		PbArguments.checkNotNull(rdns, "rdns");

		// An empty input gives the shared instance, so no new empty list is allocated.
		if(rdns.isEmpty()) {

			return getEmptyInstance();

		} else {

			// The list is copied, so later changes to the caller's list do not reach this
			// instance.
			return new X500Name(ImmutableList.copyOf(rdns));
		}
	}

	/**
	 * Restores an instance from the given store.
	 *
	 * @param store The store that was written before.
	 * @return A new object.
	 * @throws PbRestorationException The store was not written before by
	 *           the expected implementation.
	 * @throws NullPointerException `store` is `null`.
	 * @see #store()
	 */
	public static X500Name restore(PbStore store) throws PbRestorationException {
		return Builder.restore(store).build();
	}

	/** Creates an x500 name instance from the given common name, if the
	 * value is accepted by AttributeTypeAndValue.isValueOk(String).
	 * The result only contains a single relative distinguished name with
	 * a single attribute CN=<value> (Common Name).
	 *
	 * @param commonName The common name to be used.
	 * @return The x500 name with just one common name, or an empty
	 *           optional if the value is not valid.
	 * @see AttributeTypeAndValue#isValueOk(String)
	 */
	public static PbOptional<X500Name> fromCommonName(String commonName) {

		// Values rejected by isValueOk give an empty result instead of an exception, unlike
		// newCommonNameInstance.
		if(!AttributeTypeAndValue.isValueOk(commonName)) {

			return PbOptional.empty();

		} else {

			return PbOptional.of(X500Name.newCommonNameInstance(commonName));
		}
	}

	/** Tries to parse the given string and creates an X.500 name from it,
	 * in case it is valid.
	 *
	 * @param str The string to be parsed.
	 * @return An x500 name, if str is valid.
	 */
	public static PbOptional<X500Name> fromString(String str) {

		// Only parse errors become an empty optional. A null str still reaches parse's null check.
		try {

			return PbOptional.of(X500Name.parse(str));

		} catch(PbParsingException e) {

			return PbOptional.empty();
		}
	}

	/** Tries to parse the given string and creates an X.500 name from it,
	 * in case it is valid.
	 *
	 * @param str The string to be parsed.
	 * @return An x500 name, if str is valid.
	 * @throws NullPointerException `str` is `null`.
	 * @see #fromString(String)
	 */
	public static PbOptional<X500Name> fromString(PbOptional<String> str) {

		PbArguments.checkNotNull(str, "str");

		if(str.isPresent()) {

			return fromString(str.get());

		} else {

			return PbOptional.empty();
		}

	}

	/** Parses string and converts it to X500Name, which can be used to
	 * construct valid certificates or read information from certificates.
     * Whitespaces in str around the edges of rdns and attributes will be
	 * trimmed.
	 *
	 * @param str the x500 name string rep to parsed.
	 * @return the parsed X500Name.
	 * @throws PbParsingException if a parsing error occurs.
	 * @throws NullPointerException `str` is `null`.
	 * @see PbParsingException
	 */
	public static X500Name parse(String str) throws PbParsingException {

		PbArguments.checkNotNull(str, "str");

		// An empty string gives the shared empty instance. Whitespace-only text still goes through
		// RDN parsing.
		if(str.isEmpty()) {

			return getEmptyInstance();
		}

		ArrayList<RelativeDistinguishedName> rdns = new ArrayList<RelativeDistinguishedName>();
		// rdnStart marks where the pending RDN begins. pos marks where the next quote scan begins.
		// The two differ once a separator has been skipped as quoted or escaped.
		int rdnStart = 0, quoteCount = 0;
		int pos = 0, rdnEnd;
		int nextComma = str.indexOf(',');
		int nextSemiColon = str.indexOf(';');

		while(nextComma >= 0 || nextSemiColon >= 0) {

			if(nextSemiColon < 0) {

				rdnEnd = nextComma;

			} else if(nextComma < 0) {

				rdnEnd = nextSemiColon;

			} else {

				// Commas and semicolons are both separators, so the nearer one is taken first.
				rdnEnd = Math.min(nextComma, nextSemiColon);
			}

			// Only the stretch since the last separator is scanned, so each character is counted
			// once. A quote directly after a backslash is not counted.
			for(int j = pos; j < rdnEnd; j++) {

				// The j == 0 test keeps charAt(j - 1) from reading before the start of the string.
				if(str.charAt(j) == '"' && (j == 0 || str.charAt(j - 1) != '\\')) {

					quoteCount++;
				}
			}

			// found right separator
			if(rdnEnd >= 0 && quoteCount % 2 == 0 && !isEscaped(str, pos, rdnEnd)) {

				// Example "CN=a\,b,C=DE": the comma at index 5 follows a backslash and is skipped,
				// then the comma at 7 ends "CN=a\,b".
				rdns.add(RelativeDistinguishedName.parse(str.substring(rdnStart, rdnEnd)));
				rdnStart = rdnEnd + 1;
				quoteCount = 0;
			}

			// The search continues after every separator, whether or not it was accepted.
			pos = rdnEnd + 1;
			nextComma = str.indexOf(',', pos);
			nextSemiColon = str.indexOf(';', pos);
		}

		// Whatever follows the last accepted separator is always the final RDN, even when it is
		// empty. A trailing separator therefore adds one parsed empty RDN.
		rdns.add(RelativeDistinguishedName.parse(str.substring(rdnStart)));
		// The list is kept in reverse of the string order, so the last RDN in the string becomes
		// index 0. For "CN=Test, C=DE" the result is [C=DE, CN=Test]. Every string writer walks
		// the list backwards to undo this.
		Collections.reverse(rdns); // since the string is in rfc2253 byte order
		return X500Name.copyOf(rdns);
	}

	/* Finds out if the position (index) is escaped or not. */
	private static boolean isEscaped(String str, int pos, int rdnEnd) {

		PbArguments.checkNotNull(str, "str");

		// find out if rdnEnd is escaped
		if(rdnEnd == 1 && str.charAt(rdnEnd - 1) == '\\') {

			return true;
		}

		// is right before last char escaped?
		if(rdnEnd > 1 && str.charAt(rdnEnd - 1) == '\\' && str.charAt(rdnEnd - 2) != '\\') {

			return true;
		}

		// With two or more backslashes before the separator, the result depends on the parity of
		// the count. The loop counts the run of backslashes right before the separator, back to pos
		// at most. Example "a\\\\,": two backslashes give an even count, so the separator is not
		// escaped.
		if(rdnEnd > 1 && str.charAt(rdnEnd - 1) == '\\' && str.charAt(rdnEnd - 2) == '\\') {

			// check if there are an odd number of escapes after that
			int count = 0;

			// This loop reuses rdnEnd as its cursor, which is possible because the parameter is
			// not needed afterwards.
			for(rdnEnd--; rdnEnd >= pos; rdnEnd--) {

				if( str.charAt(rdnEnd) == '\\') {

					count++;

				} else {

					break;
				}

			}

			return (count % 2) != 0;
		}

		return false;
	}

	/**
	 * The RDNs are searched in list order, so the first match in internal order wins. Because of
	 * the reversal in parse, that is the last match in the string.
	 */
	private static PbOptional<String> findAttribute(List<RelativeDistinguishedName> rdns, ObjectIdentifier oid) {

		PbArguments.checkNotNull(rdns, "rdns");

		for(RelativeDistinguishedName rdn : rdns) {

			PbOptional<String> result = rdn.findAttribute(oid);

			if(result.isPresent()) {

				return result;
			}
		}

		return PbOptional.empty();
	}

	/**
	 * Returns the index of the first element of the name list, that
	 * corresponds to an X500 relative distinguished name with only
	 * one attribute type with type `oid`.
	 *
	 * @param rdns The name list to search in.
	 * @param oid The attribute oid to find.
	 * @return The index of the first item or -1 if there is none.
	 * @throws NullPointerException `rdns` is `null`.
	 * @see X500Name.Builder
	 * @see X500Name#indexOf(ObjectIdentifier)
	 * @see X500Name#lastIndexOf(ObjectIdentifier)
	 * @see X500Name#lastIndexOf(List, ObjectIdentifier)
	 * @see java.util.List#indexOf(Object)
	 * @see java.util.List#lastIndexOf(Object)
	 */
	public static int indexOf(List<RelativeDistinguishedName> rdns, ObjectIdentifier oid) {

		PbArguments.checkNotNull(rdns, "rdns");

		for(int i = 0; i < rdns.size(); i++) {

			RelativeDistinguishedName rdn = rdns.get(i);

			// Only single-attribute RDNs whose type is an ObjectIdentifier count. An RDN that
			// holds the oid next to other attributes is skipped. findAttribute does not have this
			// limit.
			if(rdn.size() == 1 && rdn.get(0).getType() instanceof ObjectIdentifier) {

				ObjectIdentifier attributeOid = (ObjectIdentifier) rdn.get(0).getType();

				if(attributeOid.equals(oid)) {

					return i;
				}
			}
		}

		return -1;
	}

	/**
	 * Same as indexOf(...), but searches in the other direction.
	 *
	 * @param rdns The name list to search in.
	 * @param oid The attribute oid to find.
	 * @return The index of the last item or -1 if there is none.
	 * @throws NullPointerException `rdns` is `null`.
	 * @see X500Name#indexOf(List, ObjectIdentifier)
	 */
	public static int lastIndexOf(List<RelativeDistinguishedName> rdns, ObjectIdentifier oid) {

		PbArguments.checkNotNull(rdns, "rdns");

		// This scans from the end to find the highest index.
		for(int i = rdns.size() - 1; i >= 0; i--) {

			RelativeDistinguishedName rdn = rdns.get(i);

			if(rdn.size() == 1 && rdn.get(0).getType() instanceof ObjectIdentifier) {

				ObjectIdentifier attributeOid = (ObjectIdentifier) rdn.get(0).getType();

				if(attributeOid.equals(oid)) {

					return i;
				}
			}
		}

		return -1;
	}

	//\\//\\//\\ Instance members //\\//\\//\\

	private final ImmutableList<RelativeDistinguishedName> rdns;
	/**
	 * A value of 0 means not yet computed. See hashCode.
	 */
	private int hash;

	/* Creates a new object. */
	private X500Name(ImmutableList<RelativeDistinguishedName> rdns) {

		PbArguments.checkNotNull(rdns, "rdns");
		this.rdns = rdns;
	}

	/** Returns true if this x500 name does not contain any values. */
	public boolean isEmpty() {

		return rdns.isEmpty();
	}

	/** Returns the number of rdns. A name might contain rdns that have
	 * a name length of zero.
	 */
	public int size() {

		return rdns.size();
	}

	/**
	 * Returns `true` iff this list contains the rdn.
	 *
	 * @see List#contains(Object)
	 */
	public boolean contains(RelativeDistinguishedName rdn) {

		return rdns.contains(rdn);
	}

	/**
	 * Returns `true` iff this list contains the rdns of `list`.
	 *
	 * @throws NullPointerException `list` is `null`.
	 * @see List#containsAll(java.util.Collection)
	 */
	public boolean containsAll(X500Name list) {

		PbArguments.checkNotNull(list, "list");
		return rdns.containsAll(list.rdns);
	}

	/**
	 * Returns the index of the specified rdn.
	 *
	 * @param rdn The rdn to search for.
	 * @return The index of the first item or -1 if there is none.
	 * @throws NullPointerException `rdn` is `null`.
	 * @see List#indexOf(Object)
	 * @see X500Name#indexOf(ObjectIdentifier)
	 */
	public int indexOf(RelativeDistinguishedName rdn) {

		PbArguments.checkNotNull(rdn, "rdn");
		return rdns.indexOf(rdn);
	}

	/**
	 * Computes the last index of the specified rdn.
	 *
	 * @param rdn The rdn to search for.
	 * @return The index of the last item or -1 if there is none.
	 * @throws NullPointerException `rdn` is `null`.
	 * @see List#lastIndexOf(Object)
	 */
	public int lastIndexOf(RelativeDistinguishedName rdn) {

		PbArguments.checkNotNull(rdn, "rdn");
		return rdns.lastIndexOf(rdn);
	}

	/**
	 * Returns the index of the first element of the name list, that
	 * corresponds to an X500 relative distinguished name with only
	 * one attribute type with type `oid`.
	 *
	 * @param oid The attribute oid to find.
	 * @return The index of the first item or -1 if there is none.
	 * @see X500Name#indexOf(List, ObjectIdentifier)
	 * @see #lastIndexOf(ObjectIdentifier)
	 */
	public int indexOf(ObjectIdentifier oid) {

		return indexOf(rdns, oid);
	}

	/**
	 * Same as indexOf(ObjectIdentifier), but searches in
	 * the other direction.
	 *
	 * @param oid The attribute oid to find.
	 * @return The index of the last item or -1 if there is none.
	 * @see X500Name#lastIndexOf(List, ObjectIdentifier)
	 */
	public int lastIndexOf(ObjectIdentifier oid) {

		return lastIndexOf(rdns, oid);
	}

	/** Returns the first value for the given type.
	 * @param oid The predefined constants for the name OIDs can be found
	 *    in ObjectIdentifier.
	 * @return Optional containing the first value or an empty optional if
	 *    no such value exists.
	 */
	public PbOptional<String> findAttribute(ObjectIdentifier oid) {

		return findAttribute(rdns, oid);
	}

	/** Returns the first common name value. */
	public PbOptional<String> getCommonName() {

		return findAttribute(ObjectIdentifier.X500_NAME_COMMON_NAME);
	}

	/** Returns the first country code. */
	public PbOptional<String> getCountry() {

		return findAttribute(ObjectIdentifier.X500_NAME_COUNTRY_NAME);
	}

	/** Returns the first organization name. */
	public PbOptional<String> getOrganization() {

		return findAttribute(ObjectIdentifier.X500_NAME_ORGANISATION);
	}

	/** Returns the first city name. */
	public PbOptional<String> getLocality() {

		return findAttribute(ObjectIdentifier.X500_NAME_LOCALITY_NAME);
	}

	/** Returns the first state name. */
	public PbOptional<String> getState() {

		return findAttribute(ObjectIdentifier.X500_NAME_STATE_NAME);
	}

	public PbOptional<String> getDomain() {
		return findAttribute(ObjectIdentifier.X500_NAME_DOMAIN_COMPONENT);
	}

	public PbOptional<String> getDnQualifier() {
		return findAttribute(ObjectIdentifier.X500_NAME_DN_QUALIFIER);
	}

	public PbOptional<String> getSurname() {
		return findAttribute(ObjectIdentifier.X500_NAME_SURNAME);
	}

	public PbOptional<String> getGivenName() {
		return findAttribute(ObjectIdentifier.X500_NAME_GIVEN_NAME);
	}

	public PbOptional<String> getInitials() {
		return findAttribute(ObjectIdentifier.X500_NAME_INITIALS);
	}

	public PbOptional<String> getGeneration() {
		return findAttribute(ObjectIdentifier.X500_NAME_GENERATION_QUALIFIER);
	}

	public PbOptional<String> getIp() {
		return findAttribute(ObjectIdentifier.X500_NAME_IP_ADDRESS);
	}

	/** Returns the relative distinguished name at the given index.
	 * @return The rdn.
	 * @throws IndexOutOfBoundsException `index` is out of range.
	 */
	public RelativeDistinguishedName get(int index) {
		return rdns.get(index);
	}

	/** Returns an iterator for this structure. */
	@Override
	public Iterator<RelativeDistinguishedName> iterator() {

		return rdns.iterator();
	}

	/**
	 * Returns a list iterator to iterate through this instance.
	 *
	 * @see List#listIterator()
	 * @see #listIterator(int)
	 */
	public ListIterator<RelativeDistinguishedName> listIterator() {

		return rdns.listIterator();
	}

	/**
	 * Returns a list iterator to iterate through this instance,
	 * starting at the given index.
	 *
	 * @param index The start position for the iterator.
	 * @return The new iterator.
	 * @see List#listIterator(int)
	 */
	public ListIterator<RelativeDistinguishedName> listIterator(int index) {

		return rdns.listIterator(index);
	}

	/** Returns a copy of this instance in reverse order. */
	public X500Name reverse() {

		// ImmutableList.reverse gives a reversed view, and copyOf turns it into an independent
		// instance.
		return X500Name.copyOf(rdns.reverse());
	}

	/** Returns a copy of this instance that contains the given range
	 * of elements.
	 */
	public X500Name subList(int fromIndex, int toIndex) {

		// Out-of-range indices throw from subList before any copy is made.
		return X500Name.copyOf(rdns.subList(fromIndex, toIndex));
	}

	/** Creates an array of the RelativeDistinguishedName objects.
	 * @return Returns an array of the RelativeDistinguishedName objects.
	 */
	public RelativeDistinguishedName[] toArray() {

		return rdns.toArray(new RelativeDistinguishedName[size()]);
	}

	/** Returns the name in the order of the requested rfc1779 type. */
	public String toRfc1779String() {

		// RDNs are written from the last index to the first to restore string order, joined by ','
		// with no space.
		if(rdns.size() == 0) {

			return "";
		}

		StringBuilder builder = new StringBuilder();

		for(int i = rdns.size() - 1; i >= 0; i--) {

			if(i != rdns.size() - 1) {

				builder.append(',');
			}

			builder.append(rdns.get(i).toRfc1779String());
		}

		return builder.toString();
	}

	/** Returns the name in the order of the requested rfc2253 type. */
	public String toRfc2253String() {

		if(rdns.size() == 0) {

			return "";
		}

		StringBuilder builder = new StringBuilder();

		for(int i = rdns.size() - 1; i >= 0; i--) {

			if(i != rdns.size() - 1) {

				builder.append(',');
			}

			builder.append(rdns.get(i).toRfc2253String());
		}

		return builder.toString();
	}

	/** Creates a canonical string representation. */
	public String toRfc2253CanonicalString() {

		if(rdns.size() == 0) {

			return "";
		}

		StringBuilder builder = new StringBuilder();

		for(int i = rdns.size() - 1; i >= 0; i--) {

			if(i != rdns.size() - 1) {

				builder.append(',');
			}

			// The true argument selects the canonical form of each RDN, which equality and hashing
			// depend on.
			builder.append(rdns.get(i).toRfc2253String(true));
		}

		return builder.toString();
	}

	/**
	 * Returns a store of this instance that is
	 * equivalent to this one when restored
	 * using {@link #restore(PbStore)}.
	 *
	 * @see #restore(PbStore)
	 */
	public PbStore store() {

		PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		int index = 0;

		for(RelativeDistinguishedName rdn : rdns) {

			// Entries are stored in internal order, which is the reverse of the string order.
			// restore adds them back in iteration order, so a round trip keeps the list order only
			// if the store returns values in index order.
			storeBuilder.setValue(PbStoreAddress.fromIndex(index++, rdns.size()), rdn.toRfc2253String());
		}

		return storeBuilder.build();
	}

	/* java.lang.Object */

	@Override
	public int hashCode() {

		// The hash is cached without synchronisation. This works because any thread recomputes the
		// same value from immutable state. A name whose canonical string hashes to 0 is recomputed
		// on every call.
		int result = hash;

		if(result == 0) {

			// This is built from the canonical string, so it stays consistent with equals.
			result = toRfc2253CanonicalString().hashCode();
			hash = result;
		}

		return result;
	}

	/**
	 * Returns a builder copy of this instance.
	 *
	 * @return A new builder containing the same
	 *            elements as this instance.
	 * @see Builder#copyOf(X500Name)
	 */
	public Builder newBuilder() {

		return Builder.copyOf(this);
	}

	@Override
	public boolean equals(Object obj) {

		if(this == obj) return true;
		if(!(obj instanceof X500Name)) return false;

		X500Name other = (X500Name) obj;

		// Comparing hashes, if both instances
		// have a calculated hash.
		if(hash != 0 && other.hash != 0) {

			if(hash != other.hash) return false;
		}

		// The size checks are cheap rejections made before building two canonical strings.
		// Equality finally rests on the canonical RFC 2253 form, which is the same form hashCode
		// uses.
		if(rdns.size() != other.rdns.size()) return false;

		for(int i = 0; i < rdns.size(); i++) {

			if(rdns.get(i).size() != other.rdns.get(i).size()) return false;
		}

		String canonicalStr = toRfc2253CanonicalString();
		String otherCanonicalStr = other.toRfc2253CanonicalString();

		if(!canonicalStr.equals(otherCanonicalStr)) return false;

		return true;
	}

	@Override
	public String toString() {

		// A single RDN is returned as is. Several RDNs are joined by ", " in string order.
		if(rdns.size() == 0) {

			return "";

		} else if(rdns.size() == 1) {

			return rdns.get(0).toString();

		} else {

			StringBuilder builder = new StringBuilder();

			for(int i = rdns.size() - 1; i >= 0; i--) {

				if(i != rdns.size() - 1) {

					// This separator includes a space, unlike the RFC writers.
					builder.append(", ");
				}

				builder.append(rdns.get(i).toString());
			}

			return builder.toString();
		}
	}

	/** Provides means to create a new name from other lists, including
	 * other X500Names and Builders.
	 *
	 * @see X500Name
	 */
	public static final class Builder implements Iterable<RelativeDistinguishedName> {

		/**
		 * Creates a new instance.
		 *
		 * @return A new instance.
		 * @see X500Name#newBuilder()
		 * @see Builder
		 */
		public static Builder newInstance() {

			return new Builder();
		}

		/**
		 * Creates a new instance.
		 *
		 * @return A new instance.
		 * @see Builder
		 */
		public static Builder newInstance(int initialCapacity) {

			return new Builder(initialCapacity);
		}

		/**
		 * Creates a new instance with a copy of the elements of the
		 * given list.
		 *
		 * @param rdns The list of rdns to copy the values from.
		 * @throws NullPointerException `rdns` is `null`.
		 * @see Builder
		 */
		public static Builder copyOf(Collection<? extends RelativeDistinguishedName> rdns) {

			return new Builder(rdns);
		}

		/**
		 * Creates a new instance with a copy of the elements of the
		 * given list.
		 *
		 * @param source The list to copy the values from.
		 * @throws NullPointerException `source` is `null`.
		 * @see Builder
		 */
		public static Builder copyOf(X500Name source) {

			return new Builder(source);
		}

		/**
		 * Restores a new instance from the given store.
		 *
		 * @param store The store that was created using X500Name.store().
		 * @see X500Name#store()
		 */
		public static Builder restore(PbStore store) throws PbRestorationException {

			PbArguments.checkNotNull(store, "store");

			// The number of sub-stores is used only as the initial capacity. The entries actually
			// read come from values().
			Builder builder = Builder.newInstance(store.stores().size());

			for(String value : store.values()) {

				RelativeDistinguishedName rdn;

				try {

					rdn = RelativeDistinguishedName.parse(value);

				} catch(PbParsingException e) {

					// A value that cannot be parsed is reported as a restoration failure instead
					// of a parsing failure.
					throw PbRestorationException.newInstance(e);
				}

				builder.add(rdn);
			}

			return builder;
		}

		/* Instance members */

		private final List<RelativeDistinguishedName> rdns;

		/* Creates a new instance. */
		private Builder() {

			rdns = new ArrayList<RelativeDistinguishedName>();
		}

		/* Creates a new instance. */
		private Builder(int initialCapacity) {

			rdns = new ArrayList<RelativeDistinguishedName>(initialCapacity);
		}

		/* Creates a new instance with a copy of the elements of the
		 * given list.
		 */
		private Builder(Collection<? extends RelativeDistinguishedName> rdns) {

			PbArguments.checkNotNull(rdns, "rdns");
			this.rdns = new ArrayList<RelativeDistinguishedName>(rdns);
		}

		/* Creates a new instance with a copy of the elements of the
		 * given list.
		 */
		private Builder(X500Name source) {

			PbArguments.checkNotNull(source, "source");
			rdns = new ArrayList<RelativeDistinguishedName>(source.rdns);
		}

		public int size() {

			return rdns.size();
		}

		public boolean isEmpty() {

			return rdns.isEmpty();
		}

		/**
		 * True iff this builder contains the given rdn.
		 *
		 * @throws NullPointerException `rdn` is `null`.
		 * @see X500Name#contains(RelativeDistinguishedName)
		 */
		public boolean contains(RelativeDistinguishedName rdn) {

			PbArguments.checkNotNull(rdn, "rdn");
			return rdns.contains(rdn);
		}

		/**
		 * True iff this builder contains all rdns of the given list of rdns.
		 *
		 * @throws NullPointerException `list` is `null`.
		 * @see X500Name#containsAll(X500Name)
		 */
		public boolean containsAll(X500Name list) {

			PbArguments.checkNotNull(list, "list");
			return rdns.containsAll(list.rdns);
		}

		public boolean add(RelativeDistinguishedName rdn) {

			PbArguments.checkNotNull(rdn, "rdn");
			return rdns.add(rdn);
		}

		public void add(int index, RelativeDistinguishedName rdn) {

			PbArguments.checkNotNull(rdn, "rdn");
			rdns.add(index, rdn);
		}

		public boolean add(AttributeTypeAndValue attribute) {

			PbArguments.checkNotNull(attribute, "attribute");
			return add(RelativeDistinguishedName.newInstance(attribute));
		}

		public void add(int index, AttributeTypeAndValue attribute) {

			PbArguments.checkNotNull(attribute, "attribute");
			add(index, RelativeDistinguishedName.newInstance(attribute));
		}

		public boolean addAll(X500Name list) {

			PbArguments.checkNotNull(list, "list");
			return rdns.addAll(list.rdns);
		}

		public boolean addAll(Builder builder) {

			PbArguments.checkNotNull(builder, "builder");
			return rdns.addAll(builder.rdns);
		}

		public boolean addAll(Collection<RelativeDistinguishedName> rdns) {

			PbArguments.checkNotNull(rdns, "rdns");
			return this.rdns.addAll(rdns);
		}

		public boolean addAll(int index, X500Name list) {

			PbArguments.checkNotNull(list, "list");
			return rdns.addAll(index, list.rdns);
		}

		public boolean addAll(int index, Builder builder) {

			PbArguments.checkNotNull(builder, "builder");
			return rdns.addAll(index, builder.rdns);
		}

		public boolean addAll(int index, Collection<RelativeDistinguishedName> rdns) {

			PbArguments.checkNotNull(rdns, "rdns");
			return this.rdns.addAll(index, rdns);
		}

		public boolean remove(RelativeDistinguishedName rdn) {

			PbArguments.checkNotNull(rdn, "rdn");
			return rdns.remove(rdn);
		}

		public PbOptional<RelativeDistinguishedName> remove(int index) {

			// An index out of range throws instead of giving an empty optional.
			return PbOptional.ofNullable(rdns.remove(index));
		}

		/**
		 * True iff any of the rdns defined by `list` was removed
		 * from builder.
		 *
		 * @throws NullPointerException `list` is `null`.
		 * @see List#removeAll(java.util.Collection)
		 */
		public boolean removeAll(X500Name list) {

			PbArguments.checkNotNull(list, "list");
			return rdns.removeAll(list.rdns);
		}

		/**
		 * True iff any of the rdns defined by `builder` was removed
		 * from builder.
		 *
		 * @throws NullPointerException `builder` is `null`.
		 * @see Builder#removeAll(X500Name)
		 */
		public boolean removeAll(Builder builder) {

			PbArguments.checkNotNull(builder, "builder");
			return rdns.removeAll(builder.rdns);
		}

		/**
		 * True iff any of the rdns defined by the given list was
		 * removed from builder.
		 *
		 * @throws NullPointerException `rdns` is `null`.
		 * @see Builder#removeAll(X500Name)
		 */
		public boolean removeAll(Collection<RelativeDistinguishedName> rdns) {

			PbArguments.checkNotNull(rdns, "rdns");
			return this.rdns.removeAll(rdns);
		}

		/**
		 * True iff any of the rdns not defined by `list` was removed
		 * from builder.
		 *
		 * @throws NullPointerException `list` is `null`.
		 * @see List#retainAll(java.util.Collection)
		 */
		public boolean retainAll(X500Name list) {

			PbArguments.checkNotNull(list, "list");
			return rdns.retainAll(list.rdns);
		}

		/**
		 * True iff any of the rdns not defined by `builder` was
		 * removed from builder.
		 *
		 * @throws NullPointerException `builder` is `null`.
		 * @see Builder#retainAll(X500Name)
		 */
		public boolean retainAll(Builder builder) {

			PbArguments.checkNotNull(builder, "builder");
			return rdns.retainAll(builder.rdns);
		}

		/**
		 * True iff any of the rdns not defined by the given list was
		 * removed from builder.
		 *
		 * @throws NullPointerException `rdns` is `null`.
		 * @see Builder#retainAll(X500Name)
		 */
		public boolean retainAll(Collection<RelativeDistinguishedName> rdns) {

			PbArguments.checkNotNull(rdns, "rdns");
			return this.rdns.retainAll(rdns);
		}

		public void clear() {

			rdns.clear();
		}

		public RelativeDistinguishedName get(int index) {

			return rdns.get(index);
		}

		public RelativeDistinguishedName set(int index, RelativeDistinguishedName rdn) {

			PbArguments.checkNotNull(rdn, "rdn");
			return rdns.set(index, rdn);
		}

		public int indexOf(RelativeDistinguishedName rdn) {

			PbArguments.checkNotNull(rdn, "rdn");
			return rdns.indexOf(rdn);
		}

		public int lastIndexOf(RelativeDistinguishedName rdn) {

			PbArguments.checkNotNull(rdn, "rdn");
			return rdns.lastIndexOf(rdn);
		}

		/**
		 * Returns the index of the first occurrence of the attribute type
		 * with the type oid.
		 */
		public int indexOf(ObjectIdentifier oid) {

			return X500Name.indexOf(rdns, oid);
		}

		/**
		 * Returns the index of the last occurrence of the attribute type
		 * with the type oid.
		 */
		public int lastIndexOf(ObjectIdentifier oid) {

			return X500Name.lastIndexOf(rdns, oid);
		}

		/** Returns the value of the first occurrence of the
		 * attribute with the given type.
		 */
		public PbOptional<String> findAttribute(ObjectIdentifier oid) {

			return X500Name.findAttribute(rdns, oid);
		}

		/** Returns the first common name value. */
		public PbOptional<String> getCommonName() {

			return findAttribute(ObjectIdentifier.X500_NAME_COMMON_NAME);
		}

		/** Returns the country, if available. */
		public PbOptional<String> getCountry() {

			return findAttribute(ObjectIdentifier.X500_NAME_COUNTRY_NAME);
		}

		/** Returns the organisation value, if available. */
		public PbOptional<String> getOrganization() {

			return findAttribute(ObjectIdentifier.X500_NAME_ORGANISATION);
		}

		/** Returns the location value, if available. */
		public PbOptional<String> getLocality() {

			return findAttribute(ObjectIdentifier.X500_NAME_LOCALITY_NAME);
		}

		/** Returns the state value, if available. */
		public PbOptional<String> getState() {

			return findAttribute(ObjectIdentifier.X500_NAME_STATE_NAME);
		}

		public PbOptional<String> getDomain() {
			return findAttribute(ObjectIdentifier.X500_NAME_DOMAIN_COMPONENT);
		}

		public PbOptional<String> getDnQualifier() {
			return findAttribute(ObjectIdentifier.X500_NAME_DN_QUALIFIER);
		}

		public PbOptional<String> getSurname() {
			return findAttribute(ObjectIdentifier.X500_NAME_SURNAME);
		}

		public PbOptional<String> getGivenName() {
			return findAttribute(ObjectIdentifier.X500_NAME_GIVEN_NAME);
		}

		public PbOptional<String> getInitials() {
			return findAttribute(ObjectIdentifier.X500_NAME_INITIALS);
		}

		public PbOptional<String> getGeneration() {
			return findAttribute(ObjectIdentifier.X500_NAME_GENERATION_QUALIFIER);
		}

		public PbOptional<String> getIp() {
			return findAttribute(ObjectIdentifier.X500_NAME_IP_ADDRESS);
		}

		/* Iterable */

		@Override
		public Iterator<RelativeDistinguishedName> iterator() {

			return rdns.iterator();
		}

		/**
		 * Returns a list iterator to iterate through this instance.
		 *
		 * @see List#listIterator()
		 * @see #listIterator(int)
		 */
		public ListIterator<RelativeDistinguishedName> listIterator() {

			return rdns.listIterator();
		}

		/**
		 * Returns a list iterator to iterate through this instance,
		 * starting at the given index.
		 *
		 * @param index The start position for the iterator.
		 * @return The new iterator.
		 * @see List#listIterator(int)
		 */
		public ListIterator<RelativeDistinguishedName> listIterator(int index) {

			return rdns.listIterator(index);
		}

		public Builder subList(int fromIndex, int toIndex) {

			// The sublist is copied into a new builder, so changes to it do not affect this
			// builder.
			return new Builder(rdns.subList(fromIndex, toIndex));
		}

		public RelativeDistinguishedName[] toArray() {

			return rdns.toArray(new RelativeDistinguishedName[size()]);
		}

		/** Creates an X500Name from the current elements. */
		public X500Name build() {

			// Each call takes a snapshot, and later changes to the builder do not affect built
			// names.
			return X500Name.copyOf(rdns);
		}


		/* java.lang.Object */

		@Override
		public int hashCode() {

			// This builds a name on every call. The result is consistent with equals but changes
			// as the builder is modified.
			return build().hashCode();
		}

		@Override
		public boolean equals(Object obj) {

			if(this == obj) return true;

			if(!(obj instanceof Builder)) return false;

			Builder other = (Builder) obj;

			// Builders are equal when their current contents build equal names. A Builder is never
			// equal to an X500Name.
			return build().equals(other.build());
		}

		@Override
		public String toString() {

			return build().toString();
		}
	}

}
