/*
 * Downloads an HTTP response body into a zip file in the app's files directory, unpacks it into
 * that same directory, and returns the path of the first extracted file whose path contains
 * "sqlite". extractDatabase streams the body to disk and then calls unzipFile. unzipFile walks the
 * entries in order and hands each file entry to copyStreamToFile.
 */
package app.epg.archive;

import android.content.Context;

import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class EpgDbExtractor {

    private static final Logger LOG = LoggerFactory.getLogger(EpgDbExtractor.class);
    private static final String DB_ZIP_NAME = "epgDb.zip";
    /**
     * Used only by copyStreamToFile; the download loop in extractDatabase uses its own 4096-byte
     * buffer.
     */
    private static final int BUFFER_SIZE = 1024;

    /**
     * Saves the response body as a zip in the files directory and extracts it there.
     * Returns the path of the extracted sqlite file, "" if there is none, or null on failure.
     */
    public static String extractDatabase(ResponseBody responseBody, Context context, String programme) {
        System.currentTimeMillis();
        try {
            // The fixed name means each call truncates and replaces the archive left by the
            // previous call.
            File epgDbZip = new File(context.getFilesDir() + File.separator + DB_ZIP_NAME);
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                byte[] buffer = new byte[4096];
                inputStream = responseBody.byteStream();
                outputStream = new FileOutputStream(epgDbZip);
                int count;
                // read may fill only part of the buffer, so only the first count bytes are
                // written; -1 marks the end of the body.
                while ((count = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, count);
                }
                outputStream.flush();
                String databasePath = null;
                try {
                    // An IOException from unzipping leaves databasePath null, so the caller gets
                    // null just as for a failed download.
                    databasePath = unzipFile(epgDbZip.getPath(), context.getFilesDir().getPath());
                } catch (IOException e) {
                }
                return databasePath;
            } catch (IOException e) {
                return null;
            } finally {
                // An exception from close propagates to the outer catch, which turns the result
                // into null.
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            return null;
        }
    }

    static public String unzipFile(String zipFilePath, String destFilePath) throws IOException {
        File directory = new File(destFilePath);
        // Stays "" when no extracted file path contains "sqlite".
        String absolutePathOfNotificationDB = "";
        if (!directory.exists()) {
            directory.mkdir();
        }
        ZipFile zipFile = new ZipFile(zipFilePath);
        try {
        Enumeration<? extends ZipEntry> zipFileEntries = zipFile.entries();
        while (zipFileEntries.hasMoreElements()) {
            ZipEntry entry = zipFileEntries.nextElement();
            String filePath = destFilePath + File.separator + entry.getName();
            // Skip entries that would resolve outside the destination directory
            if (!new File(filePath).getCanonicalPath()
                    .startsWith(directory.getCanonicalPath() + File.separator)) {
                continue;
            }
            InputStream in = zipFile.getInputStream(entry);
            if (!entry.isDirectory()) {
                new File(filePath).getParentFile().mkdirs();
                copyStreamToFile(in, filePath);
                // The test covers the whole path including destFilePath, not just the entry name;
                // break means entries after the first match are never extracted.
                if (filePath.contains("sqlite")) {
                    absolutePathOfNotificationDB = filePath;
                    break;
                }
            } else {
                File directoryEntry = new File(filePath);
                directoryEntry.mkdir();
            }
            try {
                in.close();
            } catch (IOException e) {
            }
        }
        return absolutePathOfNotificationDB;
        } finally {
            zipFile.close();
        }
    }

    /**
     * Reads until -1 and creates or truncates the output file; the input stream is left open for
     * the caller to close.
     */
    static public void copyStreamToFile(InputStream in, String outputFileName) throws IOException {
        BufferedOutputStream bos =
                new BufferedOutputStream(new FileOutputStream(outputFileName));
        byte data[] = new byte[BUFFER_SIZE];
        int count;
        while ((count = in.read(data)) != -1) {
            bos.write(data, 0, count);
        }
        bos.close();
    }
}
