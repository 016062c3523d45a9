package de.galberex.acme.protocol;

import de.galberex.base.Coroutine;
import de.galberex.pb.PbIntUnsigned;
import de.galberex.base.DateTime;
import de.galberex.base.JsonObject;
import de.galberex.base.Signalable;
import de.galberex.pb.PbException;
import de.galberex.base.refcount.References;
import de.galberex.cry.pkey.CryPkeyPublic;
import de.galberex.http.HttpUtils;
import de.galberex.http.client.HttpClientInvalidStatusCodeException;
import de.galberex.http.client.HttpClientProtocolException;
import de.galberex.http.client.HttpClientResponse;
import de.galberex.http.client.HttpClientUtils;
import de.galberex.http.client.HttpHeader;
import de.galberex.http.client.HttpHeaderList;
import de.galberex.pb.PbArguments;
import de.galberex.pb.PbBuffer;
import de.galberex.pb.PbConversionException;
import de.galberex.pb.PbDefaultable;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbParsingException;
import de.galberex.trace.TraceStream;
import de.galberex.xzwo.iri.Iri;
import de.galberex.xzwo.iri.IriInvalidException;

import java.net.URI;
import java.net.URISyntaxException;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Base64;
import java.util.Locale;

/**
 * Helpers of the ACME client for the HTTP exchange with the ACME server (RFC 8555): receiving
 * response bodies with the error document of a failed request turned into an AcmeErrorException,
 * reading the headers the protocol uses (Replay-Nonce, Retry-After, Link, Last-Modified and the
 * expiration), RFC 3339 timestamps, request URL checks and the key authorization of a challenge.
 */
public final class AcmeUtils {

   /** The MIME type of an RFC 7807 problem document, in which the ACME server reports errors. */
   public static final String PROBLEM_MIME_TYPE = "application/problem+json";

   /** HTTP-date (RFC 7231, 7.1.1.1), preferred format, e.g. "Sun, 06 Nov 1994 08:49:37 GMT". */
   private static final DateTimeFormatter HTTP_DATE_FORMAT =
         DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC);

   /** Obsolete HTTP-date formats, which a recipient must still accept (RFC 7231, 7.1.1.1). */
   private static final DateTimeFormatter HTTP_DATE_FORMAT_RFC850 =
         DateTimeFormatter.ofPattern("EEEE, dd-MMM-yy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC);

   /**
    * The "pp" pad modifier fills the day to two characters with a space, as asctime writes a day
    * of 6 as " 6".
    */
   private static final DateTimeFormatter HTTP_DATE_FORMAT_ASCTIME =
         DateTimeFormatter.ofPattern("EEE MMM ppd HH:mm:ss yyyy", Locale.US).withZone(ZoneOffset.UTC);

   // ------------------------------------------------------------------------
   // Receiving response bodies
   // ------------------------------------------------------------------------

   /**
    * Receives the whole body of a response to an ACME request. A successful response (2xx) must
    * carry the accepted MIME type; its body is the result. A failed response ends the coroutine
    * with an AcmeErrorException holding the server's problem document, or with an
    * HttpClientInvalidStatusCodeException when the response holds no problem document.
    * process() may need to be called repeatedly.
    */
   public static final class ReceiveBodyCoroutine extends Coroutine<PbBuffer> {

      public static ReceiveBodyCoroutine newInstance(TraceStream trs, Signalable taskSignalable, HttpClientResponse response,
         String acceptMimeType, PbDefaultable<PbIntUnsigned> maxBodySize) {
         return new ReceiveBodyCoroutine(trs, taskSignalable, response, acceptMimeType, maxBodySize);
      }

      private final TraceStream fixTrs;
      private final Signalable fixTaskSignalable;
      private final HttpClientResponse fixResponse;
      private final String fixAcceptMimeType;
      private final PbDefaultable<PbIntUnsigned> fixMaxBodySize;

      private HttpClientUtils.ReceiveBodyCoroutine intReceiveBodyCoroutine;

      private boolean extHalt;

      private ReceiveBodyCoroutine(TraceStream trs, Signalable taskSignalable, HttpClientResponse response,
         String acceptMimeType, PbDefaultable<PbIntUnsigned> maxBodySize) {
         PbArguments.checkNotNull(trs, "trs");
         PbArguments.checkNotNull(taskSignalable, "taskSignalable");
         PbArguments.checkNotNull(response, "response");
         PbArguments.checkNotNull(acceptMimeType, "acceptMimeType");
         PbArguments.checkNotNull(maxBodySize, "maxBodySize");
         // trs and response are retained here and released in releaseImpl. taskSignalable is only
         // held, not retained.
         this.fixTrs = References.retain(trs);
         this.fixTaskSignalable = taskSignalable;
         this.fixResponse = References.retain(response);
         this.fixAcceptMimeType = acceptMimeType;
         this.fixMaxBodySize = maxBodySize;
      }

      public boolean isHalt() {
         return extHalt;
      }

      public void setHalt() {
         this.extHalt = true;
      }

      @Override
      protected void processImpl() {
         // Created on the first process call and reused on every later call.
         if (intReceiveBodyCoroutine == null) {
            intReceiveBodyCoroutine = HttpClientUtils.ReceiveBodyCoroutine.newInstance(fixTrs, fixTaskSignalable, fixResponse, fixMaxBodySize);
         }
         // A halt is passed on each call, so one set after the body coroutine was created still
         // reaches it.
         if (extHalt) {
            intReceiveBodyCoroutine.setHalt();
         }
         // Returns without a result until the whole body is in, and the caller calls process
         // again.
         if (!intReceiveBodyCoroutine.process()) {
            return;
         }
         try {
            PbBuffer body = intReceiveBodyCoroutine.getResult();
            // The status is checked only after the full body is read, so a failed response still
            // has its problem document to parse.
            setResult(checkResponse(fixTrs, fixResponse, fixAcceptMimeType, body));
         } catch (PbException e) {
            setException(e);
         }
      }

      @Override
      protected boolean releaseImpl() {
         References.cleanup(fixTrs);
         References.cleanup(fixResponse);
         return true;
      }
   }

   /**
    * Same as ReceiveBodyCoroutine, but the body of a successful response must parse as a JSON
    * object, which is the result.
    */
   public static final class ReceiveJsonObjectCoroutine extends Coroutine<JsonObject> {

      public static ReceiveJsonObjectCoroutine newInstance(TraceStream trs, Signalable taskSignalable, HttpClientResponse response,
         String acceptMimeType, PbDefaultable<PbIntUnsigned> maxBodySize) {
         return new ReceiveJsonObjectCoroutine(trs, taskSignalable, response, acceptMimeType, maxBodySize);
      }

      private final TraceStream fixTrs;
      private final ReceiveBodyCoroutine fixReceiveBodyCoroutine;

      private boolean extHalt;

      private ReceiveJsonObjectCoroutine(TraceStream trs, Signalable taskSignalable, HttpClientResponse response,
         String acceptMimeType, PbDefaultable<PbIntUnsigned> maxBodySize) {
         // The inner constructor checks the arguments first, so a null argument throws before trs
         // is retained here.
         this.fixReceiveBodyCoroutine = ReceiveBodyCoroutine.newInstance(trs, taskSignalable, response, acceptMimeType, maxBodySize);
         this.fixTrs = References.retain(trs);
      }

      public boolean isHalt() {
         return extHalt;
      }

      public void setHalt() {
         this.extHalt = true;
      }

      @Override
      protected void processImpl() {
         String trsMethod = "processImpl";
         // Passed on each call, so a halt set at any time reaches the inner coroutine.
         if (extHalt) {
            fixReceiveBodyCoroutine.setHalt();
         }
         if (!fixReceiveBodyCoroutine.process()) {
            return;
         }
         PbBuffer body;
         try {
            // Re-raises whatever the inner coroutine ended with, for example an
            // AcmeErrorException, and passes it on unchanged.
            body = fixReceiveBodyCoroutine.getResult();
         } catch (PbException e) {
            setException(e);
            return;
         }
         // Decoded once and used for both the trace and the parse, so the trace shows exactly the
         // text that was parsed.
         String jsonUtf8Str = body.readUtf8String();
         fixTrs.appendBuffer(ReceiveJsonObjectCoroutine.class, trsMethod, "Received response body.", jsonUtf8Str, false);
         try {
            setResult(JsonObject.parse(jsonUtf8Str));
         } catch (PbParsingException e) {
            // The parse error is kept as the cause.
            setException(HttpClientProtocolException.newInstance("Response body is no JSON object.", e));
         }
      }

      @Override
      protected boolean releaseImpl() {
         References.cleanup(fixTrs);
         return true;
      }
   }

   /**
    * Returns the body of a successful response that carries the accepted MIME type; throws the
    * error the response reports otherwise.
    */
   private static PbBuffer checkResponse(TraceStream trs, HttpClientResponse response, String acceptMimeType, PbBuffer body)
         throws PbException {
      int statusCode = response.getStatusLine().getStatusCode();
      String mimeType = response.getMimeType();
      // Only 200 to 299 counts as success. Redirects and all other codes go to the error path.
      if (statusCode >= 200 && statusCode < 300) {
         // A response with no content type is rejected even on success. The comparison ignores
         // case.
         if (mimeType == null || !mimeType.equalsIgnoreCase(acceptMimeType)) {
            throw HttpClientProtocolException.newInstance(
                  String.format("Unexpected content type of response: %s (expected: %s)", mimeType, acceptMimeType));
         }
         return body;
      }
      // A failed ACME request carries a problem document (RFC 8555, 6.7). Some servers label it
      // as plain JSON, which is accepted as well.
      String bodyStr = body.readUtf8String();
      trs.appendBuffer(AcmeUtils.class, "checkResponse", String.format("Request failed. Status code: %d", statusCode), bodyStr, false);
      if (mimeType != null && (mimeType.equalsIgnoreCase(PROBLEM_MIME_TYPE) || mimeType.equalsIgnoreCase("application/json"))) {
         AcmeMainProblemDetails problemDetails;
         try {
            // If the problem document cannot be read, this falls back to the status-code
            // exception, so a malformed body never hides the status.
            problemDetails = AcmeMainProblemDetails.fromJson(JsonObject.parse(bodyStr));
         } catch (PbParsingException | PbConversionException e) {
            throw HttpClientInvalidStatusCodeException.newInstance(statusCode);
         }
         throw AcmeErrorException.newInstance(problemDetails);
      }
      // Any other content type, for example an HTML error page, yields only the status code.
      throw HttpClientInvalidStatusCodeException.newInstance(statusCode);
   }

   // ------------------------------------------------------------------------
   // Headers
   // ------------------------------------------------------------------------

   /**
    * The value of the User-Agent header of each ACME request: product name and version (RFC 8555,
    * 6.1).
    */
   public static String generateUserAgent() {
      return HttpUtils.generateUserAgent();
   }

   /**
    * The nonce in the Replay-Nonce header of the response (RFC 8555, 6.5.1), which the server
    * sends with every successful response to a POST request.
    */
   public static AcmeNonce extractReplayNonce(HttpClientResponse response) throws PbException {
      PbArguments.checkNotNull(response, "response");
      // A missing header throws here. The value is trimmed before parsing, but the error message
      // shows it untrimmed.
      HttpHeader header = response.getHeaders().getFirstByNameOrFail("Replay-Nonce");
      PbOptional<AcmeNonce> nonce = AcmeNonce.fromString(header.getValue().trim());
      if (!nonce.isPresent()) {
         throw new AcmeProtocolException("The Replay-Nonce header holds no valid nonce: " + header.getValue());
      }
      return nonce.get();
   }

   /**
    * The time given by the Retry-After header (RFC 7231, 7.1.3), either as a number of seconds
    * from now or as an HTTP-date; empty when the header is absent or invalid.
    */
   public static PbOptional<DateTime> extractRetryDateTime(HttpClientResponse response) {
      PbArguments.checkNotNull(response, "response");
      PbOptional<HttpHeader> header = response.getHeaders().getFirstByName("Retry-After");
      if (!header.isPresent()) {
         return PbOptional.empty();
      }
      String value = header.get().getValue().trim();
      // Only plain digits count as seconds, so "-5", "+5" or "1.5" fall through to the date
      // formats and end empty. For example, "120" gives now plus 120000 ms.
      if (!value.isEmpty() && value.chars().allMatch(Character::isDigit)) {
         try {
            long seconds = Long.parseLong(value);
            return PbOptional.of(DateTime.newInstance(System.currentTimeMillis() + seconds * 1000L));
         } catch (NumberFormatException e) {
            // Reached for digit strings too long for a long.
            return PbOptional.empty();
         }
      }
      return decodeHttpDate(value);
   }

   /**
    * The time given by the Last-Modified header; empty when the header is absent or invalid.
    */
   public static PbOptional<DateTime> extractLastModified(HttpClientResponse response) {
      PbArguments.checkNotNull(response, "response");
      PbOptional<HttpHeader> header = response.getHeaders().getFirstByName("Last-Modified");
      if (!header.isPresent()) {
         return PbOptional.empty();
      }
      return decodeHttpDate(header.get().getValue().trim());
   }

   /**
    * The time at which the response expires (RFC 7234, 4.2.1): the max-age of the Cache-Control
    * header (less the Age header) takes precedence over the Expires header. "no-cache" or
    * "no-store" ask for revalidation, not for a time: they outrank both and give no expiration,
    * so the caller's periodic refresh (which revalidates) applies. An invalid Expires value means
    * the response is already expired. Empty when the response gives no expiration.
    */
   public static PbOptional<DateTime> extractExpiration(HttpClientResponse response) {
      PbArguments.checkNotNull(response, "response");
      long now = System.currentTimeMillis();
      HttpHeaderList headers = response.getHeaders();
      // A separate first pass lets no-cache or no-store win wherever it appears, even after
      // max-age or in a later Cache-Control header.
      for (HttpHeader cacheControl : headers.getByName("Cache-Control")) {
         for (String directive : cacheControl.getValue().split(",")) {
            String token = directive.trim().toLowerCase(Locale.ROOT);
            if (token.equals("no-cache") || token.equals("no-store")) {
               return PbOptional.empty();
            }
         }
      }
      for (HttpHeader cacheControl : headers.getByName("Cache-Control")) {
         for (String directive : cacheControl.getValue().split(",")) {
            String token = directive.trim().toLowerCase(Locale.ROOT);
            if (token.startsWith("max-age=")) {
               String seconds = token.substring("max-age=".length()).trim();
               // A lone quote passes both startsWith and endsWith. The length check keeps
               // substring(1, 0) from throwing.
               if (seconds.startsWith("\"") && seconds.endsWith("\"") && seconds.length() >= 2) {
                  seconds = seconds.substring(1, seconds.length() - 1);
               }
               try {
                  long maxAge = Long.parseLong(seconds);
                  long age = 0;
                  PbOptional<HttpHeader> ageHeader = headers.getFirstByName("Age");
                  if (ageHeader.isPresent()) {
                     try {
                        age = Long.parseLong(ageHeader.get().getValue().trim());
                     } catch (NumberFormatException e) {
                        age = 0;  // an invalid Age is ignored
                     }
                  }
                  // For example, max-age=600 with Age 100 gives now plus 500000 ms. An Age above
                  // max-age clamps to now.
                  return PbOptional.of(DateTime.newInstance(now + Math.max(0L, maxAge - age) * 1000L));
               } catch (NumberFormatException e) {
                  // An unparsable max-age counts as already expired. Expires is not consulted
                  // then.
                  return PbOptional.of(DateTime.newInstance(now));
               }
            }
         }
      }
      PbOptional<HttpHeader> expires = headers.getFirstByName("Expires");
      if (!expires.isPresent()) {
         return PbOptional.empty();
      }
      // An unparsable Expires, such as "0", also yields now rather than empty.
      PbOptional<DateTime> expiration = decodeHttpDate(expires.get().getValue().trim());
      if (!expiration.isPresent()) {
         return PbOptional.of(DateTime.newInstance(now));
      }
      return expiration;
   }

   /**
    * Makes a request conditional on a change since the given time: adds an If-Modified-Since
    * header with the time a former response gave in its Last-Modified header.
    */
   public static void addLastModified(HttpHeaderList.Builder headersBuilder, DateTime lastModified) {
      PbArguments.checkNotNull(headersBuilder, "headersBuilder");
      PbArguments.checkNotNull(lastModified, "lastModified");
      // Always written in the preferred IMF-fixdate form in GMT.
      headersBuilder.add(HttpHeader.newInstance("If-Modified-Since", encodeHttpDate(lastModified)));
   }

   /**
    * The URI reference of the first link of a Link header value (RFC 8288) whose relation types
    * include the given one, e.g. "next" in {@code <https://ca/orders?cursor=2>;rel="next"}.
    */
   public static PbOptional<String> extractLinkFromLinkHeader(String headerValue, String rel) {
      PbArguments.checkNotNull(headerValue, "headerValue");
      PbArguments.checkNotNull(rel, "rel");
      int pos = 0;
      int length = headerValue.length();
      while (pos < length) {
         // Each link starts at the next '<'. A value with no complete <...> pair ends the search.
         int start = headerValue.indexOf('<', pos);
         if (start < 0) {
            break;
         }
         int end = headerValue.indexOf('>', start + 1);
         if (end < 0) {
            break;
         }
         String target = headerValue.substring(start + 1, end).trim();
         // The parameters run to the next comma outside a quoted string.
         int paramsEnd = end + 1;
         boolean quoted = false;
         while (paramsEnd < length) {
            char c = headerValue.charAt(paramsEnd);
            if (c == '"') {
               quoted = !quoted;
            } else if (c == '\\' && quoted) {
               paramsEnd++;
            } else if (c == ',' && !quoted) {
               break;
            }
            paramsEnd++;
         }
         // An escape as the last character can push paramsEnd one past the end, and Math.min keeps
         // the substring within bounds.
         for (String param : headerValue.substring(end + 1, Math.min(paramsEnd, length)).split(";")) {
            int eq = param.indexOf('=');
            // Parameters without '=' and parameters other than rel are skipped. The name is
            // matched without regard to case.
            if (eq < 0 || !param.substring(0, eq).trim().equalsIgnoreCase("rel")) {
               continue;
            }
            String value = param.substring(eq + 1).trim();
            // Only the surrounding quotes are removed. Escapes inside the value stay as they are.
            if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
               value = value.substring(1, value.length() - 1);
            }
            // The rel parameter may hold several relation types separated by spaces.
            for (String type : value.trim().split("\\s+")) {
               // Case-insensitive. For example, rel="next last" matches both "next" and "last".
               if (type.equalsIgnoreCase(rel)) {
                  return PbOptional.of(target);
               }
            }
         }
         // Continues after the comma. An unclosed quote runs paramsEnd to the end and stops the
         // loop.
         pos = paramsEnd + 1;
      }
      return PbOptional.empty();
   }

   /**
    * Resolves a URI reference (e.g. from a Link header) against the URL of the resource it was
    * received with (RFC 3986, 5.2).
    */
   public static Iri resolveRelative(Iri baseUrl, String reference) throws PbException {
      PbArguments.checkNotNull(baseUrl, "baseUrl");
      PbArguments.checkNotNull(reference, "reference");
      try {
         URI resolved = new URI(baseUrl.convertToUri()).resolve(new URI(reference));
         return Iri.fromStringOrFail(resolved.toString());
      } catch (URISyntaxException | IllegalArgumentException | IriInvalidException e) {
         throw new AcmeProtocolException(String.format("The URL %s cannot be resolved against %s: %s", reference, baseUrl, e.getMessage()));
      }
   }

   /**
    * Checks that an ACME request goes to an HTTPS URL, as the protocol requires (RFC 8555, 6.1).
    */
   public static void checkRequestUrl(Iri requestUrl) throws PbException {
      PbArguments.checkNotNull(requestUrl, "requestUrl");
      // The scheme comparison ignores case, so "HTTPS" passes and "http" fails.
      if (!requestUrl.extractScheme().isPresent()
            || !requestUrl.extractScheme().get().toString().equalsIgnoreCase("https")) {
         throw new AcmeProtocolException("The ACME request URL does not use HTTPS: " + requestUrl);
      }
      // Checked after the scheme, so an http URL without a host reports the scheme.
      if (!requestUrl.extractHost().isPresent()) {
         throw new AcmeProtocolException("The ACME request URL has no host: " + requestUrl);
      }
   }

   // ------------------------------------------------------------------------
   // Timestamps
   // ------------------------------------------------------------------------

   /**
    * Decodes an RFC 3339 timestamp as the ACME objects carry them, e.g.
    * "2016-01-01T00:04:00+04:00" or "2016-01-01T00:00:00.5Z".
    */
   public static DateTime decodeRfc3339Timestamp(String timestamp) throws PbConversionException {
      PbArguments.checkNotNull(timestamp, "timestamp");
      try {
         // RFC 3339 allows lower case separators (5.6, NOTE).
         OffsetDateTime dateTime = OffsetDateTime.parse(timestamp.trim().toUpperCase(Locale.ROOT), DateTimeFormatter.ISO_OFFSET_DATE_TIME);
         return DateTime.newInstance(dateTime.toInstant().toEpochMilli());
      } catch (DateTimeParseException | ArithmeticException e) {
         throw PbConversionException.newInstance("Invalid RFC 3339 timestamp: " + timestamp, e);
      }
   }

   /**
    * An absent timestamp gives an empty result; an invalid one fails.
    */
   public static PbOptional<DateTime> decodeRfc3339Timestamp(PbOptional<String> timestamp) throws PbConversionException {
      PbArguments.checkNotNull(timestamp, "timestamp");
      if (!timestamp.isPresent()) {
         return PbOptional.empty();
      }
      return PbOptional.of(decodeRfc3339Timestamp(timestamp.get()));
   }

   /**
    * Encodes a time as RFC 3339 timestamp in UTC, e.g. "2016-01-01T00:00:00Z".
    */
   public static String encodeRfc3339Timestamp(DateTime dateTime) {
      PbArguments.checkNotNull(dateTime, "dateTime");
      // Fractions appear only when non-zero. For example, 500 ms past a second prints as ".500Z".
      return DateTimeFormatter.ISO_INSTANT.format(Instant.ofEpochMilli(dateTime.getTimestamp()));
   }

   private static String encodeHttpDate(DateTime dateTime) {
      return HTTP_DATE_FORMAT.format(Instant.ofEpochMilli(dateTime.getTimestamp()));
   }

   private static PbOptional<DateTime> decodeHttpDate(String value) {
      // Formats are tried in order: RFC 1123 first, then the two obsolete forms. The first that
      // parses wins, and none gives an empty result.
      for (DateTimeFormatter format : new DateTimeFormatter[] {DateTimeFormatter.RFC_1123_DATE_TIME, HTTP_DATE_FORMAT_RFC850, HTTP_DATE_FORMAT_ASCTIME}) {
         try {
            ZonedDateTime dateTime = ZonedDateTime.parse(value, format);
            // A two-digit year more than 50 years in the future means the past century (RFC 7231).
            if (format == HTTP_DATE_FORMAT_RFC850 && dateTime.getYear() > ZonedDateTime.now(ZoneOffset.UTC).getYear() + 50) {
               dateTime = dateTime.minusYears(100);
            }
            return PbOptional.of(DateTime.newInstance(dateTime.toInstant().toEpochMilli()));
         } catch (DateTimeParseException e) {
            // try the next format
         }
      }
      return PbOptional.empty();
   }

   // ------------------------------------------------------------------------
   // Challenges
   // ------------------------------------------------------------------------

   /**
    * The key authorization of a challenge (RFC 8555, 8.1): the token, a ".", and the base64url
    * encoded (unpadded) SHA-256 JWK thumbprint of the account's public key.
    */
   public static String createKeyAuthorization(AcmeHttpChallengeToken token, CryPkeyPublic publicKey) throws PbException {
      PbArguments.checkNotNull(token, "token");
      PbArguments.checkNotNull(publicKey, "publicKey");
      PbBuffer thumbprint = AcmeJoseUtils.thumbprint(publicKey);
      byte[] bytes = new byte[thumbprint.size()];
      // Copies the whole thumbprint, starting at offset 0.
      thumbprint.read(0, bytes);
      // A 32-byte SHA-256 thumbprint encodes to 43 characters without padding.
      return token.toString() + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
   }

   /**
    * Static helpers only. No instances are made.
    */
   private AcmeUtils() {
   }
}
