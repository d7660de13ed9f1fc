package com.bratator.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import com.bratator.entity.Operaton;

/** Posts a file and form fields as multipart/form-data on a worker thread; the listener gets 1 and the body on HTTP 200. */
public class UploadUtil {

	public interface OnUploadProcessListener {
		void onUploadDone(int responseCode, String message);

		void onUploadProcess(int uploadSize);

		void initUpload(int fileSize);
	}

	private static UploadUtil uploadUtil;
	private OnUploadProcessListener listener;

	public static synchronized UploadUtil getInstance() {
		if (uploadUtil == null) {
			uploadUtil = new UploadUtil();
		}
		return uploadUtil;
	}

	public void setOnUploadProcessListener(OnUploadProcessListener listener) {
		this.listener = listener;
	}

	public void uploadFile(final String filePath, final String fileKey, final String requestURL,
			final Map<String, String> params) {
		final OnUploadProcessListener l = listener;
		new Thread() {
			public void run() {
				try {
					File file = new File(filePath);
					String boundary = "----" + System.currentTimeMillis(), line = "--" + boundary + "\r\n";
					HttpURLConnection conn = (HttpURLConnection) new URL(Operaton.server(requestURL)).openConnection();
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
					StringBuilder head = new StringBuilder();
					for (Map.Entry<String, String> e : params.entrySet()) {
						head.append(line).append("Content-Disposition: form-data; name=\"").append(e.getKey())
								.append("\"\r\n\r\n").append(e.getValue() == null ? "" : e.getValue()).append("\r\n");
					}
					head.append(line).append("Content-Disposition: form-data; name=\"").append(fileKey)
							.append("\"; filename=\"").append(file.getName())
							.append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
					l.initUpload((int) file.length());
					OutputStream out = conn.getOutputStream();
					out.write(head.toString().getBytes("UTF-8"));
					InputStream in = new FileInputStream(file);
					byte[] buffer = new byte[4096];
					int sent = 0;
					for (int n; (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
						l.onUploadProcess(sent += n);
					}
					in.close();
					out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
					out.close();
					String body = JsonUtils.body(conn);
					if (body == null) {
						l.onUploadDone(3, "上传失败：code=" + conn.getResponseCode());
						return;
					}
					l.onUploadDone(1, body);
				} catch (Exception e) {
					e.printStackTrace();
					l.onUploadDone(2, "上传失败：" + e.getMessage());
				}
			}
		}.start();
	}
}
