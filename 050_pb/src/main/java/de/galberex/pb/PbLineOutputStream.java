package de.galberex.pb;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

/**
 * Splits written bytes into text lines and hands each finished line to writeLine; text after the
 * last line break is held until more bytes arrive.
 */
public abstract class PbLineOutputStream extends OutputStream {

	private final Object isMonitor;
	private PbBuffer.Builder intBuffer;
	private StringBuilder intStrBuilder;

	protected PbLineOutputStream() {
		super();
		this.isMonitor = new Object();
		this.intBuffer = PbBuffer.Builder.newInstance(200);
		this.intStrBuilder = new StringBuilder(200);
	}

	@Override
	public final void write(final int b) throws IOException {
		synchronized (isMonitor) {
			intBuffer.append((byte) b);
			writeLinesImpl();
		}
	}

	@Override
	public final void write(final byte[] b) throws IOException {
		PbArguments.checkNotNull(b, "b");
		synchronized (isMonitor) {
			intBuffer.append(b);
			writeLinesImpl();
		}
	}

	@Override
	public final void write(final byte[] b, final int off, final int len) throws IOException {
		PbArguments.checkNotNull(b, "b");
		synchronized (isMonitor) {
			intBuffer.append(b, off, len);
			writeLinesImpl();
		}
	}

	@Override
	public void close() throws IOException {
		super.close();
	}

	protected abstract void writeLine(final String line);

	/**
	 * Decodes each write on its own with the platform charset, so a multi-byte character split
	 * across two writes may not decode as one character.
	 */
	private void writeLinesImpl() throws CharacterCodingException {
		intStrBuilder.append(intBuffer.readString(Charset.defaultCharset()));
		intBuffer.clear();
		String line = extractLineImpl(intStrBuilder);
		while (line != null) {
			writeLine(line);
			line = extractLineImpl(intStrBuilder);
		}

	}

	/**
	 * CRLF is tried first so that it counts as one break. The three searches run independently, so
	 * a lone "\n" is taken before an earlier "\r", and a "\r" at the end of a chunk ends a line
	 * even when a "\n" follows in the next write.
	 */
	private String extractLineImpl(final StringBuilder sb) {
		PbArguments.checkNotNull(sb, "sb");
		int pos = sb.indexOf("\r\n");
		if (pos != -1) {
			final String result = sb.substring(0, pos);
			sb.delete(0, pos + 2);
			return result;
		}
		pos = sb.indexOf("\n");
		if (pos != -1) {
			final String result = sb.substring(0, pos);
			sb.delete(0, pos + 1);
			return result;
		}
		pos = sb.indexOf("\r");
		if (pos != -1) {
			final String result = sb.substring(0, pos);
			sb.delete(0, pos + 1);
			return result;
		}
		return null;
	}

}
