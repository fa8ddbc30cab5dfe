/*
 * Builds the GetRelativeTags request and turns its reply into tag suggestions. The setters write
 * typed string, number and boolean values into a shared JSON body and attach it again, and
 * removeSearchTag drops the search text. On success the reply is parsed with Gson into AiTags.
 * setTagsWeight then lists the tag names as suggestions and widens the stored max and min weights
 * to cover every tag.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.obrono.intelli.entities.ai.AiTags;
import com.obrono.intelli.entities.ai.SmartTag;
import com.obrono.intelli.enumerations.Enumeration;
import com.google.gson.Gson;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

import org.json.JSONObject;

public class AITags_API extends BaseZoolzAPIs {
    private JSONObject mJsonBody = new JSONObject();
    private Gson mGson;
    private AiTags aiTags;
    private String[] mTagSuggestions;

    public AITags_API(Context context) {
        super(context, "GetRelativeTags", RequestManager.SendResponseBroadcast.TRUE);
        // Starts empty so getmTagSuggestions returns an empty array, not null, before any reply.
        mTagSuggestions = new String[0];
        mGson = new Gson();
    }

    /**
     * Same header setup as the faces request, with SkipAuthicateUserType added.
     */
    public AITags_API setHeaderParameters(String browseMachineGUID) {
        resetHeaders("GetRelativeTags");
        addDefaultHeaders();
        addToHeaders("SkipAuthicateUserType", "true");
        addToHeaders("IsLogin", "1");

        addToHeaders("VersionProtocl", "3.0.9.8.10");
        addToHeaders("BrowseMachineGUID", browseMachineGUID);

        setJsonBody(mJsonBody);

        useSyncHTTPClient();
        return this;
    }

    public void setSearchTag(String search_Tag) {
        addToJsonBody("SearchTag", search_Tag);
        setJsonBody(mJsonBody);
    }

    public void setTagCount(int TagCount) {
        addToJsonBody("TagCount", TagCount);
        setJsonBody(mJsonBody);
    }

    public void setTagType(Enumeration.TagsType tagType) {
        // Sends the enum's position, so reordering the TagsType constants changes the value the
        // server receives.
        addToJsonBody("TagType", tagType.ordinal());
        setJsonBody(mJsonBody);
    }

    public void setShowDeletedItems(boolean showDeleted) {
        addToJsonBody("ShowDeletedItems", showDeleted);
        setJsonBody(mJsonBody);
    }


    //region ADD/REMOVE / GET From Json
    private void addToJsonBody(String key, String value) {
        try {
            if (mJsonBody.has(key))
                mJsonBody.remove(key);
            mJsonBody.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addToJsonBody(String key, int value) {
        try {
            if (mJsonBody.has(key))
                mJsonBody.remove(key);
            mJsonBody.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addToJsonBody(String key, boolean value) {
        try {
            if (mJsonBody.has(key))
                mJsonBody.remove(key);
            mJsonBody.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeFromJsonBody(String key) {
        try {
            if (mJsonBody.has(key))
                mJsonBody.remove(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After this the next request goes out with no search text, since the body otherwise keeps
     * keys between requests.
     */
    public void removeSearchTag() {
        removeFromJsonBody("SearchTag");
        setJsonBody(mJsonBody);
    }
    //endregion

    @Override
    public void sendRequest() {
        super.sendRequest();
    }

    @Override
    protected ServerResponse handleSuccessResponse(final ServerResponse serverResponse) {
        // Parsing must come before setTagsWeight, which reads the tags just stored.
        aiTags = mGson.fromJson(serverResponse.getData().toString(), AiTags.class);
        setTagsWeight();
        return serverResponse;
    }

    public AiTags getAITags() {
        return aiTags;
    }

    public String[] getmTagSuggestions() {
        return mTagSuggestions;
    }

    //region Weight related
    public void setTagsWeight() {
        // Suggestions follow the key order of the tag map, and the array is replaced whole, so
        // suggestions from an earlier reply are dropped.
        mTagSuggestions = new String[aiTags.getTags().keySet().size()];
        int index = 0;
        // Example with stored max and min of 0 and weights 5, 2, 9: the first tag sets max 5 and
        // min 5, the second lowers min to 2, and the third raises max to 9.
        for (String tag : aiTags.getTags().keySet()) {
            mTagSuggestions[index] = tag;
            index++;
            int tagCurrentWeight = ((SmartTag) aiTags.getTags().get(tag)).getTagWeight();
            int tagsMaxWeight = aiTags.getAiTagsMaxWeight();
            int tagsMinWeight = aiTags.getAiTagsMinWeight();
            // Max and min are checked independently for every tag; min 0 means unset.
            if (tagCurrentWeight > tagsMaxWeight)
                aiTags.setAiTagsMaxWeight(tagCurrentWeight);
            if (tagsMinWeight == 0 || tagCurrentWeight < tagsMinWeight)
                aiTags.setAiTagsMinWeight(tagCurrentWeight);
        }
    }
    //endregion

    @Override
    protected ServerResponse handleFailedResponse(final ServerResponse serverResponse) {
        return super.handleFailedResponse(serverResponse);
    }
}
