package com.renmetra.Parsing;

/**
 * Interface for receiving the parsed result together with its response code.
 *
 */
public interface parseListner {
	// Called with the parsed api response and the request's responceCode
	void GetResult(Object jsonObject, int responceCode);
}
