// Stand-in for the Tencent GDT ad SDK's VideoAdValidity.
package com.qq.e.comm.util;

public enum VideoAdValidity {
    VALID, OVERDUE, SHOWED, NONE_CACHE
}
