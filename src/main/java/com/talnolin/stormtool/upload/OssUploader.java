/*
 * Uploads a local file to OSS object storage in two asynchronous steps. It first fetches temporary
 * credentials from the backend, then builds an OSS client on an io thread and puts the file. The
 * upload methods store the object key, file path and callback in instance fields that the later
 * steps read, so each instance handles one upload at a time, and a second call before the first
 * ends replaces them. Results reach the UploadCallback as onSuccess with a CDN URL, or onFailure
 * with a message.
 */
package com.talnolin.stormtool.upload;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.talnolin.stormtool.api.OssTokenApi;
import com.talnolin.stormtool.response.OssTokenResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/***
 * 上传文件至oss
 */
public class OssUploader {
    public static String AVATAR_DIR = "avatar";
    public static String EQUIPMENT_DIR = "equipment";
    /**
     * Passed to the OSS client in createClient.
     */
    private Context context;
    /**
     * Set by setTokens from each token response and read by createClient; they change with every
     * upload.
     */
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    private String endpoint;
    private String bucket;
    /**
     * Directory prefix plus file name, used both as the OSS key and as the path in the returned
     * URL.
     */
    private String objectKey;
    private String filePath;
    private String cdnUrl;
    private UploadCallback callback;

    public OssUploader(Context context) {
        this.context = context;
    }

    /**
     * For example, filename "a.jpg" gives objectKey "avatar/a.jpg". Work starts only in
     * requestToken, and this method returns at once.
     */
    public void uploadAvatar(String filePath, String filename, UploadCallback callback) {
        objectKey = AVATAR_DIR + "/" + filename;
        this.filePath = filePath;
        this.callback = callback;
        requestToken();
    }

    /**
     * Same flow as uploadAvatar, under the equipment prefix.
     */
    public void uploadEquipment(String filePath, String filename, UploadCallback callback) {
        objectKey = EQUIPMENT_DIR + "/" + filename;
        this.filePath = filePath;
        this.callback = callback;
        requestToken();
    }

    /**
     * The token call runs on an io thread and delivers on the main thread. That is why the
     * callback's onFailure and the later setTokens run on the main thread.
     */
    private void requestToken() {
        OssTokenApi.instance().getOssToken()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<OssTokenResponse>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(OssTokenResponse value) {
                        // A fresh token is fetched before every upload, so credentials are never
                        // reused from an earlier one.
                        setTokens(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The message comes from the thrown exception and may be null.
                        callback.onFailure(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }

                    // All credential fields and the CDN host must be set before uploadFile,
                    // because createClient and handleSuccess read them.
                    public void setTokens(OssTokenResponse response) {
                        accessKeyId = response.getAccessKeyId();
                        accessKeySecret = response.getAccessKeySecret();
                        securityToken = response.getSecurityToken();
                        endpoint = response.getEndPoint();
                        cdnUrl = response.getCdnUrl();
                        bucket = response.getBucket();
                        uploadFile();
                    }
                });
    }

    /**
     * Builds the OSS client on an io thread, then starts the put from the main thread.
     */
    private void uploadFile() {
        Observable.create(new ObservableOnSubscribe<OSSClient>() {
            @Override
            public void subscribe(ObservableEmitter<OSSClient> emitter) throws Exception {
                // createClient runs here on the io thread, and an exception it throws goes to
                // onError.
                emitter.onNext(createClient());
            }
        }).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<OSSClient>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(OSSClient value) {
                        // asyncPutObject returns at once; its outcome arrives later through the
                        // OSSCompletedCallback.
                        upload(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reached when createClient fails, before any upload is attempted.
                        callback.onFailure(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }

                    public void upload(OSSClient oss) {
                        // bucket, objectKey and filePath are read when the put starts, so they
                        // must still belong to this upload.
                        oss.asyncPutObject(new PutObjectRequest(bucket, objectKey, filePath),
                                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                                    @Override
                                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                                        handleSuccess(request, result);
                                    }

                                    @Override
                                    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                                        handleFailure(request, clientException, serviceException);
                                    }

                                    public void handleSuccess(PutObjectRequest request, PutObjectResult result) {
                                        String url = "http://" + cdnUrl + "/" + objectKey;
                                        callback.onSuccess(url);
                                    }

                                    public void handleFailure(PutObjectRequest request,
                                                              ClientException clientException,
                                                              ServiceException serviceException) {
                                        // A client-side error message is preferred; the service
                                        // exception's message is used only when there is none.
                                        callback.onFailure(clientException != null ? clientException.getMessage()
                                                : serviceException.getMessage());
                                    }
                                });

                    }
                });
    }

    /**
     * Builds an OSS client that authenticates with the temporary id, secret and security token
     * from the last token response.
     */
    private OSSClient createClient() {

        OSSStsTokenCredentialProvider credential =
                new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);
        ClientConfiguration conf = new ClientConfiguration();
        // 30 * 1000 ms gives a 30-second connection timeout; the socket timeout below uses the
        // same value.
        conf.setConnectionTimeout(30 * 1000); // 连接超时
        conf.setSocketTimeout(30 * 1000); // socket超时
        // Caps the client at five requests in flight and two retries after a failure.
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数
        // Turns off the SDK's logging for the whole process, not just for this client.
        OSSLog.disableLog();
        return new OSSClient(context, endpoint, credential, conf);
    }
}
