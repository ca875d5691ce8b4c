/*
 * A future for a value of type T that also offers a second future for the Ion Response wrapping
 * that value.
 */
package app.images;

import com.koushikdutta.async.future.Future;

import com.koushikdutta.ion.Response;

public interface ImageTarget<T> extends Future<T> {
    public Future<Response<T>> getCallback();
}
