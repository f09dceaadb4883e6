/*
 * Response of the update check; getData returns the typed payload: the update flag and the
 * update's notes, version and URL.
 */
package cyvolor.mtop.atlas.getBaseUpdateList;

import mtopsdk.mtop.domain.BaseOutDo;

public class MtopAtlasGetBaseUpdateListResponse extends BaseOutDo {
    private MtopAtlasGetBaseUpdateListResponseData data;

    @Override
    public MtopAtlasGetBaseUpdateListResponseData getData() {
        return this.data;
    }
}
