// Stand-in for the QQ sign-in SDK (a sign-in service, not served here): a failed answer.
package com.tencent.tauth;

public class UiError {
}
