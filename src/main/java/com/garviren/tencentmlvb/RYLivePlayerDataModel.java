/*
 * Moves player record files and writes snapshots under a document folder, reporting each as a
 * "_doc/" relative path, and maps integer codes from the script layer to player values. Every
 * integer mapper returns -1 for a code outside its cases. One lazily created shared instance holds
 * the folder path, so setPath must run before jsRecordResult or jsImage, which build paths from
 * it.
 */
package com.garviren.tencentmlvb;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSONObject;
import com.tencent.ugc.TXRecordCommon;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class RYLivePlayerDataModel {
    public static RYLivePlayerDataModel instance = null;
    private String docPath;

    public static RYLivePlayerDataModel getInstance() {
        if (instance == null) {
            instance = new RYLivePlayerDataModel();
        }
        return instance;
    }

    /**
     * Stores the root folder for all saved files and creates it, with any missing parents, if it
     * is absent.
     */
    public void setPath(String path) {
        docPath = path;

        File folder = new File(docPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    /**
     * Returns the text after the last "/"; for example, "a/rec/v.mp4" gives "v.mp4". With no "/"
     * the index is -1, so the whole string is returned.
     */
    private String jsFileName(String path) {
        return path.substring(path.lastIndexOf("/") + 1);
    }

    /**
     * Moves the file to docPath/path by rename, not by copy, after creating the parent folder and
     * removing any file already at the target. Returns "_doc/" + path on success, such as
     * "_doc/tencentLivePlayer/record/v.mp4", and "" when the rename fails.
     */
    private String jsFileWithPath(String originPath, String path) {
        String savePath = docPath + "/" + path;
        File saveFile = new File(savePath);
        File folder = saveFile.getParentFile();
        if (!folder.exists()) {
            folder.mkdirs();
        }
        if (saveFile.exists()) {
            saveFile.delete();
        }
        File oldFile = new File(originPath);
        Boolean success = oldFile.renameTo(saveFile);
        return success ? "_doc/" + path : "";
    }

    /**
     * The video and the cover are each moved only when their path is non-empty; otherwise the key
     * holds "". The SDK code is translated by jsRecordResultCode.
     */
    public JSONObject jsRecordResult(TXRecordCommon.TXRecordResult recordResult) {
        Integer retCode = 1;
        String descMsg = "";
        String videoPath = "";
        String coverImage = "";

        JSONObject jsonObject = new JSONObject();

        if (recordResult.videoPath != null && recordResult.videoPath.length() > 0) {
            String originPath = recordResult.videoPath;
            String path = "tencentLivePlayer/record/" + jsFileName(recordResult.videoPath);
            videoPath = jsFileWithPath(originPath, path);
        }

        if (recordResult.coverPath != null && recordResult.coverPath.length() > 0) {
            String originPath = recordResult.coverPath;
            String path = "tencentLivePlayer/record/" + jsFileName(recordResult.coverPath);
            coverImage = jsFileWithPath(originPath, path);
        }

        retCode = jsRecordResultCode(recordResult.retCode);
        descMsg = recordResult.descMsg;
        jsonObject.put("retCode", retCode);
        jsonObject.put("descMsg", descMsg);
        jsonObject.put("coverImage", coverImage);
        jsonObject.put("videoPath", videoPath);

        return jsonObject;
    }

    /**
     * Writes the bitmap at quality 100, replacing any existing file, and returns "_doc/" + path.
     * On an IOException it prints the error and returns "".
     */
    public String jsImage(Bitmap bitmap, String path) {
        String savePath = docPath + "/" + path;
        File saveFile = new File(savePath);
        File folder = saveFile.getParentFile();
        if (!folder.exists()) {
            folder.mkdirs();
        }
        if (saveFile.exists()) {
            saveFile.delete();
        }

        try (OutputStream outputStream = new FileOutputStream(saveFile)) {
            // The format is chosen from the text after the last ".", compared without regard to
            // case: JPEG for "jpeg" and "jpg", PNG for anything else.
            String ext = path.substring(path.lastIndexOf(".") + 1);
            // When path has no ".", lastIndexOf gives -1 and the whole path becomes ext, so PNG is
            // used.
            Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
            if (ext.equalsIgnoreCase("jpeg") || ext.equalsIgnoreCase("jpg")) {
                format = Bitmap.CompressFormat.JPEG;
            } else if (ext.equalsIgnoreCase("png")) {
                format = Bitmap.CompressFormat.PNG;
            }
            bitmap.compress(format, 100, outputStream);
            outputStream.flush();

            return "_doc/" + path;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Maps SDK codes 0, -1 and -2 to 0, 1 and 2; any other code, such as -3, becomes -1.
     */
    private int jsRecordResultCode(int retCode) {
        int code = -1;
        if (0 == retCode) {
           code = 0;
        } else if (-1 == retCode) {
            code = 1;
        } else if (-2 == retCode) {
            code = 2;
        }
        return code;
    }

    public int hyRenderMode(int renderMode) {
        int mode = -1;
        switch (renderMode) {
            case 0:
                mode = 0;
                break;
            case 1:
                mode = 1;
                break;
        }
        return mode;
    }

    /**
     * Returns degrees, with code 1 giving 270 and code 3 giving 90, whereas the pusher and room
     * models map 1 to 90.
     */
    public int hyRenderRotation(int orientation) {
        int rotation = -1;
        switch (orientation) {
            case 0:
                rotation = 0;
                break;
            case 1:
                rotation = 270;
                break;
            case 2:
                rotation = 180;
                break;
            case 3:
                rotation = 90;
                break;
        }
        return rotation;
    }

    public int hyAudioRoute(int audioRoute) {
        int route = -1;
        switch (audioRoute) {
            case 0:
                route = 0;
                break;
            case 1:
                route = 1;
                break;
        }
        return route;
    }

    /**
     * Only code 1 is accepted; 0 and every other value give -1.
     */
    public int hyRecordType(int recordType) {
        int type = -1;
        switch (recordType) {
            case 1:
                type = 1;
                break;
        }
        return type;
    }
}
