/*
 * Stand-in for the vendor's old API layer (android.taobao.apirequest.ApiResult): the outcome of an
 * MTOP request, whether an answer came, whether the API succeeded, and the parsed data.
 */
package android.taobao.apirequest;

import mtopsdk.mtop.domain.MtopResponse;

public class ApiResult {

    private final MtopResponse response;
    public Object data;

    public ApiResult(MtopResponse response, Object data) {
        this.response = response;
        this.data = data;
    }

    /** An answer in the MTOP format came. */
    public boolean isSuccess() {
        return !response.isNetworkError() && !MtopResponse.PARSE_ERROR.equals(response.getRetCode());
    }

    public boolean isApiSuccess() {
        return response.isApiSuccess();
    }
}
