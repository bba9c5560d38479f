package com.sellerex.lectures_bayanat.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileUtils {

    /**
     * Copies the file at source to destination, replacing what stands there.
     */
    public static void copyFile(String source, String destination) throws IOException {
        try (FileChannel src = new FileInputStream(source).getChannel();
             FileChannel dst = new FileOutputStream(destination).getChannel()) {
            dst.transferFrom(src, 0, src.size());
        }
    }
}
