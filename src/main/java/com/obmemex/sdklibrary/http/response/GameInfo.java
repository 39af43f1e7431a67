/*
 * Empty class with no fields or methods in the shown code.
 */
package com.obmemex.sdklibrary.http.response;

public class GameInfo {
}
