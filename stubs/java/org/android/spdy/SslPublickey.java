// Stand-in for the SPDY library's public key of the SDK's own SSL mode: RSA modulus and exponent.
package org.android.spdy;

public class SslPublickey {

    public byte[] module;

    public byte[] exponent;

    public int seqnum;

    public int error;
}
