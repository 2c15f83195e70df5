/*
 * Builds Retrofit clients for the app's backend and provides small request helpers. Each builder
 * puts serverInterceptor first in its OkHttp chain, so the optional zallelia.server property
 * redirects a call before the later interceptors and the body logging see it. getInstance adds a
 * JSON Content-Type and an Authorization header, which it reads from the shared authID on each
 * request. getStripeInstance adds only the Content-Type. getNoAuthInstance adds no headers, but it
 * copies the stored user auth id into authID and installs a process-wide RxJava error handler.
 * setContext must run before checkConnectivity, before toMultiPartFile on Android 10 and later,
 * and before a client is built if that client is to get a disk cache.
 */
package com.soldalix.service.retrofit;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.soldalix.db.UserPreference;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * All members are static, so the whole process shares one context, one auth id and one set of
 * client fields.
 */
public class RetrofitUtils {

    private static final String TAG = "RetrofitUtils";


    /**
     * Read by getInstance and getStripeInstance; whenever it is null, the call builds a new
     * Retrofit with its own OkHttpClient.
     */
    private static Retrofit instance;
    /**
     * Read by getNoAuthInstance; a null value makes that call build a new client and install the
     * RxJava error handler again.
     */
    private static Retrofit noAuthInstance;

    /**
     * Base URL for all three builders. Retrofit requires it to end in a slash, and relative
     * endpoint paths resolve against it.
     */
    private static String url = "https://dev.backend.example/";
    /**
     * Sent verbatim as the Authorization header by getInstance's interceptor. The interceptor
     * reads this field on each request, so setAuthID takes effect on later calls without
     * rebuilding the client.
     */
    private static String authID = "";

    /**
     * Application context used for the cache directory, the connectivity checks and the Android
     * 10+ files directory; it stays null until setContext is called.
     */
    private static Context context;

    public static final String HEADER_CACHE_CONTROL = "Cache-Control";
    public static final String HEADER_PRAGMA = "Pragma";

    /**
     * 15 MiB: 15 * 1024 * 1024 = 15,728,640 bytes, the limit OkHttp keeps the cache directory
     * within.
     */
    private static final long cacheSize = 15 * 1024 * 1024;

    public static void setContext(Context context) {
        RetrofitUtils.context = context;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Returns null when no context is set, and OkHttp then builds the client without a disk cache.
     * Each call creates a new Cache object over the same "Zallelia Cache" directory.
     */
    private static Cache cache() {
        if (context != null) {
            return new Cache(new File(context.getCacheDir(), "Zallelia Cache"), cacheSize);
        } else {
            return null;
        }
    }

    /**
     * Returns true if either mobile or Wi-Fi reports CONNECTED. A device without one of them
     * (a Wi-Fi-only tablet) has no info for it. Requires setContext to have been called first.
     */
    public static boolean checkConnectivity() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        boolean isConnected = false;

        // Only the CONNECTED state counts; CONNECTING, SUSPENDED or DISCONNECTED on both networks
        // gives false.
        if (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) {
            isConnected = true;
        } else if (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED) {
            isConnected = true;
        }

        return isConnected;

    }

    /**
     * The server setting: when the system property zallelia.server is set (e.g.
     * "http://127.0.0.1:8089"), the URL is sent to that server instead, path and query kept.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("zallelia.server");
        // target stays null both when no server is configured and when url cannot be parsed, and
        // in either case url is returned untouched.
        HttpUrl target = server == null ? null : HttpUrl.parse(url);
        if (target == null) {
            return url;
        }
        // HttpUrl.get throws IllegalArgumentException on a malformed property value, where parse
        // would return null, so a bad setting surfaces as an exception from the interceptor.
        HttpUrl host = HttpUrl.get(server);
        return target.newBuilder().scheme(host.scheme()).host(host.host()).port(host.port()).build().toString();
    }

    public static Interceptor serverInterceptor() {
        // Rewrites each request through serverUrl before proceeding; every builder adds this
        // interceptor first, so interceptors added after it see the rewritten URL.
        return chain -> chain.proceed(chain.request().newBuilder().url(serverUrl(chain.request().url().toString())).build());
    }

    /**
     * Lets the cache answer while the device is offline; both checkConnectivity calls need the
     * context to be set.
     */
    private static Interceptor offlineInterceptor() {

        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Log.d(TAG, "offline interceptor: called.");

                Request request = chain.request();

                // Prints the connection status
                Log.d("CONNECTED", String.valueOf(checkConnectivity()));


                // When offline, allow serving cached responses up to a week old
                if (!checkConnectivity()) {

                    final CacheControl cacheControl = new CacheControl.Builder()
                            .maxStale(7, TimeUnit.DAYS)
                            .build();

                    request = request.newBuilder()
                            .removeHeader(HEADER_PRAGMA)
                            .removeHeader(HEADER_CACHE_CONTROL)
                            .cacheControl(cacheControl)
                            .build();
                }

                return chain.proceed(request);
            }
        };
    }

    /**
     * Rewrites the caching headers of every network response so that the disk cache treats it as
     * fresh for five minutes, whatever the server sent.
     */
    private static Interceptor networkInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Log.d(TAG, "network interceptor: called.");

                Response response = chain.proceed(chain.request());

                final CacheControl cacheControl = new CacheControl.Builder()
                        .maxAge(5, TimeUnit.MINUTES)
                        .build();

                return response.newBuilder()
                        .removeHeader(HEADER_PRAGMA)
                        .removeHeader(HEADER_CACHE_CONTROL)
                        .header(HEADER_CACHE_CONTROL, cacheControl.toString())
                        .build();
            }
        };
    }

    /**
     * Logs request and response lines, headers and bodies to Logcat under TAG, with the value of
     * the Authorization header redacted.
     */
    private static HttpLoggingInterceptor httpLoggingInterceptor() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Log.d(TAG, "log: http log: " + message);
            }
        });
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");

        return loggingInterceptor;
    }

    public static Retrofit getNoAuthInstance() {
        if (!UserPreference.getInstance().getmUserAuthId().isEmpty() || UserPreference.getInstance().getmUserAuthId() != null) {
            // Copies the stored user auth id into the shared authID, so clients from getInstance
            // send it on their next request.
            setAuthID(UserPreference.getInstance().getmUserAuthId());
        }
        Retrofit noAuthInstance = RetrofitUtils.noAuthInstance;
        if (noAuthInstance == null) {
            // Swallow expected undeliverable errors, log anything else
            RxJavaPlugins.setErrorHandler(e -> {
                if (e instanceof UndeliverableException) {
                    // Errors that reach no subscriber arrive wrapped; unwrapping them lets the
                    // type checks below test the underlying failure.
                    e = e.getCause();
                }
                if ((e instanceof IOException) || (e instanceof SocketException)) {
                    return;
                }
                if (e instanceof InterruptedException) {
                    return;
                }
                if ((e instanceof NullPointerException) || (e instanceof IllegalArgumentException)) {
                    return;
                }
                if (e instanceof IllegalStateException) {
                    return;
                }
                // Any other type is logged with its message and is not rethrown.
                Log.e("Undeliverable exception", e.getLocalizedMessage());
            });
            // Interceptors run in the order they are added: the URL rewrite, then logging, then
            // the request copy below, so the log shows the rewritten URL.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .cache(cache())
                    .addInterceptor(serverInterceptor())
                    // Set interceptors
                    .addInterceptor(httpLoggingInterceptor())
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request request = chain.request();
                            request = request.newBuilder()
                                    .method(request.method(),request.body())
                                    .build();
                            return chain.proceed(request);
                        }
                    })
                    .build();

            noAuthInstance = new Retrofit.Builder()
                    .baseUrl(url)
                    // Call callbacks run on the main thread, as Retrofit does by itself on Android
                    .callbackExecutor(r -> new Handler(Looper.getMainLooper()).post(r))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(okHttpClient)
                    .build();

        }
        return noAuthInstance;
    }

    public static Retrofit getInstance() {
        Retrofit instance = RetrofitUtils.instance;
        if (instance == null) {
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .cache(cache())
                    .addInterceptor(serverInterceptor())
                    // Set interceptors
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request request = chain.request();
                            request = request.newBuilder()
                                    .header("Content-Type", "application/json")
                                    .header("Authorization",authID)
                                    .method(request.method(),request.body())
                                    .build();
                            return chain.proceed(request);
                        }
                    })
                    .addInterceptor(httpLoggingInterceptor())
                    .build();

            instance = new Retrofit.Builder()
                    .baseUrl(url)
                    // Call callbacks run on the main thread, as Retrofit does by itself on Android
                    .callbackExecutor(r -> new Handler(Looper.getMainLooper()).post(r))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(okHttpClient)
                    .build();
        }

        return instance;
    }

    public static Retrofit getStripeInstance() {
        Retrofit instance = RetrofitUtils.instance;
        if (instance == null) {
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .cache(cache())
                    .addInterceptor(serverInterceptor())
                    // Set interceptors
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request request = chain.request();
                            request = request.newBuilder()
                                    .header("Content-Type", "application/json")
                                    .method(request.method(),request.body())
                                    .build();
                            return chain.proceed(request);
                        }
                    })
                    .addInterceptor(httpLoggingInterceptor())
                    .build();

            instance = new Retrofit.Builder()
                    .baseUrl(url)
                    // Call callbacks run on the main thread, as Retrofit does by itself on Android
                    .callbackExecutor(r -> new Handler(Looper.getMainLooper()).post(r))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(okHttpClient)
                    .build();
        }
        return instance;
    }

    public static void setAuthID(String authID) {
        RetrofitUtils.authID = authID;
    }

    public static String getAuthID() {
        return authID;
    }

    /**
     * Builds an HTTP Basic header value. For username a and password b, the text a:b encodes to
     * YTpi, giving Basic YTpi. NO_WRAP keeps long credentials on one line, and getBytes uses the
     * platform default charset.
     */
    public static String basicAuth(String username, String password) {
        String credentials = username + ":" + password;
        return "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
    }

    /**
     * Returns the 32-character lowercase hex digest of s, or empty text when the MD5 algorithm is
     * unavailable.
     */
    public static final String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (int aMessageDigest : messageDigest) {
                // Masking with 0xFF undoes sign extension: byte -1 widens to int -1 and masks to
                // 255, giving ff; byte 10 gives a, which the loop below pads to 0a.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static RequestBody toRequestBody(String value) {
        // Sends value as body text encoded in UTF-8, labelled as JSON.
        return RequestBody.create(value, MediaType.parse("application/json; charset=utf-8"));
    }


    /**
     * Writes attachment to a file named fileName in a Movies directory, then wraps that file as a
     * multipart part named image. If any step throws, it prints the exception and returns null.
     */
    public static MultipartBody.Part toMultiPartFile(String fileName, byte[] attachment) {
        MultipartBody.Part file = null;

        try {
            File directory;
            // On Android 10 and later it uses the app-specific external Movies directory, which
            // needs the context; older versions write to the shared public Movies directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
               directory = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
            } else {
                directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            }
            // The leading slash still resolves inside directory, because File joins the parent and
            // the child; an existing file with the same name is overwritten.
            File outFile = new File(directory,  "/" + fileName);
            FileOutputStream fileOutputStream = new FileOutputStream(outFile);
            fileOutputStream.write(attachment);
            fileOutputStream.flush();
            fileOutputStream.close();



            // The body streams from outFile when the request is sent, so the file must stay on
            // disk until then.
            RequestBody requestFile = RequestBody.create(outFile, MediaType.parse("multipart/form-data"));
            // The form field name image and the file's name go into the part's
            // Content-Disposition.
            file = MultipartBody.Part.createFormData("image", outFile.getName(),requestFile);
            Log.d("FILECONVERT","Multipart Conversion");
        }
        catch (Exception e) {
            System.out.println("Exception: "+e);
        }
        return file;
    }
}
