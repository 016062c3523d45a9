/*
 * Four-level match result ranked from strongest to weakest as EXACT_MATCH, RANGE_MATCH, UNKNOWN,
 * NO_MATCH; or() keeps the stronger of two results, and isMatch() is true only for the two match
 * levels.
 */
package de.galberex.xzwo.in.filter;

public enum InFilterMatchResult {
	EXACT_MATCH {
		@Override
		public InFilterMatchResult or(InFilterMatchResult other) {
			// As the strongest level it wins whatever other is, even null, which the other
			// constants' switch would reject.
			return this;
		}
		
		@Override
		public boolean isMatch() {
			return true;
		}
	},
	RANGE_MATCH {
		@Override
		public InFilterMatchResult or(InFilterMatchResult other) {
			// For example, RANGE_MATCH.or(UNKNOWN) stays RANGE_MATCH, while
			// RANGE_MATCH.or(EXACT_MATCH) becomes EXACT_MATCH.
			switch (other) {
				case EXACT_MATCH:
					return other;
				default:
					return this;
			}
		}

		@Override
		public boolean isMatch() {
			return true;
		}
	},
	UNKNOWN {
		@Override
		public InFilterMatchResult or(InFilterMatchResult other) {
			switch (other) {
				case EXACT_MATCH:
				case RANGE_MATCH:
					return other;
				default:
					return this;
			}
		}

		@Override
		public boolean isMatch() {
			return false;
		}
	},
	NO_MATCH {
		@Override
		public InFilterMatchResult or(InFilterMatchResult other) {
			switch (other) {
				case EXACT_MATCH:
				case RANGE_MATCH:
				case UNKNOWN:
					return other;
				default:
					return this;
			}
		}

		@Override
		public boolean isMatch() {
			return false;
		}
	};
	
	public abstract InFilterMatchResult or(InFilterMatchResult other);
	public abstract boolean isMatch();
}
