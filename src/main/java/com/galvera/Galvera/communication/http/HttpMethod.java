/*
 * The request methods HttpClient sends; name() becomes the connection's method string.
 */
package com.galvera.Galvera.communication.http;

public enum HttpMethod {
	GET, POST
}
