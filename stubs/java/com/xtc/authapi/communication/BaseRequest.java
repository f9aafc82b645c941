// Stand-in for the XTC (Imoo watch) auth API (com.xtc.authapi), not served: a request to the
// watch's sign-in service.
package com.xtc.authapi.communication;

public abstract class BaseRequest {
}
