/*
 * Parses and writes PEM text blocks: a "-----BEGIN label-----" line, base64 payload lines and a
 * matching "-----END label-----" line, held as a validated label plus the decoded binary data.
 * Every text input (byte buffer, string, stream or stored value list) is split into lines and
 * passed to decodeFromStringListImpl, which trims lines, drops blank ones, checks the header and
 * footer, and removes the lines it consumed. Output is built by toBuffer or writeToStream as a
 * CRLF-terminated header, 64-column base64 and footer. toString, toStringList and store all derive
 * from toBuffer, so a stored value is the text form and restore parses it again.
 */
package de.galberex.xzwo.cry;

import com.google.common.annotations.GwtIncompatible;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbBytes;
import de.galberex.pb.PbNlfFlag;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.pb.PbRestorationException;
import de.galberex.pb.PbStore;
import de.galberex.pb.PbString;
import de.galberex.pb.PbStringList;
import de.galberex.pb.PbStrings;
import de.galberex.xzwo.rfc.RfcBaseDecode;
import de.galberex.xzwo.rfc.RfcBaseEncode;
import de.galberex.xzwo.rfc.RfcBaseEncoding;
import de.galberex.rfc.RfcBaseFlag;
import de.galberex.xzwo.rfc.RfcBaseOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import de.galberex.cry.CryPemLabel;

public final class CryPem implements Comparable<CryPem> {

	private static final CryPem EMPTY_INSTANCE = new CryPem(CryPemLabel.getEmptyInstance(), PbBuffer.getEmptyInstance());

	public static CryPem getEmptyInstance() {
		return EMPTY_INSTANCE;
	}
	
	public static CryPem newInstance(final CryPemLabel label) {
		return newInstance(label, PbBuffer.getEmptyInstance());
	}
	
	public static CryPem newInstance(final PbBuffer data) {
		return newInstance(CryPemLabel.getEmptyInstance(), data);
	}
	
	public static CryPem newInstance(final CryPemLabel label, final PbBuffer data) {
		return new CryPem(label, data);
	}
	
	public static CryPem newInstanceFromBuffer(final PbBuffer buffer) throws PbParsingException {
		PbArguments.checkNotNull(buffer, "buffer");
		
		// Bytes are read as ASCII text, so a buffer takes the same line-splitting path as a
		// string.
		return newInstanceFromString(PbStrings.fromAsciiBytes(buffer.toByteArray()));
	}
	
	public static CryPem newInstanceFromStringList(final PbStringList lines) throws PbParsingException {
		PbArguments.checkNotNull(lines, "lines");
		
		final PbOptional<CryPem> pem = decodeFromStringList(lines);
		// The decoder returns empty when no non-blank line exists or no footer is found, and this
		// entry point turns either case into an error.
		if (!pem.isPresent()) throw PbParsingException.newInstance("Lines do not contain a PEM block.");
		
		return pem.get();
	}
	
	public static PbOptional<CryPem> decodeFromStringList(final PbStringList lines) throws PbParsingException {
		PbArguments.checkNotNull(lines, "lines");

		// Works on a mutable copy because the decoder removes the lines it consumed. If a block
		// was decoded and lines remain, there was content after the footer, which is rejected.
		final PbStringList.Builder linesBuilder = lines.newBuilder();
		
		final PbOptional<CryPem> result = decodeFromStringListImpl(linesBuilder);
		if (result.isPresent() && !linesBuilder.isEmpty()) throw PbParsingException.newInstance("PEM lines were not been fully consumed");
		
		return result;
	}
	
	public static CryPem newInstanceFromString(final String s) throws PbParsingException {
		PbArguments.checkNotNull(s, "s");
		
		// Splits on CRLF, LF or a lone CR, so text with any of these line endings yields the same
		// lines.
		return newInstanceFromStringList(PbStringList.of(s.split("\\r?\\n|\\r")));
	}
	
	public static CryPem restore(final PbStore store) throws PbRestorationException {
		PbArguments.checkNotNull(store, "store");
		
		// The store's values are the text lines written by store(), so restoring means parsing the
		// PEM text again. Parse errors become restoration errors.
		final PbStringList.Builder lines = PbStringList.Builder.newInstance(store.length());
		for (final String line : store.valueStrings()) {
			lines.add(line);
		}

		try {
			return newInstanceFromStringList(lines.build());
		} catch (final PbParsingException e) {
			throw PbRestorationException.newInstance(e);
		}
	}
	
	@GwtIncompatible("InputStream")
	public static CryPem readFromStream(final InputStream in) throws PbParsingException {
		PbArguments.checkNotNull(in, "in");
		
		final BufferedReader reader;
		try {
			// Every JVM must support US-ASCII, so the AssertionError marks a case that cannot
			// occur.
			reader = new BufferedReader(new InputStreamReader(in, "US-ASCII"));
		} catch (final UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
		
		final PbStringList.Builder lines = PbStringList.Builder.newInstance();
		
		try {
			String line = reader.readLine();
			while (line != null) {
				lines.add(line);
				
				line = reader.readLine();
			}
		} catch (final IOException e) {
			throw PbParsingException.newInstance(e);
		}

		return newInstanceFromStringList(lines.build());
	}
	
	public static PbOptional<CryPem> fromString(final PbOptional<String> s) {
		PbArguments.checkNotNull(s, "s");
		
		if (s.isPresent()) {
			return fromString(s.get());
		} else {
			return PbOptional.empty();
		}
	}
	
	public static PbOptional<CryPem> fromString(final String s) {
		PbArguments.checkNotNull(s, "s");
		
		// Parse errors are swallowed into an empty result, so callers cannot tell a malformed
		// block from a missing one.
		try {
			return PbOptional.of(CryPem.newInstanceFromString(s));
		} catch (final PbParsingException e) {
			return PbOptional.empty();
		}
	}

	static PbOptional<CryPem> decodeFromStringListImpl(final PbStringList.Builder lines) throws PbParsingException {
		PbArguments.checkNotNull(lines, "lines");
		
		{
			// Trims each line in place and removes blank ones. After a removal, i and length both
			// drop by one so the line that shifted into slot i is still checked. Example: ["", "
			// a"] removes index 0, i returns to 0, and "a" is stored there.
			int length = lines.size();
			for (int i = 0; i < length; ++i) {
				final String line = PbString.trim(lines.get(i));
				if (line.isEmpty()) {
					lines.remove(i);
					--i;
					--length;
				} else {
					lines.set(i, line);
				}
			}
		}
		
		// Only all-blank input is empty here. A single non-blank line is an error because both a
		// header and a footer are required.
		if (lines.isEmpty()) return PbOptional.empty();
		
		if (lines.size() < 2) throw PbParsingException.newInstance("At least two PEM lines expected.");
		
		int i = 0;
		try {
			final String headerLine = lines.get(i++);
			if (!(headerLine.startsWith(HEADER_PREFIX) && headerLine.endsWith(HEADER_SUFFIX)))
				throw PbParsingException.newInstance("The encapsulation boundary of the first line is invalid. Line: " + headerLine);
			
			// Removes the fixed prefix and suffix: "-----BEGIN CERTIFICATE-----" yields
			// "CERTIFICATE", which must then pass the label rules.
			final String headerLabelStr = headerLine.substring(HEADER_PREFIX.length(), headerLine.length() - HEADER_SUFFIX.length());
			final PbOptional<CryPemLabel> headerLabel = CryPemLabel.fromString(headerLabelStr);
			if (!headerLabel.isPresent()) throw PbParsingException.newInstance("PEM label is invalid. Label: " + headerLabelStr);
			
			// Combine the payload without the PEM header and footer.
			final PbBuffer.Builder encodedData = PbBuffer.Builder.newInstance();
			{
				while (true) {
					// Running out of lines before a footer gives an empty result, not an error.
					if (i >= lines.size()) return PbOptional.empty();  // No footer found.
					
					final String line = lines.get(i++);
					if (line.startsWith(FOOTER_PREFIX) && line.endsWith(FOOTER_SUFFIX)) {
						// A footer was found. Its label must match the header label.
						final String footerLabelStr = line.substring(FOOTER_PREFIX.length(), line.length() - FOOTER_SUFFIX.length());
						// The footer label is compared as a raw string with the header's label
						// text and is not validated separately.
						if (!headerLabelStr.equals(footerLabelStr)) throw PbParsingException.newInstance("The PEM labels of the first and the last line are not equal."
								+ " FirstLabel: " + headerLabelStr + "; LastLabel: " + footerLabelStr);
						break;
					}
					
					// Payload lines are joined without separators, so the base64 decoder sees one
					// continuous string.
					encodedData.append(PbStrings.toAsciiBytes(line));
				}
			}
			
			// Decode base64 data of the PEM payload into the pure binary representation.
			final PbBuffer data = RfcBaseDecode.decode_(encodedData.build(), RfcBaseEncoding.BASE64);
			return PbOptional.of(newInstance(headerLabel.get(), data));
		} finally {
			// Runs even when parsing throws, removing every line read so far. On success, i points
			// just past the footer, so only lines after the block remain for the caller's leftover
			// check.
			lines.remove(0, i);
		}
	}
	
	private static final String HEADER_PREFIX = "-----BEGIN ";
	private static final String HEADER_SUFFIX = "-----";
	private static final String FOOTER_PREFIX = "-----END ";
	private static final String FOOTER_SUFFIX = "-----";
	
	private final CryPemLabel label;
	private final PbBuffer data;
	
	private CryPem(final CryPemLabel label, final PbBuffer data) {
		PbArguments.checkNotNull(label, "label");
		PbArguments.checkNotNull(data, "data");
		
		this.label = label;
		this.data = data;
	}
	
	public CryPemLabel getLabel() {
		return label;
	}

	public PbBuffer getData() {
		return data;
	}
	
	@GwtIncompatible("OutputStream")
	public void writeToStream(OutputStream out) throws IOException {
		PbArguments.checkNotNull(out, "out");
		
		final byte[] crlf = { '\r', '\n' };
		
		out.write(getHeader());
		out.write(crlf);
		
		// A guaranteed trailing newline makes the footer start on its own line. The 64-character
		// CRLF lines follow the usual PEM layout, and toBuffer uses the same settings, so both
		// outputs match byte for byte.
		final RfcBaseOptions.Builder baseOptions = RfcBaseOptions.Builder.newInstance();

		baseOptions.setFlags(RfcBaseFlag.ENCODE_ENSURE_TRAILING_NLF);

		baseOptions.setOutputLineLength(64);

		baseOptions.setOutputNlf(PbNlfFlag.CRLF);

		final PbBuffer encodedContentBuffer = RfcBaseEncode.encodeWithOptions(data, RfcBaseEncoding.BASE64, baseOptions.build());
		
		encodedContentBuffer.read(out);
		
		out.write(getFooter());
		out.write(crlf);
	}
	
	/**
	 * Builds in memory the same bytes that writeToStream emits.
	 */
	public PbBuffer toBuffer() {
		final PbBuffer.Builder builder = PbBuffer.Builder.newInstance();
		
		final byte[] crlf = { '\r', '\n' };
		
		builder.append(getHeader());
		builder.append(crlf);
		
		final RfcBaseOptions.Builder baseOptions = RfcBaseOptions.Builder.newInstance();

		baseOptions.setFlags(RfcBaseFlag.ENCODE_ENSURE_TRAILING_NLF);

		baseOptions.setOutputLineLength(64);

		baseOptions.setOutputNlf(PbNlfFlag.CRLF);

		final PbBuffer encodedContentBuffer = RfcBaseEncode.encodeWithOptions(data, RfcBaseEncoding.BASE64, baseOptions.build());
		
		builder.append(encodedContentBuffer);
		
		builder.append(getFooter());
		builder.append(crlf);
		
		return builder.build();
	}
	
	private String generateString() {
		final PbBuffer buffer = toBuffer();
		
		return PbStrings.fromAsciiBytes(buffer.toByteArray());
	}
	
	public PbStringList toStringList() {
		// Java's split drops the trailing empty element after the final CRLF, so the list holds
		// only the header, the payload lines and the footer.
		return PbStringList.of(generateString().split("\\r?\\n|\\r"));
	}
	
	private byte[] getHeader() {
		// An empty label produces "-----BEGIN -----", which parses back to the empty label.
		final String header = HEADER_PREFIX + label + HEADER_SUFFIX;
		
		return PbStrings.toAsciiBytes(header);
	}
	
	private byte[] getFooter() {
		final String footer = FOOTER_PREFIX + label + FOOTER_SUFFIX;
		
		return PbStrings.toAsciiBytes(footer);
	}
	
	public PbStore store() {
		final PbStore.Builder storeBuilder = PbStore.Builder.newInstance();
		
		storeBuilder.setValueList(toStringList());
		
		return storeBuilder.build();
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		
		result = prime * result + label.hashCode();
		result = prime * result + data.hashCode();
		
		return result;
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof CryPem)) return false;
		final CryPem other = (CryPem)obj;
		
		if (!this.label.equals(other.label)) return false;
		if (!this.data.equals(other.data)) return false;
		
		return true;
	}
	
	@Override
	public String toString() {
		return generateString();
	}
	
	@Override
	public int compareTo(final CryPem other) {
		int result;

		result = label.compareTo(other.label);
		if (result != 0) return result;
		
		// Orders by label string first, then by data bytes read as unsigned, so 0x80 sorts after
		// 0x7F.
		result = PbBytes.compareUnsigned(data.toByteArray(), other.data.toByteArray());
		if (result != 0) return result;

		return result;
	}
}
