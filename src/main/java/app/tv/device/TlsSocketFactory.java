/*
 * SSL socket factory that builds its sockets from a TLS SSLContext using the given trust managers,
 * then limits every socket it creates to the requested TLS versions and cipher suites. Each
 * createSocket overload calls the delegate and passes the result through configureSocket, which
 * keeps only the requested entries that the socket supports, in the requested order. The default
 * and supported cipher suite queries report the delegate's lists, not the configured ones.
 */
package app.tv.device;

import okhttp3.CipherSuite;
import okhttp3.TlsVersion;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TlsSocketFactory extends SSLSocketFactory {

  private static final Logger log = LoggerFactory.getLogger(TlsSocketFactory.class);

  final SSLSocketFactory delegate;
  final List<TlsVersion> protocols;
  final List<CipherSuite> cipherSuites;

  public TlsSocketFactory(List<TlsVersion> protocols, List<CipherSuite> cipherSuites, TrustManager[] managers)
          throws NoSuchAlgorithmException, KeyManagementException {

    SSLContext sslContext = SSLContext.getInstance("TLS");
    // Null key managers mean no client certificate is offered, and a null SecureRandom lets the
    // provider pick its default source.
    sslContext.init(null, managers, null);
    delegate = sslContext.getSocketFactory();

    this.protocols = protocols;
    this.cipherSuites = cipherSuites;
  }

  private Socket configureSocket(Socket socket) {
    // Null sockets, non-SSL sockets and a null protocol list are returned unchanged, keeping the
    // socket's own defaults.
    if (socket != null && socket instanceof SSLSocket && protocols != null) {

      List<String> tlsVersions = new ArrayList<>();

      // Intersection in request order: asking for TLS 1.2 and 1.3 on a socket supporting TLSv1,
      // TLSv1.1 and TLSv1.2 enables only TLSv1.2; if nothing matches, an empty array is set.
      for (int i = 0; i < protocols.size(); i++) {
        String tlsVersion = protocols.get(i).javaName();

        if (Arrays.asList(((SSLSocket) socket).getSupportedProtocols()).contains(tlsVersion))
          tlsVersions.add(tlsVersion);
      }

      ((SSLSocket) socket).setEnabledProtocols(tlsVersions.toArray(new String[0]));

      List<String> cipherStrings = new ArrayList<>();

      // Cipher suites are filtered the same way, by their Java names against the socket's
      // supported suites.
      for (int i = 0; i < cipherSuites.size(); i++) {
        String cipherString = cipherSuites.get(i).javaName();

        if (Arrays.asList(((SSLSocket) socket).getSupportedCipherSuites()).contains(cipherString))
          cipherStrings.add(cipherString);
      }

      ((SSLSocket) socket).setEnabledCipherSuites(cipherStrings.toArray(new String[0]));
    }

    return socket;
  }

  @Override
  public Socket createSocket() throws IOException {
    // Returns an unconnected socket, already restricted before the caller connects it.
    Socket socket = delegate.createSocket();
    return configureSocket(socket);
  }

  @Override
  public String[] getDefaultCipherSuites() {
    return delegate.getDefaultCipherSuites();
  }

  @Override
  public String[] getSupportedCipherSuites() {
    return delegate.getSupportedCipherSuites();
  }

  @Override
  public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
    return configureSocket(delegate.createSocket(socket, host, port, autoClose));
  }

  @Override
  public Socket createSocket(String host, int port) throws IOException {
    return configureSocket(delegate.createSocket(host, port));
  }

  @Override
  public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
    return configureSocket(delegate.createSocket(host, port, localHost, localPort));
  }

  @Override
  public Socket createSocket(InetAddress host, int port) throws IOException {
    return configureSocket(delegate.createSocket(host, port));
  }

  @Override
  public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
    return configureSocket(delegate.createSocket(address, port, localAddress, localPort));
  }
}
