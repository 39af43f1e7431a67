/*
 * An empty interface that declares no methods, so implementers owe nothing.
 */
package com.obmemex.sdklibrary.widget.redDot;

public interface redDotEventCallBack {
}
