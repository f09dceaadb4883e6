/*
 * Declares a final, empty class that no other class can extend.
 */
package org.android.agoo.channel;

public final class DataChannelFactory
{
}
