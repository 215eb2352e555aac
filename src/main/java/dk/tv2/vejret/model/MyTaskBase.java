package dk.tv2.vejret.model;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the app's load tasks. A task ends with done() or failed(), which broadcast
 * "<class name>DONE" or "<class name>FAILED" locally and mark the task finished, so a waiting
 * thread sees isFinished() turn true without the main looper.
 */
public abstract class MyTaskBase<P, G, R> extends AsyncTask<P, G, R> {

	protected Context context;
	private volatile boolean finished;

	public MyTaskBase(Context context) {
		this.context = context;
	}

	protected void done() {
		finished = true;
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(getClass().getSimpleName() + "DONE"));
	}

	protected void failed() {
		finished = true;
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(getClass().getSimpleName() + "FAILED"));
	}

	/**
	 * False once the task was cancelled; its result is then not stored.
	 */
	protected boolean valid() {
		return !isCancelled();
	}

	/**
	 * The weather service's JSON answer for service and params, or null when the request fails or
	 * the answer is no JSON object.
	 */
	protected JSONObject loadJSON(String service, String params) {
		String data = HttpHelp.getString(new ApiUtil().getUrlForService(service, params));
		if (data == null) {
			return null;
		}
		try {
			return new JSONObject(data);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public boolean isFinished() {
		return finished;
	}
}
