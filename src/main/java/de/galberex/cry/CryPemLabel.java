/*
 * Wraps a PEM label string that has passed isOk. newInstance throws on a bad label while
 * fromString returns an empty optional, and equality, hashing and ordering all follow the plain
 * string.
 */
package de.galberex.cry;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbOptional;

public final class CryPemLabel implements Comparable<CryPemLabel> {
	
	private static final CryPemLabel EMPTY_INSTANCE = new CryPemLabel("");
	
	public static CryPemLabel getEmptyInstance() {
		return EMPTY_INSTANCE;
	}
		
	private static boolean isLabelChar(final char ch) {
		// Accepts printable ASCII from '!' to '~' except '-', which isOk treats as a separator
		// together with space.
		return (ch >= '!' && ch <= ',') || (ch >= '.' && ch <= '~');
	}
	
	public static boolean isOk(final String label) {
		PbArguments.checkNotNull(label, "label");
		
		if (label.length() == 0) return true;
		
		// sp starts true, so a leading '-' or space is rejected, and it is set true again after
		// each separator, so two separators in a row fail. "RSA PRIVATE KEY" passes; " RSA" and
		// "RSA  KEY" fail. A single trailing separator, as in "RSA ", is accepted.
		boolean sp = true;
		for (int i = 0; i < label.length(); ++i) {
			final char ch = label.charAt(i);
			
			if (ch == '-' || ch == ' ') {
				if (sp) return false;
				sp = true;
			} else if (isLabelChar(ch)) {
				sp = false;
			} else {
				return false;
			}
		}
		
		return true;
	}

	public static CryPemLabel newInstance(final String label) {
		if (!isOk(label)) throw new IllegalArgumentException("Invalid label: " + label);
		
		return new CryPemLabel(label);
	}
	
	public static PbOptional<CryPemLabel> fromString(final String label) {
		if (!isOk(label)) return PbOptional.empty();
		
		return PbOptional.of(new CryPemLabel(label));
	}
	
	private final String label;
	
	private CryPemLabel(final String label) {
		this.label = label;
	}
	
	@Override
	public int hashCode() {
		return this.label.hashCode();
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof CryPemLabel)) return false;
		final CryPemLabel other = (CryPemLabel)obj;
		
		if (!this.label.equals(other.label)) return false;
		
		return true;
	}
	
	@Override
	public String toString() {
		return this.label;
	}
	
	@Override
	public int compareTo(final CryPemLabel other) {
		return this.label.compareTo(other.label);
	}
}
