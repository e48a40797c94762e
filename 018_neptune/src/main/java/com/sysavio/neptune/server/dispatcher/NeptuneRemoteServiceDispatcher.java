package com.sysavio.neptune.server.dispatcher;

import com.google.gwt.user.client.rpc.IncompatibleRemoteServiceException;
import com.google.gwt.user.client.rpc.RpcTokenException;
import com.google.gwt.user.client.rpc.SerializationException;
import com.google.gwt.user.server.rpc.RPC;
import com.google.gwt.user.server.rpc.RPCRequest;
import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.google.gwt.user.server.rpc.SerializationPolicy;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.portal.util.transaction.TransactionalException;
import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.ui.framework.client.EnvironmentInfoProviderService;
import com.sysavio.neptune.ui.framework.client.LoginUiService;
import com.sysavio.neptune.ui.framework.client.ProductInfoProviderService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.client.security.InsufficientRolesException;
import com.sysavio.neptune.widgettoolkit.client.security.UserNotLoggedInException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

import javax.ejb.EJBAccessException;
import javax.ejb.EJBException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

import org.apache.log4j.Logger;

/**
 * The <code>NeptuneRemoteService</code> servlet.
 *
 */
public class NeptuneRemoteServiceDispatcher extends RemoteServiceServlet {
    
    /** Logger for this class. */
    private static final Logger LOGGER = Logger.getLogger(NeptuneRemoteServiceDispatcher.class);    
    
    /** The serial version UID. */
    private static final long serialVersionUID = 6072558318833742657L;
    
    /** The authorization service path. */
    private static final String AUTHORIZATION_SERVICE = "cms/AuthorizationService/local";
    
    /** Map that contains all <code>NeptuneRemoteService</code> implementations installed on the classpath. */
    private Map<String, Class<?>> neptuneRemoteServiceMap = null;
    
    /**
     * Each request is serviced on a separate thread, so we create a ThreadLocal to store the current
     * HttpServletRequest per-thread.
     */
    static ThreadLocal<HttpServletRequest> perThreadRequest = new ThreadLocal<HttpServletRequest>();
    
    /**
     * The servlet <code>init()</code> method.
     * <p>
     * Initializes a map that contains references to all the <code>NeptuneRemoteService</code> 
     * implementations installed on the classpath.
     */
    public void init() throws ServletException {
        super.init();
        
        neptuneRemoteServiceMap = new HashMap<String, Class<?>>();        
        for (NeptuneRemoteService service : ServiceLoader.load(NeptuneRemoteService.class)) {
            
            String serviceName = service.getClass().getName();
            String path = service.getRelativePath();
            // Invalid registrations are logged and skipped, so one bad provider does not stop the
            // servlet from starting.
            if (path == null || path.trim().isEmpty()) {
                log("NeptuneRemoteService[" + serviceName + "]: relative path cannot be blank, ignoring service.");
                continue;
            }
            
            Class<?> clazz = service.getServiceImplementation();
            if (clazz == null) {
                log("NeptuneRemoteService[" + serviceName + "]: service implementation class cannot be null, ignoring service.");
                continue;
            }
            
            // Entries are keyed by relative path. A later service with the same path replaces an
            // earlier one.
            neptuneRemoteServiceMap.put(path, clazz);
        }
    }
    
    /**
     * <code>getRequest</code> returns the HttpServletRequest handled by the current thread.
     * 
     * @return The HttpServletRequest handled by the current thread.
     */
    public static HttpServletRequest getRequest() {
        return perThreadRequest.get();
    }
    
    public String processCall(String payload) throws SerializationException {
        // Runs before any thread-local state is set, so a rejected call has nothing to clean up.
        checkPermutationStrongName();        
        HttpServletRequest request = getThreadLocalRequest();
        // Stored so static getRequest() works from service code running on this thread.
        perThreadRequest.set(request);
        // The client locale is set before the service runs so localized messages in the response
        // use it.
        com.sysavio.neptune.widgettoolkit.server.locale.ClientLocaleProvider.setLocale(com.ericsson.neptune.i18n.I18nLocaleUtil.toLocale(com.ericsson.neptune.i18n.I18nLocaleUtil.getThreadScopeLocaleValue()));
        LOGGER.debug("Locale in " + NeptuneRemoteServiceDispatcher.class.getName() + " : " + com.sysavio.neptune.widgettoolkit.server.locale.ClientLocaleProvider.getClientLocaleProvider().getLocale().toString());
        try {
            // find the appropriate NeptuneRemoteService implementation class for the servlet path
            Object service = getNeptuneRemoteService(request);
            
            // deserialize the RPCRequest from the GWT client
            RPCRequest rpcRequest = RPC.decodeRequest(payload, service.getClass(), this);
            // Called before the authentication check, so it also runs for calls that are then
            // rejected.
            onAfterRequestDeserialized(rpcRequest);
                        
            // check if user is authenticated 
            if (!isAuthenticated(request, rpcRequest, service)) {
                // getSession(false) avoids creating a session only to invalidate it.
                HttpSession session = request.getSession(false);
                if (session != null) {
                    session.invalidate();
                }
                
                // send user not logged exception response
                UserNotLoggedInException e = new UserNotLoggedInException();
                // Encoded against the decoded method so the client callback receives a
                // UserNotLoggedInException instead of a generic failure.
                return RPC.encodeResponseForFailure(rpcRequest.getMethod(), e, rpcRequest.getSerializationPolicy(), rpcRequest.getFlags());
            } else {
                // invoke the service method and send the serialized method return back to the GWT client
                return invokeAndEncodeResponse(request, rpcRequest, service);
            }
        } catch (IncompatibleRemoteServiceException e) {
            log("An IncompatibleRemoteServiceException was thrown while processing this call.", e);
            // No method is passed because decoding may have failed before a method was known.
            return RPC.encodeResponseForFailure(null, e);
        } catch (RpcTokenException tokenException) {
            log("An RpcTokenException was thrown while processing this call.", tokenException);
            return RPC.encodeResponseForFailure(null, tokenException);
        } finally {
            // Cleared in finally because container threads are pooled. Otherwise a later request
            // could see this request's locale.
            com.sysavio.neptune.widgettoolkit.server.locale.ClientLocaleProvider.removeLocale();
            // Likewise clears the stored request so it does not leak into the next request on this
            // thread.
            perThreadRequest.set(null);
        }
    }
    
    /**
     * Retrieves the <code>NeptuneRemoteService</code> implementation for the 
     * requested service path, or throws an <code>IncompatibleRemoteServiceException</code> if
     * no implementation for the path is found on the classpath.
     * 
     * @param request The HTTP servlet request.
     * @return A new instance of the NeptuneRemoteService implementation class registered for the path.
     */
    private Object getNeptuneRemoteService(HttpServletRequest request) {
        // get the servlet context relative path, i.e. "cms/FooBarService"
        String requestURI = request.getRequestURI();
        // Strips the context path and the slash after it, so "/app/cms/FooBarService" under
        // context "/app" gives "cms/FooBarService". The result must equal a registered relative
        // path exactly, including case and surrounding spaces.
        String relativePath = requestURI.substring(request.getContextPath().length() + 1);
        Class<?> serviceClass = neptuneRemoteServiceMap.get(relativePath);
        if (serviceClass == null) {
            String msg = "No NeptuneRemoteService implementation registered for path: " + relativePath;
            throw new IncompatibleRemoteServiceException(msg);
        }
        
        String serviceName = relativePath + ": "  + serviceClass.getName();
        try {
            // A fresh instance is created for every call, so no state is shared between calls
            // through service fields.
            return serviceClass.newInstance();
        } catch (Exception e) {            
            String msg = "Failed to instantiate service implementation.";
            log("NeptuneRemoteService[" + serviceName + "]: " + msg, e);
            throw new IncompatibleRemoteServiceException(msg);
        } 
    }
    
	/**
	 * Checks if the user is authenticated by checking for the presence of the
	 * username in IAuthorizationService.
	 * 
	 * @param request
	 * @param rpcRequest
	 * @param service
	 * @return boolean
	 */
    private boolean isAuthenticated(HttpServletRequest request, RPCRequest rpcRequest, Object service) {
        // Login service we can call whenever.
        if (service instanceof LoginUiService) {
            return true;
        }
        // Product Info service we can call whenever.
        if (service instanceof ProductInfoProviderService) {
            return true;
        }
        // Environment Info service we can call whenever.
        if (service instanceof EnvironmentInfoProviderService) {
            return true;
        }        
		// We can access Configuration Service whenever
        if (service instanceof IConfigurationService) {
            return true;
        }
        try {
            // The authorization service is looked up on every call. A lookup or call that throws
            // RuntimeException is treated as not authenticated.
            IAuthorizationService authorizationService = InjectionUtil.injectInstance(AUTHORIZATION_SERVICE, IAuthorizationService.class);
            String userName = authorizationService.getUserName();
            // Both null and empty user names count as not logged in.
            if (userName != null && !userName.isEmpty()) {
                return true;
            }
        } catch (RuntimeException ignore) {
            // lookup failures count as not authenticated
        }
        return false;
    }
    
    /**
     * Invokes the requested service method and encodes the response, which includes
     * the method's return value or any exception that was thrown.
     * 
     * @param request The HTTP servlet request.
     * @param rpcRequest The decoded RPC request.
     * @param target The service instance to invoke the method on.
     * @return The serialized return value of the service method.
     * @throws SerializationException if there was an error serializing the method return.
     */
    private String invokeAndEncodeResponse(HttpServletRequest request, RPCRequest rpcRequest, Object target)
        throws SerializationException {
        
        Method serviceMethod = rpcRequest.getMethod();
        Object[] args = rpcRequest.getParameters();
        SerializationPolicy serializationPolicy = rpcRequest.getSerializationPolicy();
        int flags = rpcRequest.getFlags();
        
        // Fails fast before any reflective work if decoding did not yield a method or policy.
        if (serviceMethod == null) {
            throw new NullPointerException("serviceMethod");
        }
        
        if (serializationPolicy == null) {
            throw new NullPointerException("serializationPolicy");
        }
        
        Method setSessionMethod = null;
        try {
            // setHttpSession is an optional public hook, inherited or declared. Services without
            // it are invoked as is.
            setSessionMethod = target.getClass().getMethod("setHttpSession", HttpSession.class);
        } catch (SecurityException securityException) {
            // do nothing do not process method no permission to access it
        } catch (NoSuchMethodException noSuchMethodException) {
            // do nothing do not process method no such method found
        }
        String responsePayload;
        try {
            if (setSessionMethod != null) {
                // getSession() creates a session if none exists, so the hook always receives a
                // non-null session.
                setSessionMethod.invoke(target, request.getSession());
            }
            Object result = invoke(target, serviceMethod, args);
            responsePayload = RPC.encodeResponseForSuccess(serviceMethod, result, serializationPolicy, flags);
        } catch (IllegalAccessException e) {
            // Reflection failures are thrown as SecurityException rather than encoded as an RPC
            // failure, with the original kept as the cause.
            SecurityException securityException = new SecurityException(formatIllegalAccessErrorMessage(target,
                serviceMethod));
            securityException.initCause(e);
            throw securityException;
        } catch (IllegalArgumentException e) {
            SecurityException securityException = new SecurityException(formatIllegalArgumentErrorMessage(target,
                serviceMethod, args));
            securityException.initCause(e);
            throw securityException;
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            cause = getWrappedCause(cause);
            // NeptuneException subclasses are expected application failures and are not logged.
            // Every cause is still encoded back to the client.
            if (!(cause instanceof NeptuneException)) {
                log("Failed to process RPC call.", cause);
            }
            responsePayload = RPC.encodeResponseForFailure(serviceMethod, cause, serializationPolicy, flags);
        }
        return responsePayload;
    }
    
    /**
     * Invokes the service method. A method that the service implementation marks {@link Transactional}
     * runs in one transaction of the container, which its failure rolls back; that failure is then
     * wrapped in a <code>TransactionalException</code>.
     *
     * @param target The service instance to invoke the method on.
     * @param serviceMethod The service method.
     * @param args The method arguments.
     * @return The method's return value.
     */
    private Object invoke(Object target, Method serviceMethod, Object[] args)
        throws IllegalAccessException, InvocationTargetException {
        Method implementation;
        try {
            implementation = target.getClass().getMethod(serviceMethod.getName(), serviceMethod.getParameterTypes());
        } catch (NoSuchMethodException e) {
            implementation = serviceMethod;
        }
        if (!implementation.isAnnotationPresent(Transactional.class)) {
            return serviceMethod.invoke(target, args);
        }
        UserTransaction transaction = null;
        try {
            transaction = (UserTransaction) new InitialContext().lookup("java:comp/UserTransaction");
            transaction.begin();
            Object result = serviceMethod.invoke(target, args);
            transaction.commit();
            return result;
        } catch (InvocationTargetException e) {
            throw new InvocationTargetException(new TransactionalException(e.getCause()));
        } catch (NamingException | NotSupportedException | SystemException | RollbackException
            | HeuristicMixedException | HeuristicRollbackException e) {
            throw new InvocationTargetException(new TransactionalException(e));
        } finally {
            try {
                if (transaction != null && transaction.getStatus() != Status.STATUS_NO_TRANSACTION) {
                    transaction.rollback();
                }
            } catch (SystemException e) {
                LOGGER.error("Unable to roll back the transaction", e);
            }
        }
    }

    /**
     * If <code>cause</code> has been wrapped in a transactional or EJB wrapper, unwrap it
     * and return the underlying cause.
     * 
     * @param cause The exception which may be wrapped in a transactional or EJB wrapper.
     * @return The unwrapped cause.
     */
    private Throwable getWrappedCause(Throwable cause) {
        // Only one TransactionalException layer is removed. Any EJBException chain beneath it is
        // then unwrapped level by level.
        if (cause instanceof TransactionalException) {
            cause = cause.getCause();
        }
        while (cause instanceof EJBException) {
            // An EJBAccessException at any depth of the chain becomes an
            // InsufficientRolesException, so the client gets a typed role failure.
            if (cause instanceof EJBAccessException) {
                return new InsufficientRolesException();
            }
            
            EJBException ejbException = (EJBException) cause;
            Exception ejbCause = ejbException.getCausedByException();
            if (ejbCause == null) {
                // With no underlying exception, the EJBException itself is returned to the client.
                break;
            }
            cause = ejbCause;
        }
        return cause;
    }
    
    /**
     * Formats the IllegalAccessError error messages.
     *
     * @param target the target object
     * @param serviceMethod the service method
     * @return the IllegalAccessError error message
     */
    private String formatIllegalAccessErrorMessage(final Object target, final Method serviceMethod) {
        try {
            // Borrows RPC's own private message formatter by reflection. If that lookup or call
            // fails, the message falls back to an empty string.
            final Method method = RPC.class.getDeclaredMethod("formatIllegalAccessErrorMessage", Object.class,
                Method.class);
            method.setAccessible(true);
            return (String) method.invoke(null, target, serviceMethod);
        } catch (Exception e) {
            LOGGER.error("Unable to format illegal access error message", e);
        }
        
        return "";
    }
    
    /**
     * Formats the IllegalArgumentException error messages.
     *
     * @param target the target object
     * @param serviceMethod the service method
     * @param args the RPC method arguments
     * @return the IllegalArgumentException error message
     */
    private String formatIllegalArgumentErrorMessage(final Object target, final Method serviceMethod,
        final Object[] args) {
        try {
            final Method method = RPC.class.getDeclaredMethod("formatIllegalArgumentErrorMessage", Object.class,
                Method.class, Object[].class);
            method.setAccessible(true);
            return (String) method.invoke(null, target, serviceMethod,  args);
        } catch (Exception e) {
            LOGGER.error("Unable to format illegal argument error message", e);
        }
        
        return "";
    }
}
