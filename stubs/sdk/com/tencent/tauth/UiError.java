// Stand-in for the QQ open SDK's UiError. The share stand-in never fails, so nothing makes one.
package com.tencent.tauth;

public class UiError {
}
