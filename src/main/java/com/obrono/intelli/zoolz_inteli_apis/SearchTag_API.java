/*
 * Searches smart tags. setHeaderParameters sets the headers, attaches the JSON body and selects
 * the synchronous HTTP client; setSearchQueryt and setTagCount then write fields into the same
 * body and attach it again. On success the JSON reply is read with Gson into AiTags and the
 * response data is replaced with an array of tag names.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.obrono.intelli.entities.ai.AiTags;
import com.obrono.intelli.entities.ai.SmartTag;
import com.google.gson.Gson;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

import org.json.JSONObject;

public class SearchTag_API extends BaseZoolzAPIs {

    private JSONObject mJsonBody = new JSONObject();
    private Gson gson = new Gson();
    private AiTags aiTags;

    public SearchTag_API(Context context) {
        super(context, "SearchTag", RequestManager.SendResponseBroadcast.TRUE);
    }

    public SearchTag_API setHeaderParameters() {
        resetHeaders("SearchTag");
        addDefaultHeaders();
        addToHeaders("SkipAuthicateUserType", "true");
        addToHeaders("IsLogin", "1");
        addToHeaders("VersionProtocl", "3.0.9.8.10");
        // The body is attached here even while empty; the setters below attach it again after each
        // change.
        setJsonBody(mJsonBody);
        useSyncHTTPClient();
        return this;
    }

    public void setSearchQueryt(String searchQuery) {
        addToJsonBody("SearchTag", searchQuery);
        setJsonBody(mJsonBody);
    }

    public void setTagCount(int tagCount) {
        addToJsonBody("TagCount", tagCount);
        setJsonBody(mJsonBody);
    }

    @Override
    protected ServerResponse handleSuccessResponse(ServerResponse sourceServerResponse) {
        // Callers read a String array of tag names from the response data, not the raw JSON.
        String[] result = getTags(sourceServerResponse.getData().toString());

        sourceServerResponse.setData(result);

        return sourceServerResponse;
    }

    @Override
    protected ServerResponse handleFailedResponse(ServerResponse sourceServerResponse) {
        return super.handleFailedResponse(sourceServerResponse);
    }


    private void addToJsonBody(String key, int value) {
        try {
            if (mJsonBody.has(key)) {
                mJsonBody.remove(key);
            }
            mJsonBody.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addToJsonBody(String key, String value) {
        try {
            if (mJsonBody.has(key)) {
                mJsonBody.remove(key);
            }
            mJsonBody.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The array is sized to the number of keys and filled in the map's iteration order. Max and
     * min weights are updated on the parsed AiTags: if both start at 0, weights 5, 2, 9 give max 5
     * and min 5, then min 2, then max 9.
     */
    private String[] getTags(String input) {
        AiTags aiTags = gson.fromJson(input, AiTags.class);

        String[] tags = new String[aiTags.getTags().keySet().size()];
        int index = 0;
        for(String  tag : aiTags.getTags().keySet()) {
            tags[index] = tag;
            SmartTag smartTag = aiTags.getTags().get(tag);
            int tagWeight = smartTag.getTagWeight();
            int maxWeight = aiTags.getAiTagsMaxWeight();
            int minWeight = aiTags.getAiTagsMinWeight();

            // Max and min are checked independently for every tag; min 0 means unset.
            if(tagWeight > maxWeight) {
                aiTags.setAiTagsMaxWeight(tagWeight);
            }
            if((minWeight == 0) || tagWeight < minWeight) {
                aiTags.setAiTagsMinWeight(tagWeight);
            }
            index++;
        }

        return tags;
    }
}
