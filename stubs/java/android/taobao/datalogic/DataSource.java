/*
 * Stand-in for the vendor's old API layer (android.taobao.datalogic.DataSource): where a list gets
 * its pages from.
 */
package android.taobao.datalogic;

import android.taobao.util.Parameter;

public interface DataSource {

    /** Blocks until the page for param is there; a PageDataObject, or null when none came. */
    Object getData(Parameter param);
}
