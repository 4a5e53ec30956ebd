package com.dorrivik.utlis;

import java.io.File;

public class FileSizeUtil {

    /**
     * Size of a file, or of everything in a folder, in the unit of type: 1 B, 2 KB, 3 MB, 4 GB.
     * A path that does not exist has size 0.
     */
    public static double getFileOrFilesSize(String filePath, int sizeType) {
        // The divisor is 1024 to the power sizeType - 1: sizeType 3 turns 3,145,728 bytes into
        // 3.0.
        return getSize(new File(filePath)) / Math.pow(1024, sizeType - 1);
    }

    private static long getSize(File file) {
        File[] children = file.listFiles();
        // A plain file gives null here, so its own length counts, while folders recurse.
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getSize(child);
        }
        return size;
    }
}
