/*
 * Callback that receives each network type change sent out by the listener hub.
 */
package unnamed;

public interface NetworkStatusListener {
    public void onNetworkStatusChanged(NetworkStatusHelper.NetworkType networkType);
}
