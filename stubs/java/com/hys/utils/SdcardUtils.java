// Stand-in for com.hys.utils (image-post demo helpers): the code only creates one (no member is called).
package com.hys.utils;

public class SdcardUtils {
}
