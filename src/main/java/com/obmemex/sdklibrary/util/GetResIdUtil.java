package com.obmemex.sdklibrary.util;

import android.content.Context;

/**
 * Finds resources by name in the host app's package; 0 (or null) when the name is absent.
 */
public class GetResIdUtil {

    public static int getId(Context context, String type, String name) {
        // A lookup by name, slower than an R field; 0 means not found.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Styleables are not run-time resources, so they are read from the generated R$styleable.
     */
    public static int[] getStyleableIntArray(Context context, String name) {
        try {
            // The class must keep this name after shrinking, or the lookup fails and null comes
            // back.
            return (int[]) Class.forName(context.getPackageName() + ".R$styleable").getField(name).get(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int getStyleableFieldId(Context context, String styleableName, String attrName) {
        try {
            return (Integer) Class.forName(context.getPackageName() + ".R$styleable").getField(attrName).get(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
