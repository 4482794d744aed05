/*
 * Starts an okhttp MockWebServer on loopback, points Urls at its /shev path, stores a long ticket
 * and builds an HttpUtils before each test, and restores Urls afterwards. The GET and POST tests
 * read what reached the server and recompute the sign with RequestSigner. GET signs the local
 * field values (CLASS, SCHOOL_GRADE_CLASS) but sends the converted ones (T3, T1_T2_T3), while POST
 * signs the converted body. The third test gives one BaseGetResponseCallback a success envelope
 * and then an error envelope, running the main looper until each hook has fired.
 */
package com.torlanex.android.zuoyejun.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.AppRunner;
import com.torlanex.android.zuoyejun.daos.AppPropertyDao;
import com.torlanex.android.zuoyejun.net.model.request.GetRelateDepartmentsRequestModel;
import com.torlanex.android.zuoyejun.utils.AppAplication;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.torlanex.android.zuoyejun.utils.RequestSigner;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * HttpUtils against a local server: the fields and sign it adds to a request, and the callbacks
 * that read the server's result envelope.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    /**
     * The one Gson passed both to HttpUtils and to the third test's callback.
     */
    private final Gson gson = new Gson();
    private MockWebServer server;
    private String savedDefaultUrl;
    private AppPropertyDao dao;
    private HttpUtils httpUtils;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // Urls holds static state shared by every test in the JVM, so the previous base URL is
        // kept for tearDown.
        savedDefaultUrl = Urls.defaultUrl;
        Urls.defaultUrl = server.url("/shev").toString();
        // Rebuilding the URLs from the new base is what puts Urls.getRelateDepartments under the
        // /shev path the tests expect.
        Urls.refreshUrls(Urls.defaultUrl);

        AppAplication app = (AppAplication) RuntimeEnvironment.getApplication();
        dao = app.getDaoSession().getAppPropertyDao();
        // The tests look for this exact ticket as longTicket, in the query or in the body.
        AppPropertyStore.setLongTicket(dao, "LT-42");
        httpUtils = new HttpUtils(dao, app, gson, app);
    }

    @After
    public void tearDown() throws Exception {
        AppRunner.idle(0);
        server.shutdown();
        // Restoring both the field and the URLs built from it keeps later tests from sending
        // requests to a server that has shut down.
        Urls.defaultUrl = savedDefaultUrl;
        Urls.refreshUrls(savedDefaultUrl);
    }

    @Test
    public void getSignsTheLocalFormsAndSendsTheT1T2T3Forms() throws Exception {
        // Each request needs one queued response; nobody reads this body, since Silent ignores it.
        server.enqueue(new MockResponse().setBody("{}"));
        // Lower bound for the timestamp field, read before the request is built.
        long before = System.currentTimeMillis();

        httpUtils.httpGetRequest(Urls.getRelateDepartments, new GetRelateDepartmentsRequestModel(dao, 1),
                new Silent());

        // takeRequest with a timeout returns null when nothing arrives within 10 seconds, and the
        // next assertion turns that into a named failure.
        RecordedRequest recorded = server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull("no request reached the server", recorded);
        HttpUrl url = recorded.getRequestUrl();
        assertEquals("GET", recorded.getMethod());
        assertEquals("/shev/account/getRelateDepartments", url.encodedPath());
        assertEquals("YOUR_APP_ACCESS_KEY", url.queryParameter("appAccessKey"));
        assertEquals("LT-42", url.queryParameter("longTicket"));
        // type stays CLASS, while departmentType goes out as T3 even though its local form, used
        // in the sign below, is CLASS.
        assertEquals("CLASS", url.queryParameter("type"));
        assertEquals("T3", url.queryParameter("departmentType"));
        assertEquals("T1_T2_T3", url.queryParameter("cascadeTypes"));
        // requestId must be exactly 32 hex digits.
        assertTrue(url.queryParameter("requestId").matches("[0-9A-Fa-f]{32}"));
        long timestamp = Long.parseLong(url.queryParameter("timestamp"));
        // timestamp is epoch milliseconds read while the request was made, so it lies between the
        // two clock reads.
        assertTrue(timestamp >= before && timestamp <= System.currentTimeMillis());

        // The sign covers every other field, with the two cascade fields still in the local form.
        Map<String, Object> signed = new HashMap<>();
        for (String name : url.queryParameterNames()) {
            signed.put(name, url.queryParameter(name));
        }
        // The sign cannot cover itself, so it is taken out before recomputing.
        signed.remove("sign");
        signed.put("departmentType", "CLASS");
        signed.put("cascadeTypes", "SCHOOL_GRADE_CLASS");
        // The path given to the signer leaves out the /shev prefix the server sees: a request to
        // /shev/account/getRelateDepartments is signed as /account/getRelateDepartments.
        assertEquals(RequestSigner.signRequest("GET", "/account/getRelateDepartments", signed),
                url.queryParameter("sign"));
    }

    @Test
    public void postSendsAJsonBodySignedAfterTheConversion() throws Exception {
        server.enqueue(new MockResponse().setBody("{}"));

        httpUtils.httpPostRequest(Urls.getRelateDepartments, new GetRelateDepartmentsRequestModel(dao, 1),
                new Silent());

        RecordedRequest recorded = server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull("no request reached the server", recorded);
        assertEquals("POST", recorded.getMethod());
        assertEquals("/shev/account/getRelateDepartments", recorded.getRequestUrl().encodedPath());
        // A null query means no field travels in the URL; all of them are in the JSON body.
        assertNull(recorded.getRequestUrl().query());
        assertTrue(recorded.getHeader("Content-Type").startsWith("application/json"));
        JsonObject body = new JsonParser().parse(recorded.getBody().readUtf8()).getAsJsonObject();
        assertEquals("T3", body.get("departmentType").getAsString());
        assertEquals("T1_T2_T3", body.get("cascadeTypes").getAsString());
        assertEquals("LT-42", body.get("longTicket").getAsString());

        Map<String, Object> signed = new HashMap<>();
        for (Map.Entry<String, JsonElement> field : body.entrySet()) {
            // getAsString works only on primitive JSON values, so a nested object or array in the
            // body would throw here.
            signed.put(field.getKey(), field.getValue().getAsString());
        }
        signed.remove("sign");
        // Unlike the GET case, the body values are signed as they are, T3 and T1_T2_T3 included.
        assertEquals(RequestSigner.signRequest("POST", "/account/getRelateDepartments", signed),
                body.get("sign").getAsString());
    }

    @Test
    public void successGoesToOnGetDatasAndAnErrorResultToOnGetDatasFailed() throws Exception {
        // A plain Activity serves as the callback's context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final AtomicReference<BaseGetPayloadModel<List<Map<String, String>>>> payload = new AtomicReference<>();
        final AtomicReference<String> failure = new AtomicReference<>();
        // A counter held in an array so the anonymous callback can increment it.
        final int[] failedOpts = {0};
        BaseGetResponseCallback<List<Map<String, String>>> callback = new BaseGetResponseCallback<List<Map<String, String>>>(activity,
                new TypeToken<BaseGetResponseModel<List<Map<String, String>>>>() {}.getType(), gson, 1, false) {
            @Override
            public void onRequestFailedOpt() {
                failedOpts[0]++;
            }

            @Override
            public void onGetDatas(BaseGetPayloadModel<List<Map<String, String>>> payloadModel) {
                payload.set(payloadModel);
            }

            @Override
            public void onGetDatasFailed(String error, String message) {
                failure.set(error + ": " + message);
            }
        };

        // A success envelope: result is success, payload.totalCount is 1, and payload.values holds
        // one map whose id is d1.
        server.enqueue(new MockResponse().setBody(
                "{\"result\":\"success\",\"payload\":{\"totalCount\":1,\"values\":[{\"id\":\"d1\",\"type\":\"T3\"}]}}"));
        httpUtils.httpGetRequest(Urls.getRelateDepartments, new GetRelateDepartmentsRequestModel(dao, 1), callback);
        waitFor(payload);
        // totalCount is a Long, so the JSON 1 is compared with Long.valueOf(1) and not with an
        // int.
        assertEquals(Long.valueOf(1), payload.get().totalCount);
        assertEquals("d1", payload.get().values.get(0).get("id"));

        // An envelope whose result is Not.Member instead of success, carrying a message.
        server.enqueue(new MockResponse().setBody("{\"result\":\"Not.Member\",\"message\":\"not in this class\"}"));
        httpUtils.httpGetRequest(Urls.getRelateDepartments, new GetRelateDepartmentsRequestModel(dao, 1), callback);
        waitFor(failure);
        // The failure hook gets the result as error and the message as message; they are joined
        // here with a colon, giving Not.Member: not in this class.
        assertEquals("Not.Member: not in this class", failure.get());
        // onRequestFailedOpt ran once in total: for the error envelope and not for the success
        // before it.
        assertEquals(1, failedOpts[0]);
    }

    /** Runs the main looper, where the callbacks arrive, until the reference is set. */
    private static void waitFor(AtomicReference<?> reference) throws InterruptedException {
        // Polls for at most 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (reference.get() == null && System.currentTimeMillis() < end) {
            // The callbacks are posted to the main looper, so each pass runs it until idle and
            // then sleeps 10 ms to give the network thread time.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails with this message if time ran out before the reference was set.
        assertNotNull("no callback arrived", reference.get());
    }

    /** A callback for the requests whose answer the test does not read. */
    private static final class Silent extends StringCallback {
        /**
         * Empty, as the request tests read only what the server recorded.
         */
        @Override
        public void onError(Call call, Exception e, int id) {
        }

        @Override
        public void onResponse(String response, int id) {
        }
    }
}
