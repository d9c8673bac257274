// Stand-in for the SDK's per-call runtime options: the stand-in client takes none.
package com.aliyun.teautil.models;

/**
 * Empty here, unlike the SDK's, which carries timeout and retry settings.
 */
public class RuntimeOptions {
}
