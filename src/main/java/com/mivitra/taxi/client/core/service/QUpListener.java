package com.mivitra.taxi.client.core.service;

import unnamed.SocketResponse;

/**
 * Receives the answer to a socket request, on the main thread. event is the request's event name
 * (or what the service answers for it), data the server's acknowledgement or a failed response.
 */
public interface QUpListener {
    void onResponse(String event, SocketResponse data);
}
