// Stands in for xUtils' RequestParams: query and body parameters; files and streams make the body multipart.
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    private final List<String[]> query = new ArrayList<String[]>();
    private final List<Object[]> body = new ArrayList<Object[]>();
    private boolean multipart;

    public void addQueryStringParameter(String name, String value) {
        query.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, String value) {
        body.add(new Object[]{name, value});
    }

    public void addBodyParameter(String name, File file) {
        body.add(new Object[]{name, file, file.getName()});
        multipart = true;
    }

    public void addBodyParameter(String name, InputStream stream, long length, String fileName) {
        body.add(new Object[]{name, stream, fileName});
        multipart = true;
    }

    String withQuery(String url) {
        StringBuilder sb = new StringBuilder(url);
        for (String[] p : query) {
            sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(encode(p[0])).append('=').append(encode(p[1]));
        }
        return sb.toString();
    }

    String contentType(String boundary) {
        return multipart ? "multipart/form-data; boundary=" + boundary : "application/x-www-form-urlencoded; charset=UTF-8";
    }

    /** The body as byte[] pieces, with Files left to be streamed; null when there is no body. */
    List<Object> body(String boundary) throws IOException {
        if (body.isEmpty()) return null;
        List<Object> parts = new ArrayList<Object>();
        StringBuilder form = new StringBuilder();
        for (Object[] p : body) {
            String name = (String) p[0];
            if (!multipart) {
                form.append(form.length() > 0 ? "&" : "").append(encode(name)).append('=').append(encode((String) p[1]));
            } else if (p[1] instanceof String) {
                parts.add(bytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n"
                        + "Content-Type: text/plain; charset=UTF-8\r\n\r\n" + p[1] + "\r\n"));
            } else {
                parts.add(bytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"; filename=\""
                        + p[2] + "\"\r\nContent-Type: application/octet-stream\r\n\r\n"));
                parts.add(p[1] instanceof File ? p[1] : readAll((InputStream) p[1]));
                parts.add(bytes("\r\n"));
            }
        }
        parts.add(bytes(multipart ? "--" + boundary + "--\r\n" : form.toString()));
        return parts;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static byte[] bytes(String s) throws IOException {
        return s.getBytes("UTF-8");
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
