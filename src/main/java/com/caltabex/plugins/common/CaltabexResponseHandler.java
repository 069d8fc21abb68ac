/*
 * Base callback type whose start, error and completion hooks are all empty, so a subclass
 * overrides only those it needs.
 */
package com.caltabex.plugins.common;

import android.content.Context;

import org.json.JSONObject;

public class CaltabexResponseHandler {
    public static CaltabexResponseHandler current;
    private Context _context;

    public CaltabexResponseHandler(Context con) {
        this._context = con;
    }

    public void onStart() {
    }

    /**
     * The default ignores both the status code and the JSON object.
     */
    public void onError(int status_code, JSONObject responseObject) {
    }

    public void onComplete(int status_code, JSONObject responseObject) {
    }
}
