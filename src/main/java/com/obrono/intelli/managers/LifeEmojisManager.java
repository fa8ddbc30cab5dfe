/*
 * Fetches a list of life emoji objects on a background thread and delivers the parsed list or the
 * error to a listener on the Handler's thread. requestLifeEmojis reports the start on the calling
 * thread, then configures and sends the API request from a new thread. Each response is posted
 * back through the Handler, where parseEmojies turns the response data, a JSON array, into
 * LifeEmojiObject instances with Gson.
 */
package com.obrono.intelli.managers;

import android.content.Context;
import android.os.Handler;

import com.obrono.intelli.entities.LifeEmojiObject;
import com.obrono.intelli.zoolz_inteli_apis.LifeEmoji_API;
import com.google.gson.Gson;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;

import java.util.ArrayList;

import org.json.JSONArray;

public class LifeEmojisManager {

    private LifeEmoji_API lifeEmoji_api;
    private Handler mhHandler;
    private OnGetLifeEmojisListener onGetLifeEmojisListener;


    public LifeEmojisManager(Context context, OnGetLifeEmojisListener onGetLifeEmojisListener) {
        lifeEmoji_api = new LifeEmoji_API(context);
        // A Handler made with no arguments binds to the constructing thread's Looper, so the
        // manager must be built on a thread that has one; all listener callbacks except the start
        // callback run there.
        mhHandler = new Handler();
        this.onGetLifeEmojisListener = onGetLifeEmojisListener;
    }

    public void requestLifeEmojis()
    {
        onGetLifeEmojisListener.onRequestLifeEmojisStarted();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The same API object is reconfigured on every call, with a count of 100 and fresh
                // header parameters.
                lifeEmoji_api.setDefaultCount(100);
                lifeEmoji_api.setHeaderParameters();
                lifeEmoji_api.setListener(new ResponseListener() {
                    @Override
                    public void onSuccessResponse(final ServerResponse response) {
                        mhHandler.post(new Runnable() {
                            @Override
                            public void run() {
                              onGetLifeEmojisListener.onRequestLifeEmojisSuccess(parseEmojies(response));
                            }
                        });
                    }

                    @Override
                    public void onFailedResponse(final ServerResponse errorResponse) {
                        mhHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onGetLifeEmojisListener.onRequestLifeEmojisFailed(errorResponse);
                            }
                        });
                    }
                });
                lifeEmoji_api.sendRequest();
            }
        }).start();
    }

    /**
     * Any parse error is printed and the list built so far is returned, so a malformed response
     * gives a partial or empty list on the success path, not a failure callback.
     */
    private ArrayList<LifeEmojiObject> parseEmojies(ServerResponse response) {
        ArrayList<LifeEmojiObject> list = new ArrayList<>();
        try {
            Gson gson = new Gson();
            JSONArray jsonArray = new JSONArray(response.getData().toString());
            for (int i = 0; i < jsonArray.length(); i++)
            {
                LifeEmojiObject tempObject = gson.fromJson(jsonArray.get(i).toString(), LifeEmojiObject.class);
                list.add(tempObject);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return list;
    }

    public interface OnGetLifeEmojisListener
    {
        void onRequestLifeEmojisStarted();
        void onRequestLifeEmojisSuccess(ArrayList<LifeEmojiObject> object);
        void onRequestLifeEmojisFailed(ServerResponse errorResponse);
    }
}
