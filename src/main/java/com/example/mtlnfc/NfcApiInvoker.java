/*
 * Routes the platform's named API calls to the NFC service: "init" and "unInit" forward their
 * arguments and return an empty string, and any other name returns null.
 */
package com.example.mtlnfc;

import com.galnovex.mtl.IApiInvoker;
import com.galnovex.mtl.MTLArgs;
import com.galnovex.mtl.MTLException;

public class NfcApiInvoker implements IApiInvoker {

  private static final String INIT = "init";
  private static final String UNINIT = "unInit";

  @Override
  public String call(String apiName, MTLArgs args) throws MTLException {
    switch (apiName) {
      case INIT:
        NFCService.init(args);
        return "";

      case UNINIT:
        NFCService.unInit(args);
        return "";

    }
    return null;
  }
}
