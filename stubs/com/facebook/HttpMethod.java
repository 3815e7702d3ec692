package com.facebook;

/**
 * Stand-in for the Facebook SDK: the method of a graph request.
 */
public enum HttpMethod {
    GET, POST
}
