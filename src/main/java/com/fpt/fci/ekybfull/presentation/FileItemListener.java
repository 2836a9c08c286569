/*
 * Callbacks that report a tapped file with its position, and a deleted file.
 */
package com.fpt.fci.ekybfull.presentation;

import java.io.File;

public interface FileItemListener {
    void onItemClicked(File file, int position);
    void onItemDeleted(File file);
}
