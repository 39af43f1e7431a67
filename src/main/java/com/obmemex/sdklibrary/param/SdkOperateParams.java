/*
 * A serializable, string-keyed bag of operation parameters backed by a HashMap. It has chainable
 * put and putAll, typed reads that fall back to a default, and operation-type names in
 * OPERATE_TYPE. The copy constructor and putAll copy entries, not the values, so mutable values
 * stay shared with their source. Serializing an instance also serializes every stored value, so
 * each value must be serializable or writing fails.
 */
package com.obmemex.sdklibrary.param;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SdkOperateParams implements Serializable {
    private Map<String,Object> mData = new HashMap<>();


    public SdkOperateParams(){

    }

    /**
     * A null or empty source leaves this instance with a fresh empty map.
     */
    public SdkOperateParams(SdkOperateParams other) {
        if (other == null || other.isEmpty()) {
            return;
        }
        this.mData.putAll(other.mData);
    }

    public SdkOperateParams(String key, Object value) {
        mData.put(key,value);
    }

    public boolean isEmpty() {
        return mData.isEmpty();
    }

    public boolean contains(String key){
        return mData.containsKey(key);
    }

    public SdkOperateParams put(String key, Object value){
        mData.put(key,value);
        return this;
    }

    public SdkOperateParams putAll(Map<String,Object> params){
        mData.putAll(params);
        return this;
    }

    /**
     * The iterator walks the live entry set, so removing through it removes from the bag.
     */
    public Iterator<Map.Entry<String,Object>> iterator(){
        if(mData != null){
            return mData.entrySet().iterator();
        }
        return null;
    }


    /**
     * A stored null and a missing key both yield defaultValue. The cast is unchecked because of
     * erasure, so a type mismatch surfaces at the caller: after put("n", 5), String s = get("n",
     * "") throws ClassCastException on assignment.
     */
    public <T> T get(String key, T defaultValue) {
        Object value = mData.get(key);
        if(value==null){
            return defaultValue;
        }
        return (T)value;
    }

    @Override
    public String toString() {
        return mData.toString();
    }

    /**
     * Null-safe form of get: a null params returns defaultValue.
     */
    public static <T> T get(SdkOperateParams params,String key,T defaultValue){
        if(params != null) {
            return params.get(key, defaultValue);
        }
        return defaultValue;
    }

    public void remove(String key) {
        mData.remove(key);
    }

    /**
     * Values are plain strings with an operate_ prefix, so they must be compared with equals.
     */
    public interface OPERATE_TYPE{
        /**初始化阶段*/
        public static final String INIT="operate_init";
        /**注册相关 （摒弃)*/
        public static final String REGISTER="operate_register";
        /**登录流程 (摒弃)*/
        public static final String LOGIN="operate_login";
        /**支付流程 (摒弃)*/
        public static final String PAY="operate_pay";
        /**浮动窗口*/
        public static final String FLOAT="operate_float";
        /**登出*/
        public static final String LOGOUT ="operate_logout";
        /**各种数据提交*/
        public static final String SUBMIT="operate_submit";

        /**切换账号*/
        public static final String SWITCH="operate_switch";

        public static final String SELECT_SERVER="operate_select_server";


        //合包====================================
        //合包登陆
        public static final String COMBINE_LOGIN="operate_combine_login";
        //合包登出
        public static final String COMBINE_LOGOUT="operate_combine_logout";
        //合包支付
        public static final String COMBINE_PAY="operate_combine_pay";

    }
}
