/*
 * Holds an operation result as a success flag, an error message and optional extra values, and
 * converts it to and from a JSONObject. Import reads the two fixed keys and copies every other key
 * into the extra map. Export writes the two fixed keys and then the extras, so the map round-trips
 * through the same JSON shape.
 */
package org.brilelia.utils;

import java.util.HashMap;
import java.util.Map;

import org.brilelia.utils.json.IJSonIEObject;
import org.brilelia.utils.json.JSONObject;

public class SuccessObject implements IJSonIEObject {

    public static final String C_sValueName_Success = "success";
    public static final String C_sValueName_ErrorMsg = "errormsg";

    private boolean fSuccess;
    private String fErrorMsg;
    /**
     * Created lazily by initMap, so it stays null until an extra value is stored.
     */
    private HashMap<String, Object> fValueMap;

    public SuccessObject() {
        this.fSuccess = true;
        this.fErrorMsg = "";
    }

    public SuccessObject(boolean aSuccess, String aErrorMsg) {
        this.fSuccess = aSuccess;
        this.fErrorMsg = aErrorMsg;
    }

    public boolean getSuccess() {
        return fSuccess;
    }

    private final void initMap() {
        if (fValueMap == null) {
            fValueMap = new HashMap<String, Object>();
        }
    }

    public final void putExtValue(String aKey, Object aValue) {
        initMap();
        fValueMap.put(aKey, aValue);
    }

    public void setSuccess(boolean aSuccess) {
        this.fSuccess = aSuccess;
    }

    public String getErrorMsg() {
        return fErrorMsg;
    }

    public void setErrorMsg(String aErrorMsg) {
        this.fErrorMsg = aErrorMsg;
    }

    @Override
    public void importFromJSon(JSONObject aJSON) {
        this.fSuccess = aJSON.getBooleanValue(C_sValueName_Success);
        this.fErrorMsg = aJSON.getString(C_sValueName_ErrorMsg);
        // Existing extras are dropped so the map holds only the imported object's keys.
        if (fValueMap != null) {
            fValueMap.clear();
        }
        for (Map.Entry<String, Object> fItem : aJSON.entrySet()) {
            if (fItem == null) {
                continue;
            }
            // The two reserved keys already live in fields, so they are skipped and not duplicated
            // in the map.
            if (fItem.getKey().equals(C_sValueName_Success) || fItem.getKey().equals(C_sValueName_ErrorMsg)) {
                continue;
            }
            this.initMap();
            fValueMap.put(fItem.getKey(), fItem.getValue());
        }
    }

    @Override
    public JSONObject exportToJSon(JSONObject aJSONObject) {
        JSONObject result = null;
        if (aJSONObject == null) {
            result = new JSONObject();
        } else {
            result = aJSONObject;
        }
        // Extras are written after these keys, so an extra stored under one of these names
        // replaces it in the output.
        result.put(C_sValueName_Success, this.fSuccess);
        result.put(C_sValueName_ErrorMsg, this.fErrorMsg);
        if (this.fValueMap != null) {
            for (Map.Entry<String, Object> fItem : this.fValueMap.entrySet()) {
                if (fItem == null) {
                    continue;
                }
                result.put(fItem.getKey(), fItem.getValue());
            }
        }
        return result;
    }

    @Override
    public void clear() {
        // Unlike the no-argument constructor, clearing leaves a failed state with a null message.
        this.fSuccess = false;
        this.fErrorMsg = null;
        if (fValueMap != null) {
            fValueMap.clear();
        }
    }

    public final String toJSonStr() {
        String result = JSONUtils.getJSonString(this);
        return result;
    }

    /**
     * Returns a bare JSONObject with only success set, not a SuccessObject.
     */
    public static JSONObject newSuccessObj() {
        JSONObject result = new JSONObject();
        result.put(C_sValueName_Success, true);
        return result;
    }
}
