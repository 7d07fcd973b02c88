package com.facebook;

/**
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): the reply of a graph request,
 * whose object is handed to the callback beside it.
 */
public class GraphResponse {
}
