/*
 * Builds a fresh Retrofit instance for each cloud call. Each public factory starts from
 * httpClient, which sets the same 30-second connect, read and write timeouts. It may then add an
 * interceptor that stamps a header on every request, and hands the builder to build, which adds
 * the base URL, the main-thread callback executor and the Gson converter. getBaseUrl and the
 * interceptors read their inputs when called, so a switch of server type, new credentials or a new
 * session token take effect with nothing cached.
 */
package com.honeywell.galaxy.communication;

import android.os.Handler;
import android.os.Looper;

import com.honeywell.galaxy.retrofit.ConnectionApis;
import com.honeywell.galaxy.utils.Configuration;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit clients for the cloud push service. The service is production or QA, as
 * GalaxyPanelConstants.isProdType says; their base URLs come from the Java system properties
 * "galaxy.cloud.prod" and "galaxy.cloud.qa". A new client is built for every call, so a change of
 * server type or credentials applies to the next call.
 */
public class ApiClient {

	private static final String PROD_URL_PROPERTY = "galaxy.cloud.prod";
	private static final String QA_URL_PROPERTY = "galaxy.cloud.qa";
	/**
	 * Used when the matching system property is not set.
	 */
	private static final String DEFAULT_PROD_URL = "http://127.0.0.1:8080/";
	private static final String DEFAULT_QA_URL = "http://127.0.0.1:8081/";

	/** A call that gets no answer for this long fails with the message "timeout". */
	private static final int TIMEOUT_SECONDS = 30;

	/** Replies reach the screens' callbacks on the main thread, as Retrofit does on a device. */
	private static final Executor MAIN_THREAD = new Executor() {
		@Override
		public void execute(Runnable command) {
			// Makes a new main-looper Handler for each callback; posting runs the callback when
			// the main thread's queue reaches it.
			new Handler(Looper.getMainLooper()).post(command);
		}
	};

	/**
	 * Client for the calls that pass their headers themselves.
	 */
	public static Retrofit getApiClient() {
		return build(httpClient());
	}

	/**
	 * Client for the login: every call carries the given Authorization value ("Basic ...").
	 */
	public static Retrofit getApiClient(final String authorization) {
		OkHttpClient.Builder client = httpClient().addInterceptor(new Interceptor() {
			@Override
			public okhttp3.Response intercept(Chain chain) throws IOException {
				// header replaces any Authorization value the request already had rather than
				// adding a second one.
				Request request = chain.request().newBuilder().header("Authorization", authorization).build();
				return chain.proceed(request);
			}
		});
		return build(client);
	}

	/**
	 * Client for the create-user calls: every call also carries the session token the app holds,
	 * if any, read when the call is made.
	 */
	public static Retrofit getApiClientWithHeader() {
		OkHttpClient.Builder client = httpClient().addInterceptor(new Interceptor() {
			@Override
			public okhttp3.Response intercept(Chain chain) throws IOException {
				Request request = chain.request();
				// Read on each request rather than when the client is built, so a token stored
				// after building still goes out; with no token the request is sent unchanged.
				if (Configuration.SESSION_ID != null) {
					request = request.newBuilder().header(ConnectionApis.SESSION_HEADER, Configuration.SESSION_ID).build();
				}
				return chain.proceed(request);
			}
		});
		return build(client);
	}

	/**
	 * Client for the captcha image. Its body comes back as the raw ResponseBody.
	 */
	public static Retrofit getApiCapthcaClient() {
		return build(httpClient());
	}

	private static OkHttpClient.Builder httpClient() {
		return new OkHttpClient.Builder()
				.connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
				.readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
				.writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
	}

	private static Retrofit build(OkHttpClient.Builder client) {
		return new Retrofit.Builder()
				.baseUrl(getBaseUrl())
				.client(client.build())
				.callbackExecutor(MAIN_THREAD)
				.addConverterFactory(GsonConverterFactory.create())
				.build();
	}

	private static String getBaseUrl() {
		// Checked on every build, so changing isProdType affects the next client made.
		if (GalaxyPanelConstants.isProdType) {
			return System.getProperty(PROD_URL_PROPERTY, DEFAULT_PROD_URL);
		}
		return System.getProperty(QA_URL_PROPERTY, DEFAULT_QA_URL);
	}
}
