package com.fennorio.sdk.api.http;

import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * Interface used to model an SDK http client.
 */
public interface HttpClient extends Closeable {

    /**
     * Called to actually make the outgoing HTTP call to Fennorio.
     * <p>
     * This method is blocking, no response is returned until the operation
     * completes either successfully or with an error.
     * </p>
     *
     * @param httpRequest Contains all information needed to make the request.
     * @return The http response as received from Fennorio.
     * @throws TimeoutException if the request does not complete in the
     * configured time limit.
     * @throws IOException if the operation fails for some other reason.
     */
    HttpResponse send(HttpRequest httpRequest) throws TimeoutException, IOException;
}
