package com.ericsson.neptune.http.servlet;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletRequestWrapper;

import org.apache.commons.io.IOUtils;

/**
 * In order to be able to use the input stream more than once, this wrapper allows creating a copy of the data and using
 * the copy to provide access through the input stream.
 */
public class ResettableServletRequestWrapper extends ServletRequestWrapper
{

    /**
     * Stays null until the body is first read. After that, the whole body is kept here for the
     * life of the wrapper.
     */
    private byte[] copyOfData;
    private ServletRequest copyOfRequest;
    private ResettableInputStreamDelegate servletStreamDelegate;

    /**
     * Constructs a request object wrapping the given request.
     *
     * @param originalRequest to wrap. Never null.
     * @throws IllegalArgumentException if the request is null
     */
    public ResettableServletRequestWrapper(ServletRequest originalRequest)
    {
        super(originalRequest);
        this.copyOfRequest = originalRequest;
        // Before any read this only creates an empty delegate. Its stream is attached when
        // getInputStream or getReader is first called.
        resetInputStream();
    }

    @Override
    public ServletInputStream getInputStream() throws IOException {
        if (copyOfData == null) {
            // The body is drained once through the wrapped request's input stream. Later calls reuse the
            // copy instead of reading the wrapped request again.
            copyOfData = IOUtils.toByteArray(copyOfRequest.getInputStream());
            servletStreamDelegate.setInputStream(new ByteArrayInputStream(copyOfData));
        }
        return servletStreamDelegate;
    }

    @Override
    public BufferedReader getReader() throws IOException {
        if (copyOfData == null) {
            copyOfData = IOUtils.toByteArray(copyOfRequest.getReader());
            servletStreamDelegate.setInputStream(new ByteArrayInputStream(copyOfData));
        }
        // Every reader wraps the same delegate, so readers obtained between resets share one read
        // position.
        return new BufferedReader(new InputStreamReader(servletStreamDelegate));
    }

    /**
     * Call after consuming the body to read it again from the first byte. Each call hands out a
     * fresh stream over the same copy.
     */
    public void resetInputStream() {
        if (copyOfData == null) {
            servletStreamDelegate = new ResettableInputStreamDelegate();
        } else {
            servletStreamDelegate = new ResettableInputStreamDelegate(new ByteArrayInputStream(copyOfData));
        }
    }

    private class ResettableInputStreamDelegate extends ServletInputStream
    {
        private InputStream inputStream;

        public ResettableInputStreamDelegate()
        {
        }

        public ResettableInputStreamDelegate(InputStream inputStream)
        {
            this.inputStream = inputStream;
        }

        public void setInputStream(InputStream inputStream) {
            this.inputStream = inputStream;
        }

        @Override
        public int read() throws IOException
        {
            return inputStream.read();
        }

        /**
         * The copy is in memory, so the stream is finished once no byte of it is left.
         */
        @Override
        public boolean isFinished()
        {
            try
            {
                return inputStream == null || inputStream.available() == 0;
            }
            catch (IOException e)
            {
                return true;
            }
        }

        /**
         * The copy is in memory, so a read never blocks.
         */
        @Override
        public boolean isReady()
        {
            return true;
        }

        /**
         * The copy is in memory, so the listener is told at once that data is available, or that
         * all of it has been read.
         */
        @Override
        public void setReadListener(ReadListener readListener)
        {
            try
            {
                if (isFinished())
                {
                    readListener.onAllDataRead();
                }
                else
                {
                    readListener.onDataAvailable();
                }
            }
            catch (IOException e)
            {
                readListener.onError(e);
            }
        }

    }

}
