package com.pelvevex.libs.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Some util class
 */
public class FileUtils {

    /**
     * get File Size
     *
     * @param f The file directory
     * @return size of f
     */
    public static long getFileSize(final File f) {
        // Returns 0 for a null or missing path. A plain file reports its own length. A directory
        // is walked breadth-first from a queue rather than by recursion, so deep trees cannot
        // overflow the stack.
        long size = 0;
        if (null == f || !f.exists()) {
            return size;
        }
        if (!f.isDirectory()) {
            size = f.length();
        } else {
            final List<File> dirs = new LinkedList<File>();
            dirs.add(f);

            while (!dirs.isEmpty()) {

                final File dir = dirs.remove(0);

                if (!dir.exists()) {
                    continue;
                }

                final File[] listFiles = dir.listFiles();
                // Empty directories, and directories whose listing fails (null), add nothing
                // beyond their own entry length counted by the parent.
                if (null == listFiles || listFiles.length == 0) {
                    continue;
                }

                for (final File child : listFiles) {
                    // Each child's length() is added even when the child is a directory, so
                    // directory entry sizes are part of the total.
                    size += child.length();
                    if (child.isDirectory()) {
                        dirs.add(child);
                    }
                }
            }

        }
        return size;
    }

    /**
     * copy File to new location
     *
     * @param src    The source directory
     * @param newLoc The new location to copy to
     */
    public static void copyFile(File src, File newLoc) {

        try {
            // Directories are mirrored recursively, and the target folder is made one level at a
            // time. mkdir needs newLoc's parent to exist already, which the recursion guarantees
            // for nested levels.
            if (src.isDirectory()) {
                String files[] = src.list();
                if (!newLoc.exists()) {
                    newLoc.mkdir();
                }
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        copyFile(new File(src, files[i]), new File(newLoc, files[i]));
                    }
                }
            } else {

                OutputStream out;
                // If newLoc is an existing directory, the file goes inside it under its source
                // name. Otherwise newLoc itself is written, replacing any existing file.
                if (!newLoc.isDirectory()) {
                    //Copy Direct to file
                    out = new java.io.FileOutputStream(newLoc);
                } else {
                    //Copy to file folder
                    out = new java.io.FileOutputStream(newLoc.getAbsolutePath() + "/" + src.getName());
                }
                // Opened once the destination is, so a destination that can't be created leaves
                // no input stream open.
                InputStream in = new java.io.FileInputStream(src);

                // The streams are closed only after the helper returns. The helper never closes
                // them and stops silently on the first read or write error.
                FileUtils.copyFile(in, out);
                in.close();
                out.flush();
                out.close();

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Generate the note on SD
     *
     * @param sdFolder path of sd
     * @param sFileName filename
     * @param sBody body content
     */
    public static void generateNoteOnSD(File sdFolder, String sFileName, String sBody) {
        try {
            if (!sdFolder.exists()) {
                //noinspection ResultOfMethodCallIgnored
                sdFolder.mkdirs();
            }
            File noteFile = new File(sdFolder, sFileName);
            // FileWriter without an append flag truncates an existing file, so the note always
            // replaces earlier content.
            FileWriter writer = new FileWriter(noteFile);
            writer.append(sBody);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * get text content in file
     *
     * @param fileName The name of file
     * @return The content of file
     */
    public static String readText(String fileName) {
        File file = new File(fileName);
        StringBuilder text = new StringBuilder();

        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;

            // readLine strips line terminators and '\n' is re-added after every line. The result
            // therefore always ends with a newline when the file has content, and CRLF files come
            // back with LF only.
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            // On any IOException, including a missing file, the text read so far is returned. That
            // is an empty string if nothing was read.
            br.close();
        }
        catch (IOException e) {
        }

        return text.toString();
    }

    /**
     * rename File to newLoc
     *
     * @param src    The source directory
     * @param newLoc The new location
     */
    public static void renameFile(File src, File newLoc) {
        //noinspection ResultOfMethodCallIgnored
        src.renameTo(newLoc);
    }

    /**
     * Copy an asset to given folder
     *
     * @param context    The context given
     * @param assetName  the asset name
     * @param folderPath the folder to copy
     */
    public static void copyAssetToFolder(Context context, String assetName, String folderPath) {
        try {
            AssetManager assetManager = context.getAssets();

            // Only top-level asset names are listed, so an asset inside an assets subfolder never
            // matches. Only the first match is copied.
            String assets[] = assetManager.list("");
            if (assets != null) {
                for (String name : assets) {
                    if (assetName.equals(name)) {
                        File outFile = new File(folderPath, name);
                        FileOutputStream out = new FileOutputStream(outFile);
                        InputStream in = assetManager.open(name);
                        copyFile(in, out);
                        in.close();
                        out.close();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copy from inPut stream to out put stream
     *
     * @param in  The input stream
     * @param out The output stream
     */
    private static void copyFile(InputStream in, OutputStream out) {
        // Copies in 1024-byte chunks until read returns -1. A read or write failure ends the copy
        // early with no error reported to the caller, and closing both streams is left to the
        // caller.
        byte[] buffer = new byte[1024];
        int read;
        while (true) {
            try {
                if (!((read = in.read(buffer)) != -1)) break;
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
            try {
                out.write(buffer, 0, read);
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * delete Files at location
     *
     * @param file location
     * @return status of deleting
     */
    public static boolean deleteFiles(File file) {
        // The returned status is that of deleting the top-level file or directory only. Failures
        // on nested files just leave the final delete failing because the directory is not empty.
        boolean status = false;
        try {
            if (file.isDirectory()) {
                // list() returns null for an unreadable directory. requireNonNull then throws, the
                // catch swallows it, and false is returned.
                for (String child : Objects.requireNonNull(file.list())) {
                    File childFile = new File(file, child);
                    if (childFile.isDirectory()) {
                        deleteFiles(childFile);
                    } else {
                        status = childFile.delete();
                    }
                }
            }
            status = file.delete();
        } catch (Exception ignored) {

        }
        return status;
    }

    /**
     * @param _sourcePath  The source path
     * @param _zipFilePath The zippath
     * @return The status of zipping
     */
    public static boolean zip(String _sourcePath, String _zipFilePath) {
        // True means the whole archive was written. Any exception while opening, reading or
        // writing gives false, and a partially written zip may remain on disk.
        boolean fileAdded = false;
        File sourceFile = new File(_sourcePath);
        try {
            FileOutputStream fos = new FileOutputStream(_zipFilePath);
            ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(fos));
            if (sourceFile.isDirectory() == false) {
                // Just add a single file into archive
                byte[] buffer = new byte[2048];
                FileInputStream fi = new FileInputStream(_sourcePath);
                BufferedInputStream origin = new BufferedInputStream(fi, 2048);
                // A single file is stored under its bare name, e.g. "/sdcard/a/b.wav" becomes
                // entry "b.wav".
                ZipEntry entry = new ZipEntry(getLastPathComponent(_sourcePath));
                zos.putNextEntry(entry);
                int count;
                while ((count = origin.read(buffer, 0, 2048)) != -1) {
                    zos.write(buffer, 0, count);
                }
                origin.close();
                fileAdded = true;
            } else {
                // Add folder to archive
                zipSubFolder(zos, sourceFile, sourceFile.getParent().length());
                fileAdded = true;
            }
            // Closing the ZipOutputStream writes the archive's central directory. Without it the
            // zip is unreadable.
            zos.close();
        } catch (Exception e) {
            e.printStackTrace();
            fileAdded = false;
        }
        return fileAdded;
    }

    /**
     * @param zos        The output zip stream
     * @param folder     The folder to zip
     * @param basePathlength The base path length
     * @throws IOException if IOException occurred
     */
    private static void zipSubFolder(ZipOutputStream zos, File folder, int basePathlength) throws IOException {
        final int BUFFER_SIZE = 2048;
        File fileList[] = folder.listFiles();
        // Only files produce entries, so empty subdirectories are not represented in the archive.
        for (File file : fileList) {
            if (file.isDirectory()) {
                zipSubFolder(zos, file, basePathlength);
            } else {
                final byte[] buffer = new byte[BUFFER_SIZE];
                String filePath = file.getPath();

                String zipEntryFilePath = filePath.substring(basePathlength);
                Log.i("ZIP SUBFOLDER", "Relative Path : " + zipEntryFilePath);

                FileInputStream fi = new FileInputStream(filePath);
                BufferedInputStream origin = new BufferedInputStream(fi, BUFFER_SIZE);
                ZipEntry entry = new ZipEntry(zipEntryFilePath);
                zos.putNextEntry(entry);
                int count;
                while ((count = origin.read(buffer, 0, BUFFER_SIZE)) != -1) {
                    zos.write(buffer, 0, count);
                }
                origin.close();
            }
        }
    }

    /**
     * @param path The file path
     * @return The last component of path
     */
    public static String getLastPathComponent(String path) {
        // split drops trailing empty strings, so "a/b/" yields "b", the same as "a/b".
        String[] segments = path.split("/");
        return segments[segments.length - 1];
    }

    /**
     * @param context The context given
     * @return available RAM of users device
     */
    public static long getAvailableRam(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // availMem is in bytes; dividing by 1024 returns KB, the same unit as getTotalRam and
        // convertKBToGB.
        return memoryInfo.availMem / 1024;
    }

    /**
     * @return total ram of users device in KB
     */
    public static synchronized long getTotalRam() {
        RandomAccessFile reader;
        String load;
        // 1000 is returned if /proc/meminfo cannot be read.
        long totalRam = 1000;
        try {
            reader = new RandomAccessFile("/proc/meminfo", "r");
            load = reader.readLine();
            reader.close();

            // Take the last number before " kB" on the first line
            String[] date = load.split(" kB")[0].split(" ");
            totalRam = Long.parseLong(date[date.length - 1]);
            totalRam = Math.round(totalRam);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return totalRam;
    }

    /**
     * @return number of total ExternalStorage
     */
    public static long getTotalExternalStorage() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        // Casting to long before multiplying keeps block size times block count from overflowing
        // int on large volumes. The result is in bytes, not KB.
        return stat.getBlockSize() *
                (long) stat.getBlockCount();
    }

    /**
     * @return number of total InternalStorage
     */
    public static long getTotalInternalStorage() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        return stat.getBlockSize() *
                (long) stat.getBlockCount();
    }

    /**
     * @return number of free InternalStorage
     */
    public static long getFreeInternalStorage() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        return stat.getBlockSize() *
                (long) stat.getFreeBlocks();
    }

    /**
     * @return number of free ExternalStorage
     */
    public static long getFreeExternalStorage() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        return stat.getBlockSize() *
                (long) stat.getFreeBlocks();
    }

    /**
     * @param kb number of KB to convert to GB
     * @return string value of GB/MB/KB
     */
    public static String convertKBToGB(long kb) {
        // Input is KB. For example, 1572864 KB gives "1.50 GB" and 2048 KB gives "2.00 MB". Values
        // below 0.001 GB (about 1049 KB) are printed unscaled as KB.
        double gb = kb / (1024.0 * 1024.0);
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        if (gb >= 1) {
            return decimalFormat.format(gb).concat(" GB");
        } else if (gb < 1 && gb > 0.001) {
            return decimalFormat.format(gb * 1024).concat(" MB");
        } else {
            return decimalFormat.format(kb).concat(" KB");
        }
    }

    /**
     * @param context  The context of activity
     * @param filePath The file to open
     */
    public static void open(Context context, String filePath) {
        try {
            final File file = new File(filePath);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // The MIME type is guessed from the file extension. Any failure, including no app able
            // to handle the type, ends in the toast.
            intent.setDataAndType(Uri.fromFile(file), getMimeType(file.getAbsolutePath()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "No applications can open " + filePath, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * @param fileUrl The file path
     * @return the mime type for the ext of file in url
     */
    private static String getMimeType(String fileUrl) {
        String type;
        // The extension is taken after the last dot. A path without a dot passes the whole path,
        // for which MimeTypeMap finds no type.
        String[] names = fileUrl.split("\\.");
        type = names[(names.length - 1)];
        return type != null ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(type) : null;
    }

    /**
     * @param context The context of activity
     * @param name    The name of preset
     */
    public static void savePreset(Context context, String name) {
        // "SavePreset" holds a JSON array of one-key objects, {name: {slider values}}. The new
        // preset goes first and any older entry with the same name is dropped, so saving an
        // existing name overwrites it.
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject item = new JSONObject();
            item.put("sbVolume", Utils.getIntPreferences(context, "sbVolume"));
            item.put("sbPitch", Utils.getIntPreferences(context, "sbPitch"));
            item.put("sbTempo", Utils.getIntPreferences(context, "sbTempo"));
            item.put("sbEcho", Utils.getIntPreferences(context, "sbEcho"));
            item.put("sbEchoMain", Utils.getIntPreferences(context, "sbEchoMain"));
            item.put("sbFilter", Utils.getIntPreferences(context, "sbFilter"));
            item.put("sbReverb", Utils.getIntPreferences(context, "sbReverb"));
            item.put("sbFlanger", Utils.getIntPreferences(context, "sbFlanger"));
            item.put("sbGate", Utils.getIntPreferences(context, "sbGate"));
            jsonObject.put(name, item);

            JSONArray jsonArray = new JSONArray();

            jsonArray.put(jsonObject);

            // An empty preference means no presets have been saved yet.
            if (!Utils.getStringPref(context, "SavePreset").equals("")) {
                JSONArray jsonArray2 = new JSONArray(Utils.getStringPref(context, "SavePreset"));
                for (int i = 0; i < jsonArray2.length(); i++) {
                    JSONObject jsonObject1 = jsonArray2.getJSONObject(i);
                    if (!jsonObject1.has(name)) {
                        jsonArray.put(jsonObject1);
                    }
                }
            }

            Utils.setStringPref(context, "SavePreset", jsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The toast is shown even when the JSON step failed.
        Toast.makeText(context, "saved", Toast.LENGTH_LONG).show();
    }

    /**
     * @param context The context of activity
     * @return all string preset
     */
    public static ArrayList<String> getPresets(Context context) {
        ArrayList<String> presetNames = new ArrayList<>();
        try {
            if (!Utils.getStringPref(context, "SavePreset").equals("")) {
                JSONArray jsonArray2 = new JSONArray(Utils.getStringPref(context, "SavePreset"));
                for (int i = 0; i < jsonArray2.length(); i++) {
                    JSONObject jsonObject1 = jsonArray2.getJSONObject(i);
                    // Each element's only key is the preset name, as written by savePreset. The
                    // list therefore comes back newest first.
                    presetNames.add(jsonObject1.keys().next());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return presetNames;
    }

    /**
     * @param context The context of activity
     * @param name    The name of preset to delete
     */
    public static void deletePreset(Context context, String name) {
        // Rebuilds the array without any element keyed by name and writes it back, even when
        // nothing matched.
        try {
            JSONArray jsonArray = new JSONArray();
            if (!Utils.getStringPref(context, "SavePreset").equals("")) {
                JSONArray jsonArray2 = new JSONArray(Utils.getStringPref(context, "SavePreset"));
                for (int i = 0; i < jsonArray2.length(); i++) {
                    JSONObject jsonObject1 = jsonArray2.getJSONObject(i);
                    if (!jsonObject1.has(name)) {
                        jsonArray.put(jsonObject1);
                    }
                }
            }
            Utils.setStringPref(context, "SavePreset", jsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Toast.makeText(context, "saved", Toast.LENGTH_LONG).show();
    }

    /**
     * @param context The context of activity
     * @param name    The name of preset to get
     * @return spesifict item of JSON
     */
    public static JSONObject getPreset(Context context, String name) {
        // Returns the slider object of the first element keyed by name, or null when none matches
        // or the stored JSON cannot be parsed.
        try {
            if (!Utils.getStringPref(context, "SavePreset").equals("")) {
                JSONArray jsonArray2 = new JSONArray(Utils.getStringPref(context, "SavePreset"));
                for (int i = 0; i < jsonArray2.length(); i++) {
                    JSONObject jsonObject1 = jsonArray2.getJSONObject(i);
                    if (jsonObject1.has(name)) {
                        return jsonObject1.getJSONObject(name);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param drawable object of drawable
     * @return The bitmap of obj
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        try {
            // A BitmapDrawable's own bitmap is returned directly instead of being drawn into a new
            // one.
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }

            // Drawables without an intrinsic size report -1, which makes createBitmap throw.
            // Catching Error also covers running out of memory on large sizes; both cases return
            // null.
            @SuppressWarnings("SuspiciousNameCombination") Bitmap bitmap = Bitmap.createBitmap(drawable
                    .getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);

            return bitmap;
        }
        catch (Error | Exception e) {
            return null;
        }
    }

    /**
     * @param context The context of activity
     * @return The export folder of user
     */
    public static String getExportFolder(Context context) {
        // Falls back to the external storage root and then to the parent of the app's external
        // cache dir. The choice is stored so later calls reuse it.
        String saveTo = Utils.getStringPref(context,"SAVE_TO_FOLDER");
        File exportFile = new File(saveTo);
        boolean writable = exportFile.exists() && exportFile.canWrite();
        if (!writable) {
            if (Environment.getExternalStorageDirectory().canWrite())
                saveTo = Environment.getExternalStorageDirectory().getPath();
            else {
                saveTo = Objects.requireNonNull(Objects.requireNonNull(context.getExternalCacheDir()).getParent());
            }
            Utils.setStringPref(context,"SAVE_TO_FOLDER", saveTo);
        }
        //If path ends with /, remove it
        if (saveTo.length() > 0) {
            // A trailing slash is stripped so callers can append "/name" without doubling the
            // separator.
            if (saveTo.endsWith("/"))
                saveTo = saveTo.substring(0,saveTo.length()-1);
        }

        // The VoiceChanger9x subfolder is created, but the returned path is its parent folder.
        File extra = new File(saveTo + "/VoiceChanger9x/");
        if (!extra.exists())
            //noinspection ResultOfMethodCallIgnored
            extra.mkdirs();

        return saveTo;
    }

    /**
     * @param context The context of activity
     * @return The temp folder to save out file, create it if it doesn't exists
     */
    public static String getTempFolder(Context context) {
        // Returns "" when context is null or no external cache dir is available, so callers must
        // check for the empty result.
        String folder ="";

        if (context != null) {
            if (context.getExternalCacheDir() != null && context.getExternalCacheDir().getParent() != null) {
                folder = context.getExternalCacheDir().getParent();
                File tmpDir = new File(folder);
                if (!tmpDir.exists())
                    //noinspection ResultOfMethodCallIgnored
                    tmpDir.mkdir();

                folder = tmpDir.getPath() + "/temp";

                File tmpDir2 = new File(folder);
                if (!tmpDir2.exists())
                    //noinspection ResultOfMethodCallIgnored
                    tmpDir2.mkdir();
            }
        }

        return folder;
    }
}
