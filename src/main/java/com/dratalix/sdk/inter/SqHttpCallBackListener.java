/*
 * SqHttpTool.postSq calls one of these per request, on the main thread.
 */
package com.dratalix.sdk.inter;

/**
 * 请求结果回调：服务器的应答或失败原因
 */
public interface SqHttpCallBackListener {
	void onSuccess(String result);

	void onFailure(String msg);
}
