/*
 * Requests download links for a batch of files and writes each returned link onto the caller's own
 * objects. setParameters indexes the objects by file hash path in mFileMap and sends them,
 * serialized by Gson, as the "DownloadedFiles" JSON array. On success the response array is read,
 * each entry is matched to its original by hash path, and the map of updated originals replaces
 * the response data. Subclasses choose whether the response is broadcast; the one-argument
 * constructor broadcasts.
 */
package com.obrono.intelli.zoolz_inteli_apis;

import android.content.Context;

import com.obrono.intelli.entities.DiscoverObjects.G9DiscoverDownloadObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.myapp.base.server_requests.RequestManager;
import com.myapp.base.server_requests.ServerResponse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseGetDownloadLinks_API extends BaseZoolzAPIs {
	/**
	 * Keyed by file hash path; objects sharing a hash path overwrite each other, so the last one
	 * in the list is kept.
	 */
	private HashMap<String, G9DiscoverDownloadObject> mFileMap;
	private JSONObject mJsonBody;
	protected Gson mGson;

	protected BaseGetDownloadLinks_API(Context context, RequestManager.SendResponseBroadcast broadcast) {
		super(context, "GetFilesDownloadLinks", broadcast);
		mFileMap = new HashMap<>();
		mJsonBody = new JSONObject();
		mGson = new Gson();
	}
	protected BaseGetDownloadLinks_API(Context context) {
		this(context, RequestManager.SendResponseBroadcast.TRUE);
	}

	protected BaseGetDownloadLinks_API setParameters(ArrayList<G9DiscoverDownloadObject> arrayList){
		// Headers are reset first so nothing from an earlier call carries over.
		resetHeaders("GetFilesDownloadLinks");
		addDefaultHeaders();
		addToHeaders("VersionProtocl", "3.0.9.8.10");

		for (G9DiscoverDownloadObject theObject : arrayList) {
			mFileMap.put(theObject.getFileHashPath(), theObject);
		}
		Gson gson = new Gson();
		// The TypeToken gives Gson the list's element type for serialization.
		String json = gson.toJson(arrayList, new TypeToken<ArrayList<G9DiscoverDownloadObject>>() {}.getType());

		// If the Gson output cannot be parsed, array stays null and that null is what gets added
		// under DownloadedFiles.
		JSONArray array = null;
		try {
			array = new JSONArray(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		addToJsonBody("DownloadedFiles", array);

		setJsonBody(mJsonBody);
		return this;
	}

	@Override
	protected ServerResponse handleSuccessResponse(ServerResponse ServerResponse){
		parseData(ServerResponse.getData().toString());
		// The response data becomes the map of original objects, now carrying links, rather than
		// the raw JSON.
		ServerResponse.setData(mFileMap);
		return ServerResponse;
	}

	private void parseData(String ResultData){
		JSONObject body = null;
		try {
			body = new JSONObject(ResultData);
			JSONArray array = body.optJSONArray("DownloadedFiles");
			// A response without DownloadedFiles leaves every object's link unchanged.
			if (array == null) {
				return;
			}
			for(int i = 0; i < array.length(); i++){
				parseFileNode(array.get(i).toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void parseFileNode(String jsonStr){
		G9DiscoverDownloadObject responseFile = mGson.fromJson(jsonStr, G9DiscoverDownloadObject.class);
		// Entries are matched by file hash path, and only the download link is copied from the
		// response entry.
		G9DiscoverDownloadObject originalObject = mFileMap.get(responseFile.getFileHashPath());
		originalObject.setDownloadLink(responseFile.getDownloadLink());

	}

	private void addToJsonBody(String tag, JSONArray value) {
		try {
			// Removing before putting replaces any earlier value under the same tag.
			if(mJsonBody.has(tag))
				mJsonBody.remove(tag);
			mJsonBody.put(tag, value);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

}
