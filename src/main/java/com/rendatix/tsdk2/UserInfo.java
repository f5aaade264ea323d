/*
 * A logged-in user as the server describes it: the SDK's openId and session, the account it came
 * from, the accounts bound to it, the servers it played on lately and its third-party profile.
 */
package com.rendatix.tsdk2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    public int openId;
    public String session;
    public String sign;
    public String loginType;
    public String thirdAccount;
    public long timestamp;
    public List<ThirdAccount> bindAccounts = new ArrayList<>();
    public List<String> latestServers = new ArrayList<>();
    public Map<String, String> thirdProfile = new HashMap<>();

    public static class ThirdAccount {
        public String accountId;
        public String nickname;
        public String type;

        public ThirdAccount(String accountId, String nickname, String type) {
            this.accountId = accountId;
            this.nickname = nickname;
            this.type = type;
        }
    }

    /**
     * Reads the server's user reply. Every key read below is required; a missing key or a wrong
     * type throws.
     */
    public static UserInfo fromJson(JSONObject jo) throws JSONException {
        UserInfo userInfo = new UserInfo();
        userInfo.openId = jo.getInt("openId");
        userInfo.session = jo.getString("session");
        userInfo.sign = jo.getString("sign");
        userInfo.timestamp = jo.getLong("timestamp");
        userInfo.loginType = jo.getString("loginType");
        userInfo.thirdAccount = jo.getString("thirdAccount");

        JSONArray ja = jo.getJSONArray("bindAccounts");
        for (int i = 0; i < ja.length(); i++) {
            JSONObject o = ja.getJSONObject(i);

            String type = o.getString("type");
            String accountId = o.getString("accountId");
            String name = o.getString("nickname");
            // ThirdAccount takes accountId, then nickname, then type.
            userInfo.bindAccounts.add(new UserInfo.ThirdAccount(accountId, name, type));
        }

        ja = jo.getJSONArray("latestServers");
        for (int i = 0; i < ja.length(); i++) {
            userInfo.latestServers.add(ja.getString(i));
        }

        JSONObject thirdProfile = jo.getJSONObject("thirdProfile");
        // Copies each profile key with its value read as a string.
        Iterator<String> keys = thirdProfile.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            userInfo.thirdProfile.put(key, thirdProfile.getString(key));
        }
        return userInfo;
    }
}
