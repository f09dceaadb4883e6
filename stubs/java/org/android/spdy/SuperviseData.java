// Stand-in for the SPDY library's figures of a closed stream. This stand-in opens no stream, so
// none are filled.
package org.android.spdy;

public class SuperviseData {
}
