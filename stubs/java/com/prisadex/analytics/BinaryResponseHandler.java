// Stand-in for the Medialytics HTTP helper (not served by any registry): a response handler that
// gives the body of a successful reply as bytes; httpclient's AbstractResponseHandler refuses the rest.
package com.prisadex.analytics;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.impl.client.AbstractResponseHandler;
import org.apache.http.util.EntityUtils;

public final class BinaryResponseHandler extends AbstractResponseHandler<byte[]> {
    @Override
    public byte[] handleEntity(HttpEntity entity) throws IOException {
        return EntityUtils.toByteArray(entity);
    }
}
