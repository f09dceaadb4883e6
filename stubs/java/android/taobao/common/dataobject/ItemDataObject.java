/*
 * Stand-in for the vendor's old API layer (android.taobao.common.dataobject.ItemDataObject): one
 * item of a list page.
 */
package android.taobao.common.dataobject;

public class ItemDataObject {

    private Object data;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
