/*
 * Response envelope: valid() needs a status and a non-empty modelJson, which callers parse again
 * as the inner model.
 */
package jp.fentaria.bcp.model;

/**
 * APIレスポンスの封筒。modelJsonには中身のモデルがJSON文字列で入る
 */
public class ApiPayloadModel extends Model {
    public ApiStatus status;
    public String modelJson;

    @Override
    public boolean valid() {
        return status != null && !isEmpty(modelJson);
    }
}
