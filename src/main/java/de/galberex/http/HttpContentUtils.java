package de.galberex.http;

import de.galberex.http.url.UrlParameterList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbLongUnsigned;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStringList;
import de.galberex.pb.PbStringToStringListMap;

import java.nio.charset.Charset;

/**
 * Static helpers for HTTP message content; the private constructor keeps the class from being
 * instantiated.
 */
public final class HttpContentUtils {

	/**
	 * Parses the Content-Length field from {@code parameters}
	 * @param parameters
	 * @throws IllegalArgumentException when {@code parameters} is {@code null}
	 * @return optional of {@code non-negative} content-length, or empty if no or invalid Content-Length field found
	 */
	public static PbOptional<PbLongUnsigned> parseContentLength(PbStringToStringListMap parameters) {
		PbArguments.checkNotNull(parameters, "parameters");

		PbOptional<PbStringList> contentLengthParamValues = parameters.get("Content-Length");

		if (contentLengthParamValues.isPresent()) {
			return parseContentLength(contentLengthParamValues.get());
		}

		return PbOptional.empty();
	}

	/**
	 * Content-Length: 0 - 9 Content-Length = 1*DIGIT
	 * @throws IllegalArgumentException when {@code contentLengthParamValues} is {@code null}
	 * @return optional of {@code non-negative} content-length, or empty if no or invalid Content-Length field found
	 */
	public static PbOptional<PbLongUnsigned> parseContentLength(PbStringList contentLengthParamValues) {
		PbArguments.checkNotNull(contentLengthParamValues, "contentLengthParamValues");

		// -1 marks "no value seen yet"; it cannot clash with a parsed value because negatives are
		// rejected below.
		long firstValue = -1;

		for (String contentLengthStr: contentLengthParamValues) {
			long parsed;
			try {
				// Surrounding whitespace is tolerated, so " 42 " parses as 42; Long.parseLong
				// still accepts a leading '+' or '-'.
				parsed = Long.parseLong(contentLengthStr.trim());
			} catch (NumberFormatException e) {
				return PbOptional.empty();
			}
			if (parsed < 0) {
				return PbOptional.empty();
			}

			// Repeated fields must all agree: values 10 and 10 give 10, but 10 and 11 give empty.
			if (firstValue == -1) {
				firstValue = parsed;
			} else if (parsed != firstValue) {
				return PbOptional.empty();
			}
		}

		// An empty value list leaves firstValue at -1 and so yields empty.
		if (firstValue != -1) {
			return PbOptional.of(PbLongUnsigned.valueOf(firstValue));
		}

		return PbOptional.empty();
	}

	/**
	 * @param parameters
	 * @param charset
	 * @return buffer with generated content
	 */
	public static PbBuffer generateUrlEncodedFormContent(UrlParameterList parameters, Charset charset) {
		return HttpContentUtilsGwtEmulation.generateUrlEncodedFormContent(parameters, charset);
	}

	private HttpContentUtils() {
	}
}
