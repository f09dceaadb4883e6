/*
 * Handles the result of reporting a uuid. On code 200 it removes the entry under storageKey, reads
 * "uuid" from the JSON description, saves it with UPDATE, then stores app.uuid under the app key.
 * Any other code changes nothing.
 */
package unnamed;

import org.json.JSONObject;

/**
 * 上报uuid的处理结果
 */
final class UuidResponseHandler implements ResultListener {
    private String storageKey;
    private UuidManagerCore app;

    UuidResponseHandler(UuidManagerCore app, String storageKey) {
        this.app = app;
        this.storageKey = storageKey;
    }

    @Override
    public final void onResult(CodeInfo codeInfo) {
        LogUtil2.i("UPDATE", (codeInfo.getCode() == 200) + "");
        if (codeInfo.getCode() == 200) {
            // The removal runs before parsing, so a description that is not JSON or lacks "uuid"
            // still leaves the entry removed.
            app.uuidProvider.remove(storageKey);
            String description = codeInfo.getDescription();
            try {
                JSONObject jsonObject = new JSONObject(description);
                app.saveUuid(ServiceAction.UPDATE, jsonObject.getString("uuid"));
                app.uuidProvider.save(app.uuid, app.config.getAppKey());
            } catch (Exception e) {
            }
        }
    }
}
