/*
 * Keeps a reference to a NeptuneLoginModule and serves as a JAAS CallbackHandler whose handle
 * method returns at once, without filling any callback or throwing.
 */
package com.sysavio.neptune.authentication.login;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

class NeptuneCallbackHandler implements CallbackHandler
{
    /**
     * Set once in the constructor; handle never reads it.
     */
    final NeptuneLoginModule loginModule;
    NeptuneCallbackHandler(NeptuneLoginModule theLoginModule)
    {
        this.loginModule = theLoginModule;
    }

    @Override
    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException
    {

    }

}
