/*
 * Connects file paths to Android storage. It looks up or registers MediaStore rows for a path, and
 * it renames or deletes files reached through a document-tree Uri and then updates or removes the
 * matching MediaStore row. It also has helpers for paths, dates, sizes, unzipping and small
 * encodings. The rename and delete entry points funnel into renameDocumentFull or
 * deleteDocumentRowFull, which first walk the tree with resolveDocumentFile. Their flags choose
 * the table (audio, video or Files) and, for deletes, whether the row is matched by _id or by
 * path. The find methods catch every Throwable and return null or -1 instead of throwing.
 */
package com.dallavel.gplayer.comm.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import top.jaylin.mvparch.Logger;

public class FileUtil {
    /**
     * Looks up the video row whose DATA equals filePath and returns its content Uri. With no
     * match, a file that exists is registered by inserting a row holding only DATA, and the
     * insert's Uri is returned; a missing file or any exception gives null.
     */
    public static Uri findVideoUri(Context context, String filePath){
        try {

            Cursor c = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=? "
                    , new String[]{filePath}, null);
            if (c != null && c.moveToFirst()) {
                int _id = c.getInt(c.getColumnIndex(MediaStore.Video.Media._ID));
                c.close();
               return Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + _id);
            } else {
                if (c != null) {
                    c.close();
                }
                File file = new File(filePath);
                if(file.exists()){
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Video.Media.DATA, filePath);
                    return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                }
            }
        }catch (Throwable t){
            t.printStackTrace();
        }
        return null;
    }

    /**
     * Same lookup-or-register steps as findVideoUri, run against the audio table.
     */
    public static Uri findAudioUri(Context context, String filePath){
        try {

            Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + "=? "
                    , new String[]{filePath}, null);
            if (c != null && c.moveToFirst()) {
                int _id = c.getInt(c.getColumnIndex(MediaStore.Audio.Media._ID));
                c.close();
                return Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "" + _id);
            } else {
                if (c != null) {
                    c.close();
                }
                File file = new File(filePath);
                if(file.exists()){
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Audio.Media.DATA, filePath);
                    return context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                }
            }
        }catch (Throwable t){
            t.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the Files-table _id for filePath, registering an existing file if needed. A missing
     * file or any failure gives -1, including an insert that returns null or a last Uri segment
     * that is not a number.
     */
    public static long findFileId(Context context, String filePath){
        try {

            Cursor c = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), new String[]{MediaStore.Files.FileColumns._ID}, MediaStore.Files.FileColumns.DATA + "=? "
                    , new String[]{filePath}, null);
            if (c != null && c.moveToFirst()) {
                int _id = c.getInt(c.getColumnIndex(MediaStore.Files.FileColumns._ID));
                c.close();
                return _id;
            } else {
                if (c != null) {
                    c.close();
                }
                File file = new File(filePath);
                if(file.exists()){
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Files.FileColumns.DATA, filePath);
                    String id = context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values).getLastPathSegment();
                    return Long.parseLong(id);
                }
            }
        }catch (Throwable t){
            t.printStackTrace();
        }
        return -1;
    }

    /**
     * A throwaway one-slot array receives the MIME type, so callers get only the Uri.
     */
    public static Uri findFileUri(Context context, String filePath){
        return findFileUriWithMime(context,filePath,new String[1]);
    }

    /**
     * mimes needs at least one slot. On a match mimes[0] gets the stored MIME_TYPE. When a row is
     * inserted, mimes[0] gets the type guessed from the extension, and the new row also carries
     * DISPLAY_NAME set to the file name.
     */
    public static Uri findFileUriWithMime(Context context, String filePath, String[] mimes){
        try {

            Cursor c = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), new String[]{MediaStore.Files.FileColumns._ID,MediaStore.Files.FileColumns.MIME_TYPE}, MediaStore.Files.FileColumns.DATA + "=? "
                    , new String[]{filePath}, null);
            if (c != null && c.moveToFirst()) {
                int _id = c.getInt(c.getColumnIndex(MediaStore.Files.FileColumns._ID));
                mimes[0] = c.getString(c.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));
                c.close();
                return MediaStore.Files.getContentUri("external", _id);
            } else {
                if (c != null) {
                    c.close();
                }
                File file = new File(filePath);
                if(file.exists()){
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Files.FileColumns.DATA, filePath);
                    // The extension comes without the dot, e.g. "mp4" for "/a/b.mp4"; when none is
                    // found, mimes[0] keeps whatever the caller put there and no MIME_TYPE is
                    // stored.
                    String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
                    if(!TextUtils.isEmpty(extension)){
                        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                        if(!TextUtils.isEmpty(mime)){
                            values.put(MediaStore.Files.FileColumns.MIME_TYPE,mime);
                            mimes[0] = mime;
                        } else {
                            mimes[0] = null;
                        }
                    }
                    values.put(MediaStore.Files.FileColumns.DISPLAY_NAME,file.getName());
                    return context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
                }
            }
        }catch (Throwable t){
            t.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the column's value from the first row at uri; a null or empty cursor, or a failure
     * such as an unknown column, leaves the Uri's path as the result.
     */
    public static String queryColumn(ContentResolver resolver, Uri uri, String columnName){
        String result = uri.getPath();
        try {
            String[] columnArr = {columnName};
            Cursor c = resolver.query(uri,columnArr,null,null,null);

            if(c != null){
                if(c.moveToFirst()){
                    result = c.getString(c.getColumnIndex(columnArr[0]));
                }
                c.close();
            }
        }catch (Throwable t){
            t.printStackTrace();
        }

        return result;
    }

    /**
     * Percent-decodes the whole Uri string as UTF-8, so "%2F" becomes "/"; within this file the
     * result only goes to the log.
     */
    public static String decodeUri(Uri uri) {
        String result = null;
        try {
            result = URLDecoder.decode(uri.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        }
        return result;
    }

    /**
     * The renamed file's row is updated by _id in the Files table.
     */
    public static boolean renameDocument(Context context,Uri uri, String rootName,String filePathStr,long _id,String newName){
        return renameDocumentFull(context,uri,rootName,filePathStr,_id,newName,false,true);
    }

    /**
     * The renamed file's row is updated by _id in the audio table when isAudio is true, else in
     * the video table.
     */
    public static boolean renameDocumentSelective(Context context,Uri uri, String rootName,String filePathStr,long _id,String newName,boolean isAudio){
        return renameDocumentFull(context,uri,rootName,filePathStr,_id,newName,isAudio,false);
    }

    /**
     * Returns false when the path can't be walked in the tree, the document doesn't exist, or the
     * provider throws FileNotFoundException. Any other outcome returns true, even when the
     * fallback renameTo fails, which is only logged. The row's new DATA is filePathStr's directory
     * plus newName.
     */
    public static boolean renameDocumentFull(Context context, Uri uri, String rootName, String filePathStr, long _id, String newName, boolean isAudio, boolean isUpdateByUri){
        DocumentFile document = resolveDocumentFile(context,uri,rootName,filePathStr);
        if (document == null) {
            return false;
        }

        Logger.log("canWrite:" + document.canWrite());
        Logger.log("canRead:" + document.canRead() + "\n");
        Logger.log("exists:" + document.exists() + "\n");
        Logger.log("isFile:" + document.isFile() + "\n");
        Logger.log("isDirectory:" + document.isDirectory() + "\n");

        if (document.exists()) {

            ContentResolver resolver = context.getContentResolver();
            try {
                // The provider rename is tried first; a null Uri falls back to
                // DocumentFile.renameTo, and the MediaStore row is updated only after one of them
                // succeeds.
                Uri renamedUri = DocumentsContract.renameDocument(resolver, document.getUri(), newName);
                String newPath = replaceFileName(filePathStr,newName);
                if (renamedUri == null) {
                    if (document.renameTo(newName)) {
                        // isUpdateByUri picks the Files table and ignores isAudio; false picks the
                        // audio or video table by isAudio.
                        if(isUpdateByUri){
                            updateMediaRecordFull(resolver,newPath,_id,newName,false,true);
                        } else {
                            updateMediaRecordFull(resolver,newPath,_id,newName,isAudio,false);
                        }
                        Logger.log("success:" + decodeUri(document.getUri()));
                    } else {
                        Logger.log("failed:");
                    }

                } else {
                    if(isUpdateByUri){
                        updateMediaRecordFull(resolver,newPath,_id,newName,false,true);
                    } else {
                        updateMediaRecordFull(resolver,newPath,_id,newName,isAudio,false);
                    }
                    Logger.log("success:" + decodeUri(renamedUri));
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            }

        } else {
            Logger.log("file is not exist:" + document.getName());
            return false;
        }
        return true;
    }

    /**
     * Walks down from the tree root through the path segments after rootName. Example: rootName
     * "sd" and "/mnt/sd/v/a.mp4" visit "v", then "a.mp4". A segment that is not found gives null.
     */
    private static DocumentFile resolveDocumentFile(Context context, Uri uri, String rootName, String filePathStr){
        DocumentFile document = DocumentFile.fromTreeUri(context, uri);
        // indexOf finds the first occurrence of rootName, so with rootName "sd" and "/sdcard/sd/v"
        // the walk continues from "card/sd/v". A remainder starting with "/" splits into an empty
        // first segment, which is skipped below.
        String[] paths = filePathStr.substring(filePathStr.indexOf(rootName) + rootName.length()).split(File.separator);

        for (String path :
                paths) {
            if(TextUtils.isEmpty(path)){
                continue;
            }
            DocumentFile child = document.findFile(path);
            if (child != null) {
                document = child;
                Logger.log("[part name:" + document.getName() + " Uri:" + decodeUri(document.getUri()) + "\n");
            } else {
                return null;
            }
        }
        return document;
    }

    /**
     * Passes _id 0 and isAudio false, so with isUpdateByFilePath false the MediaStore delete
     * targets the video row with _id 0.
     */
    public static void deleteDocument(Context context, Uri uri, String rootName,String filePathStr, boolean isUpdateByFilePath){
            deleteDocumentRowFull(context,uri,rootName,filePathStr,0,false,isUpdateByFilePath);
    }

    /**
     * The audio or video row matching _id is removed after the file is deleted.
     */
    public static void deleteDocumentRow(Context context, Uri uri, String rootName,String filePathStr,long _id,boolean isAudio){
        deleteDocumentRowFull(context,uri,rootName,filePathStr,_id,isAudio,false);
    }

    /**
     * The MediaStore row is removed only after the document itself is deleted; a path that can't
     * be walked, or a missing document, does nothing and logs nothing.
     */
    private static void deleteDocumentRowFull(Context context, Uri uri, String rootName,String filePathStr,long _id,boolean isAudio,boolean isUpdateByFilePath){
        DocumentFile document = resolveDocumentFile(context,uri,rootName,filePathStr);
        if (document != null && document.exists()) {
            if(document.delete()){
                int deletedRows = 0;
                if(isUpdateByFilePath){
                    deletedRows = deleteFileRow(context.getContentResolver(),filePathStr);
                } else {
                    deletedRows  = deleteMediaRow(context.getContentResolver(),_id,isAudio);
                }
                if(deletedRows > 0){
                    Logger.log("delete row: " + deletedRows);
                }
            } else {
                Logger.log("delete failed: " + filePathStr);
            }
        }
    }

    /**
     * Audio and video share the _id column name, so the Video constant works as the selection for
     * both tables.
     */
    public static int deleteMediaRow(ContentResolver resolver, long _id, boolean isAudio){
        return resolver.delete((isAudio) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                , MediaStore.Video.Media._ID + "=?", new String[]{String.valueOf(_id)});
    }

    public static int deleteFileRow(ContentResolver resolver, String filePath){
        return resolver.delete(MediaStore.Files.getContentUri("external"), MediaStore.Files.FileColumns.DATA + "=?", new String[]{filePath});
    }

    public static void updateMediaRecord(ContentResolver resolver, String newPath, long _id, String newName, boolean isAudio){
        updateMediaRecordFull(resolver,newPath,_id,newName,isAudio,false);
    }

    public static void updateMediaRecordName(ContentResolver resolver, String newPath, long _id, String newName){
        updateMediaRecordFull(resolver,newPath,_id,newName,false,true);
    }

    /**
     * DISPLAY_NAME and DATA are the shared media column names, so the same values suit the Files,
     * audio and video tables. isUpdateByFiles overrides isAudio. The row is picked by _id; if no
     * row has it, nothing changes.
     */
    public static void updateMediaRecordFull(ContentResolver resolver, String newPath, long _id, String newName, boolean isAudio, boolean isUpdateByFiles){
        ContentValues cv = new ContentValues();
        cv.put(MediaStore.Files.FileColumns.DISPLAY_NAME, newName);
        cv.put(MediaStore.Files.FileColumns.DATA, newPath);

        Uri updUri = (isUpdateByFiles) ? MediaStore.Files.getContentUri("external") : ((isAudio) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        resolver.update(updUri, cv, MediaStore.Files.FileColumns._ID + "=?", new String[]{String.valueOf(_id)});
    }

    /**
     * Returns the suffix from the last dot of the last path segment, dot included: "a.b.mp4" gives
     * ".mp4". A last segment with no dot gives "".
     */
    public static String getExtension(String filePathStr) {
        // A dot before the last slash doesn't count: "/dir.d/file" gives "".
        int dot = filePathStr.lastIndexOf('.');
        return dot > filePathStr.lastIndexOf('/') ? filePathStr.substring(dot) : "";
    }


    public static String replaceFileName(String filePathStr, String newName){
        // Keeps everything up to and including the last separator: "/a/b/c.mp4" with "d.mp4" gives
        // "/a/b/d.mp4"; a path with no separator gives just newName.
        return filePathStr.substring(0,filePathStr.lastIndexOf(File.separator) + 1) + newName;
    }

    public static String formatDate(long timeInMillis){
        return formatDateWithPattern(timeInMillis,"yyyy/MM/dd HH:mm");
    }

    public static String formatDateWithPattern(long timeInMillis,String pattern){
        // A new formatter is made on each call, so no formatter state is shared between threads;
        // output uses the default locale and time zone.
        SimpleDateFormat df = new SimpleDateFormat(pattern, Locale.getDefault());
        return df.format(new Date(timeInMillis));
    }

    public static String formatTimestampString(String timestamp){
        try{
            // The string is read as seconds since the epoch and multiplied by 1000 for formatDate;
            // non-numeric or null input comes back unchanged.
            long seconds = Long.parseLong(timestamp);
            return formatDate(seconds * 1000);
        }catch(Throwable t){
            return timestamp;
        }
    }

    /**
     * The unit is the largest one with a whole-number count: 1023 gives "1023 B", and 1536 gives
     * kb 1 and mb 0, so "1.50 KB". The decimal separator follows the default locale.
     */
    public static String formatFileSize(long fileSize){
        long kb = fileSize/1024;
        long mb = kb/1024;
        long gb = mb/1024;

        if(gb == 0){
            if(mb == 0){
                if(kb == 0){
                    return String.format(Locale.getDefault(),"%d B",fileSize);
                } else {
                    return String.format(Locale.getDefault(),"%.2f KB",fileSize/1024f);
                }
            } else {
                return String.format(Locale.getDefault(),"%.2f MB",fileSize/1024f/1024);
            }
        } else {
            return String.format(Locale.getDefault(),"%.2f GB",fileSize/1024f/1024/1024);
        }
    }

    /**
     * Removes each "{...}" span from every string, joins the results with newlines and drops the
     * final newline. For example, ["a{x}b", "c{"] gives "ab" and "c{" joined by a newline; an
     * unclosed "{" and what follows it are kept. An empty list gives "".
     */
    public static String stripBracesAndJoin(List<String> srcList){
        StringBuilder sb = new StringBuilder();
        for(String tmp : srcList){
            StringBuilder tmpSb = new StringBuilder();
            while (tmp.indexOf("{") != -1){
                int strip_start = tmp.indexOf("{");
                // The close is searched from the open brace on, so in "{a{b}c}" the first "}" ends
                // the span and "c}" remains.
                int strip_end = tmp.indexOf("}", strip_start);
                if(strip_end == -1){
                    break;
                }
                tmpSb.append(tmp.substring(0,strip_start));
                if(strip_end + 1 < tmp.length()){
                    tmp = tmp.substring(strip_end + 1);
                } else {
                    tmp = "";
                }

            }
            tmpSb.append(tmp).append("\n");
            sb.append(tmpSb);
        }

        if(sb.length() > 0){
            // Every entry ends with a newline, so the last one is always the trailing separator.
            int last_newLine = sb.lastIndexOf("\n");
            sb.delete(last_newLine,sb.length());
        }
        return sb.toString();
    }

    /**
     * Extracts every entry of the zip into filePath, creating missing parent folders. Each entry's
     * canonical path must equal the target or start with it plus a separator. So "../x", or a
     * sibling like "/out2" for target "/out", stops extraction with IOException, and files written
     * before that stay on disk.
     */
    public static void unzip(String zipFilePath, String filePath) throws IOException {
        File destDir = new File(filePath);
        String destDirPath = destDir.getCanonicalPath();
        String destDirPrefix = destDirPath.endsWith(File.separator) ? destDirPath : destDirPath + File.separator;
        ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFilePath));
        //声明一个ZipEntry对象，用于接收压缩包中的文件与文件夹
        ZipEntry zipEntry;
        FileOutputStream fout = null;
        byte[] buff = new byte[1024];
        while ((zipEntry = zin.getNextEntry()) != null) { //获取ZIP包中的下一个条目
            File destFile = new File(destDir, zipEntry.getName());
            String destFilePath = destFile.getCanonicalPath();
            if (!destFilePath.equals(destDirPath) && !destFilePath.startsWith(destDirPrefix)) {
                zin.close();
                throw new IOException("Entry is outside of the target dir: " + zipEntry.getName());
            }
            if(!destFile.getParentFile().exists()){
                boolean mkdirs = destFile.getParentFile().mkdirs();
                System.out.println("mkdirs:" + mkdirs);
            }
            if (!zipEntry.isDirectory()) { //检测到是文件，就对文件进行读写操作
                fout = new FileOutputStream(destFile); //创建一个文件输出流
                int r;
                while ((r = zin.read(buff)) > 0) { //读取一组数据到1024长度的数组，成功返回字节个数，否则为-1
                    fout.write(buff, 0, r); //开始写到文件
                }
                fout.close();
            } else {
                boolean mkdir = destFile.mkdir(); //检测到是目录时，要做的操作
                System.out.println("mkdir:" + mkdir);
            }
            zin.closeEntry(); //关闭当前条目
        }
        zin.close();

    }

    /**
     * XORs every byte of the default-charset encoding with 45. XOR with the same value undoes
     * itself, so a second call restores the text when the bytes survive the String round trip.
     */
    public static String xorTransform(String src){
        byte[] srcBytes = src.getBytes();
        byte[] destBytes = new byte[srcBytes.length];
        for (int i = 0; i < srcBytes.length; i++) {
            destBytes[i] = (byte) (srcBytes[i] ^ 45);
        }

        return new String(destBytes);
    }

    public static String base64Decode(String src){
        // Decodes with Android's Base64.DEFAULT and builds the string in the default charset;
        // malformed input throws IllegalArgumentException.
        byte[] decodedBytes = Base64.decode(src.getBytes(),Base64.DEFAULT);
        return new String(decodedBytes);
    }

}
