/*
 * Parses a reply whose "result" is a single object into a FriendResMod holding id, realName, type
 * and image, each URL-decoded. The return value has three shapes: null when the result is absent
 * or the text "null", a filled FriendResMod on success, and a FriendResMod with all fields null
 * when the status is not SUCCESS_CODE.
 */
package com.solmeza.healthe100.parser;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class SerarchFriendParser extends BaseParser {
    /**
     * Set to a new empty FriendResMod on every call, and keeps that empty instance even when the
     * method returns null.
     */
    public FriendResMod friendResMod;
     public  String service;
     public  String sessionId;
     public  String errorCode;
     public  String errorMsg;

    @Override
    public Object parser(String ret) {
        super.parser(ret);
        friendResMod = new FriendResMod();
        if (status == SUCCESS_CODE) {
            service = joObject.optString("service", "");
            sessionId = joObject.optString("sessionId", "");
            errorCode = joObject.optString("errorCode", "");
            errorMsg = joObject.optString("errorMsg", "");
            try {
                // Both an absent key (optString gives "") and a literal "null" value lead to a
                // null return instead of an object.
                if("null".equals(joObject.optString("result")) || joObject.optString("result").isEmpty()){
                    return null;
                }
                JSONObject temp = joObject.getJSONObject("result");
                // The result object is parsed into a fresh instance, discarding the one made at
                // the start of the call.
                friendResMod = new FriendResMod();
                String id = Uri.decode(temp.getString("id"));
                String realName = Uri.decode(temp.getString("realName"));
                String type = Uri.decode(temp.getString("type"));
                String image = Uri.decode(temp.getString("image"));
                friendResMod.setId(id);
                friendResMod.setRealName(realName);
                friendResMod.setType(type);
                friendResMod.setImage(image);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // If a key was missing, the exception leaves this object partly filled, for example with
        // id set but realName null.
        return friendResMod;
    }

    /**
     * A non-static inner class, so each instance is tied to the enclosing parser instance. The
     * fields are package-visible and have plain getters and setters.
     */
    public class FriendResMod {
        String id;
        String realName;
        String type;
        String image;
        public String getId() {
            return id;
        }
        public void setId(String id) {
            this.id = id;
        }
        public String getRealName() {
            return realName;
        }
        public void setRealName(String realName) {
            this.realName = realName;
        }
        public String getType() {
            return type;
        }
        public void setType(String type) {
            this.type = type;
        }
        public String getImage() {
            return image;
        }
        public void setImage(String image) {
            this.image = image;
        }
        @Override
        public String toString() {
            return "FriendResMod [id=" + id + ", realName=" + realName
                    + ", type=" + type + ", image=" + image + "]";
        }

    }
}
