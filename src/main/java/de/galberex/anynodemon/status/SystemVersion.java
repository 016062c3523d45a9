package de.galberex.anynodemon.status;

import com.google.common.collect.ImmutableList;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Version of an anynode component as the monitor reports it (e.g. "4.10.2"). The text is kept as
 * received; the leading dot-separated numbers are the version parts by which versions compare.
 */
public final class SystemVersion implements Comparable<SystemVersion> {

    /**
     * The leading dot-separated numbers of a version text; anything after them (a build tag) is
     * kept in the text only.
     */
    private static final Pattern PARTS_PATTERN = Pattern.compile("^(\\d+(?:\\.\\d+)*)");

    /**
     * This throws only for blank text, because every non-blank text yields a version.
     */
    public static SystemVersion newInstance(final String version) {
        PbArguments.checkNotNull(version, "version");
        final PbOptional<SystemVersion> result = fromString(version);
        if (!result.isPresent()) {
            throw new IllegalArgumentException("Invalid version: " + version);
        }
        return result.get();
    }

    /**
     * An empty or blank text (the monitor writes "" for an unknown version) gives an empty
     * result.
     */
    public static PbOptional<SystemVersion> fromString(final String version) {
        PbArguments.checkNotNull(version, "version");
        // The trimmed text is what gets kept, so " 4.10 " and "4.10" are equal.
        final String text = version.trim();
        if (text.isEmpty()) {
            return PbOptional.empty();
        }
        final ImmutableList.Builder<Long> parts = ImmutableList.builder();
        final Matcher matcher = PARTS_PATTERN.matcher(text);
        // The pattern is anchored at the start. Text such as "beta" gives no match and an empty
        // part list, yet it is still returned as a version.
        if (matcher.find()) {
            for (final String part : matcher.group(1).split("\\.")) {
                try {
                    // The break also drops every later part, e.g. "1.99999999999999999999.3" gives
                    // [1].
                    parts.add(Long.valueOf(part));
                } catch (final NumberFormatException e) {
                    // more digits than a long holds: the part is left out of the comparison
                    break;
                }
            }
        }
        // Any non-blank text is present here, so isOk is false only for null or blank input.
        return PbOptional.of(new SystemVersion(text, parts.build()));
    }

    public static PbOptional<SystemVersion> fromString(final PbOptional<String> version) {
        PbArguments.checkNotNull(version, "version");
        if (!version.isPresent()) {
            return PbOptional.empty();
        }
        return fromString(version.get());
    }

    public static boolean isOk(final String version) {
        return version != null && fromString(version).isPresent();
    }

    private final String text;
    private final ImmutableList<Long> parts;

    private SystemVersion(final String text, final ImmutableList<Long> parts) {
        this.text = text;
        this.parts = parts;
    }

    /**
     * The numeric parts in order, e.g. [4, 10, 2] for "4.10.2"; empty when the text does not
     * start with a number.
     */
    public ImmutableList<Long> getParts() {
        return parts;
    }

    public PbOptional<Long> getMajor() {
        return getPart(0);
    }

    public PbOptional<Long> getMinor() {
        return getPart(1);
    }

    public PbOptional<Long> getPatch() {
        return getPart(2);
    }

    private PbOptional<Long> getPart(final int index) {
        return index < parts.size() ? PbOptional.of(parts.get(index)) : PbOptional.<Long>empty();
    }

    /**
     * Compares the numeric parts one by one (a missing part counts as 0), then the texts.
     */
    @Override
    public int compareTo(final SystemVersion other) {
        final int count = Math.max(parts.size(), other.parts.size());
        for (int i = 0; i < count; i++) {
            final long a = i < parts.size() ? parts.get(i) : 0L;
            final long b = i < other.parts.size() ? other.parts.get(i) : 0L;
            if (a != b) {
                return a < b ? -1 : 1;
            }
        }
        // When the numbers tie, the texts decide, so "4.10" sorts before "4.10.0" and compareTo
        // returns 0 only for equal texts, matching equals.
        return text.compareTo(other.text);
    }

    @Override
    public int hashCode() {
        // Only the text is hashed, in line with equals.
        return text.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SystemVersion)) {
            return false;
        }
        return text.equals(((SystemVersion) obj).text);
    }

    /**
     * The text as received, which is also the stored form read back by fromString.
     */
    @Override
    public String toString() {
        return text;
    }
}
