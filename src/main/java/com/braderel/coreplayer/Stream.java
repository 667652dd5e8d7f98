/*
 * Holds one channel description parsed from a JSON object, compares descriptions field by field,
 * and copies a newer description over an existing one in place. parseJsonArray turns a JSON array
 * of such objects into a map ordered by id. getType tells file entries from video entries by
 * whether a file name is set.
 */
package com.braderel.coreplayer;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Stream implements Channel {
	private int mId = 0;
	private boolean mCanReplay = true;
	private boolean mWithAudio = false;
	private String mTitle = "";
	private String mDescription = "";
	private String mIP = "";
	private int mPort = 0;
	private String mFilename = "";

    /**
     * The opt getters supply defaults for missing keys: 0 for id and Port, false for CanReplay,
     * and an empty string for the text fields.
     */
    public Stream(JSONObject astream) {
        mId = astream.optInt("id");
        mCanReplay = astream.optBoolean("CanReplay");
        mTitle = astream.optString("Title");
        mDescription = astream.optString("description");
        mIP = astream.optString("IP");
        mPort = astream.optInt("Port");
        // Without this key, mWithAudio keeps its initial false.
        if (astream.has("WithAudio")) {
            mWithAudio = astream.optBoolean("WithAudio", false);
        }
        mFilename = astream.optString("FileName");
    }


    /**
     * When any field differs, every field is copied from other, so existing references to this
     * object see the new values. Returns true only in that case.
     */
    public boolean updateStream(Stream other) {
        boolean changed = false;
        if (!this.equals(other)) {
            changed = true;
            mId = other.mId;
            mCanReplay = other.mCanReplay;
            mWithAudio = other.mWithAudio;
            mTitle = other.mTitle;
            mDescription = other.mDescription;
            mIP = other.mIP;
            mPort = other.mPort;
            mFilename = other.mFilename;
        }
        return changed;
    }

    @Override
    public boolean equals(Object object)
    {
        boolean isEqual = false;

        // Uses getClass rather than instanceof, so an instance of a subclass never equals a
        // Stream.
        if (object != null && getClass() == object.getClass()) {
            Stream other = (Stream) object;
            if (mId == other.mId && mCanReplay == other.mCanReplay &&
                    mWithAudio == other.mWithAudio && mTitle.equals(other.mTitle) &&
                    mDescription.equals(other.mDescription) && mIP.equals(other.mIP) &&
                    mPort == other.mPort && mFilename.equals(other.mFilename)) {
                isEqual = true;
            }
        }

        return isEqual;
    }
	
	public int getId() { return mId; }
	public String getTitle() { return mTitle; }
	public boolean canReplay() { return mCanReplay; }
	public String getDescription() { return mDescription; }
	public String getIP() { return mIP; }
	public int getPort() { return mPort; }
    // deduced :
	public String getFullURL() { return "udp://" + mIP + ":" + mPort; }
	@Override
	public Type getType() {
		// Returns Video when no FileName was given and File otherwise.
		return mFilename.length() == 0 ? Type.Video : Type.File;
	}
	
	public static Map<Integer, Stream> parseJsonArray(String channelsJson) {
        Map<Integer, Stream> res = new TreeMap<>();
        try {
            JSONArray channelsJsonArray = new JSONArray(channelsJson);
            for (int index = 0; index < channelsJsonArray.length(); index++) {
                JSONObject achannel = channelsJsonArray.getJSONObject(index);
                Stream s = new Stream(achannel);
                // Entries with the same id overwrite each other, so the last one in the array
                // wins.
                res.put(s.getId(), s);
            }
        } catch (Exception e) {}
        // Any parse error ends the loop, so the map holds only the entries before the bad one, or
        // none for malformed JSON.
        return res;
    }
}
