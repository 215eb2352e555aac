package dk.tv2.vejret.model;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class HttpHelp {

	/**
	 * The body of a GET of url, or null when the request fails or answers with an error.
	 */
	public static String getString(String url) {
		InputStream in = dk.tv2.articleengine.model.HttpHelp.getInputStream(url);
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
