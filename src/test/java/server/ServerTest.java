/*
 * Starts the server, points the app's Urls at it, and sends requests built from the app's models.
 * fields() turns a model into a field map, converts two fields for POST, and adds the access key,
 * the ticket, a requestId, a timestamp and, last of all, a sign over everything before it. get()
 * sends those fields as query parameters and post() sends them as a JSON body. read() passes every
 * answer through Infinite2Local before Gson parses it. signIn chains getApplication, authenticate
 * with an RSA-encrypted password, and authorize. The tests below check refusals, notices and
 * uploads on top of these helpers. server and appUrl are static and shared with HomeworkTest, so
 * start must run before any call and stop must run at the end.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lm.android.utils.EncryptUtils;
import com.lm.android.utils.RSAUtil;
import com.torlanex.android.zuoyejun.net.BaseGetResponseModel;
import com.torlanex.android.zuoyejun.net.BasePostResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.AuthenticateRequestModel;
import com.torlanex.android.zuoyejun.net.model.request.AuthorizeRequest;
import com.torlanex.android.zuoyejun.net.model.request.CreateDepartmentNoticeRequestModel;
import com.torlanex.android.zuoyejun.net.model.request.DeleteDepartmenNoticeRequestModel;
import com.torlanex.android.zuoyejun.net.model.request.GetClassNotiesRequestModel;
import com.torlanex.android.zuoyejun.net.model.request.GetUserByLongTickerRequestModel;
import com.torlanex.android.zuoyejun.net.model.response.AuthenticateResponseModel;
import com.torlanex.android.zuoyejun.net.model.response.AuthorizeResponse;
import com.torlanex.android.zuoyejun.net.model.response.CreateDepartmentNotesResponse;
import com.torlanex.android.zuoyejun.net.model.response.GetApplicationResponseModel;
import com.torlanex.android.zuoyejun.net.model.response.GetDepartmentNoticesResponseModel;
import com.torlanex.android.zuoyejun.net.model.response.GetUserByLongTickerResponseModel;
import com.torlanex.android.zuoyejun.net.model.response.UploadAttachmentResponseModel;
import com.torlanex.android.zuoyejun.utils.InfiniteLocalSwitch;
import com.torlanex.android.zuoyejun.utils.RequestSigner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.lang.reflect.Type;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The server stand-in against requests built as the app's HttpUtils builds them (its fields,
 * RequestSigner sign, T1/T2/T3 conversion) and answers read with the app's models.
 */
public class ServerTest {

    /**
     * Set by start and read by stop; HomeworkTest reaches it through the same calls.
     */
    static Server server;
    /**
     * Holds the app's original base URL so that stop can restore it.
     */
    static String appUrl;
    static final Gson gson = new Gson();
    static final OkHttpClient http = new OkHttpClient();

    @BeforeClass
    public static void start() throws Exception {
        server = Server.start(0, null);
        appUrl = Urls.defaultUrl;
        Urls.defaultUrl = server.baseUrl();
        // The endpoint fields used below must begin with the new defaultUrl, because fields() cuts
        // that prefix off to get the path it signs.
        Urls.refreshUrls(Urls.defaultUrl);
    }

    @AfterClass
    public static void stop() {
        // The server is stopped before Urls are restored, and both are needed for the static state
        // to return to what the app had.
        server.stop();
        Urls.defaultUrl = appUrl;
        Urls.refreshUrls(appUrl);
    }

    /** What HttpUtils adds to a request model, signed over the path after Urls.defaultUrl. */
    static Map<String, Object> fields(String method, String url, Object model, String ticket) throws Exception {
        // The field map starts from the model's fields, and the additions below go on top of them.
        Map<String, Object> f = RequestSigner.toFieldMap(model);
        if (method.equals("POST")) {
            // The loop iterates over a copy so that the map can be written to during the loop.
            for (Map.Entry<String, Object> e : new HashMap<String, Object>(f).entrySet()) {
                if (e.getKey().equalsIgnoreCase("cascadeTypes") || e.getKey().equalsIgnoreCase("departmentType")) {
                    // For POST the two fields are converted here, before signing, so the sign
                    // covers the converted values. For GET the conversion happens in get(), after
                    // the sign has been made.
                    f.put(e.getKey(), InfiniteLocalSwitch.Local2Infinite(String.valueOf(e.getValue())));
                }
            }
        }
        f.put("appAccessKey", "YOUR_APP_ACCESS_KEY");
        f.put("longTicket", ticket);
        // The requestId hashes "device", the URL and the JSON of the fields so far, meaning the
        // model's fields, the access key and the ticket. The timestamp and the sign are not part
        // of it, so two identical requests get the same requestId.
        f.put("requestId", EncryptUtils.encryptMD5ToString("device" + url + gson.toJson(f)));
        // The timestamp is added after the requestId, so the requestId does not cover it, but
        // before the sign, so the sign does.
        f.put("timestamp", System.currentTimeMillis());
        // The sign covers the method, the path after Urls.defaultUrl and every field above. It has
        // to be added last, because a field put in afterwards would not be part of it.
        f.put("sign", RequestSigner.signRequest(method, url.substring(Urls.defaultUrl.length()), f));
        return f;
    }

    public static <T> T get(String url, Object model, String ticket, Type type) throws Exception {
        // HttpUrl.parse gives null for a URL it cannot parse, so a bad endpoint fails here with a
        // NullPointerException.
        HttpUrl.Builder b = HttpUrl.parse(url).newBuilder();
        for (Map.Entry<String, Object> e : fields("GET", url, model, ticket).entrySet()) {
            // String.valueOf sends a null value, such as the ticket before sign-in, as the text
            // "null".
            String v = String.valueOf(e.getValue());
            if (e.getKey().equalsIgnoreCase("cascadeTypes") || e.getKey().equalsIgnoreCase("departmentType")) {
                v = InfiniteLocalSwitch.Local2Infinite(v);
            }
            b.addQueryParameter(e.getKey(), v);
        }
        return read(new Request.Builder().url(b.build()).build(), type);
    }

    public static <T> T post(String url, Object model, String ticket, Type type) throws Exception {
        String body = gson.toJson(fields("POST", url, model, ticket));
        return read(new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body)).build(), type);
    }

    static <T> T read(Request request, Type type) throws Exception {
        // execute() does not throw on an HTTP error status, so a refusal shows up only as the
        // result code in the JSON.
        String text = http.newCall(request).execute().body().string();
        // Converting the whole response text before parsing lets the models read the server's
        // values in the app's local form.
        return gson.fromJson(InfiniteLocalSwitch.Infinite2Local(text), type);
    }

    static BaseGetResponseModel<List<AuthenticateResponseModel>> authenticate(String user, String password) throws Exception {
        // getApplication needs neither a model nor a ticket, and it supplies the RSA key.
        // BigInteger(String) parses decimal, so the server must send the modulus and the exponent
        // as decimal digits.
        BaseGetResponseModel<List<GetApplicationResponseModel>> app = get(Urls.getApplication, null, null,
                new TypeToken<BaseGetResponseModel<List<GetApplicationResponseModel>>>() {}.getType());
        GetApplicationResponseModel a = app.payload.values.get(0);
        AuthenticateRequestModel params = new AuthenticateRequestModel();
        params.tenantName = "YOUR_TENANT_NAME";
        params.username = user;
        params.password = RSAUtil.encryptByPublicKey(password, new BigInteger(a.rsaModulus), new BigInteger(a.rsaPublicExponent));
        params.name = "SHEV";
        // The result is not checked here, so that wrongPasswordIsRefused can read the refusal
        // code.
        return get(Urls.authenticate, params, null,
                new TypeToken<BaseGetResponseModel<List<AuthenticateResponseModel>>>() {}.getType());
    }

    /** The sign-in chain of LoginActivity: authenticate, authorize; gives the long ticket. */
    public static AuthorizeResponse signIn(String user, String password) throws Exception {
        // values.get(0) is read without checking the result, so signIn is only for good
        // credentials. To test a refusal, call authenticate directly.
        AuthenticateResponseModel auth = authenticate(user, password).payload.values.get(0);
        AuthorizeRequest params = new AuthorizeRequest();
        params.token = auth.token;
        params.name = "YOUR_TENANT_NAME";
        params.tenantId = auth.tenantId;
        BaseGetResponseModel<List<AuthorizeResponse>> r = get(Urls.authorize, params, null,
                new TypeToken<BaseGetResponseModel<List<AuthorizeResponse>>>() {}.getType());
        // Only authorize's result is asserted. Its first value carries the longTicket that the
        // other calls need.
        assertEquals("success", r.result);
        return r.payload.values.get(0);
    }

    @Test
    public void signInReachesTicketAndProfile() throws Exception {
        AuthorizeResponse auth = signIn("student1", "123456");
        // The student signs in with user type S. The profile is then fetched with nothing but the
        // ticket, using an empty model.
        assertEquals("S", auth.userType);
        BaseGetResponseModel<List<GetUserByLongTickerResponseModel>> r = get(Urls.getUserByLongTicket,
                new GetUserByLongTickerRequestModel(), auth.longTicket,
                new TypeToken<BaseGetResponseModel<List<GetUserByLongTickerResponseModel>>>() {}.getType());
        GetUserByLongTickerResponseModel me = r.payload.values.get(0);
        assertEquals("s1", me.id);
        assertEquals("初一(1)班", me.CLASS);
        assertEquals("示范中学", me.SCHOOL);
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        assertEquals("Invalid.Password", authenticate("student1", "654321").result);
    }

    @Test
    public void wrongSignAndUnknownTicketAreRefused() throws Exception {
        String ticket = signIn("teacher", "123456").longTicket;
        HttpUrl.Builder b = HttpUrl.parse(Urls.getDepartmentNotices).newBuilder();
        // The fields are signed for departmentId cls1, but grp1 is sent in its place, so the sign
        // no longer matches the query.
        for (Map.Entry<String, Object> e : fields("GET", Urls.getDepartmentNotices, new GetClassNotiesRequestModel("cls1"), ticket).entrySet()) {
            b.addQueryParameter(e.getKey(), e.getKey().equals("departmentId") ? "grp1" : String.valueOf(e.getValue()));
        }
        BaseGetResponseModel<?> tampered = read(new Request.Builder().url(b.build()).build(), BaseGetResponseModel.class);
        assertEquals("Invalid.Signature", tampered.result);

        // This request is correctly signed but carries a ticket the server does not know. It gets
        // a code of its own, distinct from the signature refusal.
        BaseGetResponseModel<?> unknown = get(Urls.getDepartmentNotices, new GetClassNotiesRequestModel("cls1"), "no-such-ticket",
                BaseGetResponseModel.class);
        assertEquals("Invalid.LongTicket", unknown.result);
    }

    @Test
    public void noticeCreatedIsListedThenDeleted() throws Exception {
        String ticket = signIn("teacher", "123456").longTicket;
        Type listType = new TypeToken<BaseGetResponseModel<List<GetDepartmentNoticesResponseModel>>>() {}.getType();
        BasePostResponseModel<CreateDepartmentNotesResponse> created = post(Urls.createDepartmentNotice,
                new CreateDepartmentNoticeRequestModel("cls1", true, "运动会", "下周一举行运动会"), ticket,
                new TypeToken<BasePostResponseModel<CreateDepartmentNotesResponse>>() {}.getType());
        assertEquals("success", created.result);
        String id = created.payload.noticeId;

        BaseGetResponseModel<List<GetDepartmentNoticesResponseModel>> listed = get(Urls.getDepartmentNotices,
                new GetClassNotiesRequestModel("cls1"), ticket, listType);
        // The test relies on the newest notice being listed first.
        GetDepartmentNoticesResponseModel first = listed.payload.values.get(0);
        assertEquals(id, first.noticeId);
        assertEquals("下周一举行运动会", first.noticeMessage);
        assertEquals("王志强", first.username);

        BasePostResponseModel<?> deleted = post(Urls.deleteDepartmentNotice, new DeleteDepartmenNoticeRequestModel(id), ticket,
                BasePostResponseModel.class);
        assertEquals("success", deleted.result);
        listed = get(Urls.getDepartmentNotices, new GetClassNotiesRequestModel("cls1"), ticket, listType);
        // After deletion, no listed notice may carry the id. The loop also passes when the list is
        // empty.
        for (GetDepartmentNoticesResponseModel n : listed.payload.values) {
            assertFalse(id.equals(n.noticeId));
        }
    }

    @Test
    public void uploadedFileIsServedAtItsUrl() throws Exception {
        String ticket = signIn("student1", "123456").longTicket;
        // The fields of HttpUtils.uploadAttachment, sent as multipart form fields beside the file.
        Map<String, Object> f = new HashMap<String, Object>();
        f.put("appAccessKey", "YOUR_APP_ACCESS_KEY");
        f.put("longTicket", ticket);
        f.put("timestamp", System.currentTimeMillis());
        f.put("requestId", EncryptUtils.encryptMD5ToString("device" + Urls.uploadResource + gson.toJson(f) + "a.txt"));
        // The sign covers only the four text fields; the file part that follows is not part of it.
        f.put("sign", RequestSigner.signRequest("POST", Urls.uploadResource.substring(Urls.defaultUrl.length()), f));
        okhttp3.MultipartBody.Builder body = new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM);
        for (Map.Entry<String, Object> e : f.entrySet()) {
            body.addFormDataPart(e.getKey(), String.valueOf(e.getValue()));
        }
        // The file goes in a part named files, beside the signed form fields.
        body.addFormDataPart("files", "a.txt", RequestBody.create(MediaType.parse("text/plain"), "作业答案"));
        BasePostResponseModel<List<UploadAttachmentResponseModel>> r = read(new Request.Builder().url(Urls.uploadResource)
                .post(body.build()).build(), new TypeToken<BasePostResponseModel<List<UploadAttachmentResponseModel>>>() {}.getType());
        assertEquals("success", r.result);
        // Here the payload is the list itself rather than payload.values. The returned url is
        // fetched without a ticket or a sign, and its body must equal the text that was uploaded.
        String served = http.newCall(new Request.Builder().url(r.payload.get(0).url).build()).execute().body().string();
        assertEquals("作业答案", served);
    }
}
