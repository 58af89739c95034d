/*
 * Subclasses the support FileProvider unchanged, under this class name.
 */
package com.mivorio.dev230101.app306838;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {
}
