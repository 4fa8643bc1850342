/*
 * Holds six fixed mp3 download URLs on one local-network host, in a public static array whose
 * elements any caller can replace.
 */
package com.download.utils;

public class Utils {
	public static String[] url = new String[] {
			"http://192.168.10.34/Online_mp3/mp3/Garsooei.mp3",
			"http://192.168.10.34/Online_mp3/mp3/khamene.mp3",
			"http://192.168.10.34/Online_mp3/mp3/MastMagan.mp3",
			"http://192.168.10.34/Online_mp3/mp3/TheXpose.mp3",
			"http://192.168.10.34/Online_mp3/mp3/hummar.mp3",
			"http://192.168.10.34/Online_mp3/mp3/Heer.mp3"

	};

}
