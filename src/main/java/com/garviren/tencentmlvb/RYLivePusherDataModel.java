/*
 * Maps integer codes from the script layer to pusher SDK enum constants and integer settings,
 * turns record results into JSON, and writes snapshots under a document folder as "_doc/" relative
 * paths. Enum mappers return null and integer mappers return -1 for any code outside their cases,
 * so a caller must check the result before passing it on. One lazily created shared instance holds
 * the folder path, and setPath must run before jsImage uses it.
 */
package com.garviren.tencentmlvb;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSONObject;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.tencent.ugc.TXRecordCommon;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class RYLivePusherDataModel {
    /**
     * Created by getInstance on first use and shared by every caller, so a folder set through
     * setPath applies to all later saves.
     */
    public static RYLivePusherDataModel instance = null;
    private String docPath;

    public static RYLivePusherDataModel getInstance() {
        if (instance == null) {
            instance = new RYLivePusherDataModel();
        }
        return instance;
    }

    /**
     * Stores the root folder for snapshots and creates it, with any missing parents, if it is
     * absent.
     */
    public void setPath(String path) {
        docPath = path;

        File folder = new File(docPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    /**
     * Codes 0 to 6 select the reverb constant with the same numeric suffix; any other code gives
     * null.
     */
    public TXAudioEffectManager.TXVoiceReverbType hyVoiceReverbType(int reverbType) {
        TXAudioEffectManager.TXVoiceReverbType type = null;
        switch (reverbType) {
            case 0:
                type = TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_0;
                break;
            case 1:
                type = TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_1;
                break;
            case 2:
                type = TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_2;
                break;
            case 3:
                type = TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_3;
                break;
            case 4:
                type = TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_4;
                break;
            case 5:
                type = TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_5;
                break;
            case 6:
                type = TXAudioEffectManager.TXVoiceReverbType.TXLiveVoiceReverbType_6;
                break;
        }
        return type;
    }

    /**
     * Codes 0 to 11 select the changer constant with the same numeric suffix; any other code, such
     * as 12, gives null.
     */
    public TXAudioEffectManager.TXVoiceChangerType hyVoiceChangeType(int changeType) {
        TXAudioEffectManager.TXVoiceChangerType type = null;
        switch (changeType) {
            case 0:
                type = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_0;
                break;
            case 1:
                type = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_1;
                break;
            case 2:
                type = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_2;
                break;
            case 3:
                type = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_3;
                break;
            case 4:
                type = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_4;
                break;
            case 5:
                type = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_5;
                break;
            case 6:
                type = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_6;
                break;
            case 7:
                type = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_7;
                break;
            case 8:
                type = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_8;
                break;
            case 9:
                type = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_9;
                break;
            case 10:
                type = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_10;
                break;
            case 11:
                type = TXAudioEffectManager.TXVoiceChangerType.TXLiveVoiceChangerType_11;
                break;
        }
        return type;
    }

    /**
     * Unlike the player model, no file is moved: both paths are copied as given and retCode stays
     * the raw SDK code. A null result yields an empty object.
     */
    public JSONObject jsRecrodResult(TXRecordCommon.TXRecordResult recordResult) {
        JSONObject rst = new JSONObject();
        if (recordResult == null) return rst;
        rst.put("coverPath", recordResult.coverPath);
        rst.put("videoPath", recordResult.videoPath);
        rst.put("retCode", recordResult.retCode);
        rst.put("descMsg", recordResult.descMsg);
        return rst;
    }

    /**
     * Deletes any file already at docPath/path, creates the parent folder, and writes the bitmap
     * at quality 100. Returns "_doc/" + path, or "" after printing an IOException.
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
     * Indexes 0 to 4 pick a sample rate in ascending order; for example, 3 gives 44100. Any other
     * index gives -1.
     */
    public int hyAudioSampleRate (int sampleRate) {
        int rate = -1;
        switch (sampleRate) {
            case 0:
                rate = 8000;
                break;
            case 1:
                rate = 16000;
                break;
            case 2:
                rate = 32000;
                break;
            case 3:
                rate = 44100;
                break;
            case 4:
                rate = 48000;
                break;
        }
        return rate;
    }

    /**
     * Codes 0 to 2 pass through unchanged; the switch only serves to turn every other code into
     * -1.
     */
    public int hyAudioVolumeType(int volumeType) {
        int type = -1;
        switch (volumeType) {
            case 0:
                type = 0;
                break;
            case 1:
                type = 1;
                break;
            case 2:
                type = 2;
                break;
        }
        return type;
    }

    /**
     * Only two codes are known: 0 stays 0 and 5 becomes 1, so codes 1 to 4 give -1.
     */
    public int hyAutoAdjustBitrateStrategy(int autoAdjustBitrateStrategy) {
        int retStrategy = -1;
        switch (autoAdjustBitrateStrategy) {
            case 0:
                retStrategy = 0;
                break;
            case 5:
                retStrategy = 1;
                break;
        }
        return retStrategy;
    }

    /**
     * Codes 0 and 1 pass through, but 2 becomes 3, so 2 is never returned. The room model maps
     * these same codes differently.
     */
    public int hyBeautyStyle(int beautyStyle) {
        int style = -1;
        switch (beautyStyle) {
            case 0:
                style = 0;
                break;
            case 1:
                style = 1;
                break;
            case 2:
                style = 3;
                break;
        }
        return style;
    }

    /**
     * Each index becomes a single bit, 1 << customMode; for example, 3 gives 8. Any other index
     * gives -1.
     */
    public int hyCustomMode(int customMode) {
        int mode = -1;
        switch (customMode) {
            case 0:
                mode = 1;
                break;
            case 1:
                mode = 2;
                break;
            case 2:
                mode = 4;
                break;
            case 3:
                mode = 8;
                break;
        }
        return mode;
    }

    /**
     * Swaps 0 and 1; any other code gives -1.
     */
    public int hyEncodeOpt(int encodeOpt) {
        int opt = -1;
        switch (encodeOpt) {
            case 0:
                opt = 1;
                break;
            case 1:
                opt = 0;
                break;
        }
        return opt;
    }

    /**
     * Codes 0 to 3 pass through unchanged; every other code gives -1.
     */
    public int hyHomeOrientation(int homeOrientation) {
        int orientation = -1;
        switch (homeOrientation) {
            case 0:
                orientation = 0;
                break;
            case 1:
                orientation = 1;
                break;
            case 2:
                orientation = 2;
                break;
            case 3:
                orientation = 3;
                break;
        }
        return orientation;
    }

    /**
     * Codes 0 to 2 pass through unchanged; every other code gives -1.
     */
    public int hyMirrorType(int mirror) {
        int t = -1;
        switch (mirror) {
            case 0:
                t = 0;
                break;
            case 1:
                t = 1;
                break;
            case 2:
                t = 2;
                break;
        }
        return t;
    }

    /**
     * Shifts each code up by one, from 0 to 1 through 2 to 3, so 0 is never returned and unknown
     * codes give -1.
     */
    public int hyPauseFlag(int pauseFlag) {
        int flag = -1;
        switch (pauseFlag) {
            case 0:
                flag = 1;
                break;
            case 1:
                flag = 2;
                break;
            case 2:
                flag = 3;
                break;
        }
        return flag;
    }

    /**
     * Returns the index times 90 degrees; for example, 2 gives 180. Indexes outside 0 to 3 give
     * -1.
     */
    public int hyRenderRotation(int rotation) {
        int r = -1;
        switch (rotation) {
            case 0:
                r = 0;
                break;
            case 1:
                r = 90;
                break;
            case 2:
                r = 180;
                break;
            case 3:
                r = 270;
                break;
        }
        return r;
    }

    /**
     * Returns the code plus one for codes 0 to 6; for example, 6 gives 7. Any other code gives -1.
     */
    public int hyVideoQuality(int videoQuality) {
        int quality = -1;
        switch (videoQuality) {
            case 0:
                quality = 1;
                break;
            case 1:
                quality = 2;
                break;
            case 2:
                quality = 3;
                break;
            case 3:
                quality = 4;
                break;
            case 4:
                quality = 5;
                break;
            case 5:
                quality = 6;
                break;
            case 6:
                quality = 7;
                break;
        }
        return quality;
    }

    /**
     * Codes 0 to 2 pass through, while 3 becomes 30; any other code gives -1.
     */
    public int hyVideoResolution(int resolution) {
        int res = -1;
        switch (resolution) {
            case 0:
                res = 0;
                break;
            case 1:
                res = 1;
                break;
            case 2:
                res = 2;
                break;
            case 3:
                res = 30;
                break;
        }
        return res;
    }
}
