/*
 * Keeps user accounts keyed by uid in memory and in a single JSON file. This is the same main
 * userInfo file that UserDataManager uses, with no per-game or per-platform copy. The singleton
 * loads the file once, on first creation. updateUserData and removeUserData change the map and
 * rewrite the file, and every lookup reads that same map. Insertion order survives save and load,
 * so getLastUserData returns the most recently added or updated user. The current user is held
 * only in memory.
 */
package com.obmemex.sdklibrary.manager;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.obmemex.sdklibrary.entity.userData.UserData;
import com.obmemex.sdklibrary.util.DevicesUtil;
import com.obmemex.sdklibrary.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UserDataNewManager {
    /**
     * volatile so that the double-checked locking in instance() sees a fully built object.
     */
    private static volatile UserDataNewManager udm;
    private LinkedHashMap<String, UserData> mMainUser;
    private UserData mCurrentUser;
    private Context mContext;

    FeedReaderDbHelper dbHelper;

    private String mainSavePath = DevicesUtil.getSDCardPath() + "/QLGAME/userInfo/";
    private String mainFilePath = mainSavePath+"user";

    private UserDataNewManager(Context context){
        dbHelper = new FeedReaderDbHelper(context);
        mContext = context;
        // getUserMap yields null for an empty file; the empty map substituted below keeps later
        // calls from needing null checks.
        mMainUser = getUserMap(mainSavePath,mainFilePath);
        if (mMainUser == null){
            mMainUser = new LinkedHashMap<>();
        }
    }

    /**
     * Only the context from the first call is used; later ones are ignored.
     */
    public static UserDataNewManager instance(Context context){
        if (udm == null){
            synchronized (UserDataNewManager.class){
                if (udm == null){
                    udm = new UserDataNewManager(context);
                }
            }
        }
        return udm;
    }

    public void updateUserData(UserData user){
        // put alone would keep an existing uid's old position. Removing first moves it to the end,
        // so it becomes the last user.
        if (mMainUser.containsKey(user.getUid())){
            mMainUser.remove(user.getUid());
        }
        mMainUser.put(user.getUid(),user);
        saveUserMap(this.mMainUser,mainSavePath,mainFilePath);
    }

    /**
     * The file is rewritten even when the uid was not present.
     */
    public void removeUserData(String uid){
        mMainUser.remove(uid);
        saveUserMap(this.mMainUser,mainSavePath,mainFilePath);
    }

    private LinkedHashMap<String, UserData> removeNoneUserName(LinkedHashMap<String, UserData> userMap){
        LinkedHashMap<String, UserData> linkedHashMap = new LinkedHashMap<>();
        for (Map.Entry<String, UserData> entry : mMainUser.entrySet()) {
            String key = entry.getKey();
            UserData value = entry.getValue();
            if (!TextUtils.isEmpty(value.getUserName())){
                linkedHashMap.put(entry.getKey(),entry.getValue());
            }
        }
        return linkedHashMap;
    }

    /**
     * Returns null for an empty map or an unknown uid.
     */
    public UserData getUserData(String uid){
        if (mMainUser == null || mMainUser.size() == 0){
            return null;
        }
        return mMainUser.get(uid);
    }

    public UserData getCurrentUser(){
        return mCurrentUser;
    }

    public void setCurrentUser(UserData currentUser){
        mCurrentUser = currentUser;
    }

    public List<UserData> getUserList(){
        List<UserData> currentList = new ArrayList<>();
        if (mMainUser != null && mMainUser.size() != 0) {
            for (Map.Entry<String, UserData> entry : mMainUser.entrySet()) {
                currentList.add(entry.getValue());
            }
        }
        return currentList;
    }

    /**
     * Last insertion-order entry, meaning the most recently added or updated user, or null when
     * there are none.
     */
    public UserData getLastUserData(){
        List<UserData> mUserList = getUserList();
        if (mUserList != null && mUserList.size() > 0) {
            return mUserList.get(mUserList.size()-1);
        }
        return null;
    }

    /**
     * Missing directory and file are created first; an IOException is only printed and the write
     * through FileUtil still runs.
     */
    private void saveUserMap(LinkedHashMap<String, UserData> accountMap,String savePath,String filePath) {
        String jsonString = JSON.toJSONString(accountMap);
        File saveFile = new File(savePath);
        File file = new File(filePath);
        try {
            if(!saveFile.exists()){
                saveFile.mkdirs();
            }
            if (!file.exists()){
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        FileUtil.writeString(filePath, jsonString, "utf-8");
    }

    /**
     * Returns null when the file is empty, otherwise every stored user in file order, with no
     * filtering.
     */
    private LinkedHashMap<String, UserData> getUserMap(String savePath, String filePath) {
        LinkedHashMap<String, UserData> userMap = new LinkedHashMap<>();
        File saveFile = new File(savePath);
        File file = new File(filePath);
        try {
            if(!saveFile.exists()){
                saveFile.mkdirs();
            }
            if (!file.exists()){
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        String jsonString = FileUtil.readString(filePath,"utf-8");
        if (TextUtils.isEmpty(jsonString)) {
            userMap = null;
        } else {
            // Account map from local save data
            JSONObject jsonObject = JSON.parseObject(
                    jsonString, Feature.OrderedField);
            // Keys come back in file order thanks to Feature.OrderedField above, and each value is
            // parsed again from its JSON text into UserData.
            Map userMapJson = JSON.toJavaObject(jsonObject, Map.class);

            Iterator iter = userMapJson.keySet().iterator();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                JSONObject object = JSON.parseObject(userMapJson.get(key)
                        .toString());
                UserData item = JSON.toJavaObject(object, UserData.class);
                userMap.put(key, item);
            }
        }
        return userMap;
    }
}
