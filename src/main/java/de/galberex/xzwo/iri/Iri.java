/*
 * Wraps the text of an IRI and gives typed access to each of its components. Factories come in
 * three forms: fromString returns an empty optional for invalid text, fromStringOrFail throws
 * IriInvalidException, and newInstance turns that into IllegalArgumentException. The extract
 * methods ask IriGens for one component's raw text and wrap it through that component type's
 * Friend.createUnchecked. Each insert method has IriGens rewrite the text and returns a new Iri,
 * leaving the receiver unchanged. convertToUri percent-encodes the code points a URI cannot hold,
 * and equals, hashCode and compareTo all use the exact stored text.
 */
package de.galberex.xzwo.iri;

import de.galberex.pb.PbArguments;
import de.galberex.pb.PbAsserts;
import de.galberex.pb.PbBytes;
import de.galberex.pb.PbOptional;
import de.galberex.pb.PbStrings;
import de.galberex.pb.PbValueMissingException;
import de.galberex.pb.deprecated.PbDeprecatedChars;
import de.galberex.iri.IriScheme;

public final class Iri implements Comparable<Iri>{
	/**
	 * For callers certain the text is valid, the checked IriInvalidException from fromStringOrFail
	 * becomes the cause of an unchecked IllegalArgumentException.
	 */
	public static Iri newInstance(String iri) {
		try {
			return fromStringOrFail(iri);
		} catch (IriInvalidException e) {
			throw new IllegalArgumentException(e);
		}
	}
	
	/**
	 * Validation runs once here through isOk. Invalid text gives an empty optional rather than an
	 * exception, so callers must check isPresent.
	 */
	public static PbOptional<Iri> fromString(String iri) {
		PbArguments.checkNotNull(iri, "iri");
		
		if (isOk(iri)) {
			return PbOptional.of(new Iri(iri));
		} else {
			return PbOptional.empty();
		}
	}
	
	/**
	 * An absent input maps straight to empty, and a present one is validated like the String
	 * overload, so an empty result can mean either absent or invalid.
	 */
	public static PbOptional<Iri> fromString(PbOptional<String> iri) {
		PbArguments.checkNotNull(iri, "iri");
		
		if (iri.isPresent()) {
			return fromString(iri.get());
		} else {
			return PbOptional.empty();
		}
	}
	
	/**
	 * Uses the same check as fromString but reports invalid text by throwing an
	 * IriInvalidException built from the offending string.
	 */
	public static Iri fromStringOrFail(String iri) throws IriInvalidException {
		PbArguments.checkNotNull(iri, "iri");
		
		if (!isOk(iri)) {
			throw IriInvalidException.newInstance(iri);
		}
		
		return new Iri(iri);
	}
	
	/**
	 * Absence is not an error here. Only a present but invalid value throws, so an empty result
	 * always means the input was absent.
	 */
	public static PbOptional<Iri> fromStringOrFail(PbOptional<String> iri) throws IriInvalidException {
		PbArguments.checkNotNull(iri, "iri");

		if (!iri.isPresent()) {
			return PbOptional.empty();
		}
		
		return PbOptional.of(fromStringOrFail(iri.get()));
	}
	
	/**
	 * Validates the whole text as the IRI part of IriGens. IriAuthority.isOk makes the same call
	 * with IriGensPart.AUTHORITY.
	 */
	public static boolean isOk(String iri) {
		return IriGens.validatePart(IriGensPart.IRI, iri);
	}
	
	/**
	 * The constructor checks nothing. Every instance comes either from a factory after isOk or
	 * from an insert method whose text IriGens built.
	 */
	private Iri(String iri) {
		this.iri = iri;
	}
	
	/**
	 * Throws PbValueMissingException, with the full IRI in its message, when IriGens finds no
	 * scheme. The found text is wrapped without validation because it was cut out of the IRI this
	 * object already holds.
	 */
	public IriScheme extractSchemeOrFail() throws PbValueMissingException {
		PbOptional<String> scheme = IriGens.getScheme(iri);
		if (!scheme.isPresent()) {
			throw PbValueMissingException.newInstance(PbStrings.format("IRI does not contain a scheme. IRI: %s", iri));
		}
		return IriScheme.Friend.createUnchecked(scheme.get());
	}
	
	/**
	 * Uses the same lookup as extractSchemeOrFail, but a missing scheme yields empty instead of an
	 * exception.
	 */
	public PbOptional<IriScheme> extractScheme() {
		PbOptional<String> scheme = IriGens.getScheme(iri);
		if (!scheme.isPresent()) {
			return PbOptional.empty();
		}
		return PbOptional.of(IriScheme.Friend.createUnchecked(scheme.get()));
	}
	
	/**
	 * The optional overload also removes: present calls setScheme, empty calls delScheme. The
	 * result goes through the private constructor, so the new text is not run through isOk again.
	 */
	public Iri insertScheme(PbOptional<IriScheme> scheme) {
		PbArguments.checkNotNull(scheme, "scheme");
		
		if (scheme.isPresent()) {
			return new Iri(IriGens.setScheme(iri, scheme.get().toString()));
		} else {
			return new Iri(IriGens.delScheme(iri));
		}
	}
	
	/**
	 * Sets a scheme unconditionally. To remove one, pass an empty optional to the other overload.
	 */
	public Iri insertScheme(IriScheme scheme) {
		PbArguments.checkNotNull(scheme, "scheme");
		
		return new Iri(IriGens.setScheme(iri, scheme.toString()));
	}
	
	/**
	 * Follows the scheme accessors, for the hierarchy part. A missing part throws, and the message
	 * names the part and quotes the IRI.
	 */
	public IriHier extractHierOrFail() throws PbValueMissingException {
		PbOptional<String> hier = IriGens.getHier(iri);
		if (!hier.isPresent()) {
			throw PbValueMissingException.newInstance(PbStrings.format("IRI does not contain a hierarchy part. IRI: %s", iri));
		}
		return IriHier.Friend.createUnchecked(hier.get());
	}
	
	public PbOptional<IriHier> extractHier() {
		PbOptional<String> hier = IriGens.getHier(iri);
		if (!hier.isPresent()) {
			return PbOptional.empty();
		}
		return PbOptional.of(IriHier.Friend.createUnchecked(hier.get()));
	}
	
	public Iri insertHier(PbOptional<IriHier> hier) {
		PbArguments.checkNotNull(hier, "hier");
		
		if (hier.isPresent()) {
			return new Iri(IriGens.setHier(iri, hier.get().toString()));
		} else {
			return new Iri(IriGens.delHier(iri));
		}
	}
	
	public Iri insertHier(IriHier hier) {
		PbArguments.checkNotNull(hier, "hier");
		
		return new Iri(IriGens.setHier(iri, hier.toString()));
	}
	
	/**
	 * The IriAuthority returned here is created through its Friend hook, so IriAuthority.isOk is
	 * not consulted.
	 */
	public IriAuthority extractAuthorityOrFail() throws PbValueMissingException {
		PbOptional<String> authority = IriGens.getAuthority(iri);
		if (!authority.isPresent()) {
			throw PbValueMissingException.newInstance(PbStrings.format("IRI does not contain an authority part. IRI: %s", iri));
		}
		return IriAuthority.Friend.createUnchecked(authority.get());
	}
	
	public PbOptional<IriAuthority> extractAuthority() {
		PbOptional<String> authority = IriGens.getAuthority(iri);
		if (!authority.isPresent()) {
			return PbOptional.empty();
		}
		return PbOptional.of(IriAuthority.Friend.createUnchecked(authority.get()));
	}
	
	/**
	 * Empty calls delAuthority. Any effect this has on userinfo, host or port text is decided
	 * inside IriGens.
	 */
	public Iri insertAuthority(PbOptional<IriAuthority> authority) {
		PbArguments.checkNotNull(authority, "authority");
		
		if (authority.isPresent()) {
			return new Iri(IriGens.setAuthority(iri, authority.get().toString()));
		} else {
			return new Iri(IriGens.delAuthority(iri));
		}
	}
	
	public Iri insertAuthority(IriAuthority authority) {
		PbArguments.checkNotNull(authority, "authority");
		
		return new Iri(IriGens.setAuthority(iri, authority.toString()));
	}
	
	/**
	 * Userinfo is looked up by IriGens directly on the full IRI text, not through a previously
	 * extracted authority.
	 */
	public IriUserinfo extractUserinfoOrFail() throws PbValueMissingException {
		PbOptional<String> userinfo = IriGens.getUserinfo(iri);
		if (!userinfo.isPresent()) {
			throw PbValueMissingException.newInstance(PbStrings.format("IRI does not contain a userinfo part. IRI: %s", iri));
		}
		return IriUserinfo.Friend.createUnchecked(userinfo.get());
	}
	
	public PbOptional<IriUserinfo> extractUserinfo() {
		PbOptional<String> userinfo = IriGens.getUserinfo(iri);
		if (!userinfo.isPresent()) {
			return PbOptional.empty();
		}
		return PbOptional.of(IriUserinfo.Friend.createUnchecked(userinfo.get()));
	}
	
	public Iri insertUserinfo(PbOptional<IriUserinfo> userinfo) {
		PbArguments.checkNotNull(userinfo, "userinfo");
		
		if (userinfo.isPresent()) {
			return new Iri(IriGens.setUserinfo(iri, userinfo.get().toString()));
		} else {
			return new Iri(IriGens.delUserinfo(iri));
		}
	}
	
	public Iri insertUserinfo(IriUserinfo userinfo) {
		PbArguments.checkNotNull(userinfo, "userinfo");
		
		return new Iri(IriGens.setUserinfo(iri, userinfo.toString()));
	}
	
	public IriHost extractHostOrFail() throws PbValueMissingException {
		PbOptional<String> host = IriGens.getHost(iri);
		if (!host.isPresent()) {
			throw PbValueMissingException.newInstance(PbStrings.format("IRI does not contain a host part. IRI: %s", iri));
		}
		return IriHost.Friend.createUnchecked(host.get());
	}
	
	public PbOptional<IriHost> extractHost() {
		PbOptional<String> host = IriGens.getHost(iri);
		if (!host.isPresent()) {
			return PbOptional.empty();
		}
		return PbOptional.of(IriHost.Friend.createUnchecked(host.get()));
	}
	
	/**
	 * A present host is set from its toString text, and an empty one is deleted via delHost.
	 */
	public Iri insertHost(PbOptional<IriHost> host) {
		PbArguments.checkNotNull(host, "host");
		
		if (host.isPresent()) {
			return new Iri(IriGens.setHost(iri, host.get().toString()));
		} else {
			return new Iri(IriGens.delHost(iri));
		}	
	}
	
	public Iri insertHost(IriHost host) {
		PbArguments.checkNotNull(host, "host");
		
		return new Iri(IriGens.setHost(iri, host.toString()));
	}
	
	/**
	 * Ports travel as Long rather than text: IriGens.getPort yields a number that is wrapped as
	 * IriPort.
	 */
	public IriPort extractPortOrFail() throws PbValueMissingException {
		PbOptional<Long> port = IriGens.getPort(iri);
		if (!port.isPresent()) {
			throw PbValueMissingException.newInstance(PbStrings.format("IRI does not contain a port part. IRI: %s", iri));
		}
		return IriPort.Friend.createUnchecked(port.get());
	}
	
	public PbOptional<IriPort> extractPort() {
		PbOptional<Long> port = IriGens.getPort(iri);
		if (!port.isPresent()) {
			return PbOptional.empty();
		}
		return PbOptional.of(IriPort.Friend.createUnchecked(port.get()));
	}
	
	/**
	 * Writes the port back with longValue instead of toString, unlike the text-based components.
	 */
	public Iri insertPort(PbOptional<IriPort> port) {
		PbArguments.checkNotNull(port, "port");
		
		if (port.isPresent()) {
			return new Iri(IriGens.setPort(iri, port.get().longValue()));
		} else {
			return new Iri(IriGens.delPort(iri));
		}
	}
	
	public Iri insertPort(IriPort port) {
		PbArguments.checkNotNull(port, "port");
		
		return new Iri(IriGens.setPort(iri, port.longValue()));
	}
	
	public IriPath extractPathOrFail() throws PbValueMissingException {
		PbOptional<String> path = IriGens.getPath(iri);
		if (!path.isPresent()) {
			throw PbValueMissingException.newInstance(PbStrings.format("IRI does not contain a path part. IRI: %s", iri));
		}
		return IriPath.Friend.createUnchecked(path.get());
	}
	
	public PbOptional<IriPath> extractPath() {
		PbOptional<String> path = IriGens.getPath(iri);
		if (!path.isPresent()) {
			return PbOptional.empty();
		}
		return PbOptional.of(IriPath.Friend.createUnchecked(path.get()));
	}
	
	public Iri insertPath(PbOptional<IriPath> path) {
		PbArguments.checkNotNull(path, "path");
		
		if (path.isPresent()) {
			return new Iri(IriGens.setPath(iri, path.get().toString()));
		} else {
			return new Iri(IriGens.delPath(iri));
		}
	}
	
	public Iri insertPath(IriPath path) {
		PbArguments.checkNotNull(path, "path");
		
		return new Iri(IriGens.setPath(iri, path.toString()));
	}
	
	/**
	 * Unlike the other extractors, this returns the IriGens list directly, with no optional and no
	 * OrFail variant.
	 */
	public IriPathSegmentList extractPathSegments() {
		return IriGens.getPathSegments(iri);
	}
	
	/**
	 * Both flags are passed unchanged to IriGens.setPathSegments together with the list, and that
	 * method alone decides how they shape the path text.
	 */
	public Iri insertPathSegments(IriPathSegmentList pathSegments, boolean absolute, boolean endingWithSolidus) {
		PbArguments.checkNotNull(pathSegments, "pathSegments");
		
		return new Iri(IriGens.setPathSegments(iri, pathSegments, absolute, endingWithSolidus));
	}
	
	public IriQuery extractQueryOrFail() throws PbValueMissingException {
		PbOptional<String> query = IriGens.getQuery(iri);
		if (!query.isPresent()) {
			throw PbValueMissingException.newInstance(PbStrings.format("IRI does not contain a query part. IRI: %s", iri));
		}
		return IriQuery.Friend.createUnchecked(query.get());
	}
	
	public PbOptional<IriQuery> extractQuery() {
		PbOptional<String> query = IriGens.getQuery(iri);
		if (!query.isPresent()) {
			return PbOptional.empty();
		}
		return PbOptional.of(IriQuery.Friend.createUnchecked(query.get()));
	}
	
	/**
	 * Empty calls delQuery. A present query replaces the existing one through setQuery.
	 */
	public Iri insertQuery(PbOptional<IriQuery> query) {
		PbArguments.checkNotNull(query, "query");
		
		if (query.isPresent()) {
			return new Iri(IriGens.setQuery(iri, query.get().toString()));
		} else {
			return new Iri(IriGens.delQuery(iri));
		}
	}
	
	public Iri insertQuery(IriQuery query) {
		PbArguments.checkNotNull(query, "query");
		
		return new Iri(IriGens.setQuery(iri, query.toString()));
	}
	
	public IriFragment extractFragmentOrFail() throws PbValueMissingException {
		PbOptional<String> fragment = IriGens.getFragment(iri);
		if (!fragment.isPresent()) {
			throw PbValueMissingException.newInstance(PbStrings.format("IRI does not contain a fragment part. IRI: %s", iri));
		}
		return IriFragment.Friend.createUnchecked(fragment.get());
	}
	
	public PbOptional<IriFragment> extractFragment() {
		PbOptional<String> fragment = IriGens.getFragment(iri);
		if (!fragment.isPresent()) {
			return PbOptional.empty();
		}
		return PbOptional.of(IriFragment.Friend.createUnchecked(fragment.get()));
	}
	
	/**
	 * Uses the same set-or-delete pattern for the fragment. Like every insert, it leaves this
	 * object untouched.
	 */
	public Iri insertFragment(PbOptional<IriFragment> fragment) {
		PbArguments.checkNotNull(fragment, "fragment");
		
		if (fragment.isPresent()) {
			return new Iri(IriGens.setFragment(iri, fragment.get().toString()));
		} else {
			return new Iri(IriGens.delFragment(iri));
		}
	}
	
	public Iri insertFragment(IriFragment fragment) {
		PbArguments.checkNotNull(fragment, "fragment");
		
		return new Iri(IriGens.setFragment(iri, fragment.toString()));
	}
	
	public IriOpaque extractOpaqueOrFail() throws PbValueMissingException {
		PbOptional<String> opaque = IriGens.getOpaque(iri);
		if (!opaque.isPresent()) {
			throw PbValueMissingException.newInstance(PbStrings.format("IRI does not contain an opaque part. IRI: %s", iri));
		}
		return IriOpaque.Friend.createUnchecked(opaque.get());
	}
	
	public PbOptional<IriOpaque> extractOpaque() {
		PbOptional<String> opaque = IriGens.getOpaque(iri);
		if (!opaque.isPresent()) {
			return PbOptional.empty();
		}
		return PbOptional.of(IriOpaque.Friend.createUnchecked(opaque.get()));
	}
	
	/**
	 * The opaque part is read and written through IriGens like the other components, with no extra
	 * check in this class.
	 */
	public Iri insertOpaque(PbOptional<IriOpaque> opaque) {
		PbArguments.checkNotNull(opaque, "opaque");
		
		if (opaque.isPresent()) {
			return new Iri(IriGens.setOpaque(iri, opaque.get().toString()));
		} else {
			return new Iri(IriGens.delOpaque(iri));
		}
	}
	
	public Iri insertOpaque(IriOpaque opaque) {
		PbArguments.checkNotNull(opaque, "opaque");
		
		return new Iri(IriGens.setOpaque(iri, opaque.toString()));
	}
	
	/**
	 * Works code point by code point. Each one that IriChar classes as ucschar or iprivate is
	 * replaced by its UTF-8 bytes, written as %XX in uppercase hex, and every other code point is
	 * copied unchanged. For example, a code point whose UTF-8 form is the bytes C3 A9 becomes
	 * %C3%A9.
	 */
	public String convertToUri() {
		// Four bytes hold the longest UTF-8 encoding of one code point, and the buffer is reused
		// for every character.
		byte[] utf8bytes = new byte[4];
		StringBuilder uri = new StringBuilder();
		// Iterates over code points rather than chars, so a supplementary character stored as a
		// surrogate pair is encoded as one sequence.
		int[] codePoints = PbStrings.getCodePoints(iri);
		for (int i = 0; i < codePoints.length; i++) {
			if (IriChar.isUcschar(codePoints[i]) || IriChar.isIprivate(codePoints[i])) {
				// Percent-encode the UTF-8 bytes of characters not allowed in a URI
				int utf8len = PbDeprecatedChars.convertToUtf8(utf8bytes, codePoints, i, 1, false);
				// Keeps the loop below from reading outside the four-byte buffer.
				PbAsserts.assertGreaterOrEqual(utf8len, "utf8len", 0, "0");
				PbAsserts.assertLessOrEqual(utf8len, "utf8len", utf8bytes.length, "utf8bytes.length");
				for (int j = 0; j < utf8len; j++) {
					// toIntUnsigned lifts the signed Java byte into 0..255, so %02X always prints
					// two digits. For example, byte -61 becomes 195 and prints C3.
					uri.append(PbStrings.format("%%%02X", PbBytes.toIntUnsigned(utf8bytes[j])));
				}
			} else {
				// appendCodePoint writes both surrogates of a supplementary code point, so it
				// survives intact.
				uri.appendCodePoint(codePoints[i]);
			}
		}
		return uri.toString();
	}
	
	/**
	 * Hashes the stored text, consistent with equals, which compares that text exactly and
	 * case-sensitively.
	 */
	@Override
	public int hashCode() {
		return iri.hashCode();
	}
	
	/**
	 * Two IRIs are equal only when their strings match character for character. No normalisation
	 * happens, so differently cased or differently escaped forms are not equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (!(obj instanceof Iri)) {
			return false;
		}
		
		Iri other = (Iri) obj;
		
		if (!this.iri.equals(other.iri)) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public String toString() {
		return iri;
	}
	
	/**
	 * Orders by String.compareTo on the stored text, that is by UTF-16 code units, and returns 0
	 * exactly when equals is true.
	 */
	@Override
	public int compareTo(Iri other) {
		return iri.compareTo(other.iri);
	}
	
	/**
	 * This ordering can return 0 for two IRIs that equals treats as different, so it is not
	 * consistent with equals.
	 */
	public int compareToIgnoreCase(Iri other) {
		return iri.compareToIgnoreCase(other.iri);
	}
	
	/**
	 * Assigned only in the constructor and never changed afterwards. Insert methods build new
	 * objects instead.
	 */
	private String iri;
}
