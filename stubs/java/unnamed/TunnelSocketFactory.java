// Stand-in for the ANet network SDK's proxy tunnel: opens an HTTPS connection through the
// network's HTTP proxy with a CONNECT request, then runs TLS over the tunnel.
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocketFactory;

public class TunnelSocketFactory extends SSLSocketFactory {

    private final String proxyHost;

    private final int proxyPort;

    private final SSLSocketFactory factory;

    private final String userAgent;

    public TunnelSocketFactory(String proxyHost, int proxyPort, SSLSocketFactory factory, String userAgent) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.factory = factory != null ? factory : (SSLSocketFactory) SSLSocketFactory.getDefault();
        this.userAgent = userAgent;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return factory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return factory.getSupportedCipherSuites();
    }

    /**
     * The given socket and autoClose are ignored in this stub: a new connection to the proxy is
     * opened instead, whereas SSLSocketFactory's contract layers TLS over the socket passed in.
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        Socket tunnel = new Socket(proxyHost, proxyPort);
        openTunnel(tunnel, host, port);
        return factory.createSocket(tunnel, host, port, true);
    }

    /**
     * The local address and port are ignored in this stub, so the socket is not bound to them as
     * SocketFactory's contract asks.
     */
    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
        return createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return createSocket(host.getHostName(), port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return createSocket(address.getHostName(), port);
    }

    /**
     * Asks the proxy for a tunnel to host:port and reads its reply header; any status but 200
     * closes the socket and fails.
     */
    private void openTunnel(Socket tunnel, String host, int port) throws IOException {
        OutputStream out = tunnel.getOutputStream();
        String request = "CONNECT " + host + ":" + port + " HTTP/1.1\r\n" + "Host: " + host + ":" + port + "\r\n"
                + "User-Agent: " + userAgent + "\r\n\r\n";
        out.write(request.getBytes("US-ASCII"));
        out.flush();
        InputStream in = tunnel.getInputStream();
        StringBuilder reply = new StringBuilder();
        int newlines = 0;
        int c;
        while (newlines < 2 && (c = in.read()) != -1) {
            if (c == '\n') {
                newlines++;
            } else if (c != '\r') {
                newlines = 0;
            }
            reply.append((char) c);
        }
        String statusLine = reply.toString().split("\r?\n", 2)[0];
        String[] parts = statusLine.split(" ");
        if (parts.length < 2 || !"200".equals(parts[1])) {
            tunnel.close();
            throw new IOException("proxy tunnel to " + host + ":" + port + " refused: " + statusLine);
        }
    }
}
