/*
 * Static helpers that resolve the app's working directories, read, copy, zip and delete files,
 * report storage space, and write bitmaps, GIFs or Base64 data into a shared save folder under
 * external storage. Directory getters take the Context from SNBaseLibManager, build their File
 * once under a lock on the class, and cache it in a static field that later calls return directly,
 * so the first non-null result fixes the location for the process. Path helpers such as
 * getCacheVolleyImagePath and convertToJpg build on those cached directories. Album writers share
 * the PATH folder and the sSaveBmp result codes, and hand each written file to addFile2MediaDb so
 * the media scanner indexes it.
 */
package com.sina.snbaselib;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.sina.heimao.hook.PrivacyHook;
import com.sina.snbaselib.base.MD5;
import com.sina.snbaselib.log.SinaLog;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * Root of the stream log folder, fixed once at class load from the external storage directory
     * returned by PrivacyHook; getDstStreamSDKPath creates it on demand.
     */
    public static final String STREAM_SDK_PATH = String.format("%s/%s", PrivacyHook.getExternalStorageDirectory().getPath(), "sina/logs");
    public static final String DOWNLOAD_DIRECTORY = "download";
    private static final String UNCLEANABLE_DIRECTORY = "uncleanable";
    public static final String FEEDS_TEMPLATE_DIRECTORY = "feeds";
    public static final String FEEDS_HOTPATCH_DIRECTORY = "patch";
    public static final String FLATBUFFERS_DIRECTORY = "flatbuffers";
    public static final String VOLLEY_IMAGE_DIRECTORY = "volleyimage";
    /**
     * Folder name used by getFileDir when the caller passes an empty dir.
     */
    private static String DEFAULT_DEPLOY_PATH = "deploy";

    /**
     * Chunk size for readStream and copyStream; the other copy loops use their own 512 or 1024
     * byte arrays.
     */
    private static final int DEFAULT_BUFFER_SIZE = 1024;

    /**
     * Shared save folder for album images, GIFs and Base64 files; it ends in a slash, so callers
     * append a bare file name with plain concatenation.
     */
    private static final String PATH = String.format("%s%s", PrivacyHook.getExternalStorageDirectory(), "/sina/news/save/");

    /**
     * Lazily filled caches for the getters below; null means not resolved yet, so a getter that
     * ends with null tries again on its next call.
     */
    private static File sHotpatchDirectory = null;
    private static File sFlatBuffersTemplateDirectory = null;
    private static File sFeedsTemplateDirectory = null;
    private static File sDownloadDirectory = null;
    private static File sUncleanableDirectory = null;
    private static File sCacheDirectory = null;

    /**
     * Returns the hot patch folder: the app's external files subfolder when the storage write
     * permission is granted and the medium is mounted, else the private internal folder from
     * getDir, which creates it. Returns null without caching when SNBaseLibManager has no Context
     * yet.
     */
    public static File getHotpatchDirectory() {
        Context context = SNBaseLibManager.getInstance().getContext();
        if (context == null) {
            return null;
        }

        // Double-checked: the outer test skips the lock once cached, and the inner test stops a
        // thread that waited on the lock from resolving the folder a second time.
        if (sHotpatchDirectory == null) {
            synchronized (FileUtils.class) {
                if (sHotpatchDirectory == null) {
                    boolean hasSD = PermissionUtil.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            && Environment.MEDIA_MOUNTED.equals(PrivacyHook.getExternalStorageState());
                    if (hasSD) {
                        sHotpatchDirectory = context.getExternalFilesDir(FEEDS_HOTPATCH_DIRECTORY);
                    }
                    // getExternalFilesDir can yield null even when storage is mounted, so this
                    // test covers both that case and the no-permission case.
                    if (sHotpatchDirectory == null) {
                        sHotpatchDirectory = context.getDir(FEEDS_HOTPATCH_DIRECTORY, Context.MODE_PRIVATE);
                    }
                }
            }
        }
        return sHotpatchDirectory;
    }

    /**
     * Same resolution as getHotpatchDirectory, for the flatbuffers subfolder.
     */
    public static File getFlatBuffersDirectory() {
        Context context = SNBaseLibManager.getInstance().getContext();
        if (context == null) {
            return null;
        }

        if (sFlatBuffersTemplateDirectory == null) {
            synchronized (FileUtils.class) {
                if (sFlatBuffersTemplateDirectory == null) {
                    boolean hasSD = PermissionUtil.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            && Environment.MEDIA_MOUNTED.equals(PrivacyHook.getExternalStorageState());
                    if (hasSD) {
                        sFlatBuffersTemplateDirectory = context.getExternalFilesDir(FLATBUFFERS_DIRECTORY);
                    }
                    if (sFlatBuffersTemplateDirectory == null) {
                        sFlatBuffersTemplateDirectory = context.getDir(FLATBUFFERS_DIRECTORY, Context.MODE_PRIVATE);
                    }
                }
            }
        }
        return sFlatBuffersTemplateDirectory;
    }

    /**
     * Same resolution as getHotpatchDirectory, for the feeds template subfolder.
     */
    public static File getTemplateDirectory() {
        Context context = SNBaseLibManager.getInstance().getContext();
        if (context == null) {
            return null;
        }

        if (sFeedsTemplateDirectory == null) {
            synchronized (FileUtils.class) {
                if (sFeedsTemplateDirectory == null) {
                    boolean hasSD = PermissionUtil.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            && Environment.MEDIA_MOUNTED.equals(PrivacyHook.getExternalStorageState());
                    if (hasSD) {
                        sFeedsTemplateDirectory = context.getExternalFilesDir(FEEDS_TEMPLATE_DIRECTORY);
                    }
                    if (sFeedsTemplateDirectory == null) {
                        sFeedsTemplateDirectory = context.getDir(FEEDS_TEMPLATE_DIRECTORY, Context.MODE_PRIVATE);
                    }
                }
            }
        }
        return sFeedsTemplateDirectory;
    }

    /**
     * Unlike the three getters above, this checks only the mount state and not the write
     * permission, and when mounted it keeps whatever getExternalFilesDir returns, with no getDir
     * fallback.
     */
    public static File getDownloadDirectory() {
        Context context = SNBaseLibManager.getInstance().getContext();
        if (context == null) {
            return null;
        }

        if (sDownloadDirectory == null) {
            synchronized (FileUtils.class) {
                if (sDownloadDirectory == null) {
                    boolean hasSD = Environment.MEDIA_MOUNTED
                            .equals(PrivacyHook.getExternalStorageState());
                    if (hasSD) {
                        sDownloadDirectory = context.getExternalFilesDir(DOWNLOAD_DIRECTORY);
                    } else {
                        sDownloadDirectory = context.getDir(DOWNLOAD_DIRECTORY, Context.MODE_PRIVATE);
                    }
                }
            }
        }
        return sDownloadDirectory;
    }

    /**
     * Resolved the same way as getDownloadDirectory, for the uncleanable subfolder;
     * getUncleanableDirectoryPath exposes it as a string.
     */
    public static File getUncleanableDirectory() {
        Context context = SNBaseLibManager.getInstance().getContext();
        if (context == null) {
            return null;
        }

        if (sUncleanableDirectory == null) {
            synchronized (FileUtils.class) {
                if (sUncleanableDirectory == null) {
                    boolean hasSD = Environment.MEDIA_MOUNTED
                            .equals(PrivacyHook.getExternalStorageState());
                    if (hasSD) {
                        sUncleanableDirectory = context.getExternalFilesDir(UNCLEANABLE_DIRECTORY);
                    } else {
                        sUncleanableDirectory = context.getDir(UNCLEANABLE_DIRECTORY, Context.MODE_PRIVATE);
                    }
                }
            }
        }
        return sUncleanableDirectory;
    }

    /**
     * Prefers the external cache folder when mounted; an exception from getExternalCacheDir is
     * swallowed and, like a null result, leads to the internal cache folder.
     */
    public static File getCacheDirectory() {
        Context context = SNBaseLibManager.getInstance().getContext();
        if (context == null) {
            return null;
        }

        if (sCacheDirectory == null) {
            synchronized (FileUtils.class) {
                if (sCacheDirectory == null) {
                    boolean hasSD = Environment.MEDIA_MOUNTED
                            .equals(PrivacyHook.getExternalStorageState());
                    if (hasSD) {
                        try {
                            sCacheDirectory = context.getExternalCacheDir();
                        } catch (Exception e) {
                        }
                    }
                    if (sCacheDirectory == null) {
                        sCacheDirectory = context.getCacheDir();
                    }
                }
            }
        }
        return sCacheDirectory;
    }

    public static String getUncleanableDirectoryPath() {
        File directory = getUncleanableDirectory();
        return directory != null ? directory.getAbsolutePath() : null;
    }

    /**
     * Builds the path string only; getCacheVolleyImagePathFile creates the folder. Null when no
     * cache directory can be resolved.
     */
    public static String getCacheVolleyImagePath() {
        File directory = getCacheDirectory();
        return directory != null ? directory.getAbsolutePath() + File.separator + VOLLEY_IMAGE_DIRECTORY : null;
    }

    public static File getCacheVolleyImagePathFile() {
        String cacheImagePath = getCacheVolleyImagePath();
        if (!TextUtils.isEmpty(cacheImagePath)) {
            File cacheImageFile = new File(cacheImagePath);
            // The mkdirs result is ignored, so the returned File may name a folder that could not
            // be created.
            if (!cacheImageFile.exists()) {
                cacheImageFile.mkdirs();
            }
            return cacheImageFile;
        }
        return null;
    }

    public static String getCacheDirectoryPath() {
        File directory = getCacheDirectory();
        return directory != null ? directory.getAbsolutePath() : null;
    }

    /**
     * True when the cache volume has fewer than 1,000,000 free bytes. StatFs failures, including a
     * null cache path, are caught and reported as false, so a failure never signals low space.
     */
    public static boolean isCacheSpaceLess() {
        try {
            long size = getAvailableCacheSpace();
            return size < 1000000;
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Free bytes on the volume holding the cache directory: available blocks times block size. For
     * example 200 blocks of 4096 bytes give 819,200, which isCacheSpaceLess treats as low.
     */
    private static long getAvailableCacheSpace() {
        StatFs statFs = new StatFs(getCacheDirectoryPath());
        long blockSize;
        long availableBlocks;
        // The long getters exist from API 18; older releases use the int getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = statFs.getBlockSizeLong();
            availableBlocks = statFs.getAvailableBlocksLong();
        } else {
            blockSize = statFs.getBlockSize();
            availableBlocks = statFs.getAvailableBlocks();
        }
        return availableBlocks * blockSize;
    }

    /**
     * Reads the whole stream into memory and decodes it with the platform default charset. A null
     * stream gives an empty string; on success the input stream is closed, but an IOException from
     * read propagates with it still open.
     */
    public static String readStream(InputStream inputStream) throws IOException {
        if (inputStream == null) {
            return "";
        }
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        int len;
        while (-1 < (len = inputStream.read(buffer))) {
            outStream.write(buffer, 0, len);
        }
        outStream.flush();
        inputStream.close();
        outStream.close();
        return outStream.toString();
    }

    /**
     * Returns null when the file is missing or reading fails; the stream is opened here and closed
     * by readStream.
     */
    public static String readFileToString(File file) {
        try {
            return readStream(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Loads an entire file into one array sized from the channel. A missing or zero length file
     * throws FileNotFoundException rather than returning an empty array, and the size must fit the
     * int cast.
     */
    public static byte[] readFileToBytes(String path) throws IOException {
        File file = new File(path);
        if (!file.exists() || file.length() == 0) {
            throw new FileNotFoundException(path);
        }

        FileInputStream fis = new FileInputStream(file);
        FileChannel fileChannel = fis.getChannel();
        try {
            ByteBuffer buf = ByteBuffer.allocate((int) fileChannel.size());
            while ((fileChannel.read(buf)) > 0) ;

            return buf.array();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // The channel and stream are closed separately so a failure closing one still attempts
            // the other; a read error is rethrown after logging.
            try {
                fileChannel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies until end of stream and flushes once; neither stream is closed, so the caller owns
     * both.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        int readCount;
        while ((readCount = in.read(buffer)) != -1) {
            out.write(buffer, 0, readCount);
        }
        out.flush();
    }

    /**
     * Flushes after every 512 byte chunk and always closes the input, even when a read or write
     * fails; the output stays open for the caller.
     */
    public static void copyWithoutOutputClosing(InputStream inputStream, OutputStream outputStream) throws IOException {
        try {
            byte[] buffer = new byte[512];
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, count);
                outputStream.flush();
            }
        } catch (IOException ex) {
            throw ex;
        } finally {
            inputStream.close();
        }
    }

    /**
     * Result codes returned by savePicAlbum and saveGifToAlbum.
     */
    public final static int sSaveBmpSuccess = 0;
    public final static int sSaveBmpAlreadyExist = 1;
    public final static int sSaveBmpFailed = 2;
    public final static int sSaveBmpNull = 3;

    /**
     * 将bmp放进图片集
     *
     * @return 0表示成功  1 表示已存在  2 表已失败  3 bmp为空 (使用{@link #sSaveBmpSuccess #sSaveBmpAlreadyExist #sSaveBmpFailed #sSaveBmpNull} )
     */
    public static int savePicAlbum(Context context, Bitmap bmp, String url,
                                   StringBuilder retFilePath, boolean coverExist) {
        // Writes the bitmap into PATH under a name made from the first 10 hex characters of the
        // URL's MD5, then queues it for the media scanner. The URL decides the format: one
        // containing ".png" in any case, such as "A.PNG", gives a PNG, anything else a quality 100
        // JPEG. retFilePath receives the target path even when the method then returns already
        // exist or failed.
        if (bmp == null) {
            return sSaveBmpNull;
        }
        //存路径
        File albumPath = new File(PATH);
        if (!albumPath.exists()) {
            albumPath.mkdirs();
        }
        //存文件名
        String desFileName = "";
        // url must be non-null here; a null url throws instead of returning a code.
        if (url.toLowerCase(Locale.getDefault()).contains(".png")) {
            desFileName = MD5.hexdigest(url).substring(0, 10) + ".png";
        } else {
            desFileName = MD5.hexdigest(url).substring(0, 10) + ".jpg";
        }
        String desFullPathFileName = PATH + desFileName;

        if (retFilePath != null) {
            retFilePath.append(desFullPathFileName);
        }

        File desFile = new File(desFullPathFileName);
        // With coverExist false an existing file is left alone and reported as already existing;
        // with true it is deleted and rewritten.
        if (desFile.exists()) {
            if (coverExist) {
                //覆盖
                desFile.delete();
            } else {
                return sSaveBmpAlreadyExist;
            }
        }
        FileOutputStream out;
        try {
            out = new FileOutputStream(desFullPathFileName);
            if (desFileName.toLowerCase(Locale.getDefault()).contains(".png")) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            out.flush();
            out.close();
            addFile2MediaDb(context, desFullPathFileName);
        } catch (IOException e) {
            e.printStackTrace();
            return sSaveBmpFailed;
        }
        return sSaveBmpSuccess;
    }


    /**
     * Creates or overwrites dest, copying in 1024 byte chunks until read returns no bytes; both
     * streams are closed in finally even when a write fails.
     */
    public static void copy(File src, File dest) throws IOException {
        InputStream is = new FileInputStream(src);
        OutputStream os = new FileOutputStream(dest);

        byte[] mBuffer = new byte[1024];
        int length;

        try {
            while ((length = is.read(mBuffer)) > 0) {
                os.write(mBuffer, 0, length);
            }
        } finally {
            is.close();
            os.close();
        }
    }

    /**
     * 删除文件
     *
     * @param path 文件或目录路径
     */
    public static void deleteFile(String path) {
        // Deletes a file or a whole folder tree depth first, since File.delete removes only empty
        // folders, so children go before their parent. A missing path is ignored and delete
        // failures are silent.
        File file = new File(path);
        if (!file.exists()) {
            return;
        } else {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (File child : files) {
                    deleteFile(child.getAbsolutePath());
                }
            }
            file.delete();
        }
    }

    /**
     * Asks the media scanner to index one path with the MIME type left null for the scanner to
     * infer; the scan runs asynchronously and its completion is ignored, so the file may not yet
     * be visible in galleries when this returns.
     */
    public static void addFile2MediaDb(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path},
                null, new MediaScannerConnection.OnScanCompletedListener() {

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }

    /**
     * Closes quietly: null is ignored and any exception is printed, never rethrown, so it can sit
     * in finally blocks without masking an earlier error.
     */
    public static void safeClose(Closeable iobj) {
        try {
            if (iobj != null) {
                iobj.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获得sd卡的总大小
     *
     * @return 单位为kb
     */
    public static long getSDCardTotalSize() {
        // Total size in KB as block size times block count divided by 1024; for example 4096 byte
        // blocks and 1,048,576 blocks give 4096 × 1024 = 4,194,304 KB. Returns 0 when external
        // storage is not mounted.
        if (Environment.MEDIA_MOUNTED.equals(PrivacyHook.getExternalStorageState())) {
            File pathFile = PrivacyHook.getExternalStorageDirectory();
            StatFs fs = new StatFs(pathFile.getPath());
            return fs.getBlockSize() * (fs.getBlockCount() / 1024);

        } else {
            return 0;
        }
    }

    /**
     * 获得sd卡的剩余大小
     *
     * @return 单位为kb
     */
    public static long getSDCardRemainSize() {
        // Free size in KB as available blocks times block size in KB; 1000 blocks of 4096 bytes
        // give 1000 × 4 = 4000 KB. Returns 0 when unmounted or when StatFs throws; a block size
        // under 1024 bytes makes the factor 0.
        long sdCardSize = 0;
        try {
            if (Environment.MEDIA_MOUNTED.equals(PrivacyHook.getExternalStorageState())) {
                File pathFile = PrivacyHook.getExternalStorageDirectory();
                StatFs fs = new StatFs(pathFile.getPath());
                long availableBlocks = fs.getAvailableBlocks();
                int blockSize = fs.getBlockSize();
                sdCardSize = availableBlocks * (blockSize / 1024);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return sdCardSize;
    }

    /**
     * 判断sd卡是否可以用
     */
    public static boolean isSDCardUsable() {
        // True only for MEDIA_MOUNTED, the read and write state; a read only mount or any
        // exception yields false. Write permission is not checked here.
        boolean isWriteable = false;
        try {
            isWriteable = Environment.MEDIA_MOUNTED.equals(PrivacyHook.getExternalStorageState());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isWriteable;
    }

    /**
     * 获取文件大小
     */
    public static long getFileSize(File f) {
        // Reports size through FileInputStream.available, which for a local file gives its
        // remaining bytes, and 0 on any read error. When f is not an existing regular file it
        // tries to create an empty file at that path before logging and returning 0, so calling it
        // can create missing files.
        long size = 0;
        if (f != null && f.isFile() && f.exists()) {
            InputStream fis = null;
            try {
                fis = new FileInputStream(f);
                size = fis.available();
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                safeClose(fis);
            }
        } else {
            try {
                if (f != null) {
                    f.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.e("获取文件大小", "文件不存在!");
        }
        return size;
    }

    /**
     * Writes a zip of a folder's contents to zipPath. With containFile true entries are prefixed
     * with the folder's own name, so "logs" holding "x.txt" and "d/y.txt" gives "logs/x.txt" and
     * "logs/d/y.txt"; with false they become "x.txt" and "d/y.txt". A source that is not a folder
     * yields an empty archive, and errors are printed rather than thrown.
     */
    public static void ZipFolder(String sourcePath, String zipPath, boolean containFile) {
        ZipOutputStream zos = null;
        try {
            File sourceFile = new File(sourcePath);
            File zipFile = new File(zipPath);

            zos = new ZipOutputStream(new FileOutputStream(zipFile));
            if (sourceFile.isDirectory()) {
                for (File file : sourceFile.listFiles()) {
                    if (containFile) {
                        zipFile(zos, file, sourceFile.getName() + File.separator);
                    } else {
                        zipFile(zos, file, "");
                    }
                }
            }

            zos.flush();
            // finish completes the archive by writing its central directory; safeClose then closes
            // the underlying file stream.
            zos.finish();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            safeClose(zos);
        }
    }

    /**
     * Recursively adds one file or folder under the entry prefix name. Folders get no entry of
     * their own, only their files do, so empty folders are not stored. Each entry is left open
     * here and closed by the next putNextEntry or by finish in ZipFolder.
     */
    private static void zipFile(ZipOutputStream zos, File sourceFile, String name) {
        if (sourceFile.isDirectory()) {
            File[] files = sourceFile.listFiles();
            for (File file : files) {
                zipFile(zos, file, name + sourceFile.getName() + File.separator);
            }
        } else {
            byte[] bytes = new byte[1024];
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(sourceFile);
                // The entry is started only after the input opens, so an unreadable file adds no
                // entry and the walk continues with its siblings.
                zos.putNextEntry(new ZipEntry(name + sourceFile.getName()));
                int length = 0;
                while ((length = fileInputStream.read(bytes)) != -1) {
                    zos.write(bytes, 0, length);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                safeClose(fileInputStream);
            }
        }
    }

    /**
     * Writes the bitmap as a quality 100 JPEG to the given path, replacing any file there;
     * failures are printed only. On success the stream is closed here and again by safeClose,
     * which a FileOutputStream tolerates.
     */
    public static void saveJPG_After(Bitmap bitmap, String strs) {
        File file = new File(strs);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)) {
                fileOutputStream.flush();
                fileOutputStream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            safeClose(fileOutputStream);
        }
    }

    /**
     * 将Bitmap保存到本地，需要在子线程中做
     *
     * @param mBitmap  要保存的图片
     * @param fileName 文件名
     * @return 保存后的文件，失败返回 null
     */
    public static File saveBitmapToFile(Bitmap mBitmap, String fileName) {
        // The PATH folder is not created here, so if it does not exist the stream fails to open
        // and null is returned. PNG is lossless, so the quality argument does not change the
        // output.
        if (mBitmap == null || SNTextUtils.isEmpty(fileName)) {
            return null;
        }
        File file = new File(PATH, fileName);
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(file);
            // 100表示不进行压缩，70表示压缩率为30%
            if (mBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream)) {
                outStream.flush();
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        } finally {
            safeClose(outStream);
        }

        return file;
    }

    /**
     * 对文件及其父目录执行 chmod 777，返回父目录命令的退出码
     */
    public static int initChmodDir(File file) {
        // Only the second process is awaited, so the first chmod may still be running when this
        // returns; both commands are started through PrivacyHook.exec.
        Process p = null;
        try {
            String command = "chmod 777 " + file;
            PrivacyHook.exec(Runtime.getRuntime(), command);
            p = PrivacyHook.exec(Runtime.getRuntime(), "chmod 777 " + file.getParentFile());
            return p.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Ensures the log folder and a streamsdk.txt file inside it exist and returns that file.
     * Creation failures are printed only, so the returned File may not exist.
     */
    public static File getDstStreamSDKPath() {
        File dst_path = new File(STREAM_SDK_PATH);
        if (!dst_path.exists()) {
            dst_path.mkdirs();
        }
        File dst_path_file = new File(dst_path, "/streamsdk.txt");
        if (!dst_path_file.exists()) {
            try {
                dst_path_file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return dst_path_file;
    }

    /**
     * Decodes Base64 with the default flags and writes the bytes to PATH plus fileName, replacing
     * any existing file, then queues it for the media scanner. Returns false on any exception or
     * Error, such as malformed Base64 or running out of memory while decoding.
     */
    public static boolean saveBase64ToLocalFile(Context context, String base64, String fileName) {
        try {
            byte[] b = Base64.decode(base64, Base64.DEFAULT);
            for (int i = 0; i < b.length; ++i) {
                // 调整异常数据
                if (b[i] < 0) {
                    b[i] += 256;
                }
            }
            // 存路径
            File albumPath = new File(PATH);
            if (!albumPath.exists()) {
                albumPath.mkdirs();
            }
            String desFullPathFileName = PATH + fileName;
            File desFile = new File(desFullPathFileName);
            if (desFile.exists()) {
                // 覆盖
                desFile.delete();
            }
            // 写入文件
            OutputStream out = new FileOutputStream(desFullPathFileName);
            out.write(b);
            out.flush();
            out.close();

            addFile2MediaDb(context, desFullPathFileName);// 添加进图库扫描库
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
        return false;
    }

    /**
     * 存储gif图片
     *
     * @param oriFile 源文件路径
     * @return 0--成功
     * 2-- 失败
     * 3-- 路径为空
     */
    public static int saveGifToAlbum(Context context, String oriFile) {
        // Copies a local GIF into PATH under the full MD5 hex of the source path, so saving the
        // same source twice overwrites the earlier copy instead of reporting sSaveBmpAlreadyExist.
        // Returns sSaveBmpNull for an empty path and sSaveBmpFailed when the copy throws.
        if (SNTextUtils.isEmpty(oriFile)) {
            return sSaveBmpNull;
        }

        // 存路径
        File albumPath = new File(PATH);
        if (!albumPath.exists()) {
            albumPath.mkdirs();
        }
        String md5Url = MD5.hexdigest(oriFile);
        String desFileName = md5Url + ".gif";
        String desFullPathFileName = PATH + desFileName;

        try {
            copy(new File(oriFile), new File(String.format(Locale.getDefault(), "%s/%s", PATH, desFileName)));
            addFile2MediaDb(context, desFullPathFileName);// 添加进图库扫描库
        } catch (IOException e) {
            e.printStackTrace();
            return sSaveBmpFailed;
        }
        return sSaveBmpSuccess;
    }

    /*
     * 获取文件后缀名
     */
    public static String getFileType(String filePath) {
        // Returns the text after the last dot: "a/b.tar.gz" gives "gz". With no dot lastIndexOf is
        // -1, so the start index becomes 0 and the whole string comes back; a null path is caught
        // and yields "".
        String fileType = "";
        try {
            fileType = filePath.substring(filePath.lastIndexOf(".") + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileType;
    }

    /**
     * 把bitmap 直接转为 jpg 文件
     *
     * @param bitmap Bitmap
     * @param path   目录 path 结尾需带 /
     * @param name   文件名， 不要加 .jpg
     */
    public static String bitmap2JpgFile(Bitmap bitmap, String path, String name) {

        // An empty path falls back to PATH; path and name are joined without a separator, so path
        // must end in one. The compress result is not checked, so the absolute path is returned
        // whenever no exception occurs; any exception, such as from a null bitmap, gives null.
        if (TextUtils.isEmpty(path)) {
            path = PATH;
        }
        FileOutputStream out = null;

        try {

            String jpgPath = path + name + ".jpg";

            File file = new File(jpgPath);
            //try to mkdirs
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }

            out = new FileOutputStream(file);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            // must flush
            out.flush();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Shorthand that never appends a suffix.
     */
    public static String getAbsFilePath(String path, String fName) {
        return getAbsFilePath(path, fName, "", false);
    }

    /**
     * Joins getFileDir(path), a separator and fName; the suffix is added only when shouldAppend is
     * true and suffix is not empty, so ("cfg", "a", ".json", true) gives the files directory
     * followed by /cfg/a.json.
     */
    public static String getAbsFilePath(String path, String fName, String suffix, boolean shouldAppend) {
        String result = getFileDir(path) + File.separator + fName;

        if (shouldAppend && !SNTextUtils.isEmpty(suffix)) {
            result += suffix;
        }

        return result;
    }

    /**
     * Resolves a folder under the app's internal files directory, defaulting to
     * DEFAULT_DEPLOY_PATH, and returns its absolute path, or null without a Context. mkdir creates
     * only the last segment, so a dir with several segments needs its parents to exist; the path
     * is returned even if creation fails.
     */
    public static String getFileDir(String dir) {
        Context c = SNBaseLibManager.getInstance().getContext();
        // 存路径
        if (c == null) {
            return null;
        }
        if (SNTextUtils.isEmpty(dir)) {
            dir = DEFAULT_DEPLOY_PATH;
        }
        String filesDir = c.getFilesDir().getAbsolutePath() + File.separator + dir;

        File file = new File(filesDir);

        // 再次确认文件夹存在
        if (!file.exists()) {
            file.mkdir();
        }
        return filesDir;
    }

    /**
     * Lists a folder's entries, optionally filtered. Returns null rather than an empty array for
     * an empty path, a missing or non-folder path, a failed listing or no matches, so callers test
     * only for null.
     */
    public static File[] getDirWithFile(String path, FileFilter filter) {
        if (SNTextUtils.isEmpty(path)) {
            return null;
        }

        File dir = new File(path);
        if (dir.exists() && dir.isDirectory()) {
            File[] result = filter != null ? dir.listFiles(filter) : dir.listFiles();
            return result != null && result.length > 0 ? result : null;
        }

        return null;
    }

    /**
     * 通过BitmapFactory获取图片类型(mime type)
     *
     * @param type 图片文件路径
     * @return 图片的mime type，获取失败返回空串
     */
    public static String getPictureType(String type) {
        // With inJustDecodeBounds set, decodeFile reads only the header and allocates no pixels,
        // yet fills outMimeType, for example "image/png". An undecodable file leaves it null,
        // which becomes "".
        String accetpedType = "";
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(type, options);
            accetpedType = options.outMimeType;
        } catch (Exception e) {
            SinaLog.e(TAG + ":" + e.getMessage());
        }
        return accetpedType == null ? "" : accetpedType;
    }

    /**
     * Decodes the whole image and re-encodes it as a quality 95 JPEG at the cache folder's
     * image_convert/<uuid>.jpg, replacing any earlier file of that name; an empty uuid becomes the
     * current time in milliseconds. Returns the output path, or "" when decoding, compression or
     * any other step fails.
     */
    public static String convertToJpg(String path, String uuid) {
        Bitmap bitmap = null;
        FileOutputStream out = null;
        boolean isCompressed = true;
        try {
            bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                return "";
            }
            if (TextUtils.isEmpty(uuid)) {
                uuid = String.valueOf(System.currentTimeMillis());
            }
            String outputPath = getCacheDirectoryPath() + "/image_convert/"
                    + uuid + ".jpg";
            File outFile = new File(outputPath);

            if (!outFile.exists()) {
                outFile.getParentFile().mkdirs();
            } else {
                outFile.delete();
            }
            out = new FileOutputStream(outFile);
            isCompressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);

            return isCompressed ? outputPath : "";
        } catch (Exception e) {
            SinaLog.e(TAG + ":" + e.getMessage());
        } finally {
            // sync pushes the written bytes to the storage device before the stream closes, so the
            // data is on disk and not only in system buffers by the time the path is handed back.
            if (out != null) {
                try {
                    out.getFD().sync();
                } catch (Exception e) {
                    SinaLog.e(TAG + ":" + e.getMessage());
                }
                safeClose(out);
            }
        }
        return "";
    }
}
