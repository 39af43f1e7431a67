/*
 * Keeps a process-wide cache of local payment order records keyed by order id and mirrors it to a
 * JSON file on external storage, under a directory named by the game id and platform. The
 * singleton loads the file once, when it is first created. At that point it drops records whose
 * update time is more than 30 days old and rewrites the file. Every later change rewrites the
 * whole map. The LinkedHashMap's insertion order survives save and load, so its last entry is the
 * most recently added or updated order. The current order is held only in memory.
 */
package com.obmemex.sdklibrary.manager;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.obmemex.sdklibrary.entity.pay.LocalOrderInfo;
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

public class OrderDataManager {
    /**
     * volatile so that the double-checked locking in instance() never hands out a partly built
     * manager.
     */
    private static volatile OrderDataManager mOrderManager;
    private LinkedHashMap<String, LocalOrderInfo> mOrderMap;
    private Context mContext;
    private LocalOrderInfo mCurrentOrder;

    /**
     * Built from static params when the singleton is constructed, so GAME_ID and GAME_PLATFORM
     * must be set before the first instance() call. Field initializers run before the constructor
     * body, which is why getOrderMap can already use these paths.
     */
    private String savePath = DevicesUtil.getSDCardPath() + "/QLGAME/" + GameParams.GAME_ID +"/"+ SDKParams.GAME_PLATFORM+"/";
    private String filePath = savePath+"order";

    private OrderDataManager(Context context){
        mContext = context;
        // getOrderMap returns null for an empty file; the empty map substituted here lets every
        // other method skip null checks.
        mOrderMap = getOrderMap();
        if (mOrderMap == null){
            mOrderMap = new LinkedHashMap<>();
        }
        SelfLog.e("订单大小 == "+mOrderMap.size());
    }

    /**
     * Only the context passed on the very first call is kept; contexts passed later are ignored.
     */
    public static OrderDataManager instance(Context context){
        if (mOrderManager == null) {
            synchronized (OrderDataManager.class) {
                if (mOrderManager == null) {
                    mOrderManager = new OrderDataManager(context);
                }
            }
        }
        return mOrderManager;
    }

    public void updateOrderData(LocalOrderInfo orderInfo){
        // LinkedHashMap.put on an existing key keeps the key's old position. Removing it first
        // moves an updated order to the end, which is where getLastOrderInfo looks.
        if (mOrderMap.containsKey(orderInfo.getOrder_id())){
            mOrderMap.remove(orderInfo.getOrder_id());
        }
        mOrderMap.put(orderInfo.getOrder_id(),orderInfo);
        saveOrderMap(mOrderMap);
    }

    /**
     * Adopts the caller's own map object as the cache and persists it. A null or empty argument is
     * ignored, so this method can never clear the store.
     */
    public void updateOrderMap(LinkedHashMap<String, LocalOrderInfo> orderMap){
        if (orderMap != null && orderMap.size() > 0) {
            mOrderMap = orderMap;
            saveOrderMap(mOrderMap);
        }
    }

    public void removeOrderData(String orderId){
        mOrderMap.remove(orderId);
        saveOrderMap(mOrderMap);
    }

    public LocalOrderInfo getOrderData(String orderId){
        return mOrderMap.get(orderId);
    }

    public LocalOrderInfo getCurrentOrder(){
        return mCurrentOrder;
    }

    public void setCurrentOrder(LocalOrderInfo orderInfo){
        mCurrentOrder = orderInfo;
    }

    public List<LocalOrderInfo> getOrderList(){
        List<LocalOrderInfo> mOrderList = new ArrayList<>();
        if (mOrderMap != null && mOrderMap.size() != 0) {
            for (Map.Entry<String, LocalOrderInfo> entry : mOrderMap.entrySet()) {
                mOrderList.add(entry.getValue());
            }
        }
        return mOrderList;
    }

    public List<LocalOrderInfo> getUserOrderList(String userId){
        List<LocalOrderInfo> mOrderList = new ArrayList<>();
        if (mOrderMap != null && mOrderMap.size() != 0) {
            for (Map.Entry<String, LocalOrderInfo> entry : mOrderMap.entrySet()) {
                LocalOrderInfo orderInfo = entry.getValue();
                // Keeps only this user's orders whose status string is exactly "-1". getStatus()
                // must be non-null, and userId must be non-null.
                if (userId.equals(orderInfo.getUid()) && orderInfo.getStatus().equals("-1")){
                    // Age is counted in whole days by integer division. For example, 3 days 20
                    // hours gives 3 and is kept, while 4 days gives 4 and is skipped. updateTime
                    // must be a numeric millisecond string, or Long.valueOf throws
                    // NumberFormatException.
                    if ((System.currentTimeMillis() - Long.valueOf(orderInfo.getUpdateTime()))/(24*60*60*1000) <= 3){
                        mOrderList.add(entry.getValue());
                    }
                }
            }
        }
        return mOrderList;
    }

    /**
     * Returns the entry added or updated most recently, or null when there are no orders.
     */
    public LocalOrderInfo getLastOrderInfo(){
        List<LocalOrderInfo> mOrderList = getOrderList();
        if (mOrderList != null && mOrderList.size() > 0) {
            return mOrderList.get(mOrderList.size()-1);
        }
        return null;
    }
    /**
     * Serializes the whole map. The directory and file are created if missing; an IOException
     * there is only printed and the write through FileUtil is still attempted.
     */
    private void saveOrderMap(LinkedHashMap<String, LocalOrderInfo> orderMap) {
        String jsonString = JSON.toJSONString(orderMap);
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
     * Returns null when the file is empty or newly created; otherwise returns the orders at most
     * 30 days old, in file order.
     */
    private LinkedHashMap<String, LocalOrderInfo> getOrderMap() {
        LinkedHashMap<String, LocalOrderInfo> orderMap = new LinkedHashMap<>();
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
            orderMap = null;
        } else {
            // Order map from local save data
            JSONObject jsonObject = JSON.parseObject(
                    jsonString, Feature.OrderedField);
            // The Feature.OrderedField parse above makes these keys come back in file order, so
            // the rebuilt LinkedHashMap keeps the saved ordering.
            Map orderMapJson = JSON.toJavaObject(jsonObject, Map.class);

            Iterator iter = orderMapJson.keySet().iterator();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                // Each value is turned back into JSON text and parsed again so it can be bound to
                // LocalOrderInfo.
                JSONObject object = JSON.parseObject(orderMapJson.get(key)
                        .toString());
                LocalOrderInfo item = JSON.toJavaObject(object, LocalOrderInfo.class);
                //本地保存的订单，只保存一个月
                if ((System.currentTimeMillis() - Long.valueOf(item.getUpdateTime()))/(24*60*60*1000) <= 30){
                    orderMap.put(key, item);
                }
            }
            // Writes the pruned map back, so expired orders leave the file at load time and not
            // only the memory copy.
            saveOrderMap(orderMap);
        }
        return orderMap;
    }
}
