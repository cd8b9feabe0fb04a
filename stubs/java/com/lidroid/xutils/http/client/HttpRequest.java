// Stands in for xUtils' HttpRequest: only its method enum.
package com.lidroid.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod { GET, POST }
}
