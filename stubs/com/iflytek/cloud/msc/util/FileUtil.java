// Stand-in for the iFlytek speech SDK's FileUtil: saves the first bytes of a MemoryFile.
package com.iflytek.cloud.msc.util;

import android.os.MemoryFile;

import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
    public static boolean saveFile(MemoryFile file, long length, String path) {
        byte[] bytes = new byte[(int) length];
        try (FileOutputStream out = new FileOutputStream(path)) {
            file.readBytes(bytes, 0, 0, bytes.length);
            out.write(bytes);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
