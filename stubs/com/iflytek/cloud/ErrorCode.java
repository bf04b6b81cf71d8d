// Stand-in for the iFlytek SDK's result codes (com.iflytek.cloud is served by no registry).
package com.iflytek.cloud;

public class ErrorCode {
  public static final int SUCCESS = 0;
}
