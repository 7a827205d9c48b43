/*
 * Test-scope stand-in, not part of the app: reads the request bodies StubServer gets, form-encoded
 * (Volley, Retrofit) or multipart/form-data (the avatar and feedback uploads).
 */
package com.zenvaria.stub;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

final class Forms {

    /** A file part of a multipart body. */
    static final class Part {
        final String filename, contentType;
        final byte[] data;

        Part(String filename, String contentType, byte[] data) {
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }
    }

    private Forms() {
    }

    /** Adds the fields of "a=1&b=%E4%BD%A0" to the map. */
    static void urlEncoded(String s, Map<String, String> into) {
        if (s == null) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(key), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /**
     * Splits a multipart/form-data body on its boundary: parts with a filename go to files, the others
     * (decoded as UTF-8) to fields.
     */
    static void multipart(byte[] body, String contentType, Map<String, String> fields, Map<String, Part> files) {
        String boundary = attribute(contentType, "boundary");
        if (boundary == null) return;
        // ISO-8859-1 keeps one char per byte, so indexes in the text are indexes in the body.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int at = text.indexOf(delimiter);
        while (at >= 0) {
            int start = at + delimiter.length();
            if (text.startsWith("--", start)) break;           // the closing delimiter
            if (text.startsWith("\r\n", start)) start += 2;
            int end = text.indexOf("\r\n" + delimiter, start);
            if (end < 0) break;
            int headersEnd = text.indexOf("\r\n\r\n", start);
            if (headersEnd >= 0 && headersEnd < end) {
                String disposition = null, type = null;
                for (String line : text.substring(start, headersEnd).split("\r\n")) {
                    String lower = line.toLowerCase();
                    if (lower.startsWith("content-disposition:")) disposition = line;
                    else if (lower.startsWith("content-type:")) type = line.substring(13).trim();
                }
                byte[] data = text.substring(headersEnd + 4, end).getBytes(StandardCharsets.ISO_8859_1);
                String name = attribute(disposition, "name");
                String filename = attribute(disposition, "filename");
                if (name != null) {
                    if (filename != null) {
                        files.put(name, new Part(filename, type, data));
                    } else {
                        String charset = attribute(type, "charset");
                        fields.put(name, new String(data, charset != null && Charset.isSupported(charset)
                                ? Charset.forName(charset) : StandardCharsets.UTF_8));
                    }
                }
            }
            at = end + 2;
        }
    }

    /** The value of key=value or key="value" in a header such as Content-Type, or null. */
    static String attribute(String header, String key) {
        if (header == null) return null;
        for (String piece : header.split(";")) {
            String p = piece.trim();
            if (p.regionMatches(true, 0, key + "=", 0, key.length() + 1)) {
                String v = p.substring(key.length() + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
                return v;
            }
        }
        return null;
    }
}
