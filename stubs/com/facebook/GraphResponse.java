package com.facebook;

/**
 * Stand-in for the Facebook SDK (a sign-in service and its app events, not reached from here): the response of a Graph request.
 */
public class GraphResponse {
}
