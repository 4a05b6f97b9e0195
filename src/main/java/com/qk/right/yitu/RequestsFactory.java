/*
 * Builds request bodies for both API versions. The v2 audio request either points at a remote
 * address or carries the whole local file in Base64 with its MD5, after checking that the bytes
 * read match the file's size. The job request copies each option as given.
 */
package com.qk.right.yitu;

import android.util.Base64;

import com.qk.lib.common.BaseApplication;
import com.qk.right.yitu.api.ClientException;
import com.qk.right.yitu.api.ErrorCode;
import com.qk.right.yitu.model.PostAudioRequest;
import com.qk.right.yitu.model.PostAudioV1Request;
import com.qk.right.yitu.model.PostJobRequest;
import com.qk.right.yitu.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import unnamed.PathUtils;

/**
 * 生成识别接口的请求体
 */
public class RequestsFactory {

    /**
     * 旧版创建音频：分片数、整段音频的 md5、音频格式（如 "pcm"）
     */
    public PostAudioV1Request generatePostAudioRequest(int numOfParts, String md5, String aue) {
        return new PostAudioV1Request().numOfParts(numOfParts).md5(md5).aue(aue);
    }

    /**
     * 上传音频：格式取文件扩展名（无扩展名时为 pcm）。编辑页传入已上传音频的地址时，识别服务按地址取音频；
     * 传入本地文件时读取文件，音频数据以 Base64 放入请求
     */
    public PostAudioRequest generatePostAudioRequest(String inputFilePath) throws ClientException {
        PostAudioRequest request = new PostAudioRequest();
        int dot = inputFilePath.lastIndexOf('.');
        // The extension counts only when its dot comes after the last '/': "dir/a.WAV" gives
        // "wav", and "dir.x/a" gives "pcm".
        request.setAue(dot > inputFilePath.lastIndexOf('/') ? inputFilePath.substring(dot + 1).toLowerCase() : "pcm");
        // Any path starting with "http", including "https", is taken as a remote address, and
        // nothing is read locally.
        if (inputFilePath.startsWith("http")) {
            request.audioUrl = inputFilePath;
            return request;
        }
        File file = PathUtils.getFile(BaseApplication.appContext, inputFilePath);
        byte[] data = readFile(file);
        // readFile returns only what it managed to read, so a missing file, a directory or a
        // failed read fails this check and throws ClientException.
        if (!file.isFile() || data.length != file.length()) {
            throw new ClientException(ErrorCode.APP_RES_INVALID_PARAM);
        }
        // NO_WRAP keeps the Base64 text on one line for the JSON string.
        request.setAudioData(Base64.encodeToString(data, Base64.NO_WRAP));
        // The MD5 is taken from the file on disk, which reads the file a second time.
        request.setMd5(FileUtils.calculateMD5(file));
        return request;
    }

    /**
     * 创建识别任务
     */
    public PostJobRequest generataPostJobRequest(String audioId, Integer lang, Integer scene, List<String> useCustomWordsIds,
                                                 Boolean disfluency, Integer participleMode, Boolean timeStamp,
                                                 Integer numOfSpeakers, Integer minSentenceLength, Boolean separate) {
        PostJobRequest request = new PostJobRequest()
                .audioId(audioId)
                .lang(lang)
                .scene(scene)
                .disfluency(disfluency)
                .participleMode(participleMode)
                .timeStamp(timeStamp)
                .numOfSpeakers(numOfSpeakers)
                .minSentenceLength(minSentenceLength)
                .separate(separate);
        // Null custom word ids are not passed on; the other options are passed even when null.
        if (useCustomWordsIds != null) {
            request.useCustomWordsID(useCustomWordsIds);
        }
        return request;
    }

    /**
     * 文件的全部字节；读取失败时为空数组
     */
    public static byte[] readFile(File file) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // Reads in 8 KB chunks. If a read fails midway, the bytes read before the failure are
            // returned.
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed whether or not reading succeeded; errors on close are ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return out.toByteArray();
    }
}
