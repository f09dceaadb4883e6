/*
 * Server response whose "books" JSON array Gson binds to book info objects; status handling comes
 * from ServerResponse.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.taobao.reader.mall.dataobject.BaseDataDO;

public class BookListResponse extends ServerResponse {

    @Expose
    @SerializedName("books")
    public BaseDataDO.BookInfo[] books;

    public BookListResponse() {
    }
}
