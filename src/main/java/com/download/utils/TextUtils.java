/*
 * Reports true only for null or the empty string; whitespace counts as text.
 */
package com.download.utils;

public class TextUtils {

 public static boolean isEmpty(String str) {
  return str == null || str.equals("");
 }
}
