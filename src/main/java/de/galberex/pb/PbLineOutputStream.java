package de.galberex.pb;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

/**
 * Splits written bytes into text lines and hands each finished line to writeLine; text after the
 * last line break is held until more bytes arrive or the stream is closed.
 */
public abstract class PbLineOutputStream extends OutputStream {

	private final Object isMonitor;
	private PbBuffer.Builder intBuffer;
	private StringBuilder intStrBuilder;
	private boolean intSkipLf;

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
		synchronized (isMonitor) {
			intStrBuilder.append(intBuffer.readString(Charset.defaultCharset()));
			intBuffer.clear();
			if (intStrBuilder.length() > 0) {
				writeLine(intStrBuilder.toString());
				intStrBuilder.setLength(0);
			}
		}
		super.close();
	}

	protected abstract void writeLine(final String line);

	/**
	 * Decodes the bytes up to the last line break with the platform charset and keeps the rest, so
	 * a multi-byte character split across two writes decodes as one character.
	 */
	private void writeLinesImpl() throws CharacterCodingException {
		final PbBuffer buffer = intBuffer.build();
		int end = buffer.size();
		while (end > 0 && buffer.read(end - 1) != '\n' && buffer.read(end - 1) != '\r') {
			end--;
		}
		intStrBuilder.append(intBuffer.readString(0, end, Charset.defaultCharset()));
		intBuffer.removeLeading(end);
		String line = extractLineImpl(intStrBuilder);
		while (line != null) {
			writeLine(line);
			line = extractLineImpl(intStrBuilder);
		}

	}

	/**
	 * CRLF counts as one break. Whichever break comes first is taken, and a "\n" directly after a
	 * "\r" that ended the previous chunk is skipped.
	 */
	private String extractLineImpl(final StringBuilder sb) {
		PbArguments.checkNotNull(sb, "sb");
		if (intSkipLf && sb.length() > 0) {
			intSkipLf = false;
			if (sb.charAt(0) == '\n') {
				sb.deleteCharAt(0);
			}
		}
		int pos = sb.indexOf("\r\n");
		final int lf = sb.indexOf("\n");
		final int cr = sb.indexOf("\r");
		if (pos != -1 && pos == cr && lf == pos + 1) {
			final String result = sb.substring(0, pos);
			sb.delete(0, pos + 2);
			return result;
		}
		pos = lf;
		if (pos != -1 && (cr == -1 || pos < cr)) {
			final String result = sb.substring(0, pos);
			sb.delete(0, pos + 1);
			return result;
		}
		pos = cr;
		if (pos != -1) {
			intSkipLf = pos == sb.length() - 1;
			final String result = sb.substring(0, pos);
			sb.delete(0, pos + 1);
			return result;
		}
		return null;
	}

}
