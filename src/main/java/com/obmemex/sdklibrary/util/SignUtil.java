package com.obmemex.sdklibrary.util;

import com.obmemex.sdklibrary.http.httplibrary.RequestParams;
import com.obmemex.sdklibrary.param.GameParams;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Request signatures: MD5 of GAME_KEY followed by the parameters in key order.
 */
public class SignUtil {

    /**
     * The pairs as "k1=v1&k2=v2", in ascending key order.
     */
    public static String sort(List<NameValuePair> params) {
        // Sorted on a copy, so the caller's list keeps its order.
        List<NameValuePair> list = new ArrayList<>(params);
        Collections.sort(list, new Comparator<NameValuePair>() {
            @Override
            public int compare(NameValuePair a, NameValuePair b) {
                // compareTo goes by UTF-16 code units, so uppercase sorts first: "Z" before "a".
                // Equal names keep their order, as this sort is stable.
                return a.getName().compareTo(b.getName());
            }
        });
        StringBuilder sb = new StringBuilder();
        for (NameValuePair pair : list) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            // Names and values go in as given, with no escaping.
            sb.append(pair.getName()).append("=").append(pair.getValue());
        }
        return sb.toString();
    }

    /**
     * The params are read back from their "k=v&k=v" string form, so "sign" must not be present
     * yet, and any field added after this call is not covered.
     */
    public static String getSignFromSplitStr(RequestParams params) {
        ArrayList para = new ArrayList();
        String[] paramsList = params.toString().split("&");
        for (String str : paramsList) {
            // A pair with no '=' or an empty value becomes key with "". For a value that itself
            // contains '=', only the text before its first '=' is kept.
            String[] strs = str.split("=");
            if (strs.length > 1) {
                para.add(new BasicNameValuePair(strs[0], strs[1]));
            } else {
                para.add(new BasicNameValuePair(strs[0], ""));
            }
        }
        // The key comes first and is not a parameter, so the server must prepend the same GAME_KEY
        // to check the hash.
        return Md5Util.getMD5(GameParams.GAME_KEY + sort(para));
    }

    public static String getSignByRequestParams(RequestParams params) {
        // Same as getSignFromSplitStr.
        return getSignFromSplitStr(params);
    }
}
