/*
 * Lists the mobile network generations, plus no network and an unknown kind.
 */
package unnamed;

/**
 * 移动网络的代别
 */
public enum NetworkClass {
    NET_NO, NET_2G, NET_3G, NET_4G, NET_UNKONWN
}
