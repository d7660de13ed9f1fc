// Stand-in for the iflytek ad SDK's request class (not served): only the response callback it declares.
package com.iflytek.voiceads.request;

public class a {
	public interface a_2 {
		void a(Exception e, int responseCode);

		void a(byte[] response);

		void b(byte[] response);
	}
}
