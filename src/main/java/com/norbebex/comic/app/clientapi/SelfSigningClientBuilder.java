package com.norbebex.comic.app.clientapi;

import com.squareup.okhttp.OkHttpClient;

public class SelfSigningClientBuilder {
	/**
	 * Returns the client it was given, unchanged.
	 */
	private static OkHttpClient configureClient(final OkHttpClient client) {
		// Certificate and hostname checks are left to the platform defaults.
		return client;
	}

	/**
	 * Every call yields a new OkHttpClient.
	 */
	public static OkHttpClient createClient() {
		final OkHttpClient client = new OkHttpClient();
		return configureClient(client);
	}

}
