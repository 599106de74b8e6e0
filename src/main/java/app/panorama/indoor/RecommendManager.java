/*
 * Fetches the recommendation list for a panorama pid and parses it into RecommendItems for the
 * gallery. A single shared instance is reached through getInstance, and the Context from the first
 * call is kept for the request. The parsed list puts the first exit entry first and marks one
 * regular entry as the default.
 */
package app.panorama.indoor;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.lbsapi.panoramaview.PanoramaRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.panorama.indoor.model.RecommendItem;

public class RecommendManager {
    public static volatile RecommendManager instance;
    public static Context mContext;

    /**
     * Lazy double-checked singleton. Only the first caller's context is stored, and contexts
     * passed on later calls are ignored.
     */
    public static RecommendManager getInstance(Context context) {
        if(instance == null) {
            synchronized(RecommendManager.class) {
                if(instance == null) {
                    mContext = context;
                    instance = new RecommendManager();
                }
            }
        }

        return instance;
    }

    public ArrayList<RecommendItem> fetchRecommendations(String pid) {
        ArrayList<RecommendItem> items = new ArrayList<>();
        // Called from RecommendTask.doInBackground, so the request runs off the UI thread.
        String response = PanoramaRequest.getInstance(mContext).getPanoramaRecommendInfo(pid);
        // A null or empty response gives an empty list, and the caller then leaves the gallery
        // empty.
        if(!TextUtils.isEmpty(response)) {
            try {
                JSONObject responseObj = new JSONObject(response);
                String response_content = responseObj.optString("content");
                // optString returns an empty string when "content" is missing, so a missing field
                // also gives an empty list; "content" is itself a JSON array encoded as a string.
                if(response_content != null && !"".equals(response_content)) {
                    JSONArray responseArr = new JSONArray(response_content);
                    boolean isAddedPanoramaRecommend = false;
                    boolean isAddedDefaultRecommend = false;
                    String thumbnail_type;
                    String thumbnail_info;

                    int resp_i;
                    // Example: Types ["1","3","3"] give [exit from index 1, index 0 marked
                    // default, index 2 as a plain entry]. The second "3" is not treated as an
                    // exit.
                    for(resp_i = 0; resp_i < responseArr.length(); ++resp_i) {
                        JSONObject resp_obj = responseArr.getJSONObject(resp_i);
                        thumbnail_type = resp_obj.optString("Type");
                        thumbnail_info = resp_obj.optString("Info");
                        String sid = resp_obj.optString("PID");
                        RecommendItem item = new RecommendItem();
                        // pid and thumbnailPid both come from the same "PID" field: one selects
                        // the panorama, the other builds the thumbnail request.
                        item.pid = resp_obj.optString("PID");
                        item.info = thumbnail_info;
                        item.thumbnailPid = sid;
                        // the first item of type "3" is the exit entry and goes to the front
                        if(thumbnail_type != null && "3".equals(thumbnail_type) && !isAddedPanoramaRecommend) {
                            // Type 1 makes the gallery draw an exit tile and makes a click call
                            // the exit listener instead of loading a panorama.
                            item.type = 1;
                            items.add(0, item);
                            isAddedPanoramaRecommend = true;
                        }
                        else {
                            // Only the first non-exit item becomes the default, and the gallery
                            // loads it immediately when it builds the tiles.
                            if(!isAddedDefaultRecommend) {
                                item.isDefault = true;
                                isAddedDefaultRecommend = true;
                            }

                            items.add(item);
                        }
                    }
                }
            }
            catch(JSONException e) {
                // malformed response: return what was parsed so far
            }
        }

        return items;
    }
}
