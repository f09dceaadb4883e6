package unnamed;

/**
 * The chain that runs ChainNodes, as a node sees it once attached. ActionChain is the one
 * implementation; nodes call none of its members.
 */
public interface ChainActions {
}
