// Stand-in for the ANet network SDK's request context object, handed back with each network
// event. The app passes none with data in it.
package anetwork.channel.aidl;

public class ParcelableObject {
}
