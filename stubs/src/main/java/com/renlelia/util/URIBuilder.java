/* Stand-in for the outside library's URI builder: only the members this project calls. */
package com.renlelia.util;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Fluent builder of a URI from an existing one. {@link #from(URI)} keeps scheme, user info, host,
 * port and path; query and fragment start empty.
 */
public final class URIBuilder {

	private static final String HEX = "0123456789ABCDEF";

	private final String scheme;
	private final String userInfo;
	private final String host;
	private final int port;
	private final String sourceFragment;
	private String path;
	private String fragment;
	private final Map<String, String> parameters = new LinkedHashMap<>();

	private URIBuilder(URI uri) {
		this.scheme = uri.getScheme();
		this.userInfo = uri.getUserInfo();
		this.host = uri.getHost();
		this.port = uri.getPort();
		this.path = uri.getPath();
		this.sourceFragment = uri.getFragment();
	}

	/**
	 * @return a builder with scheme, user info, host, port and path of the URI (no query, no fragment)
	 */
	public static URIBuilder from(URI uri) {
		return new URIBuilder(uri);
	}

	/**
	 * Keeps the fragment of the source URI.
	 */
	public URIBuilder useFragment() {
		this.fragment = sourceFragment;
		return this;
	}

	/**
	 * Replaces the path (unencoded).
	 */
	public URIBuilder path(String path) {
		this.path = path;
		return this;
	}

	/**
	 * Appends a path segment, joined to the path with exactly one '/'.
	 */
	public URIBuilder addPath(String segment) {
		String base = path == null ? "" : path;
		while (base.endsWith("/"))
			base = base.substring(0, base.length() - 1);
		String tail = segment == null ? "" : segment;
		while (tail.startsWith("/"))
			tail = tail.substring(1);
		this.path = base + "/" + tail;
		return this;
	}

	/**
	 * Sets the fragment (unencoded); null removes it.
	 */
	public URIBuilder fragment(String fragment) {
		this.fragment = fragment;
		return this;
	}

	/**
	 * Sets query parameters in the map's iteration order. Values are converted with
	 * String.valueOf; a null value leaves the parameter out.
	 */
	public URIBuilder addParameters(Map<String, Object> params) {
		for (Map.Entry<String, Object> e : params.entrySet()) {
			if (e.getKey() != null && e.getValue() != null)
				parameters.put(e.getKey(), String.valueOf(e.getValue()));
		}
		return this;
	}

	/**
	 * @return the URI; query names and values are percent-encoded as UTF-8
	 */
	public URI build() {
		try {
			StringBuilder sb = new StringBuilder(new URI(scheme, userInfo, host, port, path, null, null).toString());
			char sep = '?';
			for (Map.Entry<String, String> e : parameters.entrySet()) {
				sb.append(sep).append(encode(e.getKey())).append('=').append(encode(e.getValue()));
				sep = '&';
			}
			if (fragment != null)
				sb.append(new URI(null, null, null, -1, null, null, fragment).toString());
			return new URI(sb.toString());
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	/**
	 * Percent-encodes all but unreserved characters and ':', '@', '/'.
	 */
	private static String encode(String s) {
		StringBuilder sb = new StringBuilder();
		for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
			char c = (char)(b & 0xff);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| "-._~:@/".indexOf(c) >= 0) {
				sb.append(c);
			} else {
				sb.append('%').append(HEX.charAt(c >> 4)).append(HEX.charAt(c & 0xf));
			}
		}
		return sb.toString();
	}
}
