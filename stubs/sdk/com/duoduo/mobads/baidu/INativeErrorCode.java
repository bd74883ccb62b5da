// Stand-in for the duoduo dynamic ad loader (com.duoduo), which is not served: no ad is ever filled.
package com.duoduo.mobads.baidu;

/** Why a load failed (the stand-in always fails with no ad). */
public interface INativeErrorCode {
}
