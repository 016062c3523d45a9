/*
 * Represents a dotted path such as "a.b.c" as an immutable array of PbStoreAddress parts and
 * offers parsing, joining and prefix or suffix tests on it. Parsing splits on dots and converts
 * each part with PbStoreAddress.fromStringOrFail; the checked StorePathInvalidException from that
 * route is rethrown as IllegalArgumentException by newInstance(String) or turned into empty by the
 * fromString variants. Each method that derives a new path allocates a fresh array and hands it to
 * the private constructor, which keeps it without copying; only newInstance(PbStoreAddress...)
 * receives an outside array, and it copies it. The empty string and the empty path map to each
 * other.
 */
package de.galberex.pb;

import de.galberex.base.deprecated.BsArrayIterator;
import de.galberex.pb.deprecated.PbDeprecatedExceptionStrings;

import java.util.Arrays;
import java.util.Iterator;
import de.galberex.base.StorePathInvalidException;

public final class PbStorePath implements Iterable<PbStoreAddress> {
	/**
	 * Shared zero-length path returned by getEmptyInstance, by newInstance with no addresses, and
	 * by getLeadingPath and getTrailingPath for paths shorter than two; parsing "" builds a new
	 * but equal instance.
	 */
	private static final PbStorePath EMPTY_INSTANCE = new PbStorePath(new PbStoreAddress[0]);

	public static final PbStorePath getEmptyInstance() {
		return EMPTY_INSTANCE;
	}

	/**
	 * Creates new instance based on a valid string. Raises an {@link IllegalArgumentException} if invalid.
	 */
	public static final PbStorePath newInstance(String path) {
		try {
			return fromStringOrFail(path);
		} catch (final StorePathInvalidException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static final PbOptional<PbStorePath> fromString(final String str) {
		PbArguments.checkNotNull(str, "str");

		try {
			return PbOptional.of(fromStringOrFail(str));
		} catch (final StorePathInvalidException e) {
			return PbOptional.empty();
		}
	}

	/**
	 * Absent input and invalid input both yield empty, so callers cannot tell the two apart.
	 */
	public static final PbOptional<PbStorePath> fromString(final PbOptional<String> str) {
		PbArguments.checkNotNull(str, "str");

		try {
			return fromStringOrFail(str);
		} catch (final StorePathInvalidException e) {
			return PbOptional.empty();
		}
	}

	public static final PbStorePath fromStringOrFail(final String str) throws StorePathInvalidException {
		return new PbStorePath(addressesFromPathString(str));
	}

	public static final PbOptional<PbStorePath> fromStringOrFail(final PbOptional<String> str)
			throws StorePathInvalidException {
		PbArguments.checkNotNull(str, "str");

		if (!str.isPresent()) {
			return PbOptional.empty();
		}
		return PbOptional.of(fromStringOrFail(str.get()));
	}

	/**
	 * Copies the array so later changes by the caller cannot alter this immutable path.
	 */
	public static final PbStorePath newInstance(final PbStoreAddress... addresses) {
		PbArguments.checkNotNull(addresses, "addresses");

		if (addresses.length == 0) {
			return getEmptyInstance();
		}
		final PbStoreAddress[] copiedAddresses = new PbStoreAddress[addresses.length];
		System.arraycopy(addresses, 0, copiedAddresses, 0, addresses.length);

		return new PbStorePath(copiedAddresses);
	}

	public static final boolean isOk(final String path) {
		PbArguments.checkNotNull(path, "path");
		if (path.isEmpty()) {
			return true;
		}

		// The limit -1 keeps empty parts, so "a..b" or "a." produces an empty part that is checked
		// like any other instead of being dropped.
		final String[] addresses = path.split("\\.", -1);
		for (final String address : addresses) {
			if (!PbStoreAddress.isOk(address)) {
				return false;
			}
		}

		return true;
	}

	public static final String exceptionStringEmptyPath(final String pathName) {
		return pathName + " is empty.";
	}

	/**
	 * Same splitting as isOk, but throws on the first part that fails, reporting the whole path
	 * string.
	 */
	private static final PbStoreAddress[] addressesFromPathString(final String path)
			throws StorePathInvalidException {
		PbArguments.checkNotNull(path, "path");

		// "" means the empty path, not a path of one empty address.
		if (path.length() == 0) {
			return new PbStoreAddress[0];
		}
		final String[] addresses = path.split("\\.", -1);
		final PbStoreAddress[] storeAddresses = new PbStoreAddress[addresses.length];

		for (int i = 0; i < addresses.length; i++) {
			try {
				storeAddresses[i] = PbStoreAddress.fromStringOrFail(addresses[i]);
			} catch (final PbStoreAddressInvalidException e) {
				throw StorePathInvalidException.newInstance(path);
			}
		}

		return storeAddresses;
	}

	private final PbStoreAddress[] addresses;

	private PbStorePath(final PbStoreAddress[] addresses) {
		PbArguments.checkNotNull(addresses, "addresses");

		this.addresses = addresses;
	}

	public boolean isEmpty() {
		return addresses.length == 0;
	}

	public int length() {
		return addresses.length;
	}

	public PbStoreAddress getAddress(final int index) {
		if (!(0 <= index && index < length())) {
			throw new IndexOutOfBoundsException(
					PbDeprecatedExceptionStrings.indexOutOfBounds("index", index, "0", 0, "length()", length()));
		}

		return addresses[index];
	}

	/**
	 * Returns null, not an exception, for the empty path; getLastAddress does the same.
	 */
	public PbStoreAddress getFirstAddress() {
		if (addresses.length > 0) {
			return addresses[0];
		} else {
			return null;
		}
	}

	public PbStoreAddress getLastAddress() {
		if (addresses.length > 0) {
			return addresses[addresses.length - 1];
		} else {
			return null;
		}
	}

	public PbStorePath addAddress(final String address) {
		return addAddress(PbStoreAddress.newInstance(address));
	}

	public PbStorePath addAddress(final PbStoreAddress address) {
		PbArguments.checkNotNull(address, "address");

		final PbStoreAddress[] newAddresses = new PbStoreAddress[addresses.length + 1];
		System.arraycopy(addresses, 0, newAddresses, 0, addresses.length);
		newAddresses[addresses.length] = address;

		return new PbStorePath(newAddresses);
	}

	/**
	 * Parses with the same rules as fromStringOrFail; an empty string returns a new path equal to
	 * this one.
	 */
	public PbStorePath addRelativePath(final String relativePath) throws StorePathInvalidException {
		final PbStoreAddress[] relativePathAddresses = addressesFromPathString(relativePath);

		final PbStoreAddress[] newAddresses = new PbStoreAddress[addresses.length + relativePathAddresses.length];
		System.arraycopy(addresses, 0, newAddresses, 0, addresses.length);
		System.arraycopy(relativePathAddresses, 0, newAddresses, addresses.length, relativePathAddresses.length);

		return new PbStorePath(newAddresses);
	}

	public PbStorePath addRelativePath(final PbStorePath relativePath) {
		PbArguments.checkNotNull(relativePath, "relativePath");

		final PbStoreAddress[] newAddresses = new PbStoreAddress[addresses.length + relativePath.length()];
		System.arraycopy(addresses, 0, newAddresses, 0, addresses.length);
		System.arraycopy(relativePath.addresses, 0, newAddresses, addresses.length, relativePath.length());

		return new PbStorePath(newAddresses);
	}

	/**
	 * Drops the last address, for example a.b.c gives a.b; paths of length 0 or 1 give the empty
	 * path.
	 */
	public PbStorePath getLeadingPath() {
		if (addresses.length == 0 || addresses.length == 1) {
			return getEmptyInstance();
		}

		final PbStoreAddress[] newAddresses = new PbStoreAddress[addresses.length - 1];
		System.arraycopy(addresses, 0, newAddresses, 0, newAddresses.length);
		return new PbStorePath(newAddresses);
	}

	/**
	 * True only for the prefix exactly one address shorter: for a.b.c, a.b matches but a and a.b.c
	 * do not; on the empty path length() - 1 is -1, so the result is false.
	 */
	public boolean isLeadingPath(final PbStorePath path) {
		PbArguments.checkNotNull(path, "path");

		if (path.length() != length() - 1) {
			return false;
		}

		for (int i = 0; i < path.length(); i++) {
			if (!path.addresses[i].equals(addresses[i])) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Accepts any prefix, including the empty path and this path itself; for a.b.c, both a and
	 * a.b.c match.
	 */
	public boolean isAnyLeadingPath(final PbStorePath path) {
		PbArguments.checkNotNull(path, "path");

		if (path.length() > length()) {
			return false;
		}

		for (int i = 0; i < path.length(); i++) {
			if (!path.addresses[i].equals(addresses[i])) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Drops the first address, for example a.b.c gives b.c.
	 */
	public PbStorePath getTrailingPath() {
		if (addresses.length == 0 || addresses.length == 1) {
			return getEmptyInstance();
		}

		final PbStoreAddress[] newAddresses = new PbStoreAddress[addresses.length - 1];
		System.arraycopy(addresses, 1, newAddresses, 0, newAddresses.length);
		return new PbStorePath(newAddresses);
	}

	public boolean isTrailingPath(final PbStorePath path) {
		PbArguments.checkNotNull(path, "path");

		if (path.length() != length() - 1) {
			return false;
		}
		// The length check above forces path to be one shorter, so offset is always 1 here; for
		// a.b.c and b.c, index 0 of path is compared with index 1 of this.
		final int offset = length() - path.length();

		for (int i = 0; i < path.length(); i++) {
			if (!path.addresses[i].equals(addresses[offset + i])) {
				return false;
			}
		}

		return true;
	}

	public boolean isAnyTrailingPath(final PbStorePath path) {
		PbArguments.checkNotNull(path, "path");

		if (path.length() > length()) {
			return false;
		}
		// Aligns path with the end of this one: for a.b.c and c, offset is 2, so c is compared
		// with addresses[2]; an empty path gives offset length() and matches.
		final int offset = length() - path.length();

		for (int i = 0; i < path.length(); i++) {
			if (!path.addresses[i].equals(addresses[offset + i])) {
				return false;
			}
		}

		return true;
	}

	@Override
	public Iterator<PbStoreAddress> iterator() {
		return new BsArrayIterator<>(addresses);
	}

	/**
	 * Joins with dots, the inverse of parsing; the empty path gives "".
	 */
	@Override
	public String toString() {
		if (addresses.length == 0) {
			return "";
		}
		final StringBuilder sb = new StringBuilder();
		sb.append(addresses[0]);
		for (int i = 1; i < addresses.length; i++) {
			sb.append('.');
			sb.append(addresses[i]);
		}
		return sb.toString();
	}

	/**
	 * Element-wise over the address array, consistent with equals below.
	 */
	@Override
	public int hashCode() {
		return Arrays.hashCode(addresses);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof PbStorePath)) {
			return false;
		}
		final PbStorePath other = (PbStorePath) obj;
		if (!Arrays.equals(addresses, other.addresses)) {
			return false;
		}
		return true;
	}
}
