/*
 * Empty FileProvider subclass that gives the plugin its own provider class for sharing files by
 * content URI.
 */
package com.cyroro.plugin.utils;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
