package com.cyvorio.teacher.widgets;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.audio.bean.AudioStatus;
import com.solsabex.framework.log.Logger;
import com.cyvorio.wb.framework.utils.BaseApp;
import com.cyvorio.teacher.modules.common.AnswerStyleHelper;
import com.cyvorio.teacher.modules.homework.PicturePreviewFragment;
import com.cyvorio.teacher.modules.homework.correct2.AudioPlayer;
import com.cyvorio.teacher.modules.homework.correct2.PlayerListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class PreviewerWebView extends WebView {

    private BaseUIFragment fragment;

    private AudioPlayer audioPlayer;

    private PlayerListener audioListener;

    /**
     * Index of the most recently requested clip. The shared listener reads this field when a
     * callback arrives, so each state change is reported against the latest requested clip.
     */
    private int audioIndex;

    public PreviewerWebView(Context context) {
        this(context, null);
    }

    /**
     * defStyle is ignored; this delegates to the two-argument constructor.
     */
    public PreviewerWebView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    public PreviewerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                int index = url.lastIndexOf("?KNPIC");
                if (index != -1) {
                    url = url.substring(0, index);
                    openPicturePreview(url);
                } else {
                    try {
                        // hybrid request: hybird://method/<name>[?key=value&...]
                        String body = url.replace("hybird://method/", "").trim();
                        Logger.debug("shouldOverrideUrlLoading[body]: ", body);
                        if (body.indexOf("?") != -1) {//带参数的
                            String method = body.substring(0, body.indexOf("?"));
                            Logger.debug("shouldOverrideUrlLoading[method]: ", method);
                            String params = body.replace(method + "?", "");
                            Logger.debug("shouldOverrideUrlLoading[paramsString]: ", params);

                            if (!TextUtils.isEmpty(params)) {
                                // Each pair is split on "=", so values are still URL-encoded here.
                                // If a key appears twice, the later value overwrites the earlier
                                // one in the map.
                                String[] pramarray = params.split("&");
                                Map<String, String> paramsMap = new HashMap<>();
                                for (int i = 0; i < pramarray.length; i++) {
                                    String pram[] = pramarray[i].split("=");
                                    paramsMap.put(pram[0], pram[1]);
                                }

                                handleHybridMethod(method, paramsMap);
                            } else {//处理没有参数的情况
                                handleHybridMethod(method, new HashMap<String, String>());
                            }

                        } else {//不带参数的
                            String method = url.replace("hybird://method/", "");
                            handleHybridMethod(method, new HashMap<String, String>());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Returning true for every URL stops the WebView from navigating away from the
                // page on its own.
                return true;
            }
        });
        getSettings().setLoadWithOverviewMode(true);
    }

    /**
     * 处理特定的方法
     *
     * @param method
     */
    private void handleHybridMethod(String method, Map<String, String> params) {
        // Any method name other than "listen" is ignored.
        if (method.equals("listen")) {
            // audioIndex must be present and numeric. Otherwise Integer.valueOf throws, and the
            // URL handler catches it.
            final int index = Integer.valueOf(params.get("audioIndex"));
            audioIndex = index;
            String url = null;
            try {
                // The url parameter is still percent-encoded at this point, so it is decoded as
                // UTF-8 before it reaches the player.
                url = URLDecoder.decode(params.get("url"), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The player and listener are created once per view and reused for later clips, so
            // this view registers its listener only once.
            if (audioPlayer == null) {
                audioPlayer = (AudioPlayer) BaseApp.getAppContext().getSystemService("com.cyvorio.wb_audioPlayerservice");
                audioListener = new PlayerListener() {
                    @Override
                    public void onStatus(int status) {

                    }

                    @Override
                    public void onProgress(long progress, long total) {

                    }

                    @Override
                    public void onState(AudioStatus audioStatus, int status) {
                        Logger.debug("onStatus:" + status, "+ audioIndex:" + audioIndex);

                        // Statuses -1, 1, 5, 6 and 7, and any value not listed, send state "0" to
                        // the page. Statuses 2, 3 and 4 send state "2".
                        switch (status) {
                            case -1:
                            case 1:
                            case 5:
                            case 6:
                            case 7:
                                AnswerStyleHelper.callJavascript(PreviewerWebView.this, "changeAudioState", "0", "" + audioIndex);
                                break;
                            case 2:
                            case 3:
                            case 4:
                                AnswerStyleHelper.callJavascript(PreviewerWebView.this, "changeAudioState", "2", "" + audioIndex);
                                break;
                            default:
                                AnswerStyleHelper.callJavascript(PreviewerWebView.this, "changeAudioState", "0", "" + audioIndex);
                                break;
                        }
                    }
                };
                audioPlayer.getListeners().addListener(audioListener);
            }

            // State "1" is sent for the new index before playback starts.
            AnswerStyleHelper.callJavascript(this, "changeAudioState", "1", "" + index);

            audioPlayer.play(url);

        }
    }

    private void openPicturePreview(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        PicturePreviewFragment fragment = (PicturePreviewFragment) PicturePreviewFragment.instantiate(this.fragment.getActivity(), PicturePreviewFragment.class.getName(), args);
        this.fragment.navigateTo(fragment);
    }

    public void setFragment(BaseUIFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Detaches this view's listener from the shared player. This method does not stop playback.
     */
    public void releaseAudio() {
        if (audioPlayer != null) {
            audioPlayer.getListeners().removeListener(audioListener);
        }
    }

    /**
     * Sends state "0" for the last requested audio index.
     */
    public void resetAudioState() {
        AnswerStyleHelper.callJavascript(this, "changeAudioState", "0", "" + audioIndex);
    }

}
