/*
 * Builds signed requests to the service. Each request method turns the params object into a field
 * map and adds an access key, the stored long ticket, a timestamp corrected by the stored server
 * time difference and an MD5 requestId. It then signs the map with the HTTP method and the URL
 * path below Urls.defaultUrl. GET sends every field as a string query parameter, POST sends the
 * map as a JSON body, and uploads send the fields as multipart parameters beside the file.
 * Downloads skip signing and reuse a file already on disk.
 */
package com.torlanex.android.zuoyejun.net;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.daos.AppPropertyDao;
import com.torlanex.android.zuoyejun.listeners.DownloadCallback;
import com.torlanex.android.zuoyejun.listeners.UploadCallback;
import com.torlanex.android.zuoyejun.net.model.response.UploadAttachmentResponseModel;
import com.torlanex.android.zuoyejun.utils.AppAplication;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.torlanex.android.zuoyejun.utils.InfiniteLocalSwitch;
import com.torlanex.android.zuoyejun.utils.RequestSigner;
import com.lm.android.utils.EncryptUtils;
import com.lm.android.utils.FileUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

/**
 * 网络请求工具类
 */

public class HttpUtils {

    /**
     * Shared by all requests: the DAO holds the long ticket and the server time difference, and
     * the application gives the device id hashed into requestId.
     */
    public AppPropertyDao appPropertyDao;
    public AppAplication appAplication;
    public Context context;
    /**
     * Used both for hashing the field map into requestId and for writing POST bodies.
     */
    public Gson gson;

    public HttpUtils(AppPropertyDao appPropertyDao, AppAplication appAplication, Gson gson, Context context) {
        this.appPropertyDao = appPropertyDao;
        this.appAplication = appAplication;
        this.context = context;
        this.gson = gson;
    }

    public void httpGetRequest(String url, Object params, Callback callback) {
        try {
            Map<String, Object> fieldsWithValue = RequestSigner.toFieldMap(params);
            fieldsWithValue.put("appAccessKey", "YOUR_APP_ACCESS_KEY");//添加appAccessKey字段
            fieldsWithValue.put("longTicket", AppPropertyStore.getLongTicket(appPropertyDao));//添加longTicket
            //添加timestamp与requestId
            if (!UrlOpt.needSpecialopt(url)) {
                fieldsWithValue.put("requestId", EncryptUtils.encryptMD5ToString(appAplication.getAppDeviceId() + url + gson.toJson(fieldsWithValue)));
                // Server time estimate: local millis plus the stored difference, e.g. 1,000,000
                // plus -5,000 gives 995,000.
                fieldsWithValue.put("timestamp", Long.valueOf(System.currentTimeMillis() + AppPropertyStore.getServerTimeDiff(appPropertyDao)));
            } else {
                fieldsWithValue.put("timestamp", Long.valueOf(System.currentTimeMillis() + AppPropertyStore.getServerTimeDiff(appPropertyDao)));
                fieldsWithValue.put("requestId", EncryptUtils.encryptMD5ToString(appAplication.getAppDeviceId() + url + gson.toJson(fieldsWithValue)));
            }
            // Signed over every field added so far, including requestId and timestamp, but before
            // sign itself exists. The path is url with as many leading characters removed as
            // Urls.defaultUrl has, which gives the path when url starts with that base. A url
            // shorter than the base throws into the catch below, and the callback is then never
            // called.
            fieldsWithValue.put("sign", RequestSigner.signRequest("GET", url.substring(Urls.defaultUrl.length()), fieldsWithValue));
            Iterator<Map.Entry<String, Object>> iterator = fieldsWithValue.entrySet().iterator();
            //字段值转String
            Map<String, String> realParams = new HashMap<String, String>();
            while (iterator.hasNext()) {
                Map.Entry entry = iterator.next();
                String key = (String) entry.getKey();
                String value = String.valueOf(entry.getValue());
                // In GET this conversion runs after signing, so sign was computed over the
                // unconverted value; only these two keys, matched ignoring case, are converted.
                if (key.equalsIgnoreCase("cascadeTypes") || key.equalsIgnoreCase("departmentType")) {//级联格式
                    value = InfiniteLocalSwitch.Local2Infinite(value);
                }
                realParams.put(key, value);
            }
            // Tagged with this HttpUtils instance, so its requests can be cancelled together
            // through the library's tag handling.
            OkHttpUtils.get().url(url).params(realParams).tag(this).build()
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the three-argument overload, except that the request carries the caller's tag, so
     * one group of requests can be cancelled without the rest.
     */
    public void httpGetRequest(String url, Object params, Callback callback, String tag) {
        try {
            Map<String, Object> fieldsWithValue = RequestSigner.toFieldMap(params);
            fieldsWithValue.put("appAccessKey", "YOUR_APP_ACCESS_KEY");//添加appAccessKey字段
            fieldsWithValue.put("longTicket", AppPropertyStore.getLongTicket(appPropertyDao));//添加longTicket
            //添加timestamp与requestId
            if (!UrlOpt.needSpecialopt(url)) {
                fieldsWithValue.put("requestId", EncryptUtils.encryptMD5ToString(appAplication.getAppDeviceId() + url + gson.toJson(fieldsWithValue)));
                fieldsWithValue.put("timestamp", Long.valueOf(System.currentTimeMillis() + AppPropertyStore.getServerTimeDiff(appPropertyDao)));
            } else {
                fieldsWithValue.put("timestamp", Long.valueOf(System.currentTimeMillis() + AppPropertyStore.getServerTimeDiff(appPropertyDao)));
                fieldsWithValue.put("requestId", EncryptUtils.encryptMD5ToString(appAplication.getAppDeviceId() + url + gson.toJson(fieldsWithValue)));
            }
            fieldsWithValue.put("sign", RequestSigner.signRequest("GET", url.substring(Urls.defaultUrl.length()), fieldsWithValue));
            Iterator<Map.Entry<String, Object>> iterator = fieldsWithValue.entrySet().iterator();
            //字段值转String
            Map<String, String> realParams = new HashMap<String, String>();
            while (iterator.hasNext()) {
                Map.Entry entry = iterator.next();
                String key = (String) entry.getKey();
                String value = String.valueOf(entry.getValue());
                if (key.equalsIgnoreCase("cascadeTypes") || key.equalsIgnoreCase("departmentType")) {//级联格式
                    value = InfiniteLocalSwitch.Local2Infinite(value);
                }
                realParams.put(key, value);
            }
            OkHttpUtils.get().url(url).params(realParams).tag(tag).build()
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void httpPostRequest(String url, Object params, Callback callback) {
        try {
            Map<String, Object> fieldsWithValue = RequestSigner.toFieldMap(params);
            // Here the conversion runs before signing, so requestId and sign cover the converted
            // value; put on an existing key replaces the value without adding an entry.
            Iterator<Map.Entry<String, Object>> iterator = fieldsWithValue.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = iterator.next();
                String key = (String) entry.getKey();
                if (key.equalsIgnoreCase("cascadeTypes") || key.equalsIgnoreCase("departmentType")) {//级联格式
                    fieldsWithValue.put(key, InfiniteLocalSwitch.Local2Infinite(String.valueOf(entry.getValue())));
                }
            }
            fieldsWithValue.put("appAccessKey", "YOUR_APP_ACCESS_KEY");//添加appAccessKey字段
            fieldsWithValue.put("longTicket", AppPropertyStore.getLongTicket(appPropertyDao));//添加longTicket
            //添加timestamp与requestId
            if (!UrlOpt.needSpecialopt(url)) {
                fieldsWithValue.put("requestId", EncryptUtils.encryptMD5ToString(appAplication.getAppDeviceId() + url + gson.toJson(fieldsWithValue)));
                fieldsWithValue.put("timestamp", Long.valueOf(System.currentTimeMillis() + AppPropertyStore.getServerTimeDiff(appPropertyDao)));
            } else {
                fieldsWithValue.put("timestamp", Long.valueOf(System.currentTimeMillis() + AppPropertyStore.getServerTimeDiff(appPropertyDao)));
                fieldsWithValue.put("requestId", EncryptUtils.encryptMD5ToString(appAplication.getAppDeviceId() + url + gson.toJson(fieldsWithValue)));
            }
            fieldsWithValue.put("sign", RequestSigner.signRequest("POST", url.substring(Urls.defaultUrl.length()), fieldsWithValue));
            // Unlike GET, values keep their JSON types in the body instead of becoming strings.
            OkHttpUtils.postString().mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(gson.toJson(fieldsWithValue))
                    .url(url)
                    .tag(this)
                    .build()
                    .execute(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads one file and reports back with the caller's position and requestCode, so a caller
     * with several uploads can tell which one finished. Here the timestamp is always added before
     * requestId, and the file name is appended to the hashed text.
     */
    public void uploadAttachment(final int position, final int requestCode, String name, File file,
                                 final UploadCallback uploadListener) {
        //参数
        Map<String, Object> fieldsWithValue = new HashMap<String, Object>();
        fieldsWithValue.put("appAccessKey", "YOUR_APP_ACCESS_KEY");//添加appAccessKey字段
        fieldsWithValue.put("longTicket", AppPropertyStore.getLongTicket(appPropertyDao));//添加longTicket
        fieldsWithValue.put("timestamp", Long.valueOf(System.currentTimeMillis() + AppPropertyStore.getServerTimeDiff(appPropertyDao)));
        fieldsWithValue.put("requestId", EncryptUtils.encryptMD5ToString(appAplication.getAppDeviceId() + Urls.uploadResource + gson.toJson(fieldsWithValue) + name));
        // Signed over four fields: appAccessKey, longTicket, timestamp and requestId.
        fieldsWithValue.put("sign", RequestSigner.signRequest("POST", Urls.uploadResource.substring(Urls.defaultUrl.length()), fieldsWithValue));

        Map<String, String> realParams = new HashMap<String, String>();
        Iterator<String> keyIterator = fieldsWithValue.keySet().iterator();
        while (keyIterator.hasNext()) { //值转String
            String key = keyIterator.next();
            realParams.put(key, String.valueOf(fieldsWithValue.get(key)));
        }
        // The file goes in the multipart part named files, and the reply is parsed as an envelope
        // whose payload is a list of UploadAttachmentResponseModel.
        OkHttpUtils.post().addFile("files", name, file).url(Urls.uploadResource).params(realParams).tag(this).build().execute(new BasePostResponseCallbackForService(context, new TypeToken<BasePostResponseModel<List<UploadAttachmentResponseModel>>>() {
        }.getType(), gson) {
            @Override
            public void onGetDatas(Object datas) {
                // Unchecked cast; the TypeToken above fixes the payload type it relies on.
                List<UploadAttachmentResponseModel> list = (List<UploadAttachmentResponseModel>) datas;
                uploadListener.onUploadSuccess(position, requestCode, list);
            }

            @Override
            public void onRequestFailedOpt() {
                uploadListener.onUploadFailed(position, requestCode);
            }
        });
    }

    /**
     * 下载文件，文件已存在时直接返回
     *
     */
    public void downloadFileRequest(String url, String destFileDir, String destFileName, final int requestCode, DownloadCallback downloadListener) {
        // Any file already at this path is returned as success without a request, and onSuccess
        // then runs on the caller's thread before this method returns.
        final File downLoadFile = new File(destFileDir, destFileName);
        if (!downLoadFile.exists()) {
            OkHttpUtils.get().url(url).build().//如果文件不存在再下载
                    execute(new FileCallBack(destFileDir, destFileName) { //下载到指定的位置
                @Override
                public void onError(Call call, Exception e, int id) {
                    // Removes whatever part of the file was written, so the next call downloads
                    // again instead of returning it.
                    if (downLoadFile.exists()) {
                        FileUtils.deleteFile(downLoadFile);
                    }
                    downloadListener.onFailed(requestCode);
                }

                @Override
                public void onResponse(File response, int id) {
                    downloadListener.onSuccess(requestCode, response);
                }
            });
        } else {
            downloadListener.onSuccess(requestCode, downLoadFile);
        }
    }


}
