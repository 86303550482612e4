/*
 * Keeps each request's URL as its Volley tag when passing it to the shared application queue, so
 * that one tag or every tracked tag can be cancelled later.
 */
package vn.belretro.openidsdk.request;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

import vn.belretro.openidsdk.SDKApplication;

public class ApiManager {
    /**
     * Duplicate URLs stay as separate entries, and clear(tag) removes only the first matching
     * entry.
     */
    private List<String> tags = new ArrayList<>();

    public void add(Request request) {
        tags.add(request.getUrl());
        SDKApplication.getInstance().addToRequestQueue(request, request.getUrl());
    }

    public void clear(String tag) {
        tags.remove(tag);

        SDKApplication.getInstance().cancelPendingRequests(tag);
    }

    public void destroy(){
        for (String tag: tags){
            SDKApplication.getInstance().cancelPendingRequests(tag);
        }
        tags.clear();
    }
}
