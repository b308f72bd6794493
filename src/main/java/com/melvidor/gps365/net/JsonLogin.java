/*
 * Logs the address, then sends a GET through JsonPostOrGet.mGet1 on a newly created client and
 * returns its string.
 */
package com.melvidor.gps365.net;

import org.apache.http.impl.client.DefaultHttpClient;

public class JsonLogin {
	//第一个httpclient对象不带任何cookie
	public String getPost(String httpAddr) {
		try{
			System.out.println("http="+httpAddr);
			DefaultHttpClient hc = new DefaultHttpClient();
			return JsonPostOrGet.mGet1(hc, httpAddr);
		}catch(Exception ee){
			ee.printStackTrace();
		}
		
		// Reached only when the request threw, so callers get null.
		return null;
		
	}
}
