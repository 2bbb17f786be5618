package cn.weldabex.wcsf.net.req;

/**
 * 检测版本的请求体
 */
public class CheckVersionReq {
}
