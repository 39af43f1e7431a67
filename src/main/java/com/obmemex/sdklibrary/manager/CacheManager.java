package com.obmemex.sdklibrary.manager;

import android.content.Context;

import com.obmemex.sdklibrary.http.response.AccountGiftListResponse;
import com.obmemex.sdklibrary.http.response.AccountServiceDataResponse;

/**
 * In-memory copies of the last gift list and service contacts, shown before a fresh request
 * returns. Every getter gives null until its data has been set once.
 */
public class CacheManager {
    private static volatile CacheManager cm;

    private AccountGiftListResponse mGiftCache;
    private AccountServiceDataResponse.DataBean mServiceCache;
    private AccountServiceDataResponse.DataBean mVipServiceCache;

    private CacheManager() {
    }

    /**
     * context is not used or kept, so the singleton holds no Activity.
     */
    public static CacheManager instance(Context context) {
        // Double-checked locking relies on cm being volatile. Without that, another thread could
        // see a half-built instance.
        if (cm == null) {
            synchronized (CacheManager.class) {
                if (cm == null) {
                    cm = new CacheManager();
                }
            }
        }
        return cm;
    }

    public AccountGiftListResponse getGiftCache() {
        return mGiftCache;
    }

    public void setGiftCache(AccountGiftListResponse giftCache) {
        // Stores the caller's object itself, so setItemGiftCache changes the list the caller
        // passed in.
        mGiftCache = giftCache;
    }

    /**
     * Replaces the cached gift at position with item.
     */
    public void setItemGiftCache(AccountGiftListResponse.GiftData item, int position) {
        // Does nothing before a gift list is cached. Otherwise position must be a valid index of
        // the cached list.
        if (mGiftCache != null && mGiftCache.getData() != null) {
            mGiftCache.getData().set(position, item);
        }
    }

    public AccountServiceDataResponse.DataBean getServiceCache() {
        return mServiceCache;
    }

    public void setServiceCache(AccountServiceDataResponse.DataBean serviceCache) {
        mServiceCache = serviceCache;
    }

    public AccountServiceDataResponse.DataBean getVipServiceCache() {
        return mVipServiceCache;
    }

    public void setVipServiceCache(AccountServiceDataResponse.DataBean vipServiceCache) {
        mVipServiceCache = vipServiceCache;
    }
}
