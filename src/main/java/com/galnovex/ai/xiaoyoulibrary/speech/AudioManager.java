/*
 * Wraps one iFlytek SpeechRecognizer in a lazily built singleton, set up either for live dictation
 * with caller-given silence limits or for transcribing supplied audio. Both getInstance variants
 * build the instance once and afterwards only reapply their own parameter set to the shared
 * recognizer, so the last variant called decides the mode. Callers set a RecognizerListener and
 * then call prepareAudio, which starts a session and, when a path is given, writes the whole file
 * or Base64 payload in one go before ending input. The mIat field is the shared state that every
 * public method checks for null.
 */
package com.galnovex.ai.xiaoyoulibrary.speech;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.GrammarListener;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class AudioManager {

    // Speech recognizer object 语音识别器对象
    private SpeechRecognizer mIat = null;
    /**
     * Passed as is to every startListening call, so it should be set before prepareAudio.
     */
    private RecognizerListener mRecognizerListener;
    /**
     * 云端语法id
     */
    private String mCloudGrammarID;
    /**
     * Grammar text loaded from assets by setWakeUpGrammar and handed to buildGrammar.
     */
    private String mCloudGrammar = null;
    // Engine type 引擎类型
    private String mEngineType = SpeechConstant.TYPE_CLOUD;
    private boolean isPrepare;
    /**
     * 单例实例
     */
    private static AudioManager mInstance;

    /**
     * Live-dictation setup; the empty audio source argument keeps setParam from setting
     * audio_source.
     */
    private AudioManager(Context context, String vadBos, String vadEos, String utilityParams) {
        // 初始化识别无UI识别对象
        // 使用SpeechRecognizer对象，可根据回调消息自定义界面；
        setParam(context, vadBos, vadEos, "", utilityParams);

    }

    /**
     * File-transcription setup; every parameter comes from setFileStreamParam.
     */
    private AudioManager(Context context, String uri, String utilityParams) {
        setFileStreamParam(context, uri, utilityParams);
    }

    //单例获得该实例对象
    public static AudioManager getInstance(Context context, String vadBos, String vadEos, String utilityParams) {
        // An instance whose recognizer was never created is discarded so that a fresh construction
        // retries initSpeech.
        if (mInstance != null && mInstance.mIat == null) {
            mInstance = null;
        }
        if (mInstance == null) {
            synchronized (AudioManager.class) {
                if (mInstance == null) {
                    mInstance = new AudioManager(context, vadBos, vadEos, utilityParams);

                }
            }
        } else {
            // Reuse only resets the recognizer's parameters, which replaces any file-stream setup
            // left by the other getInstance.
            mInstance.setParam(context, vadBos, vadEos, "", utilityParams);
        }
        return mInstance;
    }

    //单例获得该实例对象
    public static AudioManager getInstance(Context context, String uri, String utilityParams) {
        if (mInstance != null && mInstance.mIat == null) {
            mInstance = null;
        }
        if (mInstance == null) {
            synchronized (AudioManager.class) {
                if (mInstance == null) {
                    mInstance = new AudioManager(context, uri, utilityParams);

                }
            }
        } else {
            // Reuse switches the shared recognizer back to the file-stream setup, replacing any
            // dictation parameters.
            mInstance.setFileStreamParam(context, uri, utilityParams);
        }
        return mInstance;
    }

    public void setmRecognizerListener(RecognizerListener mRecognizerListener) {
        this.mRecognizerListener = mRecognizerListener;
    }


    private SpeechRecognizer initSpeech(Context context, String utilityParams) {
        // The forced-login pair is appended after a comma, so utilityParams should be a
        // comma-separated key=value list that this pair extends.
        SpeechUtility.createUtility(context.getApplicationContext(), utilityParams + "," + SpeechConstant.FORCE_LOGIN + "=true");
        // 初始化识别对象
        mIat = SpeechRecognizer.createRecognizer(context, new InitListener() {
            @Override
            public void onInit(int code) {
                // A failed init code is not reported; the recognizer returned below is used either
                // way.
                if (code != ErrorCode.SUCCESS) {
                    return;
                }
            }
        });
        return mIat;
    }

    public boolean isListening() {
        return mIat == null ? false : mIat.isListening();
    }

    /**
     * 读取asset目录下文件。
     *
     * @return content
     */
    public static String readFile(Context mContext, String file, String code) {
        int len = 0;
        byte[] buf = null;
        String result = "";
        try {
            // The whole asset is read in one call sized by available(); any exception is printed
            // and yields "", never null.
            InputStream in = mContext.getAssets().open(file);
            len = in.available();
            buf = new byte[len];
            in.read(buf, 0, len);
            in.close();

            result = new String(buf, code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 设置唤醒命令词
     */
    public void setWakeUpGrammar(Context context, GrammarListener grammarListener) {
        // A missing asset gives "", which is still passed to buildGrammar; mIat must already
        // exist, so getInstance has to run first.
        mCloudGrammar = readFile(context, "wake_grammar_sample.abnf", "utf-8");
        //指定引擎类型
        if (mEngineType.equals(SpeechConstant.TYPE_CLOUD)) {
            // mEngineType is never reassigned in this class, so this branch always runs.
            mIat.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType);
            mIat.setParameter(SpeechConstant.TEXT_ENCODING, "utf-8");

            mIat.buildGrammar("abnf", mCloudGrammar, grammarListener);
        }
    }

    /**
     * 语音识别参数设置
     **/
    public void setParam(Context context, String vadBos, String vadEos, String audioSource, String utilityParams) {
        // Creates the recognizer on first use; the second check stops all configuration if
        // creation returned null.
        if (mIat == null) {
            mIat = initSpeech(context, utilityParams);
        }
        if (mIat == null) {
            return;
        }
        // 清空参数
        mIat.setParameter(SpeechConstant.PARAMS, null);
        // 设置听写引擎
        mIat.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
        // 设置返回结果格式
        mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");

        // The language is fixed, so the else branch always runs: LANGUAGE zh_cn with ACCENT
        // mandarin.
        String lag = "mandarin";
        if (lag.equals("en_us")) {
            // 设置语言
            mIat.setParameter(SpeechConstant.LANGUAGE, "en_us");
        } else {
            // 设置语言
            mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
            // 设置语言区域
            mIat.setParameter(SpeechConstant.ACCENT, lag);
        }
        // 设置语音开始识别前等待音频时长
        mIat.setParameter(SpeechConstant.VAD_BOS, vadBos);
        // 设置语音后端点检测
        mIat.setParameter(SpeechConstant.VAD_EOS, vadEos);
        // 设置标点符号
        mIat.setParameter(SpeechConstant.ASR_PTT, "0");
        mIat.setParameter("dwa", "wpgs");

        // Both callers in this class pass "", so live dictation keeps the SDK's default audio
        // source.
        if (!TextUtils.isEmpty(audioSource)) {
            mIat.setParameter("audio_source", "-1");
        }

    }

    /**
     * 音频文件转文字参数设置
     */
    public void setFileStreamParam(Context context, String uri, String utilityParams) {
        // Same lazy creation as setParam, with configuration skipped if it fails.
        if (mIat == null) {
            mIat = initSpeech(context, utilityParams);
        }
        if (mIat == null) {
            return;
        }
        // 清空参数
        mIat.setParameter(SpeechConstant.PARAMS, null);

        // 设置听写引擎
        mIat.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
        // 设置返回结果格式
        mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");

        // Fixed to Chinese, so the else branch sets zh_cn with the mandarin accent.
        String language = "zh_cn";
        if (language.equals("en_us")) {
            // 设置语言
            mIat.setParameter(SpeechConstant.LANGUAGE, "en_us");
            mIat.setParameter(SpeechConstant.ACCENT, null);
        } else {
            // 设置语言
            mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");

            // 设置语言区域
            mIat.setParameter(SpeechConstant.ACCENT, "mandarin");
        }

        // 设置语音开始识别前等待音频时长
        mIat.setParameter(SpeechConstant.VAD_BOS, "10000");
        // 设置语音后端点检测
        mIat.setParameter(SpeechConstant.VAD_EOS, "10000");
        // 语音最长输入时长
        mIat.setParameter("speech_timeout", "10000");
        // 设置标点符号
        mIat.setParameter(SpeechConstant.ASR_PTT, "1");
        // 设置音频格式
        mIat.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");

        // With audio_source -1 the audio is supplied through writeAudio in startSpeechRecorder
        // instead of being recorded.
        mIat.setParameter("audio_source", "-1");

    }

    /**
     * Starts a session with the stored listener; for a given path the whole audio is written at
     * once, then stopListening ends input so the engine finishes, while missing audio cancels the
     * session.
     */
    public void startSpeechRecorder(String path, boolean isBase64) {
        if (mIat == null) {
            return;
        }
        int ret = mIat.startListening(mRecognizerListener);
        if (ret != ErrorCode.SUCCESS) {
            Log.v("startSpeechRecorder", "success");
        } else {
            // An empty path returns with the session still open, which is the live-dictation case.
            if(TextUtils.isEmpty(path)){
                return;
            }
            byte[] audioBytes = null;
            // The path holds Base64 audio text when isBase64 is true, otherwise a file system
            // path.
            if (isBase64){
                audioBytes = getByte(path);
                if (audioBytes != null) {
                    // 一次性写
                    mIat.writeAudio(audioBytes, 0, audioBytes.length);
                    // Notify EOS to recognizer engine。
                    mIat.stopListening();
                } else {
                    // 如果没找到音频文件，取消本次会话
                    mIat.cancel();
                }
            }else{
                audioBytes = readAudioFile(path);
                if (audioBytes != null) {
                    // 一次性写
                    mIat.writeAudio(audioBytes, 0, audioBytes.length);
                    // Notify EOS to recognizer engine。
                    mIat.stopListening();
                } else {
                    // 如果没找到音频文件，取消本次会话
                    mIat.cancel();
                }
            }

        }
    }

    private byte[] getByte(String value) {
        // Malformed input gives null, which makes the caller cancel the session.
        try {
            return Base64.decode(value, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The file is read in one call sized by available(); a missing file or an IOException is
     * printed and gives null, which makes startSpeechRecorder cancel.
     */
    public static byte[] readAudioFile(String path) {
        try {
            InputStream instream = null;
            try {
              instream = new FileInputStream(new File(path));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (instream != null) {
                // prepare the file for reading
                byte[] buffer = new byte[instream.available()];
                instream.read(buffer);
                instream.close();
                return buffer;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void prepareAudio(String filePath) {
        // The one-argument form always treats its argument as a file path.
        startSpeechRecorder(filePath,false);
    }
    public void prepareAudio(String filePath,boolean isBase64) {
        startSpeechRecorder(filePath,isBase64);
    }

    public void cancel() {
        // Null-safe, so it is harmless before getInstance or after a failed recognizer creation.
        if(mIat!=null){
            mIat.cancel();
        }
    }

    public void stopListening(){
        if(mIat!=null){
            mIat.stopListening();
        }
    }
}
