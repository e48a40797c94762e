package com.ericsson.neptune.http.servlet;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Response wrapper that gzip-compresses everything written to the response. {@link #finish()}
 * must be called once the response is complete, to write the end of the compressed data.
 */
public class GZipServletResponseWrapper extends HttpServletResponseWrapper {

    private GZipServletOutputStream gzipOutputStream;
    private PrintWriter printWriter;

    public GZipServletResponseWrapper(HttpServletResponse response) {
        super(response);
    }

    @Override
    public ServletOutputStream getOutputStream() throws IOException {
        if (printWriter != null) {
            throw new IllegalStateException("getWriter() has already been called on this response.");
        }
        return getGZipOutputStream();
    }

    @Override
    public PrintWriter getWriter() throws IOException {
        if (printWriter == null) {
            if (gzipOutputStream != null) {
                throw new IllegalStateException("getOutputStream() has already been called on this response.");
            }
            printWriter = new PrintWriter(new OutputStreamWriter(getGZipOutputStream(), getCharacterEncoding()));
        }
        return printWriter;
    }

    /**
     * The length of the compressed content is not known in advance, so a content length set by
     * the servlet is dropped.
     */
    @Override
    public void setContentLength(int len) {
    }

    @Override
    public void setContentLengthLong(long len) {
    }

    @Override
    public void flushBuffer() throws IOException {
        if (printWriter != null) {
            printWriter.flush();
        }
        if (gzipOutputStream != null) {
            gzipOutputStream.flush();
        }
        super.flushBuffer();
    }

    /**
     * Writes the end of the compressed data and closes the response output.
     */
    public void finish() throws IOException {
        if (printWriter != null) {
            printWriter.close();
        } else if (gzipOutputStream != null) {
            gzipOutputStream.close();
        }
    }

    private GZipServletOutputStream getGZipOutputStream() throws IOException {
        if (gzipOutputStream == null) {
            gzipOutputStream = new GZipServletOutputStream(getResponse().getOutputStream());
        }
        return gzipOutputStream;
    }

    /**
     * Output stream that compresses into the output stream of the wrapped response.
     */
    private static class GZipServletOutputStream extends ServletOutputStream {

        private final ServletOutputStream responseOutputStream;
        private final GZIPOutputStream gzipStream;

        GZipServletOutputStream(ServletOutputStream responseOutputStream) throws IOException {
            this.responseOutputStream = responseOutputStream;
            this.gzipStream = new GZIPOutputStream(responseOutputStream, true);
        }

        @Override
        public void write(int b) throws IOException {
            gzipStream.write(b);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            gzipStream.write(b, off, len);
        }

        @Override
        public void flush() throws IOException {
            gzipStream.flush();
        }

        @Override
        public void close() throws IOException {
            gzipStream.close();
        }

        @Override
        public boolean isReady() {
            return responseOutputStream.isReady();
        }

        @Override
        public void setWriteListener(WriteListener writeListener) {
            responseOutputStream.setWriteListener(writeListener);
        }
    }
}
