package de.galberex.usr;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbExpected;
import de.galberex.pb.PbOptional;

/**
 * A user display name.
 */
public final class UsrUserDisplayName implements Comparable<UsrUserDisplayName> {
    /**
     * Creates a new user display name instance.
     * 
     * @param name the display name.
     * @return a new user display name instance.
     * @throws PbArgumentsException if the name is not okay; terse documentation: {@link #isOk(String) isOk(name)}.
     * @throws NullPointerException if name is null.
     */
    public static UsrUserDisplayName newInstance(String name) {
        // isOk only rejects null, so this check never fails for a non-null name; null raises
        // NullPointerException inside isOk before the check is evaluated.
        PbArguments.checkTrue(isOk(name), "isOk(name)");
        return new UsrUserDisplayName(name);
    }

    /**
     * Creates a user display name instance based on the provided string.
     * 
     * @param name the display name.
     * @return the user display name instance or absent if the name is not okay; terse documentation:
     *         {@link #isOk(String) isOk(name)}.
     * @throws NullPointerException if name is null.
     */
    public static PbOptional<UsrUserDisplayName> fromString(String name) {
        // Absent is returned only when isOk is false, which for a non-null name never happens with
        // the current isOk.
        if (isOk(name)) {
            return PbOptional.of(new UsrUserDisplayName(name));
        } else {
            return PbOptional.empty();
        }
    }

    /**
     * Creates a user display name instance based on the provided optional string.
     * 
     * @param name the optional display name.
     * @return the user display name instance otherwise absent.
     * @throws NullPointerException if name is null; absent otherwise..
     */
    public static PbOptional<UsrUserDisplayName> fromString(PbOptional<String> name) {
        // Null the optional itself is an error, while an absent optional is a normal input
        // yielding absent.
        PbArguments.checkNotNull(name, "name");

        if (!name.isPresent()) {
            return PbOptional.empty();
        }

        // Delegates so that the validity rule lives in one place, isOk.
        return UsrUserDisplayName.fromString(name.get());
    }

    /**
     * Creates a user display name instance based on the provided string.
     * 
     * @param name the display name.
     * @return the user display name instance or failure if the name is not okay; terse documentation:
     *         {@link #isOk(String) isOk(name)}.
     * @throws NullPointerException if name is null.
     */
    public static PbExpected<UsrUserDisplayName> fromStringOrFail(String name) {
        // Failure is carried as a value rather than thrown, so callers can chain without try
        // blocks.
        if (isOk(name)) {
            return PbExpected.of(new UsrUserDisplayName(name));
        } else {
            return PbExpected.ofException(UsrUserDisplayNameInvalidException.newInstance(name));
        }
    }

    /**
     * Creates a user display name instance based on the provided optional string.
     * 
     * @param name the optional display name.
     * @return the user display name instance otherwise failure or absent if the display name is not okay; terse
     *         documentation: {@link #isOk(String) isOk(name)}.
     * @throws NullPointerException if name is null; absent or failure otherwise.
     */
    public static PbExpected<PbOptional<UsrUserDisplayName>> fromStringOrFail(PbOptional<String> name) {
        PbArguments.checkNotNull(name, "name");

        // An absent input is success with an absent value, not a failure; only a present but
        // invalid name fails.
        if (!name.isPresent()) {
            return PbExpected.of(PbOptional.empty());
        }

        // name.get() is read twice; both reads see the same optional, so the validated and stored
        // strings are identical.
        if (isOk(name.get())) {
            return PbExpected.of(PbOptional.of(new UsrUserDisplayName(name.get())));
        } else {
            return PbExpected.ofException(UsrUserDisplayNameInvalidException.newInstance(name.get()));
        }
    }

    /**
     * Checks whether the provided user display name string is okay.
     * 
     * @param name the user display name string.
     * @return true if the user display name string is okay.
     * @throws NullPointerException if name is null.
     */
    public static boolean isOk(String name) {
        // Every non-null string, including the empty string, is accepted; isEmpty exists because
        // empty names can be built.
        PbArguments.checkNotNull(name, "name");

        return true;
    }

    private final String value;

    /**
     * Creates a new user display name instance.
     * 
     * @param name the display name.
     */
    private UsrUserDisplayName(String name) {
        // Only the factories reach this constructor, so value is non-null for every instance.
        this.value = name;
    }

    /**
     * Checks whether this user display name is empty.
     * 
     * @return true if this user display name equals {@linkplain String#isEmpty() <code>String.isEmpty</code>}.
     */
    public boolean isEmpty() {
        return value.isEmpty();
    }

    @Override
    public int hashCode() {
        // Hash and equality both use the exact string, keeping them consistent for hash-based
        // collections; case-insensitive equality is separate in equalsIgnoreCase.
        return value.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // A null obj fails instanceof and yields false.
        if (!(obj instanceof UsrUserDisplayName)) {
            return false;
        }

        UsrUserDisplayName other = (UsrUserDisplayName) obj;

        if (!value.equals(other.value)) {
            return false;
        }

        return true;
    }

    /**
     * Compares the provided UsrUserDisplayName value with this UsrUserDisplayName value
     * using {@linkplain String#equalsIgnoreCase(String) String.equalsIgnoreCase}.
     * 
     * @param name the UsrUserDisplayName value to compare with.
     * @return true if this UsrUserDisplayName value equals a provided UsrUserDisplayName value.
     * @throws NullPointerException if name is null.
     */
    public boolean equalsIgnoreCase(UsrUserDisplayName name) {
        PbArguments.checkNotNull(name, "name");

        // Not consistent with hashCode: "Bob" and "bob" are equalsIgnoreCase but may hash
        // differently.
        return value.equalsIgnoreCase(name.value);
    }

    @Override
    public String toString() {
        return value;
    }

    /**
     * Compares this string to another UsrUserDisplayName instance with the same
     * {@linkplain String#compareTo(String) String.compareTo} algorithm.
     * 
     * @param other the UsrUserDisplayName instance to compare this value to.
     * @return the compare value.
     */
    @Override
    public int compareTo(UsrUserDisplayName other) {
        // Ordering is by UTF-16 code unit, so "Zed" sorts before "adam"; a null other throws
        // NullPointerException.
        return value.compareTo(other.value);
    }

    /**
     * Compares, ignoring case considerations, this UsrUserDisplayName instance with another
     * UsrUserDisplayName instance with the same {@linkplain String#compareToIgnoreCase(String)
     * String.compareToIgnoreCase} algorithm.
     * 
     * @param other the UsrUserDisplayName instance to compare this value to.
     * @return the compare value.
     */
    public int compareToIgnoreCase(UsrUserDisplayName other) {
        // Ordering consistent with equalsIgnoreCase rather than with equals.
        return value.compareToIgnoreCase(other.value);
    }
}
