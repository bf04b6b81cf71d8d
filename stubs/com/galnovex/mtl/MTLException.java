// Stand-in for the MTL host app's exception type of plug-in calls.
package com.galnovex.mtl;

public class MTLException extends Exception {
}
