/*
 * Keeps locally saved user accounts keyed by uid in two JSON files on external storage. One is a
 * main file in a userInfo directory that has no game id in its path; the other is a platform file
 * under the game id and platform directory. Both are loaded once, when the singleton is created.
 * Reads (getUserData, getUserList, getLastUserData) use only the platform map, while
 * updateUserData and removeUserData change both maps and rewrite both files. Right after loading,
 * compareAndUpdatePlatform copies user names and passwords from the main map into the platform
 * map. For the "default" and "jrtt" platforms it instead seeds an empty platform map from the main
 * one.
 */
package com.obmemex.sdklibrary.manager;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.obmemex.sdklibrary.entity.userData.UserData;
import com.obmemex.sdklibrary.param.GameParams;
import com.obmemex.sdklibrary.param.SDKParams;
import com.obmemex.sdklibrary.util.DevicesUtil;
import com.obmemex.sdklibrary.util.FileUtil;
import com.obmemex.sdklibrary.util.SelfLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UserDataManager {
    /**
     * volatile so that the double-checked locking in instance() publishes a fully constructed
     * manager.
     */
    private static volatile UserDataManager udm;
    private LinkedHashMap<String, UserData> mMainUser;
    private LinkedHashMap<String, UserData> mPlatformUser;
    private UserData mCurrentUser;
    private Context mContext;

    /**
     * The path contains no GAME_ID or GAME_PLATFORM, so every game and platform reads and writes
     * this same main file.
     */
    private String mainSavePath = DevicesUtil.getSDCardPath() + "/QLGAME/userInfo/";
    private String mainFilePath = mainSavePath+"user";

    /**
     * Same directory that OrderDataManager uses; the user file sits there under the name "user".
     */
    private String platformSavePath = DevicesUtil.getSDCardPath() + "/QLGAME/" + GameParams.GAME_ID +"/"+ SDKParams.GAME_PLATFORM+"/";
    private String platformFilePath = platformSavePath+"user";

    private UserDataManager(Context context){
        mContext = context;
        SelfLog.e("platformFilePath == "+platformFilePath);
        // Both maps must exist before compareAndUpdatePlatform runs, hence the empty-map
        // substitutions for files that load as null.
        mMainUser = getUserMap(mainSavePath,mainFilePath);
        mPlatformUser = getUserMap(platformSavePath,platformFilePath);

        if (mMainUser == null){
            mMainUser = new LinkedHashMap<>();
        }
        if (mPlatformUser == null){
            mPlatformUser = new LinkedHashMap<>();
        }

        //对比新账号，迁移数据
        compareAndUpdatePlatform();
    }

    /**
     * Only the first caller's context is retained.
     */
    public static UserDataManager instance(Context context){
        if (udm == null){
            synchronized (UserDataManager.class){
                if (udm == null){
                    udm = new UserDataManager(context);
                }
            }
        }
        return udm;
    }

    public void updateUserData(UserData user){
        // Removing before putting moves the uid to the end of insertion order, making this user
        // the result of getLastUserData. The same is done for the platform map below.
        if (mMainUser.containsKey(user.getUid())){
            mMainUser.remove(user.getUid());
        }
        mMainUser.put(user.getUid(),user);

        if (mPlatformUser.containsKey(user.getUid())){
            mPlatformUser.remove(user.getUid());
        }
        mPlatformUser.put(user.getUid(),user);
        // Both files are rewritten on every update, even when only one map changed content.
        saveUserMap(this.mMainUser,mainSavePath,mainFilePath);
        saveUserMap(this.mPlatformUser,platformSavePath,platformFilePath);
    }

    public void removeUserData(String uid){
        mMainUser.remove(uid);
        mPlatformUser.remove(uid);
        saveUserMap(this.mMainUser,mainSavePath,mainFilePath);
        saveUserMap(this.mPlatformUser,platformSavePath,platformFilePath);
    }

    /**
     * Returns a new ordered map holding the entries of mMainUser whose user name is non-empty. The
     * UserData objects themselves are shared, not copied.
     */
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
     * 如果主账号和分支账号都存在,判断主帐号是否已经更换分支账号
     */
    public void compareAndUpdatePlatform(){
        // When the platform map is empty, the main map is filtered in only for "default" or
        // "jrtt". The file is saved only if something was copied, and the merge loop below is
        // skipped.
        if (mPlatformUser.size() == 0){
            if (SDKParams.GAME_PLATFORM.equals("default")||SDKParams.GAME_PLATFORM.equals("jrtt")){
                mPlatformUser = removeNoneUserName(mMainUser);
                if (mPlatformUser.size() > 0){
                    saveUserMap(this.mPlatformUser,platformSavePath,platformFilePath);
                }
            }
            return;
        }
        boolean needSave = false;
        for (Map.Entry<String, UserData> entry : mPlatformUser.entrySet()) {
            String key = entry.getKey();
            UserData value = entry.getValue();
            // Example: platform {u1: name ""} with main {u1: name "a"} gives platform u1 the name
            // "a" and the main password, and sets needSave. A main entry with an empty name is not
            // copied.
            if (TextUtils.isEmpty(value.getUserName())){
                UserData mainUserData = mMainUser.get(key);
                if (mainUserData != null && !TextUtils.isEmpty(mainUserData.getUserName())){
                    needSave = true;
                    SelfLog.e("存在分支帐号信息更新>> "+key);
                    value.setUserName(mainUserData.getUserName());
                    value.setPwd(mainUserData.getPwd());
                    // This only replaces the value of an existing key, which is not a structural
                    // change, so it does not trigger ConcurrentModificationException during the
                    // entrySet loop. The value object has already been updated in place.
                    mPlatformUser.put(key,value);
                }
            }
        }
        // The platform file is rewritten only if at least one entry was filled from the main map.
        if (needSave){
            SelfLog.e("更新分支帐号信息>> ");
            saveUserMap(this.mPlatformUser,platformSavePath,platformFilePath);
        }
    }

    public UserData getUserData(String uid){
        // Returns null for an empty map or an unknown uid. The main map is never consulted here.
        if (mPlatformUser == null || mPlatformUser.size() == 0){
            return null;
        }
        return mPlatformUser.get(uid);
    }

    public UserData getCurrentUser(){
        return mCurrentUser;
    }

    public void setCurrentUser(UserData currentUser){
        mCurrentUser = currentUser;
    }

    public List<UserData> getUserList(){
        List<UserData> currentList = new ArrayList<>();
        if (mPlatformUser != null && mPlatformUser.size() != 0) {
            for (Map.Entry<String, UserData> entry : mPlatformUser.entrySet()) {
                currentList.add(entry.getValue());
            }
        }
        return currentList;
    }

    /**
     * The last entry of the platform map is the most recently added or updated user, or null if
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
     * Creates the directory and file if missing; an IOException is only printed before the JSON is
     * written through FileUtil.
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
     * Returns null for an empty file. Unlike the order loader, it applies no age limit and does
     * not rewrite the file after loading.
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
            // The OrderedField parse above keeps keys in file order, so the LinkedHashMap order
            // survives a save and load.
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
