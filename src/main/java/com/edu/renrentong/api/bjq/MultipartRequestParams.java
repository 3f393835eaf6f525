/*
 * Collects form parts in a list and serializes them into one in-memory multipart/form-data body
 * when asked. Each part opens with a boundary line prefixed by two hyphens, followed by its
 * headers and a blank line. Then come its text or file bytes and a CRLF. The body closes with the
 * boundary followed by two hyphens. The boundary is generated once per instance, so getContentType
 * and getBody must come from the same instance.
 */
package com.edu.renrentong.api.bjq;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 多文件上传的表单参数: text fields and files, written as one multipart/form-data body in the
 * order they were put. Several files may share one field name.
 */
public class MultipartRequestParams {

    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";
    private static final String ENCODING = "UTF-8";

    /**
     * A random UUID with its hyphens removed gives a boundary that is unlikely to occur inside
     * file data.
     */
    private final String boundary = "----BjqFormBoundary" + UUID.randomUUID().toString().replace("-", "");

    private final List<Part> parts = new ArrayList<Part>();

    /**
     * 添加文本字段; a null value is sent as an empty field.
     */
    public void put(String key, String value) {
        // Parts without a file are written as text, so the value must not be null. Null is turned
        // into empty text here.
        parts.add(new Part(key, value == null ? "" : value, null, null));
    }

    /**
     * 添加文件, each as a part named key with the given content type.
     */
    public void put(String key, List<File> files, String contentType) {
        // A null list adds nothing.
        if (files == null) {
            return;
        }
        for (File file : files) {
            parts.add(new Part(key, null, file, contentType));
        }
    }

    public String getContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    /**
     * The whole body. A file that cannot be read fails with an IOException.
     */
    public byte[] getBody() throws IOException {
        // The whole body, files included, is built in memory. Its size is the sum of all file
        // sizes plus the header lines.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        for (Part part : parts) {
            write(bos, TWO_HYPHENS + boundary + LINE_END);
            if (part.file == null) {
                write(bos, "Content-Disposition: form-data; name=\"" + part.name + "\"" + LINE_END);
                write(bos, "Content-Type: text/plain; charset=" + ENCODING + LINE_END);
                write(bos, LINE_END);
                write(bos, part.value);
            } else {
                // A file put without a content type falls back to application/octet-stream.
                String type = part.contentType != null ? part.contentType : "application/octet-stream";
                write(bos, "Content-Disposition: form-data; name=\"" + part.name
                        + "\"; filename=\"" + part.file.getName() + "\"" + LINE_END);
                write(bos, "Content-Type: " + type + LINE_END);
                write(bos, "Content-Transfer-Encoding: binary" + LINE_END);
                write(bos, LINE_END);
                copy(part.file, bos);
            }
            write(bos, LINE_END);
        }
        write(bos, TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
        return bos.toByteArray();
    }

    private static void write(ByteArrayOutputStream bos, String s) throws IOException {
        bos.write(s.getBytes(ENCODING));
    }

    private static void copy(File file, ByteArrayOutputStream bos) throws IOException {
        // The stream is closed in finally, so a read error still releases the file.
        InputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
    }

    private static class Part {
        final String name;
        final String value;
        final File file;
        final String contentType;

        Part(String name, String value, File file, String contentType) {
            this.name = name;
            this.value = value;
            this.file = file;
            this.contentType = contentType;
        }
    }
}
