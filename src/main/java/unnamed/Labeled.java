/*
 * Declares a single method through which implementing types supply their label text.
 */
package unnamed;

public interface Labeled {
	/**
	 * 返回标签文字
	 */
	public String getLabel();
}
