/*
 * Describes a position as an optional description, an optional positive line and an optional
 * positive column, and supports equality, hashing and ordering over those three parts. Instances
 * come from the Builder, from the empty default, or are derived from an existing location by
 * shifting its line or by dropping line and column. The hash is cached lazily, and equals uses
 * both cached hashes as an early exit before comparing fields.
 */
package de.galberex.pb.io;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbLongPositive;
import de.galberex.pb.PbLongs;
import de.galberex.pb.PbObjects;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStrings;

public final class PbLocation implements Comparable<PbLocation> {

	private static final PbLocation DEFAULT_INSTANCE = new PbLocation(Builder.newInstance());

	public static PbLocation getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	public static PbLocation newInstanceWithOffset(final PbLocation base, final int lineOffset) {
		PbArguments.checkNotNull(base, "base");
		PbArguments.checkPresent(base.getLine(), "base.getLine()");
		PbLongs.checkAddOk(base.getLine().get().longValue(), "base.getLine().get().longValue()", lineOffset,
				"lineOffset");
		final PbOptional<String> name = base.getDescription();
		final PbOptional<PbLongPositive> line = PbOptional
				.of(PbLongPositive.valueOf(base.getLine().get().longValue() + lineOffset));
		final PbOptional<PbLongPositive> column = PbOptional.empty();
		return new PbLocation(name, line, column);
	}

	private final PbOptional<String> description;
	private final PbOptional<PbLongPositive> line;
	private final PbOptional<PbLongPositive> column;
	/**
	 * Lazy hash cache where 0 means not yet computed, so a real hash of 0 is recomputed on each
	 * call.
	 */
	private int hash;

	/**
	 * Used by newInstanceWithOffset and removeLineAndColumn, which pass field values directly
	 * rather than through the Builder's null-checked setters, so each optional is checked here.
	 */
	private PbLocation(final PbOptional<String> description, final PbOptional<PbLongPositive> line,
			final PbOptional<PbLongPositive> column) {
		PbArguments.checkNotNull(description, "description");
		PbArguments.checkNotNull(line, "line");
		PbArguments.checkNotNull(column, "column");
		this.description = description;
		this.line = line;
		this.column = column;
	}

	private PbLocation(final Builder builder) {
		PbArguments.checkNotNull(builder, "builder");
		this.description = builder.description;
		this.line = builder.line;
		this.column = builder.column;
	}

	public PbOptional<String> getDescription() {
		return description;
	}

	public PbOptional<PbLongPositive> getLine() {
		return line;
	}

	public PbOptional<PbLongPositive> getColumn() {
		return column;
	}

	/**
	 * Both positional fields become empty, so the result equals, hashes and orders on its
	 * description alone.
	 */
	public PbLocation removeLineAndColumn() {
		return new PbLocation(description, PbOptional.empty(), PbOptional.empty());
	}

	public Builder newBuilder() {
		return Builder.copyOf(this);
	}

	/**
	 * Uses the 31-multiplier combination over description, line and column, cached in hash. If all
	 * three fields hashed to 0, result would go 1, 31, 961, 29791.
	 */
	@Override
	public int hashCode() {
		int result = this.hash;
		if (result == 0) {
			final int prime = 31;
			result = 1;

			result = prime * result + this.description.hashCode();
			result = prime * result + this.line.hashCode();
			result = prime * result + this.column.hashCode();

			this.hash = result;
		}
		return result;
	}

	@SuppressWarnings("boxing")
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof PbLocation)) {
			return false;
		}
		final PbLocation other = (PbLocation) obj;
		// The hash comparison only counts when both hashes are cached: a difference proves
		// inequality, and anything else falls through to the field comparisons.
		if ((this.hash != 0) && (other.hash != 0)) {
			if (this.hash != other.hash) {
				return false;
			}
		}

		if (!this.description.equals(other.description)) {
			return false;
		}
		if (!this.line.equals(other.line)) {
			return false;
		}
		if (!this.column.equals(other.column)) {
			return false;
		}
		return true;
	}

	/**
	 * Compares description first, then line, then column, passing the running result into each
	 * later PbObjects.compare call.
	 */
	@Override
	public int compareTo(final PbLocation other) {
		PbArguments.checkNotNull(other, "other");

		int result = PbObjects.compare(description, other.description);
		result = PbObjects.compare(result, line, other.line);
		result = PbObjects.compare(result, column, other.column);
		return result;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		if (description.isPresent()) {
			sb.append(description);
		}
		if (line.isPresent()) {
			if (!column.isPresent()) {
				sb.append(PbStrings.format("(%d)", line.get().longValue()));
			} else {
				sb.append(PbStrings.format("(%d,%d)", line.get().longValue(), column.get().longValue()));
			}
		}
		return sb.toString();
	}

	/**
	 * Mutable counterpart whose fields start empty; the int overloads of setLine and setColumn
	 * convert through PbLongPositive.valueOf before the optional-taking setters run their null
	 * check.
	 */
	public static final class Builder {

		public static Builder newInstance() {
			return new Builder();
		}

		public static Builder copyOf(final PbLocation source) {
			return new Builder(source);
		}

		private PbOptional<String> description = PbOptional.empty();
		private PbOptional<PbLongPositive> line = PbOptional.empty();
		private PbOptional<PbLongPositive> column = PbOptional.empty();

		private Builder() {
		}

		private Builder(final PbLocation source) {
			PbArguments.checkNotNull(source, "source");

			this.description = source.description;
			this.line = source.line;
			this.column = source.column;
		}

		public PbOptional<String> getDescription() {
			return description;
		}

		public Builder setDescription(final PbOptional<String> description) {
			PbArguments.checkNotNull(description, "description");
			this.description = description;
			return this;
		}

		public Builder setDescription(final String description) {
			return setDescription(PbOptional.of(description));
		}

		public PbOptional<PbLongPositive> getLine() {
			return line;
		}

		public Builder setLine(final PbOptional<PbLongPositive> line) {
			PbArguments.checkNotNull(line, "line");
			this.line = line;
			return this;
		}

		public Builder setLine(final PbLongPositive line) {
			return setLine(PbOptional.of(line));
		}

		public Builder setLine(final int line) {
			return setLine(PbLongPositive.valueOf(line));
		}

		public PbOptional<PbLongPositive> getColumn() {
			return column;
		}

		public Builder setColumn(final PbOptional<PbLongPositive> column) {
			PbArguments.checkNotNull(column, "column");
			this.column = column;
			return this;
		}

		public Builder setColumn(final PbLongPositive column) {
			return setColumn(PbOptional.of(column));
		}

		public Builder setColumn(final int column) {
			return setColumn(PbLongPositive.valueOf(column));
		}

		public PbLocation build() {
			return new PbLocation(this);
		}

		/**
		 * Builds a fresh PbLocation on every call, so hash and equality track the builder's
		 * current values and change after any setter call.
		 */
		@Override
		public int hashCode() {
			return build().hashCode();
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof Builder)) {
				return false;
			}
			final Builder other = (Builder) obj;
			return build().equals(other.build());
		}

		@Override
		public String toString() {
			return build().toString();
		}
	}

}
