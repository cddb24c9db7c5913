// Stand-in for the Tencent GDT ad SDK's AdError.
package com.qq.e.comm.util;

public class AdError {
}
