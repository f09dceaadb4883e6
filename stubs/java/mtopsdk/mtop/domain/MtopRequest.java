/*
 * Stand-in for the vendor MTOP SDK (mtopsdk.mtop.domain.MtopRequest): an API call to send, its
 * name, version, whether it needs the session / ecode, and its parameters.
 */
package mtopsdk.mtop.domain;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import mtopsdk.common.util.StringUtils;

public class MtopRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String apiName;
    private String version;
    private boolean needEcode;
    private boolean needSession;
    private Map<String, String> dataParams = new LinkedHashMap<String, String>();

    public String getApiName() {
        return apiName;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isNeedEcode() {
        return needEcode;
    }

    public void setNeedEcode(boolean needEcode) {
        this.needEcode = needEcode;
    }

    public boolean isNeedSession() {
        return needSession;
    }

    public void setNeedSession(boolean needSession) {
        this.needSession = needSession;
    }

    public Map<String, String> getDataParams() {
        return dataParams;
    }

    /**
     * The API's key in the cache config, name and version in lower case.
     */
    public String getKey() {
        return StringUtils.concatStr2LowerCase(apiName, version);
    }
}
