/*
 * Gson target for any reply whose only field is message; error bodies are also read into it.
 */
package com.honeywell.galaxy.retrofit;

/**
 * Reply of the cloud service that carries only a status message, e.g. {"message":"success"}.
 * Error replies have the same shape, e.g. {"message":"INVALID_SESSION"}.
 */
public class BaseResponse {

	private String message;

	public String getMessage() {
		return message;
	}
}
