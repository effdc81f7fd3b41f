/*
 * Static helpers for the app's saved files under the folder "WinCam/DCIM/", which exists in two
 * places: FILE_PATH on the external storage root and getFilePath inside the app's external files
 * directory. The helpers create directory chains and files, append bytes, save Bitmaps as JPEG,
 * move and remove files, and list saved files while logging each name, size and date. open, write
 * and WriteFile take names relative to getFilePath, so open is expected before write. Most methods
 * catch exceptions and only log them, so callers learn of failure only from the return values some
 * of them give.
 */
package com.ws.WinCam.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FileUtils {

    private static String TAG = FileUtils.class.getSimpleName();
    /**
     * FILE_PATH is fixed when the class loads and is read by getPath, CheckSaveFile2 and log
     * lines; file writes go through getFilePath instead.
     */
    private static String STORAGE_DIR = Environment.getExternalStorageDirectory() + "/";
    private static String APP_FOLDER = "WinCam/DCIM/";
    private static String FILE_PATH = STORAGE_DIR + APP_FOLDER;

    private static void LOGD(String str) {
        Log.d(TAG, str);
    }

    private static void LOGE(String str) {
        Log.e(TAG, str);
    }

    /**
     * Returns the external cache dir path if the SD card is mounted, otherwise the internal cache dir path
     */
    public static String createRootPath(Context context) {
        String cacheRootPath = "";
        if (isSdCardAvailable()) {
            cacheRootPath = context.getExternalCacheDir().getPath();
        } else {
            cacheRootPath = context.getCacheDir().getPath();
        }
        return cacheRootPath;
    }

    /**
     * 检查 SdCard 是否可用
     */
    public static boolean isSdCardAvailable() {
        // Only MEDIA_MOUNTED counts as available, so a read-only mount returns false.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @brief Create dir and its missing parent dirs
     */
    public static String createDir(String path) {
        // Missing parents are made first by recursing up to the nearest existing ancestor, then
        // each level is made on the way back, and the mkdir results are ignored. The absolute path
        // is returned when the parent already existed, and the given string otherwise. A path with
        // no parent, such as a bare name, makes getParentFile return null, and the exception is
        // logged.
        try {
            File file = new File(path);

            if (file.getParentFile().exists()) {
                SysLog.d("Create folder : " + file.getAbsolutePath());
                file.mkdir();

                return file.getAbsolutePath();
            } else {
                createDir(file.getParentFile().getAbsolutePath());
                SysLog.d("Create folder : " + file.getAbsolutePath());
                file.mkdir();
            }
        } catch (Exception e) {
            LOGE("String createDir [" + e.toString() + "]");
        }

        return path;
    }

    /**
     * @brief Create file together with its parent dirs if the parent dir does not exist
     */
    public static String createFile(File file) {
        // The empty file is created only when its parent directory was missing. When the parent
        // exists, the file is left as it is, whether or not it exists, and only the "File exist"
        // log runs. The return value is always an empty string.
        try {
            if (file.getParentFile().exists()) {
                SysLog.d("File exist : " + file.getAbsolutePath());
            } else {
                createDir(file.getParentFile().getAbsolutePath());
                file.createNewFile();

                SysLog.d("Create file : " + file.getAbsolutePath());
            }
        } catch (Exception e) {
            LOGE("createFile [" + e.toString() + "]");
        }

        return "";
    }

    /**
     * File version of createDir, used by open. It uses the same recursion but logs each level, and
     * a false mkdir result, as for a directory that already exists, is only logged.
     */
    private static void createDir(File file) {
        LOGD("[" + file.getAbsolutePath() + "] [" + file.exists() + "]");
        LOGD("[" + file.getParentFile().getAbsolutePath() + "] [" + file.getParentFile().exists() + "]");
        LOGD("==========================================================");

        try {
            boolean isSuccess = false;

            if (file.getParentFile().exists()) {
                isSuccess = file.mkdir();
            }
            else {
                createDir(file.getParentFile());
                isSuccess = file.mkdir();
            }

            LOGD("result [" + isSuccess + "] [" + file.getParentFile() + "]");
        }
        catch (Exception e) {
            LOGE("createDir [" + e.toString() + "]");
        }
    }

    /**
     * Prepares fileName under getFilePath for later write calls. An existing file is emptied by
     * deleting and re-creating it, but only when isOverwrite is true; a missing file is created
     * together with its directories.
     */
    public static void open(Context context, String fileName, boolean isOverwrite) {
        try {
            File file = new File(getFilePath(context) + fileName);

            if (file.exists()) {
                LOGD("File exist");

                if (isOverwrite) {
                    file.delete();
                    file.createNewFile();

                    LOGD("Over write!!!");
                }
            }
            else {
                LOGD("File not exist");

                try {
                    createDir(file.getParentFile());
                    file.createNewFile();

                    LOGD("create new file");
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e) {
            LOGE("open [" + e.toString() + "]");
        }
    }

    /**
     * Appends the first dataLen bytes only when the file already exists. Returns 0 when the append
     * throws and 1 otherwise, which includes a missing file where nothing is written.
     */
    public static int write(Context context, String fileName, byte[] data, int dataLen) {
        File file = new File(getFilePath(context) + fileName);

        if (file.exists()) {
            // The stream is closed whether or not the write throws.
            try (OutputStream out = new FileOutputStream(file, true)) {
                out.write(data, 0, dataLen);
                out.flush();
            } catch (Exception e) {
                LOGE(e.toString());
                return 0;
            }
        }

        return 1;
    }

    /**
     * Appends like write but needs no open. A missing parent chain is made by createFile, and
     * FileOutputStream creates a missing file itself inside an existing directory. Failures are
     * only printed.
     */
    public static void WriteFile(Context context, String filePath, byte[] data, int dataLen) {
        File file = new File(getFilePath(context) + filePath);
        OutputStream out;

        if (file.getParentFile().exists() == false) {
            createFile(file);
        }

        try {
            out = new FileOutputStream(file, true);
            out.write(data, 0, dataLen);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes a full path rather than a name under getFilePath. The stream is opened without append,
     * so an existing file is overwritten.
     */
    public static int saveJPEG(String filePath, Bitmap capture) {
        OutputStream out;
        File file = new File(filePath);

        SysLog.d("[" + file.getParentFile().toString() + "]");
        createFile(file);

        try {
            out = new FileOutputStream(file);
            // Quality 100 is the top JPEG quality setting. The method returns 0 when the picture is
            // written and -1 when it is not.
            boolean saved = capture.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            if (!saved) return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        return 0;
    }

    /**
     * getApplicationId
     * @param context the context need get package name.
     * @return applicationId of string.
     */
    public static String getApplicationId(Context context) throws IllegalArgumentException{
        try {
            // GET_META_DATA makes metaData get filled, and the value comes from the manifest
            // meta-data key APP_ID; a missing package is rethrown as IllegalArgumentException.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo == null) {
                throw new IllegalArgumentException(" get application info = null, has no meta data! ");
            }
            SysLog.d(context.getPackageName() + " " + appInfo.metaData.getString("APP_ID"));
            return appInfo.metaData.getString("APP_ID");
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException(" get application info error! ", e);
        }
    }

    /**
     * srcPath and destPath are joined to resName with no separator, so both must end with one. The
     * copy runs in 1024-byte chunks, and the source is deleted only after both streams close, so a
     * copy that throws leaves the source in place.
     */
    public static void moveFile(String srcPath, String resName, String destPath) {
        try {
            File dir = new File(destPath);

            if (!dir.exists()) {// 如果文件夹不存在

                dir.mkdirs();// 创建文件夹
            }

            InputStream in = new FileInputStream(srcPath + resName);
            OutputStream out = new FileOutputStream(destPath + resName);

            SysLog.d("MoveFile [" + (srcPath + resName) + "] -> [" + (destPath + resName) + "]");
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            out.flush();
            out.close();

            File file = new File(srcPath + resName);
            file.delete();
        }
        catch (FileNotFoundException e) {
            SysLog.e(e.getMessage());
        }
        catch (Exception e) {
            SysLog.e(e.getMessage());
        }
    }

    /**
     * Deletes only regular files; a directory or a missing path returns false.
     */
    public static boolean removeFile(String path) {
        if (CheckFileExist(path)) {
            return new File(path).delete();
        }

        return false;
    }

    /**
     * Logs the app's external directory for each media type and the entry count of FILE_PATH. It
     * returns early when the lookup throws or when FILE_PATH cannot be listed.
     */
    public static void getPath(Context context) {
        LOGD("[" + context.getExternalFilesDir(Environment.DIRECTORY_MUSIC).toString() + "]" +
                " \n[" + context.getExternalFilesDir(Environment.DIRECTORY_PODCASTS).toString() + "]" +
                " \n[" + context.getExternalFilesDir(Environment.DIRECTORY_RINGTONES).toString() + "]" +
                " \n[" + context.getExternalFilesDir(Environment.DIRECTORY_ALARMS).toString() + "]" +
                " \n[" + context.getExternalFilesDir(Environment.DIRECTORY_NOTIFICATIONS).toString() + "]" +
                " \n[" + context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() + "]" +
                " \n[" + context.getExternalFilesDir(Environment.DIRECTORY_MOVIES).toString() + "]" +
                " \n[" + Environment.getExternalStorageDirectory() + "]");

        File filedir = new File(FILE_PATH);
        URI uri = null;
        try {
            uri = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC).toURI();
        }
        catch (Exception e) {
            LOGD(e.toString());
            return;
        }

        File filename = new File(uri);

        if (filedir.list() == null) {
            LOGD("CheckSaveFile null [" + FILE_PATH + "]");
            return;
        }

        LOGD("total [" + filedir.list().length + "]");
    }

    public static String getFilePath(Context context) {
        // Ends with "/", so callers append a bare name; for example, "clip.MOV" becomes
        // .../WinCam/DCIM/clip.MOV inside the app's external files directory.
        return context.getExternalFilesDir(null).toString() + "/" + APP_FOLDER;
    }

    public static String getSavePath(Context context) {
        return getFilePath(context);
    }

    public static String getLOGOPath() {
        return null;
    }

    public static boolean CheckFileExist(String filePath) {
        File file = new File(filePath);

        if (file.isFile()) {
            SysLog.d("found file [ " + filePath + " ]");
        }
        else {
            SysLog.d("no found file [ " + filePath + " ]");
        }

        return file.isFile();
    }

    public static boolean CheckDirExist(String filePath) {
        File file = new File(filePath);

        if (file.isDirectory()) {
            SysLog.d("found dir");
        }
        else {
            SysLog.d("no found dir");
        }

        return file.isDirectory();
    }

    /**
     * Lists the getFilePath folder and returns null when it cannot be listed. Each entry is logged
     * with its size and modified time; "hh" is the 12-hour clock, so logged times carry no AM or
     * PM. The returned array comes from a fresh listFiles call, whose order is not guaranteed.
     */
    public static File[] CheckSaveFile(Context context) {
        int i = 0;

        File filedir = new File(getFilePath(context));

        if (filedir.list() == null) {
            LOGD("CheckSaveFile null [" + FILE_PATH + "]");
            return null;
        }

        int totalFile = filedir.list().length;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
        Calendar calendar = Calendar.getInstance();

        SysLog.d("CheckSaveFile [" + FILE_PATH + "] [" + filedir.list().length + "]");

        for (i = 0; i < totalFile; i++) {
            calendar.setTimeInMillis(filedir.listFiles()[i].lastModified());

            LOGD("i [" + i + "] [" + filedir.listFiles()[i].getName() + "] [" + filedir.listFiles()[i].length() +
                        "] [" + sdf.format(calendar.getTime()) + "]");
        }

        return filedir.listFiles();
    }

    /**
     * Gathers entries from FILE_PATH first and then from getFilePath into one list, skipping a
     * folder that cannot be listed or is empty; subfolders are added as entries but not searched.
     */
    public static List<File> CheckSaveFile2(Context context) {
        List<File> fileList = new ArrayList<>();
        List<String> dirList = new ArrayList<>();
        int i = 0, j = 0;

        dirList.add(FILE_PATH);
        dirList.add(getFilePath(context));

        for (i = 0; i < dirList.size(); i++) {
            File filedir = new File(dirList.get(i));

            if (filedir.list() == null) {
                LOGD("CheckSaveFile null [" + dirList.get(i) + "]");
                continue;
            }

            int totalFile = filedir.list().length;

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
            Calendar calendar = Calendar.getInstance();

            SysLog.d("CheckSaveFile [" + dirList.get(i) + "] [" + filedir.list().length + "]");

            if (totalFile == 0) {
                continue;
            }

            for (j = 0; j < totalFile; j++) {
                calendar.setTimeInMillis(filedir.listFiles()[j].lastModified());

                fileList.add(filedir.listFiles()[j]);

                LOGD("[" + fileList.size() + "] [" + dirList.get(i) + "] [" + filedir.listFiles()[j].getName() + "] [" + filedir.listFiles()[j].length() +
                        "] [" + sdf.format(calendar.getTime()) + "]");
            }
        }

        return fileList;
    }
}
