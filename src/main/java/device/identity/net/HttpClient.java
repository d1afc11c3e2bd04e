/*
 * Sends a form POST in the background and routes the outcome to one of three callback methods:
 * onSuccess with the body parsed into ResponseData, onFailure with the status code and body for a
 * non-2xx answer, and onError for a transport failure or a body that cannot be read or parsed.
 * Before sending, resolve() may rewrite the target so that only the URL's path and query are kept
 * and appended to the configured base. One shared OkHttpClient, built with the DeviceConstants
 * timeouts, serves every call.
 */
package device.identity.net;

import java.io.IOException;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import device.identity.DeviceConstants;
import device.identity.net.model.RequestParams;
import device.identity.net.model.ResponseData;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Posts a form to the device-identity server and hands its parsed answer (ResponseData) to the
 * callback, on OkHttp's thread. The setting elmetra.deviceid.base (scheme://host:port/) stands for
 * the server's own address in the given URL.
 */
public class HttpClient {

    public static final String BASE_URL_PROPERTY = "elmetra.deviceid.base";

    private static final Gson GSON = new Gson();
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(DeviceConstants.CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
            .readTimeout(DeviceConstants.READ_TIMEOUT, TimeUnit.MILLISECONDS)
            .build();

    public interface ResponseCallback {
        <T> void onSuccess(T data);

        /** The server answered, but not with a success. */
        void onFailure(String message);

        /** No answer: the request failed or the answer could not be read. */
        void onError(String error);
    }

    /**
     * Entries with a null value are left out of the form, and keys and values become text through
     * String.valueOf, so a map {a=1, b=null} posts only a=1.
     */
    public static void post(String url, Map<?, ?> params, final ResponseCallback callback, RequestParams requestParams) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<?, ?> param : params.entrySet()) {
            if (param.getValue() != null) {
                form.add(String.valueOf(param.getKey()), String.valueOf(param.getValue()));
            }
        }
        Request request = new Request.Builder().url(resolve(url)).post(form.build()).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the response on every path, including the early return
                // for a failed status and the exception path.
                try (Response answer = response) {
                    String text = answer.body() == null ? "" : answer.body().string();
                    if (!answer.isSuccessful()) {
                        callback.onFailure(answer.code() + " " + text);
                        return;
                    }
                    // A body that is not valid JSON throws JsonParseException here, which goes to
                    // onError below rather than onFailure.
                    callback.onSuccess(GSON.fromJson(text, ResponseData.class));
                } catch (IOException | JsonParseException e) {
                    callback.onError(e.toString());
                }
            }
        });
    }

    private static String resolve(String url) {
        String base = System.getProperty(BASE_URL_PROPERTY);
        if (base == null) {
            return url;
        }
        URI uri = URI.create(url);
        return base + uri.getRawPath().substring(1) + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
    }
}
