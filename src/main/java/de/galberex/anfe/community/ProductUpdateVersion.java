package de.galberex.anfe.community;

import de.galberex.anynodead.ana_admin.misc.AnaAdminVersionsVersion;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;

/**
 * This class represents an immutable version in a format like <code>&lt;major&gt;.&lt;minor&gt;.&lt;release&gt;</code>.
 * A number that is not specified is stored as -1 and written as <code>x</code>.
 */
public final class ProductUpdateVersion
        implements Comparable<ProductUpdateVersion> {

    // ---- Constants -------------------------------------------------------------------------------------------------

    private static final ProductUpdateVersion EMPTY_INSTANCE = new ProductUpdateVersion(new int[]{-1, -1, -1});

    // ---- Attributes ------------------------------------------------------------------------------------------------

    private final String version;
    /**
     * The numbers are kept beside the text form so compareTo can order versions numerically.
     */
    private final int major, minor, release;

    // ---- Factories -------------------------------------------------------------------------------------------------

    /**
     * Returns an empty {@link ProductUpdateVersion}. This method will not create new {@link ProductUpdateVersion}
     * object instances.
     *
     * @return empty {@link ProductUpdateVersion} object
     */
    public static ProductUpdateVersion getEmptyInstance() {
        // The same shared instance is returned on every call.
        return EMPTY_INSTANCE;
    }

    /**
     * Returns a {@link ProductUpdateVersion} created from the numerical representation of the version.
     *
     * @param major   major number
     * @param minor   minor number
     * @param release release number
     *
     * @return {@link ProductUpdateVersion}
     *
     * @throws IllegalArgumentException if one of the numbers is smaller than -1
     */
    public static ProductUpdateVersion newInstance(int major, int minor, int release) {
        // -1 is allowed and means an unspecified number; anything lower is rejected.
        PbArguments.checkGreaterOrEqual(major, "major", -1, "-1");
        PbArguments.checkGreaterOrEqual(minor, "minor", -1, "-1");
        PbArguments.checkGreaterOrEqual(release, "release", -1, "-1");

        return new ProductUpdateVersion(new int[]{major, minor, release});
    }

    /**
     * Returns a {@link ProductUpdateVersion} created from a string.
     *
     * @param version string of version
     *
     * @return {@link ProductUpdateVersion}
     *
     * @throws IllegalArgumentException if the string has an invalid format
     */
    public static ProductUpdateVersion newInstance(String version) {
        PbArguments.checkNotNull(version, "version");

        try {
            // A parsing error is turned into an unchecked exception, so callers do not need to
            // catch ParsingException.
            return new ProductUpdateVersion(split(version));
        } catch (PbParsingException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * Returns a {@link ProductUpdateVersion} from a string.
     *
     * @param version {@link String} object
     *
     * @return {@link Optional}
     */
    public static PbOptional<ProductUpdateVersion> fromString(String version) {
        PbArguments.checkNotNull(version, "version");

        try {
            // Unlike newInstance, an invalid string gives an empty Optional instead of an
            // exception.
            return PbOptional.of(new ProductUpdateVersion(split(version)));
        } catch (PbParsingException e) {
            return PbOptional.empty();
        }
    }

    /**
     * Returns a {@link ProductUpdateVersion} from a string.
     *
     * @param version {@link Optional} object
     *
     * @return {@link Optional}
     */
    public static PbOptional<ProductUpdateVersion> fromString(PbOptional<String> version) {
        PbArguments.checkNotNull(version, "version");

        if (version.isPresent()) {
            return ProductUpdateVersion.fromString(version.get());
        } else {
            return PbOptional.empty();
        }
    }

    /**
     * Returns a {@link ProductUpdateVersion} from a {@link String} object.
     *
     * @param version {@link String} object
     *
     * @return {@link ProductUpdateVersion} object
     *
     * @throws ParsingException if version is malformed
     */
    public static ProductUpdateVersion valueOf(String version)
            throws PbParsingException {
        PbArguments.checkNotNull(version, "version");

        return new ProductUpdateVersion(split(version));
    }

    /**
     * Returns the version of the specified {@link AnaAdminVersionsVersion} as {@link ProductUpdateVersion}.
     *
     * @param version {@link AnaAdminVersionsVersion} object
     *
     * @return {@link ProductUpdateVersion} object
     */
    public static ProductUpdateVersion ofAnaAdminVersion(AnaAdminVersionsVersion version) {
        PbArguments.checkNotNull(version, "version");

        // These numbers are not range checked here, unlike in newInstance(int, int, int).
        return new ProductUpdateVersion(new int[]{version.getMajor(), version.getMinor(), version.getRelease()});
    }

    /**
     * Returns <code>true</code> if the version string can be parsed.
     *
     * @param version {@link String} object
     *
     * @return <code>true</code> if version is valid; otherwise <code>false</code>
     */
    public static boolean isOk(String version) {
        PbArguments.checkNotNull(version, "version");

        try {
            split(version);

            return true;
        } catch (PbParsingException e) {
            return false;
        }
    }

    /**
     * Returns the combined version of version1 and version2. The combination is done in the following way:
     * <ul>
     * <li>Different major numbers result in the empty version.</li>
     * <li>Different minor numbers result in <code>&lt;major&gt;.x</code>, e.g. <code>5.2</code> and <code>5.1.2</code> will become <code>5.x</code>.</li>
     * <li>Different release numbers result in <code>&lt;major&gt;.&lt;minor&gt;.x</code>, e.g. <code>5.2.1</code> and <code>5.2.2</code> will become <code>5.2.x</code>.</li>
     * <li>Otherwise version1 is returned.</li>
     * </ul>
     *
     * @param version1 version object
     * @param version2 version object
     *
     * @return combined version of the parameters
     */
    public static ProductUpdateVersion combine(ProductUpdateVersion version1, ProductUpdateVersion version2) {
        PbArguments.checkNotNull(version1, "version1");
        PbArguments.checkNotNull(version2, "version2");

        if (version1.major != version2.major) {
            // With different majors no part is shared, so the result is the empty version, whose
            // string form is "".
            return EMPTY_INSTANCE;
        }

        if (version1.minor != version2.minor) {
            // Only the shared major is kept; for example, 5.2.1 and 5.1.2 become 5.x.
            return new ProductUpdateVersion(new int[]{version1.major, -1, -1});
        }

        if (version1.release != version2.release) {
            return new ProductUpdateVersion(new int[]{version1.major, version1.minor, -1});
        }

        // With all numbers equal, the existing instance is returned unchanged.
        return version1;
    }

    private static int[] split(String version)
            throws PbParsingException {
        String[] parts = version.split("\\.", -1);

        int major = -1;
        int minor = -1;
        int release = -1;

        try {
            // parse major number
            if (!(parts[0].isEmpty() || parts[0].equals("x"))) {
                // Negative values such as "-3" parse successfully here and are not rejected.
                major = Integer.parseInt(parts[0]);
            }
        } catch (NumberFormatException e) {
            throw PbParsingException.newInstance(e);
        }

        if (parts.length > 1) {
            try {
                // parse minor number
                if (!(parts[1].isEmpty() || parts[1].equals("x"))) {
                    minor = Integer.parseInt(parts[1]);
                }
            } catch (NumberFormatException e) {
                throw PbParsingException.newInstance(e);
            }
        }

        if (parts.length > 2) {
            try {
                // parse release number
                if (!(parts[2].isEmpty() || parts[2].equals("x"))) {
                    release = Integer.parseInt(parts[2]);
                }
            } catch (NumberFormatException e) {
                throw PbParsingException.newInstance(e);
            }
        }

        return new int[]{major, minor, release};
    }

    // ---- Object life circle ---------------------------------------------------------------------------------------

    private ProductUpdateVersion(int[] parts) {
        // When the major is unspecified, the minor and release numbers are left out of the string
        // entirely, so equals and hashCode treat all such versions as the same even if their
        // stored numbers differ.
        if (parts[0] == -1) {
            this.version = "";
        } else {
            StringBuilder versionBuilder = new StringBuilder();

            versionBuilder.append(parts[0]);
            versionBuilder.append(".");
            // A string stops at the first unspecified number; for example, (5, -1, 3) is written
            // as 5.x, and the 3 does not appear.
            if (parts[1] == -1) {
                versionBuilder.append("x");
            } else {
                versionBuilder.append(parts[1]);
                versionBuilder.append(".");
                if (parts[2] == -1) {
                    versionBuilder.append("x");
                } else {
                    versionBuilder.append(parts[2]);
                }
            }

            this.version = versionBuilder.toString();
        }

        // The numbers are stored exactly as given, so two equal version strings can still hold
        // different numbers.
        this.major = parts[0];
        this.minor = parts[1];
        this.release = parts[2];
    }

    // ---- Business methods -----------------------------------------------------------------------------------------

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getRelease() {
        return release;
    }

    @Override
    public int hashCode() {
        // The hash is based on the text only, which matches equals.
        return version.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ProductUpdateVersion)) {
            return false;
        }
        ProductUpdateVersion other = (ProductUpdateVersion) obj;
        // Equality compares the text only, so 5.x built from (5, -1, 3) equals 5.x built from (5,
        // -1, -1), even though compareTo may not return 0 for them.
        if (!version.equals(other.version)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return version;
    }

    /**
     * Returns a {@link String} in the format <code>"&lt;major&gt;.&lt;minor&gt;.&lt;release&gt;"</code>, where
     * every unspecified number is written as -1.
     *
     * @return {@link String}
     */
    public String toStringWithNumbers() {
        return "" + major + "." + minor + "." + release;
    }

    @Override
    public int compareTo(ProductUpdateVersion other) {
        if (major != other.major) {
            // Plain subtraction is used, which works because the numbers come from int parsing and
            // are at least -1 when checked; very large values could overflow.
            return major - other.major;
        }
        if (minor != other.minor) {
            return minor - other.minor;
        }
        return release - other.release;
    }

    /**
     * Returns the combined version of this version and the specified version, as done by
     * {@link #combine(ProductUpdateVersion, ProductUpdateVersion)}.
     *
     * @param version version object
     *
     * @return combined version of this version and the specified version
     */
    public ProductUpdateVersion combine(ProductUpdateVersion version) {
        return ProductUpdateVersion.combine(this, version);
    }

    // <---- Business methods ---------------------------------------------------------------------------------------------------------
}
