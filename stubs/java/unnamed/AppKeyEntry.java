// Stand-in for the MTOP SDK's app key entry: the index of a stored app key, or an explicit app key
// that wins over the index.
package unnamed;

public class AppKeyEntry {

    public int index;

    public String appKey;
}
