package cyvolor.mtop.atlas.getBaseUpdateList;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopAtlasGetBaseUpdateListResponseData implements IMTOPDataObject {
    public boolean hasAvailableUpdate = false;
    public UpdateInfo updateInfo = null;

    public static class UpdateInfo {
        /** Release notes shown in the update dialog. */
        public String info = null;
        public String version = null;
        /** Where the APK is downloaded from. */
        public String url = null;
    }
}
