/*
 * Wraps a PbStoreAddress as a record name whose text must pass PbStoreAddress.isOk, and takes
 * equality, hash, order and text form from that address. Factories build names from checked
 * strings, from random UUIDs or from display names. The display-name path first replaces every
 * character outside ASCII letters, digits, underscore and hyphen with an underscore. When a sort
 * is given, it appends the sort and a counter starting at 1, raising the counter until an optional
 * NameValidator accepts the candidate. The blacklist overloads wrap a name set or set builder in
 * such a validator.
 */
package de.galberex.xzwo.cs.object;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbSort;
import de.galberex.pb.PbStoreAddress;

import java.util.UUID;

/**
 Object names are based on {@link PbStoreAddress} names.

 {@code abc_defg_012_345}
 */
public final class CsObjectRecordName implements Comparable<CsObjectRecordName> {

    /**
     * Text that PbStoreAddress.isOk refuses raises an IllegalArgumentException here, whereas
     * fromString returns an empty optional.
     */
    public static CsObjectRecordName newInstance(String name) {
        if (!isOk(name)) {
            throw new IllegalArgumentException("Invalid name: " + name);
        }
        return newInstance(PbStoreAddress.newInstance(name));
    }

    /**
     * No validity check here; the address is wrapped as given.
     */
    public static CsObjectRecordName newInstance(final PbStoreAddress name) {
        return new CsObjectRecordName(name);
    }

    /**
     * The UUID's text still passes through the checked factory, so it must meet the same rule as
     * any other name.
     */
    public static CsObjectRecordName newUuidInstance() {
        return newInstance(UUID.randomUUID().toString());
    }

    /**
     * Checks the address's text form, so an address that isOk rejects yields an empty optional
     * rather than a name.
     */
    public static PbOptional<CsObjectRecordName> fromString(final PbStoreAddress name) {
        PbArguments.checkNotNull(name, "name");
        if (isOk(name.toString())) {
            return PbOptional.of(newInstance(name));
        } else {
            return PbOptional.empty();
        }
    }

    public static PbOptional<CsObjectRecordName> fromString(final String name) {
        PbArguments.checkNotNull(name, "name");
        if (isOk(name)) {
            return PbOptional.of(newInstance(name));
        } else {
            return PbOptional.empty();
        }
    }

    /**
     * An absent string and an invalid string both give an empty optional, so callers cannot tell
     * the two apart.
     */
    public static PbOptional<CsObjectRecordName> fromString(final PbOptional<String> name) {
        PbArguments.checkNotNull(name, "name");
        if (name.isPresent()) {
            return fromString(name.get());
        }
        return PbOptional.empty();
    }

    /**
     * No counter is added; the sanitized text becomes the name directly, and newInstance throws if
     * that text is still rejected.
     */
    public static final CsObjectRecordName fromDisplayName(final String displayName) {
        return newInstance(generateNameFromDisplayName(displayName));
    }

    public static final CsObjectRecordName fromDisplayNameAndSort(final String displayName, final String sort) {
        return fromDisplayNameAndSort(displayName, PbSort.newInstance(sort));
    }

    public static final CsObjectRecordName fromDisplayNameAndSort(final String displayName, final PbSort sort) {
        return newInstance(generateNameFromDisplayNameAndSort(displayName, sort, PbOptional.<NameValidator>empty()));
    }

    public static interface NameValidator {
        boolean isValid(final CsObjectRecordName name);
    }

    public static final CsObjectRecordName fromDisplayNameAndSort(final String displayName, final String sort, final NameValidator nameValidator) {
        return fromDisplayNameAndSort(displayName, PbSort.newInstance(sort), nameValidator);
    }

    public static final CsObjectRecordName fromDisplayNameAndSort(final String displayName, final PbSort sort, final NameValidator nameValidator) {
        return newInstance(generateNameFromDisplayNameAndSort(displayName, sort, PbOptional.of(nameValidator)));
    }

    public static final CsObjectRecordName fromDisplayNameAndSort(final String displayName, final String sort, final CsObjectRecordNameSet blackList) {
        return fromDisplayNameAndSort(displayName, PbSort.newInstance(sort), blackList);
    }

    /**
     * The validator reads the blacklist at each check, so a name in the set is skipped and the
     * next counter value is tried.
     */
    public static final CsObjectRecordName fromDisplayNameAndSort(final String displayName, final PbSort sort, final CsObjectRecordNameSet blackList) {
        return fromDisplayNameAndSort(displayName, sort,
                new NameValidator() {
                    @Override
                    public boolean isValid(CsObjectRecordName name) {
                        return !blackList.contains(name);
                    }
                });
    }

    public static final CsObjectRecordName fromDisplayNameAndSort(final String displayName, final String sort, final CsObjectRecordNameSet.Builder blackList) {
        return fromDisplayNameAndSort(displayName, PbSort.newInstance(sort), blackList);
    }

    /**
     * The builder is consulted on each check, so names added to it before the call are avoided.
     */
    public static final CsObjectRecordName fromDisplayNameAndSort(final String displayName, final PbSort sort, final CsObjectRecordNameSet.Builder blackList) {
        return fromDisplayNameAndSort(displayName, sort,
                new NameValidator() {
                    @Override
                    public boolean isValid(CsObjectRecordName name) {
                        return !blackList.contains(name);
                    }
                });
    }

    public static boolean isOk(final String name) {
        return PbStoreAddress.isOk(name);
    }

    /**
     * Runs the same test as isOk, but reports a rejection through a checked exception carrying the
     * name.
     */
    public static void check(final String name) throws InvalidCsObjectRecordNameException {
        if (!isOk(name)) {
            throw new InvalidCsObjectRecordNameException(name);
        }
    }

    private static String generateNameFromDisplayNameAndSort(final String displayName,
                                                             final PbSort sort,
                                                             final PbOptional<NameValidator> nameValidator) {
        PbArguments.checkNotNull(displayName, "displayName");
        PbArguments.checkNotNull(sort, "sort");
        PbArguments.checkNotNull(nameValidator, "nameValidator");

        // Without a display name the candidate starts directly with the sort, with no leading
        // hyphen.
        String namePrefix = "";
        if (!displayName.isEmpty()) {
            namePrefix = generateNameFromDisplayName(displayName) + "-";
        }
        for (int i = 1; i <= Integer.MAX_VALUE; i++) {
            // For display name "My Item" and a sort whose text is S, the candidates are
            // "My_Item-S-1", "My_Item-S-2" and so on; the sort contributes its toString value.
            final String nameProposal = namePrefix + sort + "-" + i;
            // Each candidate is turned into a name before validation, so one that isOk rejects
            // throws IllegalArgumentException instead of moving to the next counter; without a
            // validator the first candidate is returned.
            if (!nameValidator.isPresent() || nameValidator.get().isValid(newInstance(nameProposal))) {
                return nameProposal;
            }
        }
        throw new AssertionError("Table contains more than Integer.MAX_VALUE objects.");
    }

    private static String generateNameFromDisplayName(final String displayName) {
        PbArguments.checkNotNull(displayName, "displayName");
        final StringBuilder nameSb = new StringBuilder(displayName.length());
        for (int i = 0; i < displayName.length(); i++) {
            char c = displayName.charAt(i);
            // Only ASCII letters and digits, underscore and hyphen survive; every other char,
            // including spaces and accented letters, becomes one underscore, so the length in
            // chars stays the same: "a b!" becomes "a_b_".
            if ((c >= '0' && c <= '9') ||
                (c >= 'A' && c <= 'Z') ||
                (c >= 'a' && c <= 'z') ||
                c == '_' || c == '-') {
                nameSb.append(c);
            } else {
                nameSb.append('_');
            }
        }
        return nameSb.toString();
    }

    private final PbStoreAddress name;

    private CsObjectRecordName(final PbStoreAddress name) {
        PbArguments.checkNotNull(name, "name");
        this.name = name;
    }

    public PbStoreAddress asStoreAddress() {
        return name;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CsObjectRecordName)) {
            return false;
        }
        final CsObjectRecordName other = (CsObjectRecordName) obj;
        if (!this.name.equals(other.name)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return name.toString();
    }

    /**
     * Order follows PbStoreAddress.compareTo, which is the order the identity table's sorted maps
     * use.
     */
    @Override
    public int compareTo(final CsObjectRecordName other) {
        return name.compareTo(other.name);
    }

}
