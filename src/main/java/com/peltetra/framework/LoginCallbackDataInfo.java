package com.peltetra.framework;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user info of a login that the framework server accepted.
 */
public class LoginCallbackDataInfo {
    public String pid;
    public String pid_prefix;
    public String user_type;

    /** The user info the game gets with login code 2, as JSON. */
    @Override
    public String toString() {
        try {
            // JSONObject.put removes a key whose value is null, so unset fields are left out.
            return new JSONObject().put("pid", pid).put("pid_prefix", pid_prefix).put("user_type", user_type).toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
