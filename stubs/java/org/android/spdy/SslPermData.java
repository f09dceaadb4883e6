// Stand-in for the SPDY library's SSL handshake figures. This stand-in makes no handshake.
package org.android.spdy;

public class SslPermData {
}
