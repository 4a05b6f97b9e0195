/*
 * Runs speech recognition on a local audio file and turns the recognized sentences into timed
 * subtitle segments with pixel offsets. recognitionType picks one of two flows. The newer flow
 * uploads the file with an async callback, then polls the job result on a fresh thread. The older
 * flow runs blocking calls in order: create audio, upload one part, create job, then poll. Both
 * flows end in splitResponse, which fills the shared srtBeanList and hands it to
 * mRecognizerResultListener, or they call onFail. setMaxTime and setRecognizerResultListener must
 * be called before recognition starts, or end times are clamped to 0 and results are dropped.
 */
package com.qk.right.yitu;

import android.app.Activity;

import com.qk.lib.common.BaseApplication;
import com.qk.right.yitu.api.ClientException;
import com.qk.right.yitu.model.CommonResponse;
import com.qk.right.yitu.model.DetailBean;
import com.qk.right.yitu.model.GetJobResultResponse;
import com.qk.right.yitu.model.GetJobResultResponseV1;
import com.qk.right.yitu.model.PostAudioRequest;
import com.qk.right.yitu.model.PostAudioResponse;
import com.qk.right.yitu.model.PostAudioV1Request;
import com.qk.right.yitu.model.PostAudioV1Response;
import com.qk.right.yitu.model.PostJobRequest;
import com.qk.right.yitu.model.PostJobResponse;
import com.qk.right.yitu.model.ResultSentenceV1;
import com.qk.right.yitu.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.CollectionUtils;
import unnamed.LogUtil2;
import unnamed.PathUtils;
import unnamed.Segment;

public class AudioRecognitionHelper {


    /**
     * Created once per helper in initClient, so its base path and credentials are fixed by the
     * recognitionType given to the constructor.
     */
    public LongAudioClient longAudioClient;
    public final RequestsFactory requestsFactory = new RequestsFactory();

    public static String TAG = "AudioRecognitionHelper";

    public Activity mContext;
    /**
     * Value 1 selects the older flow in splitResponse, which casts to GetJobResultResponseV1. Any
     * other value casts to GetJobResultResponse. The same value is passed to LongAudioClient to
     * choose the base path.
     */
    public int recognitionType = 0;

    /**
     * splitResponse clears and refills this one list and returns it, so a listener that keeps the
     * list sees it emptied and rewritten by the next result.
     */
    public List<Segment> srtBeanList = new ArrayList<>();
    /**
     * Only waitJobComplete writes this: it resets it to false at the start of each poll and sets
     * it to true once a finished result is delivered.
     */
    public boolean isSuccess = false;
    public static AudioRecognitionHelper instance;
    public RecognizerResultListener mRecognizerResultListener;
    /**
     * Upper bound in milliseconds for segment end times. It stays 0 until setMaxTime is called,
     * and while it is 0 every short sentence gets an end time of 0.
     */
    public int mTotalMillisecondInMix;
    /**
     * Width in pixels that represents 8000 ms of audio when segment offsets are computed.
     */
    public int widthScreen;

    /**
     * Remaining re-polls for the newer flow. getSpeechResult resets it to 5, and each unfinished
     * poll result decrements it.
     */
    public int retryCount = 5;

    /**
     * Builds the client straight away, so type must be final by construction time. getInstance
     * rebuilds the helper whenever type changes.
     */
    public AudioRecognitionHelper(Activity context, int type, int width) {
        mContext = context;
        recognitionType = type;
        widthScreen = width;
        initClient(recognitionType);
    }

    /**
     * Double-checked locking that reuses the cached helper only when context, type and width are
     * all unchanged. A change to any one of them replaces the shared instance, together with its
     * listener, max time and segment list.
     */
    public static AudioRecognitionHelper getInstance(Activity context, int type, int width) {
        if (instance == null || instance.mContext != context || instance.recognitionType != type || instance.widthScreen != width) {
            synchronized (AudioRecognitionHelper.class) {
                if (instance == null || instance.mContext != context || instance.recognitionType != type || instance.widthScreen != width) {
                    instance = new AudioRecognitionHelper(context, type, width);
                }
            }
        }
        return instance;
    }

    /**
     * 初始化识别客户端
     */
    private void initClient(int type) {
        // 语音识别服务的开发者 ID 与密钥
        int DEV_ID = 0;
        // These credentials go to LongAudioClient, which signs every request with an HMAC of the
        // developer ID and the current timestamp.
        String DEV_KEY = "YOUR_DEV_KEY";
        longAudioClient = new LongAudioClient(type, DEV_ID, DEV_KEY);
    }


    /**
     * 识别说话内容
     * reqs : asrJobJobIdPlainGet
     *
     * @param tasFile 本地语音路径
     */
    public void recognizerAudio(String tasFile) {
        try {
            // Upload is asynchronous. Both the success and failure callbacks arrive later, on
            // whatever thread the client's callback uses.
            v2AsrAudioPostTest(tasFile, new ApiCallback<PostAudioResponse>() {
                @Override
                public void onFailure(ApiException e, int statusCode, Map<String, List<String>> responseHeaders) {
                    LogUtil2.debug("asrPostAudio", "asrPostAudio onFailure" + statusCode);
                    if (mRecognizerResultListener != null) {
                        mRecognizerResultListener.onFail();
                    }
                }

                @Override
                public void onSuccess(PostAudioResponse result, int statusCode, Map<String, List<String>> responseHeaders) {
                    LogUtil2.debug("asrPostAudio", "asrPostAudio onSuccess" + result.toString());
                    // Polling sleeps 2 s per attempt, so it runs on its own thread rather than
                    // holding up the upload callback.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getSpeechResult(result, 3);
                        }
                    }).start();
                }

                @Override
                public void onUploadProgress(long bytesWritten, long contentLength, boolean done) {

                }

                @Override
                public void onDownloadProgress(long bytesRead, long contentLength, boolean done) {

                }
            });

        } catch (ApiException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the retry budget before each new job. The polling then issues one request plus up to
     * 5 re-polls before giving up.
     */
    private void getSpeechResult(PostAudioResponse result, int i) {
        try {
            retryCount = 5;
            waitJobComplete(result.getTaskId(), 1);
        } catch (ApiException e) {
            e.printStackTrace();
        }
    }

    /**
     * 识别说话内容--旧版接口
     * reqs : asrJobJobIdPlainGet
     *
     * @param tasFile 本地语音路径
     */
    public void recognizerV1Audio(String tasFile) {

        try {
            // Creates the audio record using engine 1, format "pcm" and the MD5 of the resolved
            // file. The returned audio ID ties the later part upload and job creation together.
            String audioId = v1AsrAudioPost(1, "pcm", FileUtils.calculateMD5(PathUtils.getFile(BaseApplication.appContext, tasFile)));
            if (audioId == null) {
                if (mRecognizerResultListener != null) {
                    mRecognizerResultListener.onFail();
                }
                return;
            }
            int partIndex = 0;

            // The whole file is sent as part 0. Upload errors are only printed, so the flow goes
            // on to job creation regardless.
            v1AsrAudioPartPut(tasFile, audioId, partIndex);

            String jobId = v1AsrJobPost(audioId);
            if (jobId == null) {
                if (mRecognizerResultListener != null) {
                    mRecognizerResultListener.onFail();
                }
                return;
            }

            // Passing 3 gives four polls, with i going 3, 2, 1, 0, and 2 s between them.
            waitV1JobComplete(jobId, 3);
        } catch (ApiException e) {
            e.printStackTrace();
        }
    }


    /**
     * 切割识别出的字
     * @param object 识别结果
     * @return List<Segment>
     */
    private List<Segment> splitResponse(Object object) {
        // A null result returns the shared list unchanged, so the caller receives the previous
        // segments.
        if (object != null) {
            if (recognitionType == 1) {
                //旧版 接口
                GetJobResultResponseV1 tasResult = (GetJobResultResponseV1) object;
                srtBeanList.clear();
                if (tasResult != null) {
                    ResultSentenceV1 resultSentence = tasResult.getResultSentence();
                    List<Integer> times = resultSentence.getStartTimes();
                    List<Integer> endtimes = resultSentence.getEndTimes();
                    List<String> sentences = resultSentence.getSentences();
                    // start times, end times and sentences are read by the same index i, so the
                    // three lists are expected to be the same size.
                    for (int i = 0; i < resultSentence.getStartTimes().size(); i++) {
                        // With Java's default regex flags, \p{Punct} matches only ASCII
                        // punctuation, so full-width punctuation stays in the text.
                        String text = sentences.get(i).replaceAll("\\p{Punct}", "");
                        // java默认为UTF-16，每个字符占两个字节
                        int length = text.length();
                        // Splits long text into nearly equal pieces of at most 15 chars. Example:
                        // length 40 gives textMod = 3 and width = 13. The loop cuts 13, then 13,
                        // and stops at 14 remaining, which becomes the last piece (13, 13, 14).
                        if (length > 15) {
                            int textMod = length / 15 + 1;
                            int width = length / textMod;
                            int handlecharLength = length;
                            List<String> cuttextList = new ArrayList<>();
                            while (handlecharLength > 15) {
                                cuttextList.add(text.substring(0, width));
                                text = text.substring(width);
                                handlecharLength = text.length();

                            }
                            if (handlecharLength > 0) {
                                cuttextList.add(text);
                            }
                            int duration = endtimes.get(i) - times.get(i);
                            // Duration per piece uses the sentence length before punctuation was
                            // stripped. The last piece reuses this same step even if it is longer
                            // than width.
                            float eachTime = (float) duration / sentences.get(i).length() * width; // 切割后每段文字的时长
                            for (int j = 0; j < cuttextList.size(); j++) {
                                Segment srtBean = new Segment();
                                srtBean.setStartTime(times.get(i) + j * eachTime);
                                float endTime = times.get(i) + (j + 1) * eachTime;
                                // Clamping applies only when a piece runs past the sentence end.
                                // It then takes the smaller of the sentence end and the total mix
                                // length.
                                if (endTime > endtimes.get(i)) {
                                    endTime = Math.min(endtimes.get(i), mTotalMillisecondInMix);
                                }
                                srtBean.setEndTime(endTime);
                                srtBean.setText(cuttextList.get(j));

                                // The screen width spans 8000 ms. Example: width 1080 gives 0.135
                                // px/ms, so a start time of 2600 ms becomes a start offset of
                                // -351. Offsets are negative, so later times sit further left.
                                float pixels_p_ms = widthScreen / 8000F;
                                LogUtil2.debug("jimwind", "setBgData pixels_p_ms " + pixels_p_ms);
                                srtBean.setStartOffset(-srtBean.getStartTime() * pixels_p_ms);
                                srtBean.setEndOffset(-srtBean.getEndTime() * pixels_p_ms);
                                srtBeanList.add(srtBean);
                            }
                        } else {
                            Segment srtBean = new Segment();
                            srtBean.setStartTime(times.get(i));
                            // Short sentences are always clamped to the mix length, unlike split
                            // pieces.
                            float endTime = Math.min(endtimes.get(i), mTotalMillisecondInMix);
                            srtBean.setEndTime(endTime);
                            srtBean.setText(sentences.get(i).replaceAll("\\p{Punct}", ""));

                            float pixels_p_ms = widthScreen / 8000F;
                            LogUtil2.debug("jimwind", "setBgData pixels_p_ms " + pixels_p_ms);
                            srtBean.setStartOffset(-srtBean.getStartTime() * pixels_p_ms);
                            srtBean.setEndOffset(-srtBean.getEndTime() * pixels_p_ms);
                            srtBeanList.add(srtBean);
                        }
                    }
                }
            } else {
                //新版 长音频接口
                GetJobResultResponse tasResultV2 = (GetJobResultResponse) object;
                srtBeanList.clear();
                // Each level is checked, so a missing data, speech result or empty detail list
                // leaves the list cleared and returns it empty.
                if (tasResultV2 != null && tasResultV2.getData() != null && tasResultV2.getData().getSpeechResult() != null && !CollectionUtils.isEmpty(tasResultV2.getData().getSpeechResult().getDetail())) {
                    List<DetailBean> detailBeanList = tasResultV2.getData().getSpeechResult().getDetail();
                    for (int i = 0; i < detailBeanList.size(); i++) {
                        float pixels_p_ms = widthScreen / 8000F;
                        DetailBean detailBean = detailBeanList.get(i);
                        String text = detailBean.getSentences().replaceAll("\\p{Punct}", "");
                        // java默认为UTF-16，每个字符占两个字节
                        int length = text.length();
                        if (length > 15) {
                            int textMod = length / 15 + 1;
                            int width = length / textMod;
                            int handlecharLength = length;
                            List<String> cuttextList = new ArrayList<>();
                            while (handlecharLength > 15) {
                                cuttextList.add(text.substring(0, width));
                                text = text.substring(width);
                                handlecharLength = text.length();

                            }
                            if (handlecharLength > 0) {
                                cuttextList.add(text);
                            }
                            int duration = detailBean.getEndTime() - detailBean.getStartTime();
                            // Example: duration 8000 ms over length 40 with width 13 gives 2600 ms
                            // per piece. The three pieces cover 0–2600, 2600–5200 and 5200–7800,
                            // and none goes past 8000, so none is clamped.
                            float eachTime = (float) duration / length * width; // 切割后每段文字的时长
                            for (int j = 0; j < cuttextList.size(); j++) {
                                Segment srtBean = new Segment();
                                srtBean.setStartTime(detailBean.getStartTime() + j * eachTime);
                                float endTime = detailBean.getStartTime() + (j + 1) * eachTime;
                                if (endTime > detailBean.getEndTime()) {
                                    endTime = Math.min(detailBean.getEndTime(), mTotalMillisecondInMix);
                                }
                                srtBean.setEndTime(endTime);
                                srtBean.setText(cuttextList.get(j));

                                LogUtil2.debug("jimwind", "setBgData pixels_p_ms " + pixels_p_ms);
                                srtBean.setStartOffset(-srtBean.getStartTime() * pixels_p_ms);
                                srtBean.setEndOffset(-srtBean.getEndTime() * pixels_p_ms);
                                srtBeanList.add(srtBean);
                            }
                        } else {
                            Segment srtBean = new Segment();
                            srtBean.setStartTime(detailBean.getStartTime());
                            float endTime = Math.min(detailBean.getEndTime(), mTotalMillisecondInMix);
                            srtBean.setEndTime(endTime);
                            srtBean.setText(detailBean.getSentences().replaceAll("\\p{Punct}", ""));

                            LogUtil2.debug("jimwind", "setBgData pixels_p_ms " + pixels_p_ms);
                            srtBean.setStartOffset(-srtBean.getStartTime() * pixels_p_ms);
                            srtBean.setEndOffset(-srtBean.getEndTime() * pixels_p_ms);
                            srtBeanList.add(srtBean);
                        }
                    }
                }
            }
        }
        return srtBeanList;
    }

    /**
     * Must be set before results arrive, because splitResponse reads it on every segment.
     */
    public void setMaxTime(int mTotalMillisecondInMix) {
        this.mTotalMillisecondInMix = mTotalMillisecondInMix;
    }

    public void setRecognizerResultListener(RecognizerResultListener mRecognizerResultListener) {
        this.mRecognizerResultListener = mRecognizerResultListener;
    }


    /**
     * 模拟轮询
     *
     * @param jobId           jobId
     * @param waitMillisecond 未使用
     * @throws ApiException 异常
     */
    public void waitJobComplete(String jobId, int waitMillisecond) throws ApiException {
        // Issues one async status request. Finished results and retries are both handled inside
        // the callback, and retries call this method again.
        isSuccess = false;
        v2AsrJobJobIdPlainGetTest(jobId, new ApiCallback<GetJobResultResponse>() {
            @Override
            public void onFailure(ApiException e, int i, Map<String, List<String>> map) {
                if (mRecognizerResultListener != null) {
                    mRecognizerResultListener.onFail();
                }
            }

            @Override
            public void onSuccess(GetJobResultResponse getJobResultResponse, int i, Map<String, List<String>> map) {
                // rtn 0 together with status code 3 is treated as finished. Any other combination
                // counts as not ready and uses up one retry.
                if (getJobResultResponse.getRtn() == 0 && getJobResultResponse.getData().getStatusCode() == 3) {
                    System.out.println(getJobResultResponse.getData());
                    LogUtil2.debug("onUploadFiles", "onSuccess :" + getJobResultResponse.getData());
                    if (mRecognizerResultListener != null) {
                        mRecognizerResultListener.onSuccess(splitResponse(getJobResultResponse));
                    }
                    isSuccess = true;
                } else {
                    try {
                        // After the budget reaches 0, the listener gets onFail and polling stops.
                        if (retryCount == 0) {
                            if (mRecognizerResultListener != null) {
                                mRecognizerResultListener.onFail();
                            }
                            return;
                        }

                        try {
                            Thread.sleep(2000);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        retryCount--;
                        LogUtil2.debug("onUploadFiles", "GetJobResultResponse :"
                                + getJobResultResponse.getData() + "---" + retryCount);
                        // Each retry recurses from inside the callback after a 2 s sleep, so the
                        // retries run on the callback's thread.
                        waitJobComplete(jobId, 0);

                    } catch (ApiException e1) {
                        e1.printStackTrace();
                    }
                }
            }

            @Override
            public void onUploadProgress(long bytesWritten, long contentLength, boolean done) {

            }

            @Override
            public void onDownloadProgress(long bytesRead, long contentLength, boolean done) {

            }
        });
        // This sleep follows the request being sent and does not wait for the callback to fire.
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 模拟轮询
     *
     * @param jobId           jobId
     * @param waitMillisecond 轮询次数
     * @throws ApiException 异常
     */
    public void waitV1JobComplete(String jobId, int waitMillisecond) throws ApiException {
        // Makes waitMillisecond + 1 attempts. A null response, meaning the request failed, stops
        // polling at once and ends in onFail.
        for (int i = waitMillisecond; i >= 0; i--) {
            GetJobResultResponseV1 resp = v1AsrJobJobIdPlainGet(jobId);
            if (resp == null) {
                break;
            }
            int jobStatus = resp.getJobStatus();
            System.out.println(resp.toString());
            // The early return happens only when a listener is set. Otherwise polling continues
            // through every remaining attempt and then reaches the onFail check.
            if (jobStatus == 3) {
                System.out.println(resp.getResultText());
                if (mRecognizerResultListener != null) {
                    mRecognizerResultListener.onSuccess(splitResponse(resp));
                    return;
                }
            }

            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
        if (mRecognizerResultListener != null) {
            mRecognizerResultListener.onFail();
        }
    }


    public String v1AsrJobPost(String audioId) throws ApiException {

        try {
            System.out.println("Start to post a job");

            // The job options are fixed here, and the fourth argument to the request factory is
            // always null.
            final Integer jobMode = 1;
            final Integer jobPriority = 0;
            final Boolean jobEnabled = false;
            final Integer jobLevel = 3;
            final Boolean jobVerbose = true;
            final Integer jobChannel = 1;
            final Integer jobRank = 2;
            final Boolean jobSkipped = false;

            PostJobRequest postJobRequest = requestsFactory.generataPostJobRequest(audioId, jobMode, jobPriority,
                    null, jobEnabled, jobLevel, jobVerbose, jobChannel, jobRank, jobSkipped);
            PostJobResponse jobResp = null;

            jobResp = longAudioClient.asrV1JobPost(postJobRequest);

            System.out.println(jobResp.toString());
            String jobId = jobResp.getJobId();
            System.out.println("job id = " + jobId);
            return jobId;
        } catch (ClientException e) {
            e.printStackTrace();
        }
        // A ClientException yields null, which recognizerV1Audio treats as failure.
        return null;
    }

    /**
     * Returns null when the client throws ClientException, for example when jobId is blank.
     */
    public GetJobResultResponseV1 v1AsrJobJobIdPlainGet(String jobId) throws ApiException {

        GetJobResultResponseV1 jobResultResp = null;
        try {
            jobResultResp = longAudioClient.asrV1JobJobIdPlainGet(jobId);
            System.out.println(jobResultResp.toString());

        } catch (ClientException e) {
            e.printStackTrace();
        }

        return jobResultResp;
    }

    public void v1AsrAudioPartPut(String inputFile, String audioId, Integer partIndex)
            throws ApiException {

        try {
            System.out.println("Start to upload an aduio sclice, partIndex: " + partIndex);
            CommonResponse resp = null;
            File partFile = new File(inputFile);
            // The file is sent as given, while the client computes its MD5 from the path resolved
            // through PathUtils.
            resp = longAudioClient.asrV1AudioPartPut(partFile, audioId, partIndex);
            System.out.println(resp.toString());
        } catch (ClientException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns null on ClientException, so callers must check for null before using the audio ID.
     */
    public String v1AsrAudioPost(final int engineId, final String audioFormat, final String md5) throws ApiException {

        try {
            System.out.println("Start to create an aduio");
            PostAudioV1Response audioResp = null;
            PostAudioV1Request postAudioReq = null;
            // The MD5 lets the service match the later part upload to this audio record.
            postAudioReq = requestsFactory.generatePostAudioRequest(engineId, md5, audioFormat);
            audioResp = longAudioClient.asrV1PostAudio(postAudioReq);

            System.out.println(audioResp.toString());
            String audioId = audioResp.getAudioId();
            System.out.println("audio id = " + audioId);

            return audioId;
        } catch (ClientException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void v2AsrAudioPostTest(final String inputFilePath, final ApiCallback<PostAudioResponse> apiCallback) throws ApiException {
        try {
            System.out.println("Start to create an aduio");
            PostAudioRequest postAudioReq = requestsFactory.generatePostAudioRequest(inputFilePath);
            longAudioClient.asrPostAudio(postAudioReq, apiCallback);
        } catch (ClientException e) {
            e.printStackTrace();
            // A synchronous client error never reaches apiCallback, so the listener is told here
            // instead.
            if (mRecognizerResultListener != null) {
                mRecognizerResultListener.onFail();
            }
        }
    }

    public void v2AsrJobJobIdPlainGetTest(String jobId, ApiCallback<GetJobResultResponse> apiCallback) throws ApiException {
        try {
            // A ClientException here, such as one for a blank jobId, is only printed, and the
            // listener is not notified.
            longAudioClient.asrV2JobJobIdPlainGet(jobId, apiCallback);
        } catch (ClientException e) {
            e.printStackTrace();
        }
    }
}
