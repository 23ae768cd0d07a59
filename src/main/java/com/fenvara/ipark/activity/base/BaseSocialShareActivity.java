/*
 * Sets up the WeChat API when each activity is created and turns WeChat responses into toasts. It
 * offers helpers that share a link to WeChat or QQ, or share text and an optional image to a
 * chosen app through an ACTION_SEND intent. WeChat sharing builds a webpage message and, when an
 * image is given, loads it through Glide and attaches a 150x150 PNG thumbnail. It then sends the
 * message to a chat or the timeline. api is created in onCreate, so onNewIntent and weChatShareUrl
 * depend on it being set.
 */
package com.fenvara.ipark.activity.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.fenvara.ipark.R;
import com.fenvara.ipark.enums.App;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;

import timber.log.Timber;

public class BaseSocialShareActivity extends BaseActivity implements IWXAPIEventHandler {
    /**
     * Null until onCreate runs.
     */
    protected IWXAPI api;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String APP_ID = getString(R.string.wechat_app_id);
        api = WXAPIFactory.createWXAPI(this, APP_ID);
        // The same id creates and registers the API, so WeChat can route results back to this app.
        api.registerApp(APP_ID);
        // Lets the launching intent deliver any WeChat request or response to onReq or onResp.
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Timber.w("WeChat>>>>>>>>>>> onReq(%s)", baseReq);
        Toast.makeText(this, "", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Timber.w("WeChat>>>>>>>>>>> onResp(%s)", baseResp);
        String result;

        // Only the three listed codes get their own message; any other, such as a send failure,
        // shows "unknown error".
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = "auth denied";
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = "cancel";
                break;
            case BaseResp.ErrCode.ERR_OK:
                result = "success";
                break;
            default:
                result = "unknown error";
                break;
        }

        Toast.makeText(this, result, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent keeps getIntent current, and handleIntent routes WeChat callbacks
        // that arrive while the activity is already running.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * titleId is a string resource; timeline true posts to the WeChat timeline scene, and false
     * sends to a chat session.
     */
    protected void weChatShareUrl(int titleId, final Uri imageUri, String url,
                                  final boolean timeline) {
        WXWebpageObject webpageObject = new WXWebpageObject(url);
        final WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = getString(titleId);
        // With an image, sending waits for Glide's asynchronous load and happens only in
        // onResourceReady, which runs once the load succeeds.
        if (imageUri != null) {
            // The application context ties the load to the app's lifetime rather than this
            // activity's.
            Glide.with(getApplicationContext()).load(imageUri).asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap>
                                glideAnimation) {
                            // Scales to exactly 150x150 whatever the aspect ratio, so a 1200x800
                            // image is squeezed to 150x150 with filtering.
                            Bitmap thumbBmp = Bitmap.createScaledBitmap(resource, 150, 150, true);
                            msg.thumbData = bmpToByteArray(thumbBmp, true);
                            thumbBmp.recycle();
                            send(msg, timeline);
                        }
                    });
        } else {
            send(msg, timeline);
        }
    }

    private void send(WXMediaMessage msg, boolean timeline) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is "webpage" followed by the current milliseconds, which gives each
        // request its own id.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        if (timeline) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        // The result only says whether the request was handed to WeChat; the user's outcome
        // arrives later through onResp.
        boolean sent = api.sendReq(req);
        Timber.w("WeChat >>>>>>> sent: %b", sent);
    }

    /**
     * Encodes the bitmap as PNG, which ignores the quality of 100 because the format is lossless;
     * with needRecycle set, the source bitmap is freed once it has been encoded.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private String buildTransaction(final String type) {
        // A null type yields the milliseconds alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System
                .currentTimeMillis();
    }

    protected void qqShare(String summary, String url, String imagePath) {
        final Bundle params = new Bundle();
        // The title is always the app name; summary and a local image path are added only when
        // they are non-null.
        params.putString("title", getString(R.string.app_name));
        if (summary != null) {
            params.putString("summary", summary);
        }
        if (imagePath != null) {
            params.putString("imageLocalUrl", imagePath);
        }
        params.putString("targetUrl", url);
        final Tencent tencent = Tencent.createInstance(getString(R.string.qq_app_id),
                getApplicationContext());
        // Posting to the SDK's main handler makes shareToQQ run on the UI thread even when qqShare
        // is called from another thread.
        ThreadManager.getMainHandler().post(new Runnable() {

                                    public void run  () {
                                        tencent.shareToQQ(BaseSocialShareActivity.this, params, new IUiListener
                                                () {
                                            @Override
                                            public void onComplete(Object o) {
                                                Timber.w("QQ>>>>>> onComplete(%s)", o);
                                            }

                                            @Override
                                            public void onError(UiError uiError) {
                                                Timber.e("QQ>>>>>> onError(%s)", uiError);
                                                // Only a failure is shown to the user; completion
                                                // and cancel are just logged.
                                                showDialog(getString(R.string.share_failed),
                                                        getString(R.string.share_failed_message));
                                            }

                                            @Override
                                            public void onCancel() {
                                                Timber.w("QQ>>>>>> cancel()");
                                            }
                                        });
                                    }
                                }
        );
    }

    protected void intentShare(App app, String text, Uri imageUri) {
        Intent intent = socialShareIntent(text, imageUri);
        // The intent is limited to the chosen app's package, so if that app is not installed
        // startActivity throws ActivityNotFoundException.
        intent.setPackage(app.getPackageName(this));
        startActivity(intent);
    }

    protected void twitterShare(String text, Uri imageUri) {
        Intent intent = socialShareIntent(text, imageUri);
        // Same as intentShare, with the target fixed to Twitter.
        intent.setPackage(App.Twitter.getPackageName(this));
        startActivity(intent);
    }

    private Intent socialShareIntent(String text, Uri imageUri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);

        if (imageUri != null) {
            // The type is image/jpeg whatever the image's real format; the read grant lets the
            // receiving app open the content URI.
            intent.setType("image/jpeg");
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            // With no image, only the text is shared, as plain text.
            intent.setType("text/plain");
        }

        return intent;
    }
}
