// Stand-in for the MTL host app's plug-in interface: the host calls call() with the API name.
package com.galnovex.mtl;

public interface IApiInvoker {
  String call(String apiName, MTLArgs args) throws MTLException;
}
