package com.obmemex.sdklibrary.view.dialog;

import android.support.v4.content.FileProvider;

/**
 * FileProvider of the SDK (authority: package name + ".fileprovider"), used to hand the
 * downloaded update apk to the installer.
 */
public class QLFileProvider extends FileProvider {
}
