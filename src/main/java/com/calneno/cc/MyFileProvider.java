/*
 * Reuses FileProvider behaviour unchanged under a class of its own.
 */
package com.calneno.cc;

import androidx.core.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
