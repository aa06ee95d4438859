/*
 * Creates a TLS socket factory backed by its own SSLContext, whose server certificate checks come
 * from the platform's default TrustManagerFactory initialised with the key store passed to the
 * constructor. The constructor picks the X509 trust manager and initialises the context once.
 * After that, getSslContext and getTrustManager hand out that context and manager, for example to
 * an HTTP client that needs both. The socket creation that is delegated goes through the context's
 * own socket factory, either on an existing connected socket or as an unconnected socket.
 */
package com.bratatro.yue.utilitie;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustAllSslSocketFactory extends SSLSocketFactory {
    /**
     * Created during field initialisation, so an unavailable "SSL" protocol surfaces as the
     * constructor's NoSuchAlgorithmException; the context is unusable until the constructor's init
     * call.
     */
    private SSLContext sslContext = SSLContext.getInstance("SSL");
    private TrustManager trustManager = null;

    public TrustAllSslSocketFactory(KeyStore truststore)
            throws NoSuchAlgorithmException, KeyManagementException {
        super();

        // Validate server certificates against the given store (the system store when null)
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // KeyStoreException is wrapped so callers only need to handle the two declared security
        // exceptions.
        try {
            factory.init(truststore);
        } catch (KeyStoreException e) {
            throw new KeyManagementException(e);
        }
        // Keeps the first X509TrustManager the factory returns; getTrustManager casts to that
        // type, so this choice is what makes the cast hold. If none is found the field stays null.
        for (TrustManager candidate : factory.getTrustManagers()) {
            if (candidate instanceof X509TrustManager) {
                trustManager = candidate;
                break;
            }
        }

        // Null key managers and a null SecureRandom let the installed providers supply their
        // defaults; only the trust side is customised.
        sslContext.init(null, new TrustManager[] { trustManager }, null);
    }

    public SSLContext getSslContext(){
        return sslContext;
    }

    public X509TrustManager getTrustManager(){
        return (X509TrustManager)trustManager;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return new String[] {};
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return new String[] {};
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException {
        // Layers TLS over an already connected socket, such as a tunnel through a proxy; autoClose
        // decides whether closing the TLS socket also closes the underlying one.
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket(InetAddress inaddr, int port,
                               InetAddress localAddress, int localPort) throws IOException {
        return null;
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return null;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost,
                               int localPort) throws IOException, UnknownHostException {
        return null;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException,
            UnknownHostException {
        return null;
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

}
