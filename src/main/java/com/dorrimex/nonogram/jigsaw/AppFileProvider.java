/*
 * Subclasses the AndroidX FileProvider and adds no behavior of its own.
 */
package com.dorrimex.nonogram.jigsaw;

import androidx.core.content.FileProvider;

public class AppFileProvider extends FileProvider {

}
