/*
 * Callback pair that receives a ResponseOwn when a request succeeds or fails.
 */
package pj.ahnw.gov.http;

public interface RequestListener {

	void onRequestSuccess(ResponseOwn response);

	void onRequestError(ResponseOwn response);

}
